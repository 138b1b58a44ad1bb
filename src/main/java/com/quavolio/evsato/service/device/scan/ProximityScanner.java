/*
 * Learns which Wi-Fi access points lie near each door lock, then uses them to decide whether the
 * phone is close to a lock. When the Wi-Fi scanner reports a new BSSID, one fused location fix is
 * taken, and locks within 50 m are scanned for over BLE. Each lock that is found, or that was seen
 * within 30 minutes when the scan times out, gets the BSSID added to a saved set keyed by the
 * lock's BLE address. isNearby checks the connected BSSID, then the latest Wi-Fi scan results,
 * against that set. start must supply the lock list before a fix can trigger any scan.
 */
package com.quavolio.evsato.service.device.scan;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;

import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.quavolio.evsato.service.device.location.FusedLocationUpdates;
import com.quavolio.evsato.service.device.location.LocationUpdateListener;
import com.quavolio.evsato.service.device.model.DoorInfo;
import com.quavolio.evsato.util.PrefHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProximityScanner {

    private Context context;
    /**
     * Static, so it is shared by every instance; recordSeen fills it, and the BLE timeout reads
     * it. It is held only in memory.
     */
    private static Map<String, Long> lastSeenTimes = new HashMap<>();

    private String lastBssid;
    WifiScanner wifiScanner;
    MultiDeviceBleScanner bleScanner;
    FusedLocationUpdates locationUpdater;

    List<DoorInfo> doorLocks;
    List<ScanResult> wifiScanResults;

    /**
     * Allows one proximity check per BSSID change: reset in onBssidChanged and set by the first
     * fix that follows.
     */
    boolean locationChecked = false;


    public ProximityScanner(Context context) {
        this.context = context;
        wifiScanner = new WifiScanner(context, wifiCallback);
        bleScanner = new MultiDeviceBleScanner(context, bleCallback);
        locationUpdater = new FusedLocationUpdates(context, locationCallback);
    }

    WifiScanner.ScanListener wifiCallback = new WifiScanner.ScanListener() {
        @Override
        public void onScanResults(List<ScanResult> results) {
            wifiScanResults = results;
        }

        @Override
        public void onBssidChanged(String bssid) {
            lastBssid = bssid;
            locationChecked = false;
            // Starts fused updates, which the location callback stops on its first fix.
            locationUpdater.start();
        }
    };

    LocationUpdateListener locationCallback = new LocationUpdateListener() {
        // Rebuilt on each check and handed to the BLE scanner, which removes each matched address
        // from this same list.
        List<String> matchedMacs;

        @Override
        public void onLocation(Location location) {
            // Updates are stopped at once so that one fix serves each BSSID change; any fix
            // already queued returns at the flag check.
            locationUpdater.stop();
            if (locationChecked) return;
            locationChecked = true;
            // Without a lock list, before start or after stop, the fix is used up and no scan
            // runs.
            if (doorLocks == null) return;
            matchedMacs = new ArrayList<>();
            for (DoorInfo door : doorLocks) {
                Location lock = new Location("");
                lock.setLatitude(door.getLat());
                lock.setLongitude(door.getLng());
                float distance = location.distanceTo(lock);
                float distanceM = 50;
                // Example: a lock 30 m away is added and one 80 m away is not.
                if (distance < distanceM) {
                    matchedMacs.add(door.getBleMac());
                }
            }
            if (matchedMacs.size() > 0) {
                // The list is handed over and shrinks as each device is found; no scan starts when
                // no lock is close enough.
                bleScanner.scanForDevices(matchedMacs);
            }
        }
    };

    MultiDeviceBleScanner.MultiDeviceCallback bleCallback = new MultiDeviceBleScanner.MultiDeviceCallback() {
        @Override
        public void onDeviceFound(String address) {
            // Tags the found lock with the BSSID stored at the last change, not one read now.
            addAllowedBssid(address, lastBssid);
        }

        @Override
        public void onScanTimeout(List<String> addresses) {
            // Example: a lock last seen 10 minutes ago gives 600,000 ms, under the 1,800,000 ms
            // threshold, so the BSSID is still added. A lock never seen has time 0, so the gap is
            // huge and nothing is added.
            long currentMilli = Calendar.getInstance().getTimeInMillis();
            for (String mac : addresses) {
                long lastSeenMilli = getLastSeenTime(mac);
                long duringMs = currentMilli - lastSeenMilli;
                long thresholdMs = 30 * 60 * 1000; // 30min
                if (duringMs < thresholdMs) {
                    addAllowedBssid(mac, lastBssid);
                }
            }
        }
    };

    public void addAllowedBssid(String bleMac, String bssid) {
        Set<String> allowedBssids = PrefHelper.getStringSet(context, bleMac);
        // A BSSID already in the set leaves the stored set unchanged.
        for (String b : allowedBssids) {
            if (b.equals(bssid)) {
                return;
            }
        }
        allowedBssids.add(bssid);
        // Writes the grown set back under the lock's BLE address.
        PrefHelper.putStringSet(context, bleMac, allowedBssids);
    }

    public boolean isNearby(String bleMac) {
        // The first check compares the connected access point with the saved BSSIDs. Each match
        // also sends a debug message with the stored user's id, or -1 when no user is stored.
        String bssid = wifiScanner.getCurrentBssid();
        if (!bssid.equals("")) {
            Set<String> allowedBssids = getAllowedBssids(bleMac);
            for (String b : allowedBssids) {
                if (b.equals(bssid)) {
                    String str = "Filter Wifi bleMac = " + bleMac + " bssid = " + bssid;
                    long userId = UserStore.loadUser(context) != null ? UserStore.loadUser(context).getUserId() : -1;
                    SmartEvsaToAction.sendDebugMessage(context, userId, str);
                    return true;
                }
            }
        }

        // The second check walks the latest scan results. They are cleared on either outcome, so a
        // batch answers only one isNearby call until onScanResults delivers new ones.
        if (wifiScanResults != null) {
            Set<String> allowedBssids = getAllowedBssids(bleMac);
            for (ScanResult result : wifiScanResults) {
                for (String b : allowedBssids) {
                    if (b.equals(result.BSSID)) {
                        wifiScanResults.clear();
                        String str = "Filter Wifi scan bleMac = " + bleMac + " bssid = " + b;
                        long userId = UserStore.loadUser(context) != null ? UserStore.loadUser(context).getUserId() : -1;
                        SmartEvsaToAction.sendDebugMessage(context, userId, str);
                        return true;
                    }
                }
            }
            wifiScanResults.clear();
        }
        return false;
    }

    public Set<String> getAllowedBssids(String bleMac) {
        return PrefHelper.getStringSet(context, bleMac);
    }

    public void clearBssids(String bleMac) {
        PrefHelper.removeStringSet(context, bleMac);
    }

    /**
     * Connectivity monitoring starts here, and the lock list becomes available to later fixes.
     */
    public void start(List<DoorInfo> doorLocks) {
        wifiScanner.startMonitoringConnectivity();
        this.doorLocks = doorLocks;
    }

    public void stop() {
        wifiScanner.stopMonitoringConnectivity();
        // Clearing the list makes any later fix return before a BLE scan.
        this.doorLocks = null;
    }

    public void startWifiScan() {
        wifiScanner.startScanning();
    }

    /**
     * A missing entry makes the unboxing of null throw, which is caught so the method returns 0.
     */
    public static long getLastSeenTime(String bleMac) {
        long time = 0;
        try {
            time = lastSeenTimes.get(bleMac);
        }
        catch (NullPointerException ex) {
            // 기록이 없으면 0 리턴
        }
        return time;
    }

    /**
     * Uses wall-clock milliseconds, the same clock onScanTimeout compares against.
     */
    public static void recordSeen(String bleMac) {
        long currentMilli = Calendar.getInstance().getTimeInMillis();
        lastSeenTimes.put(bleMac, currentMilli);
    }
}
