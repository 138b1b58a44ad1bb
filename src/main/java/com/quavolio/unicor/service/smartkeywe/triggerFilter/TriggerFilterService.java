/*
 * Learns which Wi-Fi access points are present near each door lock, then answers whether a lock's
 * learned access point is connected or close by. Learning runs as a chain. start registers the
 * connectivity receiver and keeps the key list. A Wi-Fi connection stores the BSSID and requests a
 * location. The first fix picks the locks within 50 m and starts a BLE scan for their MACs. Each
 * MAC that is found gets the current BSSID added to its set, as does a MAC the scan missed whose
 * door opened within the last 30 minutes. The sets are kept in preferences under the BLE MAC;
 * door-open times sit in a static map shared by every instance.
 */
package com.quavolio.unicor.service.smartkeywe.triggerFilter;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;

import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.dooraction.SmartEvsaToAction;
import com.quavolio.unicor.service.smartkeywe.data.SmartEvsaToInfo;
import com.quavolio.unicor.service.smartkeywe.location.LocationFusedCallback;
import com.quavolio.unicor.service.smartkeywe.location.LocationFusedNew;
import com.quavolio.unicor.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TriggerFilterService {

    /**
     * Maps each BLE MAC to its last door-open time in milliseconds. Because it is static, it is
     * shared across instances and lasts for the life of the process.
     */
    private static Map<String, Long> lastDoorOpenTimes = new HashMap<>();

    WiFiStateBroadcast wifiBroadcast;
    BleScanAll bleScanner;
    List<SmartEvsaToInfo> smartKeyList;
    LocationFusedNew locationFused;
    List<ScanResult> scanResults;
    /**
     * Set false on each Wi-Fi connection and true by the first location fix after it, so each
     * connection handles at most one fix.
     */
    boolean locationHandled = false;

    private Context context;
    private String currentBssid;

    WiFiStateBroadcast.wifiStateCallback wifiCallback = new WiFiStateBroadcast.wifiStateCallback() {
        @Override
        public void onConnected(String bssid) {
            // Later BLE callbacks attach this BSSID to lock MACs. It is an empty string when the
            // connection has no BSSID.
            currentBssid = bssid;
            locationHandled = false;
            locationFused.startLocationUpdates();
        }

        @Override
        public void onScanResult(List<ScanResult> scanResult) {
            // Holds the filtered list from a scan started by wifiScanStart; checkTriggerFilter
            // reads it and then clears it.
            scanResults = scanResult;
        }

    };


    LocationFusedCallback locationCallback = new LocationFusedCallback() {
        List<String> filterMacs;

        @Override
        public void onLocation(Location location) {
            // Updates are stopped before the guard, so a fix that arrives after handling still
            // shuts them off; the flag drops any fixes already queued.
            locationFused.stopLocationUpdate();

            if (locationHandled) return;
            locationHandled = true;

            // Before start or after stop there is no key list, so no scan is started.
            if (smartKeyList == null) return;

            filterMacs = new ArrayList<>();

            for (SmartEvsaToInfo smartKeyInfo : smartKeyList) {

                Location doorLocation = new Location("");
                doorLocation.setLatitude(smartKeyInfo.getLocLat());
                doorLocation.setLongitude(smartKeyInfo.getLocLong());

                // distanceTo gives meters, so a lock counts only when strictly closer than 50 m; a
                // lock at exactly 50 m is skipped.
                float distance = location.distanceTo(doorLocation);
                float limRange = 50;

                if (distance < limRange) {
                    filterMacs.add(smartKeyInfo.getBleMac());
                    String logMsg = " filterMac add: " + smartKeyInfo.getBleMac();
                }
            }

            if (filterMacs.size() > 0)
                bleScanner.startScan(filterMacs);
        }
    };


    BleScanAll.CustomBleCallback bleCallback = new BleScanAll.CustomBleCallback() {
        @Override
        public void onScanned(String bleMac) {
            String logMsg = "DoorLock is scanned: " + bleMac;
            addTriggerFilter(bleMac, currentBssid);
        }

        @Override
        public void onScanFailed(List<String> macs) {
            // 1000 * 60 * 30 is 1,800,000 ms, or thirty minutes. A MAC with no recorded open time
            // reads as 0, so its difference is the whole epoch time and it is never added.
            long curTime = Calendar.getInstance().getTimeInMillis();
            for (String ble : macs) {
                long diffTime = curTime - getLastDoorOpenTime(ble);
                if (diffTime < 1000 * 60 * 30) {
                    addTriggerFilter(ble, currentBssid);
                }
            }
        }
    };


    /**
     * Unboxing a missing map entry throws NullPointerException; the catch turns that into 0 for
     * MACs that have never opened.
     */
    public static long getLastDoorOpenTime(String macs) {
        long checkVal = 0L;

        try {
            checkVal = lastDoorOpenTimes.get(macs);
        } catch (NullPointerException e) {
            checkVal = 0;
        }

        return checkVal;
    }

    /**
     * Records the current time for a lock, so a later failed scan can still count that lock for
     * thirty minutes.
     */
    public static void setLastDoorOpenTime(String macs) {
        long curTime = Calendar.getInstance().getTimeInMillis();
        lastDoorOpenTimes.put(macs, curTime);
    }

    public TriggerFilterService(Context c) {
        context = c;
        wifiBroadcast = new WiFiStateBroadcast(c, wifiCallback);
        bleScanner = new BleScanAll(c, bleCallback);
        locationFused = new LocationFusedNew(c, locationCallback);
    }

    /**
     * Returns without writing when the BSSID is already in the lock's set, so preferences change
     * only when a new access point is learned.
     */
    public void addTriggerFilter(String bleMac, String bssid) {
        Set<String> macList = getTriggerFilterList(bleMac);

        for (String macAddr : macList) {
            if (macAddr.equals(bssid)) {
                return;
            }
        }

        macList.add(bssid);
        PreferencesUtil.setPreferencesStringSet(context, bleMac, macList);
    }

    /**
     * Checks the connected access point first, then the last scan results. A match in either logs
     * a debug message, using user id -1 when there is no user model, and returns true.
     */
    public boolean checkTriggerFilter(String bleMac) {

        String currWifiBssid = wifiBroadcast.getWiFiBSSID();

        String logMsg = null;

        // getWiFiBSSID returns an empty string when there is no connection, which skips this
        // check.
        if (!currWifiBssid.equals("")) {
            Set<String> macList = getTriggerFilterList(bleMac);

            for (String macAddr : macList) {
                if (macAddr.equals(currWifiBssid)) {
                    logMsg = "Filter Wifi bleMac = " + bleMac + " bssid = " + currWifiBssid;
                    long userId = -1L;
                    if (UserData.getUserModel(context) != null)
                        userId = UserData.getUserModel(context).getUserId();
                    SmartEvsaToAction.putDebugMessage(context, userId, logMsg);
                    return true;
                }
            }
        }

        // Scan results are used up: the list is cleared on a match and also after a full miss.
        // Each scan therefore serves one check, and the next check needs a new wifiScanStart.
        if (scanResults != null) {
            Set<String> macList = getTriggerFilterList(bleMac);
            for (ScanResult sr : scanResults)
                for (String macAddr : macList)
                    if (macAddr.equals(sr.BSSID)) {
                        scanResults.clear();
                        logMsg = "Filter Wifi scan bleMac = " + bleMac + " bssid = " + macAddr;
                        long userId = -1L;
                        if (UserData.getUserModel(context) != null)
                            userId = UserData.getUserModel(context).getUserId();
                        SmartEvsaToAction.putDebugMessage(context, userId, logMsg);
                        return true;
                    }
            scanResults.clear();
        }
        return false;
    }

    public Set<String> getTriggerFilterList(String bleMac) {
        return PreferencesUtil.getPreferencesStringSet(context, bleMac);
    }

    public void removeTriggerFilterList(String bleMac) {
        PreferencesUtil.removePreferencesData(context, bleMac);
    }

    /**
     * Must run before any connection can trigger learning.
     */
    public void start(List<SmartEvsaToInfo> smartEvsaToInfoList) {
        wifiBroadcast.registerBR();
        smartKeyList = smartEvsaToInfoList;
    }

    /**
     * Clearing the list makes any later location fix return early.
     */
    public void stop() {
        wifiBroadcast.unregisterBR();
        smartKeyList = null;
    }

    public void wifiScanStart() {
        wifiBroadcast.scanStart();
    }
}
