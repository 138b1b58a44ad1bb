/*
 * Drives the app settings screen in Robolectric against the harness's server. The tests build the
 * screen, act on its controls and dialogs, then check the stored preferences, the config the
 * server holds, and the intents or dialogs the screen starts. setUp logs in and routes binds of
 * the background service to a created instance, and tearDown stops the harness. The helpers space
 * taps past the screen's tap guard, pick list-dialog rows, and read the server config through the
 * SDK client.
 */
package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.OpenLicenseDialog;
import com.quavolio.evsato.dialog2.PasswordDialog;
import com.quavolio.evsato.service.KService;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppConfigActivityTest {
    /**
     * Harness started for each test; it gives the logged-in user, its door id, the server state
     * and the async call helper used below.
     */
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        // Sets version values in the harness state before login; the first test then waits for the
        // screen's update message and checks it.
        app.state.setVersion(-1, -1, "99.0.0", "1.0.0");
        app.login();
        // A real KService instance from Robolectric; its binder is registered for the service's
        // ComponentName, so a bindService for that component receives this instance's binder.
        KService service = Robolectric.buildService(KService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(AppHarness.context(), KService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Stops the harness started in setUp, so each test runs on its own.
        app.stop();
    }

    /** Taps as a user does: the screen ignores taps within two seconds of the last one. */
    private static void tap(View view) {
        // Advancing the main looper clock by 2100 ms puts each tap 100 ms past the two-second
        // guard, so taps made through this helper are not dropped as repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        AppHarness.tap(view);
    }

    /** Picks a row of the list dialog now showing and confirms it. */
    private static void choose(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_view);
        // Makes the shadow list inflate its rows from the adapter, so getChildAt(row) has a view
        // to tap.
        shadowOf(list).populateItems();
        // The radio button is tapped at once; only the confirm tap waits out the guard.
        AppHarness.tap(list.getChildAt(row).findViewById(R.id.item_radio_btn));
        tap(dialog.findViewById(R.id.popup_confirm_button));
    }

    private AppConfigModel serverConfig() {
        ApiServer20 api = ApiServer20.getInstance(AppHarness.context(), AppTypeProvider.getAppType());
        // app.call runs the SDK request through its callback and returns the response, and getData
        // gives the model held by the server; used as a poll inside idleUntil, so each call is a
        // fresh request.
        return app.<RequestAppConfig.Response>call(api::requestAppConfig).getData();
    }

    /** Each setting is stored, and the ones the screen sends reach the server's app config. */
    @Test
    public void settingsAreStoredAndSentToTheServer() {
        AppConfigActivity screen = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        UserPrefs prefs = UserPrefs.getInstance(AppHarness.context());

        // The update message is filled in after setup, so the test waits for non-empty text before
        // comparing it.
        AppHarness.idleUntil(() -> ((TextView) screen.findViewById(R.id.app_update_msg_view)).getText().length() > 0);
        assertEquals(screen.getString(R.string.app_config_update_version),
                ((TextView) screen.findViewById(R.id.app_update_msg_view)).getText().toString());
        // The version button shows the stored app version after "ver ", e.g. a stored 1.2 reads
        // "ver 1.2".
        assertEquals("ver " + prefs.getAppVersion(), ((Button) screen.findViewById(R.id.app_version_btn)).getText().toString());

        // After the tap, notification use reads false, so the switch starts on; the switches below
        // are set through setChecked, whose listeners store the flags.
        tap(screen.findViewById(R.id.app_alarm_switch));
        assertFalse(prefs.isUseNotification());
        ((ToggleButton) screen.findViewById(R.id.app_lock_switch)).setChecked(true);
        assertTrue(prefs.isUseLock());
        // no fingerprint hardware and no NFC here: both switches fall back to off
        ((ToggleButton) screen.findViewById(R.id.app_finger_switch)).setChecked(true);
        assertFalse(((ToggleButton) screen.findViewById(R.id.app_finger_switch)).isChecked());
        ((ToggleButton) screen.findViewById(R.id.app_nfc_card_use_switch)).setChecked(true);
        assertFalse(prefs.isUseSmartNfc());

        tap(screen.findViewById(R.id.app_notify_bar_widget_control_use_switch));
        assertTrue(prefs.isUseNotiBarWidget());
        Intent reload;
        // Drains the started-service queue until the widget reload request, skipping other
        // services the screen started; if none is queued, getNextStartedService gives null and the
        // test errors on getAction.
        do {
            reload = shadowOf(screen).getNextStartedService();
        } while (!"notifyWidgetAction".equals(reload.getAction()));
        assertEquals("reload", reload.getStringExtra("action"));

        tap(screen.findViewById(R.id.app_notify_bar_widget_bg_color_btn));
        // Row 2 of the color list is stored as type 2, just as row 1 of the style list below gives
        // type 1.
        choose(2);
        assertEquals(2, prefs.getNotiBarWidgetBackColorType());
        tap(screen.findViewById(R.id.app_notify_bar_widget_style_btn));
        choose(1);
        assertEquals(1, prefs.getNotiBarWidgetType());
        tap(screen.findViewById(R.id.app_favorites_btn));
        // Row 0 is the harness's door, so its id is stored and its name is shown on the button.
        choose(0);
        assertEquals(app.doorId, prefs.getFavoriteDoorId());
        assertEquals("Front door", ((Button) screen.findViewById(R.id.app_favorites_btn)).getText().toString());

        // Server writes are asynchronous; the assertions that follow rely on the earlier changes
        // having reached the server by the time the favourite door has.
        AppHarness.idleUntil(() -> serverConfig().getFavDoorId() == app.doorId);
        AppConfigModel sent = serverConfig();
        // Expected server values mirror the taps above: notifications off (0), widget on (1),
        // color type 2, style 1.
        assertEquals(0, sent.getUseNoti());
        assertEquals(1, sent.getUseNotiBarWidget());
        assertEquals(2, sent.getNotiBarWidgetBackColorType());
        assertEquals(1, sent.getNotiBarWidgetType());

        ((ToggleButton) screen.findViewById(R.id.app_save_to_log_file_switch)).setChecked(true);
        assertTrue(prefs.isSaveToLogFile());

        tap(screen.findViewById(R.id.app_open_source_btn));
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenLicenseDialog);
        ShadowDialog.getLatestDialog().dismiss();
        tap(screen.findViewById(R.id.app_term_of_service_btn));
        Intent terms = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(screen.getString(R.string.signup01_terms_service_link), terms.getStringExtra("Url"));
    }

    /**
     * Searches shown dialogs newest first for a PasswordDialog still showing, skipping message or
     * loading dialogs that may sit above it; throws AssertionError when there is none, so the test
     * fails with a clear reason.
     */
    private static Dialog passwordDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof PasswordDialog && shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no password dialog showing");
    }

    /** With the lock setting on, the screen first asks for the password, checked by the server; cancelling closes it. */
    @Test
    public void lockedSettingsAskForThePasswordFirst() {
        // Set before the screen is built, so the screen asks for the password during setup.
        UserPrefs.getInstance(AppHarness.context()).setUseLock(true);
        AppConfigActivity screen = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        Dialog ask = passwordDialog();

        ((EditText) ask.findViewById(R.id.password_input_text)).setText("wrong");
        AppHarness.tap(ask.findViewById(R.id.popup_confirm_button));
        // A wrong password brings up another dialog while the password dialog stays open; that
        // dialog is dismissed before the retry.
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() != ask);
        assertTrue(ask.isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) ask.findViewById(R.id.password_input_text)).setText(AppHarness.PASSWORD);
        AppHarness.tap(ask.findViewById(R.id.popup_confirm_button));
        // The right password closes the dialog and leaves the screen running.
        AppHarness.idleUntil(() -> !ask.isShowing());
        assertFalse(screen.isFinishing());

        // A second screen instance shows the password dialog again; cancelling it finishes that
        // screen with RESULT_CANCELED.
        AppConfigActivity again = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        AppHarness.tap(passwordDialog().findViewById(R.id.password_cancel_button));
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
