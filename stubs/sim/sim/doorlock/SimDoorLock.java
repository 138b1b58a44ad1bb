// Stands for: a real door lock on the air (the product's BLE lock hardware). A simulated lock for
// tests and the start: it answers DoorLockBle through Robolectric's Bluetooth shadows in the plain
// LockFrames framing and keeps its own state (mode, eKey, door state, banks, passwords, settings)
// and the signal strength that the phone reads from it.
package sim.doorlock;

import static org.robolectric.Shadows.shadowOf;
import static sim.doorlock.LockFrames.*;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavolio.evsato.sdk.doorlock.util.Utils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * One lock, known by serial, MAC and eKey (hex, as the server stores them; null = not registered,
 * so the lock is in registration mode). {@link #attach(Context)} puts it on the air at its MAC;
 * the test config must name the shadows {@link ShadowDeviceInfo} and
 * {@link ShadowLockBluetoothAdapter}. Everything the lock sends reaches the app on the main looper,
 * as GATT callbacks do, so a test idles the main looper to let it run.
 */
public class SimDoorLock {
    public static final UUID SERVICE = UUID.fromString("50910001-C567-11E5-8822-0002A5D5C51B");
    public static final UUID WRITE = UUID.fromString("50910002-C567-11E5-8822-0002A5D5C51B");
    public static final UUID NOTIFY = UUID.fromString("50910003-C567-11E5-8822-0002A5D5C51B");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int BANKS = 20;

    private final String serial;
    private final String mac;
    private byte[] eKey;

    private boolean locked = true;
    private boolean opened = false;
    private boolean lowBattery = false;
    /** bank 0 is the master passcode; 5 BCD bytes, F-padded */
    private final byte[][] passcodes = new byte[BANKS + 1][];
    private final byte[][] cards = new byte[BANKS + 1][];
    private final byte[][] nfcIds = new byte[BANKS + 1][];
    private byte[] onetimePassword;
    private byte[] doorPassword;
    private byte[] dateTime;
    private byte doubleAuth = 2;
    private byte volume = 2;
    private byte restoreLock = 1;
    private byte relockTime = 5;
    private int enterCount = 0;
    /** the signal strength (dBm) the phone reads from this lock: -50 is beside it, -95 out of reach */
    private volatile int signal = -50;
    private volatile int signalReads;
    private boolean refusesKey;

    private final Handler air = new Handler(Looper.getMainLooper());

    /**
     * @param mac     "C0:FF:EE:00:00:01" or the server's 12 hex digits "C0FFEE000001"
     * @param eKeyHex the key as the app sends it (DoorLockModel.getEKey()); null = not registered
     */
    public SimDoorLock(String serial, String mac, String eKeyHex) {
        this.serial = serial;
        String hex = mac.replace(":", "").toUpperCase(Locale.US);
        this.mac = hex.replaceAll("(..)(?!$)", "$1:");
        this.eKey = eKeyHex == null ? null : Utils.hexToByteArray(eKeyHex);
    }

    /**
     * A lock seeded from the server's door-lock record (bleMac hex, eKey number): the key bytes are
     * the number's six low bytes, least significant first, as DoorLockModel.getEKey() makes them.
     */
    public static SimDoorLock fromServerRecord(String serial, String bleMac, Long eKey) {
        if (eKey == null) {
            return new SimDoorLock(serial, bleMac, null);
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            hex.append(String.format(Locale.US, "%02X", (eKey >>> (8 * i)) & 0xFF));
        }
        return new SimDoorLock(serial, bleMac, hex.toString());
    }

    public String getSerial() {
        return serial;
    }

    public String getMac() {
        return mac;
    }

    /** The battery and door-sensor state the lock reports from then on. */
    public void setSensors(boolean lowBattery, boolean opened) {
        this.lowBattery = lowBattery;
        this.opened = opened;
    }

    /** The signal strength the phone reads from now on, as it comes nearer or goes away. */
    public void setSignal(int dBm) {
        signal = dBm;
    }

    /** Whether the lock, in registration mode, turns down the key the phone gives it. */
    public void setRefusesKey(boolean refuses) {
        refusesKey = refuses;
    }

    /** How often the phone has read the signal strength (readRemoteRssi). */
    public int getSignalReads() {
        return signalReads;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getEKeyHex() {
        return eKey == null ? null : Utils.byteToString(eKey);
    }

    /**
     * Turns the adapter on, grants the Bluetooth permissions and makes connectGatt to this MAC
     * reach this lock.
     */
    public SimDoorLock attach(Context context) {
        Application app = (Application) context.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("DOORLOCK " + serial);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        // a phone lists a GATT-connected lock, so DoorLockBle asks the lock to end the link
        shadowOf(app.getSystemService(BluetoothManager.class))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        return this;
    }

    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);

        Link link = new Link(gatt, shadow.getGattCallback(), notify);
        shadow.setGattCallback(link);
        air.post(() -> shadow.notifyConnection(mac));
    }

    /**
     * One GATT link. It stands between the shadow and the app's callback: written frames go to the
     * lock, and link-down events are delivered later and only while the app has not closed the
     * gatt, as the Bluetooth stack does (the shadow reports them at once, inside disconnect()).
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;
        final byte[] lockNonce = new byte[4];
        byte[] phoneNonce;
        boolean paired;
        boolean verified;
        boolean down;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
            new SecureRandom().nextBytes(lockNonce);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                app.onConnectionStateChange(g, status, newState);
                return;
            }
            down = true;
            air.post(() -> {
                if (!shadowOf(g).isClosed()) {
                    app.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            signalReads++;
            app.onReadRemoteRssi(g, signal, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            air.post(() -> {
                if (!down) {
                    receive(this, frame);
                }
            });
        }

        void send(byte[] frame) {
            air.post(() -> {
                if (!down) {
                    notify.setValue(frame);
                    app.onCharacteristicChanged(gatt, notify);
                }
            });
        }
    }

    private void receive(Link link, byte[] f) {
        if (f.length == 0) {
            return;
        }
        int code = f[0] & 0xFF;
        if (!link.paired) {
            if (code == START) {
                link.phoneNonce = Arrays.copyOfRange(f, 1, f.length);
                link.send(frame(START_REPLY, link.lockNonce));
                link.send(frame(CHECK1, link.phoneNonce));
            } else if (code == CHECK1_RES) {
                link.paired = Arrays.equals(Arrays.copyOfRange(f, 1, f.length), link.lockNonce);
                link.send(frame(CHECK2, (byte) (link.paired ? 1 : 0)));
            } else if (code == DISCONNECT) {
                dropLink(link);
            }
            return;
        }
        byte[] args = Arrays.copyOfRange(f, 1, f.length);
        switch (code) {
            case MODE:
                link.send(frame(MODE, (byte) (eKey != null ? 1 : 2)));
                return;
            case DISCONNECT:
                dropLink(link);
                return;
            case EKEY_VERIFY:
                link.verified = eKey != null && Arrays.equals(eKey, args);
                link.send(frame(EKEY_VERIFY, (byte) (link.verified ? 1 : 0)));
                return;
            case EKEY_REGISTER: {
                boolean ok = eKey == null && !refusesKey;
                if (ok) {
                    eKey = args;
                    link.verified = true;
                }
                // 0 is success in this reply
                link.send(frame(EKEY_REGISTER, new byte[6], (byte) (ok ? 0 : 1)));
                return;
            }
            default:
                break;
        }
        if (!link.verified) {
            // not verified: every result byte reads as a failure
            link.send(frame(code == BANK_NFC_SET ? BANK_CARD_SET : code, new byte[8]));
            return;
        }
        link.send(answer(code, args));
    }

    private void dropLink(Link link) {
        air.post(() -> shadowOf(link.gatt).notifyDisconnection(mac));
    }

    private byte[] answer(int code, byte[] a) {
        switch (code) {
            case EKEY_RENEWAL:
                eKey = a;
                return frame(EKEY_RENEWAL, Arrays.copyOf(a, 6), (byte) 0);
            case EKEY_CLEAR:
                eKey = null;
                return frame(EKEY_CLEAR, (byte) 1);
            case STATE:
                return frame(STATE, state());
            case UNLOCK:
                locked = false;
                return frame(UNLOCK, state(), (byte) 0, a[0], (byte) 1);
            case ONE_TOUCH:
                locked = false;
                return frame(ONE_TOUCH, state(), (byte) 0, (byte) 1);
            case LOCK:
                locked = true;
                return frame(LOCK, state(), (byte) 0, (byte) 1);
            case OTP_SET:
                onetimePassword = a;
                return frame(OTP_SET, new byte[6], (byte) 1);
            case OTP_CLEAR:
                onetimePassword = null;
                return frame(OTP_CLEAR, new byte[4], (byte) 1);
            case OTP_CONFIRM:
                return frame(OTP_CONFIRM, new byte[4], (byte) (onetimePassword != null ? 1 : 0));
            case ENTER_COUNT:
                return frame(ENTER_COUNT, new byte[4], (byte) enterCount);
            case PASSWORD_SET:
                doorPassword = a;
                return frame(PASSWORD_SET, new byte[4], (byte) 1);
            case BANKS_INFO:
                return frame(BANKS_INFO, bankMap(), (byte) 1);
            case BANK_PASSCODE_SET: {
                byte[] code5 = Arrays.copyOf(a, 5);
                int bank = a[5];
                int overlap = find(passcodes, code5, bank);
                if (overlap < 0) {
                    passcodes[bank] = code5;
                }
                return frame(BANK_PASSCODE_SET, code5, (byte) bank, (byte) (overlap < 0 ? 1 : 2),
                        (byte) Math.max(overlap, 0));
            }
            case BANK_PASSCODE_GET: {
                int bank = a[0];
                byte[] stored = passcodes[bank];
                return frame(BANK_PASSCODE_GET, stored != null ? stored : filled(5, (byte) 0xFF), (byte) bank,
                        (byte) (stored != null ? 1 : 0), (byte) 0);
            }
            case BANK_PASSCODE_DEL:
                passcodes[a[0]] = null;
                return frame(BANK_PASSCODE_DEL, a[0], (byte) 0, (byte) 0, (byte) 0, (byte) 1);
            case BANK_CARD_SET:
            case BANK_NFC_SET: {
                int bank = a[0];
                byte[] id = Arrays.copyOfRange(a, 1, a.length);
                int overlap = Math.max(find(cards, id, bank), find(nfcIds, id, bank));
                if (overlap < 0) {
                    (code == BANK_CARD_SET ? cards : nfcIds)[bank] = id;
                }
                return frame(BANK_CARD_SET, Arrays.copyOf(id, 5), (byte) bank, (byte) (overlap < 0 ? 1 : 2),
                        (byte) Math.max(overlap, 0));
            }
            case BANK_CARD_DEL:
                cards[a[0]] = null;
                nfcIds[a[0]] = null;
                return frame(BANK_CARD_DEL, a[0], (byte) 0, (byte) 0, (byte) 0, (byte) 1);
            case DEVICE_INFO_SET:
                doubleAuth = a[0];
                volume = a[1];
                restoreLock = a[2];
                relockTime = a[3];
                return frame(DEVICE_INFO_SET, doubleAuth, volume, restoreLock, relockTime, (byte) 1);
            case DEVICE_INFO_GET:
                return frame(DEVICE_INFO_GET, doubleAuth, volume, restoreLock, relockTime, (byte) 1);
            case DATE_TIME_SET:
                dateTime = a;
                return frame(DATE_TIME_SET, doubleAuth, volume, restoreLock, relockTime, (byte) 0, (byte) 0, (byte) 1);
            default:
                return frame(code, new byte[8]);
        }
    }

    private byte[] state() {
        return new byte[] {(byte) (locked ? 0 : 1), (byte) (opened ? 1 : 0), (byte) (lowBattery ? 1 : 0)};
    }

    /** 2 bits per bank, passcode then card, bank 1 in the top bits */
    private byte[] bankMap() {
        byte[] map = new byte[5];
        for (int bank = 1; bank <= BANKS; bank++) {
            int bit = (bank - 1) * 2;
            if (passcodes[bank] != null) {
                map[bit / 8] |= (byte) (0x80 >> (bit % 8));
            }
            if (cards[bank] != null || nfcIds[bank] != null) {
                map[(bit + 1) / 8] |= (byte) (0x80 >> ((bit + 1) % 8));
            }
        }
        return map;
    }

    private static int find(byte[][] banks, byte[] value, int except) {
        for (int i = 0; i < banks.length; i++) {
            if (i != except && Arrays.equals(banks[i], value)) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] filled(int n, byte b) {
        byte[] out = new byte[n];
        Arrays.fill(out, b);
        return out;
    }
}
