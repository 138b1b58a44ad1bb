/*
 * Scans over Bluetooth LE for a set of device addresses, reporting each one found and, when a
 * 10-second timeout ends, the ones still missing. scanForDevices checks permission and adapter
 * state, then startScanning begins either an address-filtered LE scan on API 21 and later or the
 * legacy adapter scan below that. Both scan callbacks remove each matched address from the
 * caller's list and set found once it is empty, which also stops the scan. The timeout runs on the
 * main looper, stops the scan and, unless everything was found, hands the remaining list to
 * onScanTimeout.
 */
package com.quavolio.evsato.service.device.scan;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.evsato.sdk.server20.model.UserModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiDeviceBleScanner {

    private Context context;
    private Handler handler;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private MultiDeviceCallback callback;
    /**
     * Holds the caller's list itself, and matched addresses are removed from it. The caller
     * therefore sees it shrink, and onScanTimeout receives what is left.
     */
    private List<String> targetAddresses;
    ScanSettings scanSettings;
    List<ScanFilter> scanFilters = new ArrayList<>();
    /**
     * Set once every target has been matched; later results are then ignored, and the timeout
     * skips onScanTimeout.
     */
    boolean found;
    private static final int SCAN_TIMEOUT_MS = 10000;

    public MultiDeviceBleScanner(Context context, MultiDeviceCallback callback) {
        this.found = false;
        this.context = context;
        this.callback = callback;
        // Timeouts are posted on the main looper, so the next startScanning can cancel them.
        handler = new Handler(Looper.getMainLooper());
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // With no adapter, leScanner stays null, and scanForDevices returns false before any scan
        // starts.
        if (bluetoothAdapter == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Each result is compared with every remaining target. On a match the address is
            // reported and removed, and the loop ends at once, so the iterator is not advanced
            // again after the list changed.
            if (!found) {

                Iterator<String> it = targetAddresses.iterator();
                while (it.hasNext()) {
                    String targetAddress = it.next();
                    // Results with a missing device or address are skipped rather than compared.
                    if (targetAddress != null && result != null && result.getDevice() != null && result.getDevice().getAddress() != null) {
                        if (targetAddress.equals(result.getDevice().getAddress())) {
                            callback.onDeviceFound(result.getDevice().getAddress());
                            targetAddresses.remove(targetAddress);
                            break;
                        }
                    }
                }

                // Example: with targets A and B, a result for A leaves [B]. A later result for B
                // leaves an empty list, so found becomes true and the scan stops before the
                // timeout.
                if (targetAddresses.size() == 0) {
                    found = true;
                    if (leScanner != null) {
                        leScanner.stopScan(this);
                    }
                }
            }
        }
    };

    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Only matching addresses are passed to onDeviceFound and removed from the targets.
            if (!found) {
                Iterator<String> it = targetAddresses.iterator();
                while (it.hasNext()) {
                    String targetAddress = it.next();
                    // The legacy scan has no address filter, so every nearby device arrives here
                    // and is checked against the remaining targets.
                    if (targetAddress.equals(device.getAddress())) {
                        callback.onDeviceFound(device.getAddress());
                        targetAddresses.remove(targetAddress);
                        break;
                    }
                }

                if (targetAddresses.size() == 0) {
                    found = true;
                    if (leScanner != null) {
                        bluetoothAdapter.stopLeScan(this);
                    }
                }
            }
        }
    };

    private void startScanning(List<String> list) {
        // When Bluetooth is not on, no scan or timeout is started; scanForDevices returns false
        // in that case.
        if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            return;
        }

        found = false;
        // Cancels a pending timeout from an earlier scan, so it can neither stop this scan nor
        // report on this list.
        handler.removeCallbacksAndMessages(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Filters are rebuilt on every scan, one per target address, so the platform delivers
            // only matching devices.
            scanFilters.clear();
            for (String address : list) {
                ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(address).build();
                scanFilters.add(filter);
            }
            // Low-latency mode scans most aggressively, which suits the short 10-second window.
            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            if (leScanner == null) {
                // Fetched again when the constructor could not obtain a scanner.
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }

            if (leScanner == null || scanFilters == null || scanSettings == null || scanCallback == null) {

                // When the scan cannot start, a debug message naming each missing piece is sent
                // with the stored user's id, or -1 when no user is stored. No timeout is posted,
                // so onScanTimeout is not called for this request.
                UserModel user = UserStore.loadUser(context);
                long userId = -1;
                if (user != null) {
                    userId = user.getUserId();
                }

                String errMsg = "BleScanAll error ";
                if (leScanner == null) {
                    errMsg += "mBleScanner=null ";
                }
                if (scanFilters == null) {
                    errMsg += "filters=null ";
                }
                if (scanSettings == null) {
                    errMsg += "settings=null ";
                }
                if (scanCallback == null) {
                    errMsg += "scanCallback=null ";
                }
                SmartEvsaToAction.sendDebugMessage(context, userId, errMsg);

                return;
            }


            leScanner.startScan(scanFilters, scanSettings, scanCallback);

            // After 10,000 ms the scan is stopped whether or not targets remain.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leScanner.stopScan(scanCallback);
                    if (!found) {
                        callback.onScanTimeout(targetAddresses);
                    }
                }
            }, SCAN_TIMEOUT_MS);
        } else {
            // Path for versions before API 21, using the adapter's own scan and callback.
            bluetoothAdapter.startLeScan(leScanCallback);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    if (!found) {
                        callback.onScanTimeout(targetAddresses);
                    }
                }
            }, SCAN_TIMEOUT_MS);
        }
    }

    /**
     * Returns false when coarse location is missing on API 23 and later, when there is no
     * adapter, or when Bluetooth is not on. The list is stored before the adapter check.
     */
    public boolean scanForDevices(List<String> addresses) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        targetAddresses = addresses;

        if (bluetoothAdapter == null) {
            return false;
        }

        if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            return false;
        }

        // The same list object as targetAddresses, so removals in the callbacks reach the caller.
        startScanning(addresses);
        return true;
    }

    /**
     * Its methods are called from the scan callbacks and from the main-looper timeout.
     */
    public interface MultiDeviceCallback {
        void onDeviceFound(String address);
        void onScanTimeout(List<String> addresses);
    }
}
