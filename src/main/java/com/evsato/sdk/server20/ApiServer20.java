/*
 * Builds a typed request object for each server call, fills it from the caller's arguments and
 * from the tokens held in TokenMgt, and passes the Retrofit call to send. send parses the body
 * into the given response class and calls back on the main thread. Calls that carry the user's
 * tokens first ask waitForToken, which may park them. Google logins go into queuedApiCmdData for
 * TokenRefreshThread; other logins go into waitingCalls until one refreshToken finishes, and
 * endWaiting then resends or fails them together. The retryToken and refreshing flags keep
 * waitForToken from starting a second refresh while one is marked running. The sign-in methods
 * write new tokens into TokenMgt before the caller's callback runs, and getInstance(Context,
 * AppType) must run before the no-argument getInstance returns an instance.
 */
package com.evsato.sdk.server20;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evsato.sdk.server20.api.Authentication.ChangePassword;
import com.evsato.sdk.server20.api.Authentication.RefreshAccessToken;
import com.evsato.sdk.server20.api.Authentication.RemoveAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestAuthCodeEmailForPasswordChanging;
import com.evsato.sdk.server20.api.Authentication.RequestAuthCodeSmsForPasswordChanging;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.Authentication.ResetPassword;
import com.evsato.sdk.server20.api.BridgeService.RegisterBridge;
import com.evsato.sdk.server20.api.BridgeService.RegisterSwBridge;
import com.evsato.sdk.server20.api.BridgeService.RemoveBridge;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeExistance;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeInfo;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeList;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeReset;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.BridgeService.RequestConnectDoor;
import com.evsato.sdk.server20.api.BridgeService.RequestDeviceOta;
import com.evsato.sdk.server20.api.BridgeService.RequestDisconnectDoor;
import com.evsato.sdk.server20.api.BridgeService.RequestDoorStatus;
import com.evsato.sdk.server20.api.BridgeService.RequestNewBridgeFirmwareVer;
import com.evsato.sdk.server20.api.BridgeService.UpdateBridge;
import com.evsato.sdk.server20.api.BridgeService.UpdateSwBridgePushToken;
import com.evsato.sdk.server20.api.MobileService.AddUser;
import com.evsato.sdk.server20.api.MobileService.PushTestResult;
import com.evsato.sdk.server20.api.MobileService.PutDebugMessage;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLogForTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RegisterDoor;
import com.evsato.sdk.server20.api.MobileService.RegisterOtpKey;
import com.evsato.sdk.server20.api.MobileService.RegisterTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RemoveAppConfig;
import com.evsato.sdk.server20.api.MobileService.RemoveAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveDoor;
import com.evsato.sdk.server20.api.MobileService.RemovePermissionFromDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RemoveUserAddition;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestBankStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.RequestDoorCloseByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorOpenByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestGetPasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestLinkBridgeToDoor;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestOtp;
import com.evsato.sdk.server20.api.MobileService.RequestRemoveCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestRemovePasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.api.MobileService.RequestSet1TimePasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetOtpTimeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeOldByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyList;
import com.evsato.sdk.server20.api.MobileService.RequestUnlinkBridgeFromDoor;
import com.evsato.sdk.server20.api.MobileService.RequestUserAddition;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfig;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorPermission;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.api.MobileService.WithdrawUser;
import com.evsato.sdk.server20.api.Registration.RegisterUser;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeSms;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.api.Toast.AddUserToast;
import com.evsato.sdk.server20.api.Toast.RemoveUserAdditionToast;
import com.evsato.sdk.server20.api.Toast.UpdateMyUserInfoToast;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.data.ApiCmdData;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.PushTestData;
import com.evsato.sdk.server20.data.PutDoorActivityLogData;
import com.evsato.sdk.server20.data.PutDoorActivityLogForTmpDoorKeyData;
import com.evsato.sdk.server20.data.RegisterDoorData;
import com.evsato.sdk.server20.data.RegisterTmpDoorKeyData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.data.ResponseErrorBodyData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.data.UpdateDoorData;
import com.evsato.sdk.server20.data.UpdateDoorPermissionData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.data.UpdateTmpDoorKeyData;
import com.evsato.sdk.server20.dispatch.TokenRefreshThread;
import com.evsato.sdk.server20.image.ImageUpload;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.token.ApiRequestType;
import com.evsato.sdk.server20.token.SecureStorage;
import com.evsato.sdk.server20.token.TokenMgt;
import com.evsato.sdk.server20.token.TokenMgtSql;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ClientOsType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.util.LogFile;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The client of server API 2.0: one request method per endpoint of IApiService20, plus the token
 * keeping. Each request is sent asynchronously; the reply is parsed into the api class's Response
 * and handed to onSuccess on the main thread, whatever its result code. onFail gets transport
 * failures and non-2xx replies. A call that needs the user's tokens while the access token has
 * expired waits for a refresh (RefreshAccessToken for EvsaTo accounts, a silent Google sign-in in
 * TokenRefreshThread for Google accounts) and is then sent again. The server's address is
 * ServerAddress.
 */
public class ApiServer20 {

    /**
     * For requests made through send, both methods run on the main thread, and exactly one of them
     * is called per reply. onSuccess gets the Response object of the class the request method
     * named, which the caller casts.
     */
    public interface ICallbackApiServer20 {
        void onSuccess(Object response);

        void onFail(String message);
    }

    // the app's own credentials, sent where no user is signed in yet
    private static final String CLIENT_ID = "evsato.android";
    /**
     * Paired with CLIENT_ID in refreshToken, both sign-in calls, registration, the password and
     * auth-code calls, requestTmpDoorKeyByAuthCode and putDoorActivityLogForTmpDoorKey. Requests
     * that carry user tokens send neither.
     */
    private static final String CLIENT_SECRET = "evsato.android.client";

    /**
     * Replaced by a new object when getInstance gets a different application context; the old
     * object keeps its own waiting lists, flags and Retrofit service.
     */
    private static ApiServer20 instance = null;

    private final Context context;
    /**
     * Every request reads the tokens from here at the moment it is built, so a call that
     * waitForToken resends picks up the renewed values, not the ones it saw first.
     */
    private final TokenMgt tokenMgt;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not final: getInstance(Context, AppType) overwrites it on every call, even for an existing
     * instance, so requests built later send the last caller's AppType.
     */
    private AppType appType;
    /**
     * Read by each log call in send, so a change affects only lines logged afterwards.
     */
    private boolean logSaveFile = false;

    /**
     * The address apiService was built for; service() changes both fields together under its lock.
     */
    private String baseUrl = null;
    private IApiService20 apiService = null;

    // Google accounts: commands waiting for TokenRefreshThread; index 0 is the one that started it
    private final List<ApiCmdData> queuedApiCmdData = new CopyOnWriteArrayList<>();
    /**
     * Set under the queuedApiCmdData lock in waitForToken, so two expired calls cannot both start
     * a thread. It is volatile because the refresh thread and the callers read it, and
     * retryTokenEnd is the only place that clears it.
     */
    private volatile boolean retryToken = false;

    // EvsaTo accounts: calls waiting for RefreshAccessToken, with their callbacks
    private final List<Runnable> waitingCalls = new ArrayList<>();
    /**
     * Kept parallel to waitingCalls. Both get one entry per parked call under the waitingCalls
     * lock, so endWaiting can fail call i through callbacks.get(i).
     */
    private final List<ICallbackApiServer20> waitingCallbacks = new ArrayList<>();
    /**
     * Guarded by the waitingCalls lock. It stays true from the refresh that waitForToken starts
     * until endWaiting, so later expired calls just join the lists.
     */
    private boolean refreshing = false;

    private ApiServer20(Context context, AppType appType) {
        this.context = context;
        this.appType = appType;
        // TokenMgt is built after getInstance has run SecureStorage.init on the same application
        // context.
        this.tokenMgt = new TokenMgt(context);
    }

