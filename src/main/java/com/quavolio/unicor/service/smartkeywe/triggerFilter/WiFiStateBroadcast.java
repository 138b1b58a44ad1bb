/*
 * Wraps two system broadcasts. Connectivity changes reach the callback as Wi-Fi connections
 * carrying the current BSSID; scan results reach it as a filtered list. registerBR and
 * unregisterBR bracket the connectivity receiver. Each scanStart registers the scan receiver and
 * requests a scan. The receiver unregisters itself on its first result, so every scan needs a new
 * scanStart.
 */
package com.quavolio.unicor.service.smartkeywe.triggerFilter;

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

public class WiFiStateBroadcast {

    private WifiManager wifiManager = null;
    private ConnectivityManager connectivityManager = null;
    private Context context = null;
    private wifiStateCallback callback;
    /**
     * Time in milliseconds of the last connectivity event; isDebounced reads and updates it.
     */
    private long lastCheckTime = 0L;

    public interface wifiStateCallback {
        void onConnected(String bssid);
        void onScanResult(List<ScanResult> scanResult);
    }

    public WiFiStateBroadcast(Context c, wifiStateCallback cb) {
        context = c;
        callback = cb;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns an empty string, never null, when there is no connection info or no BSSID, so
     * callers can safely call equals on the result.
     */
    public String getWiFiBSSID() {
        String bssid = "";

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null)
            return bssid;

        bssid = wifiInfo.getBSSID();

        if (bssid == null)
            bssid = "";

        return bssid;
    }

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            // Only a connected Wi-Fi network triggers onConnected; other network types and
            // disconnections are ignored.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI
                    && info.isConnected()) {
                if (isDebounced(Calendar.getInstance().getTimeInMillis()))
                    return;
                callback.onConnected(getWiFiBSSID());
            }
        }
    };

    BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is unregistered first, so later scan broadcasts are ignored until
            // scanStart runs again.
            scanStop();

            List<ScanResult> curScanResult = wifiManager.getScanResults();
            List<ScanResult> returnResult = new ArrayList<>();


            for (ScanResult sr : curScanResult) {
                if (containsBssid(returnResult, sr.BSSID))
                    continue;

                // level is in dBm. -50 passes, while -51 and weaker are dropped, so only strong
                // signals remain. For each BSSID the first entry is kept.
                if (sr.level < -50)
                    continue;

                returnResult.add(sr);
            }

            if (callback != null)
                callback.onScanResult(returnResult);


        }
    };

    public void registerBR() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, intentFilter);
    }

    public void scanStart() {
        IntentFilter scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(scanReceiver, scanFilter);
        wifiManager.startScan();
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, so call this only after
     * scanStart and before the receiver has unregistered itself.
     */
    public void scanStop() {
        context.unregisterReceiver(scanReceiver);
    }

    public void unregisterBR() {
        // Exceptions, such as for a receiver that was never registered, are ignored, so stop may
        // run without start.
        try {
            context.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {

        }
    }

    private boolean isDebounced(long newTime) {
        boolean returnVal = false;

        // lastCheckTime is updated even for suppressed events, so a burst stays suppressed while
        // the gaps stay under 1000 ms. With events at 5000, 5800 and 6500 ms, only the first
        // passes.
        returnVal = newTime - lastCheckTime < 1000;

        lastCheckTime = newTime;

        return returnVal;
    }

    private boolean containsBssid(List<ScanResult> l, String bssid) {
        for (ScanResult sr : l) {
            if(sr.BSSID.equals(bssid)) {
                return true;
            }
        }
        return false;
    }
}
