package com.quavolio.evsato.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.doorwidget.WidgetDoorLock;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.push.fcm.MyFcmService;
import com.quavolio.unicor.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sim.doorlock.ShadowDeviceInfo;
import sim.doorlock.ShadowLockBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceInfo.class, ShadowLockBluetoothAdapter.class})
public class NotificationBarWidgetTest {
    private AppHarness app;
    private KService service;

    @Before
    public void setUp() throws Exception {
        // a fresh app process: no BLE client left in WidgetDoorLock by an earlier test's application
        for (String name : new String[] {"doorLock", "appContext", "sessions"}) {
            Field field = WidgetDoorLock.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        app = AppHarness.start();
        app.login();
        app.attachLock();
        Settings.System.putInt(AppHarness.context().getContentResolver(), Settings.System.AUTO_TIME, 1);
        Settings.System.putInt(AppHarness.context().getContentResolver(), Settings.System.AUTO_TIME_ZONE, 1);
        UserPrefs.getInstance(AppHarness.context()).setUseNotiBarWidget(true);
        service = Robolectric.buildService(KService.class).create().get();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private long widgetUnlocks() {
        return app.state.doorLog(app.doorId).stream().filter(e -> e.action == ActionType.UNLOCKED_WIDGET).count();
    }

    /**
     * Runs the main looper one task at a time and hands the service, between tasks, the starts the
     * system would deliver (the notification's buttons, the lock's reports), until the condition
     * holds; with nothing due it steps on as {@link AppHarness#idleUntil} does (the lock's worker
     * thread and the server answer in real time).
     */
    private void runUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        AppHarness.idleUntil(() -> {
            for (deliverStarts(); !condition.getAsBoolean() && !looper.isIdle(); deliverStarts()) {
                looper.runOneTask();
            }
            return condition.getAsBoolean();
        });
    }

    /** Lets the lock's session end (the app has the lock drop the link after the unlock): runs until WidgetDoorLock holds no session. */
    private void settle() {
        runUntil(() -> ((List<?>) ReflectionHelpers.getStaticField(WidgetDoorLock.class, "sessions")).isEmpty());
    }

    private void deliverStarts() {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = host.getNextStartedService()) != null) {
            if (KService.class.getName().equals(next.getComponent().getClassName())) {
                service.onStartCommand(next, 0, 1);
            }
        }
    }

    /** Each style (0 LastDoorWidgetNotification, 1 ServiceNotifier, 2 NotifyWidget) posts the ongoing notification; its open button opens the door over BLE. */
    @Test
    public void eachStyleOpensTheDoorFromTheNotification() {
        int[][] styles = {{0, R.id.service_last_lock_01}, {1, R.id.service_lock}, {2, R.id.service_list_opening_action_01}};
        for (int[] style : styles) {
            UserPrefs.getInstance(AppHarness.context()).setNotiBarWidgetType(style[0]);
            service.onStartCommand(new Intent("notifyWidgetAction").putExtra("action", "reload"), 0, 1);
            Notification shown = shadowOf(service).getLastForegroundNotification();
            assertNotNull(shown);
            NotificationManager manager = AppHarness.context().getSystemService(NotificationManager.class);
            assertTrue(manager.getNotificationChannel(shown.getChannelId()).getImportance() > NotificationManager.IMPORTANCE_NONE);
            RemoteViews views = shown.bigContentView != null ? shown.bigContentView : shown.contentView;
            long before = widgetUnlocks();
            AppHarness.tap(views.apply(AppHarness.context(), new FrameLayout(AppHarness.context())).findViewById(style[1]));
            runUntil(() -> widgetUnlocks() == before + 1);
            settle();
        }
        assertEquals(3, widgetUnlocks());
        // a start with the widget's action but no command in it is ignored
        service.onStartCommand(new Intent("notifyWidgetAction"), 0, 1);
    }

    private View shownLastDoorPage() {
        return shadowOf(service).getLastForegroundNotification().contentView
                .apply(AppHarness.context(), new FrameLayout(AppHarness.context()));
    }

    private static String doorName(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Style 0 shows four doors a page; its page buttons walk to the fifth door and back. */
    @Test
    public void pageButtonsWalkThroughTheDoors() {
        for (int i = 2; i <= 5; i++) {
            long lockId = app.state.addLock("SN-000" + i, "1022BC13BAB" + i, 1000L + i, "EV-100", 3);
            app.state.addDoor(app.userId, lockId, "Door " + i);
        }
        app.login();
        UserPrefs.getInstance(AppHarness.context()).setNotiBarWidgetType(0);
        service.onStartCommand(new Intent("notifyWidgetAction").putExtra("action", "reload"), 0, 1);

        View page = shownLastDoorPage();
        assertEquals("Front door", doorName(page, R.id.service_last_door_name_01));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.service_last_prev_page).getVisibility());
        AppHarness.tap(page.findViewById(R.id.service_last_next_page));
        deliverStarts();

        page = shownLastDoorPage();
        assertEquals("Door 5", doorName(page, R.id.service_last_door_name_01));
        assertEquals(View.GONE, page.findViewById(R.id.service_last_door_layout_02).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.service_last_next_page).getVisibility());
        AppHarness.tap(page.findViewById(R.id.service_last_prev_page));
        deliverStarts();
        assertEquals("Front door", doorName(shownLastDoorPage(), R.id.service_last_door_name_01));
    }

    /** Styles 0 and 2 reloaded after the last door's permission was removed; a late lock report for that door leaves the service running. */
    @Test
    public void aLockReportForTheRemovedLastDoorIsIgnored() {
        for (int style : new int[] {0, 2}) {
            UserPrefs.getInstance(AppHarness.context()).setNotiBarWidgetType(style);
            service.onStartCommand(new Intent("notifyWidgetAction").putExtra("action", "reload"), 0, 1);
        }
        // the admin removes the permission; the push reaches the app as Firebase hands it over
        Map<String, String> data = new HashMap<>();
        data.put("msgId", "2");
        data.put("msgString", "Front door was removed");
        data.put("msgTime", "/Date(1700000000000)/");
        data.put("userId", String.valueOf(app.userId));
        data.put("userName", "Kim");
        data.put("doorName", "Front door");
        data.put("doorId", String.valueOf(app.doorId));
        Robolectric.setupService(MyFcmService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").setData(data).build());
        AppHarness.idleUntil(() -> DoorCache.getPermissionByDoorId(app.doorId) == null);
        // the settings screen reloads the notification bar widget, then the door's session reports it locked
        for (int style : new int[] {0, 2}) {
            UserPrefs.getInstance(AppHarness.context()).setNotiBarWidgetType(style);
            service.onStartCommand(new Intent("notifyWidgetAction").putExtra("action", "reload"), 0, 1);
            service.onStartCommand(new Intent("notifyWidgetAction").putExtra("action", "locked").putExtra("doorId", app.doorId), 0, 1);
        }
    }
}
