package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppLovin interstitial, with no network and no ad. The app has no load call for
 * it, so it is never ready; show writes one log line.
 */
public class AppLovinInterstitialAd {

    /**
     * Always false, unlike AppLovin's, which reports a loaded ad.
     */
    public static boolean isAdReadyToDisplay(Context context) {
        return false;
    }

    public static void show(Activity activity) {
        Log.i("AppLovinInterstitialAd stand-in", "show over " + activity.getClass().getSimpleName());
    }
}
