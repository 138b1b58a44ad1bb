/*
 * Part of the stand-in for the bridge-setup library the app imports as ble.gatt (a renamed
 * Espressif BluFi client; no registry serves it): one access point of the bridge's Wi-Fi list.
 */
package ble.gatt.response;

public class GattResponse {
    private final String ssid;
    private final int rssi;

    public GattResponse(String ssid, int rssi) {
        this.ssid = ssid;
        this.rssi = rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return ssid + " (" + rssi + " dBm)";
    }
}
