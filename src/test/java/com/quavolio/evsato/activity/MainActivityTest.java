package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RegisterBridge;
import com.google.firebase.messaging.RemoteMessage;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.activitylog.database.ActivityLogDb;
import com.quavolio.evsato.service.push.fcm.MyFcmService;
import com.quavolio.unicor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.replacement.ServerState;
import sim.doorlock.ShadowDeviceInfo;
import sim.doorlock.ShadowLockBluetoothAdapter;

/** The main screen, reached from the app's start after a login against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppHarness app;
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        // Firebase's session client fails on its own threads under Robolectric (its service has no
        // binder here); the crash reporter would end the test VM, so such failures are printed.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        app.stop();
    }

    /** Lets IntroActivity route the logged-in user, and opens the screen it chose with KService bound. */
    private MainActivity startMain() {
        // A phone set to take date and time from the network (the key is refused otherwise).
        Settings.Global.putInt(AppHarness.context().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(AppHarness.context().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        KService service = Robolectric.setupService(KService.class);
        shadowApp.setComponentNameAndServiceForBindService(
                new ComponentName(AppHarness.context(), KService.class), service.onBind(null));
        Intent next = AppHarness.launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The promotion for doors that are not type C comes first; the user puts it away.
        AppHarness.tap(((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("promotionView"))
                .getDialog().findViewById(R.id.notNowView));
        // The system gives the shown window the focus; the screen connects to the door then.
        return main.windowFocusChanged(true).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The door list row of the index-th door: its image, then its choice marker. */
    private static ViewGroup doorRow(MainActivity main, int index) {
        ViewGroup items = main.findViewById(R.id.main_doorlock_list_items_layout);
        return (ViewGroup) ((ViewGroup) items.getChildAt(index * 2)).getChildAt(0);
    }

    @Test
    public void doorListSelectionAndFavourite() {
        long backLock = app.state.addLock("SN-0002", "1022BC13BAB2", 987654321L, "EV-100", 3);
        app.state.addDoor(app.userId, backLock, "Back door");
        app.login();
        MainActivity main = startMain();

        // The list holds both doors (each row followed by a divider); the first is current.
        ViewGroup items = main.findViewById(R.id.main_doorlock_list_items_layout);
        assertEquals(4, items.getChildCount());
        assertEquals("Front door", text(main, R.id.top_menu_title));
        assertEquals(View.VISIBLE, doorRow(main, 0).getChildAt(1).getVisibility());

        // The list opens from the top bar; choosing the back door makes it current.
        AppHarness.tap(main.findViewById(R.id.top_menu_right_button));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_doorlock_list).getVisibility());
        AppHarness.tap(doorRow(main, 1).getChildAt(0));
        assertEquals("Back door", text(main, R.id.top_menu_title));
        assertEquals(View.GONE, main.findViewById(R.id.main_doorlock_list).getVisibility());
        assertEquals(View.GONE, doorRow(main, 0).getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, doorRow(main, 1).getChildAt(1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_alarm_favorites_btn).getVisibility());

        // The settings screen makes the front door the favourite: back on the main screen it is
        // current and marked as favourite.
        AppHarness.tap(drawerEntry(main, R.id.navigation_menu_config_btn));
        ShadowActivity.IntentForResult config = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppConfigActivity.class.getName(), config.intent.getComponent().getClassName());
        UserPrefs.getInstance(main).setFavoritesDoorId(app.doorId);
        shadowOf(main).receiveResult(config.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Front door", text(main, R.id.top_menu_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_alarm_favorites_btn).getVisibility());
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void awaitStatus(MainActivity main, String status) {
        AppHarness.idleUntil(() -> status.equals(text(main, R.id.main_door_status_text)));
    }

    /** Taps the door button once the screen shows it again: it is hidden while an action's animation runs. */
    private static void tapDoorButton(MainActivity main) {
        View button = main.findViewById(R.id.main_door_action_btn);
        AppHarness.idleUntil(button::isShown);
        AppHarness.tap(button);
    }

    /** Lets the drawer slide until it rests open or closed: Robolectric draws no frames, so each step does what a frame's draw does. */
    private static void settleDrawer(MainActivity main, boolean open) {
        DrawerLayout drawer = main.findViewById(R.id.view_root_layout);
        AppHarness.idleUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START) == open && drawer.isDrawerVisible(Gravity.START) == open;
        });
    }

    /** A drawer entry, tapped as a user does: once the drawer is closed, it is opened from the top bar. */
    private static View drawerEntry(MainActivity main, int id) {
        settleDrawer(main, false);
        AppHarness.tap(main.findViewById(R.id.top_menu_left_button));
        settleDrawer(main, true);
        return main.findViewById(id);
    }

    @Test
    @Config(shadows = {ShadowDeviceInfo.class, ShadowLockBluetoothAdapter.class})
    public void openAndLockOverBle() {
        app.attachLock();
        app.login();
        MainActivity main = startMain();

        // Connected with the door's key, the screen shows the lock's state; the button opens, then
        // locks, and each action reaches the server's activity log; the app drops each answered
        // log from its upload queue (until then the process-wide ActivityLogSender sends nothing).
        awaitStatus(main, "Locked");
        tapDoorButton(main);
        awaitStatus(main, "Unlocked");
        tapDoorButton(main);
        awaitStatus(main, "Locked");
        AppHarness.idleUntil(() -> app.state.doorLog(app.doorId).size() == 2 && ActivityLogDb.getInstance(main).getCount() == 0);
        assertEquals(View.GONE, shown(main, R.id.main_alarm_low_battery_layout));
        assertEquals(View.GONE, shown(main, R.id.main_alarm_door_open_layout));
        assertEquals(View.GONE, shown(main, R.id.main_alarm_ble_off_btn));
    }

    @Test
    @Config(shadows = {ShadowDeviceInfo.class, ShadowLockBluetoothAdapter.class})
    public void alarmsFollowTheLockAndThePhone() {
        app.attachLock().setSensors(true, true);
        app.login();
        MainActivity main = startMain();
        awaitStatus(main, "Locked");

        // The lock reports a low battery and an open door; no access pause is shown.
        assertEquals(View.VISIBLE, shown(main, R.id.main_alarm_low_battery_layout));
        assertEquals(View.VISIBLE, shown(main, R.id.main_alarm_door_open_layout));
        assertEquals(View.GONE, shown(main, R.id.main_alarm_user_pause_layout));
        assertEquals(View.GONE, shown(main, R.id.main_alarm_ble_off_btn));

        // Bluetooth turned off on the phone shows its alarm.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        AppHarness.idleUntil(() -> shown(main, R.id.main_alarm_ble_off_btn) == View.VISIBLE);
    }

    /**
     * The bridge carries out the pending command of the given type and reports its result, which
     * reaches the phone as the push message FCM brings.
     */
    private void bridgeAnswers(MainActivity main, String serial, String type, int msgId, boolean locked) {
        AppHarness.idleUntil(() -> app.state.pendingCommands(serial).size() == 1);
        ServerState.BridgeCommand command = app.state.pendingCommands(serial).get(0);
        assertEquals(type, command.type);
        // the app has the server's answer (the command's id) before the push arrives
        AppHarness.idleUntil(() -> org.robolectric.util.ReflectionHelpers.<Long>getField(main, "bridgeRequestId") == command.cmdUid);
        Map<String, String> data = new HashMap<>();
        data.put("msgId", String.valueOf(msgId));
        data.put("msgString", "");
        data.put("msgTime", "/Date(" + System.currentTimeMillis() + ")/");
        data.put("bridgeCmdUid", String.valueOf(command.cmdUid));
        data.put("bridgeControlResult", "0");
        data.put("locked", String.valueOf(locked));
        data.put("opened", "false");
        data.put("needBattChange", "false");
        data.put("openDuration", "0");
        data.put("succeed", "true");
        app.state.completeCommand(command.cmdUid, new JSONObject(data).toString());
        Robolectric.setupService(MyFcmService.class)
                .onMessageReceived(new RemoteMessage.Builder("app@fcm.example").setData(data).build());
    }

    @Test
    public void openAndLockThroughBridge() {
        String serial = "GTDLKBRD20-0001";
        app.login();
        ApiServer20 api = ApiServer20.getInstance(AppHarness.context(), AppTypeProvider.getAppType());
        RegisterBridge.Response bridge = app.call(cb -> api.registerBridge(serial, "Hall bridge", cb));
        app.call(cb -> api.requestLinkBridgeToDoor(app.doorId, bridge.getData().getUid(), cb));
        MainActivity main = startMain();

        // The door has a bridge: its alarm offers bridge mode, which the dialog turns on.
        assertEquals(View.VISIBLE, shown(main, R.id.main_alarm_bridge_using_layout));
        AppHarness.tap(main.findViewById(R.id.main_alarm_bridge_using_img));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bridge_door_status_button));
        assertEquals(View.VISIBLE, shown(main, R.id.main_door_bridge_status_check_btn));

        // The status check goes to the server for the bridge; its answer comes back as a push.
        AppHarness.tap(main.findViewById(R.id.main_door_bridge_status_check_btn));
        bridgeAnswers(main, serial, "DoorStatus", 111, true);
        awaitStatus(main, "Locked");

        // Opening and locking go the same way.
        tapDoorButton(main);
        bridgeAnswers(main, serial, "DoorOpen", 112, false);
        awaitStatus(main, "Unlocked");
        tapDoorButton(main);
        bridgeAnswers(main, serial, "DoorClose", 113, true);
        awaitStatus(main, "Locked");
    }

    /** Taps a control and opens the screen it starts, which must come up with its layout. */
    private static String opens(MainActivity main, View control) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the double-tap guard
        AppHarness.tap(control);
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity screen;
        try {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertTrue(screen.getClass().getSimpleName(), content.getChildCount() > 0);
        return screen.getClass().getSimpleName();
    }

    @Test
    public void everyScreenOpens() {
        app.login();
        MainActivity main = startMain();
        assertEquals("AppConfigActivity", opens(main, drawerEntry(main, R.id.navigation_menu_config_btn)));
        assertEquals("MyPageActivity", opens(main, drawerEntry(main, R.id.navigation_menu_my_page_btn)));
        assertEquals("BridgeRegisterMgtActivity", opens(main, drawerEntry(main, R.id.navigation_menu_bridge_mgt_btn)));
        assertEquals("TempUserKeyRegisterActivity", opens(main, drawerEntry(main, R.id.navigation_menu_temp_user_key_btn)));
        settleDrawer(main, false);
        assertEquals("DoorAccessHistoryActivity", opens(main, main.findViewById(R.id.main_menu_access_event_btn)));
        assertEquals("DoorUserMgtActivity", opens(main, main.findViewById(R.id.main_menu_user_mgt_btn)));
        assertEquals("DoorLockConfigActivity", opens(main, main.findViewById(R.id.main_menu_door_config_btn)));

        // Registration: the drawer entry shows the register view and the wake-the-lock guide; the
        // register button offers QR code or serial number.
        AppHarness.tap(drawerEntry(main, R.id.navigation_menu_door_register_btn));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.guide_close_btn));
        assertEquals(View.VISIBLE, shown(main, R.id.door_register_layout));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHarness.tap(main.findViewById(R.id.door_register_img));
        assertEquals("DoorRegisterQRScanActivity",
                opens(main, ShadowDialog.getLatestDialog().findViewById(R.id.door_register_qr_button)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHarness.tap(main.findViewById(R.id.door_register_img));
        assertEquals("DoorRegisterSerialActivity",
                opens(main, ShadowDialog.getLatestDialog().findViewById(R.id.door_register_serial_button)));
    }
}
