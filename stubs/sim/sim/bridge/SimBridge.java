/*
 * Simulated Wi-Fi bridge for tests, on Robolectric's Bluetooth shadows. attach() enables the
 * default adapter, names the bridge's BluetoothDevice, adds its advertisement to the LE scanner
 * (delivered when a scan starts) and answers every GATT link opened to it: the link connects on
 * the main looper, offers the BluFi service (0xFFFF, write 0xFF01, notify 0xFF02) and speaks the
 * BluFi exchange as ble.gatt.FrameCodec frames it: key negotiation, security mode, version, Wi-Fi
 * list, op mode, station SSID and password, "connect to AP" (answered with the connection state
 * report: station state 0 when the SSID is one of its networks and the password matches, else 1),
 * state query and close. Replies are notified from the bridge's own thread.
 */
package sim.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.crypto.DhKeyExchange;
import app.crypto.Md5Util;
import app.util.ByteUtils;

import ble.gatt.FrameCodec;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays a BluFi Wi-Fi bridge inside Robolectric's Bluetooth shadows rather than on real hardware:
 * attach() makes each GATT link opened to the device a Link, which wraps the app's callback,
 * decodes writes to the write characteristic with FrameCodec and notifies replies from the
 * single-thread executor. Each Link keeps the security mode, op mode, SSID and password from
 * earlier frames, so a connect or state request only reports a join when those frames came first.
 */
public class SimBridge {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int DH_PRIVATE_BITS = 1024;
    private static final int STA_CONNECTED = 0;
    private static final int STA_DISCONNECTED = 1;

    private final String name;
    private final String address;
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, Integer> signals = new LinkedHashMap<>();
    private final ExecutorService air = Executors.newSingleThreadExecutor();

