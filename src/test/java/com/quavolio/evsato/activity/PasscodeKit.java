package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.BridgeService.RegisterBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.google.firebase.messaging.RemoteMessage;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.PopupInformationDialog;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.push.fcm.MyFcmService;
import com.quavolio.unicor.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.replacement.ServerState;
import sim.doorlock.SimDoorLock;

/**
 * The passcode screens' tests against the harness: a second account whose only door has a lock
 * of the given model (so the start loads that door), the app started from IntroActivity, and a
 * bridge that answers the server's pending commands with a push through MyFcmService and KService.
 */
final class PasscodeKit {
    static final String EMAIL = "lee@mail.example";
    static final String PASSWORD = "pw-2";
    static final String SERIAL = "SN-0200";
    static final String BLE_MAC = "1022BC13BAC2";
    static final long EKEY = 987654321L;
    static final String BRIDGE_SERIAL = "GTDLKBRD10-0001";

    final AppHarness app;
    final ServerState state;
    final long doorId;

    PasscodeKit(String model) throws Exception {
        app = AppHarness.start();
        state = app.state;
        long userId = state.addUser(EMAIL, PASSWORD, "Lee");
        doorId = state.addDoor(userId, state.addLock(SERIAL, BLE_MAC, EKEY, model, 3), "Office");
    }

    SimDoorLock attachLock() {
        return SimDoorLock.fromServerRecord(SERIAL, BLE_MAC, EKEY).attach(context());
    }

    /** Logs in as AppHarness.login does, as the second account. */
    void login() {
        Context context = context();
        UserPrefs prefs = UserPrefs.getInstance(context);
        prefs.setDeviceToken("passcode-device-token");
        ApiServer20 api = api();
        UpdateAppInfoData info = new UpdateAppInfoData();
        info.setDeviceToken(prefs.getDeviceToken());
        info.setAppVer(prefs.getVersionName());
        RequestAccessToken.Response token = app.call(cb -> api.requestAccessToken(null, EMAIL, PASSWORD, info, cb));
        assertEquals(com.evsato.sdk.server20.type.ResultType.SUCCESS, token.getResultType());
        prefs.setAutoLogin(true);
        prefs.setPushServiceUse(true);
        UserModel user = app.<RequestMyUserInfo.Response>call(api::requestMyUserInfo).getData();
        UserStore.saveUser(context, user);
        prefs.setUserId(user.getUserId());
        prefs.setUserName(user.getName());
        DoorCache.savePermissions(context, app.<RequestDoorPermissions.Response>call(api::requestDoorPermissions).getData());
    }

    /** Registers a bridge and links it to the door, as the bridge screens do. */
    void linkBridge() {
        ApiServer20 api = api();
        RegisterBridge.Response bridge = app.call(cb -> api.registerBridge(BRIDGE_SERIAL, "Hall bridge", cb));
        app.call(cb -> api.requestLinkBridgeToDoor(doorId, bridge.getData().getUid(), cb));
    }

    /**
     * Starts the app at IntroActivity, which loads the door and goes on to the main screen, and
     * lets the screens bind the running KService.
     */
    void startApp() {
        startApp(false);
    }

    /** As startApp(), with a bridge linked to the door first, so the start loads it with the door. */
    void startApp(boolean withBridge) {
        login();
        if (withBridge) {
            linkBridge();
        }
        assertEquals("com.quavolio.evsato.activity.MainActivity", AppHarness.launch().getComponent().getClassName());
        AppHarness.bindKService();
    }

    /** A door settings screen opened as DoorLockConfigActivity opens it. */
    <T extends Activity> T open(Class<T> screen, boolean bridgeMode) {
        PermissionRelatedDataModel door = DoorCache.getPermissionByDoorId(doorId);
        Intent intent = new Intent(context(), screen).putExtra("CurrentDoor", door).putExtra("BridgeMode", bridgeMode);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen a started-for-result intent names, and later its result handed back. */
    static <T extends Activity> ActivityController<T> child(Activity parent, Class<T> screen) {
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void returnResult(Activity parent, Activity child) {
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The oldest pending command of the bridge, once the app's request has reached the server. */
    ServerState.BridgeCommand awaitCommand(String type) {
        ServerState.BridgeCommand[] found = new ServerState.BridgeCommand[1];
        AppHarness.idleUntil(() -> {
            List<ServerState.BridgeCommand> pending = state.pendingCommands(BRIDGE_SERIAL);
            found[0] = pending.isEmpty() ? null : pending.get(0);
            return found[0] != null;
        });
        assertEquals(type, found[0].type);
        return found[0];
    }

    /**
     * The bridge's result: stored on the server (the app's fallback poll reads it) and pushed to
     * the phone, where MyFcmService hands it to KService.
     */
    void answer(ServerState.BridgeCommand command, int msgId, String... keyValues) throws Exception {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("msgId", String.valueOf(msgId));
        data.put("msgString", "bridge result");
        data.put("msgTime", "/Date(" + System.currentTimeMillis() + ")/");
        data.put("bridgeCmdUid", String.valueOf(command.cmdUid));
        data.put("bridgeControlResult", "0");
        data.put("succeed", "true");
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        state.completeCommand(command.cmdUid, new JSONObject(data).toString());
        Robolectric.buildService(MyFcmService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
    }

    /** Waits for the information dialog with this text, then closes it with its button. */
    static void awaitMessage(String text) {
        AppHarness.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof PopupInformationDialog && d.isShowing() && text.equals(message(d));
        });
        tap(ShadowDialog.getLatestDialog(), R.id.popup_confirm_button);
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.popup_message)).getText().toString();
    }

    /** Taps a control a second after the last tap (every screen drops taps within a second). */
    static void tap(Dialog dialog, int id) {
        pause();
        AppHarness.tap(dialog.findViewById(id));
    }

    static void tap(Activity screen, int id) {
        pause();
        AppHarness.tap(screen.findViewById(id));
    }

    static void pause() {
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static String text(int id, Object... args) {
        return context().getString(id, args);
    }

    static ApiServer20 api() {
        return ApiServer20.getInstance(context(), AppTypeProvider.getAppType());
    }

    static Context context() {
        return AppHarness.context();
    }

    void stop() {
        app.stop();
    }
}
