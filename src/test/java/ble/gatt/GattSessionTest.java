/*
 * Drives GattSession end to end under Robolectric against SimBridge, a simulated bridge attached
 * as a BluetoothDevice. connect builds the session only in onServicesDiscovered and forwards write
 * and change callbacks to it. Recorder turns each session callback into an event queued by kind,
 * and next waits for the next event of one kind while failing on any read error seen so far. The
 * tests check the Wi-Fi list, the station's join result, and that the password bytes never appear
 * in any written frame.
 */
package ble.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import ble.gatt.params.BridgeCommand;
import ble.gatt.response.GattResponse;
import ble.gatt.response.GattResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sim.bridge.SimBridge;

@RunWith(RobolectricTestRunner.class)
public class GattSessionTest {
    /**
     * One queue per event kind, created by whichever of add or next asks first, so an event that
     * arrives before the test waits for it is kept. The concurrent collections let session
     * callbacks add while the test thread polls.
     */
    private final Map<String, BlockingQueue<Object[]>> events = new ConcurrentHashMap<>();
    /**
     * Only non-zero read statuses, which next checks on every call.
     */
    private final List<Integer> readErrors = new CopyOnWriteArrayList<>();
    /**
     * Raw bytes of every frame reported through onDataWrite, searched by the password test.
     */
    private final List<byte[]> written = new CopyOnWriteArrayList<>();
    private SimBridge bridge;
    private GattSession session;

    @Before
    public void connect() {
        // The list test expects HomeNet then Cafe with these RSSI values. Only "correct-horse" is
        // given for HomeNet, so "wrong-pass" must fail to join.
        bridge = new SimBridge("GTDLKBRD10C4D8", "24:0A:C4:12:34:56")
                .addNetwork("HomeNet", -42, "correct-horse")
                .addNetwork("Cafe", -77, "latte");
        BluetoothDevice device = bridge.attach();
        // Joined the way BridgeRegisterFinishActivity joins its GATT callback to the session.
        device.connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // Discovery starts only once connected; its callback builds the session.
                    gatt.discoverServices();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                BluetoothGattService svc = gatt.getService(SimBridge.SERVICE_UUID);
                BluetoothGattCharacteristic notify = svc.getCharacteristic(SimBridge.NOTIFY_UUID);
                // session stays null until discovery completes, and the forwarding callbacks below
                // dereference it, so writes and changes must only come after this point.
                session = new GattSession(gatt, svc.getCharacteristic(SimBridge.WRITE_UUID), notify, new Recorder());
                // The bridge's replies come back as changes on this characteristic, which reach
                // onCharacteristicChanged only with notification enabled.
                gatt.setCharacteristicNotification(notify, true);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                session.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                session.onCharacteristicChanged(gatt, characteristic);
            }
        }, BluetoothDevice.TRANSPORT_LE);
        // Idling the paused main looper runs the queued connect and discovery callbacks, so
        // session is set by the next line.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no session: the link did not connect and discover", session);
    }

    @After
    public void close() {
        // The session is closed before the simulated bridge is shut down.
        session.close();
        bridge.shutdown();
    }

    @Test
    public void listsNetworksThenConfiguresStationAndReportsItJoined() throws Exception {
        session.requestWifiList();
        // Each event is kind, status, payload, so index 2 holds the list.
        List<?> list = (List<?>) next("wifiList")[2];
        assertEquals("[HomeNet (-42 dBm), Cafe (-77 dBm)]", list.toString());

        session.configure(command("HomeNet", "correct-horse"));
        // The order of these next calls needn't match the arrival order, because each kind has its
        // own queue.
        assertEquals(0, next("start")[1]);
        assertEquals(0, next("writeDone")[1]);
        Object[] auth = next("auth");
        assertEquals(0, auth[1]);
        assertEquals("HomeNet", ((GattResult) auth[2]).getStaSsid());
    }

    @Test
    public void wrongPasswordIsReportedAsNotJoinedAndNeverSentInClear() throws Exception {
        session.configure(command("HomeNet", "wrong-pass"));
        Object[] auth = next("auth");
        // Any non-zero status counts as not joined, yet the result still names the SSID that was
        // tried.
        assertNotEquals(0, auth[1]);
        assertEquals("HomeNet", ((GattResult) auth[2]).getStaSsid());
        for (byte[] frame : written) {
            // ISO_8859_1 maps each byte to one char, so the ASCII password is found if its bytes
            // appear in a frame in order.
            assertFalse(new String(frame, StandardCharsets.ISO_8859_1).contains("wrong-pass"));
        }
    }

    private static BridgeCommand command(String ssid, String password) {
        BridgeCommand cmd = new BridgeCommand();
        cmd.setMode(1);
        cmd.setSsidBytes(ssid.getBytes());
        cmd.setPassword(password);
        return cmd;
    }

    /** The next event of that kind, whatever came in between; no frame may have failed. */
    private Object[] next(String kind) throws InterruptedException {
        // Shares the queue with add through computeIfAbsent; poll gives null after 20 s and the
        // next line fails.
        Object[] event = events.computeIfAbsent(kind, k -> new LinkedBlockingQueue<>()).poll(20, TimeUnit.SECONDS);
        assertNotNull("no " + kind + " event", event);
        // Checked on each call, so a failed frame anywhere before this event fails the test even
        // though the event came.
        assertTrue("frame errors " + readErrors, readErrors.isEmpty());
        return event;
    }

    private void add(Object... event) {
        // event[0] is the kind and selects the queue.
        events.computeIfAbsent((String) event[0], k -> new LinkedBlockingQueue<>()).add(event);
    }

    private class Recorder extends GattSessionCallback {
        @Override
        public void onStart(GattSession s, int status) {
            add("start", status);
        }

        @Override
        public void onAuthResult(GattSession s, int status, GattResult result) {
            add("auth", status, result);
        }

        @Override
        public void onWifiList(GattSession s, int status, List<GattResponse> list) {
            add("wifiList", status, list);
        }

        @Override
        public void onWriteDone(GattSession s, int status) {
            add("writeDone", status);
        }

        @Override
        public void onDataWrite(GattSession s, int status, byte[] value) {
            // Frames are kept as bytes only and queue no event.
            written.add(value);
        }

        @Override
        public void onReadDone(GattSession s, int status) {
            // A status of 0 is success and isn't recorded.
            if (status != 0) {
                readErrors.add(status);
            }
        }
    }
}
