/*
 * Kinds of detection sent to sensor callbacks; the shown code only sends SHAKE.
 */
package com.quavolio.unicor.service.smartkeywe.sensor;

public enum DetectedType {
    SHAKE,
    ETC
}
