/*
 * Stand-in for the bridge-setup library the app imports as ble.gatt (a renamed Espressif BluFi
 * client; no registry serves it), written from the app's calls and Espressif's published BluFi
 * protocol description. One session per GATT link to a bridge (service 0xFFFF, write 0xFF01,
 * notify 0xFF02). The owner forwards onCharacteristicWrite and onCharacteristicChanged of its GATT
 * callback. Requests run one after another on the session's own thread, one frame per write, each
 * write waiting for its onCharacteristicWrite. configure first agrees an AES key with the bridge
 * by Diffie-Hellman (1024-bit MODP group of RFC 2409, key = MD5 of the shared secret) and then
 * sends the station settings encrypted; the bridge's connection state report follows as
 * onAuthResult. Negotiation data: the prime, the generator and the phone's public value, each
 * preceded by its length in two bytes, big-endian; the bridge answers with its public value.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.crypto.DhKeyExchange;
import app.crypto.Md5Util;
import app.util.ByteUtils;

import ble.gatt.params.BridgeCommand;
import ble.gatt.response.GattNotifyData;
import ble.gatt.response.GattResponse;
import ble.gatt.response.GattResult;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GattSession {
    private static final BigInteger DH_P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22"
            + "514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6"
            + "F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381"
            + "FFFFFFFFFFFFFFFF", 16);
    private static final BigInteger DH_G = BigInteger.valueOf(2);
    private static final int DH_PRIVATE_BITS = 1024;
    /** Control frames: checksum; data frames: checksum and encryption. */
    private static final byte SECURITY_MODE = 0x13;
    private static final long TIMEOUT_MS = 10000;

    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic writeCharacteristic;
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private final GattSessionCallback callback;

    private final FrameCodec codec = new FrameCodec(false);
    /** One thread at most, ended after a minute idle, so a session left unclosed holds none. */
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final BlockingQueue<Integer> writeResults = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> negotiationReplies = new LinkedBlockingQueue<>();
    private volatile boolean closed;

    public GattSession(BluetoothGatt gatt, BluetoothGattCharacteristic writeCharacteristic,
                       BluetoothGattCharacteristic notifyCharacteristic, GattSessionCallback callback) {
        this.gatt = gatt;
        this.writeCharacteristic = writeCharacteristic;
        this.notifyCharacteristic = notifyCharacteristic;
        this.callback = callback;
    }

    /**
     * Sends op mode, SSID, password and "connect to AP", after agreeing a key if none is agreed
     * yet. Reports onStart for the negotiation and onWriteDone when the frames are out.
     */
    public void configure(final BridgeCommand command) {
        run(new Runnable() {
            @Override
            public void run() {
                int status = codec.hasKey() ? GattSessionCallback.STATUS_SUCCESS : negotiateSecurity();
                if (status == GattSessionCallback.STATUS_SUCCESS) {
                    status = send(FrameCodec.TYPE_CTRL, FrameCodec.CTRL_SET_OP_MODE, new byte[]{(byte) command.getMode()});
                }
                if (status == GattSessionCallback.STATUS_SUCCESS && command.getSsidBytes() != null) {
                    status = send(FrameCodec.TYPE_DATA, FrameCodec.DATA_STA_SSID, command.getSsidBytes());
                }
                if (status == GattSessionCallback.STATUS_SUCCESS && command.getPassword() != null) {
                    status = send(FrameCodec.TYPE_DATA, FrameCodec.DATA_STA_PASSWORD, command.getPassword().getBytes());
                }
                if (status == GattSessionCallback.STATUS_SUCCESS) {
                    status = send(FrameCodec.TYPE_CTRL, FrameCodec.CTRL_CONNECT_AP, new byte[0]);
                }
                callback.onWriteDone(GattSession.this, status);
            }
        });
    }

    /** Asks the bridge for the access points it sees; the answer comes as onWifiList. */
    public void requestWifiList() {
        request(FrameCodec.CTRL_GET_WIFI_LIST);
    }

    /** Asks the bridge for its protocol version; the answer comes as onNotify. */
    public void requestVersion() {
        request(FrameCodec.CTRL_GET_VERSION);
    }

    /** Asks the bridge to drop the BLE link. */
    public void disconnect() {
        request(FrameCodec.CTRL_CLOSE_CONNECTION);
    }

    /** Ends the session: pending requests are dropped and nothing more is reported. */
    public void close() {
        closed = true;
        worker.shutdownNow();
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().equals(writeCharacteristic.getUuid())) {
            writeResults.offer(status);
        }
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (closed || !characteristic.getUuid().equals(notifyCharacteristic.getUuid())) {
            return;
        }
        byte[] packet = characteristic.getValue();
        callback.onDataRead(this, GattSessionCallback.STATUS_SUCCESS, packet);
        FrameCodec.Message message;
        try {
            message = codec.decode(packet);
        } catch (FrameCodec.FrameException e) {
            negotiationReplies.offer(new byte[0]);
            callback.onReadDone(this, GattSessionCallback.STATUS_BAD_FRAME);
            return;
        }
        if (message == null) {
            return;
        }
        int status = GattSessionCallback.STATUS_SUCCESS;
        if (message.type == FrameCodec.TYPE_DATA) {
            switch (message.subtype) {
                case FrameCodec.DATA_NEGOTIATION:
                    negotiationReplies.offer(message.data);
                    break;
                case FrameCodec.DATA_WIFI_STATE:
                    GattResult result = new GattResult(message.data);
                    callback.onAuthResult(this, result.getStaConnectionStatus(), result);
                    break;
                case FrameCodec.DATA_WIFI_LIST:
                    callback.onWifiList(this, GattSessionCallback.STATUS_SUCCESS, wifiList(message.data));
                    break;
                case FrameCodec.DATA_VERSION:
                    if (message.data.length >= 2) {
                        callback.onNotify(this, GattSessionCallback.STATUS_SUCCESS,
                                new GattNotifyData(message.data[0] & 0xff, message.data[1] & 0xff));
                    }
                    break;
                case FrameCodec.DATA_ERROR:
                    status = GattSessionCallback.STATUS_BRIDGE_ERROR + (message.data.length > 0 ? message.data[0] & 0xff : 0);
                    negotiationReplies.offer(new byte[0]);
                    break;
            }
        }
        callback.onReadDone(this, status);
    }

    /** Entries of one length byte (RSSI and SSID), the RSSI byte and the SSID. */
    private static List<GattResponse> wifiList(byte[] data) {
        List<GattResponse> list = new ArrayList<>();
        for (int i = 0; i + 1 < data.length; i += 1 + (data[i] & 0xff)) {
            int length = Math.min(data[i] & 0xff, data.length - i - 1);
            if (length >= 1) {
                list.add(new GattResponse(new String(data, i + 2, length - 1), data[i + 1]));
            }
        }
        return list;
    }

    private void request(final int controlSubtype) {
        run(new Runnable() {
            @Override
            public void run() {
                int status = send(FrameCodec.TYPE_CTRL, controlSubtype, new byte[0]);
                if (status != GattSessionCallback.STATUS_SUCCESS) {
                    callback.onWriteDone(GattSession.this, status);
                }
            }
        });
    }

    private void run(Runnable task) {
        try {
            if (!closed) {
                worker.execute(task);
            }
        } catch (RejectedExecutionException e) {
            // closed meanwhile
        }
    }

    private int negotiateSecurity() {
        DhKeyExchange dh = new DhKeyExchange(DH_P, DH_G, DH_PRIVATE_BITS);
        if (dh.getPublicKey() == null) {
            callback.onStart(this, GattSessionCallback.STATUS_WRITE_FAILED);
            return GattSessionCallback.STATUS_WRITE_FAILED;
        }
        negotiationReplies.clear();
        byte[] data = new byte[0];
        for (BigInteger value : new BigInteger[]{DH_P, DH_G, dh.getPublicKey().getY()}) {
            data = ByteUtils.concat(data, lengthPrefixed(unsigned(value)));
        }
        int status = send(FrameCodec.TYPE_DATA, FrameCodec.DATA_NEGOTIATION, data);
        byte[] reply = null;
        if (status == GattSessionCallback.STATUS_SUCCESS) {
            try {
                reply = negotiationReplies.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return GattSessionCallback.STATUS_TIMEOUT;
            }
            status = reply == null ? GattSessionCallback.STATUS_TIMEOUT
                    : reply.length == 0 ? GattSessionCallback.STATUS_BAD_FRAME : status;
        }
        if (status == GattSessionCallback.STATUS_SUCCESS) {
            try {
                dh.computeSharedSecret(new BigInteger(1, reply));
            } catch (Exception e) {
                // a public value the group rejects leaves the secret unset
            }
            if (dh.getSharedSecret() == null) {
                status = GattSessionCallback.STATUS_BAD_FRAME;
            } else {
                codec.setKey(Md5Util.md5(dh.getSharedSecret()));
                status = send(FrameCodec.TYPE_CTRL, FrameCodec.CTRL_SET_SECURITY_MODE, new byte[]{SECURITY_MODE});
            }
        }
        callback.onStart(this, status);
        return status;
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 && bytes.length > 1 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static byte[] lengthPrefixed(byte[] value) {
        return ByteUtils.concat(new byte[]{(byte) (value.length >> 8), (byte) value.length}, value);
    }

    /** Data frames go encrypted once a key is agreed; every frame carries a checksum. */
    private int send(int type, int subtype, byte[] data) {
        for (byte[] packet : codec.encode(type, subtype, data, type == FrameCodec.TYPE_DATA, true)) {
            if (closed) {
                return GattSessionCallback.STATUS_WRITE_FAILED;
            }
            writeResults.clear();
            writeCharacteristic.setValue(packet);
            int status = GattSessionCallback.STATUS_WRITE_FAILED;
            if (gatt.writeCharacteristic(writeCharacteristic)) {
                try {
                    Integer result = writeResults.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    status = result == null ? GattSessionCallback.STATUS_TIMEOUT
                            : result == BluetoothGatt.GATT_SUCCESS ? GattSessionCallback.STATUS_SUCCESS
                            : GattSessionCallback.STATUS_WRITE_FAILED;
                } catch (InterruptedException e) {
                    return GattSessionCallback.STATUS_WRITE_FAILED;
                }
            }
            callback.onDataWrite(this, status, packet);
            if (status != GattSessionCallback.STATUS_SUCCESS) {
                return status;
            }
        }
        return GattSessionCallback.STATUS_SUCCESS;
    }
}
