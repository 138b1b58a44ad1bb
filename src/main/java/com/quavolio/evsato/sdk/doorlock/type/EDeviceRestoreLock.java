/*
 * Two-value setting choosing automatic or manual lock restore.
 */
package com.quavolio.evsato.sdk.doorlock.type;

public enum EDeviceRestoreLock {
    AUTO,
    MANUAL
}
