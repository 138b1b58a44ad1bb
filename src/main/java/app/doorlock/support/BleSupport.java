/*
 * Answers three yes-or-no questions about the device's default Bluetooth adapter. Each method
 * looks the adapter up again on every call. On a device without an adapter, all three return false
 * instead of throwing.
 */
package app.doorlock.support;

import android.bluetooth.BluetoothAdapter;

/**
 * Adapter checks made before a lock connection.
 */
public class BleSupport {
    public static boolean isBleSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isBluetoothTurningOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.getState() == BluetoothAdapter.STATE_TURNING_ON;
    }
}
