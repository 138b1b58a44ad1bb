/*
 * Checks how the launch route and FirstActivity choose which notice to show. The first test
 * changes the server's version, maintenance and account-stop answers one step at a time; each
 * launch must carry the matching action, and FirstActivity opened with it shows the matching
 * dialog or layout. Server state carries over from one step to the next, so the order of the steps
 * matters. The second test opens FirstActivity directly with each notice action, then with none.
 */
package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.dialog.ForceUpdateDialog;
import com.quavolio.evsato.dialog.VersionUpdateDialog;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityNoticesTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        app.login();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Opens FirstActivity with the given action already set; a null action gives the plain screen.
     */
    private static Activity first(String action) {
        return Robolectric.buildActivity(FirstActivity.class, new Intent(AppHarness.context(), FirstActivity.class).setAction(action)).setup().get();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void theServersVersionAndMaintenanceAnswersChooseTheNotice() {
        // With "9.0.0" in both version slots, the launch must be routed with the AppForceUpdate
        // action.
        app.state.setVersion(-1, -1, "9.0.0", "9.0.0");
        Intent forced = AppHarness.launch();
        assertEquals("AppForceUpdate", forced.getAction());
        Robolectric.buildActivity(FirstActivity.class, forced).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);

        app.state.setServerCheck(true);
        Intent check = AppHarness.launch();
        assertEquals("ServerCheck", check.getAction());
        assertEquals(View.VISIBLE, visibility(Robolectric.buildActivity(FirstActivity.class, check).setup().get(), R.id.guide_server_check_layout));

        // With "2.0.8" and "2.0.0", no update is forced, so the stopped account decides the
        // action.
        app.state.setVersion(-1, -1, "2.0.8", "2.0.0");
        app.state.user(app.userId).accountStop = 1;
        Intent stopped = AppHarness.launch();
        assertEquals("AccountStop", stopped.getAction());
        assertEquals(View.VISIBLE, visibility(Robolectric.buildActivity(FirstActivity.class, stopped).setup().get(), R.id.guide_account_stop_layout));

        // an optional update asks on the intro screen; "later" goes on to the main screen
        app.state.user(app.userId).accountStop = 0;
        // The first slot stays "9.0.0" as in the forced case, but with "2.0.0" in the second slot
        // the update is only offered.
        app.state.setVersion(-1, -1, "9.0.0", "2.0.0");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_later_button));
        // The single-element array lets the lambda keep the started intent it finds.
        Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        assertEquals("com.quavolio.evsato.activity.MainActivity", next[0].getComponent().getClassName());
    }

    @Test
    public void eachNoticeActionShowsItsNotice() {
        assertEquals(View.VISIBLE, visibility(first("PasswordChange"), R.id.guide_password_change_layout));
        assertEquals(View.VISIBLE, visibility(first("OtherLogin"), R.id.guide_other_login_layout));
        first("AppUpdate");
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof VersionUpdateDialog && update.isShowing());
        // With no action, neither of the two layouts checked is shown.
        Activity plain = first(null);
        assertEquals(View.GONE, visibility(plain, R.id.guide_other_login_layout));
        assertEquals(View.GONE, visibility(plain, R.id.guide_server_check_layout));
    }
}
