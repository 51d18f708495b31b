/*
 * Reports a shake when three accelerometer readings whose linear acceleration exceeds 6 arrive
 * within 500 ms. Each reading first passes through a low-pass filter that tracks gravity, and the
 * part left over is compared with the threshold. The window start and the count are kept between
 * events and cleared after a shake or an expired window.
 */
package com.melraria.ringingflashlight;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {
	public interface ShakeListener {
		public void onShake();
	}

	private static int threshold = 5;

	private float[] gravity = { 0.0f, 0.0f, 0.0f };
	private float[] linearAcceleration = { 0.0f, 0.0f, 0.0f };
	private ShakeListener listener;

	public ShakeDetector(ShakeListener listener, Context context) {
		super();
		this.listener = listener;
	}

	long windowStart = 0L;
	int shakeCount = 0;

	@Override
	public void onSensorChanged(SensorEvent event) {
		filterGravity(event);
		float max_linear_acceleration = maxLinearAcceleration();
		// The threshold is set to 6 on every event, so 6 is the value the comparison below uses.
		threshold = 6;

		if (max_linear_acceleration > threshold) {
			long now = System.currentTimeMillis();

			if (windowStart == 0L)
				windowStart = now;

			// An over-threshold reading that arrives after the window has run out only clears the
			// state and is not counted. The next reading over the threshold then opens a new
			// window. For example, with readings at 0, 200 and 300 ms, the counts are 1, 2 and 3,
			// and 3 is more than 2, so onShake fires.
			if (now - windowStart > 500L) {
				reset();
			} else {
				shakeCount++;
				if (shakeCount > 2) {
					listener.onShake();
					reset();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// Low-pass filter isolates gravity; the remainder is linear acceleration.
	private void filterGravity(SensorEvent event) {
		// Each reading moves the gravity estimate 20% of the way toward itself. Because gravity
		// starts at zero, the first reading counts 80% of its value as linear acceleration; a
		// steady 9.8 gives 7.84.
		final float alpha = 0.8f;
		gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
		gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
		gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

		linearAcceleration[0] = event.values[0] - gravity[0];
		linearAcceleration[1] = event.values[1] - gravity[1];
		linearAcceleration[2] = event.values[2] - gravity[2];
	}

	private float maxLinearAcceleration() {
		// The maximum is signed and has no absolute value, so only a positive movement on some
		// axis can pass the threshold.
		float result = linearAcceleration[0];
		if (linearAcceleration[1] > result)
			result = linearAcceleration[1];

		if (linearAcceleration[2] > result)
			result = linearAcceleration[2];

		return result;
	}

	private void reset() {
		windowStart = 0L;
		shakeCount = 0;
	}
}
