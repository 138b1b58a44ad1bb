/*
 * Checks where IntroActivity sends the app at launch: with no session it goes to FirstActivity,
 * and with a stored session to MainActivity. On a build that looks rooted, the session is dropped
 * and the token check turned off. A warning dialog then shows the rooting message. setUp does not
 * log in, so each test chooses whether there is a session.
 */
package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evsato.sdk.server20.ApiServer20;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.unicor.R;

import com.quavolio.evsato.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void nobodyLoggedInLandsOnFirstActivity() {
        assertEquals(FirstActivity.class.getName(), AppHarness.launch().getComponent().getClassName());
    }

    @Test
    public void aStoredSessionChecksTheVersionAndGoesOnToMain() {
        app.login();
        Intent next = AppHarness.launch();
        assertEquals("com.quavolio.evsato.activity.MainActivity", next.getComponent().getClassName());
    }

    @Test
    public void aRootedDeviceLosesItsSessionIsWarnedAndLandsOnTheFirstScreen() {
        app.login();
        // Build tags containing "test-keys" make the device look like a rooted or custom build.
        ShadowBuild.setTags("test-keys");
        Context context = AppHarness.context();
        Intent next = AppHarness.launch();
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
        // The stored login and the SDK's token check must both be cleared, not just the route
        // changed.
        assertFalse(UserPrefs.getInstance(context).isLoggedIn());
        assertFalse(ApiServer20.getInstance(context, AppTypeProvider.getAppType()).isTokenCheck());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The dialog must show the rooting-check message from the app's resources.
        assertEquals(context.getString(R.string.rooting_check_msg),
                ((TextView) warning.findViewById(R.id.popup_message)).getText().toString());
    }
}
