/*
 * Robolectric tests of the app's background entry points. They cover the boot, restart and
 * package-replaced receivers that start KService, the GPS check receiver's notification, the NFC
 * card service's answers, and an activity log entry made offline and sent later. Each test starts
 * a fresh AppHarness in setUp, whose state the tests read back as the server's records, and stops
 * it in tearDown. Asynchronous work is awaited through AppHarness.idleUntil with a condition.
 * Started services are read from Robolectric's started-service queue, which kServiceStart drains,
 * so a later read sees only starts that came after.
 */
package com.quavolio.evsato.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Base64;

import com.evsato.sdk.server20.ServerAddress;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.AuthSession;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.service.activitylog.ActivityLogSender;
import com.quavolio.evsato.service.nfc.CardService;
import com.quavolio.evsato.service.nfc.CardServiceReceiver;
import com.quavolio.evsato.service.receiver.BootReceiver;
import com.quavolio.evsato.service.receiver.GpsBleCheckReceiver;
import com.quavolio.evsato.service.receiver.PackageReplacedReceiver;
import com.quavolio.evsato.service.receiver.RestartReceiver;
import com.quavolio.evsato.widget.home.EvsaToWidgetLarge;
import com.quavolio.evsato.widget.home.WidgetStore;
import com.quavolio.evsato.widget.home.type.WidgetSize;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private AppHarness app;
    private Application context;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        context = AppHarness.context();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The next start of KService (other services the libraries start are passed over), or null. */
    private Intent kServiceStart() {
        // Started-service intents are used up as they are read, so any start of another service is
        // dropped for good and the same KService start is never returned twice.
        Intent next;
        // The empty loop body is intended: the condition both reads and tests, and stops at null
        // (queue empty) or at the first KService start.
        while ((next = shadowOf(context).getNextStartedService()) != null
                && !KService.class.getName().equals(next.getComponent().getClassName())) {
        }
        return next;
    }

    private Intent startedService() {
        // A one-element array lets the lambda store its result, since a lambda can only capture
        // effectively final locals.
        Intent[] started = new Intent[1];
        // The intent that made the condition true is the one returned, because a second read would
        // already have moved past it.
        AppHarness.idleUntil(() -> (started[0] = kServiceStart()) != null);
        return started[0];
    }

    @Test
    public void bootRunsTheServerChainKeepsTheNfcIdAndStartsTheService() {
        app.login();
        // setClass makes the broadcast explicit, so it goes straight to BootReceiver.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, BootReceiver.class));
        Intent started = startedService();
        assertEquals(KService.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_BOOT_COMPLETED, started.getAction());
        String nfcId = app.state.user(app.userId).nfcId;
        // The session token left by the boot chain is the user's nfcId Base64-decoded to bytes and
        // then written as hex text.
        assertEquals(com.quavolio.evsato.util.EvsaToUtils.bytesToHex(Base64.decode(nfcId, Base64.DEFAULT)), AuthSession.getSessionToken());
    }

    @Test
    public void bootKeepsItsBroadcastOpenUntilTheServiceIsStarted() {
        app.login();
        Intent[] startedByThen = new Intent[1];
        boolean[] ended = {false};
        // An ordered broadcast runs its final receiver only after BootReceiver has finished,
        // including any work it kept open, so a start found there proves KService was started
        // before the broadcast ended.
        context.sendOrderedBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, BootReceiver.class), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent i) {
                        startedByThen[0] = kServiceStart();
                        ended[0] = true;
                    }
                }, null, 0, null, null);
        // Waits until the final receiver has run, whether or not it found a start.
        AppHarness.idleUntil(() -> ended[0]);
        assertNotNull("the boot broadcast ended before KService was started", startedByThen[0]);
    }

    @Test
    public void restartAndUpdateStartTheServiceOnlyWithASession() {
        // Both receivers run before any login, so no session exists yet.
        new RestartReceiver().onReceive(context, new Intent(RestartReceiver.restartAction));
        new PackageReplacedReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        int[] steps = {0};
        // The counter makes idleUntil run a fixed 200 rounds, which gives any pending start time
        // to appear before checking that none did.
        AppHarness.idleUntil(() -> ++steps[0] > 200);
        assertNull(kServiceStart());

        app.login();
        new RestartReceiver().onReceive(context, new Intent(RestartReceiver.restartAction));
        // After login each receiver starts KService, passing its own intent action through.
        assertEquals(RestartReceiver.restartAction, startedService().getAction());
        new PackageReplacedReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(Intent.ACTION_MY_PACKAGE_REPLACED, startedService().getAction());
    }

    @Test
    public void gpsOffPostsTheLocationNoticeAndGpsOnTakesItAway() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's location shadow reports GPS off, and the receiver turns that into a
        // notification whose big text is the GPS/BLE message.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        new GpsBleCheckReceiver().onReceive(context, new Intent(GpsBleCheckReceiver.gpsBleCheckAction));
        // Reads the first active notification, so the test fails with an index error if none was
        // posted.
        assertEquals(context.getString(R.string.notification_gps_ble_msg),
                String.valueOf(shadowOf(manager.getActiveNotifications()[0].getNotification()).getBigText()));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new GpsBleCheckReceiver().onReceive(context, new Intent(GpsBleCheckReceiver.gpsBleCheckAction));
        // With GPS back on, the same receiver removes the notice and leaves no active
        // notification.
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void theCardAnswersAReadersSelectWithTheNfcIdWhenTheSettingIsOn() {
        // The same select command is sent with the setting off and then on, so only the setting
        // changes the answer.
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x06, (byte) 0xF0, 0x22, 0x10, 0x19, 0x40, (byte) 0x99};
        // The session token holds six bytes, stored in Base64.
        AuthSession.setSessionToken(Base64.encodeToString(new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x9A, 0x01}, Base64.NO_WRAP));
        CardService card = Robolectric.setupService(CardService.class);
        // With the smart NFC setting still off, the card answers two zero bytes.
        assertArrayEquals(new byte[]{0, 0}, card.processCommandApdu(select, null));

        UserPrefs.getInstance(context).setUseSmartNfc(true);
        // Once the setting is on, the answer is the first five token bytes followed by 0x90 0x00;
        // the sixth token byte, 0x01, is not sent.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0x90, 0x00}, card.processCommandApdu(select, null));
        // A command other than the select still gets the two zero bytes, even with the setting on.
        assertArrayEquals(new byte[]{0, 0}, card.processCommandApdu(new byte[]{0x00, (byte) 0xB0, 0, 0, 0}, null));

        // get() fails the test if the card service sent no broadcast with this action.
        Intent broadcast = shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> CardServiceReceiver.ACTION_CARD_SERVICE.equals(i.getAction())).findFirst().get();
        // The data extra carries the answer as hex text, upper-cased before comparing so that
        // letter case does not matter.
        assertEquals("123456789A9000", broadcast.getStringExtra("data").toUpperCase());
        new CardServiceReceiver().onReceive(context, broadcast);
        // Handling the broadcast ends with exactly one debug message in the harness state; the
        // wait itself is the check.
        AppHarness.idleUntil(() -> app.state.debugMessages().size() == 1);
    }

    @Test
    public void anActionLoggedOfflineIsUploadedOnceTheServerAnswersAndTheLargeWidgetLogFollows() {
        app.login();
        // Robolectric's widget host creates a large widget, and the store binds it to the
        // logged-in user's door so the door log has a widget to fill.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(EvsaToWidgetLarge.class, R.layout.widget_evsato_large_layout);
        WidgetStore.saveNewWidgetData(context, WidgetSize.LARGE, widgetId, app.userId, app.doorId, "Front door", "");

        // The current server property is kept so it can be put back once the offline step is done.
        String server = System.getProperty(ServerAddress.PROPERTY);
        // An unreachable server makes the upload fail, so the entry cannot be sent yet.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:1/");
        ActivityLogSender sender = ActivityLogSender.getInstance(context, app.userId);
        // The time is sent in the "/Date(millis)/" text form.
        sender.insertActivityLog(app.userId, "Kim", "/Date(" + System.currentTimeMillis() + ")/", ActionType.UNLOCKED, app.doorId, "Front door", AppHarness.BLE_MAC, "en");
        int[] steps = {0};
        // A fixed 300 rounds give the failing upload attempt time to run.
        AppHarness.idleUntil(() -> ++steps[0] > 300);
        System.setProperty(ServerAddress.PROPERTY, server);

        // syncDoorKeys on a freshly created KService, with the server reachable again, leads to
        // the held entry being sent, so the door's log ends with exactly one entry.
        Robolectric.buildService(KService.class).create().get().syncDoorKeys();
        AppHarness.idleUntil(() -> app.state.doorLog(app.doorId).size() == 1);
        // The large widget's stored door log is filled afterwards and holds that single entry.
        AppHarness.idleUntil(() -> WidgetStore.getDoorLog(context, app.doorId) != null);
        assertEquals(1, WidgetStore.getDoorLog(context, app.doorId).getActionLogData().size());
    }
}
