/*
 * Robolectric tests of Firebase data messages handled by MyFcmService. Each message type is chosen
 * by its msgId and checked for the notification it posts, what it tells the KService listener, or
 * the session change it causes. A new token is also checked to reach the harness's user record.
 * setUp starts the harness, logs in and creates KService, where each test installs a listener that
 * receives onRequest and onResponse calls from push handling. deliver builds the RemoteMessage the
 * way Firebase hands it to the service.
 */
package com.quavolio.evsato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.activity.FirstActivity;
import com.quavolio.evsato.activity.IntroActivity;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.service.command.MessageType;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.push.fcm.MyFcmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private AppHarness app;
    private KService service;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        app.login();
        service = Robolectric.buildService(KService.class).create().get();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Hands a data message to the app as Firebase does. */
    private void deliver(String... keysAndValues) {
        // Arguments alternate key and value; an odd count makes the last key read past the array's
        // end and throw.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // msgTime and userId are put last, so they replace any value passed for those keys; userId
        // names the logged-in user.
        data.put("msgTime", "/Date(1700000000000)/");
        data.put("userId", String.valueOf(app.userId));
        // A fresh MyFcmService is set up for each message, which is handed to it directly with no
        // network involved.
        Robolectric.setupService(MyFcmService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm.example").setData(data).build());
    }

    @Test
    public void aPermissionPushIsNotifiedTapOpensTheAppAndTheScreensAreTold() {
        // Adds a second lock and a Back door for the logged-in user; with the door from login this
        // makes two permissions.
        long backDoor = app.state.addDoor(app.userId, app.state.addLock("SN-0002", "1022BC13BAB2", 2L, "EV-100", 3), "Back door");
        Object[] told = new Object[2];
        service.setListener(new ServiceListener() {
            @Override public void onResponse(PushMessage message) { }
            // onRequest stores the type and door id so the test can wait for them.
            @Override public void onRequest(MessageType type, long id) { told[0] = type; told[1] = id; }
        });
        // msgId 0 is the permission-added message, as the assertions below confirm.
        deliver("msgId", "0", "msgString", "You can now open Back door", "doorId", String.valueOf(backDoor),
                "doorName", "Back door", "adminName", "Kim", "userName", "Kim");
        AppHarness.idleUntil(() -> told[0] != null);
        assertEquals(MessageType.ADDED_DOOR_PERMISSION, told[0]);
        assertEquals(backDoor, told[1]);
        // The permission cache now holds both doors.
        assertEquals(2, DoorCache.getPermissions().size());

        NotificationManager manager = (NotificationManager) AppHarness.context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> String.valueOf(shadowOf(n).getContentText()).endsWith("] You can now open Back door"))
                .findFirst().get();
        // The tap's PendingIntent keeps the intent it wraps, and that intent opens IntroActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aBridgeResultReachesTheScreenAndANoticeIsShown() {
        PushMessage[] response = new PushMessage[1];
        service.setListener(new ServiceListener() {
            @Override public void onResponse(PushMessage message) { response[0] = message; }
            @Override public void onRequest(MessageType type, long id) { }
        });
        // msgId 112 carries a bridge command result; every value arrives as a string and comes
        // back parsed on the PushMessage passed to onResponse.
        deliver("msgId", "112", "msgString", "Opened", "bridgeCmdUid", "77", "bridgeControlResult", "0",
                "locked", "false", "opened", "true", "needBattChange", "false", "openDuration", "5", "succeed", "true");
        AppHarness.idleUntil(() -> response[0] != null);
        assertEquals(MessageType.BRIDGE_DOOR_LOCK_OPEN, response[0].getType());
        assertEquals(77, response[0].getBridgeCmdUid());
        assertEquals(true, response[0].isOpened() && response[0].isSucceed());

        // msgId 8, with no door fields, posts a notice, and the wait ends once a notification
        // carries the notice title.
        deliver("msgId", "8", "msgString", "Service hours change on Monday");
        NotificationManager manager = (NotificationManager) AppHarness.context().getSystemService(Context.NOTIFICATION_SERVICE);
        AppHarness.idleUntil(() -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> AppHarness.context().getString(com.quavolio.unicor.R.string.notification_title_notice)
                        .equals(String.valueOf(shadowOf(n).getContentTitle()))));
    }

    @Test
    public void aLoginElsewherePushEndsTheSessionOnItsNotice() {
        // msgId 4 reports a login on another phone.
        deliver("msgId", "4", "msgString", "Logged in on another phone", "userName", "Kim");
        Intent[] started = new Intent[1];
        AppHarness.idleUntil(() -> (started[0] = shadowOf(AppHarness.context()).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("OtherLogin", next.getAction());
        assertFalse(UserPrefs.getInstance(AppHarness.context()).isLoggedIn());
    }

    @Test
    public void aNewTokenReachesTheServer() {
        // The harness's user record shows the device token once it has been sent to the server.
        Robolectric.setupService(MyFcmService.class).onNewToken("token-2");
        AppHarness.idleUntil(() -> "token-2".equals(app.state.user(app.userId).deviceToken));
    }
}
