package com.quavolio.evsato.dialog3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.quavolio.evsato.AppHarness;
import com.quavolio.evsato.activity.FirstActivity;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.unicor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromptDialogsTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Intent accept(FirstActivity screen, DialogFragment prompt) {
        prompt.show(screen.getSupportFragmentManager(), "prompt");
        AppHarness.idleUntil(() -> prompt.getDialog() != null && prompt.getDialog().isShowing());
        AppHarness.tap(prompt.getDialog().findViewById(R.id.create_add_btn));
        AppHarness.idleUntil(() -> prompt.getDialog() == null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Accepting either prompt opens its page, stops it coming back (count 3) and is counted on the server. */
    @Test
    public void acceptedPromptsAreCountedOnTheServer() {
        FirstActivity screen = Robolectric.buildActivity(FirstActivity.class).setup().get();
        UserPrefs prefs = UserPrefs.getInstance(AppHarness.context());

        Intent page = accept(screen, PromotionDialogFragment.newInstance());
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(3, prefs.getPromotionViewCnt());
        AppHarness.idleUntil(() -> app.state.callCount("TELL_ME_MORE_AOS") == 1);

        Intent store = accept(screen, UpgradeDialogFragment.newInstance());
        assertEquals("play.google.com", store.getData().getHost());
        assertEquals(3, prefs.getUpgradeViewCnt());
        AppHarness.idleUntil(() -> app.state.callCount("GO_TO_PLAY_STORE") == 1);
    }
}
