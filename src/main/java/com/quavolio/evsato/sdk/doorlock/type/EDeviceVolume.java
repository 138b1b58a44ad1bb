/*
 * Volume levels: three named levels, then numbered steps one to seven.
 */
package com.quavolio.evsato.sdk.doorlock.type;

public enum EDeviceVolume {
    SILENT,
    NORMAL,
    LOUD,
    ONE,
    TWO,
    THREE,
    FOUR,
    FIVE,
    SIX,
    SEVEN
}
