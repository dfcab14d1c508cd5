// Stand-in for the ads SDK (not served here): the builder of an ad request d.
package com.google.android.gms.ads;

public final class e {
	/** Names a test device; the stand-in serves no ads, so it only keeps the chain going. */
	public e b(String testDevice) {
		return this;
	}
	/** Builds the request. */
	public d a() {
		return new d();
	}
}
