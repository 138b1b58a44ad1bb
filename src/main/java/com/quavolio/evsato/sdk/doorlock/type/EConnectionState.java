/*
 * Enumerates connection and mode states, including Bluetooth LE support, scan permission and
 * timeout failures.
 */
package com.quavolio.evsato.sdk.doorlock.type;

public enum EConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    CONNECTION_FAIL,
    CONTROL_MODE,
    REGISTRATION_MODE,
    EKEY_ERROR,
    BLE_NOT_SUPPORTED,
    BLE_NOT_SCAN_PERMISSION,
    NO_CONTROL_TIMEOUT
}
