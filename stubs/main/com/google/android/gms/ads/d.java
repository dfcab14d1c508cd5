// Stand-in for the ads SDK (not served here): an ad request, built by e.
package com.google.android.gms.ads;

public final class d {
	d() {
	}
}
