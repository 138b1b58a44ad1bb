// Stands for: nothing outside; a Robolectric shadow that routes BluetoothAdapter.getRemoteDevice(byte[])
// to ShadowBluetoothAdapter's per-address device cache, so SimDoorLock can configure the device
// object that DoorLockBle connects to (the framework's byte[] form builds a fresh, unshadowed one).
package sim.doorlock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowLockBluetoothAdapter extends ShadowBluetoothAdapter {
    @Implementation
    protected BluetoothDevice getRemoteDevice(byte[] address) {
        if (address == null || address.length != 6) {
            throw new IllegalArgumentException("Bluetooth address must have 6 bytes");
        }
        return getRemoteDevice(String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                address[0], address[1], address[2], address[3], address[4], address[5]));
    }
}