    public SimBridge(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** A network the bridge sees and joins with this password. */
    public SimBridge addNetwork(String ssid, int rssi, String password) {
        passwords.put(ssid, password);
        signals.put(ssid, rssi);
        return this;
    }

    public BluetoothDevice attach() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> new Link(gatt));
        advertise(adapter, device, name, -55);
        return device;
    }

    /** Adds another device's advertisement, for scans that must tell the bridge apart. */
    public static void advertise(BluetoothAdapter adapter, BluetoothDevice device, String name, int rssi) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        // Flags, then the complete local name.
        byte[] record = ByteUtils.concat(new byte[]{2, 0x01, 0x06, (byte) (nameBytes.length + 1), 0x09}, nameBytes);
        shadowOf(device).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, parse(record), rssi, SystemClock.elapsedRealtimeNanos()));
    }

    private static ScanRecord parse(byte[] record) {
        try {
            Method parseFromBytes = ScanRecord.class.getMethod("parseFromBytes", byte[].class);
            return (ScanRecord) parseFromBytes.invoke(null, (Object) record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void shutdown() {
        air.shutdownNow();
    }

    /** One GATT link from the app to the bridge. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;
        private final FrameCodec codec = new FrameCodec(true);
        private int securityMode;
        private int opMode;
        private byte[] ssid = new byte[0];
        private String password = "";

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(notify);
            app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(this);
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(address));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(WRITE_UUID)) {
                receive(characteristic.getValue());
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        private synchronized void receive(byte[] packet) {
            FrameCodec.Message message;
            try {
                message = codec.decode(packet);
            } catch (FrameCodec.FrameException e) {
                reply(FrameCodec.TYPE_DATA, FrameCodec.DATA_ERROR, new byte[]{(byte) e.code});
                return;
            }
            if (message == null) {
                return;
            }
            byte[] data = message.data;
            if (message.type == FrameCodec.TYPE_CTRL) {
                switch (message.subtype) {
                    case FrameCodec.CTRL_SET_SECURITY_MODE:
                        securityMode = data[0] & 0xff;
                        break;
                    case FrameCodec.CTRL_SET_OP_MODE:
                        opMode = data[0] & 0xff;
                        break;
                    case FrameCodec.CTRL_CONNECT_AP:
                    case FrameCodec.CTRL_GET_WIFI_STATUS:
                        reply(FrameCodec.TYPE_DATA, FrameCodec.DATA_WIFI_STATE, stateReport());
                        break;
                    case FrameCodec.CTRL_GET_VERSION:
                        // The version reply is always the same two bytes here, whatever was
                        // negotiated, where a real device reports the BluFi version its firmware
                        // implements.
                        reply(FrameCodec.TYPE_DATA, FrameCodec.DATA_VERSION, new byte[]{1, 2});
                        break;
                    case FrameCodec.CTRL_GET_WIFI_LIST:
                        reply(FrameCodec.TYPE_DATA, FrameCodec.DATA_WIFI_LIST, wifiList());
                        break;
                    case FrameCodec.CTRL_CLOSE_CONNECTION:
                        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyDisconnection(address));
                        break;
                }
            } else {
                switch (message.subtype) {
                    case FrameCodec.DATA_NEGOTIATION:
                        negotiate(data);
                        break;
                    case FrameCodec.DATA_STA_SSID:
                        ssid = data;
                        break;
                    case FrameCodec.DATA_STA_PASSWORD:
                        password = new String(data);
                        break;
                }
            }
        }

        /** Prime, generator and the phone's public value, each after a two-byte length. */
        private void negotiate(byte[] data) {
            BigInteger[] values = new BigInteger[3];
            int pos = 0;
            for (int i = 0; i < values.length; i++) {
                int length = (data[pos] & 0xff) << 8 | (data[pos + 1] & 0xff);
                values[i] = new BigInteger(1, Arrays.copyOfRange(data, pos + 2, pos + 2 + length));
                pos += 2 + length;
            }
            DhKeyExchange dh = new DhKeyExchange(values[0], values[1], DH_PRIVATE_BITS);
            try {
                dh.computeSharedSecret(values[2]);
            } catch (Exception e) {
                reply(FrameCodec.TYPE_DATA, FrameCodec.DATA_ERROR, new byte[]{6});
                return;
            }
            reply(FrameCodec.TYPE_DATA, FrameCodec.DATA_NEGOTIATION, dh.getPublicKey().getY().toByteArray());
            codec.setKey(Md5Util.md5(dh.getSharedSecret()));
        }

        private byte[] stateReport() {
            String wanted = new String(ssid);
            // No network is joined: "connected" is decided at once, only from the addNetwork table
            // (op mode 1, known SSID, equal password), and reported in the same reply instead of
            // after a real connection attempt.
            boolean joined = opMode == 1 && passwords.containsKey(wanted) && passwords.get(wanted).equals(password);
            return ByteUtils.concat(new byte[]{(byte) opMode, (byte) (joined ? STA_CONNECTED : STA_DISCONNECTED), 0,
                    FrameCodec.DATA_STA_SSID, (byte) ssid.length}, ssid);
        }

        private byte[] wifiList() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The list comes only from addNetwork, with the fixed signal values given there, not
            // from a radio scan, in the order the networks were added.
            for (Map.Entry<String, Integer> network : signals.entrySet()) {
                byte[] ssidBytes = network.getKey().getBytes();
                out.write(ssidBytes.length + 1);
                out.write(network.getValue());
                out.write(ssidBytes, 0, ssidBytes.length);
            }
            return out.toByteArray();
        }

        /** Frames now, so sequence numbers follow the order of requests; notifies later. */
        private void reply(int type, int subtype, byte[] data) {
            int mode = type == FrameCodec.TYPE_DATA ? securityMode & 0x0f : securityMode >> 4;
            for (byte[] packet : codec.encode(type, subtype, data, (mode & 0x02) != 0, (mode & 0x01) != 0)) {
                air.execute(() -> {
                    notify.setValue(packet);
                    app.onCharacteristicChanged(gatt, notify, packet);
                });
            }
        }
    }
}
