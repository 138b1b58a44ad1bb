/*
 * Holds one advertisement record as an integer type and its raw bytes, and toString prints the
 * type as two hex digits and the bytes through DataUtil.
 */
package libs.espressif.ble;

import libs.espressif.utils.DataUtil;

public class BleAdvData {
    private int type;
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return String.format("Adv type=%02x, data=%s", type, data == null ? null : DataUtil.bytesToString(data));
    }
}
