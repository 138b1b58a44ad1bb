/*
 * Registers a lock in registration mode through the QR scanner screen and through the serial
 * screen, then checks the result on both the server and the simulated lock. setUp gives the server
 * a lock record with a key but no door, and attaches a lock built from that record without its
 * key. The screens start the finish screen through an intent carrying a DoorLockModel, and each
 * test builds that screen from the intent itself. The finish screen names the door, records
 * location consent and a picked point, and registers. Other tests cover refusals: a code that is
 * not a serial, another maker's serial, a serial the server does not know, a lock already
 * installed, a lock that turns down the key, and an unrelated Bluetooth broadcast.
 */
package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.AppTypeProvider;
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

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import sim.doorlock.ShadowDeviceInfo;
import sim.doorlock.ShadowLockBluetoothAdapter;
import sim.doorlock.SimDoorLock;

/** Job 9: a door lock in registration mode registered by QR code or serial number. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceInfo.class, ShadowLockBluetoothAdapter.class})
public class DoorRegisterTest {
    // Built with serial(), so it carries a correct check sum.
    private static final String SERIAL = serial("UNHTGKW2000REG00000001");
    private static final String MAC = "C0FFEE000009";
    // Used only in the server record; the simulated lock in setUp starts with no key.
    private static final long EKEY = 0x665544332211L;

    private AppHarness app;
    private SimDoorLock lock;

    /** A serial the app accepts: 22 characters, their 4-digit hex sum, 4 more. */
    private static String serial(String head) {
        // Worked example: each of the 22 characters is at most 127, so the sum is at most 2794
        // (0x0AEA), and "%04X" always gives exactly four uppercase hex digits, zero-padded. With
        // the four trailing characters the serial is 30 characters long.
        int sum = 0;
        for (char c : head.toCharArray()) sum += c;
        // Locale.US keeps the hex digits ASCII whatever the device locale.
        return head + String.format(Locale.US, "%04X", sum) + "0001";
    }

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        // The lock is known to the server but bound to no door, which is the state registration
        // starts from.
        app.state.addLock(SERIAL, MAC, EKEY, "GKW-2000", 3);
        app.login();
        // No key is given, so any key the lock holds later came from the registration.
        lock = SimDoorLock.fromServerRecord(SERIAL, MAC, null).attach(AppHarness.context());
        // the background service is the host's to run; the screens work without its binding
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(AppHarness.context(), KService.class));
        // Granted up front, so no permission prompt comes between the screens and the scanner or
        // location steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A tap a second after the last one: the screens drop taps closer than that. */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(AppHarness.tap(view));
    }

    private static void awaitMessage(String text) {
        AppHarness.idleUntil(() -> {
            // The null check covers the time before any dialog has been shown.
            TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.popup_message);
            return message != null && message.getText().toString().equals(text);
        });
    }

    private static Intent awaitStarted(Activity from, Class<?> screen) {
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call removes one intent from the queue, so the next intent
        // the screen starts must be for the expected class.
        AppHarness.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The camera is the host's: the decoded code goes to the scanner's callback as the decoder hands it on. */
    private static void scan(DoorRegisterQRScanActivity screen, String code) throws Exception {
        CompoundBarcodeView scanner = screen.findViewById(R.id.door_register_qr_scanner);
        // Reflection reads the private "callback" field of the scanner's barcode view and calls it
        // with a QR result, as the decoder would. The raw bytes and the points are null.
        Field callback = scanner.getBarcodeView().getClass().getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner.getBarcodeView())).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }

    /** Names the door "Garage" in the finish screen's name dialog. */
    private static void nameTheDoor(DoorRegisterFinishActivity finish) {
        tap(finish.findViewById(R.id.door_register_finish_door_name_btn));
        // The name button opens this dialog, so it is the newest one.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.popup_input_text)).setText("Garage");
        tap(nameDialog.findViewById(R.id.popup_confirm_button));
    }

    private static Intent mainIntent(Class<?> screen) {
        Intent intent = new Intent(AppHarness.context(), screen);
        intent.putExtra("UserModel", UserStore.getUser(AppHarness.context()));
        return intent;
    }

    @Test
    public void aScannedCodeRegistersTheDoorWithItsLocationAndTheLockTakesTheKey() throws Exception {
        DoorRegisterQRScanActivity scan = Robolectric.buildActivity(DoorRegisterQRScanActivity.class, mainIntent(DoorRegisterQRScanActivity.class)).setup().get();
        // a code that is no lock serial, and another maker's serial, are turned away
        scan(scan, "https://example.com/");
        awaitMessage("This QR code is not a door lock code. Please scan the code on the door lock.");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_button));
        // Same form and a valid sum, differing from SERIAL only in the first four characters, so
        // the refusal rests on those characters.
        scan(scan, serial("ABCDGKW2000REG00000001"));
        awaitMessage("This door lock cannot be registered with this app.");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_button));
        scan(scan, SERIAL);

        Intent toFinish = awaitStarted(scan, DoorRegisterFinishActivity.class);
        // The finish screen receives the lock as a DoorLockModel extra carrying the scanned
        // serial.
        assertEquals(SERIAL, ((DoorLockModel) toFinish.getSerializableExtra("DoorLockModel")).getSerialNum());
        DoorRegisterFinishActivity finish = Robolectric.buildActivity(DoorRegisterFinishActivity.class, toFinish).setup().get();

        nameTheDoor(finish);

        // the location needs the location-information consent first, which the server records
        tap(finish.findViewById(R.id.door_register_finish_door_location_btn));
        // The checkbox must be ticked before the confirm button records consent.
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.location_check)).setChecked(true);
        tap(consent.findViewById(R.id.popup_confirm_button));
        Intent toPicker = awaitStarted(finish, DoorLocationRegisterActivity.class);
        ApiServer20 api = ApiServer20.getInstance(AppHarness.context(), AppTypeProvider.getAppType());
        // Confirms the consent reached the server by reading the agreement mask it returns in the
        // user info.
        assertEquals(0x07, app.<RequestMyUserInfo.Response>call(api::requestMyUserInfo).getData().getAgreementMask());
        // the map is the host's: the picker hands back the point the user chose
        Intent picked = new Intent().putExtra("selectedLatitude", 37.5665).putExtra("selectedLongitude", 126.978);
        // receiveResult hands the finish screen the picker's answer for the request it started, as
        // if the map had returned.
        shadowOf(finish).receiveResult(toPicker, Activity.RESULT_OK, picked);

        tap(finish.findViewById(R.id.door_register_finish_next_button));
        awaitMessage("The door has been registered.");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_button));
        assertTrue(finish.isFinishing());
        // -1 is the default when the result carries no doorId, and no door would match it below.
        long doorId = shadowOf(finish).getResultIntent().getLongExtra("doorId", -1);

        // the lock holds the key the server gave the door, and the door is the user's on both sides
        assertEquals(SimDoorLock.fromServerRecord(SERIAL, MAC, EKEY).getEKeyHex(), lock.getEKeyHex());
        PermissionRelatedDataModel listed = null;
        // If no permission matches the new door, listed stays null and the next line fails the
        // test.
        for (PermissionRelatedDataModel p : app.<RequestDoorPermissions.Response>call(api::requestDoorPermissions).getData()) {
            if (p.getDoorId() == doorId) listed = p;
        }
        assertEquals("Garage", listed.getDoorName());
        // A tolerance of 1e-9 allows for floating-point rounding on the way through the server.
        assertEquals(37.5665, listed.getLocation().getLatitude(), 1e-9);
        assertEquals("Garage", DoorCache.getPermissionByDoorId(doorId).getDoorName());

        // Passes the finish screen's result back to the scanner screen, which must then finish
        // too.
        shadowOf(scan).receiveResult(toFinish, Activity.RESULT_OK, shadowOf(finish).getResultIntent());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aLockThatTurnsTheKeyDownIsReportedAtOnce() {
        // From here on the simulated lock refuses the key the app sends during registration.
        lock.setRefusesKey(true);
        DoorRegisterSerialActivity screen = Robolectric.buildActivity(DoorRegisterSerialActivity.class, mainIntent(DoorRegisterSerialActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.door_register_serial_input_text)).setText(SERIAL);
        tap(screen.findViewById(R.id.door_register_serial_input_next_button));
        DoorRegisterFinishActivity finish = Robolectric.buildActivity(DoorRegisterFinishActivity.class, awaitStarted(screen, DoorRegisterFinishActivity.class)).setup().get();
        nameTheDoor(finish);

        tap(finish.findViewById(R.id.door_register_finish_next_button));
        // Robolectric's uptime moves as the looper idles, so the difference measures how long the
        // failure took to appear.
        long tapped = SystemClock.uptimeMillis();
        awaitMessage("The door could not be registered. Please try again.");
        // shown on the lock's answer, not by the check the screen runs 15 s after the start
        assertTrue(SystemClock.uptimeMillis() - tapped < 15000);
        // A refused key leaves the lock without one.
        assertNull(lock.getEKeyHex());
    }

    @Test
    public void aTypedSerialFindsTheLockAndUnknownOrInstalledOnesAreRefused() {
        DoorRegisterSerialActivity screen = Robolectric.buildActivity(DoorRegisterSerialActivity.class, mainIntent(DoorRegisterSerialActivity.class)).setup().get();
        EditText input = screen.findViewById(R.id.door_register_serial_input_text);
        View next = screen.findViewById(R.id.door_register_serial_input_next_button);

        // a well-formed serial the server does not know
        input.setText(serial("UNHTGKW2000REG00000002"));
        tap(next);
        awaitMessage("No door lock has this serial number. Please check it and enter it again.");
        // A refused serial starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // a lock already installed in a door (the server gives its key) is refused
        String installed = serial("UNHTGKW2000REG00000003");
        long otherUser = app.state.addUser("lee@mail.example", "pw-2", "Lee");
        // Another user's door on this lock makes the server return the lock's key, which is what
        // marks it as installed.
        app.state.addDoor(otherUser, app.state.addLock(installed, "C0FFEE000010", 42L, "GKW-2000", 3), "Lee's door");
        input.setText(installed);
        tap(next);
        awaitMessage("This door lock is already registered. Reset the lock before registering it again.");
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Lowercase input must still find the lock, and the model carries the serial in uppercase.
        input.setText(SERIAL.toLowerCase(Locale.US));
        // The field's text is longer than the 30-character serial, so the screen must reduce it to
        // the serial before the lookup.
        assertEquals(33, input.getText().length());
        tap(next);
        Intent toFinish = awaitStarted(screen, DoorRegisterFinishActivity.class);
        DoorLockModel found = (DoorLockModel) toFinish.getSerializableExtra("DoorLockModel");
        assertEquals(SERIAL, found.getSerialNum());
        // The lock has no door yet, so the model arrives without a key, unlike the installed lock
        // above.
        assertEquals("", found.getEKey());
    }

    @Test
    public void aSerialPastedWithATrailingSpaceIsCutToTheSerialAndFindsTheLock() {
        DoorRegisterSerialActivity screen = Robolectric.buildActivity(DoorRegisterSerialActivity.class, mainIntent(DoorRegisterSerialActivity.class)).setup().get();
        EditText input = screen.findViewById(R.id.door_register_serial_input_text);
        input.setText(SERIAL + " ");
        // 30 characters plus the trailing space, and more after the field takes it.
        assertEquals(33, input.getText().length());
        tap(screen.findViewById(R.id.door_register_serial_input_next_button));
        assertEquals(SERIAL, ((DoorLockModel) awaitStarted(screen, DoorRegisterFinishActivity.class).getSerializableExtra("DoorLockModel")).getSerialNum());
    }

    @Test
    public void anotherDeviceUnpairedWhileScanningStartsNothing() throws Exception {
        DoorRegisterQRScanActivity scan = Robolectric.buildActivity(DoorRegisterQRScanActivity.class, mainIntent(DoorRegisterQRScanActivity.class)).setup().get();
        // the user unpairs headphones in the system settings while the scanner is up
        Intent unpaired = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"))
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED);
        AppHarness.context().sendBroadcast(unpaired);
        // Idling delivers the broadcast to any receiver the scanner screen has registered.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(scan).getNextStartedActivity());

        // the lock's code still registers
        scan(scan, SERIAL);
        awaitStarted(scan, DoorRegisterFinishActivity.class);
    }
}
