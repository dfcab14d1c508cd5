/*
 * Copies each accelerometer reading, negated on all three axes, into the static
 * WallpaperRenderer.accelerometer vector, which onDrawFrame reads to tilt the model; accuracy
 * changes are ignored.
 */
package mobile.wallpaper.moonlivewallpaper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {
	final Wallpaper wallpaper;

	AccelerometerListener( Wallpaper wallpaper ) {
		this.wallpaper = wallpaper;
	}
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Not interested.
	}
	@Override
	public final void onSensorChanged(SensorEvent event) {
		WallpaperRenderer.accelerometer.x = -event.values[0];
		WallpaperRenderer.accelerometer.y = -event.values[1];
		WallpaperRenderer.accelerometer.z = -event.values[2];
	}
}
