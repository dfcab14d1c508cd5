/*
 * Settings screen that shows the layout from R.xml.settings, stored under the shared preferences
 * name wallpaper_settings, and loads an interstitial ad on creation. On start it shows a notice
 * dialog while the isFirstRun flag in localPreferences is true, with FirstRunDialogListener
 * handling its button. It registers itself as a preference listener in onCreate and unregisters in
 * onDestroy, but its callback does nothing.
 */
package mobile.wallpaper.moonlivewallpaper;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class WallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	static void showInterstitialIfLoaded(WallpaperSettings settings)
	{
		// Shows the ad only once loading has finished; otherwise the call does nothing.
		if (settings.interstitialAd.isLoaded())
		{
			settings.interstitialAd.show();
		}
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("wallpaper_settings");
		addPreferencesFromResource(R.xml.settings);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.int_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().b("").build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new InterstitialAdListener(this));
	}
	
	InterstitialAd interstitialAd;
	
	protected void onDestroy()
	{
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	protected void onResume()
	{
		super.onResume();
	}
	
	public void onStart()
	{
		super.onStart();
		SharedPreferences prefs = getSharedPreferences("localPreferences", MODE_PRIVATE);
		boolean firstRun = prefs.getBoolean("isFirstRun", true);
		// This code only reads the flag, so the dialog appears on every start while it stays true.
		if(firstRun)
		{
			new AlertDialog.Builder(this)
	        .setTitle("Google Ads Cookies")
	        .setMessage("Application uses device identifiers to personalise content and ads, to provide social media features and to analyse traffic. Also share such identifiers and other information from your device with social media, advertising and analytics partners.")
	        .setPositiveButton("Close message", new FirstRunDialogListener(this, prefs))
	        .show();
		}
	}
}
