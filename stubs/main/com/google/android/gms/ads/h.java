// Stand-in for the ads SDK (not served here): an interstitial ad that fetches and shows nothing.
// A load completes on the main looper after the call returns, as the real SDK's does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class h {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public h(Context context) {
	}
	/** Sets the ad unit. */
	public void a(String adUnitId) {
		this.adUnitId = adUnitId;
	}
	/** Loads an ad: marks it loaded and tells the listener, on the main looper. */
	public void a(d request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (listener != null)
				listener.onAdLoaded();
		});
	}
	/** Sets the listener told of a load. */
	public void a(AdListener listener) {
		this.listener = listener;
	}
	/** Whether an ad has loaded and not been shown yet. */
	public boolean a() {
		return loaded;
	}
	/** Shows the loaded ad: the stand-in only logs it. */
	public void b() {
		Log.i("Ads", "interstitial shown: " + adUnitId);
		loaded = false;
	}
}
