// Stand-in for the ads SDK (not served here): an ad request, made by its Builder.
package com.google.android.gms.ads;

public final class AdRequest {
	AdRequest() {
	}

	public static final class Builder {
		/** Takes an option of the request; the stand-in serves no ads, so it only keeps the chain going. */
		public Builder b(String option) {
			return this;
		}
		/** Builds the request. */
		public AdRequest build() {
			// Keeps no options, unlike the SDK's request.
			return new AdRequest();
		}
	}
}
