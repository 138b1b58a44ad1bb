package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.data.UpdateDoorData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.DoorOptions;
import com.quavolio.evsato.data.UserPrefs;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import sim.doorlock.ShadowDeviceInfo;
import sim.doorlock.ShadowLockBluetoothAdapter;
import sim.doorlock.SimDoorLock;

/** Job 10: door settings behind the fingerprint or password check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceInfo.class, ShadowLockBluetoothAdapter.class})
public class DoorLockConfigActivityTest {
    private AppHarness app;
    private ApiServer20 api;
    private SimDoorLock lock;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        app.state.setLockPicture(app.lockId, app.server.getBaseUrl(), png.toByteArray());
        app.login();
        api = ApiServer20.getInstance(AppHarness.context(), AppTypeProvider.getAppType());
        lock = app.attachLock();
        // the background service is the host's to run; the screens work without its binding
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(AppHarness.context(), KService.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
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
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.popup_message);
            return message != null && message.getText().toString().equals(text);
        });
    }

    private PermissionRelatedDataModel onServer() {
        for (PermissionRelatedDataModel p : app.<RequestDoorPermissions.Response>call(api::requestDoorPermissions).getData()) {
            if (p.getDoorId() == app.doorId) return p;
        }
        return null;
    }

    @Test
    public void theCheckedUserRenamesMovesAndSilencesTheDoorThenDeletesIt() {
        UserPrefs.getInstance(AppHarness.context()).setUseLock(true);
        UserPrefs.getInstance(AppHarness.context()).setFingerprintUse(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);

        Intent intent = new Intent(AppHarness.context(), DoorLockConfigActivity.class);
        intent.putExtra("CurrentDoor", DoorCache.getPermissionByDoorId(app.doorId));
        intent.putExtra("DoorAlarmData", new DoorOptions());
        DoorLockConfigActivity screen = Robolectric.buildActivity(DoorLockConfigActivity.class, intent).setup().get();

        // a finger the sensor does not know, then the password: a wrong one, then the right one
        Dialog fingerprint = ShadowDialog.getLatestDialog();
        ((ShadowFingerprintManager) Shadow.extract(AppHarness.context().getSystemService(FingerprintManager.class))).authenticationFails();
        assertEquals("Fingerprint not recognised. Try again.", ((TextView) fingerprint.findViewById(R.id.fingerprint_message_txt)).getText().toString());
        tap(fingerprint.findViewById(R.id.fingerprint_password_button));
        assertFalse(fingerprint.isShowing());
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password_input_text)).setText("wrong");
        tap(password.findViewById(R.id.popup_confirm_button));
        awaitMessage("The password is not correct.");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_button));
        ((EditText) password.findViewById(R.id.password_input_text)).setText(AppHarness.PASSWORD);
        tap(password.findViewById(R.id.popup_confirm_button));
        AppHarness.idleUntil(() -> !password.isShowing());

        // the lock's serial and its product picture from the server
        assertEquals("Serial: " + AppHarness.SERIAL, ((TextView) screen.findViewById(R.id.door_config_serial)).getText().toString());
        ImageView photo = screen.findViewById(R.id.door_config_image);
        AppHarness.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);

        tap(screen.findViewById(R.id.door_config_name_btn));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.popup_input_text)).setText("Side door");
        tap(name.findViewById(R.id.popup_confirm_button));
        Dialog renaming = ShadowDialog.getLatestDialog(); // the loading shown until the server's reply is taken
        AppHarness.idleUntil(() -> !renaming.isShowing() && "Side door".equals(onServer().getDoorName()));
        assertEquals("Side door", DoorCache.getPermissionByDoorId(app.doorId).getDoorName());

        // the map is the host's: the picker hands back the point the user chose
        tap(screen.findViewById(R.id.door_config_location_btn));
        Intent toPicker = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoorLocationRegisterActivity.class.getName(), toPicker.getComponent().getClassName());
        shadowOf(screen).receiveResult(toPicker, Activity.RESULT_OK,
                new Intent().putExtra("selectedLatitude", 35.1796).putExtra("selectedLongitude", 129.0756));
        awaitMessage("The door location has been changed.");
        assertEquals(35.1796, onServer().getLocation().getLatitude(), 1e-9);

        // alarms received again, still not sent: only the "send off" bit stays
        tap(screen.findViewById(R.id.door_config_alarm_receive_switch));
        AppHarness.idleUntil(() -> onServer().getDoorActLogConfig() == 0x10000);

        // deleting resets the lock over BLE and removes the door on the server
        tap(screen.findViewById(R.id.door_config_delete_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_warring_yes_button));
        awaitMessage("The door \"Side door\" has been deleted.");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_button));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(lock.getEKeyHex());
        assertNull(onServer());
        assertNull(DoorCache.getPermissionByDoorId(app.doorId));
        assertNotNull(shadowOf(screen).getResultIntent().getSerializableExtra("CurrentDoor"));
    }

    /** Opens door settings from the main screen's menu, as the main screen passes the door and its flags. */
    private static DoorLockConfigActivity openSettings(MainActivity main) {
        tap(main.findViewById(R.id.main_menu_door_config_btn));
        return Robolectric.buildActivity(DoorLockConfigActivity.class,
                shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Back from door settings to the main screen, which takes its result. */
    private static void back(MainActivity main, DoorLockConfigActivity settings) {
        tap(settings.findViewById(R.id.top_menu_left_button));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }

    private static boolean on(Activity screen, int id) {
        return ((ToggleButton) screen.findViewById(id)).isChecked();
    }

    /** Smart open and alarms set in door settings show as set when it is opened again from the main screen, with mobile data on or off. */
    @Test
    public void settingsOpenedAgainShowWhatWasSetWhateverTheMobileData() {
        long backLock = app.state.addLock("SN-0002", "1022BC13BAB2", 987654321L, "EV-100", 3);
        app.state.addDoor(app.userId, backLock, "Back door");
        // the front door has its place (smart open needs one), the phone its GPS and mobile data on
        UpdateDoorData place = new UpdateDoorData();
        place.setDoorId(app.doorId);
        place.setName("Front door");
        place.setLocLat("35.1796");
        place.setLocLong("129.0756");
        app.call(cb -> api.updateDoorInfo(place, cb));
        shadowOf(AppHarness.context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowTelephonyManager phone = shadowOf(AppHarness.context().getSystemService(TelephonyManager.class));
        phone.setDataEnabled(true);

        // from the launcher to the main screen, the promotion put away
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppHarness.launch()).setup().get();
        tap(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("promotionView")).getDialog().findViewById(R.id.notNowView));

        // the front door: smart open on, alarms received off and still sent
        DoorLockConfigActivity settings = openSettings(main);
        tap(settings.findViewById(R.id.door_config_smart_open_switch));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_confirm_button));
        tap(settings.findViewById(R.id.door_config_alarm_receive_switch));
        Dialog saving = ShadowDialog.getLatestDialog(); // the loading shown until the server's reply is taken
        AppHarness.idleUntil(() -> !saving.isShowing() && onServer().getDoorActLogConfig() == 0x1);
        back(main, settings);

        settings = openSettings(main);
        assertTrue(on(settings, R.id.door_config_smart_open_switch));
        assertFalse(on(settings, R.id.door_config_alarm_receive_switch));
        assertTrue(on(settings, R.id.door_config_alarm_send_switch));
        back(main, settings);

        // the back door, never set up, with mobile data off
        phone.setDataEnabled(false);
        tap(main.findViewById(R.id.top_menu_right_button));
        ViewGroup rows = main.findViewById(R.id.main_doorlock_list_items_layout); // each door's row, then a divider
        tap(((ViewGroup) ((ViewGroup) rows.getChildAt(2)).getChildAt(0)).getChildAt(0));
        settings = openSettings(main);
        assertEquals("Back door", ((TextView) settings.findViewById(R.id.door_config_name_btn)).getText().toString());
        assertFalse(on(settings, R.id.door_config_smart_open_switch));
        assertTrue(on(settings, R.id.door_config_alarm_receive_switch));
    }

    /** A lock that never answers the delete: after 15 s the app stops waiting and tries it again without the key. */
    @Test
    public void aLockThatNeverAnswersTheDeleteIsTriedWithoutTheKeyAfterFifteenSeconds() {
        int[] connections = {0};
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lock.getMac())).setGattConnectionInterceptor(g -> connections[0]++);
        Intent intent = new Intent(AppHarness.context(), DoorLockConfigActivity.class);
        intent.putExtra("CurrentDoor", DoorCache.getPermissionByDoorId(app.doorId));
        intent.putExtra("DoorAlarmData", new DoorOptions());
        DoorLockConfigActivity screen = Robolectric.buildActivity(DoorLockConfigActivity.class, intent).setup().get();

        tap(screen.findViewById(R.id.door_config_delete_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_warring_yes_button));
        assertEquals(1, connections[0]);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(2, connections[0]);
    }
}
