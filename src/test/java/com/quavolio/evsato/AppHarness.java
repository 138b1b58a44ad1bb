package com.quavolio.evsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.ServerAddress;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;
import com.quavolio.evsato.activity.IntroActivity;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.service.KService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.replacement.AndroidKeyStoreStandIn;
import server.replacement.ReplacementServer;
import server.replacement.ServerState;
import sim.doorlock.SimDoorLock;

/**
 * The app against the replacement server on 127.0.0.1: {@link #start()} starts the server, points
 * evsato.server.url at it, installs the keystore stand-in and seeds a user ({@link #EMAIL},
 * {@link #PASSWORD}) with one door and its lock. {@link #login()} logs that user in through the
 * ApiServer20 calls the login screens make. Call {@link #stop()} in @After.
 */
public final class AppHarness {
    public static final String EMAIL = "kim@mail.example";
    public static final String PASSWORD = "pw-1";
    public static final String SERIAL = "SN-0001";
    public static final String BLE_MAC = "1022BC13BAB1";
    public static final long EKEY = 123456789L;

    public final ReplacementServer server;
    public final ServerState state;
    public final long userId;
    public final long lockId;
    public final long doorId;

    private AppHarness() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = new ReplacementServer().start(0);
        state = server.getState();
        System.setProperty(ServerAddress.PROPERTY, server.getBaseUrl());
        userId = state.addUser(EMAIL, PASSWORD, "Kim");
        lockId = state.addLock(SERIAL, BLE_MAC, EKEY, "EV-100", 3);
        doorId = state.addDoor(userId, lockId, "Front door");
    }

    public static AppHarness start() throws Exception {
        return new AppHarness();
    }

    /** The seeded door's lock as a simulated BLE lock (tests need the ShadowDeviceInfo and ShadowLockBluetoothAdapter shadows). */
    public SimDoorLock attachLock() {
        return SimDoorLock.fromServerRecord(SERIAL, BLE_MAC, EKEY).attach(context());
    }

    /**
     * Logs the seeded user in as LoginActivity does: access token (stored by ApiServer20), auto
     * login on, user info into UserStore and UserPrefs, door permissions into DoorCache.
     */
    public void login() {
        Context context = context();
        UserPrefs prefs = UserPrefs.getInstance(context);
        prefs.setDeviceToken("harness-device-token");
        ApiServer20 api = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        UpdateAppInfoData info = new UpdateAppInfoData();
        info.setDeviceToken(prefs.getDeviceToken());
        info.setAppVer(prefs.getVersionName());
        RequestAccessToken.Response token = call(cb -> api.requestAccessToken(null, EMAIL, PASSWORD, info, cb));
        assertEquals(ResultType.SUCCESS, token.getResultType());
        prefs.setAutoLogin(true);
        prefs.setPushServiceUse(true);
        UserModel user = this.<RequestMyUserInfo.Response>call(api::requestMyUserInfo).getData();
        UserStore.saveUser(context, user);
        prefs.setUserId(user.getUserId());
        prefs.setUserName(user.getName());
        DoorCache.savePermissions(context, this.<RequestDoorPermissions.Response>call(api::requestDoorPermissions).getData());
    }

    /** The launcher opens IntroActivity; returns the screen that it starts next. */
    public static Intent launch() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        return next[0];
    }

    /** KService as the app starts it, bound for the screens that bind it while visible. */
    public static KService bindKService() {
        KService service = Robolectric.buildService(KService.class).create().get();
        Intent intent = new Intent(context(), KService.class);
        shadowOf(context()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** Runs one ApiServer20 request and returns what it gave onSuccess (fails on onFail or time-out). */
    @SuppressWarnings("unchecked")
    public <T> T call(java.util.function.Consumer<ApiServer20.ICallbackApiServer20> request) {
        Object[] reply = new Object[2];
        request.accept(new ApiServer20.ICallbackApiServer20() {
            @Override public void onSuccess(Object response) { reply[0] = response; }
            @Override public void onFail(String message) { reply[1] = message; }
        });
        idleUntil(() -> reply[0] != null || reply[1] != null);
        assertEquals(null, reply[1]);
        return (T) reply[0];
    }

    /**
     * Runs the main looper, 10 ms of its clock a step, and waits for the server's answers until
     * the condition holds, about 10 s at most.
     */
    public static void idleUntil(BooleanSupplier condition) {
        boolean met = false;
        for (int i = 0; i < 2000 && !(met = condition.getAsBoolean()); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met in time", met);
    }

    /**
     * Taps a view as a finger can: it must be enabled and shown. A view on a window (a screen or a
     * dialog) must be shown on it; one of a view tree that the test holds itself (a home widget
     * applied by the test, an adapter's row) must be visible with all its parents.
     */
    public static boolean tap(View view) {
        assertTrue("tapped a disabled view: " + view, view.isEnabled());
        boolean onWindow = view.getRootView().getParent() != null || view.getRootView().getClass().getName().contains("DecorView");
        boolean shown = onWindow ? view.isShown() : view.getVisibility() == View.VISIBLE;
        for (android.view.ViewParent p = view.getParent(); shown && !onWindow && p instanceof View; p = p.getParent()) {
            shown = ((View) p).getVisibility() == View.VISIBLE;
        }
        assertTrue("tapped a view that isn't shown: " + view, shown);
        return view.performClick();
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public void stop() {
        server.stop();
        System.clearProperty(ServerAddress.PROPERTY);
    }
}
