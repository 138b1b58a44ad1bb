package com.quavolio.evsato.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavolio.evsato.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    private Intent route() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void nobodyLoggedInLandsOnFirstActivity() {
        assertEquals(FirstActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void aStoredSessionChecksTheVersionAndGoesOnToMain() {
        app.login();
        Intent next = route();
        assertEquals("com.quavolio.evsato.activity.MainActivity", next.getComponent().getClassName());
    }
}
