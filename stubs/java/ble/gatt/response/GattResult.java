/*
 * Part of the stand-in for the bridge-setup library the app imports as ble.gatt (a renamed
 * Espressif BluFi client; no registry serves it): the bridge's Wi-Fi connection state report
 * (op mode, station state with 0 = joined, SoftAP client count, then (type, length, value)
 * entries of which type 2 is the station's SSID).
 */
package ble.gatt.response;

public class GattResult {
    private static final int INFO_STA_SSID = 0x02;

    private final int opMode;
    private final int staConnectionStatus;
    private String staSsid;

    public GattResult(byte[] report) {
        opMode = report.length > 0 ? report[0] & 0xff : 0;
        // A report too short to hold the station state counts as not joined.
        staConnectionStatus = report.length > 1 ? report[1] & 0xff : 1;
        for (int i = 3; i + 1 < report.length; i += 2 + (report[i + 1] & 0xff)) {
            int length = Math.min(report[i + 1] & 0xff, report.length - i - 2);
            if ((report[i] & 0xff) == INFO_STA_SSID) {
                staSsid = new String(report, i + 2, length);
            }
        }
    }

    public int getStaConnectionStatus() {
        return staConnectionStatus;
    }

    public String getStaSsid() {
        return staSsid;
    }

    @Override
    public String toString() {
        return "GattResult{opMode=" + opMode + ", sta=" + staConnectionStatus + ", ssid=" + staSsid + "}";
    }
}
