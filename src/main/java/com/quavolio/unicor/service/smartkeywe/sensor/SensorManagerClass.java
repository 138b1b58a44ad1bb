/*
 * Detects shakes from the default accelerometer and reports each accepted shake as
 * DetectedType.SHAKE. start registers this object as a listener at normal delay and stop
 * unregisters it. Between the two calls, each reading is turned into a g-force magnitude and
 * compared with a threshold. lastShakeTime keeps accepted shakes at least 500 ms apart.
 */
package com.quavolio.unicor.service.smartkeywe.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorManagerClass implements SensorEventListener
{
    public static final String TAG = "SensorManagerClass";

    private ISensorDetectedCallback callback;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    private static final int shakeIntervalMs = 500;
    private static final float shakeThreshold = 2.7f;

    private long lastShakeTime;
    private int shakeCount = 0;

    public SensorManagerClass(Context context, ISensorDetectedCallback callback) {
        this.callback = callback;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Dividing by standard gravity turns each axis into multiples of g, so a device lying
            // at rest reads about 1 g in total.
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // Magnitude of the acceleration vector in g. For example, readings (0, 0, 9.81) give
            // 1.0, while (20, 20, 9.81) give about 3.05, which passes the 2.7 threshold.
            float gForce = Float.parseFloat(String.valueOf(Math.sqrt(gX * gX + gY * gY + gZ * gZ)));

            if (gForce > shakeThreshold) {
                long currentTime = System.currentTimeMillis();
                // ignore shake events too close to each other (500ms)
                if (lastShakeTime + shakeIntervalMs > currentTime) {
                    return;
                }

                // Only accepted shakes move lastShakeTime, so a long continuous shake fires at
                // most one callback every 500 ms. lastShakeTime starts at 0, so the first shake
                // always passes.
                lastShakeTime = currentTime;
                ++shakeCount;

                String message = "onSensorChanged: Shake 발생 " + shakeCount;

                // 콜백 호출
                if (callback != null) {
                    callback.onDetected(DetectedType.SHAKE);
                }
            }

        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }
}
