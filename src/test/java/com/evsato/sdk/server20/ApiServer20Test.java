/*
 * Runs ApiServer20 against ReplacementServer on a free port, reached through
 * ServerAddress.PROPERTY, which is set before getInstance and cleared afterwards. Each request
 * reports to a Reply, whose await pumps the main looper until a callback comes and fails on
 * onFail. Error outcomes still arrive through onSuccess with their ResultType. The tests cover
 * sign-up through door listing, expired tokens shared by two waiting calls, error result types,
 * profile and door image uploads, a long upload reply, and an unreachable server.
 */
package com.evsato.sdk.server20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.MobileService.RegisterDoor;
import com.evsato.sdk.server20.api.MobileService.RemovePermissionFromDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.api.Registration.RegisterUser;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.image.ImageUploadResponse;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.token.TokenMgt;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.replacement.AndroidKeyStoreStandIn;
import server.replacement.ReplacementServer;
import server.replacement.ServerState;

@RunWith(RobolectricTestRunner.class)
public class ApiServer20Test {
    private ReplacementServer server;
    private ServerState state;
    private ApiServer20 api;

    /** Collects one reply: the object given to onSuccess or the message given to onFail. */
    static class Reply implements ApiServer20.ICallbackApiServer20 {
        Object response;
        String failure;
        /**
         * Set by either callback; await and unreachableServerReachesOnFail poll it.
         */
        boolean done;

