package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the StartApp ad SDK's start call, with no network: it writes one log line.
 */
public class StartAppSDK {

    /**
     * Ignores devId and returnAds, unlike StartApp.
     */
    public static void init(Activity activity, String devId, String appId, boolean returnAds) {
        Log.i("StartAppSDK stand-in", "init " + appId);
    }
}
