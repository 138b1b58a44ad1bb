/*
 * Part of the stand-in for the bridge-setup library the app imports as ble.gatt (a renamed
 * Espressif BluFi client; no registry serves it): the protocol version the bridge reports.
 */
package ble.gatt.response;

public class GattNotifyData {
    private final int major;
    private final int minor;

    public GattNotifyData(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public String getVersionString() {
        return major + "." + minor;
    }

    @Override
    public String toString() {
        return "version " + getVersionString();
    }
}
