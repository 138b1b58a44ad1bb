package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.door.SearchableAdapter;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import server.replacement.ServerState;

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
        Intent next = nextIntent(from);
        assertEquals(expectedClass, next.getComponent().getClassName());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(expectedClass);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the given one starts (permission requests passed over). */
    static Intent nextIntent(Activity from) {
        Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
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

    /** Picks a country in the open country code dialog as a user does: search, choose, confirm. */
    static void pickCountry(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.popup_input_text)).setText(name);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        dialog.findViewById(R.id.popup_find_icon).performClick();
        ListView list = dialog.findViewById(R.id.country_list);
        SearchableAdapter countries = (SearchableAdapter) list.getAdapter();
        AppHarness.idleUntil(() -> countries.getCount() == 1);
        countries.getView(0, null, list).findViewById(R.id.item_radio_btn).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        dialog.findViewById(R.id.popup_confirm_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void phoneLoginWithTheCountryCodeDialogGoesToMain() {
        long sato = app.state.addPhoneUser(81, "9012345678", "pw-2", "Sato");
        Activity choice = loginChoiceFromStart();
        tap(choice, R.id.login_choice_phone_number);
        Activity login = follow(choice, LoginPhoneNumberActivity.class.getName());

        tap(login, R.id.login_phone_local_dropdown);
        pickCountry("Japan");
        assertEquals("+ 81", ((TextView) login.findViewById(R.id.login_phone_local_number)).getText().toString());
        type(login, R.id.login_phone_input_text, "9012345678");
        type(login, R.id.login_password_text, "pw-2");
        tap(login, R.id.login_action_button);
        assertEquals(MAIN, nextIntent(login).getComponent().getClassName());
        assertEquals(sato, UserPrefs.getInstance(AppHarness.context()).getUserId());
    }

    /** A Google ID token (a JWT; the replacement server reads its claims, not its signature). */
    static String googleIdToken(String subject, String email) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long exp = System.currentTimeMillis() / 1000 + 3600;
        String claims = "{\"sub\":\"" + subject + "\",\"email\":\"" + email + "\",\"exp\":" + exp + "}";
        return b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    /** The sign-in result Google's sign-in activity hands back to the app. */
    static Intent googleSignInResult(String subject, String email, String name) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(subject, googleIdToken(subject, email), email, name,
                name, "", Uri.parse("https://photos.example/" + subject + ".jpg"), 0L, subject,
                Collections.<Scope>emptySet());
        return new Intent().putExtra("googleSignInAccount", account);
    }

    @Test
    public void googleLoginHandsTheIdTokenToTheServerAndGoesToMain() {
        long lee = app.state.addUser("lee@gmail.example", "", "Lee");
        ServerState.User google = app.state.user(lee);
        google.authType = 10;
        google.googleSubject = "g-1001";
        Activity choice = loginChoiceFromStart();
        tap(choice, R.id.login_choice_external_google);
        Intent signIn = nextIntent(choice);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
        shadowOf(choice).receiveResult(signIn, Activity.RESULT_OK, googleSignInResult("g-1001", "lee@gmail.example", "Lee"));

        assertEquals(MAIN, nextIntent(choice).getComponent().getClassName());
        assertEquals(lee, UserPrefs.getInstance(AppHarness.context()).getUserId());
    }
}
