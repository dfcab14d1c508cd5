/*
 * Re-reads every wallpaper preference whenever any one changes, ignoring the changed key, and
 * pushes the values into the renderer: static settings directly, the rest through target's
 * setters, and the first light's position and colours through renderer.scene. Any exception, such
 * as a preference stored with another type, is caught and logged, so a bad value stops the
 * remaining updates but not the app.
 */
package mobile.wallpaper.moonlivewallpaper;

import android.content.SharedPreferences;
import android.util.Log;

final class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final WallpaperRenderer renderer;
	private WallpaperRenderer target;
		
	public PreferenceListener(WallpaperRenderer renderer, WallpaperRenderer target) {
		this.renderer = renderer;
		this.target = target;
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		try {
			
			WallpaperRenderer.setLiveLight(prefs.getBoolean("liveLightPref", false));
			int delay = prefs.getInt("delayPref", 5);
			target.setDelay(delay);
			int rotation = prefs.getInt("rotationPref", 2);
			target.setRotation(rotation);
			int sensitivity = prefs.getInt("sensorPref", 10);
			target.setSensitivity(sensitivity);
			WallpaperRenderer.setBumpStrength(prefs.getInt("bumpPref", 10));

			int cameraDistance = prefs.getInt("cameraPref", 10);
			target.setCameraDistance(cameraDistance);
			int lightAngle = prefs.getInt("lightPref", 17);
			target.setLightAngle(lightAngle);
			
			if(renderer.scene != null)
			{
				// Example: preference 17 becomes lightAngle 29 after setLightAngle adds 12, giving
				// 6.28 * 29 / 30 ≈ 6.07 rad around the y axis.
				renderer.scene.lights[0].position = Vector3.rotateAround(new Vector3 (30,0.5f,0),  new Vector3 (0,0,0),  new Vector3 (0,1,0),  6.28f * renderer.lightAngle / 30);
			}
			if(renderer.scene != null)
			{
				// Values are stored in tenths: a stored 3 gives 0.3, and red, green and blue get
				// the same value, so the light stays grey.
				float ambient = prefs.getInt("ambientPref", 0) / 10f;
				float diffuse = prefs.getInt("diffusePref", 10) / 10f;
				float specular = prefs.getInt("specularPref", 3) / 10f;

				renderer.scene.lights[0].ambientRed = ambient;
				renderer.scene.lights[0].ambientGreen = ambient;
				renderer.scene.lights[0].ambientBlue = ambient;
				renderer.scene.lights[0].diffuseRed = diffuse;
				renderer.scene.lights[0].diffuseGreen = diffuse;
				renderer.scene.lights[0].diffuseBlue = diffuse;
				renderer.scene.lights[0].specularRed = specular;
				renderer.scene.lights[0].specularGreen = specular;
				renderer.scene.lights[0].specularBlue = specular;
			}
		} catch (Exception e) {
			Log.e("GLES20Renderer", "PREF init error: " + e);
		}	
	}
}
