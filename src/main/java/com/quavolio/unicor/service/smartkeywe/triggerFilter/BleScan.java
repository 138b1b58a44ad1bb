/*
 * Scans Bluetooth LE for one device address and reports either that the device was found or, after
 * a 7000 ms timeout, that it was not. startScan stores the address and calls scanForAddress. That
 * method clears the found flag and any pending timeout, then starts a filtered BluetoothLeScanner
 * scan on API 21+ or the older adapter LE scan below that. The first match sets found, reports
 * onScanned and stops the scan. A delayed runnable on the main looper stops the scan in every case
 * and reports onScanFailed only if found is still false.
 */
package com.quavolio.unicor.service.smartkeywe.triggerFilter;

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

public class BleScan {

    public interface CustomBleCallback {
        void onScanned(String Address);
        void onScanFailed(String Address);
    }

    private CustomBleCallback callback;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private Context context;
    private String targetAddress;
    private Handler handler;
    /**
     * Time between starting a scan and the timeout runnable that stops it.
     */
    private static final int SCAN_PERIOD_MS = 7000; // 스캔 타임아웃

    public BleScan(Context context, CustomBleCallback callback) {
        this.context = context;
        this.callback = callback;

        // Timeout runnables run on the main thread. Using one handler lets each new scan cancel
        // the timeout left by the previous scan.
        handler = new Handler(Looper.getMainLooper());

        // 블루투스 매니저 생성
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // May be null here, for example while Bluetooth is off, so scanForAddress asks for it
            // again before scanning.
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    // 특정 기기를 스캔하는 함수
    public boolean startScan(String address) {
        // From API 23 on, BLE scan results need a runtime location permission. Without coarse
        // location, no scan starts and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                return false;
            }
        }

        // Kept for the legacy callback's address check and for the failure report.
        targetAddress = address;
        scanForAddress(address);

        return true;
    }

    // 특정 기기 스캔
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The legacy scan has no filter, so every nearby device arrives here and only the
            // target address is acted on.
            if (targetAddress.equals(device.getAddress())) {
                // Stops a device that is seen repeatedly from being reported more than once before
                // the scan actually stops.
                if (found == false) {
                    found = true;
                    // 콜백 보내주기
                    callback.onScanned(device.getAddress());
                    // 스캔 멈추고
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        }
    };

    /**
     * Shared by both scan paths and the timeout: it is set on the first match and reset at the
     * start of each scan.
     */
    boolean found = false;
    List<ScanFilter> filters = new ArrayList<>();
    ScanSettings scanSettings;

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // 콜백 보내주고
            if (found == false) {
                // There is no address check here, because the ScanFilter built in scanForAddress
                // already limits results to the target address.
                found = true;
                callback.onScanned(result.getDevice().getAddress());
                leScanner.stopScan(scanCallback);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    private void scanForAddress(String address) {

        found = false;
        // Clears every pending message on this handler, including an earlier scan's timeout.
        // Otherwise that timeout could stop this new scan early or report a stale failure.
        handler.removeCallbacksAndMessages(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filters.clear();
            ScanFilter scanFilter = new ScanFilter.Builder().setDeviceAddress(address).build();
            filters.add(scanFilter);
            // Low-latency mode scans most aggressively, which shortens the time needed to find the
            // device within the 7000 ms window.
            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

            if (leScanner == null) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            leScanner.startScan(filters, scanSettings, scanCallback);

            // 지정된 시간이 지나면 탐색 종료
            // 스캔 종료
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs even after a match; in that case the scan was already stopped.
                    leScanner.stopScan(scanCallback);
                    if (found == false) {
                        callback.onScanFailed(targetAddress);
                    }
                }
            }, SCAN_PERIOD_MS);
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    if (found == false) {
                        callback.onScanFailed(targetAddress);
                    }
                }
            }, SCAN_PERIOD_MS);
        }
    }
}
