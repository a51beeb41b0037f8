package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the MobileCore ad SDK, with no network and no ad: init starts it, and
 * showInterstitial writes one log line once it is started.
 */
public class MobileCore {

    static final String TAG = "MobileCore stand-in";

    public enum LOG_TYPE { PRODUCTION }

    public enum AD_UNITS { INTERSTITIAL, STICKEEZ }

    /** Told when an interstitial closes; the app passes none. */
    public interface AdListener {
    }

    private static boolean started;

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... units) {
        started = true;
        Log.i(TAG, "init " + units.length + " ad units");
    }

    /**
     * The listener is never called here, unlike MobileCore's when an interstitial closes.
     */
    public static void showInterstitial(Activity activity, AdListener listener) {
        if (started) {
            Log.i(TAG, "showInterstitial over " + activity.getClass().getSimpleName());
        }
    }
}
