package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads interstitial, with no network and no ad: loadAd makes it
 * loaded, show uses the loaded ad up and writes one log line.
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Loaded at once here; Mobile Ads loads asynchronously and can fail.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("InterstitialAd stand-in", "show " + adUnitId + " over " + context.getClass().getSimpleName());
        }
    }
}
