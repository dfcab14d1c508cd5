/*
 * Opens WallpaperSettings under Robolectric and checks three things: that the preference screen
 * lists its keys in order and stores a change in wallpaper_settings; that the first-run notice
 * shows until its button stores isFirstRun false in localPreferences; and that the interstitial is
 * shown only once the main looper runs the load.
 */
package mobile.wallpaper.moonlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.preference.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	@Test
	public void screenListsPreferencesAndStoresChangesInWallpaperSettings() {
		WallpaperSettings activity = Robolectric.setupActivity(WallpaperSettings.class);
		assertEquals("wallpaper_settings", activity.getPreferenceManager().getSharedPreferencesName());
		PreferenceScreen screen = activity.getPreferenceScreen();
		String[] keys = {"liveLightPref", "delayPref", "rotationPref", "sensorPref", "bumpPref", "cameraPref",
				"lightPref", "ambientPref", "diffusePref", "specularPref"};
		assertEquals(keys.length, screen.getPreferenceCount());
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], screen.getPreference(i).getKey());
		((SeekBarPreference) screen.findPreference("cameraPref")).setProgress(30);
		// setProgress stores the value through the screen's preference manager; the default of -1
		// tells a missing value apart from a stored one.
		assertEquals(30, activity.getSharedPreferences("wallpaper_settings", Context.MODE_PRIVATE).getInt("cameraPref", -1));
	}

	@Test
	public void noticeShowsUntilClosed() {
		WallpaperSettings activity = Robolectric.setupActivity(WallpaperSettings.class);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's button posts its click to the main looper, so the listener has run only
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
		// Clears the recorded dialog, so that null after the second launch means no notice was
		// built.
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(WallpaperSettings.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void interstitialIsShownOnceLoaded() {
		WallpaperSettings activity = Robolectric.buildActivity(WallpaperSettings.class).create().get();
		// create() alone has only requested the ad; the stub posts the load, so nothing is logged
		// yet.
		assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
		// Showing marks the stub's ad as no longer loaded.
		assertFalse(activity.interstitialAd.isLoaded());
	}
}
