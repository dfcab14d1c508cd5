/*
 * Writes false under isFirstRun in the preferences passed in, whatever button index the click
 * reports; apply() changes the in-memory values at once and saves to storage in the background.
 */
package mobile.wallpaper.moonlivewallpaper;

import android.content.DialogInterface;
import android.content.SharedPreferences;

//The "Close message" button of the first-run notice: the notice shows until this has stored false
final class FirstRunDialogListener implements DialogInterface.OnClickListener {
	final WallpaperSettings settings;
	final SharedPreferences prefs;

	FirstRunDialogListener( WallpaperSettings settings, SharedPreferences prefs ) {
		this.settings = settings;
		this.prefs = prefs;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		prefs.edit().putBoolean("isFirstRun", false).apply();
	}
}
