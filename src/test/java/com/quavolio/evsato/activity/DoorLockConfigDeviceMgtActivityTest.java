/*
 * Checks that the lock's volume, restore-lock mode and auto-lock wait are read from a simulated
 * lock and written back to it. setUp puts a lock and a door in the harness state, logs in and
 * attaches a SimDoorLock built from the same serial, MAC and key. openAndRead opens the screen for
 * that door and waits until the read has filled the buttons. The test changes all three settings
 * through list dialogs, saves, then opens a fresh screen, so the second read shows what the lock
 * now holds.
 */
package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.service.KService;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sim.doorlock.ShadowDeviceInfo;
import sim.doorlock.ShadowLockBluetoothAdapter;
import sim.doorlock.SimDoorLock;

/** Job 13: the lock's volume, restore-lock mode and auto-lock wait read and written over BLE. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceInfo.class, ShadowLockBluetoothAdapter.class})
public class DoorLockConfigDeviceMgtActivityTest {
    private static final String MAC = "C0FFEE000013";
    // MAC and EKEY feed both the server record and the simulated lock, so the key the app holds
    // and the key the lock holds are the same value.
    private static final long EKEY = 0x0A0B0C0D0E0FL;

    private AppHarness app;
    private long doorId;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        // addLock returns the id that the door is then bound to, so the lock must be added before
        // the door.
        long lockId = app.state.addLock("SN-DEV-13", MAC, EKEY, "GKW-2000", 3);
        doorId = app.state.addDoor(app.userId, lockId, "Back door");
        app.login();
        SimDoorLock.fromServerRecord("SN-DEV-13", MAC, EKEY).attach(AppHarness.context());
        // the background service is the host's to run; the screens work without its binding
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(AppHarness.context(), KService.class));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Opens the screen and closes the "turn the lock on" guide, which starts the read. */
    private DoorLockConfigDeviceMgtActivity openAndRead() {
        Intent intent = new Intent(AppHarness.context(), DoorLockConfigDeviceMgtActivity.class);
        // The screen takes its door as the "CurrentDoor" extra, looked up in DoorCache by the id
        // from setUp.
        intent.putExtra("CurrentDoor", DoorCache.getPermissionByDoorId(doorId));
        DoorLockConfigDeviceMgtActivity screen = Robolectric.buildActivity(DoorLockConfigDeviceMgtActivity.class, intent).setup().get();
        // Right after setup the guide is the newest dialog, and closing it is what starts the BLE
        // read.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.guide_close_btn));
        Button waitTime = screen.findViewById(R.id.door_config_device_mgt_lock_action_wait_time_btn);
        // The wait-time button stays empty until the read answers, so non-empty text means all
        // three values have arrived.
        AppHarness.idleUntil(() -> waitTime.getText().length() > 0);
        return screen;
    }

    /** A tap a second after the last one: the screens drop taps closer than that. */
    private static void tap(View view) {
        // Advances the main looper clock by 1100 ms, 100 ms past the one-second gap, so this tap
        // is never dropped as too close to the last one.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(AppHarness.tap(view));
    }

    /** Picks a row in the list dialog now showing and confirms it. */
    private static void choose(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_view);
        // getView with a null convertView inflates a fresh row for that position, which gives
        // access to its radio button.
        View item = list.getAdapter().getView(row, null, list);
        tap(item.findViewById(R.id.item_radio_btn));
        tap(dialog.findViewById(R.id.popup_confirm_button));
    }

    private static String text(DoorLockConfigDeviceMgtActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void readsTheLockSettingsAndWritesTheChosenOnes() {
        DoorLockConfigDeviceMgtActivity screen = openAndRead();
        assertEquals("Normal", text(screen, R.id.door_config_device_mgt_volume_btn));
        assertEquals("Lock automatically", text(screen, R.id.door_config_device_mgt_lock_action_btn));
        assertEquals("5 s", text(screen, R.id.door_config_device_mgt_lock_action_wait_time_btn));

        // Rows count from zero: volume row 2 is shown as "Loud", lock-action row 1 as "Lock by
        // hand", and wait-time row 9 is the tenth row, shown as "10 s".
        tap(screen.findViewById(R.id.door_config_device_mgt_volume_btn));
        choose(2);
        tap(screen.findViewById(R.id.door_config_device_mgt_lock_action_btn));
        choose(1);
        tap(screen.findViewById(R.id.door_config_device_mgt_lock_action_wait_time_btn));
        choose(9);
        tap(screen.findViewById(R.id.door_config_device_mgt_confirm_btn));
        // The write runs asynchronously, so the test polls until the saved message is the one on
        // the newest dialog.
        AppHarness.idleUntil(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.popup_message);
            return message != null && message.getText().toString().equals("The door lock settings have been saved.");
        });
        screen.finish();

        // A new screen reads the lock again, so these values come from the simulated lock and not
        // from the first screen's buttons.
        DoorLockConfigDeviceMgtActivity again = openAndRead();
        assertEquals("Loud", text(again, R.id.door_config_device_mgt_volume_btn));
        assertEquals("Lock by hand", text(again, R.id.door_config_device_mgt_lock_action_btn));
        assertEquals("10 s", text(again, R.id.door_config_device_mgt_lock_action_wait_time_btn));
    }
}
