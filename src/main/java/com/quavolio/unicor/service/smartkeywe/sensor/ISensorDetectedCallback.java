/*
 * Notified by the accelerometer shake detector each time it accepts a shake.
 */
package com.quavolio.unicor.service.smartkeywe.sensor;

public interface ISensorDetectedCallback {
    void onDetected(DetectedType type);
}
