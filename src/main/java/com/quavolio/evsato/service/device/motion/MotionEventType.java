/*
 * Kinds of motion reported to a MotionListener; ShakeDetector emits only SHAKE.
 */
package com.quavolio.evsato.service.device.motion;

public enum MotionEventType {
    SHAKE, ETC
}
