/*
 * Turns accelerometer readings into shake events for a MotionListener. Each reading is converted
 * to g units, and its total magnitude is compared with 2.7 g. A shake is reported at most once per
 * 500 ms. start and stop register and unregister this listener with the sensor manager for the
 * default accelerometer.
 */
package com.quavolio.evsato.service.device.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    public static final String TAG = "SensorManagerClass";

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private MotionListener listener;

    private int shakeCount = 0;
    private long lastShakeTimeMs;

    private static final float SHAKE_THRESHOLD_G = 2.7f; // 측정 G
    private static final int SHAKE_INTERVAL_MS = 500;     // 측정 주기

    public ShakeDetector(Context context, MotionListener callback) {
        listener = callback;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void start() {
        // The normal delay rate is enough, because only readings above the threshold matter.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // get x, y, z values
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Dividing by standard gravity gives g units. A device at rest reads about 1 g in
            // total, while 29.4 m/s² on one axis gives 3 g and passes the threshold.
            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            Float squared = gX * gX + gY * gY + gZ * gZ;
            // Magnitude of the acceleration vector in g, independent of how the device is held.
            double gForce = Math.sqrt(squared);

            final float value = Float.parseFloat(String.valueOf(gForce));

            if (value > SHAKE_THRESHOLD_G) {
                long now = System.currentTimeMillis();

                // Strong readings within 500 ms of the last reported shake are ignored. For
                // example, a shake at 10,000 ms blocks others until 10,500 ms. lastShakeTimeMs
                // starts at 0, so the first strong reading always passes.
                if (lastShakeTimeMs + SHAKE_INTERVAL_MS > now) return;

                this.lastShakeTimeMs = now;
                shakeCount += 1;
                // The shake is counted even when no listener was given.
                if (listener != null) {
                    listener.onMotion(MotionEventType.SHAKE);
                }

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
