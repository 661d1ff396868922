package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener; InterstitialAd calls it back.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
