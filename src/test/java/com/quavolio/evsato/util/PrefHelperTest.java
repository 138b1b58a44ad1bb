/*
 * Checks that PrefHelper's getters return defaults for missing keys and that its writes go to the
 * "prefEvsato" preferences file in private mode.
 */
package com.quavolio.evsato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefHelperTest {

    @Test
    public void missingKeysReadAsTheirDefaultsAndStoredValuesLandInTheAppFile() {
        Context context = RuntimeEnvironment.getApplication();

        // Nothing is stored yet, so each getter returns its own default: empty string, 0, -1,
        // false, true and an empty set.
        assertEquals("", PrefHelper.getString(context, "nfcId"));
        assertEquals(0, PrefHelper.getInt(context, "notifyWidgetStyle"));
        assertEquals(-1, PrefHelper.getIntDefaultMinusOne(context, "notifyWidgetColor"));
        assertFalse(PrefHelper.getBoolean(context, "autoLogin"));
        assertTrue(PrefHelper.getBooleanDefaultTrue(context, "pushServiceUse"));
        assertTrue(PrefHelper.getStringSet(context, "AA:BB").isEmpty());

        PrefHelper.putBoolean(context, "autoLogin", true);
        PrefHelper.putLong(context, "userId", 42L);
        // Reading that file directly confirms that putBoolean wrote there.
        assertTrue(context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE).getBoolean("autoLogin", false));
        assertEquals(42L, PrefHelper.getLong(context, "userId"));

        // After remove, the key is missing again and reads as the default false.
        PrefHelper.remove(context, "autoLogin");
        assertFalse(PrefHelper.getBoolean(context, "autoLogin"));
    }
}
