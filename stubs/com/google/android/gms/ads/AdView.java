package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner: an empty view for layouts, with no network and no
 * ad. Each call writes one log line, so a run can follow the banner's lifecycle.
 */
public class AdView extends View {

    static final String TAG = "AdView stand-in";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No checks here; Mobile Ads throws if the ad size or unit ID is unset.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }
}
