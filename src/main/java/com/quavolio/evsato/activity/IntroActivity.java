/*
 * Decides, once per launch, whether the user lands on the main screen or the first screen, by
 * chaining server requests whose callbacks each start the next step. After a 300 ms delay, a
 * restricted state goes straight to FirstActivity; otherwise any running SmartEvsaToAction session
 * is stopped, token data is converted, login and app version are checked, and then either the user
 * info or a stored temporary auth code drives the rest. The user info step loads door permissions,
 * then a temporary door key or the first door's info, and ends on MainActivity. Most failures end
 * on FirstActivity, some with an action string such as "AccountStop", "AppForceUpdate" or
 * "ServerCheck". A Google sign-in path feeds the same chain through requestUserToken, and the
 * steps share the UserPrefs and ApiServer20 singletons and the userModel field.
 */
package com.quavolio.evsato.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.AuthSession;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.VersionUpdateDialog;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.AppStateUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class IntroActivity extends PermissionBaseActivity
{
    private long pendingTimestamp = 0;
    /**
     * Built lazily by buildGoogleClient and tied to this activity by enableAutoManage; onDestroy
     * releases it only while it is connected.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * A final int field set from a constant is a constant variable, which is what lets
     * onActivityResult use it as a case label next to the literal 300.
     */
    protected final int signInRequestCode = 9001;
    /**
     * Set only by loadMyUserInfo on success and passed to MainActivity by openMainActivity; on the
     * path where checkAuthAndRoute goes straight to requestTmpDoorKey it is never set, so the
     * extra carries null.
     */
    private UserModel userModel;
    /**
     * Kept as a field so the click listeners built inside showUpdateDialog can reach and dismiss
     * the dialog they belong to.
     */
    VersionUpdateDialog dialog;

    /**
     * Every exit from this screen goes through finish, so the fade transition is applied to all of
     * them, including the error paths.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }

    private void onStartupHook() {
    }

    private void onShutdownHook() {
    }

    /**
     * Handles two request codes: 300 comes back from LocationPermissionReqActivity, and
     * signInRequestCode comes back from the Google sign-in screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 300: // permissionRequestCode
                // Only an OK result restarts the startup flow from the session check; a cancel or
                // any other result closes the intro screen without routing anywhere.
                if (resultCode == Activity.RESULT_OK) {
                    proceedWithServiceCheck();
                } else {
                    finish();
                }
                break;
            case signInRequestCode: {
                // The sign-in result is taken out of the returned intent and goes through the same
                // handler that silentSignIn uses.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleGoogleSignInResult(result);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Routing is posted to the main looper 300 ms after the layout is set, so the intro layout
        // is shown before any navigation can replace it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // In the restricted state no version, login or server step runs at all.
                if (AppStateUtils.isRestricted()) {
                    openFirstActivity();
                } else {
                    proceedWithServiceCheck();
                }
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A client that was built but is not connected is left in place; only a connected one is
        // stopped, disconnected and cleared.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 300: // permissionRequestCode
                // When location permissions are missing after the system prompt, the app's own
                // permission screen is opened under the same code 300, and its answer comes back
                // through onActivityResult.
                if (hasLocationPermissions()) {
                    checkLoginAndRoute();
                } else {
                    Intent permissionRequestIntent = new Intent(this, LocationPermissionReqActivity.class);
                    startActivityForResult(permissionRequestIntent, 300);
                }
                break;
            case 600:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first grant result is checked for code 600; for example,
                    // grantResults of [GRANTED, DENIED] still counts as granted and continues
                    // routing.
                    checkLoginAndRoute();
                } else {
                    openFirstActivity();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isKServiceRunning() {
        // From API 26 on, getRunningServices returns only this app's own services, which is all
        // this check needs.
        String serviceName = KService.class.getName();
        // The check compares the full class name of each running service with the name of
        // KService.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks KService to refresh the device token by starting it with the "refreshDeviceToken"
     * action.
     */
    private void requestDeviceTokenRefresh() {
        Intent intent = new Intent(this, KService.class);
        intent.setAction("refreshDeviceToken");
        startService(intent);
    }

    /**
     * Finishing right after the start keeps the intro screen off the back stack, so going back
     * from FirstActivity does not return here.
     */
    private void openFirstActivity() {
        Intent intent = new Intent(getApplicationContext(), FirstActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Token conversion on the shared ApiServer20 instance is done before the login check, so every
     * request sent later in the chain runs after it.
     */
    private void initAndRoute() {
        convertTokenData();
        checkLoginAndRoute();
    }

    /**
     * A stored login state leads to the version check; without it, no server call is made and the
     * first screen opens.
     */
    private void checkLoginAndRoute() {
        UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());

        if (prefs.isLoggedIn()) {
            checkVersion();
        } else {
            openFirstActivity();
        }
    }

    /**
     * Reached from handleVersionCheck when no version flag is set and from the dialog's second
     * button when the user skips an optional update.
     */
    private void proceedToMain() {
        checkAuthAndRoute();
    }

    private void connectAndSilentSignIn() {
        buildGoogleClient();
        silentSignIn();
    }

    /**
     * Returns at once if a client already exists, so repeated calls reuse one client. The ID token
     * requested for the server client id is what handleGoogleSignInResult later decodes, and the
     * connection failure callback does nothing.
     */
    private void buildGoogleClient() {
        if (googleApiClient != null) return;

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
    }

    /**
     * A cached result is handled right away on this thread; otherwise the callback runs when the
     * silent sign-in finishes, and both paths end in handleGoogleSignInResult.
     */
    private void silentSignIn() {
        OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(googleApiClient);

        if (pendingResult.isDone()) {
            GoogleSignInResult result = pendingResult.get();
            handleGoogleSignInResult(result);
        } else {
            pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override public void onResult(@NonNull GoogleSignInResult result) {
                    handleGoogleSignInResult(result);
                }
            });
        }
    }

    /**
     * A successful result becomes an AuthSignInData of type GOOGLE and is sent to the server by
     * requestUserToken; a failed result is logged and ends on the first screen.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount account = null;
            // An account with no photo sends a null photo URL. Any other null in this block, such
            // as the account or the ID token, is caught below and ends on the first screen instead
            // of crashing.
            try {
                account = result.getSignInAccount();
                String idToken = account.getIdToken();
                String email = account.getEmail();
                String name = account.getDisplayName();
                String photo = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;

                JWT jwt = new JWT(idToken);
                // The expiry Date from the token's exp claim is turned into milliseconds since the
                // epoch, so a claim of 1,000 seconds becomes 1,000,000 here.
                long expTime = jwt.getExpiresAt().getTime();

                AuthSignInData data = new AuthSignInData();
                data.setAuthType(AuthType.GOOGLE);
                data.setToken(idToken);
                data.setEmail(email);
                data.setName(name);
                data.setPhotoUrl(photo);
                data.setExpirationTime(expTime);
                // The server client id sent here is the same string used to request the ID token
                // in buildGoogleClient.
                data.setGoogleServerClientId(getString(R.string.server_client_id));

                requestUserToken(data);

            } catch (NullPointerException e) {
                e.printStackTrace();

                String appData = "[googleHandleSignInResult] firstActivityCall "
                                 + " result.isSuccess() = " + result.isSuccess();
                AppLogger.saveLog(getApplicationContext(), appData);

                openFirstActivity();
            }

        } else {
            String appData = "[googleHandleSignInResult] firstActivityCall "
                             + " result.isSuccess() = " + result.isSuccess();
            AppLogger.saveLog(getApplicationContext(), appData);

            openFirstActivity();
        }
    }

    /**
     * Needs a device token before it can build the app info sent along with the sign-in data. If
     * none is stored, a new one is fetched, saved and the method calls itself again; a failed
     * fetch ends on the first screen. On SUCCESS it sends the profile photo URL and loads user
     * info.
     */
    private void requestUserToken(final AuthSignInData authData) {
        final UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());

        String token = prefs.getDeviceToken();
        // An empty string stands for no stored token, so getDeviceToken must not return null here.
        if (token.equals("")) {
            // The listeners are bound to this activity, so the Tasks API drops them when the
            // activity stops and the retry does not run on a stopped screen.
            FirebaseInstanceId.getInstance()
                    .getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult result) {
                            String deviceToken = result.getToken();

                            prefs.setDeviceToken(deviceToken);

                            requestUserToken(authData);
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            openFirstActivity();
                        }
                    });
            return;
        }

        String osVersion = android.os.Build.VERSION.RELEASE;
        String appVersion = prefs.getAppVersion();
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;

        UpdateAppInfoData appData = new UpdateAppInfoData();
        appData.setDeviceToken(token);
        appData.setOsVer(osVersion);
        appData.setAppVer(appVersion);
        appData.settManuf(manufacturer);
        appData.settModel(model);

        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        // The log file from preferences is set on the shared instance before each request, as
        // every request method in this class does.
        apiServer.setLogSaveFile(prefs.getLogSaveFile());
        apiServer.requestUserToken(authData, appData, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onFail(String msg) {
                String appData = "[reqquestUserToken] firstActivityCall "
                                 + " onFail" + " msg = " + msg;
                AppLogger.saveLog(getApplicationContext(), appData);

                openFirstActivity();
            }

            @Override
            public void onSuccess(Object responseType) {
                RequestUserToken.Response res = (RequestUserToken.Response)responseType;

                switch (res.getResultType()) {
                    case SUCCESS: {
                        // The profile URL update is sent without waiting for its result, and
                        // loadMyUserInfo starts at once; that update's outcome is only logged and
                        // never changes the route.
                        updateProfileUrl(authData.getPhotoUrl());
                        loadMyUserInfo();
                    }
                    break;

                    default: {
                        // Any result other than SUCCESS, even though the call itself did not fail,
                        // is logged with the result type and API name and sends the user to the
                        // first screen.
                        String appData = "[reqquestUserToken] firstActivityCall "
                                         + " onSuccess result = " + res.getResultType()
                                         + " apiName = " + res.getApiName();
                        AppLogger.saveLog(getApplicationContext(), appData);

                        openFirstActivity();
                    }
                    break;
                }

            }
        });
    }
    /**
     * When the shared ApiServer20 instance reports a valid token check, the user info is loaded.
     * Otherwise a stored temporary auth code is the only way forward: it is used to ask for a
     * temporary door key, and an empty code is logged and ends on the first screen.
     */
    private void checkAuthAndRoute() {
        UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());

        final String tempUserAuthCode = prefs.getTempUserAuthToken();

        boolean tokenCheck = ApiServer20.getInstance(this, AppTypeProvider.getAppType()).isTokenCheck();
        if (tokenCheck) {
            loadMyUserInfo();

        } else {
            // Uses equals on the stored code, so getTempUserAuthToken must not return null on this
            // path, unlike loadDoorPermissions, which checks for null first.
            if (tempUserAuthCode.equals("")) {
                String appData =
                        "[normalRequestInfoProcess] firstActivityCall " + "tempUserAuthToken =  " + tempUserAuthCode;
                AppLogger.saveLog(this, appData);

                openFirstActivity();

            } else {
                requestTmpDoorKey(tempUserAuthCode);
            }
        }
    }

    private void convertTokenData() {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).tokenDataConvert();
    }

    /**
     * When Google Play services are not available, the platform error dialog is shown and false is
     * returned; cancelling that dialog closes this screen.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(
                    status, this, 0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).show();
            return false;
        }
        return true;
    }

    /**
     * Needs googleApiClient to be built first; connectAndSignOut calls buildGoogleClient before
     * this for that reason. The result callback does nothing.
     */
    private void signOutGoogle() {
        Auth.GoogleSignInApi
                .signOut(googleApiClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }

    /**
     * Has the same need for a built client as signOutGoogle, and also ignores the result status.
     */
    private void revokeGoogleAccess() {
        Auth.GoogleSignInApi
                .revokeAccess(googleApiClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }

    private void connectAndSignOut() {
        buildGoogleClient();
        signOutGoogle();
    }

    /**
     * LocalBroadcastManager delivers by action string to receivers registered with it, so this
     * intent reaches whatever listens for "SmartEvsaToStop" and does not start KService even
     * though the intent names it.
     */
    private void broadcastStopService() {
        Intent serviceIntent = new Intent(getApplicationContext(), KService.class);
        serviceIntent.setAction("SmartEvsaToStop");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(serviceIntent);
    }

    /**
     * Runs from onCreate when the app is not restricted, and again when the permission screen
     * returns OK.
     */
    private void proceedWithServiceCheck() {
        final UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
        // The favorites door id from preferences is stored in DoorCache through setUserId before
        // any routing step reads the cache.
        DoorCache.setUserId(prefs.getFavoritesDoorId());

        boolean isActionRun = SmartEvsaToAction.hasSession();

        // While a SmartEvsaToAction session is running, the stop broadcast is sent at once, but
        // routing waits until the user taps the dialog.
        if (isActionRun) {
            String message = getString(R.string.smart_evsato_process_smart_evsato_cancel_msg);

            BaseApplication.getInstance()
                    .showMessageDialog(this, MessageType.INFORMATION, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseApplication.getInstance().dismissMessageDialog();

                            initAndRoute();
                        }
                    });

            broadcastStopService();
        } else {
            initAndRoute();
        }
    }

    private void startKService() {
        // Plain start of KService with no action, unlike the other KService intents in this class.
        Intent intent = new Intent(this, KService.class);
        startService(intent);
    }

    /**
     * Sends device and app details to the server, and uses the same fetch-then-retry step as
     * requestUserToken when no device token is stored. No failure listener is attached here, so a
     * failed token fetch stops quietly, and the server's result is read but not acted on.
     */
    private void updateAppInfo() {
        final UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());

        String token = prefs.getDeviceToken();
        if (token.equals("")) {
            FirebaseInstanceId.getInstance()
                    .getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult result) {
                            String deviceToken = result.getToken();
                            prefs.setDeviceToken(deviceToken);

                            updateAppInfo();
                        }
                    });
            return;
        }

        String osVersion = android.os.Build.VERSION.RELEASE;
        String appVersion = prefs.getAppVersion();
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;

        UpdateAppInfoData data = new UpdateAppInfoData();
        data.setDeviceToken(token);
        data.setOsVer(osVersion);
        data.setAppVer(appVersion);
        data.settManuf(manufacturer);
        data.settModel(model);

        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer.setLogSaveFile(prefs.getLogSaveFile());
        apiServer.updateAppInfo(data, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onSuccess(Object responseType) {
                UpdateAppInfo.Response res = (UpdateAppInfo.Response)responseType;

                res.getResultType();
            }
        });
    }

    /**
     * A null URL, which is what an account with no photo gives, is passed to the server as it is.
     * Success and failure are only logged, so this call never changes navigation.
     */
    private void updateProfileUrl(String url) {
        UpdateMyUserInfoData data = new UpdateMyUserInfoData();
        data.setProfileUrl(url);

        UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());

        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer.setLogSaveFile(prefs.getLogSaveFile());
        apiServer.updateMyUserInfo(data, new ApiServer20.ICallbackApiServer20() {

            @Override public void onFail(String msg) {
                String appData = "[reqquestUserToken] firstActivityCall "
                    + " onFail" + " msg = " + msg;
                AppLogger.saveLog(getApplicationContext(), appData);
            }

            @Override
            public void onSuccess(Object responseType) {
                UpdateMyUserInfo.Response res = (UpdateMyUserInfo.Response) responseType;

                res.getResultType().ordinal();

                String appData = "[reqquestUserToken] firstActivityCall "
                    + " onSuccess result = " + res.getResultType()
                    + " apiName = " + res.getApiName();
                AppLogger.saveLog(getApplicationContext(), appData);
            }
        });
    }

    /**
     * On SUCCESS the user is saved to UserStore, the id and name go to preferences, and userModel
     * is set for openMainActivity. Any other result or a failed call ends on the first screen.
     */
    private void loadMyUserInfo() {
        UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());

        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer.setLogSaveFile(prefs.getLogSaveFile());
        apiServer.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                String appData = "[requestMyUserInfo] firstActivityCall "
                                 + "onFail" + " msg = " + msg;
                AppLogger.saveLog(getApplicationContext(), appData);

                openFirstActivity();
            }

            @Override
            public void onSuccess(Object responseType) {
                RequestMyUserInfo.Response res = (RequestMyUserInfo.Response)responseType;

                switch (res.getResultType()) {
                    case SUCCESS: {
                        userModel = res.getData();
                        UserStore.saveUser(getApplicationContext(), userModel);

                        UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
                        prefs.setUserId(userModel.getUserId());
                        prefs.setUserName(userModel.getName());

                        // Only the value 1 counts as a stopped account; any other value carries on
                        // to the door permission step.
                        if (userModel.getAccountStop() == 1) {
                            openAccountStop();
                        } else {
                            loadDoorPermissions();
                        }
                    }
                    break;

                    default: {
                        openFirstActivity();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Saves the returned permissions to DoorCache, then picks the next step. A pending temporary
     * auth token leads to requestTmpDoorKey, which opens the next screen itself. Otherwise a
     * non-empty list reloads the widget and fetches the first door's info, while a null or empty
     * list goes straight to the main screen.
     */
    private void loadDoorPermissions() {
        UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());

        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer.setLogSaveFile(prefs.getLogSaveFile());
        apiServer.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onFail(String msg) {
                openFirstActivity();
            }

            @Override
            public void onSuccess(Object responseType) {
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response)responseType;

                switch (res.getResultType()) {
                    case SUCCESS: {
                        List<PermissionRelatedDataModel> permissions = res.getData();
                        DoorCache.savePermissions(getApplicationContext(), permissions);

                        UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
                        String authToken = prefs.getTempUserAuthToken();

                        // Null and empty are both treated as no pending code; for example, an
                        // empty string skips the temporary key request.
                        if (authToken != null && !authToken.equals("")) {
                            requestTmpDoorKey(authToken);
                        } else {
                            if (permissions != null && permissions.size() > 0) {
                                notifyWidgetReload();
                            }

                            // The same non-empty test guards loadDoorInfo, which reads element 0
                            // of the cached list and would fail on an empty one.
                            if (permissions != null && permissions.size() > 0) {
                                loadDoorInfo();
                            } else {
                                openMainActivity();
                            }
                        }
                    }
                    break;

                    default: {
                        openFirstActivity();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Every outcome, whether failure, SUCCESS or any other result, goes on to loadDoorPermissions;
     * only SUCCESS stores the NFC id in AuthSession first.
     */
    private void loadNfcId(long nfcId) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestNfcId(nfcId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                loadDoorPermissions();
            }

            @Override
            public void onSuccess(Object responseType) {
                RequestNfcId.Response res = (RequestNfcId.Response)responseType;

                switch (res.getResultType()) {
                    case SUCCESS: {
                        AuthSession.setNfcId(res.getData());
                        loadDoorPermissions();
                    }
                    break;

                    default: {
                        loadDoorPermissions();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Exchanges the stored temporary auth code for a temporary door key. A stored user token and
     * access token are enough to reach the main screen even when the exchange does not work;
     * without both, the user ends on the first screen.
     */
    private void requestTmpDoorKey(final String authCode) {
        final UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());

        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer.setLogSaveFile(prefs.getLogSaveFile());
        apiServer.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onFail(String msg) {
                String userToken = prefs.getUserToken();
                String accessToken = prefs.getAccessToken();

                // A failed request clears the stored code, so the next launch does not try the
                // same code again.
                prefs.setTempUserAuthToken("");

                if (!userToken.equals("") && !accessToken.equals("")) {
                    openMainActivity();
                } else {
                    String appData = "[requestTmpDoorKeyByAuthCode] firstActivityCall "
                                     + "onFail" + " msg = " + msg;
                    AppLogger.saveLog(getApplicationContext(), appData);

                    openFirstActivity();
                }
            }

            @Override
            public void onSuccess(Object responseType) {
                // Both tokens are read before the switch because every non-success case below
                // decides between the main and first screens from them.
                String userToken = prefs.getUserToken();
                String accessToken = prefs.getAccessToken();

                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response)responseType;

                switch (response.getResultType()) {
                    case SUCCESS: {
                        TmpDoorKeyModel keyModel = response.getData();
                        // On success the temporary permission is added to the door cache and the
                        // widget is reloaded before the main screen opens, whatever the stored
                        // tokens are.
                        DoorCache.addOrUpdateTempPermission(getApplicationContext(), keyModel);

                        notifyWidgetReload();
                        openMainActivity();
                    }
                    break;

                    case ERROR_EXPIRED:
                        // Only an expired code is cleared here; other non-success results keep the
                        // code, so a later launch will try it again.
                        prefs.setTempUserAuthToken("");
                        // falls through
                    default: {
                        if (!userToken.equals("") && !accessToken.equals("")) {
                            openMainActivity();
                        } else {
                            String appData = "[requestTmpDoorKeyByAuthCode] firstActivityCall "
                                             + "onSuccess result = " + response.getResultType()
                                             + " apiName = " + response.getApiName();
                            AppLogger.saveLog(getApplicationContext(), appData);

                            openFirstActivity();
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * Asks KService to reload the widget through the "notifyWidgetAction" action with the extra
     * "action" set to "reload". From API 26 on it is started as a foreground service, which
     * requires the service to call startForeground soon after it starts.
     */
    private void notifyWidgetReload() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Reads only the first cached permission; for example, with permissions for doors 12 and 40,
     * only door 12 is fetched. It must run after loadDoorPermissions has saved a non-empty list.
     */
    private void loadDoorInfo() {
        List<PermissionRelatedDataModel> permissions = DoorCache.getPermissions();
        long doorId = permissions.get(0).getDoorId();

        // The app type here is the fixed AppType.EVSATO_ORG, not the value from AppTypeProvider
        // used by every other request in this class.
        ApiServer20.getInstance(this, AppType.EVSATO_ORG)
                .requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                openFirstActivity();
            }

            @Override
            public void onSuccess(Object responseType) {
                RequestDoorInfo.Response response = (RequestDoorInfo.Response)responseType;

                if (response.getResultType() == ResultType.SUCCESS) {
                    // The returned door is added to DoorCache before the main screen opens; any
                    // other result or a failed call goes to the first screen.
                    DoorCache.addDoor(response.getData());
                    openMainActivity();
                } else {
                    openFirstActivity();
                }
            }
        });
    }

    private void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // putExtra accepts a UserModel only if it is Serializable or Parcelable; the value may be
        // null, as the userModel field notes.
        intent.putExtra("UserModel", userModel);
        startActivity(intent);
        finish();
    }

    private void openAccountStop() {
        // Opens the first screen with the "AccountStop" action instead of a plain intent, so it
        // starts in a different state.
        Intent intent = new Intent(this, FirstActivity.class);
        intent.setAction("AccountStop");
        startActivity(intent);
        finish();
    }

    private void openPlayStore() {
        // The store link is built from this app's package name; a package "a.b.c" gives
        // ".../details?id=a.b.c". This method does not finish the activity; the dialog's click
        // handler does that.
        String url = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());

        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(url));
        startActivity(marketIntent);
    }

    private void openForceUpdate() {
        // Same pattern as openAccountStop, with the "AppForceUpdate" action.
        Intent intent = new Intent(this, FirstActivity.class);
        intent.setAction("AppForceUpdate");
        startActivity(intent);
        finish();
    }

    private void promptVersionUpdate() {
        showUpdateDialog();
    }

    /**
     * Any failure or result other than SUCCESS ends on the first screen; only a SUCCESS response
     * goes on to handleVersionCheck.
     */
    private void checkVersion() {
        UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());

        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer.setLogSaveFile(prefs.getLogSaveFile());
        apiServer.requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
            @Override public void onFail(String msg) {
                openFirstActivity();
            }

            @Override
            public void onSuccess(Object responseType) {
                RequestVersionCheck.Response response = (RequestVersionCheck.Response)responseType;

                if (response.getResultType() == ResultType.SUCCESS) {
                    handleVersionCheck(response);
                } else {
                    openFirstActivity();
                }
            }
        });
    }

    /**
     * The installed version from preferences is set on the model before any flag is read. The
     * flags are checked in a fixed order, so a server check wins over a forced update and a forced
     * update wins over an optional one; with both server check and force update set, the
     * ServerCheck screen opens.
     */
    private void handleVersionCheck(RequestVersionCheck.Response response) {
        VersionCheckModel data = response.getData();
        String currentVersion = UserPrefs.getInstance(getApplicationContext()).getAppVersion();
        data.setCurrentVersion(currentVersion);

        if (data.isServerCheck()) {
            openServerCheck();
        } else if (data.isForceUpdate()) {
            openForceUpdate();
        } else if (data.isVersionUpdate()) {
            promptVersionUpdate();
        } else {
            proceedToMain();
        }
    }

    private void openServerCheck() {
        // Same pattern as the other FirstActivity exits, with the "ServerCheck" action.
        Intent intent = new Intent(this, FirstActivity.class);
        intent.setAction("ServerCheck");
        startActivity(intent);
        finish();
    }

    private void showUpdateDialog() {
        // The first listener opens the store page, dismisses the dialog and closes this screen,
        // ending the startup flow. The second dismisses the dialog and carries on with
        // proceedToMain.
        dialog = new VersionUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore();
                dialog.dismiss();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                proceedToMain();
            }
        });

        dialog.show();
    }
}
