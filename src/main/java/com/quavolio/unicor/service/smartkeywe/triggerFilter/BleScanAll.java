/*
 * Scans Bluetooth LE for a list of device addresses. It reports each address as soon as it is seen
 * and, after a 10000 ms timeout, the addresses still unseen. startScan checks location permission
 * and that the adapter is on, then calls scanForAddresses, which builds one ScanFilter per address
 * on API 21+ or starts the unfiltered legacy adapter scan below that. Each match is reported
 * through onScanned and removed from targetAddresses, which is the caller's own list. When that
 * list empties, found is set and the scan stops. The timeout runnable stops the scan and passes
 * the remaining list to onScanFailed unless found is set.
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

import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.dooraction.SmartEvsaToAction;
import com.evsato.sdk.server20.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class BleScanAll {

    public interface CustomBleCallback {
        void onScanned(String Address);
        void onScanFailed(List<String> addressList);
    }

    private CustomBleCallback callback;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private Context context;
    private List<String> targetAddresses;
    private Handler handler;
    /**
     * Time allowed for all the addresses to be seen.
     */
    private static final int SCAN_PERIOD_MS = 10000; // 스캔 타임아웃

    public BleScanAll(Context context, CustomBleCallback callback) {
        this.context = context;
        this.callback = callback;

        handler = new Handler(Looper.getMainLooper());

        // 블루투스 매니저 생성
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    // 특정 기기를 스캔하는 함수
    public boolean startScan(List<String> addressList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                return false;
            }
        }

        // Stores the reference, not a copy, so each match removes an entry from the list the
        // caller passed in.
        targetAddresses = addressList;
        // Checked here so the caller learns from the return value that no scan was started.
        if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            return false;
        }
        scanForAddresses(targetAddresses);

        return true;
    }

    // 특정 기기 스캔
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Once every address has been found, further results are ignored until the scan has
            // stopped.
            if (found == false) {
                for (String address : targetAddresses) {
                    if (address.equals(device.getAddress())) {
                        // 콜백 보내주고
                        callback.onScanned(device.getAddress());
                        // Followed at once by break, so the for-each never advances its iterator
                        // over the changed list. At most one address is removed per result.
                        targetAddresses.remove(address);
                        break;
                    }
                }

                // 다찾으면 스캔 멈추고
                if (targetAddresses.size() == 0)
                {
                    // For example, with two addresses the first match leaves one and the second
                    // empties the list, ending the scan before the timeout. An empty list passed
                    // in ends the scan on the first device seen, with no onScanned call.
                    found = true;
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        }
    };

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
                for (String address : targetAddresses) {
                    // Checks every step from the address to the result's device address for null
                    // before comparing.
                    if (address != null && result != null && result.getDevice() != null && result.getDevice().getAddress() != null &&
                            address.equals(result.getDevice().getAddress())) {
                        callback.onScanned(result.getDevice().getAddress());
                        targetAddresses.remove(address);
                        break;
                    }
                }
                // 다찾으면 스캔 멈추고
                if (targetAddresses.size() == 0) {
                    found = true;
                    leScanner.stopScan(scanCallback);
                }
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

    private void scanForAddresses(List<String> addressList) {
        // With the adapter not on, nothing is scanned, no timeout is posted and no callback
        // follows; startScan returns false in that case.
        if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            return;
        }

        // found is reset and pending timeouts are cancelled, so a previous scan's timeout cannot
        // stop this scan or report a failure for it.
        found = false;
        handler.removeCallbacksAndMessages(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filters.clear();
            // One filter per address, so the scanner delivers any device that matches one of the
            // filters.
            for (String address : addressList) {
                ScanFilter scanFilter = new ScanFilter.Builder().setDeviceAddress(address).build();
                filters.add(scanFilter);
            }
            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

            if (leScanner == null) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            // If no scanner can be obtained, neither a scan nor a timeout is started. Instead, a
            // text naming each null member is built and sent as a debug message, so the caller
            // gets no scan callback.
            if (leScanner != null && filters != null && scanSettings != null && scanCallback != null) {
                leScanner.startScan(filters, scanSettings, scanCallback);

                // 지정된 시간이 지나면 탐색 종료
                // 스캔 종료
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leScanner.stopScan(scanCallback);
                        if (found == false) {
                            callback.onScanFailed(targetAddresses);
                        }
                    }
                }, SCAN_PERIOD_MS);
            }
            else {
                UserModel userModel = UserData.getUserModel(context);
                // -1 is used when no user model is stored.
                long userId = (userModel == null) ? -1 : userModel.getUserId();
                String errString = "";
                errString = "BleScanAll error ";
                if (leScanner == null) {
                    errString += "mBleScanner=null ";
                }
                if (filters == null) {
                    errString += "filters=null ";
                }
                if (scanSettings == null) {
                    errString += "settings=null ";
                }
                if (scanCallback == null) {
                    errString += "scanCallback=null ";
                }
                SmartEvsaToAction.putDebugMessage(context, userId, errString);
            }
        } else {
            // This legacy scan is unfiltered; the callback compares each device with the addresses
            // still remaining.
            bluetoothAdapter.startLeScan(leScanCallback);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    if (found == false) {
                        // Reports the addresses still unseen, using the same list object the
                        // caller passed in.
                        callback.onScanFailed(targetAddresses);
                    }
                }
            }, SCAN_PERIOD_MS);
        }
    }
}
