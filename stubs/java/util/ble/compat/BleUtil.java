/*
 * Stand-in for the BLE compatibility helper of the bridge-setup library (package util.ble.compat),
 * which no registry serves: the platform-level checks the bridge screens ask before using a GATT
 * feature. Only the members the app calls.
 */
package util.ble.compat;

import android.os.Build;

public final class BleUtil {
    private BleUtil() {
    }

    /** BluetoothGatt.requestConnectionPriority and requestMtu exist from API 21. */
    public static boolean canRequestConnectionPriority() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** BluetoothDevice.connectGatt with a transport argument exists from API 23. */
    public static boolean canConnectWithTransport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