        @Override
        public void onSuccess(Object response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onFail(String message) {
            failure = message;
            done = true;
        }

        @SuppressWarnings("unchecked")
        <T> T await() throws InterruptedException {
            // About 10 s at most, in 5 ms sleeps; idling the main looper each turn runs callbacks
            // posted to it on the test thread.
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }
            assertTrue("no reply in time", done);
            // The failure text is the assertion message, so a failed call shows what the server
            // said.
            assertNull(failure, failure);
            // Unchecked: the caller's type argument picks the type, and a wrong choice throws
            // ClassCastException at the call site.
            return (T) response;
        }
    }

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        // start(0) takes a free port, which getBaseUrl reflects.
        server = new ReplacementServer().start(0);
        state = server.getState();
        // The last two tests set this property again after getInstance and expect the new address
        // to be used.
        System.setProperty(ServerAddress.PROPERTY, server.getBaseUrl());
        api = ApiServer20.getInstance(RuntimeEnvironment.getApplication(), AppType.EVSATO_ORG);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so later tests don't inherit this server's address.
        System.clearProperty(ServerAddress.PROPERTY);
    }

    private UpdateAppInfoData appInfo() {
        UpdateAppInfoData info = new UpdateAppInfoData();
        info.setAppVer("2.0.8");
        return info;
    }

    private void login(String email, String password) throws InterruptedException {
        Reply login = new Reply();
        api.requestAccessToken(null, email, password, appInfo(), login);
        // login demands SUCCESS. The wrong-password case calls requestAccessToken directly because
        // it expects an error.
        assertEquals(ResultType.SUCCESS, login.<RequestAccessToken.Response>await().getResultType());
    }

    @Test
    public void signUpLogInRegisterADoorAndListIt() throws Exception {
        // The lock's serial, BLE MAC and eKey are seeded here. The serial is looked up below, and
        // the MAC and eKey must come back in the permission list.
        long lockId = state.addLock("SN-0001", "1022BC13BAB1", 123456789L, "EV-100", 3);

        Reply code = new Reply();
        api.requestAuthCodeEmail("kim@mail.example", "en", code);
        code.await();
        Reply verify = new Reply();
        // The server records the code it "sent" to the address, and the first recorded message is
        // returned as the code.
        api.verifyAuthCodeEmail("kim@mail.example", state.sentMessages("kim@mail.example").get(0), verify);
        // The signature that verification returns is what registerUser needs.
        String signature = verify.<VerifyAuthCodeEmail.Response>await().getData();

        RegisterUserData user = new RegisterUserData();
        user.setAccount("kim@mail.example");
        user.setPassword("pw-1");
        user.setName("Kim");
        user.setAuthType(AuthType.EVSATO);
        user.setEmailSignature(signature);
        Reply register = new Reply();
        api.registerUser(user, register);
        assertEquals(ResultType.SUCCESS, register.<RegisterUser.Response>await().getResultType());

        login("kim@mail.example", "pw-1");
        // After login ApiServer20 reports that it holds a token, along with the auth type used.
        assertTrue(api.isTokenCheck());
        assertEquals(AuthType.EVSATO, api.getAuthType());

        Reply lock = new Reply();
        // The serial lookup yields the lockId that registerDoor needs.
        api.requestDoorLockInfo(null, "SN-0001", lock);
        assertEquals(lockId, lock.<RequestDoorLockInfo.Response>await().getData().getDoorLockId());
        RegisterDoorData door = new RegisterDoorData();
        door.setDoorLockId(lockId);
        door.setName("Front door");
        Reply registered = new Reply();
        api.registerDoor(door, registered);
        // registerDoor's data is the new door's id, which the listing must repeat.
        long doorId = registered.<RegisterDoor.Response>await().getData();

        Reply doors = new Reply();
        api.requestDoorPermissions(doors);
        List<PermissionRelatedDataModel> list = doors.<RequestDoorPermissions.Response>await().getData();
        assertEquals(1, list.size());
        assertEquals(doorId, list.get(0).getDoorId());
        assertEquals("Front door", list.get(0).getDoorName());
        assertEquals("1022BC13BAB1", list.get(0).getBleMacSrc());
        assertEquals(123456789L, list.get(0).getEKeySrc());
    }

    @Test
    public void expiredAccessTokenIsRefreshedOnceAndBothWaitingCallsAreSent() throws Exception {
        long userId = state.addUser("lee@mail.example", "pw-2", "Lee");
        state.addDoor(userId, state.addLock("SN-0002", "1022BC13BAB2", 1L, "EV-100", 3), "Back door");
        // With lifetime 0 the token issued at login is already stale on the server. The 3600 set
        // afterwards applies only to tokens issued later, such as the refreshed one.
        state.setAccessTokenLifetime(0);
        login("lee@mail.example", "pw-2");
        String oldToken = state.accessTokenOf(userId);
        state.setAccessTokenLifetime(3600);
        // The stored expiry is backdated 5 s so the client also treats the token as expired before
        // its next call.
        new TokenMgt(RuntimeEnvironment.getApplication()).setExpirationTimeToken(System.currentTimeMillis() - 5000);

        Reply first = new Reply();
        Reply second = new Reply();
        // Both calls are issued before either is awaited, so both find the token expired.
        api.requestDoorPermissions(first);
        api.requestDoorPermissions(second);

        assertEquals(ResultType.SUCCESS, first.<RequestDoorPermissions.Response>await().getResultType());
        assertEquals(ResultType.SUCCESS, second.<RequestDoorPermissions.Response>await().getResultType());
        // Calling await again returns the same response, because done stays true.
        assertEquals(1, first.<RequestDoorPermissions.Response>await().getData().size());
        String newToken = state.accessTokenOf(userId);
        // The server holds a new access token, and a fresh TokenMgt reads the same one from
        // storage.
        assertNotEquals(oldToken, newToken);
        assertEquals(newToken, new TokenMgt(RuntimeEnvironment.getApplication()).getAccessToken());
    }

    @Test
    public void errorResultsReachOnSuccessWithTheirResultType() throws Exception {
        long adminId = state.addUser("park@mail.example", "pw-3", "Park");
        long doorId = state.addDoor(adminId, state.addLock("SN-0003", "1022BC13BAB3", 2L, "EV-100", 3), "Gate");
        // Park creates the door and Choi holds a permission on it. Park removing Park's own
        // permission must then fail with ERROR_LAST_ADMIN.
        state.addPermission(doorId, state.addUser("choi@mail.example", "pw-4", "Choi"), 1);

        Reply exists = new Reply();
        api.requestAccountExistence("park@mail.example", null, null, exists);
        assertEquals(ResultType.ERROR_ALREADY_EXIST, exists.<RequestAccountExistence.Response>await().getResultType());

        Reply wrongPassword = new Reply();
        api.requestAccessToken(null, "park@mail.example", "wrong", appInfo(), wrongPassword);
        assertEquals(ResultType.ERROR_NOT_CORRESPOND, wrongPassword.<RequestAccessToken.Response>await().getResultType());
        // A rejected login leaves no token.
        assertTrue(!api.isTokenCheck());

        login("park@mail.example", "pw-3");
        Reply lastAdmin = new Reply();
        api.removePermissionFromDoor(adminId, doorId, lastAdmin);
        assertEquals(ResultType.ERROR_LAST_ADMIN, lastAdmin.<RemovePermissionFromDoor.Response>await().getResultType());
    }

    @Test
    public void profileImageUploadIsStoredAndNamedInTheUserInfo() throws Exception {
        long userId = state.addUser("han@mail.example", "pw-5", "Han");
        login("han@mail.example", "pw-5");

        Reply upload = new Reply();
        api.updateUserImage(userId, new byte[]{1, 2, 3}, upload);
        ImageUploadResponse uploaded = upload.await();
        assertEquals(ResultType.SUCCESS, uploaded.getResultType());
        // The replacement server serves uploads under images/ on its own base URL.
        assertTrue(uploaded.getData().startsWith(server.getBaseUrl() + "images/"));

        Reply me = new Reply();
        api.requestMyUserInfo(me);
        // The user info fetched afterwards names the same URL as the profile image.
        assertEquals(uploaded.getData(), me.<RequestMyUserInfo.Response>await().getData().getProfileUrl());
    }

    @Test
    public void imageUploadsWithAnExpiredAccessTokenWaitForTheRefresh() throws Exception {
        long userId = state.addUser("yoon@mail.example", "pw-6", "Yoon");
        long doorId = state.addDoor(userId, state.addLock("SN-0006", "1022BC13BAB6", 6L, "EV-100", 3), "Porch");
        state.setAccessTokenLifetime(0);
        login("yoon@mail.example", "pw-6");
        state.setAccessTokenLifetime(3600);
        // Same expired-token setup as the refresh test, here with two image uploads of different
        // kinds.
        new TokenMgt(RuntimeEnvironment.getApplication()).setExpirationTimeToken(System.currentTimeMillis() - 5000);

        Reply profile = new Reply();
        Reply door = new Reply();
        api.updateUserImage(userId, new byte[]{1, 2, 3}, profile);
        api.updateDoorImage(doorId, userId, new byte[]{4, 5, 6}, door);

        assertEquals(ResultType.SUCCESS, profile.<ImageUploadResponse>await().getResultType());
        assertEquals(ResultType.SUCCESS, door.<ImageUploadResponse>await().getResultType());
    }

    @Test
    public void imageUploadReplyLongerThan500CharsIsReadWhole() throws Exception {
        // The prefix is 38 chars and the signature 16 × 40 = 640, so the URL is 678 chars, well
        // past 500.
        String url = "https://cdn.example/images/42.jpg?sig=" + "0123456789abcdef".repeat(40);
        byte[] body = ("{\"apiName\":\"UpdateProfileImage\",\"result\":1,\"data\":\"" + url + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        // A bare loopback server on a free port that answers every request with this one fixed
        // body.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", ex -> {
            // The upload is read in full before replying.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        images.start();
        try {
            System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:" + images.getAddress().getPort() + "/");
            Reply upload = new Reply();
            // This server ignores tokens and ids, so no login is needed.
            api.updateUserImage(1L, new byte[]{1, 2, 3}, upload);
            ImageUploadResponse uploaded = upload.await();
            assertEquals(ResultType.SUCCESS, uploaded.getResultType());
            assertEquals(url, uploaded.getData());
        } finally {
            // stop(0) closes at once without waiting for open exchanges.
            images.stop(0);
        }
    }

    @Test
    public void unreachableServerReachesOnFail() throws Exception {
        int closedPort;
        // The port is free when bound and closed at once, so the request goes to a port with no
        // listener unless something claims it in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:" + closedPort + "/");

        Reply reply = new Reply();
        api.requestVersionCheck(reply);
        // The loop is written out here because Reply.await asserts there was no failure.
        long end = System.currentTimeMillis() + 10000;
        while (!reply.done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertNotNull(reply.failure);
        // onFail leaves response unset.
        assertNull(reply.response);
    }
}
