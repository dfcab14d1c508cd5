// Stand-in for the ads SDK (not served here): an interstitial ad that fetches and shows nothing.
// A load completes on the main looper after the call returns, as the real SDK's does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}
	/** Sets the ad unit. */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
	/** Loads an ad: marks it loaded and tells the listener, on the main looper. */
	public void loadAd(AdRequest request) {
		// Always loads and ignores the request, while the SDK fetches an ad, can fail, and
		// requires the ad unit to be set first.
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (listener != null)
				listener.onAdLoaded();
		});
	}
	/** Sets the listener told of a load. */
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
	/** Whether an ad has loaded and not been shown yet. */
	public boolean isLoaded() {
		return loaded;
	}
	/** Shows the loaded ad: the stand-in only logs it. */
	public void show() {
		Log.i("Ads", "interstitial shown: " + adUnitId);
		loaded = false;
	}
}
