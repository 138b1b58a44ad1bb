/*
 * Two-value setting telling whether device authentication is used.
 */
package com.quavolio.evsato.sdk.doorlock.type;

public enum EDeviceAuthentication {
    USE,
    NOT_USE
}
