package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp interstitial, with no network and no ad: loadAd makes it ready,
 * showAd uses the ready ad up and writes one log line. The constructor only keeps the context,
 * since the app builds it before its activity is created.
 */
public class StartAppAd {

    private final Context context;
    private boolean ready;

    public StartAppAd(Context context) {
        this.context = context;
    }

    /**
     * Ready at once here; StartApp loads over the network and can fail.
     */
    public void loadAd() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (ready) {
            ready = false;
            Log.i("StartAppAd stand-in", "showAd over " + context.getClass().getSimpleName());
        }
    }
}
