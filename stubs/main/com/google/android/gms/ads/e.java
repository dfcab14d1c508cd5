// Stand-in for the ads SDK (not served here): the builder of an ad request d.
package com.google.android.gms.ads;

public final class e {
	/** Takes an option of the request; the stand-in serves no ads, so it only keeps the chain going. */
	public e b(String option) {
		return this;
	}
	/** Builds the request. */
	public d a() {
		return new d();
	}
}
