/*
 * Stores a full token response through one TokenMgt and reads it through a second one, so every
 * value must come from storage rather than from the instance. With expires_in set to 3600 the
 * token is not yet expired. After removeAllToken the access token reads as "" and counts as
 * expired.
 */
package com.evsato.sdk.server20.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsato.sdk.server20.model.AccessTokenModel;
import com.evsato.sdk.server20.model.RespAccessTokenModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenMgtTest {

    @Test
    public void storedTokenSurvivesANewManagerAndIsClearedOnLogout() {
        AccessTokenModel access = new AccessTokenModel();
        access.setAccess_token("access-1");
        access.setRefresh_token("refresh-1");
        access.setToken_type("Bearer");
        access.setExpires_in(3600);
        RespAccessTokenModel resp = new RespAccessTokenModel();
        resp.setAccessToken(access);
        resp.setUserToken("user-1");

        // This manager is discarded at once, so the reads below can only see what it stored.
        new TokenMgt(RuntimeEnvironment.getApplication()).setRespAccessTokenModel(resp);

        TokenMgt read = new TokenMgt(RuntimeEnvironment.getApplication());
        assertEquals("access-1", read.getAccessToken());
        assertEquals("refresh-1", read.getRefreshToken());
        assertEquals("Bearer", read.getTokenType());
        assertEquals("user-1", read.getUserToken());
        assertFalse(read.isTokenExpired());

        read.removeAllToken();
        assertEquals("", read.getAccessToken());
        // A cleared token counts as expired whatever expiry it had.
        assertTrue(read.isTokenExpired());
    }
}
