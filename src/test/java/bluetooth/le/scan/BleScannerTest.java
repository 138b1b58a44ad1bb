/*
 * Checks BleScanner's start and stop against Robolectric's adapter with two advertisers: the
 * attached SimBridge and a remote device advertised as DOORLOCK01 at -70. The callback records the
 * device name, the name parsed from the raw scan record, and the RSSI. Sorting removes any
 * dependence on arrival order. The last check shows that stopScan leaves no active scan.
 */
package bluetooth.le.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import sim.bridge.SimBridge;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {

    @Test
    public void reportsEachAdvertiserUnderItsAdvertisedNameUntilStopped() throws Exception {
        SimBridge bridge = new SimBridge("GTDLKBRD10C4D8", "24:0A:C4:12:34:56");
        bridge.attach();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only this advertiser's RSSI is given here; the bridge's -55 in the expected list comes
        // from SimBridge itself.
        SimBridge.advertise(adapter, adapter.getRemoteDevice("11:22:33:44:55:66"), "DOORLOCK01", -70);

        List<String> seen = new ArrayList<>();
        BleScanCallback callback = new BleScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                seen.add(device.getName() + "/" + advertisedName(scanRecord) + "/" + rssi);
            }
        };
        // seen is read only after stopScan and shutdown, so both reports must be delivered by
        // then.
        BleScanner.startScan(callback);
        BleScanner.stopScan(callback);
        bridge.shutdown();

        // Sorting in natural order puts "DOORLOCK01/..." before "GTDLKBRD10C4D8/...".
        seen.sort(null);
        assertEquals("[DOORLOCK01/DOORLOCK01/-70, GTDLKBRD10C4D8/GTDLKBRD10C4D8/-55]", seen.toString());
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    private static String advertisedName(byte[] record) {
        try {
            // parseFromBytes is a public static ScanRecord method that is hidden from the SDK, so
            // it is looked up by reflection.
            Method parse = ScanRecord.class.getMethod("parseFromBytes", byte[].class);
            // The receiver is null because the method is static. The cast to Object passes the
            // array as the single argument instead of spreading it as varargs.
            return ((ScanRecord) parse.invoke(null, (Object) record)).getDeviceName();
        } catch (ReflectiveOperationException e) {
            // A lookup or call failure becomes a test failure that carries the cause.
            throw new AssertionError(e);
        }
    }
}
