/*
 * Tests the engine and renderer together under Robolectric, with settings written to
 * wallpaper_settings and readings sent through the shadow sensor manager. startEngine binds and
 * shows the wallpaper, and startSurface adds the GL thread's first callbacks. Frames are then
 * drawn by calling onDrawFrame directly, and the tests read renderer fields or static
 * SceneRenderer and WallpaperRenderer fields.
 */
package mobile.wallpaper.moonlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private Wallpaper service;
	private SharedPreferences settings;
	private ShadowSensorManager sensors;

	@Before
	public void setUp() {
		service = Robolectric.buildService(Wallpaper.class).create().get();
		settings = service.getSharedPreferences("wallpaper_settings", Context.MODE_PRIVATE);
		SensorManager sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(sensorManager);
		// Added before any engine is shown, so registering in onVisibilityChanged finds an
		// accelerometer.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private Wallpaper.WallpaperEngine startEngine() {
		// Does what Android does on binding and showing a wallpaper; no GL callback has run yet.
		Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		return engine;
	}

	private static WallpaperRenderer startSurface(Wallpaper.WallpaperEngine engine) {
		// The GL thread's first two callbacks, in its order, for a portrait 1080×1920 surface,
		// with null arguments.
		engine.renderer.onSurfaceCreated(null, null);
		engine.renderer.onSurfaceChanged(null, 1080, 1920);
		return engine.renderer;
	}

	private static float dot(Vector3 a, Vector3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	@Test
	public void engineRunsRendererWithStoredSettingsAndAccelerometer() {
		// Committed before the engine starts, so the value is read when the renderer binds the
		// preferences.
		settings.edit().putInt("diffusePref", 4).commit();
		Wallpaper.WallpaperEngine engine = startEngine();
		// A stored 4 gives 0.4, so light settings are stored in tenths.
		assertEquals(0.4f, engine.renderer.scene.lights[0].diffuseRed, 1e-6f);
		assertTrue(sensors.hasListener(engine.accelerometerListener));
		// Registration follows visibility both ways, and destroying the engine unregisters too.
		engine.onVisibilityChanged(false);
		assertFalse(sensors.hasListener(engine.accelerometerListener));
		engine.onVisibilityChanged(true);
		assertTrue(sensors.hasListener(engine.accelerometerListener));
		engine.onDestroy();
		assertFalse(sensors.hasListener(engine.accelerometerListener));
	}

	@Test
	public void readingTiltsMoonUpTowardItOverFrames() {
		WallpaperRenderer renderer = startSurface(startEngine());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {9.8f, 0, 0}).build());
		// The target up lies halfway between screen up and the reading.
		Vector3 target = Vector3.normalize(new Vector3(1, 1, 0));
		float before = dot(Vector3.normalize(renderer.sceneNode.up), target);
		for (int i = 0; i < 20; i++)
			renderer.onDrawFrame(null);
		Vector3 up = Vector3.normalize(renderer.sceneNode.up);
		// Only a move toward the target and a tilt toward +x are asserted, not that up has
		// arrived.
		assertTrue(dot(up, target) > before);
		assertTrue(up.x > 0);
	}

	@Test
	public void surfaceCreatedLoadsBothTexturesOntoItsOwnMesh() {
		// Cleared so that the asserts below see bitmaps loaded by these surfaces, not ones another
		// test left in the static fields.
		WallpaperRenderer.normalMap = null;
		WallpaperRenderer.colorMap = null;
		WallpaperRenderer renderer = startEngine().renderer;
		// A preview opened while the wallpaper runs has a renderer of its own.
		WallpaperRenderer preview = startEngine().renderer;
		preview.onSurfaceCreated(null, null);
		// Created after the preview's surface, so the static handle fields end up holding this
		// renderer's textures, while the preview keeps its own objects.
		renderer.onSurfaceCreated(null, null);
		Mesh mesh = renderer.sceneNode.meshes[0];
		assertEquals(8, WallpaperRenderer.normalMap.getWidth());
		assertEquals(8, WallpaperRenderer.colorMap.getHeight());
		assertEquals(2, mesh.state);
		assertSame(WallpaperRenderer.normalMapHandle, mesh.textures[0]);
		assertSame(WallpaperRenderer.colorMapHandle, mesh.textures[1]);
		assertNotEquals(0, mesh.textures[0].handle);
		assertNotEquals(mesh.textures[0].handle, mesh.textures[1].handle);
		assertNotSame(mesh.textures[0], preview.sceneNode.meshes[0].textures[0]);
	}

	@Test
	public void meshWithFlag32AfterFlag16IsDrawnWithFrontFacesCulled() {
		WallpaperRenderer renderer = startSurface(startEngine());
		Mesh inside = SceneRenderer.createSphereMesh();
		inside.flags = 32;
		// Appended after the moon's mesh, with meshCount raised so the next frame draws it.
		renderer.sceneNode.meshes[renderer.sceneNode.meshCount++] = inside;
		renderer.onDrawFrame(null);
		// Read from ShadowGLES20Culling, which records the last GL_CULL_FACE enable, disable and
		// glCullFace calls.
		assertTrue(ShadowGLES20Culling.cullFaceEnabled);
		assertEquals(GLES20.GL_FRONT, ShadowGLES20Culling.cullFaceMode);
	}

	@Test
	public void surfaceChangedPlacesEyeByCameraSetting() {
		settings.edit().putInt("cameraPref", 15).commit();
		startSurface(startEngine());
		// A cameraPref of 15 gives an eye z of 4.0; the 40 in a later test gives 3.5.
		assertEquals(4.0f, SceneRenderer.eyePosition.z, 1e-6f);
		assertEquals(1080, SceneRenderer.viewWidth);
		// fovAspect is fieldOfView scaled by width over height: 1080 / 1920 = 0.5625 of it.
		assertEquals(1080f / 1920 * SceneRenderer.fieldOfView, SceneRenderer.fovAspect, 1e-6f);
	}

	@Test
	public void storedChangeReachesRunningRenderer() {
		WallpaperRenderer renderer = startEngine().renderer;
		// Written after the engine started, so these can reach the renderer only through a change
		// listener on the preferences.
		settings.edit().putInt("ambientPref", 5).putInt("specularPref", 7).putInt("lightPref", 3).commit();
		Light light = renderer.scene.lights[0];
		assertEquals(0.5f, light.ambientBlue, 1e-6f);
		assertEquals(0.7f, light.specularGreen, 1e-6f);
		// lightPref counts in steps of 5, so a stored 3 gives 15.
		assertEquals(15, renderer.lightAngle);
		// 15 / 30 of a turn takes the light from (30, 0.5, 0) to the far side
		assertEquals(-30f, light.position.x, 1e-3f);
		assertEquals(0.5f, light.position.y, 1e-6f);
	}

	@Test
	public void settingOfAnotherTypeIsLoggedAndLaterOnesKept() {
		settings.edit().putString("delayPref", "fast").putInt("cameraPref", 40).putInt("diffusePref", 2).commit();
		WallpaperRenderer renderer = startSurface(startEngine());
		// delayPref holds a string where a number is read, and the renderer logs an error under
		// GLES20Renderer instead of stopping.
		assertTrue(ShadowLog.getLogsForTag("GLES20Renderer").stream()
				.anyMatch(log -> log.type == Log.ERROR && log.msg.startsWith("PREF init error")));
		// The camera setting still applies: 40 puts the eye at 3.5.
		assertEquals(3.5f, SceneRenderer.eyePosition.z, 1e-6f);
		assertEquals(1.0f, renderer.scene.lights[0].diffuseRed, 1e-6f);
	}

	@Test
	public void liveLightMovesLightOntoMoonPhaseOrbit() {
		settings.edit().putBoolean("liveLightPref", true).commit();
		WallpaperRenderer renderer = startSurface(startEngine());
		renderer.onDrawFrame(null);
		Vector3 light = renderer.scene.lights[0].position;
		// With live light on, one frame puts the light 100 units from the origin.
		assertEquals(100f, (float) Math.sqrt(light.x * light.x + light.y * light.y + light.z * light.z), 0.01f);
	}
}
