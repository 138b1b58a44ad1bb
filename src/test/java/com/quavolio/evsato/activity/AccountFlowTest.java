package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The account jobs run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private static final String MAIN = "com.quavolio.evsato.activity.MainActivity";
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        // the FCM token the host hands the app before any login
        UserPrefs.getInstance(AppHarness.context()).setDeviceToken("fcm-device-token");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The activity the given one starts next (waits for it), started as the system would. */
    static Activity follow(Activity from, String expectedClass) {
        Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expectedClass, next[0].getComponent().getClassName());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(expectedClass);
            return Robolectric.buildActivity(cls, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Intent nextIntent(Activity from) {
        Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A tap, a second after the last one (the screens ignore taps within a second). */
    static void tap(Activity a, int id) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static Activity loginChoiceFromStart() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Activity first = follow(intro, FirstActivity.class.getName());
        tap(first, R.id.first_login_button);
        return follow(first, LoginChoiceActivity.class.getName());
    }

    @Test
    public void emailLoginRunsTheServerChainToMainAndAWrongPasswordShowsTheFailure() {
        Activity choice = loginChoiceFromStart();
        tap(choice, R.id.login_choice_email);
        Activity login = follow(choice, LoginActivity.class.getName());

        type(login, R.id.login_account_text, AppHarness.EMAIL);
        type(login, R.id.login_password_text, "wrong");
        tap(login, R.id.login_action_button);
        View fail = login.findViewById(R.id.login_fail_msg_layout);
        AppHarness.idleUntil(() -> fail.getVisibility() == View.VISIBLE);

        type(login, R.id.login_password_text, AppHarness.PASSWORD);
        tap(login, R.id.login_action_button);
        assertEquals(MAIN, nextIntent(login).getComponent().getClassName());
        assertEquals(app.userId, UserPrefs.getInstance(AppHarness.context()).getUserId());
        assertEquals(app.doorId, DoorCache.getPermissions().get(0).getDoorId());
    }
}
