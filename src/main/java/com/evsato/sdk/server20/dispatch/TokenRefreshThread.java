/*
 * Runs on its own thread to get a fresh Google ID token through silent sign-in, then re-issues the
 * API commands that were held while the token was refreshed. run() calls trySilentGoogleSignIn,
 * which builds sign-in options from the client id in tokenMgt, connects a GoogleApiClient and
 * waits for the silent sign-in result, which onSignInResult then handles. On success the token and
 * its expiry go into tokenMgt, the first command is re-issued through executeApiCmd, then the
 * queued list except its index 0 entry, and server.retryTokenEnd() is called. On failure,
 * callbacks are told on the main thread, and depending on server.isRetryToken() the refresh is
 * asked for again after ten seconds or the stored tokens are removed.
 */
package com.evsato.sdk.server20.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.data.ApiCmdData;
import com.evsato.sdk.server20.data.PutDoorActivityLogData;
import com.evsato.sdk.server20.data.PutDoorActivityLogForTmpDoorKeyData;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.RegisterTmpDoorKeyData;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.data.UpdateDoorData;
import com.evsato.sdk.server20.data.UpdateDoorPermissionData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.data.UpdateTmpDoorKeyData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.token.SecureStorage;
import com.evsato.sdk.server20.token.TokenMgt;
import com.evsato.sdk.server20.util.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Built with super() and no Runnable, so all of its work is in the run() override; one instance
 * makes one sign-in attempt, and any retry goes back through server.refreshGoogleIdToken.
 */
public class TokenRefreshThread extends Thread {
    /**
     * Used for debug logging, for building the GoogleApiClient and for clearing SecureStorage when
     * the sign-in options can't be built.
     */
    private Context context;
    /**
     * Target of every re-issued command and holder of the retry state read by isRetryToken and
     * ended by retryTokenEnd.
     */
    private ApiServer20 server;
    /**
     * Source of the Google server client id and store for the refreshed access token and its
     * expiry in milliseconds.
     */
    private TokenMgt tokenMgt;
    /**
     * Re-issued first once a token arrives, and its callback receives the failure messages that
     * concern a single command; it may be null.
     */
    private ApiCmdData firstApiCmdData;
    /**
     * Commands held during the refresh, given through setQueuedApiCmdData and null until then;
     * executeQueuedApiCmds never re-issues its index 0 entry, and the connect-failure branch locks
     * on it.
     */
    private List<ApiCmdData> queuedApiCmdData;

    /**
     * Only stores its arguments and logs; no sign-in work begins until start() makes the new
     * thread call run().
     */
    public TokenRefreshThread(Context context, ApiServer20 server, TokenMgt tokenMgt, ApiCmdData firstApiCmdData) {
        super();

        this.context = context;
        this.server = server;
        this.firstApiCmdData = firstApiCmdData;
        this.tokenMgt = tokenMgt;

        // A null first command is allowed: executeApiCmd returns early for it and each failure
        // path checks it before reading its arguments.
        if (firstApiCmdData == null) {
            DebugLog.logIfDebuggable(context, "mFirstApiCmdData = null");
        }
        else {
            DebugLog.logIfDebuggable(context, "mFirstApiCmdData ApiCommand = " + this.firstApiCmdData.getRequestType());
        }
    }

    // The callback is always the last argument of a command.
    private ApiServer20.ICallbackApiServer20 extractCallback(Object[] args) {

        // A null argument array gives a null callback, which the connect-failure loop then skips.
        if (args == null) {
            return null;
        }

        // The cast matches executeApiCmd, where every case reads the callback from the highest
        // index it uses; for a REQUEST_DOOR_INFO command with an array of length 2, index 1 is
        // returned.
        return (ApiServer20.ICallbackApiServer20) args[args.length - 1];
    }

