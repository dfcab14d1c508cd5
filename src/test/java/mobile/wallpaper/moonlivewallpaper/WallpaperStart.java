/*
 * Runs one start of the wallpaper and prints what it produced rather than asserting. The engine is
 * bound and shown, and one accelerometer reading is delivered. The renderer's GL callbacks are
 * then called by hand for a 1080×1920 surface and 30 frames. Finally the engine is hidden and
 * destroyed before the settings screen opens. liveLight and eyePosition are static, so they show
 * the last renderer's values.
 */
package mobile.wallpaper.moonlivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The start under Robolectric, Android's host here: binds the wallpaper as Android does and plays
 * only the host's part (an accelerometer reading, the GL thread's calls), then opens the settings
 * screen. Run with: mvn -q test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {
	private static String text(Vector3 v) {
		return String.format("(%.3f, %.3f, %.3f)", v.x, v.y, v.z);
	}

	@Test
	public void start() {
		Wallpaper service = Robolectric.buildService(Wallpaper.class).create().get();
		ShadowSensorManager sensors = shadowOf((SensorManager) service.getSystemService(android.content.Context.SENSOR_SERVICE));
		// Added before the engine becomes visible, so getDefaultSensor there finds an
		// accelerometer to register for.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		// Android calls onCreate itself when it attaches an engine; here the test does it, with
		// the engine's own holder.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);

		float[] reading = {3.0f, 9.0f, 1.0f};
		// Sent after registration, so the engine's listener receives it before any frame is drawn.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(reading).build());
		WallpaperRenderer renderer = engine.renderer;
		// No GL thread runs; the test makes GLSurfaceView's calls itself, in its order: created,
		// changed, then frames.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		for (int i = 0; i < 30; i++)
			renderer.onDrawFrame(null);

		System.out.println("accelerometer reading: " + text(new Vector3(reading[0], reading[1], reading[2])));
		System.out.println("live light: " + WallpaperRenderer.liveLight);
		System.out.println("light position: " + text(renderer.scene.lights[0].position));
		System.out.println("moon up after 30 frames: " + text(renderer.sceneNode.up));
		System.out.println("moon forward after 30 frames: " + text(renderer.sceneNode.forward));
		System.out.println("eye: " + text(SceneRenderer.eyePosition));
		System.out.println("mesh state: " + renderer.mesh.state + ", texture handles: "
				+ renderer.mesh.textures[0].handle + ", " + renderer.mesh.textures[1].handle);
		engine.onVisibilityChanged(false);
		engine.onDestroy();

		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		// Runs the ad load the stub posted during onCreate, which is what lets the interstitial be
		// shown and logged.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceScreen screen = settings.getPreferenceScreen();
		StringBuilder keys = new StringBuilder();
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			keys.append(' ').append(screen.getPreference(i).getKey());
		System.out.println("settings (" + settings.getPreferenceManager().getSharedPreferencesName() + "):" + keys);
		// The notice appears because nothing has stored isFirstRun in this test's preferences.
		System.out.println("first-run notice shown: " + (ShadowAlertDialog.getLatestAlertDialog() != null));
		System.out.println("interstitial shown: " + !ShadowLog.getLogsForTag("Ads").isEmpty());
	}
}
