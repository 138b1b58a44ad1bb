/*
 * Scans over Bluetooth LE for one device address and reports either that it was found or, after 7
 * seconds, that it was not. scanForDevice checks location permission, stores the address and calls
 * startScanning. That uses an address-filtered LE scan on API 21 and later and the unfiltered
 * legacy scan otherwise. The found flag makes the first match the only one reported and stops the
 * scan. A timeout posted on the main looper stops the scan again and reports the address only
 * while found is false.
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

import java.util.ArrayList;
import java.util.List;

public class SingleDeviceBleScanner {

    private Context context;
    private Handler handler;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private SingleDeviceCallback callback;
    private String targetAddress;
    ScanSettings scanSettings;
    List<ScanFilter> scanFilters = new ArrayList<>();
    /**
     * Reset at each scan start; read by both scan callbacks and by the timeout.
     */
    boolean found;
    private static final int SCAN_TIMEOUT_MS = 7000;

    public SingleDeviceBleScanner(Context context, SingleDeviceCallback callback) {
        this.found = false;
        this.context = context;
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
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
            // The filter already limits results to the target address, so the first result counts
            // as the match, and later ones before the stop are ignored.
            if (!found) {
                found = true;
                callback.onDeviceFound(result.getDevice().getAddress());
                leScanner.stopScan(this);
            }
        }
    };

    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The legacy scan reports every nearby device, so the address is compared here.
            if (targetAddress.equals(device.getAddress())) {
                if (!found) {
                    found = true;
                    callback.onDeviceFound(device.getAddress());
                    bluetoothAdapter.stopLeScan(this);
                }
            }
        }
    };

    private void startScanning(String address) {
        found = false;
        // Cancels an earlier timeout. Otherwise a second scan begun at 5 s would be stopped by the
        // first scan's timeout at 7 s, after only 2 s.
        handler.removeCallbacksAndMessages(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanFilters.clear();
            // A single address filter, rebuilt for each scan.
            ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(address).build();
            scanFilters.add(filter);
            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            if (leScanner == null) {
                // Fetched again when none was obtained at construction.
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            leScanner.startScan(scanFilters, scanSettings, scanCallback);
            // After 7000 ms the scan is stopped even if the device was found; onScanTimeout runs
            // only when it was not.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leScanner.stopScan(scanCallback);
                    if (!found) {
                        callback.onScanTimeout(targetAddress);
                    }
                }
            }, SCAN_TIMEOUT_MS);
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    if (!found) {
                        callback.onScanTimeout(targetAddress);
                    }
                }
            }, SCAN_TIMEOUT_MS);
        }
    }

    /**
     * Returns false only when coarse location is missing on API 23 and later. Otherwise it starts
     * scanning without checking the Bluetooth state.
     */
    public boolean scanForDevice(String address) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        targetAddress = address;
        startScanning(address);
        return true;
    }

    /**
     * Its methods are called from the scan callbacks and from the main-looper timeout.
     */
    public interface SingleDeviceCallback {
        void onDeviceFound(String address);
        void onScanTimeout(String address);
    }
}
