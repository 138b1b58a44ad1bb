/*
 * Part of the stand-in for the bridge-setup library the app imports as ble.gatt (a renamed
 * Espressif BluFi client; no registry serves it): the Wi-Fi settings a GattSession sends to a
 * bridge. Mode is the BluFi op mode (1 = station).
 */
package ble.gatt.params;

public class BridgeCommand {
    private int mode;
    private byte[] ssidBytes;
    private String password;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] getSsidBytes() {
        return ssidBytes;
    }

    public void setSsidBytes(byte[] ssidBytes) {
        this.ssidBytes = ssidBytes;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The password is left out. */
    @Override
    public String toString() {
        return "BridgeCommand{mode=" + mode + ", ssid=" + (ssidBytes == null ? null : new String(ssidBytes)) + "}";
    }
}
