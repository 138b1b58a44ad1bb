/*
 * Drives the app's account screens from launch under Robolectric, against the server state the
 * harness runs. The screens covered are email, phone, Google and temporary-key login, signup,
 * password reset, and the My page edits, logout and withdrawal. Each test starts a fresh harness
 * and walks screens as a user would. The follow and nextIntent helpers take the intent a screen
 * started and build the next activity from it, and the tap helpers let the clock run past the
 * screens' one-second tap guard. Outcomes are checked on both sides: in the app through UserPrefs,
 * DoorCache and started intents, and on the server through ServerState records and sent messages.
 * setUp must run before each test because it seeds the device token and network country and binds
 * KService.
 */
package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.VersionUpdateDialog;
import com.quavolio.evsato.door.CountryEntry;
import com.quavolio.evsato.door.SearchableAdapter;
import com.quavolio.evsato.service.KService;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import server.replacement.ServerState;

/** The account jobs run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    /**
     * Kept as a string because the tests never build the main screen; they only check that it is
     * the target of the last started intent.
     */
    private static final String MAIN = "com.quavolio.evsato.activity.MainActivity";
    /**
     * Replaced in every setUp and stopped in tearDown. Tests read its state, userId and doorId to
     * seed the server and check results.
     */
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        // Must come first, because every later step here reaches the app through
        // AppHarness.context().
        app = AppHarness.start();
        // Door permissions live in a static cache that outlives the activities, so a login in an
        // earlier test would otherwise leave its doors visible to the assertions here.
        DoorCache.clear(); // a fresh app process: no doors cached by an earlier test
        // the FCM token the host hands the app before any login
        UserPrefs.getInstance(AppHarness.context()).setDeviceToken("fcm-device-token");
        // a phone on a Japanese mobile network
        shadowOf(AppHarness.context().getSystemService(TelephonyManager.class)).setNetworkCountryIso("jp");
        // the system binds the screens that ask for it to the running KService
        KService service = Robolectric.setupService(KService.class);
        // Any screen that binds to KService gets the binder this one instance returned from
        // onBind, so all such screens share that service object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(AppHarness.context(), KService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // The next test's setUp starts its own harness, so nothing here is reused between tests.
        app.stop();
    }

    /** The activity the given one starts next (waits for it), started as the system would. */
    static Activity follow(Activity from, String expectedClass) {
        // Blocks until the screen has started an activity with an explicit component. The class
        // check fails the test before anything is built if the screen went somewhere else.
        Intent next = nextIntent(from);
        assertEquals(expectedClass, next.getComponent().getClassName());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(expectedClass);
            // The new screen is built with the very intent that was started, so any extras reach
            // it. setup() takes it through create, start and resume.
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped so callers need not declare the checked exception. The name already matched
            // the intent, so this happens only if that class cannot be loaded.
            throw new AssertionError(e);
        }
    }

    /** The next screen the given one starts (permission requests passed over). */
    static Intent nextIntent(Activity from) {
        // A one-element array, because the lambda cannot assign to a local variable of the
        // enclosing method.
        Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> {
            Intent i;
            // getNextStartedActivity removes each intent from the shadow's queue, so
            // component-less intents met here are dropped for good. For example, a queue of a
            // permission request followed by a LoginActivity intent yields the LoginActivity one,
            // and the request is gone.
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    next[0] = i;
                    return true;
                }
            }
            // False lets idleUntil keep running the app and ask again, since the screen may start
            // its next activity only after a server reply.
            return false;
        });
        return next[0];
    }

    /** A tap, a second after the last one (the screens ignore taps within a second). */
    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    static void tap(View view) {
        // Moving the main looper's clock 1100 ms ahead puts more than a second between this tap
        // and the previous one, so the screen's guard does not swallow it.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHarness.tap(view);
        // Runs whatever the click posted before the test inspects the screen.
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity a, int id, String text) {
        type(a.findViewById(id), text);
    }

    /**
     * setText goes straight to the view without key events. Text watchers the screen attached
     * still see the change, which is how the auth-code screens react to a typed code.
     */
    static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    /**
     * The intro screen moves to the first screen on its own; only the login button needs a tap to
     * reach the choice of login methods.
     */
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
        // Looked up once; the same view object is then polled until the server's refusal makes it
        // visible.
        View fail = login.findViewById(R.id.login_fail_msg_layout);
        AppHarness.idleUntil(() -> fail.getVisibility() == View.VISIBLE);

        // The same login screen is reused for the second try, so the failure state must not block
        // a later success.
        type(login, R.id.login_password_text, AppHarness.PASSWORD);
        tap(login, R.id.login_action_button);
        assertEquals(MAIN, nextIntent(login).getComponent().getClassName());
        // The id saved on login must be the seeded email user's, and the door cache must hold that
        // user's door.
        assertEquals(app.userId, UserPrefs.getInstance(AppHarness.context()).getUserId());
        assertEquals(app.doorId, DoorCache.getPermissions().get(0).getDoorId());
    }

    /** Picks a country in the open country code dialog as a user does: search, choose, confirm. */
    static void pickCountry(String name) {
        // The newest dialog is the country code dialog opened by the dropdown tap just before this
        // call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.popup_input_text)).setText(name);
        // The search icon sits behind the same one-second tap guard as the screens.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHarness.tap(dialog.findViewById(R.id.popup_find_icon));
        ListView list = dialog.findViewById(R.id.country_list);
        SearchableAdapter countries = (SearchableAdapter) list.getAdapter();
        // The filter may finish after the tap. Waiting for exactly one row makes row 0 the
        // searched country.
        AppHarness.idleUntil(() -> countries.getCount() == 1);
        // getView with a null convert view builds a fresh row for position 0; its radio button is
        // what selects that country.
        AppHarness.tap(countries.getView(0, null, list).findViewById(R.id.item_radio_btn));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHarness.tap(dialog.findViewById(R.id.popup_confirm_button));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void phoneLoginWithTheCountryCodeDialogGoesToMain() {
        // Registers a second user reached by country code 81 with this local number and password;
        // the returned id is what the login must save.
        long sato = app.state.addPhoneUser(81, "9012345678", "pw-2", "Sato");
        Activity choice = loginChoiceFromStart();
        tap(choice, R.id.login_choice_phone_number);
        Activity login = follow(choice, LoginPhoneNumberActivity.class.getName());

        tap(login, R.id.login_phone_local_dropdown);
        pickCountry("Japan");
        // The screen shows the chosen code as a plus sign, a space and the digits.
        assertEquals("+ 81", ((TextView) login.findViewById(R.id.login_phone_local_number)).getText().toString());
        type(login, R.id.login_phone_input_text, "9012345678");
        type(login, R.id.login_password_text, "pw-2");
        tap(login, R.id.login_action_button);
        assertEquals(MAIN, nextIntent(login).getComponent().getClassName());
        assertEquals(sato, UserPrefs.getInstance(AppHarness.context()).getUserId());
    }

    @Test
    public void decliningAnOptionalUpdateAtEmailAndPhoneLoginGoesOnToMain() {
        long sato = app.state.addPhoneUser(81, "9012345678", "pw-2", "Sato");
        Activity choice = loginChoiceFromStart();
        // Set only after the choice screen is up, so the optional-update dialog is expected at the
        // two login actions below.
        app.state.setVersion(-1, -1, "9.0.0", "2.0.0");
        tap(choice, R.id.login_choice_email);
        Activity login = follow(choice, LoginActivity.class.getName());
        type(login, R.id.login_account_text, AppHarness.EMAIL);
        type(login, R.id.login_password_text, AppHarness.PASSWORD);
        tap(login, R.id.login_action_button);
        // The check needs both the dialog type and isShowing, because the newest dialog could
        // still be an earlier one or one not yet shown.
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        // The later button declines the update; login must still go on to the main screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_later_button));
        assertEquals(MAIN, nextIntent(login).getComponent().getClassName());
        assertEquals(app.userId, UserPrefs.getInstance(AppHarness.context()).getUserId());

        // The choice screen from before is tapped again for the second route. The saved user id
        // then changes to the phone user's.
        tap(choice, R.id.login_choice_phone_number);
        Activity phoneLogin = follow(choice, LoginPhoneNumberActivity.class.getName());
        tap(phoneLogin, R.id.login_phone_local_dropdown);
        pickCountry("Japan");
        type(phoneLogin, R.id.login_phone_input_text, "9012345678");
        type(phoneLogin, R.id.login_password_text, "pw-2");
        tap(phoneLogin, R.id.login_action_button);
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_later_button));
        assertEquals(MAIN, nextIntent(phoneLogin).getComponent().getClassName());
        assertEquals(sato, UserPrefs.getInstance(AppHarness.context()).getUserId());
    }

    @Test
    public void countryCodeDialogReportsTheCountryPickedAfterASecondSearch() {
        Activity choice = loginChoiceFromStart();
        tap(choice, R.id.login_choice_phone_number);
        Activity login = follow(choice, LoginPhoneNumberActivity.class.getName());

        tap(login, R.id.login_phone_local_dropdown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.country_list);
        SearchableAdapter countries = (SearchableAdapter) list.getAdapter();
        // France is picked first and Japan second; the final "+ 81" proves the later pick is the
        // one reported.
        for (String name : new String[] {"France", "Japan"}) {
            ((TextView) dialog.findViewById(R.id.popup_input_text)).setText(name);
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            AppHarness.tap(dialog.findViewById(R.id.popup_find_icon));
            // After the France search the list already has one row. Counting alone would pass
            // before the Japan search ran, so the row's name is checked too.
            AppHarness.idleUntil(() -> countries.getCount() == 1 && ((CountryEntry) countries.getItem(0)).getName().equals(name));
            AppHarness.tap(countries.getView(0, null, list).findViewById(R.id.item_radio_btn));
        }
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHarness.tap(dialog.findViewById(R.id.popup_confirm_button));
        ShadowLooper.idleMainLooper();
        assertEquals("+ 81", ((TextView) login.findViewById(R.id.login_phone_local_number)).getText().toString());
    }

    /** A Google ID token (a JWT; the replacement server reads its claims, not its signature). */
    static String googleIdToken(String subject, String email) {
        // JWT segments are URL-safe Base64 without padding.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // Expiry in epoch seconds, one hour ahead. For example, 1,700,000,000,000 ms becomes
        // 1,700,000,000 s, plus 3600.
        long exp = System.currentTimeMillis() / 1000 + 3600;
        // The subject and email are pasted into the JSON text as given.
        String claims = "{\"sub\":\"" + subject + "\",\"email\":\"" + email + "\",\"exp\":" + exp + "}";
        // The three dot-joined segments are the header, the claims and a fixed last segment.
        return b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    /** The sign-in result Google's sign-in activity hands back to the app. */
    static Intent googleSignInResult(String subject, String email, String name) {
        return googleSignInResult(subject, email, name, Uri.parse("https://photos.example/" + subject + ".jpg"));
    }

    /** The same for an account with the given photo (null: the account has none). */
    static Intent googleSignInResult(String subject, String email, String name, Uri photo) {
        // The ID token built above is the second argument; the other values come from the
        // parameters, with no granted scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(subject, googleIdToken(subject, email), email, name,
                name, "", photo, 0L, subject, Collections.<Scope>emptySet());
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** Lee, whose account signs in with Google as subject g-1001. */
    private long addGoogleUser() {
        // A stored user with an empty password and the email the Google token carries.
        long lee = app.state.addUser("lee@gmail.example", "", "Lee");
        ServerState.User google = app.state.user(lee);
        // These two fields tie the stored user to Google sign-in with subject g-1001, which is the
        // subject the login tests hand back.
        google.authType = 10;
        google.googleSubject = "g-1001";
        return lee;
    }

    @Test
    public void googleLoginHandsTheIdTokenToTheServerAndGoesToMain() {
        long lee = addGoogleUser();
        Activity choice = loginChoiceFromStart();
        tap(choice, R.id.login_choice_external_google);
        Intent signIn = nextIntent(choice);
        // Only the target of the sign-in intent is checked. The test then plays the role of that
        // activity by delivering its result directly.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
        // Robolectric does not deliver results between activities, so the choice screen receives
        // the success result here by hand.
        shadowOf(choice).receiveResult(signIn, Activity.RESULT_OK, googleSignInResult("g-1001", "lee@gmail.example", "Lee"));

        assertEquals(MAIN, nextIntent(choice).getComponent().getClassName());
        assertEquals(lee, UserPrefs.getInstance(AppHarness.context()).getUserId());
    }

    @Test
    public void googleLoginOfAnAccountWithoutAPhotoGoesToMain() {
        long lee = addGoogleUser();
        Activity choice = loginChoiceFromStart();
        tap(choice, R.id.login_choice_external_google);
        // A null photo URI checks that the app copes with an account that has no picture.
        shadowOf(choice).receiveResult(nextIntent(choice), Activity.RESULT_OK, googleSignInResult("g-1001", "lee@gmail.example", "Lee", null));

        assertEquals(MAIN, nextIntent(choice).getComponent().getClassName());
        assertEquals(lee, UserPrefs.getInstance(AppHarness.context()).getUserId());
    }

    /** The last message the replacement server "sent" to an address (an auth code). */
    String lastCode(String address) {
        // Addresses are emails, or a country code and number joined by a colon, as in
        // 81:9087654321.
        java.util.List<String> sent = app.state.sentMessages(address);
        assertFalse("nothing sent to " + address, sent.isEmpty());
        // The newest message is taken, so the code from the latest request wins after repeated
        // requests.
        return sent.get(sent.size() - 1);
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A photo the gallery hands back: a content URI whose stream is a small PNG. */
    static Intent galleryPick() {
        // The authority is only a key for the shadow resolver; no provider stands behind it.
        Uri uri = Uri.parse("content://com.google.android.apps.photos.content/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 32 by 32 image. PNG is lossless, so the quality value 100 has no effect.
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(AppHarness.context().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return new Intent().setData(uri);
    }

    @Test
    public void signupRunsFromTermsToGuideAndMainWithCodesFromTheServerAndRefusesAUsedEmail() {
        // Granted up front so the photo step goes to the chooser rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Activity first = follow(intro, FirstActivity.class.getName());
        tap(first, R.id.first_signup_button);
        Activity step00 = follow(first, SignupStep00Activity.class.getName());
        // Chooses the general signup route, which leads to the terms step.
        tap(step00, R.id.signup00_general);

        Activity step01 = follow(step00, SignupStep01Activity.class.getName());
        // The all-terms box ticks every agreement, which the next button needs.
        tap(step01, R.id.signup01_total_check);
        tap(step01, R.id.signup01_next_button);

        Activity step02 = follow(step01, SignupStep02Activity.class.getName());
        // The harness's own email is already registered, so the first request shows the check
        // layout instead of a code field; a new address is then used.
        type(step02, R.id.signup02_email_input_text, AppHarness.EMAIL);
        tap(step02, R.id.signup02_email_auth_code_request_button);
        AppHarness.idleUntil(() -> visible(step02, R.id.signup02_check_layout));
        type(step02, R.id.signup02_email_input_text, "park@mail.example");
        tap(step02, R.id.signup02_email_auth_code_request_button);
        AppHarness.idleUntil(() -> visible(step02, R.id.signup02_auth_code_input_layout));
        type(step02, R.id.signup02_auth_code_input_text, lastCode("park@mail.example"));
        // The next button turns on only after the typed code is accepted, which may take a server
        // round trip.
        AppHarness.idleUntil(() -> step02.findViewById(R.id.signup02_next_button).isEnabled());
        tap(step02, R.id.signup02_next_button);

        Activity step03 = follow(step02, SignupStep03Activity.class.getName());
        type(step03, R.id.signup03_password_input_text, "park12");
        type(step03, R.id.signup03_password_confirm_input_text, "park12");
        tap(step03, R.id.signup03_next_button);

        Activity step04 = follow(step03, SignupStep04Activity.class.getName());
        tap(step04, R.id.signup04_phone_local_dropdown);
        pickCountry("Japan");
        type(step04, R.id.signup04_phone_input_text, "9087654321");
        tap(step04, R.id.signup04_phone_auth_code_request_button);
        AppHarness.idleUntil(() -> visible(step04, R.id.signup04_auth_code_input_layout));
        // Phone codes are recorded under the country code and number picked above.
        type(step04, R.id.signup04_auth_code_input_text, lastCode("81:9087654321"));
        AppHarness.idleUntil(() -> step04.findViewById(R.id.signup04_next_button).isEnabled());
        tap(step04, R.id.signup04_next_button);

        Activity step05 = follow(step04, SignupStep05Activity.class.getName());
        tap(step05, R.id.signup05_camera_image);
        // The positive button of the photo source alert leads to a gallery pick.
        alertTap(DialogInterface.BUTTON_POSITIVE);
        Intent pick;
        // Started intents are popped until the ACTION_PICK one; any others queued before it are
        // discarded.
        while (!Intent.ACTION_PICK.equals((pick = shadowOf(step05).getNextStartedActivity()).getAction())) { }
        shadowOf(step05).receiveResult(pick, Activity.RESULT_OK, galleryPick());
        type(step05, R.id.signup05_name_input_text, "Park");
        // 115 is refused with a message naming the upper bound; the test confirms it and retries
        // with 30.
        type(step05, R.id.signup05_age_input_text, "115");
        tap(step05, R.id.signup05_next_button);
        String ageMessage = shownMessage();
        assertTrue(ageMessage, ageMessage.contains("110")); // the range the screen checks
        dialogTap(R.id.popup_confirm_button);
        type(step05, R.id.signup05_age_input_text, "30");
        tap(step05, R.id.signup05_next_button);

        Activity end = follow(step05, SignupStepEndActivity.class.getName());
        // The id the app saved after signup selects the server record, which must hold the
        // verified email, phone and an uploaded photo URL.
        ServerState.User park = app.state.user(UserPrefs.getInstance(AppHarness.context()).getUserId());
        assertEquals("park@mail.example", park.account);
        assertEquals("9087654321", park.phoneNum);
        assertTrue(!park.profileUrl.isEmpty());
        tap(end, R.id.signupend_next_button);
        Activity guide = follow(end, GuideMainActivity.class.getName());
        tap(guide, R.id.guide_start_button);
        assertEquals(MAIN, nextIntent(guide).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetWithAnEmailCodeAndTheNewPasswordLogsIn() {
        Activity choice = loginChoiceFromStart();
        tap(choice, R.id.login_password_find_view);
        // The password link leads straight to the reset screen, which takes an email code.
        Activity reset = follow(choice, ForgetPasswordResetNewActivity.class.getName());
        type(reset, R.id.forget_password_email_input_confirm_text, AppHarness.EMAIL);
        tap(reset, R.id.forget_phone_auth_code_request_button);
        AppHarness.idleUntil(() -> visible(reset, R.id.auth_code_input_layout));
        type(reset, R.id.auth_code_input_text, lastCode(AppHarness.EMAIL));
        AppHarness.idleUntil(() -> visible(reset, R.id.new_password_layout));
        type(reset, R.id.forget_password_new_input_text, "fresh99");
        type(reset, R.id.forget_password_new_confirm_input_text, "fresh99");
        tap(reset, R.id.forget_password_confirm_btn);
        // The confirm request is asynchronous, so the test waits until the server record holds the
        // new password before logging in.
        AppHarness.idleUntil(() -> "fresh99".equals(app.state.user(app.userId).password));

        // The choice screen is still there after the reset and is used for the login.
        tap(choice, R.id.login_choice_email);
        Activity login = follow(choice, LoginActivity.class.getName());
        type(login, R.id.login_account_text, AppHarness.EMAIL);
        type(login, R.id.login_password_text, "fresh99");
        tap(login, R.id.login_action_button);
        assertEquals(MAIN, nextIntent(login).getComponent().getClassName());
    }

    @Test
    public void guestLogsInWithATemporaryKeysAuthCode() {
        // Creates a temporary key on the harness door and returns the auth code a guest enters.
        String authCode = app.state.addTmpKey(app.doorId, "Visitor");
        Activity choice = loginChoiceFromStart();
        tap(choice, R.id.login_choice_temporary_user_register);
        Activity guest = follow(choice, TempUserKeyRegisterActivity.class.getName());
        // A code that does not match, which must bring up the warning layout rather than a login.
        type(guest, R.id.temp_user_key_register_input, "00000000");
        tap(guest, R.id.temp_user_key_register_btn);
        AppHarness.idleUntil(() -> visible(guest, R.id.temp_user_key_warring_layout));

        type(guest, R.id.temp_user_key_register_input, authCode);
        tap(guest, R.id.temp_user_key_register_btn);
        assertEquals(MAIN, nextIntent(guest).getComponent().getClassName());
        // A guest login saves the temporary auth code, and the cache gets the key's door.
        assertEquals(authCode, UserPrefs.getInstance(AppHarness.context()).getTempUserAuthCode());
        assertEquals(app.doorId, DoorCache.getPermissions().get(0).getDoorId());
    }

    /** A tap on a button of the alert dialog on top. */
    static void alertTap(int which) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // which is a DialogInterface button constant, such as BUTTON_POSITIVE.
        AppHarness.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(which));
        ShadowLooper.idleMainLooper();
    }

    /** The message of the dialog on top, once one shows it. */
    static String shownMessage() {
        // All three conditions are needed: a dialog exists, it shows, and it has a message view.
        // Dialogs without popup_message, such as the country list, are passed over.
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.popup_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_message)).getText().toString();
    }

    @Test
    public void googleLoginOfAnUnknownAccountOrOfAnEmailAccountIsRefusedWithItsReason() {
        Activity choice = loginChoiceFromStart();
        tap(choice, R.id.login_choice_external_google);
        shadowOf(choice).receiveResult(nextIntent(choice), Activity.RESULT_OK, googleSignInResult("g-2002", "nobody@gmail.example", "Nobody"));
        // An unknown subject is refused with the message formatted with GOOGLE.
        assertEquals(choice.getString(R.string.login_choice_error_already_exist, "GOOGLE"), shownMessage());

        tap(choice, R.id.login_choice_external_google);
        // A new subject carrying the email of an existing email account gets a different refusal.
        // Zero afterwards means no user id was saved by either attempt.
        shadowOf(choice).receiveResult(nextIntent(choice), Activity.RESULT_OK, googleSignInResult("g-3003", AppHarness.EMAIL, "Kim"));
        assertEquals(choice.getString(R.string.signup00_error_msg2), shownMessage());
        assertEquals(0, UserPrefs.getInstance(AppHarness.context()).getUserId());
    }

    @Test
    public void aSuspendedAccountStopsTheLoginWithTheNoticeAndNoDoorsCached() {
        // Marks the harness user as suspended before the login.
        app.state.user(app.userId).accountStop = 1;
        Activity choice = loginChoiceFromStart();
        tap(choice, R.id.login_choice_email);
        Activity login = follow(choice, LoginActivity.class.getName());
        type(login, R.id.login_account_text, AppHarness.EMAIL);
        type(login, R.id.login_password_text, AppHarness.PASSWORD);
        tap(login, R.id.login_action_button);
        AppHarness.idleUntil(() -> visible(login, R.id.guide_account_stop_layout));
        // One more second gives any delayed navigation time to start, so the null check that
        // follows means the app stayed put.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // Either state is accepted: cache never filled, or filled and emptied.
        assertTrue(DoorCache.getPermissions() == null || DoorCache.getPermissions().isEmpty());
    }

    /** A view of the dialog on top, once a dialog with it shows. */
    static View dialogView(int id) {
        // Waits for both a showing dialog and the wanted view, since the dialog for the next step
        // may open after a server reply.
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** A tap on a view of the dialog on top. */
    static void dialogTap(int id) {
        View view = dialogView(id);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppHarness.tap(view);
        ShadowLooper.idleMainLooper();
    }

    /** Closes the message once My page shows it, as a user does before the next tap (the server's reply is in by then). */
    static void closeMessage(int text) {
        // The shown message must equal the resource text exactly before the dialog is closed.
        assertEquals(AppHarness.context().getString(text), shownMessage());
        dialogTap(R.id.popup_confirm_button);
    }

    /** My page as the logged-in main screen opens it. */
    Activity myPageFromStart() {
        // With a logged-in session, the intro screen goes straight to the main screen.
        app.login();
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(MAIN, nextIntent(intro).getComponent().getClassName());
        // My page is built directly with the stored user in the UserModel extra, as the main
        // screen would pass it.
        Intent open = new Intent(AppHarness.context(), MyPageActivity.class)
                .putExtra("UserModel", UserStore.getUser(AppHarness.context()));
        return Robolectric.buildActivity(MyPageActivity.class, open).setup().get();
    }

    /** A gallery whose media entry for the picked photo has no file path (DATA is null, as from Android 10). */
    static Uri mediaWithoutPath() {
        // The provider answers every query with one row of nulls, one for each requested column,
        // so a file path column reads null.
        ContentProvider media = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[projection.length]);
                return cursor;
            }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        ShadowContentResolver.registerProviderInternal("media", media);
        return Uri.parse("content://media/external/images/media/7");
    }

    @Test
    public void aGalleryPhotoWithoutAFilePathLeavesMyPageOpenAndUnchanged() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = myPageFromStart();

        tap(page, R.id.my_page_camera_image);
        alertTap(DialogInterface.BUTTON_POSITIVE);
        Intent pick;
        while (!Intent.ACTION_PICK.equals((pick = shadowOf(page).getNextStartedActivity()).getAction())) { }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(mediaWithoutPath()));
        // A second of idling lets any follow-up from the result run before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The page must stay open, and the server's profile URL must keep the empty value the
        // harness user starts with.
        assertFalse(page.isFinishing());
        assertEquals("", app.state.user(app.userId).profileUrl);
    }

    @Test
    public void myPageChangesPhotoNameAgeGenderPasswordAndPhoneThenLogsOutAndWithdraws() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = myPageFromStart();
        // Held once; the assertions below read this same record after each change.
        ServerState.User kim = app.state.user(app.userId);

        tap(page, R.id.my_page_camera_image);
        alertTap(DialogInterface.BUTTON_POSITIVE);
        Intent pick;
        while (!Intent.ACTION_PICK.equals((pick = shadowOf(page).getNextStartedActivity()).getAction())) { }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, galleryPick());
        // The upload finishes after a server reply, so the test waits until a profile URL appears.
        AppHarness.idleUntil(() -> !kim.profileUrl.isEmpty());

        tap(page, R.id.my_page_name_btn);
        TextView nameInput = (TextView) dialogView(R.id.popup_input_text);
        // The title and hint are joined so one lowercase check covers both for the word bridge.
        String nameTexts = ((TextView) dialogView(R.id.popup_input_title_view)).getText() + " / " + nameInput.getHint();
        assertFalse(nameTexts, nameTexts.toLowerCase().contains("bridge"));
        type(nameInput, "Kim Min");
        dialogTap(R.id.popup_confirm_button);
        closeMessage(R.string.my_page_name_change_success);
        assertEquals("Kim Min", kim.name);

        tap(page, R.id.my_page_age_btn);
        type(dialogView(R.id.popup_input_text), "41");
        dialogTap(R.id.popup_confirm_button);
        closeMessage(R.string.my_page_age_change_success);
        assertEquals(41, kim.age);

        tap(page, R.id.my_page_gender_btn);
        dialogTap(R.id.gender_female);
        dialogTap(R.id.popup_confirm_button);
        closeMessage(R.string.my_page_gender_change_success);
        assertEquals(2, kim.gender);

        tap(page, R.id.my_page_password_change_btn);
        // The password screen is built by hand from the started intent, and its result is returned
        // with receiveResult, because Robolectric does not pass results between activities.
        Intent toPassword = nextIntent(page);
        Activity password = Robolectric.buildActivity(MyPagePasswordChange.class, toPassword).setup().get();
        // A wrong current password must show the warning; the second try uses the real one.
        type(password, R.id.my_page_password_input_text, "wrong-1");
        type(password, R.id.my_page_password_new_input_text, "newpw77");
        type(password, R.id.my_page_password_new_confirm_input_text, "newpw77");
        tap(password, R.id.my_page_confirm_btn);
        AppHarness.idleUntil(() -> visible(password, R.id.my_page_warring_msg_layout));
        type(password, R.id.my_page_password_input_text, AppHarness.PASSWORD);
        tap(password, R.id.my_page_confirm_btn);
        AppHarness.idleUntil(password::isFinishing);
        // The page receives the password screen's own result code and intent before showing its
        // success message.
        shadowOf(page).receiveResult(toPassword, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        closeMessage(R.string.my_page_password_change_confirm_success);
        assertEquals("newpw77", kim.password);

        tap(page, R.id.my_page_tel_btn);
        Intent toPhone = nextIntent(page);
        Activity phone = Robolectric.buildActivity(MyPagePhoneNumChange.class, toPhone).setup().get();
        type(phone, R.id.phone_input_text, "9011112222");
        tap(phone, R.id.phone_auth_code_request_button);
        AppHarness.idleUntil(() -> visible(phone, R.id.auth_code_input_layout));
        type(phone, R.id.auth_code_input_text, lastCode("81:9011112222"));
        AppHarness.idleUntil(() -> phone.findViewById(R.id.next_button).isEnabled());
        tap(phone, R.id.next_button);
        AppHarness.idleUntil(phone::isFinishing);
        shadowOf(page).receiveResult(toPhone, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        // No country is picked on this screen, yet the page must show the number with code 81, and
        // the server record must match.
        AppHarness.idleUntil(() -> "+ 81 9011112222".equals(((TextView) page.findViewById(R.id.my_page_tel_btn)).getText().toString()));
        assertTrue("9011112222".equals(kim.phoneNum) && kim.phoneLocNum == 81);

        tap(page, R.id.my_page_logout_btn);
        closeMessage(R.string.my_page_logout_success);
        // Logout clears the server's access token and returns the Logout action to the caller.
        assertTrue(app.state.accessTokenOf(app.userId).isEmpty());
        assertEquals("Logout", shadowOf(page).getResultIntent().getAction());

        kim.password = AppHarness.PASSWORD; // the harness logs in with its own password
        // A fresh session and page, since the earlier page has logged out.
        Activity again = myPageFromStart();
        tap(again, R.id.my_page_secession_btn);
        // Withdrawal asks twice; both warnings are confirmed with the yes button.
        dialogTap(R.id.popup_warring_yes_button);
        dialogTap(R.id.popup_warring_yes_button);
        closeMessage(R.string.my_page_secession_msg4);
        // The server drops the user record, and the page's result carries the WithdrawUser action.
        assertEquals(null, app.state.user(app.userId));
        assertEquals("WithdrawUser", shadowOf(again).getResultIntent().getAction());
    }
}