    /**
     * One instance per application context (so one per process in the app).
     */
    public static synchronized ApiServer20 getInstance(Context context, AppType appType) {
        // Using the application context keeps the singleton from holding an Activity; the given
        // context is used only when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compares references. Within one process the application context is the same object on
        // every call, so repeated calls keep one instance.
        if (instance == null || instance.context != appContext) {
            try {
                // A failure here is only printed, and the instance is built anyway.
                SecureStorage.init(appContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = new ApiServer20(appContext, appType);
        }
        instance.appType = appType;
        return instance;
    }

    /**
     * The instance made by the last getInstance(Context, AppType).
     */
    public static synchronized ApiServer20 getInstance() {
        // Returns null until getInstance(Context, AppType) has run once.
        return instance;
    }

    // Built again when the address setting has changed since the last call.
    private synchronized IApiService20 service() {
        // Read on every call, so a changed address takes effect with the next request; getBaseUrl
        // must not return null, since equals is called on it.
        String url = ServerAddress.getBaseUrl();
        if (apiService == null || !url.equals(baseUrl)) {
            // Each rebuild makes a fresh client with 15 s connect and write timeouts and a 30 s
            // read timeout. Calls already enqueued keep the client they were made with.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            // Retrofit rejects a base URL whose path does not end in a slash. The callback
            // executor posts onResponse and onFailure to the main looper, so every callback from
            // send runs on the main thread, and so do endWaiting and the calls it resends. Replies
            // are typed Call<ResponseBody> and are parsed in send with this class's own Gson.
            apiService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(IApiService20.class);
            baseUrl = url;
        }
        return apiService;
    }

    private void send(Call<ResponseBody> call, final Class<?> responseType, final ICallbackApiServer20 callback) {
        // The encoded URL path only tags the log lines.
        final String path = call.request().url().encodedPath();
        LogFile.saveLogAndView("request " + path, logSaveFile);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Object parsed = null;
                String error = null;
                // Whichever body is taken is closed on leaving the block. A null body is allowed,
                // since try-with-resources skips closing a null resource.
                try (ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody()) {
                    // string() reads the whole body at once; no body gives the empty string.
                    String text = body != null ? body.string() : "";
                    LogFile.saveLogAndView("reply " + path + " " + response.code() + " " + text, logSaveFile);
                    if (!response.isSuccessful()) {
                        ResponseErrorBodyData errorBody = null;
                        try {
                            // A parse failure only leaves errorBody null. For example, a 400 whose
                            // body Gson maps to a non-null getMessage() reports that message. A
                            // 500 with an empty body parses to null and reports "HTTP 500".
                            errorBody = gson.fromJson(text, ResponseErrorBodyData.class);
                        } catch (Exception ignore) {
                        }
                        error = errorBody != null && errorBody.getMessage() != null
                                ? errorBody.getMessage() : "HTTP " + response.code();
                    } else {
                        // Only 2xx bodies reach here, and the result code inside is not looked at.
                        // Each request method's callback must therefore check getResultType
                        // itself, as refreshToken and requestAccessToken do.
                        parsed = gson.fromJson(text, responseType);
                        if (parsed == null) {
                            // Gson returns null for an empty body, so a 200 with no content fails
                            // as "empty reply" plus the path instead of handing null to onSuccess.
                            error = "empty reply " + path;
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a failed read ends here; the body has already been closed
                    // by the try.
                    error = e.toString();
                }
                // Exactly one callback per reply: an error wins, otherwise the parsed object goes
                // out.
                if (error != null) {
                    callback.onFail(error);
                } else {
                    callback.onSuccess(parsed);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogFile.saveLogAndView("fail " + path + " " + t, logSaveFile);
                // Transport failures, such as a refused connection or a read longer than 30 s,
                // land here; toString stands in when the throwable has no message.
                callback.onFail(t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });
    }

    /**
     * With a stored login whose access token has expired, keeps the call (args end with its
     * callback) until the token is renewed and returns true; the caller then sends nothing now.
     */
    private boolean waitForToken(ApiRequestType type, Runnable resend, Object... args) {
        // Sends at once when the token is still valid, or when no login is stored at all. The
        // second case keeps calls made before sign-in from waiting on a refresh that has no tokens
        // to renew.
        if (!tokenMgt.isTokenExpired() || !isTokenCheck()) {
            return false;
        }
        // Google logins record the request type and the arguments in an ApiCmdData; the resend
        // Runnable is not used on this path. Primitive arguments, such as a long doorId, arrive
        // boxed in args.
        if (tokenMgt.getAuthType() == AuthType.GOOGLE) {
            ApiCmdData cmd = new ApiCmdData();
            cmd.setRequestType(type);
            cmd.setArgs(args);
            // Adding to the queue and testing retryToken happen under one lock. Of two expired
            // calls, only the first starts TokenRefreshThread and the other just joins the queue.
            synchronized (queuedApiCmdData) {
                queuedApiCmdData.add(cmd);
                if (retryToken) {
                    return true;
                }
                retryToken = true;
            }
            // Started outside the lock; the thread is given the live queue, not a copy.
            startTokenRefreshThread(cmd);
            return true;
        }
        // Any other auth type renews through refreshToken. The first parked call starts the
        // refresh, and the rest wait for the same reply.
        synchronized (waitingCalls) {
            waitingCalls.add(resend);
            // Relies on every caller passing its callback as the last argument, since that element
            // is cast here.
            waitingCallbacks.add((ICallbackApiServer20) args[args.length - 1]);
            if (refreshing) {
                return true;
            }
            refreshing = true;
        }
        // refreshToken does not go through waitForToken itself, so it is sent now rather than
        // parked behind its own refresh.
        refreshToken(new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                // onSuccess also fires for replies with a failing result type. Any result but
                // SUCCESS fails every waiting call with "RefreshAccessToken" followed by that
                // type.
                ResultType result = ((RefreshAccessToken.Response) response).getResultType();
                endWaiting(result == ResultType.SUCCESS ? null : "RefreshAccessToken " + result);
            }

            @Override
            public void onFail(String message) {
                endWaiting(message);
            }
        });
        // True on every path past the first check, so the caller sends nothing now.
        return true;
    }

    // Sends the waiting calls again, or fails them all with the refresh's error.
    private void endWaiting(String error) {
        // Copies and clears both lists and resets refreshing under the lock, then acts outside it.
        // A resent call goes through its public method and waitForToken again, which takes this
        // lock. If the token still reads as expired, that call starts a fresh refresh instead of
        // joining lists that are being walked.
        List<Runnable> calls;
        List<ICallbackApiServer20> callbacks;
        synchronized (waitingCalls) {
            calls = new ArrayList<>(waitingCalls);
            callbacks = new ArrayList<>(waitingCallbacks);
            waitingCalls.clear();
            waitingCallbacks.clear();
            refreshing = false;
        }
        // Calls run in the order they were parked. On error, each callback gets the same message
        // once, on the main thread where send delivered the refresh reply.
        for (int i = 0; i < calls.size(); i++) {
            if (error == null) {
                calls.get(i).run();
            } else {
                callbacks.get(i).onFail(error);
            }
        }
    }

    private void startTokenRefreshThread(ApiCmdData first) {
        TokenRefreshThread thread = new TokenRefreshThread(context, this, tokenMgt, first);
        // queuedApiCmdData is a CopyOnWriteArrayList, so the thread can iterate it while callers
        // keep adding; each iteration sees the list as it was when the iteration began.
        thread.setQueuedApiCmdData(queuedApiCmdData);
        thread.start();
    }

    /**
     * Reads the flag that waitForToken and refreshGoogleIdToken set.
     */
    public boolean isRetryToken() {
        return retryToken;
    }

    /**
     * Clears only the flag; queuedApiCmdData keeps its entries, and the next expired Google call
     * starts a new thread.
     */
    public void retryTokenEnd() {
        retryToken = false;
    }

    /**
     * Runs the silent Google sign-in again for the same first command.
     */
    public void refreshGoogleIdToken(ApiCmdData first) {
        // Set before starting, so calls that expire during the sign-in join the queue instead of
        // starting another thread; unlike waitForToken, this does not take the queue lock.
        retryToken = true;
        startTokenRefreshThread(first);
    }

    /**
     * Renews the tokens now, without a call waiting for them.
     */
    public void refreshAccessToken() {
        // A Google login starts TokenRefreshThread with no first command, and only when no refresh
        // is marked running.
        if (tokenMgt.getAuthType() == AuthType.GOOGLE) {
            if (!retryToken) {
                refreshGoogleIdToken(null);
            }
            return;
        }
        // The callback does nothing, so storing the new tokens inside refreshToken is the only
        // effect and a failure is dropped. Calls parked in waitingCalls are not resent by this
        // refresh; only the refresh that waitForToken starts ends their wait.
        refreshToken(new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * Authentication/RefreshAccessToken with the stored refresh and user tokens; a SUCCESS reply's
     * tokens are stored before the callback runs.
     */
    public void refreshToken(final ICallbackApiServer20 callback) {
        // Not guarded by waitForToken: this is the request that renews the tokens, so it goes out
        // with the tokens as stored, expired or not.
        RefreshAccessToken.Request request = new RefreshAccessToken.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setRefreshToken(tokenMgt.getRefreshToken());
        request.setUserToken(tokenMgt.getUserToken());
        send(service().refreshAccessToken(request), RefreshAccessToken.Response.class, new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RefreshAccessToken.Response resp = (RefreshAccessToken.Response) response;
                // A failed or empty reply leaves the stored tokens as they were. Because the store
                // happens before callback.onSuccess, the calls that endWaiting resends read the
                // new tokens.
                if (resp.getResultType() == ResultType.SUCCESS && resp.getData() != null) {
                    tokenMgt.setRespAccessTokenModel(resp.getData());
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        });
    }

    public void requestAccessToken(Integer phoneLocNum, String account, String password, UpdateAppInfoData appInfo, final ICallbackApiServer20 callback) {
        // appInfo is dereferenced for five fields below, so it must be non-null. phoneLocNum goes
        // into the request as given.
        RequestAccessToken.Request request = new RequestAccessToken.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setPhoneLocNum(phoneLocNum);
        request.setAccount(account);
        request.setPassword(password);
        request.setAppType(AppType.getValue(appType));
        request.setOs(ClientOsType.getValue(ClientOsType.ANDROID));
        request.setAppVer(appInfo.getAppVer());
        request.setOsVer(appInfo.getOsVer());
        request.setDeviceToken(appInfo.getDeviceToken());
        request.settManuf(appInfo.gettManuf());
        request.settModel(appInfo.gettModel());
        send(service().requestAccessToken(request), RequestAccessToken.Response.class, new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestAccessToken.Response resp = (RequestAccessToken.Response) response;
                // Only a SUCCESS reply with data1 replaces the stored tokens and sets a non-Google
                // auth type, so later expiries go through refreshToken rather than
                // TokenRefreshThread. A rejected sign-in keeps any earlier login.
                if (resp.getResultType() == ResultType.SUCCESS && resp.getData1() != null) {
                    tokenMgt.setRespAccessTokenModel(resp.getData1());
                    tokenMgt.setAuthType(AuthType.EVSATO);
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        });
    }

    /**
     * Google sign-in: the server answers with the user token; the Google ID token is then the
     * access token, valid until its own expiry.
     */
    public void requestUserToken(final AuthSignInData signIn, UpdateAppInfoData appInfo, final ICallbackApiServer20 callback) {
        RequestUserToken.Request request = new RequestUserToken.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setAuthType(signIn.getAuthType());
        request.setToken(signIn.getToken());
        request.setAppType(AppType.getValue(appType));
        request.setOs(ClientOsType.getValue(ClientOsType.ANDROID));
        request.setAppVer(appInfo.getAppVer());
        request.setOsVer(appInfo.getOsVer());
        request.setDeviceToken(appInfo.getDeviceToken());
        request.settManuf(appInfo.gettManuf());
        request.settModel(appInfo.gettModel());
        send(service().requestUserToken(request), RequestUserToken.Response.class, new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestUserToken.Response resp = (RequestUserToken.Response) response;
                // Only the result type is checked. On SUCCESS, data1 becomes the user token, and
                // data2, when present, is turned into the auth type; otherwise the sign-in's own
                // type is kept.
                if (resp.getResultType() == ResultType.SUCCESS) {
                    tokenMgt.setUserToken(resp.getData1());
                    tokenMgt.setAuthType(resp.getData2() != null ? AuthType.getValue(resp.getData2()) : signIn.getAuthType());
                    // No refresh token is written here, and the expiry comes from signIn rather
                    // than from the server's reply.
                    tokenMgt.setAccessToken(signIn.getToken());
                    tokenMgt.setExpirationTimeToken(signIn.getExpirationTime());
                    tokenMgt.setGoogleAuthServerClientId(signIn.getGoogleServerClientId());
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        });
    }

    // RemoveAccessToken ends the login here whatever the server answers.
    private ICallbackApiServer20 removeTokens(final ICallbackApiServer20 callback) {
        // Both paths clear the stored tokens before the caller's callback runs, so even a failed
        // request ends the local login.
        return new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                tokenMgt.removeAllToken();
                callback.onSuccess(response);
            }

            @Override
            public void onFail(String message) {
                tokenMgt.removeAllToken();
                callback.onFail(message);
            }
        };
    }

    /**
     * Uploads the user's profile image (an empty array resets it); onSuccess gets an
     * ImageUploadResponse whose data is the new image URL.
     */
    public void updateUserImage(final long userId, final byte[] image, final ICallbackApiServer20 callback) {
        // Parked under UPDATE_USER_IMAGE when the token has expired. The resend lambda and the
        // ApiCmdData hold the same byte array, so changing it before the resend changes what is
        // uploaded.
        if (waitForToken(ApiRequestType.UPDATE_USER_IMAGE, () -> updateUserImage(userId, image, callback), userId, image, callback)) {
            return;
        }
        // The URL is built after the wait, so it carries the tokens current at send time;
        // ImageUpload receives the URL and the raw bytes.
        new ImageUpload(callback).execute(imageUrl("Mobile/UpdateProfileImage")
                .appendQueryParameter("userId", String.valueOf(userId)).build().toString(), image);
    }

    /**
     * Uploads a door's background image, as updateUserImage does.
     */
    public void updateDoorImage(final long doorId, final long userId, final byte[] image, final ICallbackApiServer20 callback) {
        // Same wait as updateUserImage, with doorId, userId, image and the callback stored under
        // UPDATE_DOOR_IMAGE.
        if (waitForToken(ApiRequestType.UPDATE_DOOR_IMAGE, () -> updateDoorImage(doorId, userId, image, callback), doorId, userId, image, callback)) {
            return;
        }
        // doorId is appended before userId. For example, doorId 7 and userId 42 add
        // "&doorId=7&userId=42" after the two token parameters.
        new ImageUpload(callback).execute(imageUrl("Mobile/UpdateDoorImage")
                .appendQueryParameter("doorId", String.valueOf(doorId))
                .appendQueryParameter("userId", String.valueOf(userId)).build().toString(), image);
    }

    /**
     * appendQueryParameter encodes each value, so tokens containing '+' or '=' arrive intact. The
     * base address plus "Mobile/UpdateProfileImage" gets ?userToken=...&accessToken=... appended,
     * and the callers add their ids after that.
     */
    private Uri.Builder imageUrl(String path) {
        return Uri.parse(ServerAddress.getBaseUrl() + path).buildUpon()
                .appendQueryParameter("userToken", tokenMgt.getUserToken())
                .appendQueryParameter("accessToken", tokenMgt.getAccessToken());
    }

    public AuthType getAuthType() {
        return tokenMgt.getAuthType();
    }

    /**
     * True while a login is stored (a user token and an access token).
     */
    public boolean isTokenCheck() {
        // A user token without an access token, or the reverse, counts as no login, so
        // waitForToken sends such calls at once.
        return !tokenMgt.getUserToken().isEmpty() && !tokenMgt.getAccessToken().isEmpty();
    }

    public void removeAllToken() {
        // Clears only the local store and sends nothing; removeAccessToken also sends
        // RemoveAccessToken to the server.
        tokenMgt.removeAllToken();
    }

    /**
     * Moves a login kept by older versions in the SQLite store TokenData.db into TokenMgt, once,
     * and deletes that store.
     */
    public void tokenDataConvert() {
        // After the file is deleted below, every later call returns here.
        if (!context.getDatabasePath("TokenData.db").exists()) {
            return;
        }
        TokenMgtSql old = new TokenMgtSql(context);
        // Copies only when the old store has a user token and the new one has none, so an existing
        // login is never overwritten.
        if (!old.getUserToken().isEmpty() && tokenMgt.getUserToken().isEmpty()) {
            tokenMgt.setAuthType(old.getAuthType());
            tokenMgt.setUserToken(old.getUserToken());
            tokenMgt.setAccessToken(old.getAccessToken());
            tokenMgt.setRefreshToken(old.getRefreshToken());
            tokenMgt.setExpirationTimeToken(old.getExpirationTimeToken());
            tokenMgt.setGoogleAuthServerClientId(old.getGoogleAuthServerClientId());
        }
        // The old store is destroyed and deleted even when nothing was copied.
        old.destroy();
        context.deleteDatabase("TokenData.db");
    }

    /**
     * Turns the writing of every request and reply to the log file on or off.
     */
    public void setLogSaveFile(boolean logSaveFile) {
        this.logSaveFile = logSaveFile;
    }

    private static String dotNetDate(long millis) {
        // Formats milliseconds as /Date(n)/; for example, 1234 gives "/Date(1234)/". Locale.US
        // keeps %d in ASCII digits whatever the device language.
        return String.format(Locale.US, "/Date(%d)/", millis);
    }

    public void removeAccessToken(final ICallbackApiServer20 callback) {
        // Waits for a valid token first, so the server receives current tokens; removeTokens then
        // clears the local store whatever the reply is.
        if (waitForToken(ApiRequestType.REMOVE_ACCESS_TOKEN, () -> removeAccessToken(callback), callback)) {
            return;
        }
        RemoveAccessToken.Request request = new RemoveAccessToken.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        send(service().removeAccessToken(request), RemoveAccessToken.Response.class, removeTokens(callback));
    }

    /**
     * No login and no token wait: the account is named by the account string and phoneNum, which
     * goes into setPhonwNum, next to the client credentials.
     */
    public void resetPassword(final String account, final String phoneNum, final ICallbackApiServer20 callback) {
        ResetPassword.Request request = new ResetPassword.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setAccount(account);
        request.setPhonwNum(phoneNum);
        send(service().resetPassword(request), ResetPassword.Response.class, callback);
    }

    /**
     * Sent without a login; languageCode is passed through unchanged with the email address.
     */
    public void requestAuthCodeEmailForPasswordChanging(final String email, final String languageCode, final ICallbackApiServer20 callback) {
        RequestAuthCodeEmailForPasswordChanging.Request request = new RequestAuthCodeEmailForPasswordChanging.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setEmailAddr(email);
        request.setLanguageCode(languageCode);
        send(service().requestAuthCodeEmailForPasswordChanging(request), RequestAuthCodeEmailForPasswordChanging.Response.class, callback);
    }

    /**
     * A null phoneLocNum is sent as 0. The call needs no login and so never waits for a token.
     */
    public void requestAuthCodeSmsForPasswordChanging(final Integer phoneLocNum, final String phoneNum, final String languageCode, final ICallbackApiServer20 callback) {
        RequestAuthCodeSmsForPasswordChanging.Request request = new RequestAuthCodeSmsForPasswordChanging.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setPhoneLocNum(phoneLocNum == null ? 0 : phoneLocNum);
        request.setPhoneNum(phoneNum);
        request.setLanguageCode(languageCode);
        send(service().requestAuthCodeSmsForPasswordChanging(request), RequestAuthCodeSmsForPasswordChanging.Response.class, callback);
    }

    /**
     * Used without a login: email or phone name the account, serverSign is passed through
     * unchanged, and a null phoneLocNum becomes 0 as in the SMS request.
     */
    public void changePassword(final String email, final Integer phoneLocNum, final String phoneNum, final String serverSign, final String newPassword, final ICallbackApiServer20 callback) {
        ChangePassword.Request request = new ChangePassword.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setEmailAddr(email);
        request.setPhoneLocNum(phoneLocNum == null ? 0 : phoneLocNum);
        request.setPhoneNum(phoneNum);
        request.setServerSign(serverSign);
        request.setNewPassword(newPassword);
        send(service().changePassword(request), ChangePassword.Response.class, callback);
    }

    /**
     * phoneLocNum is handed to the request as given, null included, together with the email and
     * phone number.
     */
    public void requestAccountExistence(final String email, final Integer phoneLocNum, final String phoneNum, final ICallbackApiServer20 callback) {
        RequestAccountExistence.Request request = new RequestAccountExistence.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setEmailAddr(email);
        request.setPhoneLocNum(phoneLocNum);
        request.setPhoneNum(phoneNum);
        send(service().requestAccountExistence(request), RequestAccountExistence.Response.class, callback);
    }

    /**
     * Same client-credential shape as requestAuthCodeEmailForPasswordChanging, with the same email
     * and language fields.
     */
    public void requestAuthCodeEmail(final String email, final String languageCode, final ICallbackApiServer20 callback) {
        RequestAuthCodeEmail.Request request = new RequestAuthCodeEmail.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setEmailAddr(email);
        request.setLanguageCode(languageCode);
        send(service().requestAuthCodeEmail(request), RequestAuthCodeEmail.Response.class, callback);
    }

    /**
     * phoneLocNum is a primitive int here, so a null cannot reach the request.
     */
    public void requestAuthCodeSms(final int phoneLocNum, final String phoneNum, final String languageCode, final ICallbackApiServer20 callback) {
        RequestAuthCodeSms.Request request = new RequestAuthCodeSms.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setPhoneLocNum(phoneLocNum);
        request.setPhoneNum(phoneNum);
        request.setLanguageCode(languageCode);
        send(service().requestAuthCodeSms(request), RequestAuthCodeSms.Response.class, callback);
    }

    /**
     * Sends the email and the authCode as given; there is no token wait, since no login is needed.
     */
    public void verifyAuthCodeEmail(final String email, final String authCode, final ICallbackApiServer20 callback) {
        VerifyAuthCodeEmail.Request request = new VerifyAuthCodeEmail.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setEmailAddr(email);
        request.setAuthCode(authCode);
        send(service().verifyAuthCodeEmail(request), VerifyAuthCodeEmail.Response.class, callback);
    }

    /**
     * SMS counterpart of verifyAuthCodeEmail, keyed by phoneLocNum and phoneNum.
     */
    public void verifyAuthCodeSms(final int phoneLocNum, final String phoneNum, final String authCode, final ICallbackApiServer20 callback) {
        VerifyAuthCodeSms.Request request = new VerifyAuthCodeSms.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setPhoneLocNum(phoneLocNum);
        request.setPhoneNum(phoneNum);
        request.setAuthCode(authCode);
        send(service().verifyAuthCodeSms(request), VerifyAuthCodeSms.Response.class, callback);
    }

    /**
     * Copies every RegisterUserData field one to one. The auth type comes from getAuthTypeSrc, and
     * the email and phone signatures and the external access token go through unchanged.
     */
    public void registerUser(final RegisterUserData data, final ICallbackApiServer20 callback) {
        RegisterUser.Request request = new RegisterUser.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setAccount(data.getAccount());
        request.setPassword(data.getPassword());
        request.setAuthType(data.getAuthTypeSrc());
        request.setName(data.getName());
        request.setGender(data.getGender());
        request.setAge(data.getAge());
        request.setAgreementMask(data.getAgreementMask());
        request.setLanguageCode(data.getLanguageCode());
        request.setPhoneLocNum(data.getPhoneLocNum());
        request.setPhoneNum(data.getPhoneNum());
        request.setEmailSignature(data.getEmailSignature());
        request.setPhoneSignature(data.getPhoneSignature());
        request.setExtServiceAccessToken(data.getExtServiceAccessToken());
        send(service().registerUser(request), RegisterUser.Response.class, callback);
    }

    /**
     * Carries no credentials at all, only the fixed Android OS value and the current appType.
     */
    public void requestVersionCheck(final ICallbackApiServer20 callback) {
        RequestVersionCheck.Request request = new RequestVersionCheck.Request();
        request.setOs(ClientOsType.getValue(ClientOsType.ANDROID));
        request.setAppType(AppType.getValue(appType));
        send(service().requestVersionCheck(request), RequestVersionCheck.Response.class, callback);
    }

    public void requestServerEnv(final ICallbackApiServer20 callback) {
        // A token call with no arguments of its own: args holds just the callback, which
        // waitForToken takes as the last element.
        if (waitForToken(ApiRequestType.REQUEST_SERVER_ENV, () -> requestServerEnv(callback), callback)) {
            return;
        }
        RequestServerEnv.Request request = new RequestServerEnv.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        send(service().requestServerEnv(request), RequestServerEnv.Response.class, callback);
    }

    public void updateAppInfo(final UpdateAppInfoData data, final ICallbackApiServer20 callback) {
        if (waitForToken(ApiRequestType.UPDATE_APP_INFO, () -> updateAppInfo(data, callback), data, callback)) {
            return;
        }
        // appType and the Android OS value come from this class, and the device fields come from
        // data; the user tokens are read after any wait.
        UpdateAppInfo.Request request = new UpdateAppInfo.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDeviceToken(data.getDeviceToken());
        request.setAppType(AppType.getValue(appType));
        request.setAppVer(data.getAppVer());
        request.setOs(ClientOsType.getValue(ClientOsType.ANDROID));
        request.setOsVer(data.getOsVer());
        request.settManuf(data.gettManuf());
        request.settModel(data.gettModel());
        send(service().updateAppInfo(request), UpdateAppInfo.Response.class, callback);
    }

    public void requestMyUserInfo(final ICallbackApiServer20 callback) {
        // Tokens only; the Response reaches the callback whatever its result type.
        if (waitForToken(ApiRequestType.REQUEST_MY_USER_INFO, () -> requestMyUserInfo(callback), callback)) {
            return;
        }
        RequestMyUserInfo.Request request = new RequestMyUserInfo.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        send(service().requestMyUserInfo(request), RequestMyUserInfo.Response.class, callback);
    }

    public void updateMyUserInfo(final UpdateMyUserInfoData data, final ICallbackApiServer20 callback) {
        if (waitForToken(ApiRequestType.UPDATE_MY_USER_INFO, () -> updateMyUserInfo(data, callback), data, callback)) {
            return;
        }
        // Copies the password, profile, language, agreement and phone fields from data into the
        // request as the data object holds them.
        UpdateMyUserInfo.Request request = new UpdateMyUserInfo.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setPassword(data.getPassword());
        request.setName(data.getName());
        request.setGender(data.getGender());
        request.setAge(data.getAge());
        request.setAgreementMask(data.getAgreementMask());
        request.setLanguageCode(data.getLanguageCode());
        request.setProfileUrl(data.getProfileUrl());
        request.setPhoneNum(data.getPhoneNum());
        request.setPhoneLocNum(data.getPhoneLocNum());
        request.setPhoneSignature(data.getPhoneSignature());
        send(service().updateMyUserInfo(request), UpdateMyUserInfo.Response.class, callback);
    }

    public void updateMyUserInfoToast(final UpdateMyUserInfoData data, final ICallbackApiServer20 callback) {
        // Fills the same fields as updateMyUserInfo, but goes to the Toast endpoint and parks
        // under its own request type.
        if (waitForToken(ApiRequestType.UPDATE_MY_USER_INFO_TOAST, () -> updateMyUserInfoToast(data, callback), data, callback)) {
            return;
        }
        UpdateMyUserInfoToast.Request request = new UpdateMyUserInfoToast.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setPassword(data.getPassword());
        request.setName(data.getName());
        request.setGender(data.getGender());
        request.setAge(data.getAge());
        request.setAgreementMask(data.getAgreementMask());
        request.setLanguageCode(data.getLanguageCode());
        request.setProfileUrl(data.getProfileUrl());
        request.setPhoneNum(data.getPhoneNum());
        request.setPhoneLocNum(data.getPhoneLocNum());
        request.setPhoneSignature(data.getPhoneSignature());
        send(service().updateMyUserInfoToast(request), UpdateMyUserInfoToast.Response.class, callback);
    }

    public void withdrawUser(final ICallbackApiServer20 callback) {
        // Unlike removeAccessToken, this method leaves the stored tokens in place whatever the
        // reply.
        if (waitForToken(ApiRequestType.WITHDRAW_USER, () -> withdrawUser(callback), callback)) {
            return;
        }
        WithdrawUser.Request request = new WithdrawUser.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        send(service().withdrawUser(request), WithdrawUser.Response.class, callback);
    }

    public void verifyPassword(final String password, final ICallbackApiServer20 callback) {
        // The password is held by the resend lambda and the ApiCmdData until the token has been
        // renewed.
        if (waitForToken(ApiRequestType.VERIFY_PASSWORD, () -> verifyPassword(password, callback), password, callback)) {
            return;
        }
        VerifyPassword.Request request = new VerifyPassword.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setPassword(password);
        send(service().verifyPassword(request), VerifyPassword.Response.class, callback);
    }

    public void putDebugMessage(final int msgType, final int customDataInt32, final long customDataInt64, final String msg, final ICallbackApiServer20 callback) {
        PutDebugMessage.Request request = new PutDebugMessage.Request();
        request.setMsgType(msgType);
        // msgTime is the current device time in the dotNetDate form; the request carries no user
        // or client credentials and never waits.
        request.setMsgTime(dotNetDate(System.currentTimeMillis()));
        request.setOs(ClientOsType.getValue(ClientOsType.ANDROID));
        request.setMsg(msg);
        request.setCustomDataInt32(customDataInt32);
        request.setCustomDataInt64(customDataInt64);
        send(service().putDebugMessage(request), PutDebugMessage.Response.class, callback);
    }

    public void pushTestResult(final PushTestData data, final ICallbackApiServer20 callback) {
        // Every field, os included, comes from data, whereas the other requests set the OS value
        // to Android themselves.
        PushTestResult.Request request = new PushTestResult.Request();
        request.setMsgUid(data.getMsgUid());
        request.setAppVer(data.getAppVer());
        request.setExtData(data.getExtData());
        request.setOs(data.getOs());
        request.setOsVer(data.getOsVer());
        request.settModel(data.gettModel());
        request.settVendor(data.gettVendor());
        send(service().pushTestResult(request), PushTestResult.Response.class, callback);
    }

    public void requestNfcId(final long userId, final ICallbackApiServer20 callback) {
        // userId is boxed into the args array when the call has to wait.
        if (waitForToken(ApiRequestType.REQUEST_NFC_ID, () -> requestNfcId(userId, callback), userId, callback)) {
            return;
        }
        RequestNfcId.Request request = new RequestNfcId.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setUserId(userId);
        send(service().requestNfcId(request), RequestNfcId.Response.class, callback);
    }

    public void updateAppConfig(final AppConfigModel config, final ICallbackApiServer20 callback) {
        if (waitForToken(ApiRequestType.UPDATE_APP_CONFIG, () -> updateAppConfig(config, callback), config, callback)) {
            return;
        }
        // Copies seven settings from config after the two tokens, each as the model holds it.
        UpdateAppConfig.Request request = new UpdateAppConfig.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setUseFingerprint(config.getUseFingerprint());
        request.setFavDoorId(config.getFavDoorId());
        request.setUseNoti(config.getUseNoti());
        request.setUseNotiBarWidget(config.getUseNotiBarWidget());
        request.setUseSmartNfc(config.getUseSmartNfc());
        request.setNotibarWidgetType(config.getNotiBarWidgetType());
        request.setNotiBarWidgetBackColorType(config.getNotiBarWidgetBackColorType());
        send(service().updateAppConfig(request), UpdateAppConfig.Response.class, callback);
    }

    public void requestAppConfig(final ICallbackApiServer20 callback) {
        // Tokens only; the settings come back in the Response for the caller to read.
        if (waitForToken(ApiRequestType.REQUEST_APP_CONFIG, () -> requestAppConfig(callback), callback)) {
            return;
        }
        RequestAppConfig.Request request = new RequestAppConfig.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        send(service().requestAppConfig(request), RequestAppConfig.Response.class, callback);
    }

    public void removeAppConfig(final ICallbackApiServer20 callback) {
        // Tokens only; parked under REMOVE_APP_CONFIG when the token has expired.
        if (waitForToken(ApiRequestType.REMOVE_APP_CONFIG, () -> removeAppConfig(callback), callback)) {
            return;
        }
        RemoveAppConfig.Request request = new RemoveAppConfig.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        send(service().removeAppConfig(request), RemoveAppConfig.Response.class, callback);
    }

    public void updateAppConfigForDoor(final long doorId, final AppConfigForDoorModel config, final ICallbackApiServer20 callback) {
        if (waitForToken(ApiRequestType.UPDATE_APP_CONFIG_FOR_DOOR, () -> updateAppConfigForDoor(doorId, config, callback), doorId, config, callback)) {
            return;
        }
        // doorId is set apart from config. Ten settings are copied, five under the smartOpen names
        // and five under the magicTouch names, as the setters stand.
        UpdateAppConfigForDoor.Request request = new UpdateAppConfigForDoor.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        request.setUseSmartOpen(config.getUseSmartOpen());
        request.setSmartOpenSensitivity(config.getSmartOpenSensitivity());
        request.setSmartOpenRage(config.getSmartOpenRage());
        request.setSmartOpenDuration(config.getSmartOpenDuration());
        request.setSmartOpenNotify(config.getSmartOpenNotify());
        request.setUseMagicTouch(config.getUseMagicTouch());
        request.setMagicTouchSensitivity(config.getMagicTouchSensitivity());
        request.setMagicTouchRange(config.getMagicTouchRange());
        request.setMagicTouchDuration(config.getMagicTouchDuration());
        request.setMagicTouchNotify(config.getMagicTouchNotify());
        send(service().updateAppConfigForDoor(request), UpdateAppConfigForDoor.Response.class, callback);
    }

    public void requestAppConfigForDoor(final long doorId, final ICallbackApiServer20 callback) {
        // Per-door counterpart of requestAppConfig, keyed by doorId.
        if (waitForToken(ApiRequestType.REQUEST_APP_CONFIG_FOR_DOOR, () -> requestAppConfigForDoor(doorId, callback), doorId, callback)) {
            return;
        }
        RequestAppConfigForDoor.Request request = new RequestAppConfigForDoor.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestAppConfigForDoor(request), RequestAppConfigForDoor.Response.class, callback);
    }

    public void requestAppConfigForDoorList(final ICallbackApiServer20 callback) {
        // Sent with tokens only, unlike the per-door request, which adds a doorId.
        if (waitForToken(ApiRequestType.REQUEST_APP_CONFIG_FOR_DOOR_LIST, () -> requestAppConfigForDoorList(callback), callback)) {
            return;
        }
        RequestAppConfigForDoorList.Request request = new RequestAppConfigForDoorList.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        send(service().requestAppConfigForDoorList(request), RequestAppConfigForDoorList.Response.class, callback);
    }

    public void removeAppConfigForDoor(final long doorId, final ICallbackApiServer20 callback) {
        // Removes the settings for one doorId; when the token has expired, doorId and the callback
        // are parked.
        if (waitForToken(ApiRequestType.REMOVE_APP_CONFIG_FOR_DOOR, () -> removeAppConfigForDoor(doorId, callback), doorId, callback)) {
            return;
        }
        RemoveAppConfigForDoor.Request request = new RemoveAppConfigForDoor.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().removeAppConfigForDoor(request), RemoveAppConfigForDoor.Response.class, callback);
    }

