// Stand-in for the ads SDK (not served here): the listener base an interstitial reports to.
package com.google.android.gms.ads;

/**
 * Has only onAdLoaded, while the SDK's listener also has failure, open and close callbacks.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
