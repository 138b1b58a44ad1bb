/*
 * Callback invoked with the motion type each time a motion is detected.
 */
package com.quavolio.evsato.service.device.motion;

public interface MotionListener {
    void onMotion(MotionEventType type);
}