    /**
     * Each run ends in one of three places: the options-build failure, the connect-failure branch,
     * or onSignInResult.
     */
    private void trySilentGoogleSignIn() {
        GoogleSignInOptions gso;
        try {
            // Passing this client id to requestIdToken is what makes the sign-in account carry the
            // ID token that onSignInResult reads.
            String serverClientId = tokenMgt.getGoogleAuthServerClientId();

            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(serverClientId)
                    .requestEmail()
                    .build();
        }
        catch (Exception e) {
            // A failure while building the options wipes tokenMgt's tokens and everything in
            // SecureStorage before anyone is told; the queued list is not touched on this path.
            tokenMgt.removeAllToken();
            SecureStorage.clearAll(this.context);
            // toString() gives the exception's class name followed by its message, and that text
            // is appended to the failure label.
            String errorMessage = e.toString();
            // Only the first command's callback hears of this failure; with no first command it
            // goes unreported.
            if (this.firstApiCmdData != null) {
                postFail(extractCallback(this.firstApiCmdData.getArgs()), "GoogleSignInOptions builder fail : " + errorMessage);
            }
            return;
        }

        // The client is only built here; it is not connected until blockingConnect below.
        final GoogleApiClient signInClient = new GoogleApiClient.Builder(this.context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        try {
            // The sign-in result is awaited on this thread only when this check is true. When it
            // is false the queue (the first command and those queued after it) is emptied, the retry
            // is ended and every queued command's callback is told of the failure.
            if (signInClient.blockingConnect().isSuccess()) {
                // await() blocks this thread until the silent sign-in finishes, with no timeout
                // given.
                GoogleSignInResult result = Auth.GoogleSignInApi.silentSignIn(signInClient).await();
                onSignInResult(result);
            }
            else {
                List<ApiCmdData> failed;
                // The copy, the clear and retryTokenEnd all happen under the list's lock, so other
                // code that locks the same list sees either the full queue or an empty one with
                // the retry already ended.
                synchronized (this.queuedApiCmdData) {
                    failed = new ArrayList<>(this.queuedApiCmdData);
                    this.queuedApiCmdData.clear();
                    this.server.retryTokenEnd();
                }
                // Failures are posted from the copy after the lock is released, so no callback is
                // scheduled while the list is still locked.
                for (ApiCmdData apiCmdData : failed) {
                    ApiServer20.ICallbackApiServer20 callback = extractCallback(apiCmdData.getArgs());
                    if (callback != null) {
                        postFail(callback, "GoogleApiClient connect fail");
                    }
                }
            }
        }
        finally {
            // disconnect() runs on the client whether the check passes, fails or throws.
            signInClient.disconnect();
        }
    }

    /**
     * Sends onFail to the main looper, so it runs on the main thread and not on this worker
     * thread; a new Handler is made for each post.
     */
    private static void postFail(final ApiServer20.ICallbackApiServer20 callback, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(message);
            }
        });
    }

    /**
     * Called only from trySilentGoogleSignIn, on this thread, after the client has connected.
     */
    private void onSignInResult(final GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // Only a signed-in account with a non-null ID token goes further; a success without
            // one does nothing more here.
            if (acct != null && acct.getIdToken() != null) {
                String idToken = acct.getIdToken();
                // The token is decoded as a JWT only to read its exp claim; getExpiresAt gives a
                // Date and getTime turns it into epoch milliseconds, so an exp of 1,000 seconds
                // becomes 1,000,000 ms.
                Date date = new JWT(idToken).getExpiresAt();
                long expirationTimeMillis = date.getTime();

                // Token and expiry are both written before the replay below starts.
                tokenMgt.setAccessToken(acct.getIdToken());
                tokenMgt.setExpirationTimeToken(expirationTimeMillis);

                String logTokenValue = String.format("[refreshGoogleIdTokenResult] authType = %s", tokenMgt.getAuthType());
                DebugLog.logIfDebuggable(this.context, logTokenValue);

                // The commands are re-issued in finally, so an interrupt during the 200 ms pause
                // still runs them; the first command always goes before the queued ones.
                try {
                    sleep(200);
                }
                catch (Exception e) {

                }
                finally {
                    executeApiCmd(firstApiCmdData);
                    executeQueuedApiCmds();
                }

                // retryTokenEnd comes only after every re-issue call has returned.
                this.server.retryTokenEnd();
            }
        }
        else {
            // On a failed result only the first command's callback is told; a null first command
            // leaves no one to tell.
            final ApiServer20.ICallbackApiServer20 callback;
            if (this.firstApiCmdData != null) {
                callback = extractCallback(this.firstApiCmdData.getArgs());
            }
            else {
                callback = null;
            }
            if (callback != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isRetryToken is read when the main thread runs this, not when it is
                        // posted, so the text may show a value changed by the branch below.
                        callback.onFail(result.getStatus().toString() + " retry = " + server.isRetryToken());
                    }
                });
            }

            try {
                // With retry on, this thread waits 10,000 ms and passes the same first command
                // back to server.refreshGoogleIdToken; otherwise the retry is ended and tokenMgt's
                // tokens are removed. Any exception, including an interrupt during the wait, is
                // swallowed, so an interrupted wait skips the new request.
                if (this.server.isRetryToken()) {
                    sleep(10000);
                    this.server.refreshGoogleIdToken(this.firstApiCmdData);
                }
                else {
                    this.server.retryTokenEnd();
                    tokenMgt.removeAllToken();
                }
            }
            catch (Exception e) {

            }
        }
    }

    /**
     * Re-issues one held command by calling the server method chosen by its request type with its
     * saved arguments cast back to their positional types.
     */
    private void executeApiCmd(ApiCmdData apiCmdData) {
        if (apiCmdData == null) {
            return;
        }

        // Argument order and types must match what was stored when the command was held: a wrong
        // type throws ClassCastException and a short array throws ArrayIndexOutOfBoundsException
        // on this thread.
        Object[] args = apiCmdData.getArgs();

        // For example, a REQUEST_DOOR_OPEN_BY_BRIDGE command with args {Long, Integer, callback}
        // becomes requestDoorOpenByBridge(args[0], args[1], args[2]).
        switch (apiCmdData.getRequestType()) {
            case REMOVE_ACCESS_TOKEN:
                this.server.removeAccessToken(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case RESET_PASSWORD:
                this.server.resetPassword(
                        (String) args[0], (String) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case REQUEST_VERSION_CHECK:
                this.server.requestVersionCheck(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case REQUEST_SERVER_ENV:
                this.server.requestServerEnv(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case UPDATE_APP_INFO:
                this.server.updateAppInfo(
                        (UpdateAppInfoData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_MY_USER_INFO:
                this.server.requestMyUserInfo(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case UPDATE_MY_USER_INFO:
                this.server.updateMyUserInfo(
                        (UpdateMyUserInfoData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case WITHDRAW_USER:
                this.server.withdrawUser(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case REMOVE_PERMISSION_FROM_DOOR:
                this.server.removePermissionFromDoor(
                        (Long) args[0], (Long) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case ADD_USER:
                this.server.addUser(
                        (AddUserData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_USER_ADDITION:
                this.server.requestUserAddition(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case REMOVE_USER_ADDITION:
                this.server.removeUserAddition(
                        (Integer) args[0], (String) args[1], (Long) args[2],
                        (ApiServer20.ICallbackApiServer20) args[3]);
                break;
            case VERIFY_PASSWORD:
                this.server.verifyPassword(
                        (String) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_DOOR_LOCK_INFO:
                this.server.requestDoorLockInfo(
                        (Long) args[0], (String) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case REGISTER_DOOR:
                this.server.registerDoor(
                        (RegisterDoorData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_DOOR_INFO:
                this.server.requestDoorInfo(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case UPDATE_DOOR_INFO:
                this.server.updateDoorInfo(
                        (UpdateDoorData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REMOVE_DOOR:
                // REMOVE_DOOR calls removeDoorData, whose name doesn't follow the request type as
                // the other cases do.
                this.server.removeDoorData(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_DOOR_PERMISSIONS:
                this.server.requestDoorPermissions(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case REQUEST_DOOR_PERMISSIONS_FOR_DOOR:
                this.server.requestDoorPermissionsForDoor(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case UPDATE_DOOR_PERMISSION:
                this.server.updateDoorPermission(
                        (UpdateDoorPermissionData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case PUT_DOOR_ACTIVITY_LOG:
                this.server.putDoorActivityLog(
                        (PutDoorActivityLogData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_DOOR_ACTIVITY_LOG:
                this.server.requestDoorActivityLog(
                        (RequestDoorActivityLogData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REGISTER_TMP_DOOR_KEY:
                this.server.registerTmpDoorKey(
                        (RegisterTmpDoorKeyData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_TMP_DOOR_KEY_LIST:
                this.server.requestTmpDoorKeyList(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case UPDATE_TMP_DOOR_KEY:
                this.server.updateTmpDoorKey(
                        (UpdateTmpDoorKeyData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REMOVE_TMP_DOOR_KEY:
                this.server.removeTmpDoorKey(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_TMP_DOOR_KEY_BY_AUTH_CODE:
                this.server.requestTmpDoorKeyByAuthCode(
                        (String) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case PUT_DOOR_ACTIVITY_LOG_FOR_TMP_DOOR_KEY:
                this.server.putDoorActivityLogForTmpDoorKey(
                        (PutDoorActivityLogForTmpDoorKeyData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REGISTER_OTP_KEY:
                this.server.registerOtpKey(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_OTP:
                this.server.requestOtp(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case UPDATE_APP_CONFIG:
                this.server.updateAppConfig(
                        (AppConfigModel) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_APP_CONFIG:
                this.server.requestAppConfig(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case REMOVE_APP_CONFIG:
                this.server.removeAppConfig(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case UPDATE_APP_CONFIG_FOR_DOOR:
                this.server.updateAppConfigForDoor(
                        (Long) args[0], (AppConfigForDoorModel) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case REQUEST_APP_CONFIG_FOR_DOOR:
                this.server.requestAppConfigForDoor(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_APP_CONFIG_FOR_DOOR_LIST:
                this.server.requestAppConfigForDoorList(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case REMOVE_APP_CONFIG_FOR_DOOR:
                this.server.removeAppConfigForDoor(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_NFC_ID:
                this.server.requestNfcId(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_LINK_BRIDGE_TO_DOOR:
                this.server.requestLinkBridgeToDoor(
                        (Long) args[0], (Long) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case REQUEST_UNLINK_BRIDGE_FROM_DOOR:
                this.server.requestUnlinkBridgeFromDoor(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_DOOR_STATUS_BY_BRIDGE:
                this.server.requestDoorStatusByBridge(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_DOOR_OPEN_BY_BRIDGE:
                this.server.requestDoorOpenByBridge(
                        (Long) args[0], (Integer) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case REQUEST_DOOR_CLOSE_BY_BRIDGE:
                this.server.requestDoorCloseByBridge(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_BANK_STATUS_BY_BRIDGE:
                this.server.requestBankStatusByBridge(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_SET_PASSCODE_BY_BRIDGE:
                this.server.requestSetPasscodeByBridge(
                        (Long) args[0], (Integer) args[1], (String) args[2],
                        (ApiServer20.ICallbackApiServer20) args[3]);
                break;
            case REQUEST_SET_PASSCODE_OLD_BY_BRIDGE:
                this.server.requestSetPasscodeOldByBridge(
                        (Long) args[0], (String) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case REQUEST_SET_CARD_NO_BY_BRIDGE:
                this.server.requestSetCardNoByBridge(
                        (Long) args[0], (Integer) args[1], (String) args[2],
                        (ApiServer20.ICallbackApiServer20) args[3]);
                break;
            case REQUEST_SET_OTP_TIME_BY_BRIDGE:
                this.server.requestSetOtpTimeByBridge(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_SET_1_TIME_PASSCODE_BY_BRIDGE:
                this.server.requestSet1TimePasscodeByBridge(
                        (Long) args[0], (String) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case REQUEST_REMOVE_CARD_NO_BY_BRIDGE:
                this.server.requestRemoveCardNoByBridge(
                        (Long) args[0], (Integer) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case REQUEST_REMOVE_PASSCODE_BY_BRIDGE:
                this.server.requestRemovePasscodeByBridge(
                        (Long) args[0], (Integer) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            // The widest case: five arguments, with the callback at index 4.
            case PUT_DEBUG_MESSAGE:
                this.server.putDebugMessage(
                        (Integer) args[0], (Integer) args[1], (Long) args[2], (String) args[3],
                        (ApiServer20.ICallbackApiServer20) args[4]);
                break;
            case REQUEST_GET_PASSCODE_BY_BRIDGE:
                this.server.requestGetPasscodeByBridge(
                        (Long) args[0], (Integer) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case REQUEST_BRIDGE_EXISTANCE:
                this.server.requestBridgeExistance(
                        (String) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REGISTER_BRIDGE:
                this.server.registerBridge(
                        (String) args[0], (String) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case REMOVE_BRIDGE:
                this.server.removeBridge(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_BRIDGE_LIST:
                this.server.requestBridgeList(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case UPDATE_BRIDGE:
                this.server.updateBridge(
                        (Long) args[0], (String) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case REQUEST_BRIDGE_RESULT:
                this.server.requestBridgeResult(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_BRIDGE_INFO:
                this.server.requestBridgeInfo(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_DEVICE_OTA:
                this.server.requestDeviceOta(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_NEW_BRIDGE_FIRMWARE_VER:
                this.server.requestNewBridgeFirmwareVer(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REGISTER_SW_BRIDGE:
                this.server.registerSwBridge(
                        (String) args[0], (String) args[1], (String) args[2],
                        (ApiServer20.ICallbackApiServer20) args[3]);
                break;
            case UPDATE_SW_BRIDGE_PUSH_TOKEN:
                this.server.updateSwBridgePushToken(
                        (String) args[0], (String) args[1], (String) args[2],
                        (ApiServer20.ICallbackApiServer20) args[3]);
                break;
            case REQUEST_BRIDGE_RESET:
                this.server.requestBridgeReset(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_CONNECT_DOOR:
                this.server.requestConnectDoor(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_DISCONNECT_DOOR:
                this.server.requestDisconnectDoor(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REQUEST_DOOR_STATUS:
                this.server.requestDoorStatus(
                        (Long) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case UPDATE_MY_USER_INFO_TOAST:
                this.server.updateMyUserInfoToast(
                        (UpdateMyUserInfoData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case ADD_USER_TOAST:
                this.server.addUserToast(
                        (AddUserData) args[0],
                        (ApiServer20.ICallbackApiServer20) args[1]);
                break;
            case REMOVE_USER_ADDITION_TOAST:
                this.server.removeUserAdditionToast(
                        (String) args[0], (Long) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            // A held REFRESH_TOKEN command is re-issued like any other, after the new ID token has
            // been stored.
            case REFRESH_TOKEN:
                this.server.refreshToken(
                        (ApiServer20.ICallbackApiServer20) args[0]);
                break;
            case UPDATE_USER_IMAGE:
                // The image bytes passed on are the same array that was held, since a cast makes
                // no copy.
                this.server.updateUserImage(
                        (Long) args[0], (byte[]) args[1],
                        (ApiServer20.ICallbackApiServer20) args[2]);
                break;
            case UPDATE_DOOR_IMAGE:
                this.server.updateDoorImage(
                        (Long) args[0], (Long) args[1], (byte[]) args[2],
                        (ApiServer20.ICallbackApiServer20) args[3]);
                break;
            // A request type with no case here is dropped quietly: no server call is made and no
            // callback is told.
            default:
                break;
        }
    }

    /**
     * Re-issues queued commands from index 1 onward and then empties the list; index 0 is never
     * run here, while firstApiCmdData is run just before this call in onSignInResult.
     */
    private void executeQueuedApiCmds() {
        if (this.queuedApiCmdData != null && this.queuedApiCmdData.size() > 0) {
            // With one entry there is nothing past index 0, so the list is only cleared.
            if (this.queuedApiCmdData.size() == 1) {
                this.queuedApiCmdData.clear();
                return;
            }

            // The entry at index 0 is skipped.
            for (int i = 1; i < this.queuedApiCmdData.size(); i++) {
                // For example, with 3 entries, indices 1 and 2 are re-issued in order and then all
                // 3 are cleared; size() is read again on each pass.
                ApiCmdData apiCmdData = this.queuedApiCmdData.get(i);
                executeApiCmd(apiCmdData);
            }

            // Clearing also empties the caller's list, because only a reference to it is held.
            this.queuedApiCmdData.clear();
        }
    }

    /**
     * Stores the caller's list itself, not a copy, so every clear here empties it for the caller
     * too; it must be set before the thread runs if the connect can fail, because that branch
     * synchronizes on it.
     */
    public void setQueuedApiCmdData(List<ApiCmdData> list) {
        this.queuedApiCmdData = list;
    }

    public void setRetryFlag(boolean b) {

    }

    /**
     * super.run() does nothing, since the thread has no Runnable; the sign-in then runs on this
     * thread, and it has to, because blockingConnect and await may not be called on the main
     * thread.
     */
    @Override
    public void run() {
        super.run();

        trySilentGoogleSignIn();
    }
}
