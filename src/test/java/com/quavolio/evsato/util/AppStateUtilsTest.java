/*
 * Checks AppStateUtils against the Build tags Robolectric reports: release-keys is not restricted,
 * while test-keys is restricted and also requires logout.
 */
package com.quavolio.evsato.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppStateUtilsTest {

    @Test
    public void releaseBuildPassesAndTestKeysBuildIsRefused() {
        // ShadowBuild sets the tags that Build.TAGS returns.
        ShadowBuild.setTags("release-keys");
        assertFalse(AppStateUtils.isRestricted());

        ShadowBuild.setTags("test-keys");
        assertTrue(AppStateUtils.isRestricted());
        assertTrue(AppStateUtils.isLogoutRequired());
    }
}
