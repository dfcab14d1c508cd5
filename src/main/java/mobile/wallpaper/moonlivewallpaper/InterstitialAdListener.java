/*
 * Forwards the ad's load callback to the static WallpaperSettings.showInterstitialIfLoaded,
 * passing the settings screen this listener was built for.
 */
package mobile.wallpaper.moonlivewallpaper;

import com.google.android.gms.ads.AdListener;

//Shows the settings screen's interstitial as soon as it has loaded
final class InterstitialAdListener extends AdListener {
	final WallpaperSettings settings;

	InterstitialAdListener( WallpaperSettings settings ) {
		this.settings = settings;
	}
	@Override
	public final void onAdLoaded() {
		WallpaperSettings.showInterstitialIfLoaded(settings);
	}
}
