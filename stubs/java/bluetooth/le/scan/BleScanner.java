/*
 * Stand-in for the BLE scan helper library (package bluetooth.le.scan), which no registry serves:
 * starts and stops an LE scan of the default adapter keyed by the caller's callback, and hands each
 * result on as (device, rssi, raw advertising record). Only the members the app calls.
 */
package bluetooth.le.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BleScanner {
    private static final Map<BleScanCallback, ScanCallback> scans = new HashMap<>();

    private BleScanner() {
    }

    /**
     * Does nothing when Bluetooth is off (the platform then has no LE scanner) or when this
     * callback already scans.
     */
    public static synchronized void startScan(final BleScanCallback callback) {
        BluetoothLeScanner scanner = leScanner();
        if (scanner == null || scans.containsKey(callback)) {
            return;
        }
        ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                callback.onLeScan(result.getDevice(), result.getRssi(), record == null ? null : record.getBytes());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        };
        // Registered first: the platform may report results before startScan returns.
        scans.put(callback, scanCallback);
        scanner.startScan(scanCallback);
    }

    public static synchronized void stopScan(BleScanCallback callback) {
        ScanCallback scanCallback = scans.remove(callback);
        BluetoothLeScanner scanner = leScanner();
        if (scanCallback != null && scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    private static BluetoothLeScanner leScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }
}
