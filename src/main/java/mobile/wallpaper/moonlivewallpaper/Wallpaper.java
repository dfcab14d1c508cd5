/*
 * Runs a live wallpaper whose engine draws with a WallpaperRenderer through a GLSurfaceView that
 * renders into the engine's surface rather than a window. onCreate builds the view, renderer and
 * accelerometer listener, and it must run before any visibility change. Showing the wallpaper
 * resumes the GL thread and registers the listener; hiding it pauses the thread and unregisters,
 * so readings arrive only while it is visible. onDestroy unregisters, stops the GL thread and
 * calls the static WallpaperRenderer.release.
 */
package mobile.wallpaper.moonlivewallpaper;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

//The live wallpaper service that Android binds; its engine runs the renderer on a GLES2 surface
public final class Wallpaper extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	final class WallpaperEngine extends Engine {
		WallpaperSurfaceView surfaceView;
		WallpaperRenderer renderer;
		SensorManager sensorManager;
		AccelerometerListener accelerometerListener;

		/**
		 * Draws on the engine's surface instead of a window of its own.
		 */
		final class WallpaperSurfaceView extends GLSurfaceView {
			WallpaperSurfaceView() {
				super(Wallpaper.this);
			}
			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView attaches its surface callbacks and EGL surface through getHolder,
				// so returning the engine's holder makes it draw on the wallpaper.
				return getSurfaceHolder();
			}
			void destroy() {
				// Stops the GL thread, as detaching the view from a window would.
				onDetachedFromWindow();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			surfaceView = new WallpaperSurfaceView();
			// Set before setRenderer, which starts the GL thread; GLSurfaceView throws if the
			// version is set afterward.
			surfaceView.setEGLContextClientVersion(2);
			renderer = new WallpaperRenderer(Wallpaper.this);
			renderer.bindPreferences(getSharedPreferences("wallpaper_settings", MODE_PRIVATE));
			surfaceView.setRenderer(renderer);
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			accelerometerListener = new AccelerometerListener(Wallpaper.this);
		}
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				surfaceView.onResume();
				sensorManager.registerListener(accelerometerListener,
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			} else {
				surfaceView.onPause();
				sensorManager.unregisterListener(accelerometerListener);
			}
		}
		@Override
		public void onDestroy() {
			sensorManager.unregisterListener(accelerometerListener);
			surfaceView.destroy();
			WallpaperRenderer.release();
			super.onDestroy();
		}
	}
}
