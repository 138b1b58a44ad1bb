package com.quavolio.evsato.dialog3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.evsato.sdk.server20.ApiServer20;
import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.activity.MainActivity;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.upgrade.server.UpgradeApiClient;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The promotion and upgrade prompts, as the main screen shows them on the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PromptDialogsTest {
    private AppHarness app;
    private UserPrefs prefs;

    @Before
    public void setUp() throws Exception {
        // a fresh app process: no call-count client left on an earlier test's server
        ReflectionHelpers.setStaticField(UpgradeApiClient.class, "instance", null);
        app = AppHarness.start();
        prefs = UserPrefs.getInstance(AppHarness.context());
        // the background service is the host's to run; the main screen works without its binding
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(AppHarness.context(), KService.class));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The launcher's screen routes the logged-in user to the main screen. */
    private static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class, AppHarness.launch()).setup().get();
    }

    private static DialogFragment prompt(MainActivity main, String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps one of the prompt's buttons and waits for it to close. */
    private static void answer(DialogFragment prompt, int button) {
        AppHarness.tap(prompt.getDialog().findViewById(button));
        AppHarness.idleUntil(() -> prompt.getDialog() == null);
    }

    /** A user whose door is not type C: declined, the promotion comes back; accepted, it opens its page, is counted on the server and stays away. */
    @Test
    public void promotionForOtherDoorsUntilAccepted() {
        app.login();
        MainActivity main = startApp();
        assertNull(prompt(main, "upgradeView"));
        answer(prompt(main, "promotionView"), R.id.notNowView);
        assertEquals(1, prefs.getPromotionViewCnt());

        main = startApp();
        answer(prompt(main, "promotionView"), R.id.create_add_btn);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(3, prefs.getPromotionViewCnt());
        AppHarness.idleUntil(() -> app.state.callCount("TELL_ME_MORE_AOS") == 1);

        assertNull(prompt(startApp(), "promotionView"));
    }

    /** Accepted, the promotion's page covers the main screen, which saves its state before the prompt closes; the prompt still closes. */
    @Test
    public void promotionClosesBehindItsPage() {
        app.login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppHarness.launch()).setup();
        DialogFragment promotion = prompt(main.get(), "promotionView");
        AppHarness.tap(promotion.getDialog().findViewById(R.id.create_add_btn));
        main.pause().saveInstanceState(new Bundle());
        AppHarness.idleUntil(() -> promotion.getDialog() == null);
    }

    /** A user whose door is type C: the upgrade guide on each start, declined twice, accepted the third time (the store opens, the server counts it); then no more. */
    @Test
    public void upgradeGuideForTypeCDoorsThreeTimes() {
        long lock = app.state.addLock("SN-0002", "1022BC13BAB2", 987654321L, "GKW-2000", 3);
        app.state.addDoor(app.userId, lock, "Back door");
        app.login();
        ApiServer20 api = ApiServer20.getInstance(AppHarness.context(), AppTypeProvider.getAppType());
        app.call(cb -> api.removeDoorData(app.doorId, cb));
        for (int shown = 1; shown <= 2; shown++) {
            MainActivity main = startApp();
            assertNull(prompt(main, "promotionView"));
            answer(prompt(main, "upgradeView"), R.id.notNowView);
            assertEquals(shown, prefs.getUpgradeViewCnt());
        }
        MainActivity main = startApp();
        answer(prompt(main, "upgradeView"), R.id.create_add_btn);
        assertEquals("play.google.com", shadowOf(main).getNextStartedActivity().getData().getHost());
        AppHarness.idleUntil(() -> app.state.callCount("GO_TO_PLAY_STORE") == 1);
        assertNull(prompt(startApp(), "upgradeView"));
    }
}
