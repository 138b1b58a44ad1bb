/*
 * Five ordered sensitivity steps; DeviceSettings maps each to a threshold offset.
 */
package com.quavolio.evsato.data.settings;

public enum SensitivityLevel {
    VERY_SENSITIVE,
    SENSITIVE,
    NORMAL,
    INSENSITIVE,
    VERY_INSENSITIVE
}
