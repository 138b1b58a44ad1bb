/*
 * Requesting a token returns a token, a timestamp and a 16-byte app random. The key request sends
 * these back with the lock's reply, here four bytes, and gets three keys, the first of them 16
 * bytes. Sending the same token a second time yields onError. Result keeps either outcome, and its
 * await pumps the main looper for up to 10 s. Unlike ApiServer20Test's Reply it does not fail on
 * an error, so the last step can expect one. setUp sets the server address through the system
 * property and tearDown clears it.
 */
package com.evsato.sdk.server20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.server.api.ServerApi;
import app.server.api.results.KeysResults;
import app.server.api.results.TokenResults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.replacement.ReplacementServer;

/** The lock pairing's server calls (app.server.api.ServerApi, as DeviceInfo makes them). */
@RunWith(RobolectricTestRunner.class)
public class LockPairingServerApiTest {
    private ReplacementServer server;

    static class Result implements ServerApi.Callback {
        Object value;
        String error;
        boolean done;

        @Override
        public void onSuccess(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(String message) {
            error = message;
            done = true;
        }

        /**
         * Returns this so the caller can read value or error straight away; it asserts only that
         * some outcome arrived.
         */
        Result await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }
            assertTrue("no result in time", done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer().start(0);
        System.setProperty(ServerAddress.PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ServerAddress.PROPERTY);
    }

    @Test
    public void tokenThenKeysForTheLockReplyAndTheTokenIsUsedUp() throws Exception {
        ServerApi api = ServerApi.getInstance(RuntimeEnvironment.getApplication());
        Result token = new Result();
        api.requestToken(7L, token);
        TokenResults.Token t = ((TokenResults.TokenResult) token.await().value).getData();
        // The app random is Base64 and must decode to exactly 16 bytes.
        assertEquals(16, Base64.decode(t.getAppRandom(), Base64.DEFAULT).length);

        String lockReply = Base64.encodeToString(new byte[]{9, 8, 7, 6}, Base64.DEFAULT);
        Result keys = new Result();
        // The token and timestamp go back as issued, together with the lock's reply in Base64.
        api.requestKeys(t.getToken(), t.getTimestamp(), lockReply, keys);
        KeysResults.Keys k = ((KeysResults.KeysResult) keys.await().value).getData();
        assertEquals(16, Base64.decode(k.getKey1(), Base64.DEFAULT).length);
        // Only neighbouring keys are compared: key1 with key2 and key2 with key3.
        assertNotEquals(k.getKey1(), k.getKey2());
        assertNotEquals(k.getKey2(), k.getKey3());

        Result again = new Result();
        api.requestKeys(t.getToken(), t.getTimestamp(), lockReply, again);
        // A token already spent on keys is refused, and the refusal reaches onError.
        assertNotNull(again.await().error);
    }
}
