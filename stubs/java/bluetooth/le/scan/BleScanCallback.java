/*
 * Stand-in for the scan callback of the BLE scan helper library (package bluetooth.le.scan),
 * which no registry serves: one call per advertisement seen.
 */
package bluetooth.le.scan;

import android.bluetooth.BluetoothDevice;

public interface BleScanCallback {
    /** scanRecord is the raw advertising record, or null when the platform gave none. */
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
