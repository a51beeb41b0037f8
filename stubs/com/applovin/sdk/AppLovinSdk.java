package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppLovin SDK's start call, with no network: it writes one log line.
 */
public class AppLovinSdk {

    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk stand-in", "initializeSdk");
    }
}
