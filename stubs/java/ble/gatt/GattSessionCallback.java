/*
 * Part of the stand-in for the bridge-setup library the app imports as ble.gatt (a renamed
 * Espressif BluFi client; no registry serves it): what a GattSession reports. Every method is a
 * no-op to override. The calls arrive on the worker thread of the session or on the thread that
 * forwards onCharacteristicChanged.
 */
package ble.gatt;

import ble.gatt.response.GattNotifyData;
import ble.gatt.response.GattResponse;
import ble.gatt.response.GattResult;

import java.util.List;

public abstract class GattSessionCallback {
    public static final int STATUS_SUCCESS = 0;
    /** A frame could not be written to the bridge. */
    public static final int STATUS_WRITE_FAILED = 1;
    /** The bridge did not answer in time. */
    public static final int STATUS_TIMEOUT = 2;
    /** A frame from the bridge failed its sequence, checksum or decryption check. */
    public static final int STATUS_BAD_FRAME = 3;
    /** Added to the error number the bridge reported (0 sequence, 1 checksum, 2 decrypt, ...). */
    public static final int STATUS_BRIDGE_ERROR = 0x100;

    /** Key negotiation finished: STATUS_SUCCESS once both ends share the AES key. */
    public void onStart(GattSession session, int status) {
    }

    /**
     * The bridge's Wi-Fi connection state report. status is STATUS_SUCCESS when its station has
     * joined the access point, else the non-zero station state it reported.
     */
    public void onAuthResult(GattSession session, int status, GattResult result) {
    }

    /** The access points the bridge sees, after requestWifiList. */
    public void onWifiList(GattSession session, int status, List<GattResponse> list) {
    }

    /** The bridge's protocol version, after requestVersion. */
    public void onNotify(GattSession session, int status, GattNotifyData data) {
    }

    /** The frames of a configure were all written (STATUS_SUCCESS) or one failed. */
    public void onWriteDone(GattSession session, int status) {
    }

    /**
     * A message from the bridge was read (STATUS_SUCCESS), a frame failed its checks
     * (STATUS_BAD_FRAME) or the bridge reported an error (STATUS_BRIDGE_ERROR + its number).
     */
    public void onReadDone(GattSession session, int status) {
    }

    /** One raw frame received from the bridge. */
    public void onDataRead(GattSession session, int status, byte[] data) {
    }

    /** One raw frame written to the bridge, with the write's status. */
    public void onDataWrite(GattSession session, int status, byte[] value) {
    }
}
