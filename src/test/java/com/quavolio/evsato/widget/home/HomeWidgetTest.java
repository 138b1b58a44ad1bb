package com.quavolio.evsato.widget.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsato.sdk.server20.ServerAddress;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.doorwidget.WidgetDoorLock;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.widget.home.list.LargeHistoryRemoteViewsFactory;
import com.quavolio.evsato.widget.home.type.DoorState;
import com.quavolio.unicor.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import sim.doorlock.ShadowDeviceInfo;
import sim.doorlock.ShadowLockBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceInfo.class, ShadowLockBluetoothAdapter.class})
public class HomeWidgetTest {
    private AppHarness app;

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
        // the host binds KService for the screens, as the system would
        KService service = Robolectric.buildService(KService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(AppHarness.context(), KService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The host adds a large widget; its config screen binds the door, and the widget then opens the door over BLE and shows the unlock in its log. */
    @Test
    public void largeWidgetOpensTheDoorAndShowsItsLog() {
        AppWidgetManager manager = AppWidgetManager.getInstance(AppHarness.context());
        ShadowAppWidgetManager host = shadowOf(manager);
        int widgetId = host.createWidget(EvsaToWidgetLarge.class, R.layout.widget_evsato_large_layout);

        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<EvsaToWidgetConfigLargeActivity> controller =
                Robolectric.buildActivity(EvsaToWidgetConfigLargeActivity.class, configure).setup();
        EvsaToWidgetConfigLargeActivity config = controller.get();
        pickFirstDoor(config);
        AppHarness.tap(config.findViewById(R.id.popup_confirm_button));
        AppHarness.idleUntil(config::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(app.doorId, WidgetStore.getWidgetData(AppHarness.context(), widgetId).getDoorId());

        View widget = host.getViewFor(widgetId);
        assertEquals("Front door", ((TextView) widget.findViewById(R.id.widget_large_door_name)).getText().toString());

        AppHarness.tap(widget.findViewById(R.id.widget_large_door_open_btn));
        AppHarness.idleUntil(() -> app.state.doorLog(app.doorId).stream().anyMatch(e -> e.action == ActionType.UNLOCKED_WIDGET));
        AppHarness.idleUntil(() -> WidgetStore.getWidgetData(AppHarness.context(), widgetId).getDoorStatus() == DoorState.OPEN);

        Intent adapter = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("doorId", app.doorId);
        LargeHistoryRemoteViewsFactory log = new LargeHistoryRemoteViewsFactory(AppHarness.context(), adapter);
        AppHarness.idleUntil(() -> {
            log.onDataSetChanged();
            return log.getCount() > 0;
        });
        assertTrue(log.getViewAt(0) != null);

        // a reload shows "updating" until the server's log is back, then the reload button again
        View reload = host.getViewFor(widgetId).findViewById(R.id.widget_large_event_reload_btn);
        AppHarness.tap(reload);
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.idleUntil(() -> reload.getVisibility() == View.VISIBLE);
    }

    /** The door's log can't be fetched (the server is unreachable) as the large widget is set up: the screen still finishes and keeps the widget. */
    @Test
    public void largeWidgetConfigFinishesWhenTheLogCannotBeFetched() {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(AppHarness.context()));
        int widgetId = host.createWidget(EvsaToWidgetLarge.class, R.layout.widget_evsato_large_layout);
        EvsaToWidgetConfigLargeActivity config = Robolectric.buildActivity(EvsaToWidgetConfigLargeActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        pickFirstDoor(config);
        String server = System.getProperty(ServerAddress.PROPERTY);
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:1/");
        try {
            AppHarness.tap(config.findViewById(R.id.popup_confirm_button));
            AppHarness.idleUntil(config::isFinishing);
        } finally {
            System.setProperty(ServerAddress.PROPERTY, server);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(app.doorId, WidgetStore.getWidgetData(AppHarness.context(), widgetId).getDoorId());
    }

    /** A small widget opens its door and, seven seconds after the lock reports it open, shows it closed again. */
    @Test
    public void smallWidgetShowsTheDoorClosedAgainAfterOpening() {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(AppHarness.context()));
        int widgetId = addSmallWidget(host);
        // the "Not available" cover the unconfigured widget showed is gone
        assertEquals(View.GONE, host.getViewFor(widgetId).findViewById(R.id.widget_small_can_not_use).getVisibility());

        AppHarness.tap(host.getViewFor(widgetId).findViewById(R.id.widget_small_action_img));
        AppHarness.idleUntil(() -> WidgetStore.getWidgetData(AppHarness.context(), widgetId).getDoorStatus() == DoorState.OPEN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(DoorState.CLOSE, WidgetStore.getWidgetData(AppHarness.context(), widgetId).getDoorStatus());
    }

    /** With the phone's automatic time off the door can't be opened; a tap on the small widget shows it closed again, not opening for good. */
    @Test
    public void smallWidgetShowsTheDoorClosedWhenItCannotBeOpened() {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(AppHarness.context()));
        int widgetId = addSmallWidget(host);

        Settings.System.putInt(AppHarness.context().getContentResolver(), Settings.System.AUTO_TIME, 0);
        AppHarness.tap(host.getViewFor(widgetId).findViewById(R.id.widget_small_action_img));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DoorState.CLOSE, WidgetStore.getWidgetData(AppHarness.context(), widgetId).getDoorStatus());
    }

    /** The config screen lists the doors; the user picks the first. */
    private static void pickFirstDoor(Activity config) {
        ListView list = config.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        AppHarness.tap(list.getChildAt(0).findViewById(R.id.item_radio_btn));
    }

    /** The host adds a small widget, and its config screen binds it to the first door. */
    private static int addSmallWidget(ShadowAppWidgetManager host) {
        int widgetId = host.createWidget(EvsaToWidgetSmall.class, R.layout.widget_evsato_small_layout);
        EvsaToWidgetConfigActivity config = Robolectric.buildActivity(EvsaToWidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        pickFirstDoor(config);
        AppHarness.tap(config.findViewById(R.id.popup_confirm_button));
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        shadowOf(Looper.getMainLooper()).idle();
        return widgetId;
    }
}
