/*
 * Holds one app-wide interstitial in a static field. Loading replaces it with a fresh request.
 * Showing it clears the field, so each loaded ad is shown at most once, and isInterstitialLoaded
 * stays false until the next load.
 */
package com.briledor.msqrds.faceswap.live;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialHelper {

	private static InterstitialAd interstitialAd;

	public static void loadInterstitialAd(Context context){
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getResources().getString(R.string.interestial_id));
		AdRequest request = new AdRequest.Builder().build();
		interstitialAd.loadAd(request);
	}

	public static boolean isInterstitialLoaded(){
		return interstitialAd != null ? interstitialAd.isLoaded() : false;
	}

	public static void showInterstitialAd(){
		if(interstitialAd != null){
			interstitialAd.show();
			interstitialAd = null;
		}
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
