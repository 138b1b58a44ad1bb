/*
 * Watches Wi-Fi in two ways. A connectivity receiver reports the current BSSID to the listener
 * whenever the active network is a connected Wi-Fi link. A one-shot scan reports nearby strong
 * access points. startMonitoringConnectivity and stopMonitoringConnectivity bracket the first way.
 * For the second, startScanning registers scanReceiver and requests a scan, and the receiver
 * unregisters itself on the first results broadcast before filtering. Both receivers are
 * registered on the context passed in, while the system services come from its application
 * context.
 */
package com.quavolio.evsato.service.device.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WifiScanner {

    public interface ScanListener {
        void onScanResults(List<ScanResult> results);
        void onBssidChanged(String bssid);
    }

    private Context context;
    private WifiManager wifiManager = null;
    private ScanListener listener;
    private ConnectivityManager connectivityManager = null;
    /**
     * Epoch milliseconds of the last connectivity event. Only isDuplicateChange reads and
     * overwrites it.
     */
    private long lastChangeTime = 0;

    public WifiScanner(Context context, ScanListener listener) {

        this.context = context;
        this.listener = listener;

        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(context.CONNECTIVITY_SERVICE);

    }

    // Treats changes less than a second apart as the same event
    private boolean isDuplicateChange(long newChangeTime) {

        boolean result = false;

        if(newChangeTime - lastChangeTime < 1000) {
            result = true;
        }

        // Updated even when the event counts as a duplicate, so a steady burst stays suppressed.
        // For example, events at t, t+800 and t+1600 ms let only the first through, because each
        // gap is 800 ms, under 1000.
        lastChangeTime = newChangeTime;

        return result;

    }

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            // With no active network at all, no callback is made.
            if(activeNetwork == null) {
                return;
            }

            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected()) {

                if (!isDuplicateChange(Calendar.getInstance().getTimeInMillis())) {

                    // getCurrentBssid gives an empty string rather than null when no BSSID is
                    // known.
                    listener.onBssidChanged(getCurrentBssid());

                }

            }

        }

    };

    /**
     * Linear search, used to drop repeated BSSIDs so each access point is listed once.
     */
    private boolean containsBssid(List<ScanResult> list, String bssid) {

        boolean result = false;

        for(ScanResult res : list) {

            if(res.BSSID.equals(bssid)) {

                result = true;
                break;

            }

        }

        return result;

    }

    BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Unregistering before reading the results means one startScanning call leads to one
            // onScanResults delivery.
            stopScanning();

            List<ScanResult> results = wifiManager.getScanResults();
            List<ScanResult> list = new ArrayList<>();

            // Keep each access point once, and only those with a strong signal
            for(ScanResult res : results) {

                // The level is in dBm, so -45 passes and -60 is dropped. Only the first result
                // seen for a BSSID is considered, so a later, stronger duplicate is still skipped.
                if(!containsBssid(list, res.BSSID) && res.level >= -50) {

                    list.add(res);

                }

            }

            if(listener != null) {

                listener.onScanResults(list);

            }

        }

    };

    public void startMonitoringConnectivity() {

        IntentFilter filter = new IntentFilter(connectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(this.connectivityReceiver, filter);

    }

    public void stopMonitoringConnectivity() {

        try {

            // Any exception here is ignored, so a call made while the receiver is not registered
            // does nothing.
            context.unregisterReceiver(this.connectivityReceiver);

        } catch (Exception e) {

        }

    }

    public void startScanning() {

        IntentFilter filter = new IntentFilter(wifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        context.registerReceiver(scanReceiver, filter);

        // Results arrive later through scanReceiver, not as a return value.
        wifiManager.startScan();

    }

    public void stopScanning() {

        context.unregisterReceiver(scanReceiver);

    }

    public String getCurrentBssid() {

        // Stays empty when there is no connection info or no BSSID.
        String result = "";

        WifiInfo info = wifiManager.getConnectionInfo();

        if (info != null && info.getBSSID() != null) {

            result = info.getBSSID();

        }

        return result;

    }

}