    public void requestDoorLockInfo(final Long doorLockId, final String serialNum, final ICallbackApiServer20 callback) {
        // doorLockId is a boxed Long, so a null reaches the request as is; serialNum is sent
        // beside it.
        if (waitForToken(ApiRequestType.REQUEST_DOOR_LOCK_INFO, () -> requestDoorLockInfo(doorLockId, serialNum, callback), doorLockId, serialNum, callback)) {
            return;
        }
        RequestDoorLockInfo.Request request = new RequestDoorLockInfo.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorLockId(doorLockId);
        request.setSerialNum(serialNum);
        send(service().requestDoorLockInfo(request), RequestDoorLockInfo.Response.class, callback);
    }

    public void registerDoor(final RegisterDoorData data, final ICallbackApiServer20 callback) {
        if (waitForToken(ApiRequestType.REGISTER_DOOR, () -> registerDoor(data, callback), data, callback)) {
            return;
        }
        // The name and location come from data together with the doorLockId.
        RegisterDoor.Request request = new RegisterDoor.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorLockId(data.getDoorLockId());
        request.setName(data.getName());
        request.setLocLat(data.getLocLat());
        request.setLocLong(data.getLocLong());
        send(service().registerDoor(request), RegisterDoor.Response.class, callback);
    }

    public void requestDoorInfo(final long doorId, final ICallbackApiServer20 callback) {
        // Looks up one door by doorId with the user's tokens.
        if (waitForToken(ApiRequestType.REQUEST_DOOR_INFO, () -> requestDoorInfo(doorId, callback), doorId, callback)) {
            return;
        }
        RequestDoorInfo.Request request = new RequestDoorInfo.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestDoorInfo(request), RequestDoorInfo.Response.class, callback);
    }

    public void updateDoorInfo(final UpdateDoorData data, final ICallbackApiServer20 callback) {
        if (waitForToken(ApiRequestType.UPDATE_DOOR_INFO, () -> updateDoorInfo(data, callback), data, callback)) {
            return;
        }
        // Same fields as registerDoor, but keyed by doorId instead of doorLockId.
        UpdateDoorInfo.Request request = new UpdateDoorInfo.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(data.getDoorId());
        request.setName(data.getName());
        request.setLocLat(data.getLocLat());
        request.setLocLong(data.getLocLong());
        send(service().updateDoorInfo(request), UpdateDoorInfo.Response.class, callback);
    }

    public void removeDoorData(final long doorId, final ICallbackApiServer20 callback) {
        // The method name differs from the endpoint: it calls removeDoor on the service and parks
        // under REMOVE_DOOR.
        if (waitForToken(ApiRequestType.REMOVE_DOOR, () -> removeDoorData(doorId, callback), doorId, callback)) {
            return;
        }
        RemoveDoor.Request request = new RemoveDoor.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().removeDoor(request), RemoveDoor.Response.class, callback);
    }

    public void requestDoorPermissions(final ICallbackApiServer20 callback) {
        // Tokens only; parked under REQUEST_DOOR_PERMISSIONS when the token has expired.
        if (waitForToken(ApiRequestType.REQUEST_DOOR_PERMISSIONS, () -> requestDoorPermissions(callback), callback)) {
            return;
        }
        RequestDoorPermissions.Request request = new RequestDoorPermissions.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        send(service().requestDoorPermissions(request), RequestDoorPermissions.Response.class, callback);
    }

    public void requestDoorPermissionsForDoor(final long doorId, final ICallbackApiServer20 callback) {
        // Same as requestDoorPermissions, limited to one doorId.
        if (waitForToken(ApiRequestType.REQUEST_DOOR_PERMISSIONS_FOR_DOOR, () -> requestDoorPermissionsForDoor(doorId, callback), doorId, callback)) {
            return;
        }
        RequestDoorPermissionsForDoor.Request request = new RequestDoorPermissionsForDoor.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestDoorPermissionsForDoor(request), RequestDoorPermissionsForDoor.Response.class, callback);
    }

    public void updateDoorPermission(final UpdateDoorPermissionData data, final ICallbackApiServer20 callback) {
        if (waitForToken(ApiRequestType.UPDATE_DOOR_PERMISSION, () -> updateDoorPermission(data, callback), data, callback)) {
            return;
        }
        // Copies ten fields from data; the two periods come from getPeriodFrSrc and
        // getPeriodToSrc.
        UpdateDoorPermission.Request request = new UpdateDoorPermission.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(data.getDoorId());
        request.setTargetUserId(data.getTargetUserId());
        request.setPermOption(data.getPermOption());
        request.setUserType(data.getUserType());
        request.setAccessWeek(data.getAccessWeek());
        request.setPeriodFr(data.getPeriodFrSrc());
        request.setPeriodTo(data.getPeriodToSrc());
        request.setAllowedTime(data.getAllowedTime());
        request.setUserActivation(data.getUserActivation());
        request.setDoorActLogConfig(data.getDoorActLogConfig());
        send(service().updateDoorPermission(request), UpdateDoorPermission.Response.class, callback);
    }

    public void removePermissionFromDoor(final long userIdToRemove, final long doorId, final ICallbackApiServer20 callback) {
        // Both ids are longs, userIdToRemove before doorId, so swapping them at a call site still
        // compiles.
        if (waitForToken(ApiRequestType.REMOVE_PERMISSION_FROM_DOOR, () -> removePermissionFromDoor(userIdToRemove, doorId, callback), userIdToRemove, doorId, callback)) {
            return;
        }
        RemovePermissionFromDoor.Request request = new RemovePermissionFromDoor.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setUserIdToRemove(userIdToRemove);
        request.setDoorId(doorId);
        send(service().removePermissionFromDoor(request), RemovePermissionFromDoor.Response.class, callback);
    }

    public void addUser(final AddUserData data, final ICallbackApiServer20 callback) {
        if (waitForToken(ApiRequestType.ADD_USER, () -> addUser(data, callback), data, callback)) {
            return;
        }
        // The added user is named by phoneNum and phoneLocNum; the periods use the plain getters,
        // unlike updateDoorPermission.
        AddUser.Request request = new AddUser.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(data.getDoorId());
        request.setUserType(data.getUserType());
        request.setPhoneNum(data.getPhoneNum());
        request.setPhoneLocNum(data.getPhoneLocNum());
        request.setPeriodFr(data.getPeriodFr());
        request.setPeriodTo(data.getPeriodTo());
        request.setAccessWeek(data.getAccessWeek());
        request.setAllowedTime(data.getAllowedTime());
        send(service().addUser(request), AddUser.Response.class, callback);
    }

    public void addUserToast(final AddUserData data, final ICallbackApiServer20 callback) {
        // Same as addUser, except that the user is named by email and the Toast endpoint is used.
        if (waitForToken(ApiRequestType.ADD_USER_TOAST, () -> addUserToast(data, callback), data, callback)) {
            return;
        }
        AddUserToast.Request request = new AddUserToast.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(data.getDoorId());
        request.setUserType(data.getUserType());
        request.setEmail(data.getEmail());
        request.setPeriodFr(data.getPeriodFr());
        request.setPeriodTo(data.getPeriodTo());
        request.setAccessWeek(data.getAccessWeek());
        request.setAllowedTime(data.getAllowedTime());
        send(service().addUserToast(request), AddUserToast.Response.class, callback);
    }

    public void requestUserAddition(final ICallbackApiServer20 callback) {
        // Tokens only; the callback receives the Response unchecked.
        if (waitForToken(ApiRequestType.REQUEST_USER_ADDITION, () -> requestUserAddition(callback), callback)) {
            return;
        }
        RequestUserAddition.Request request = new RequestUserAddition.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        send(service().requestUserAddition(request), RequestUserAddition.Response.class, callback);
    }

    public void removeUserAddition(final int phoneLocNum, final String phoneNum, final long doorId, final ICallbackApiServer20 callback) {
        // The user is named by phone, as in addUser; the int, String and long arguments are boxed
        // into args when the call waits.
        if (waitForToken(ApiRequestType.REMOVE_USER_ADDITION, () -> removeUserAddition(phoneLocNum, phoneNum, doorId, callback), phoneLocNum, phoneNum, doorId, callback)) {
            return;
        }
        RemoveUserAddition.Request request = new RemoveUserAddition.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setPhoneLocNum(phoneLocNum);
        request.setPhoneNum(phoneNum);
        request.setDoorId(doorId);
        send(service().removeUserAddition(request), RemoveUserAddition.Response.class, callback);
    }

    public void removeUserAdditionToast(final String email, final long doorId, final ICallbackApiServer20 callback) {
        // Email form of removeUserAddition, sent to the Toast endpoint.
        if (waitForToken(ApiRequestType.REMOVE_USER_ADDITION_TOAST, () -> removeUserAdditionToast(email, doorId, callback), email, doorId, callback)) {
            return;
        }
        RemoveUserAdditionToast.Request request = new RemoveUserAdditionToast.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setEmail(email);
        request.setDoorId(doorId);
        send(service().removeUserAdditionToast(request), RemoveUserAdditionToast.Response.class, callback);
    }

    public void registerTmpDoorKey(final RegisterTmpDoorKeyData data, final ICallbackApiServer20 callback) {
        // Sends doorId, the key name and the two Src periods from data.
        if (waitForToken(ApiRequestType.REGISTER_TMP_DOOR_KEY, () -> registerTmpDoorKey(data, callback), data, callback)) {
            return;
        }
        RegisterTmpDoorKey.Request request = new RegisterTmpDoorKey.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(data.getDoorId());
        request.setTmpDoorKeyName(data.getTmpDoorKeyName());
        request.setPeriodFr(data.getPeriodFrSrc());
        request.setPeriodTo(data.getPeriodToSrc());
        send(service().registerTmpDoorKey(request), RegisterTmpDoorKey.Response.class, callback);
    }

    public void requestTmpDoorKeyList(final long doorId, final ICallbackApiServer20 callback) {
        // Lists the keys of one doorId with the user's tokens.
        if (waitForToken(ApiRequestType.REQUEST_TMP_DOOR_KEY_LIST, () -> requestTmpDoorKeyList(doorId, callback), doorId, callback)) {
            return;
        }
        RequestTmpDoorKeyList.Request request = new RequestTmpDoorKeyList.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestTmpDoorKeyList(request), RequestTmpDoorKeyList.Response.class, callback);
    }

    public void updateTmpDoorKey(final UpdateTmpDoorKeyData data, final ICallbackApiServer20 callback) {
        // Keyed by tmpDoorKeyId rather than doorId, with the same name and Src period fields as
        // registerTmpDoorKey.
        if (waitForToken(ApiRequestType.UPDATE_TMP_DOOR_KEY, () -> updateTmpDoorKey(data, callback), data, callback)) {
            return;
        }
        UpdateTmpDoorKey.Request request = new UpdateTmpDoorKey.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setTmpDoorKeyId(data.getTmpDoorKeyId());
        request.setTmpDoorKeyName(data.getTmpDoorKeyName());
        request.setPeriodFr(data.getPeriodFrSrc());
        request.setPeriodTo(data.getPeriodToSrc());
        send(service().updateTmpDoorKey(request), UpdateTmpDoorKey.Response.class, callback);
    }

    public void removeTmpDoorKey(final long tmpDoorKeyId, final ICallbackApiServer20 callback) {
        // Removes one key by tmpDoorKeyId; the id is boxed into args if the call waits.
        if (waitForToken(ApiRequestType.REMOVE_TMP_DOOR_KEY, () -> removeTmpDoorKey(tmpDoorKeyId, callback), tmpDoorKeyId, callback)) {
            return;
        }
        RemoveTmpDoorKey.Request request = new RemoveTmpDoorKey.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setTmpDoorKeyId(tmpDoorKeyId);
        send(service().removeTmpDoorKey(request), RemoveTmpDoorKey.Response.class, callback);
    }

    /**
     * Sent with client credentials and the authCode only, so it works without a login and never
     * waits.
     */
    public void requestTmpDoorKeyByAuthCode(final String authCode, final ICallbackApiServer20 callback) {
        RequestTmpDoorKeyByAuthCode.Request request = new RequestTmpDoorKeyByAuthCode.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setAuthCode(authCode);
        send(service().requestTmpDoorKeyByAuthCode(request), RequestTmpDoorKeyByAuthCode.Response.class, callback);
    }

    public void putDoorActivityLog(final PutDoorActivityLogData data, final ICallbackApiServer20 callback) {
        // Copies six log fields from data, actTime included, as data gives them.
        if (waitForToken(ApiRequestType.PUT_DOOR_ACTIVITY_LOG, () -> putDoorActivityLog(data, callback), data, callback)) {
            return;
        }
        PutDoorActivityLog.Request request = new PutDoorActivityLog.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(data.getDoorId());
        request.setDoorName(data.getDoorName());
        request.setUserName(data.getUserName());
        request.setBtMac(data.getBtMac());
        request.setAction(data.getAction());
        request.setActTime(data.getActTime());
        send(service().putDoorActivityLog(request), PutDoorActivityLog.Response.class, callback);
    }

    /**
     * Login-free counterpart of putDoorActivityLog: client credentials replace the user tokens,
     * and the key name replaces the user name.
     */
    public void putDoorActivityLogForTmpDoorKey(final PutDoorActivityLogForTmpDoorKeyData data, final ICallbackApiServer20 callback) {
        PutDoorActivityLogForTmpDoorKey.Request request = new PutDoorActivityLogForTmpDoorKey.Request();
        request.setClientId(CLIENT_ID);
        request.setClientSecret(CLIENT_SECRET);
        request.setTmpDoorKeyName(data.getTmpDoorKeyName());
        request.setDoorId(data.getDoorId());
        request.setDoorName(data.getDoorName());
        request.setBtMac(data.getBtMac());
        request.setAction(data.getAction());
        request.setActTime(data.getActTime());
        send(service().putDoorActivityLogForTmpDoorKey(request), PutDoorActivityLogForTmpDoorKey.Response.class, callback);
    }

    public void requestDoorActivityLog(final RequestDoorActivityLogData data, final ICallbackApiServer20 callback) {
        // startTime, endTime, queryCount and seqNumTo go through from data unchanged.
        if (waitForToken(ApiRequestType.REQUEST_DOOR_ACTIVITY_LOG, () -> requestDoorActivityLog(data, callback), data, callback)) {
            return;
        }
        RequestDoorActivityLog.Request request = new RequestDoorActivityLog.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(data.getDoorId());
        request.setStartTime(data.getStartTime());
        request.setEndTime(data.getEndTime());
        request.setQueryCount(data.getQueryCount());
        request.setSeqNumTo(data.getSeqNumTo());
        send(service().requestDoorActivityLog(request), RequestDoorActivityLog.Response.class, callback);
    }

    public void registerOtpKey(final long doorId, final ICallbackApiServer20 callback) {
        // Registers for one doorId with the user's tokens; parked under REGISTER_OTP_KEY when the
        // token has expired.
        if (waitForToken(ApiRequestType.REGISTER_OTP_KEY, () -> registerOtpKey(doorId, callback), doorId, callback)) {
            return;
        }
        RegisterOtpKey.Request request = new RegisterOtpKey.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().registerOtpKey(request), RegisterOtpKey.Response.class, callback);
    }

    public void requestOtp(final long doorId, final ICallbackApiServer20 callback) {
        // Same shape as registerOtpKey, sent to the RequestOtp endpoint.
        if (waitForToken(ApiRequestType.REQUEST_OTP, () -> requestOtp(doorId, callback), doorId, callback)) {
            return;
        }
        RequestOtp.Request request = new RequestOtp.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestOtp(request), RequestOtp.Response.class, callback);
    }

    public void requestLinkBridgeToDoor(final long doorId, final long bridgeUid, final ICallbackApiServer20 callback) {
        // bridgeUid and doorId are both longs; doorId comes first both in the parameters and in
        // args.
        if (waitForToken(ApiRequestType.REQUEST_LINK_BRIDGE_TO_DOOR, () -> requestLinkBridgeToDoor(doorId, bridgeUid, callback), doorId, bridgeUid, callback)) {
            return;
        }
        RequestLinkBridgeToDoor.Request request = new RequestLinkBridgeToDoor.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        request.setBridgeUid(bridgeUid);
        send(service().requestLinkBridgeToDoor(request), RequestLinkBridgeToDoor.Response.class, callback);
    }

    public void requestUnlinkBridgeFromDoor(final long doorId, final ICallbackApiServer20 callback) {
        // Only doorId is needed to unlink; no bridgeUid is sent.
        if (waitForToken(ApiRequestType.REQUEST_UNLINK_BRIDGE_FROM_DOOR, () -> requestUnlinkBridgeFromDoor(doorId, callback), doorId, callback)) {
            return;
        }
        RequestUnlinkBridgeFromDoor.Request request = new RequestUnlinkBridgeFromDoor.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestUnlinkBridgeFromDoor(request), RequestUnlinkBridgeFromDoor.Response.class, callback);
    }

    public void requestDoorStatusByBridge(final long doorId, final ICallbackApiServer20 callback) {
        // Asks by doorId, unlike requestDoorStatus, which is keyed by a bridgeId.
        if (waitForToken(ApiRequestType.REQUEST_DOOR_STATUS_BY_BRIDGE, () -> requestDoorStatusByBridge(doorId, callback), doorId, callback)) {
            return;
        }
        RequestDoorStatusByBridge.Request request = new RequestDoorStatusByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestDoorStatusByBridge(request), RequestDoorStatusByBridge.Response.class, callback);
    }

    public void requestDoorOpenByBridge(final long doorId, final int openDuration, final ICallbackApiServer20 callback) {
        // openDuration is passed through with doorId; nothing here bounds it.
        if (waitForToken(ApiRequestType.REQUEST_DOOR_OPEN_BY_BRIDGE, () -> requestDoorOpenByBridge(doorId, openDuration, callback), doorId, openDuration, callback)) {
            return;
        }
        RequestDoorOpenByBridge.Request request = new RequestDoorOpenByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        request.setOpenDuration(openDuration);
        send(service().requestDoorOpenByBridge(request), RequestDoorOpenByBridge.Response.class, callback);
    }

    public void requestDoorCloseByBridge(final long doorId, final ICallbackApiServer20 callback) {
        // Counterpart of requestDoorOpenByBridge without a duration.
        if (waitForToken(ApiRequestType.REQUEST_DOOR_CLOSE_BY_BRIDGE, () -> requestDoorCloseByBridge(doorId, callback), doorId, callback)) {
            return;
        }
        RequestDoorCloseByBridge.Request request = new RequestDoorCloseByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestDoorCloseByBridge(request), RequestDoorCloseByBridge.Response.class, callback);
    }

    public void requestBankStatusByBridge(final long doorId, final ICallbackApiServer20 callback) {
        // doorId only, after the user's tokens.
        if (waitForToken(ApiRequestType.REQUEST_BANK_STATUS_BY_BRIDGE, () -> requestBankStatusByBridge(doorId, callback), doorId, callback)) {
            return;
        }
        RequestBankStatusByBridge.Request request = new RequestBankStatusByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestBankStatusByBridge(request), RequestBankStatusByBridge.Response.class, callback);
    }

    public void requestSetPasscodeByBridge(final long doorId, final int userNo, final String passcode, final ICallbackApiServer20 callback) {
        // userNo and the passcode string are sent as given, next to doorId.
        if (waitForToken(ApiRequestType.REQUEST_SET_PASSCODE_BY_BRIDGE, () -> requestSetPasscodeByBridge(doorId, userNo, passcode, callback), doorId, userNo, passcode, callback)) {
            return;
        }
        RequestSetPasscodeByBridge.Request request = new RequestSetPasscodeByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        request.setUserNo(userNo);
        request.setPasscode(passcode);
        send(service().requestSetPasscodeByBridge(request), RequestSetPasscodeByBridge.Response.class, callback);
    }

    public void requestSetPasscodeOldByBridge(final long doorId, final String passcode, final ICallbackApiServer20 callback) {
        // Like requestSetPasscodeByBridge, but without a userNo.
        if (waitForToken(ApiRequestType.REQUEST_SET_PASSCODE_OLD_BY_BRIDGE, () -> requestSetPasscodeOldByBridge(doorId, passcode, callback), doorId, passcode, callback)) {
            return;
        }
        RequestSetPasscodeOldByBridge.Request request = new RequestSetPasscodeOldByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        request.setPasscode(passcode);
        send(service().requestSetPasscodeOldByBridge(request), RequestSetPasscodeOldByBridge.Response.class, callback);
    }

    public void requestSetCardNoByBridge(final long doorId, final int userNo, final String cardNo, final ICallbackApiServer20 callback) {
        // cardNo is a String, passed through unchanged with userNo.
        if (waitForToken(ApiRequestType.REQUEST_SET_CARD_NO_BY_BRIDGE, () -> requestSetCardNoByBridge(doorId, userNo, cardNo, callback), doorId, userNo, cardNo, callback)) {
            return;
        }
        RequestSetCardNoByBridge.Request request = new RequestSetCardNoByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        request.setUserNo(userNo);
        request.setCardNo(cardNo);
        send(service().requestSetCardNoByBridge(request), RequestSetCardNoByBridge.Response.class, callback);
    }

    public void requestRemoveCardNoByBridge(final long doorId, final int userNo, final ICallbackApiServer20 callback) {
        // Removes by doorId and userNo; no card number is sent.
        if (waitForToken(ApiRequestType.REQUEST_REMOVE_CARD_NO_BY_BRIDGE, () -> requestRemoveCardNoByBridge(doorId, userNo, callback), doorId, userNo, callback)) {
            return;
        }
        RequestRemoveCardNoByBridge.Request request = new RequestRemoveCardNoByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        request.setUserNo(userNo);
        send(service().requestRemoveCardNoByBridge(request), RequestRemoveCardNoByBridge.Response.class, callback);
    }

    public void requestRemovePasscodeByBridge(final long doorId, final int userNo, final ICallbackApiServer20 callback) {
        // Passcode counterpart of requestRemoveCardNoByBridge.
        if (waitForToken(ApiRequestType.REQUEST_REMOVE_PASSCODE_BY_BRIDGE, () -> requestRemovePasscodeByBridge(doorId, userNo, callback), doorId, userNo, callback)) {
            return;
        }
        RequestRemovePasscodeByBridge.Request request = new RequestRemovePasscodeByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        request.setUserNo(userNo);
        send(service().requestRemovePasscodeByBridge(request), RequestRemovePasscodeByBridge.Response.class, callback);
    }

    public void requestGetPasscodeByBridge(final long doorId, final int userNo, final ICallbackApiServer20 callback) {
        // Same doorId and userNo fields as the remove request; the passcode comes back in the
        // Response.
        if (waitForToken(ApiRequestType.REQUEST_GET_PASSCODE_BY_BRIDGE, () -> requestGetPasscodeByBridge(doorId, userNo, callback), doorId, userNo, callback)) {
            return;
        }
        RequestGetPasscodeByBridge.Request request = new RequestGetPasscodeByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        request.setUserNo(userNo);
        send(service().requestGetPasscodeByBridge(request), RequestGetPasscodeByBridge.Response.class, callback);
    }

    public void requestSet1TimePasscodeByBridge(final long doorId, final String passcode1Time, final ICallbackApiServer20 callback) {
        // passcode1Time is sent as given, with no userNo.
        if (waitForToken(ApiRequestType.REQUEST_SET_1_TIME_PASSCODE_BY_BRIDGE, () -> requestSet1TimePasscodeByBridge(doorId, passcode1Time, callback), doorId, passcode1Time, callback)) {
            return;
        }
        RequestSet1TimePasscodeByBridge.Request request = new RequestSet1TimePasscodeByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        request.setPasscode1Time(passcode1Time);
        send(service().requestSet1TimePasscodeByBridge(request), RequestSet1TimePasscodeByBridge.Response.class, callback);
    }

    public void requestSetOtpTimeByBridge(final long doorId, final ICallbackApiServer20 callback) {
        // doorId only; parked under REQUEST_SET_OTP_TIME_BY_BRIDGE when the token has expired.
        if (waitForToken(ApiRequestType.REQUEST_SET_OTP_TIME_BY_BRIDGE, () -> requestSetOtpTimeByBridge(doorId, callback), doorId, callback)) {
            return;
        }
        RequestSetOtpTimeByBridge.Request request = new RequestSetOtpTimeByBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestSetOtpTimeByBridge(request), RequestSetOtpTimeByBridge.Response.class, callback);
    }

    public void registerBridge(final String serialNo, final String name, final ICallbackApiServer20 callback) {
        // serialNo and name are sent as given with the user's tokens.
        if (waitForToken(ApiRequestType.REGISTER_BRIDGE, () -> registerBridge(serialNo, name, callback), serialNo, name, callback)) {
            return;
        }
        RegisterBridge.Request request = new RegisterBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setSerialNo(serialNo);
        request.setName(name);
        send(service().registerBridge(request), RegisterBridge.Response.class, callback);
    }

    public void registerSwBridge(final String serialNo, final String name, final String pushToken, final ICallbackApiServer20 callback) {
        // Same as registerBridge, plus pushToken.
        if (waitForToken(ApiRequestType.REGISTER_SW_BRIDGE, () -> registerSwBridge(serialNo, name, pushToken, callback), serialNo, name, pushToken, callback)) {
            return;
        }
        RegisterSwBridge.Request request = new RegisterSwBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setSerialNo(serialNo);
        request.setName(name);
        request.setPushToken(pushToken);
        send(service().registerSwBridge(request), RegisterSwBridge.Response.class, callback);
    }

    public void removeBridge(final long bridgeUid, final ICallbackApiServer20 callback) {
        // Removes by bridgeUid; the long is boxed into args if the call waits.
        if (waitForToken(ApiRequestType.REMOVE_BRIDGE, () -> removeBridge(bridgeUid, callback), bridgeUid, callback)) {
            return;
        }
        RemoveBridge.Request request = new RemoveBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setBridgeUid(bridgeUid);
        send(service().removeBridge(request), RemoveBridge.Response.class, callback);
    }

    public void requestBridgeList(final ICallbackApiServer20 callback) {
        // Tokens only; the list comes back in the Response.
        if (waitForToken(ApiRequestType.REQUEST_BRIDGE_LIST, () -> requestBridgeList(callback), callback)) {
            return;
        }
        RequestBridgeList.Request request = new RequestBridgeList.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        send(service().requestBridgeList(request), RequestBridgeList.Response.class, callback);
    }

    public void updateBridge(final long bridgeUid, final String name, final ICallbackApiServer20 callback) {
        // Renames the bridge with the given bridgeUid; only the name is changed in the request.
        if (waitForToken(ApiRequestType.UPDATE_BRIDGE, () -> updateBridge(bridgeUid, name, callback), bridgeUid, name, callback)) {
            return;
        }
        UpdateBridge.Request request = new UpdateBridge.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setBridgeUid(bridgeUid);
        request.setName(name);
        send(service().updateBridge(request), UpdateBridge.Response.class, callback);
    }

    public void requestBridgeResult(final long cmdUid, final ICallbackApiServer20 callback) {
        // Keyed by cmdUid, not by a bridge or door id.
        if (waitForToken(ApiRequestType.REQUEST_BRIDGE_RESULT, () -> requestBridgeResult(cmdUid, callback), cmdUid, callback)) {
            return;
        }
        RequestBridgeResult.Request request = new RequestBridgeResult.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setCmdUid(cmdUid);
        send(service().requestBridgeResult(request), RequestBridgeResult.Response.class, callback);
    }

    public void requestBridgeInfo(final long bridgeUid, final ICallbackApiServer20 callback) {
        // bridgeUid only, after the user's tokens.
        if (waitForToken(ApiRequestType.REQUEST_BRIDGE_INFO, () -> requestBridgeInfo(bridgeUid, callback), bridgeUid, callback)) {
            return;
        }
        RequestBridgeInfo.Request request = new RequestBridgeInfo.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setBridgeUid(bridgeUid);
        send(service().requestBridgeInfo(request), RequestBridgeInfo.Response.class, callback);
    }

    public void requestDeviceOta(final long bridgeUid, final ICallbackApiServer20 callback) {
        // Same shape as requestBridgeInfo, sent to the RequestDeviceOta endpoint.
        if (waitForToken(ApiRequestType.REQUEST_DEVICE_OTA, () -> requestDeviceOta(bridgeUid, callback), bridgeUid, callback)) {
            return;
        }
        RequestDeviceOta.Request request = new RequestDeviceOta.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setBridgeUid(bridgeUid);
        send(service().requestDeviceOta(request), RequestDeviceOta.Response.class, callback);
    }

    public void requestBridgeReset(final long bridgeUid, final ICallbackApiServer20 callback) {
        // Same shape again, sent to the RequestBridgeReset endpoint under its own request type.
        if (waitForToken(ApiRequestType.REQUEST_BRIDGE_RESET, () -> requestBridgeReset(bridgeUid, callback), bridgeUid, callback)) {
            return;
        }
        RequestBridgeReset.Request request = new RequestBridgeReset.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setBridgeUid(bridgeUid);
        send(service().requestBridgeReset(request), RequestBridgeReset.Response.class, callback);
    }

    public void requestBridgeExistance(final String serialNo, final ICallbackApiServer20 callback) {
        // Checks by serialNo rather than bridgeUid.
        if (waitForToken(ApiRequestType.REQUEST_BRIDGE_EXISTANCE, () -> requestBridgeExistance(serialNo, callback), serialNo, callback)) {
            return;
        }
        RequestBridgeExistance.Request request = new RequestBridgeExistance.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setSerialNo(serialNo);
        send(service().requestBridgeExistance(request), RequestBridgeExistance.Response.class, callback);
    }

    public void requestNewBridgeFirmwareVer(final long bridgeUid, final ICallbackApiServer20 callback) {
        // bridgeUid only; the version comes back in the Response.
        if (waitForToken(ApiRequestType.REQUEST_NEW_BRIDGE_FIRMWARE_VER, () -> requestNewBridgeFirmwareVer(bridgeUid, callback), bridgeUid, callback)) {
            return;
        }
        RequestNewBridgeFirmwareVer.Request request = new RequestNewBridgeFirmwareVer.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setBridgeUid(bridgeUid);
        send(service().requestNewBridgeFirmwareVer(request), RequestNewBridgeFirmwareVer.Response.class, callback);
    }

    public void updateSwBridgePushToken(final String serialNo, final String oldPushToken, final String newPushToken, final ICallbackApiServer20 callback) {
        // Carries no user tokens and no client credentials, so it never waits; oldPushToken goes
        // into setOlePushToken.
        UpdateSwBridgePushToken.Request request = new UpdateSwBridgePushToken.Request();
        request.setSerialNo(serialNo);
        request.setOlePushToken(oldPushToken);
        request.setNewPushToken(newPushToken);
        send(service().updateSwBridgePushToken(request), UpdateSwBridgePushToken.Response.class, callback);
    }

    public void requestConnectDoor(final long doorId, final ICallbackApiServer20 callback) {
        // doorId only; parked under REQUEST_CONNECT_DOOR when the token has expired.
        if (waitForToken(ApiRequestType.REQUEST_CONNECT_DOOR, () -> requestConnectDoor(doorId, callback), doorId, callback)) {
            return;
        }
        RequestConnectDoor.Request request = new RequestConnectDoor.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestConnectDoor(request), RequestConnectDoor.Response.class, callback);
    }

    public void requestDisconnectDoor(final long doorId, final ICallbackApiServer20 callback) {
        // Counterpart of requestConnectDoor for the same doorId.
        if (waitForToken(ApiRequestType.REQUEST_DISCONNECT_DOOR, () -> requestDisconnectDoor(doorId, callback), doorId, callback)) {
            return;
        }
        RequestDisconnectDoor.Request request = new RequestDisconnectDoor.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setDoorId(doorId);
        send(service().requestDisconnectDoor(request), RequestDisconnectDoor.Response.class, callback);
    }

    public void requestDoorStatus(final long bridgeId, final ICallbackApiServer20 callback) {
        // Keyed by bridgeId through setBridgeId, unlike requestDoorStatusByBridge, which takes a
        // doorId.
        if (waitForToken(ApiRequestType.REQUEST_DOOR_STATUS, () -> requestDoorStatus(bridgeId, callback), bridgeId, callback)) {
            return;
        }
        RequestDoorStatus.Request request = new RequestDoorStatus.Request();
        request.setUserToken(tokenMgt.getUserToken());
        request.setAccessToken(tokenMgt.getAccessToken());
        request.setBridgeId(bridgeId);
        send(service().requestDoorStatus(request), RequestDoorStatus.Response.class, callback);
    }
}
