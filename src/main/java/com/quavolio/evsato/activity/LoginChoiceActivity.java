/*
 * Shows the login choices and runs the Google sign-in sequence, in which each server call starts
 * the next one from its callback. The Google result becomes an AuthSignInData that passes through
 * a version check and a user token request. It then goes through app config, the per-door config
 * list, user info and door permissions, and ends with a temporary key lookup or a first door
 * lookup before MainActivity opens. Most failure branches call clearAppState and usually post a
 * warning, while the config steps carry on after failures. The click listeners share lastClickTime
 * to drop repeated taps. pendingAuthData holds a sign-in while the optional update dialog is open,
 * and currentUser carries the loaded user into MainActivity.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.cache.AuthSession;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.data.settings.SensitivityLevel;
import com.quavolio.evsato.dialog.ForceUpdateDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.TermsAcceptDialog;
import com.quavolio.evsato.dialog.VersionUpdateDialog;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.ActivityStack;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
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
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

/**
 * Uses the inherited showLoadingState, clearAppState and showMessageDialog. Every chain step below
 * brackets its network work between one showLoadingState in checkVersion and a clearAppState on
 * whichever branch ends the chain.
 */
public class LoginChoiceActivity extends SessionBaseActivity {
    /**
     * These view fields are assigned in bindViews, so they hold values only after onCreate has
     * called setContentView and then bindViews.
     */
    protected Button loginEmailButton;
    protected Button loginPhoneButton;
    protected Button loginPaycoButton;
    protected Button loginLineButton;
    protected Button loginGoogleButton;
    protected Button loginFacebookButton;
    protected Button tempUserRegisterButton;
    protected TextView signupView;
    protected TextView passwordFindView;

    /**
     * Built by initGoogleSignIn in onCreate. onDestroy stops auto-management, disconnects it and
     * sets it back to null.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * onActivityResult compares incoming results with this code and passes only the matching ones
     * to the Google result handler.
     */
    protected final int googleSignInRequestCode = 9001;

    /**
     * These are overlay layouts that showGuide makes visible, and bindViews finds them in the
     * layout.
     */
    protected LinearLayout serverCheckLayout;
    protected ImageView serverCheckClose;
    protected LinearLayout otherLoginLayout;
    protected ImageView otherLoginClose;
    protected LinearLayout accountStopLayout;
    protected ImageView accountStopClose;
    protected LinearLayout passwordChangeLayout;
    protected ImageView passwordChangeClose;

    /**
     * Made visible by the Google button when EvsaToUtils reports no internet. Its close icon hides
     * it again.
     */
    private LinearLayout serverConnectFailLayout;
    private ImageView serverConnectFailClose;

    /**
     * The dialogs live in fields because their own button listeners must reach them to call
     * dismiss. A new instance replaces the field each time one is shown.
     */
    VersionUpdateDialog appUpdateDialog;
    ForceUpdateDialog forceUpdateDialog;
    /**
     * tempUserDialogClickListener reads this dialog and only moves on once isAllAccepted returns
     * true.
     */
    TermsAcceptDialog confirmDialog;

    /**
     * loadMyUserInfo fills this before any later step reaches goToMainActivity, which passes it as
     * the "UserModel" extra.
     */
    private UserModel currentUser;

    // sign-in data kept while the optional update dialog is shown, so login can continue on close
    private AuthSignInData pendingAuthData;

    // time of the last accepted click, used to ignore repeated taps within a second
    private long lastClickTime = 0;
    /**
     * Every debounced listener shares this one-second window. For example, an accepted tap at
     * elapsed time 5000 ms stores 5000, a tap on any guarded button at 5600 ms is dropped because
     * 600 < 1000, and a tap at 6100 ms is accepted.
     */
    private View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            Intent i = new Intent(v.getContext(), LoginActivity.class);
            startActivity(i);
        }
    };
    private View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            Intent i = new Intent(v.getContext(), LoginPhoneNumberActivity.class);
            startActivity(i);
        }
    };
    //PayCo
    private View.OnClickListener paycoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            onPaycoLoginClicked();
        }
    };
    //Line
    private View.OnClickListener lineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            onLineLoginClicked();
        }
    };
    //Google
    private View.OnClickListener googleClickListener = new View.OnClickListener() {
        // This listener has no debounce. It checks reachability first, so an offline tap only
        // shows the connection-fail overlay and never opens the Google account flow.
        @Override
        public void onClick(View v) {
            if(EvsaToUtils.isInternetReachable()) startGoogleSignIn();
            else serverConnectFailLayout.setVisibility(View.VISIBLE);
        }
    };
    //FaceBook
    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            onFacebookLoginClicked();
        }
    };
    private View.OnClickListener tempRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            goToTempUserKeyRegister();
        }
    };
    private View.OnClickListener signupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            // Go to [SignUp]
            Intent i = new Intent(v.getContext(), SignupStep00Activity.class);
            startActivity(i);
        }
    };
    private View.OnClickListener passwordFindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            goToForgetPassword();
        }
    };

    /**
     * While any term is still unaccepted, the tap does nothing and the dialog stays open. Once all
     * are accepted, the dialog is dismissed before the registration screen starts.
     */
    private View.OnClickListener tempUserDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            if(confirmDialog.isAllAccepted()){
                confirmDialog.dismiss();
                Intent i = new Intent(v.getContext(), TempUserKeyRegisterActivity.class);
                startActivity(i);
            }
        }
    };


    //region EVENT CALLBACK
    private void onFacebookLoginClicked() {
    }

    /**
     * The ID token is requested for the server client id resource, and handleGoogleSignInResult
     * later passes that same id to the server. enableAutoManage ties the client's connect and
     * disconnect to this activity's lifecycle.
     */
    private void initGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        this.googleApiClient =
                new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            }
                        })
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
    }

    /**
     * Acts only on a successful result, so cancelled or failed sign-ins return silently and leave
     * the screen as it was. On success it copies the account fields into AuthSignInData and hands
     * them to checkVersion.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            try {
                GoogleSignInAccount acct = result.getSignInAccount();
                String idToken = acct.getIdToken();
                String accountEmail = acct.getEmail();
                String name = acct.getDisplayName();
                // getPhotoUrl may be null when the account has no picture, so the URL string stays
                // null in that case rather than failing.
                String photoUrl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null;

                // The expiry is read from the ID token's exp claim. getExpiresAt returns a Date,
                // so getTime gives milliseconds since the epoch, such as 1000 seconds becoming
                // 1000000 ms.
                JWT decoded = new JWT(idToken);
                long expiresInMillis =  decoded.getExpiresAt().getTime();

                AuthSignInData authData = new AuthSignInData();
                authData.setAuthType(AuthType.GOOGLE);
                authData.setToken(idToken);
                authData.setEmail(accountEmail);
                authData.setName(name);
                authData.setPhotoUrl(photoUrl);
                authData.setExpirationTime(expiresInMillis);
                authData.setGoogleServerClientId(getString(R.string.server_client_id));

                // This starts the server chain. Everything after it runs in callbacks.
                checkVersion(authData);

            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    //endregion EVENT CALLBACK

    private void startGoogleSignIn(){
        // Signing out clears the previously chosen account so the sign-in intent asks again. The
        // sign-out is skipped when the client is not yet connected, and its result is not awaited
        // before the intent starts.
        signOutGoogle();
        Intent loginIntent = Auth.GoogleSignInApi.getSignInIntent(this.googleApiClient);
        startActivityForResult(loginIntent, googleSignInRequestCode);
    }

    private void signOutGoogle() {
        if (!googleApiClient.isConnected()) return;
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes reach only the superclass.
        if (requestCode == googleSignInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    /**
     * Sends the Google photo URL as the profile image. The response does not change anything on
     * this screen, and the chain does not wait for it.
     */
    private void updateProfileUrl(String photoUrl) {
        UpdateMyUserInfoData myUserInfo = new UpdateMyUserInfoData();
        myUserInfo.setProfileUrl(photoUrl);

        ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppTypeProvider.getAppType());
        server20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        server20.updateMyUserInfo(myUserInfo, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                UpdateMyUserInfo.Response response = (UpdateMyUserInfo.Response) object;
                switch (response.getResultType()) {
                    case SUCCESS:
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Shows the loading state that the rest of the chain later clears. A non-SUCCESS result clears
     * it without a message, while a transport failure also shows the server's message.
     */
    private void checkVersion(AuthSignInData authData) {
        showLoadingState();

        ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppTypeProvider.getAppType());
        server20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        server20.requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestVersionCheck.Response response = (RequestVersionCheck.Response) object;
                switch (response.getResultType()) {
                    case SUCCESS:
                        handleVersionCheckResult(response, authData);
                        break;
                    default:
                        clearAppState();
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                clearAppState();
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        });
    }

    private void handleVersionCheckResult(RequestVersionCheck.Response response, AuthSignInData authData) {
        VersionCheckModel data = response.getData();
        // The app's own version name is written into the model before any of its update flags are
        // read.
        data.setCurrentVersion(UserPrefs.getInstance(getApplicationContext()).getVersionName());

        // Priority is server check, then forced update, then optional update, and only then the
        // token request. All three clear the loading state; the optional update path shows its
        // dialog and calls requestUserToken when that dialog is closed.
        if (data.isServerCheck()) {
            clearAppState();
            showGuide("ServerCheck");
        } else if (data.isForceUpdate()) {
            clearAppState();
            showGuide("AppForceUpdate");
        } else if (data.isVersionUpdate()) {
            clearAppState();
            // Keeps the sign-in so the update dialog's close button can resume with
            // requestUserToken. Choosing to update leaves the sign-in unused.
            pendingAuthData = authData;
            showGuide("AppUpdate");
        } else {
            requestUserToken(authData);
        }
    }

    /**
     * Copies the account-wide settings into UserPrefs. Each integer flag becomes true only when it
     * equals 1, so 0 or 2 both give false. This runs after the token step, so its fingerprint and
     * push values replace the true values stored there.
     */
    private void loadAppConfig() {
        final ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppTypeProvider.getAppType());

        server20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        server20.requestAppConfig(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAppConfig.Response response = (RequestAppConfig.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    AppConfigModel model = response.getData();

                    // Values such as the favorite door id and widget color and style are stored
                    // exactly as the server sent them.
                    boolean fingerprint = model.getUseFingerprint() == 1;
                    boolean push = model.getUseNoti() == 1;
                    long favoriteDoor = model.getFavDoorId();
                    boolean notifyWidget = model.getUseNotiBarWidget() == 1;
                    int notifyWidgetColor = model.getNotiBarWidgetBackColorType();
                    int notifyWidgetStyle = model.getNotiBarWidgetType();
                    boolean smartNfc = model.getUseSmartNfc() == 1;

                    UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
                    prefs.setFingerprintUse(fingerprint);
                    prefs.setPushServiceUse(push);
                    prefs.setFavoritesDoorId(favoriteDoor);
                    prefs.setNotifyWidgetUse(notifyWidget);
                    prefs.setNotifyWidgetColor(notifyWidgetColor);
                    prefs.setNotifyWidgetStyle(notifyWidgetStyle);
                    prefs.setNfcCardUse(smartNfc);
                }

                // Placed outside the SUCCESS check so that a non-SUCCESS result, like onFail
                // below, still moves the chain on to the door config list.
                loadDoorConfigList();
            }

            @Override
            public void onFail(String msg) {
                loadDoorConfigList();
            }
        });
    }

    /**
     * Fetches the settings of one door, stores them under that door in UserPrefs and tells
     * KService when smart mode is on. A non-SUCCESS result or a failure leaves the stored settings
     * unchanged.
     */
    private void loadDoorConfig(long doorId) {
        final ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppTypeProvider.getAppType());

        server20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        server20.requestAppConfigForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAppConfigForDoor.Response response = (RequestAppConfigForDoor.Response) object;
                ResultType result = response.getResultType();
                if (result == ResultType.SUCCESS) {
                    AppConfigForDoorModel model = response.getData();

                    OperationMode mode = OperationMode.NONE;
                    // Magic touch is checked second, so it wins when both flags are 1. For
                    // example, useSmartOpen 1 and useMagicTouch 1 give MAGIC_TOUCH, and both at 0
                    // give NONE.
                    if (model.getUseSmartOpen() == 1)   mode = OperationMode.SMART_OPEN;
                    if (model.getUseMagicTouch() == 1)  mode = OperationMode.MAGIC_TOUCH;

                    int smartOpenSensitivity = model.getSmartOpenSensitivity(); // 10 ~ 50
                    boolean smartOpenNotification = model.getSmartOpenNotify() == 1;

                    int magicTouchSensitivity = model.getMagicTouchSensitivity();
                    boolean magicTouchNotification = model.getMagicTouchNotify() == 1;

                    DeviceSettings settings = new DeviceSettings();
                    settings.setDoorId(doorId);
                    settings.setOperationMode(mode);

                    settings.setSmartOpenRange(model.getSmartOpenRage());
                    settings.setSmartOpenDuration(model.getSmartOpenDuration());
                    // Both sensitivities go through toSensitivityLevel, so a value that is not an
                    // exact multiple of ten from 10 to 50 is stored as NORMAL.
                    settings.setSmartOpenSensitivity(toSensitivityLevel(smartOpenSensitivity));
                    settings.setSmartOpenNotify(smartOpenNotification);

                    settings.setMagicTouchRange(model.getMagicTouchRange()); // range
                    settings.setMagicTouchDuration(model.getMagicTouchDuration());
                    settings.setMagicTouchSensitivity(toSensitivityLevel(magicTouchSensitivity));
                    settings.setMagicTouchNotify(magicTouchNotification);


                    // add to prefs
                    UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
                    prefs.saveDoorSmartOpenConfig(settings);

                    // isSmartModeEnabled is read from the settings just built. When it is true,
                    // KService gets the "smartEvsaToChange" action so it can pick up the new mode.
                    if (settings.isSmartModeEnabled()) {
                        sendSmartKeyChange();
                    }
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Same mapping as in loadDoorConfig, but the door id comes from the model itself. A null model
     * yields null.
     */
    private DeviceSettings toDoorSettings(AppConfigForDoorModel model) {
        if (model == null)  return null;

        OperationMode mode = OperationMode.NONE;
        if (model.getUseSmartOpen() == 1)   mode = OperationMode.SMART_OPEN;
        if (model.getUseMagicTouch() == 1)  mode = OperationMode.MAGIC_TOUCH;

        int smartOpenSensitivity = model.getSmartOpenSensitivity(); // 10 ~ 50
        boolean smartOpenNotification = model.getSmartOpenNotify() == 1;

        int magicTouchSensitivity = model.getMagicTouchSensitivity();
        boolean magicTouchNotification = model.getMagicTouchNotify() == 1;

        DeviceSettings settings = new DeviceSettings();
        settings.setDoorId(model.getDoorId());
        settings.setOperationMode(mode);

        settings.setSmartOpenRange(model.getSmartOpenRage());
        settings.setSmartOpenDuration(model.getSmartOpenDuration());
        settings.setSmartOpenSensitivity(toSensitivityLevel(smartOpenSensitivity));
        settings.setSmartOpenNotify(smartOpenNotification);

        settings.setMagicTouchRange(model.getMagicTouchRange()); // range
        settings.setMagicTouchDuration(model.getMagicTouchDuration());
        settings.setMagicTouchSensitivity(toSensitivityLevel(magicTouchSensitivity));
        settings.setMagicTouchNotify(magicTouchNotification);

        return settings;
    }

    /**
     * Stores the settings of every door in the returned list, one saveDoorSmartOpenConfig call per
     * item, and does not notify KService. A null list stores nothing.
     */
    private void loadDoorConfigList() {
        final ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppTypeProvider.getAppType());

        server20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        server20.requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAppConfigForDoorList.Response response = (RequestAppConfigForDoorList.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<AppConfigForDoorModel> list = response.getData();
                    if (list != null) {
                        for (AppConfigForDoorModel model : list) {
                            DeviceSettings settings = toDoorSettings(model);

                            // add to prefs
                            UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
                            prefs.saveDoorSmartOpenConfig(settings);
                        }
                    }
                }

                // Reached for every result type, and onFail also calls it, so config failures
                // never stop the login chain.
                loadMyUserInfo();
            }

            @Override
            public void onFail(String msg) {
                loadMyUserInfo();
            }
        });
    }

    /**
     * The device token is read from UserPrefs on each call, so after the Firebase branch stores
     * it, the second call sees it and sends the request.
     */
    private void requestUserToken(AuthSignInData authData) {
        String token = UserPrefs.getInstance(getApplicationContext()).getDeviceToken();
        if (token.equals("")) {
            // An empty stored device token triggers a Firebase token fetch. The token is stored,
            // and then this method calls itself again to take the else branch. A failed fetch
            // clears the loading state and shows the connection failure message.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(LoginChoiceActivity.this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String deviceToken = instanceIdResult.getToken();
                    UserPrefs.getInstance(getApplicationContext()).setDeviceToken(deviceToken);

                    requestUserToken(authData);
                }
            }).addOnFailureListener(LoginChoiceActivity.this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    clearAppState();
                    showConnectionFailMessage();
                }
            });
        } else {
            // The OS release, app version, maker and model go with the device token, so the server
            // receives the device details alongside the sign-in.
            String osVer = android.os.Build.VERSION.RELEASE;
            String appVer = UserPrefs.getInstance(getApplicationContext()).getVersionName();
            String tManuf = android.os.Build.MANUFACTURER;
            String tModel = android.os.Build.MODEL;

            UpdateAppInfoData appData = new UpdateAppInfoData();
            appData.setDeviceToken(token);
            appData.setOsVer(osVer);
            appData.setAppVer(appVer);
            appData.settManuf(tManuf);
            appData.settModel(tModel);

            // send token to api server.
            ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppTypeProvider.getAppType());
            server20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
            server20.requestUserToken(authData, appData, new ApiServer20.ICallbackApiServer20() {
                @Override
                public void onSuccess(Object object) {
                    RequestUserToken.Response response = (RequestUserToken.Response) object;
                    switch (response.getResultType()) {
                        case SUCCESS:
                            // do NOT goToMainActivity()
                            // because wait for loadMyUserInfo()...
                            UserPrefs.getInstance(getApplicationContext()).setFingerprintUse(true);
                            // Auto-login, fingerprint and push are switched on here, before
                            // loadAppConfig may overwrite fingerprint and push with the server's
                            // values.
                            UserPrefs.getInstance(getApplicationContext()).setAutoLogin(true);
                            UserPrefs.getInstance(getApplicationContext()).setPushServiceUse(true);
                            // The profile update runs alongside loadAppConfig rather than before
                            // it.
                            updateProfileUrl(authData.getPhotoUrl());
                            loadAppConfig();
                            break;

                        case ERROR_NOT_FOUND:
                            clearAppState();

                            // The stored auth type is turned back into the enum so its name can be
                            // substituted into the already-exists message.
                            AuthType type = AuthType.getType(authData.getAuthType());
                            showAlreadyExistMessage(type.toString());
                            break;

                        case ERROR_AUTH_TYPE:
                            clearAppState();

                            // getData2 holds the auth type the account is already registered with.
                            // Either of the two app account types gives the secondary error,
                            // GOOGLE gives the primary one, and any other value only clears the
                            // loading state.
                            switch (response.getData2()) { // other authType
                                case EVSATO:
                                case EVSATO_LEGACY:
                                    showSignupErrorSecondary();
                                    break;

                                case GOOGLE:
                                    showSignupErrorPrimary(response.getData2().toString());
                                    break;
                            }
                            break;

                        default:
                            clearAppState();
                            showConnectionFailMessage();
                            break;
                    }
                }

                @Override
                public void onFail(String msg) {
                    // A transport failure here only hides the loading state, with no message.
                    clearAppState();
                }
            });
        }
    }

    /**
     * Sends the same device details as requestUserToken but without sign-in data, then continues
     * with loadMyUserInfo on SUCCESS. Any other result clears the loading state.
     */
    private void updateAppInfo() {
        String token = UserPrefs.getInstance(getApplicationContext()).getDeviceToken();

        String osVer = android.os.Build.VERSION.RELEASE;
        String appVer = UserPrefs.getInstance(getApplicationContext()).getVersionName();
        String tManuf = android.os.Build.MANUFACTURER;
        String tModel = android.os.Build.MODEL;

        UpdateAppInfoData data = new UpdateAppInfoData();
        data.setDeviceToken(token);
        data.setOsVer(osVer);
        data.setAppVer(appVer);
        data.settManuf(tManuf);
        data.settModel(tModel);

        final ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppTypeProvider.getAppType());
        server20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        server20.updateAppInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                UpdateAppInfo.Response response = (UpdateAppInfo.Response) object;
                switch (response.getResultType()) {
                    case SUCCESS:
                        loadMyUserInfo();
                        break;

                    default:
                        clearAppState();
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                clearAppState();
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        });
    }

    /**
     * Saves the user to UserStore and stores its id and name in UserPrefs before the stop check,
     * so those values are written even for a stopped account.
     */
    private void loadMyUserInfo() {
        final ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppTypeProvider.getAppType());

        server20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        server20.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestMyUserInfo.Response response = (RequestMyUserInfo.Response) object;
                switch (response.getResultType()) {
                    case SUCCESS:
                        currentUser = response.getData();

                        UserStore.saveUser(getApplicationContext(), currentUser);
                        UserPrefs.getInstance(getApplicationContext()).setUserId(currentUser.getUserId());
                        UserPrefs.getInstance(getApplicationContext()).setUserName(currentUser.getName());

                        // An accountStop value of 1 ends the sequence with a warning. Any other
                        // value continues. Result types other than SUCCESS clear the state and
                        // show the connection failure message.
                        if (currentUser.getAccountStop() == 1) {
                            clearAppState();
                            showAccountStopMessage();
                        }
                        else {
                            loadDoorPermissions();
                        }
                        break;

                    default:
                        clearAppState();
                        showConnectionFailMessage();
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                clearAppState();
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        });
    }

    /**
     * Caches the door permissions and then picks one of three endings. A stored temporary auth
     * code hands control to loadTmpDoorKeyByAuthCode. Otherwise a non-empty list loads the first
     * door's info and an empty or null list opens MainActivity directly.
     */
    private void loadDoorPermissions() {
        final ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppTypeProvider.getAppType());

        server20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        server20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) object;
                switch (response.getResultType()) {
                    case SUCCESS:
                        List<PermissionRelatedDataModel> models = response.getData();

                        DoorCache.setUserId(UserPrefs.getInstance(getApplicationContext()).getFavoritesDoorId());
                        DoorCache.savePermissions(getApplicationContext(), models);

                        // A null or empty code means no temporary key is waiting, so the normal
                        // ending runs.
                        String authCode = UserPrefs.getInstance(getApplicationContext()).getTempUserAuthCode();
                        if(authCode != null && !authCode.equals("")){
                            loadTmpDoorKeyByAuthCode(authCode);
                        }else{
                            // The widget reload is only requested when there is at least one door
                            // to show.
                            if (models != null && models.size() > 0) {
                                notifyWidgetAfterSync();
                            }
                            // The loading state is cleared here, before loadDoorInfo runs, so that
                            // request proceeds without it.
                            clearAppState();

                            if (models != null && models.size() > 0) {
                                loadDoorInfo();
                            }
                            else {
                                goToMainActivity();
                            }
                        }

                        break;

                    default:
                        clearAppState();
                        showConnectionFailMessage();
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                clearAppState();
                showConnectionFailMessage();
                // showMessageDialog runs at once, while the connection-fail message is posted 10
                // ms later, so the server message appears first.
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        });
    }

    /**
     * Needs a non-empty permission cache, because get(0) throws on an empty list. Its only caller
     * checks size greater than 0 first. For permissions for doors 7 and 9, only door 7 is
     * requested.
     */
    private void loadDoorInfo() {
        List<PermissionRelatedDataModel> models = DoorCache.getPermissions();
        long doorId = models.get(0).getDoorId();

        // This request uses AppType.EVSATO_ORG rather than AppTypeProvider, and it does not set the
        // log-file flag the other requests set.
        final ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppType.EVSATO_ORG);
        server20.requestDoorInfo(doorId,new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorInfo.Response response = (RequestDoorInfo.Response) object;
                switch (response.getResultType()) {
                    case SUCCESS:
                        // The door is added to DoorCache before MainActivity starts, so it is
                        // present when that screen opens.
                        DoorCache.addDoor(response.getData());
                        goToMainActivity();
                        break;
                    default:
                        clearAppState();
                        showConnectionFailMessage();
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                clearAppState();
                showConnectionFailMessage();
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        });

    }

    /**
     * Stores the returned value with AuthSession.setSessionToken on SUCCESS. Whatever the result,
     * even a failure, it continues with loadDoorPermissions.
     */
    private void loadNfcId(long doorId) {
        final ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppTypeProvider.getAppType());

        server20.requestNfcId(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestNfcId.Response response = (RequestNfcId.Response)object;
                switch (response.getResultType()) {
                    case SUCCESS:
                        AuthSession.setSessionToken(response.getData());
                        break;

                    default:

                        break;
                }
                loadDoorPermissions();
            }

            @Override
            public void onFail(String msg) {
                loadDoorPermissions();
            }
        });
    }

    /**
     * Both stored tokens are read at the start of the callback. Only SUCCESS adds the temporary
     * permission, and the other outcomes decide between MainActivity and the failure message by
     * whether either token is empty.
     */
    private void loadTmpDoorKeyByAuthCode(String authCode){
        final ApiServer20 server20 = ApiServer20.getInstance(LoginChoiceActivity.this, AppTypeProvider.getAppType());

        server20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        server20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                String userToken = UserPrefs.getInstance(getApplicationContext()).getUserToken();
                String accessToken = UserPrefs.getInstance(getApplicationContext()).getAccessToken();
                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response) object;
                switch (response.getResultType()) {
                    case SUCCESS:
                        TmpDoorKeyModel model = response.getData();
                        // The temporary key is merged into DoorCache and the widget is told to
                        // reload before MainActivity starts.
                        DoorCache.addOrUpdateTempPermission(getApplicationContext(), model);

                        notifyWidgetAfterSync();
                        goToMainActivity();
                        break;

                    case ERROR_EXPIRED:
                        // An expired code is cleared so it is not requested again at the next
                        // login, and control falls into default.
                        UserPrefs.getInstance(getApplicationContext()).setTempUserAuthCode("");
                        // * no break;
                    default:
                        // When either stored token is empty, the outcome is logged with its result
                        // type and API name and the failure message is shown. Otherwise
                        // MainActivity opens without the temporary key.
                        if (userToken.equals("") || (accessToken.equals("")))
                        {
                            String msg = "[requestTmpDoorKeyByAuthCode] firstActivityCall onSuccess result = " + response.getResultType() + " apiName = " + response.getApiName();
                            AppLogger.writeLog(getApplicationContext(), msg);
                            clearAppState();
                            showConnectionFailMessage();
                        }
                        else
                            goToMainActivity();
                        break;

                }
            }

            @Override
            public void onFail(String msg) {
                String userToken = UserPrefs.getInstance(getApplicationContext()).getUserToken();
                String accessToken = UserPrefs.getInstance(getApplicationContext()).getAccessToken();
                // Unlike onSuccess, where only ERROR_EXPIRED clears it, a transport failure always
                // clears the stored auth code.
                UserPrefs.getInstance(getApplicationContext()).setTempUserAuthCode("");
                if (userToken.equals("") || (accessToken.equals("")))
                {
                    String message = "[requestTmpDoorKeyByAuthCode] firstActivityCall onFail msg = " + msg;
                    AppLogger.writeLog(getApplicationContext(), message);
                    clearAppState();
                    showConnectionFailMessage();
                }
                else
                    goToMainActivity();
            }
        });
    }

    /**
     * Opens temporary key registration directly, without the terms dialog.
     */
    private void goToTempUserKeyRegister(){
        Intent intent = new Intent(getApplicationContext(), TempUserKeyRegisterActivity.class);
        startActivity(intent);
    }

    private void goToSignupStep01(AuthSignInData model) {
        Intent intent = new Intent(LoginChoiceActivity.this, SignupStep01Activity.class);

        // The sign-in data rides as the "AuthSignInData" extra, which putExtra accepts only for
        // Parcelable or Serializable values.
        intent.putExtra("AuthSignInData", model);

        // Go to [SignUpStep01]...
        startActivity(intent);
    }

    /**
     * Passes currentUser to MainActivity, turns off the transition animation and finishes this
     * screen, so Back does not return to the login choices.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("UserModel", currentUser);

        startActivity(intent);
        overridePendingTransition(0, 0); //no enter animation
        finish();
    }

    /**
     * Sends the "smartEvsaToChange" action to KService as a plain started service.
     */
    private void sendSmartKeyChange() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("smartEvsaToChange");
        startService(intent);
    }

    /**
     * Asks KService to reload the widget. From Android O on, startForegroundService is used, which
     * obliges the service to call startForeground shortly after starting.
     */
    private void notifyWidgetAfterSync() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        }
        else {
            startService(intent);
        }
    }

    /**
     * Sends the same reload action and takes the same version branch as notifyWidgetAfterSync.
     */
    private void notifyWidgetReload() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        }
        else {
            startService(intent);
        }
    }

    /**
     * Must follow setContentView, because findViewById looks up views in the current layout.
     * Before that, every lookup returns null and setOnClickListener would throw.
     */
    private void bindViews()
    {
        loginEmailButton = (Button) findViewById(R.id.login_choice_email);
        loginPhoneButton = (Button) findViewById(R.id.login_choice_phone_number);
        loginPaycoButton = (Button) findViewById(R.id.login_choice_external_payco);
        loginLineButton = (Button) findViewById(R.id.login_choice_external_line);
        loginGoogleButton = (Button) findViewById(R.id.login_choice_external_google);
        loginFacebookButton = (Button) findViewById(R.id.login_choice_external_facebook);
        tempUserRegisterButton = (Button) findViewById(R.id.login_choice_temporary_user_register);

        signupView = findViewById(R.id.login_signup_view);
        passwordFindView = (TextView)findViewById(R.id.login_password_find_view);

        //guide layout
        serverCheckLayout = findViewById(R.id.guide_server_check_layout);
        serverCheckClose = findViewById(R.id.guide_server_check_close);
        otherLoginLayout = findViewById(R.id.guide_other_login_layout);
        otherLoginClose = findViewById(R.id.guide_other_login_close);
        accountStopLayout = findViewById(R.id.guide_account_stop_layout);
        accountStopClose = findViewById(R.id.guide_account_stop_close);
        passwordChangeLayout = findViewById(R.id.guide_password_change_layout);
        passwordChangeClose = findViewById(R.id.guide_password_change_close);
        serverConnectFailLayout = findViewById(R.id.guide_server_connect_fail_layout);
        serverConnectFailClose = findViewById(R.id.guide_server_connect_fail_close);

        // Closing the fail overlay only hides it, and the user can then tap the Google button
        // again.
        serverConnectFailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverConnectFailLayout.setVisibility(View.GONE);
            }
        });

        loginEmailButton.setOnClickListener(emailClickListener);
        loginPhoneButton.setOnClickListener(phoneClickListener);
        //PayCo
        loginPaycoButton.setOnClickListener(paycoClickListener);
        //Line
        loginLineButton.setOnClickListener(lineClickListener);
        //Google
        loginGoogleButton.setOnClickListener(googleClickListener);
        //FaceBook
        loginFacebookButton.setOnClickListener(facebookClickListener);
        tempUserRegisterButton.setOnClickListener(tempRegisterClickListener);

        signupView.setOnClickListener(signupClickListener);
        passwordFindView.setOnClickListener(passwordFindClickListener);

    }

    /**
     * The first button dismisses the dialog and opens the store listing, leaving pendingAuthData
     * set. The second button resumes the held sign-in. The field is cleared before the request so
     * that the same sign-in is not resumed twice.
     */
    private void showAppUpdateDialog()
    {
        appUpdateDialog = new VersionUpdateDialog(LoginChoiceActivity.this, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appUpdateDialog.dismiss();
                openPlayStoreListing();
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appUpdateDialog.dismiss();
                if (pendingAuthData != null) {
                    AuthSignInData authData = pendingAuthData;
                    pendingAuthData = null;
                    // The loading state is shown again here because handleVersionCheckResult
                    // cleared it before this dialog appeared.
                    showLoadingState();
                    requestUserToken(authData);
                }
            }
        });

        appUpdateDialog.show();
    }

    private void onLineLoginClicked() {

    }

    private void showForceUpdateDialog()
    {


        // Its only button opens the store listing, so this path never continues to the token
        // request.
        forceUpdateDialog = new ForceUpdateDialog(LoginChoiceActivity.this, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This uses the same one-second debounce and shared lastClickTime as the screen
                // buttons.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                forceUpdateDialog.dismiss();
                openPlayStoreListing();
            }
        });

        forceUpdateDialog.show();
    }

    /**
     * Shows the dialog or guide layout for the given type.
     * @param type
     */
    private void showGuide(String type)
    {
        // Types are matched by exact string, so any other value does nothing.
        // handleVersionCheckResult passes "ServerCheck", "AppForceUpdate" and "AppUpdate".
        if (type.equals("AppForceUpdate"))
        {
            showForceUpdateDialog();
        }
        else if (type.equals("AppUpdate"))
        {
            showAppUpdateDialog();
        }
        else if (type.equals("ServerCheck"))
        {
            serverCheckLayout.setVisibility(View.VISIBLE);
        }
        else if (type.equals("AccountStop"))
        {
            // Other activities tracked by ActivityStack are finished before the account-stop
            // overlay appears, leaving only this screen.
            ActivityStack.getInstance().finishAllExcept(this);
            accountStopLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void goToForgetPassword() {
        startActivity(new Intent(this, ForgetPasswordResetNewActivity.class));
    }

    /**
     * This and the four message helpers below post their dialog to the main looper 10 ms later.
     * That lets callers on any thread use them, and the dialog appears after the caller's
     * clearAppState.
     */
    protected void showAccountStopMessage(){
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                String msg = getString(R.string.login_check_account_stop_msg);
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        }, 10);
    }

    protected void showConnectionFailMessage(){
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                String msg = getString(R.string.version_check_connection_fail_msg);
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        }, 10);
    }

    protected void showAlreadyExistMessage(String type){
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The auth type name is substituted into the resource's format string. For
                // example, the GOOGLE enum's toString fills the placeholder.
                String msg = String.format(getResources().getString(R.string.login_choice_error_already_exist), type);
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        }, 10);
    }

    protected void showSignupErrorSecondary() {
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                String msg = getString(R.string.signup00_error_msg2);
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        }, 10);
    }

    /**
     * The message is the fixed signup00_error_msg1 string.
     */
    protected void showSignupErrorPrimary(String type) {
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                String msg = getString(R.string.signup00_error_msg1);
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        }, 10);
    }

    private void onPaycoLoginClicked() {

    }

    /**
     * Maps the server's step values to levels. For example, 20 gives SENSITIVE and 50 gives
     * VERY_INSENSITIVE, while 25, 0 or 60 fall through to the NORMAL default.
     */
    private SensitivityLevel toSensitivityLevel(int level) {

        SensitivityLevel sensitivityLevel = SensitivityLevel.NORMAL;    // 30

        switch (level) {
            case 10:
                sensitivityLevel = SensitivityLevel.VERY_SENSITIVE;
                break;
            case 20:
                sensitivityLevel = SensitivityLevel.SENSITIVE;
                break;
            case 30:
                sensitivityLevel = SensitivityLevel.NORMAL;
                break;
            case 40:
                sensitivityLevel = SensitivityLevel.INSENSITIVE;
                break;
            case 50:
                sensitivityLevel = SensitivityLevel.VERY_INSENSITIVE;
                break;
        }

        return sensitivityLevel;
    }

    /**
     * Builds the store details address from this app's package name and opens it with ACTION_VIEW.
     * startActivity throws ActivityNotFoundException if nothing on the device can handle the
     * address.
     */
    private void openPlayStoreListing() {
        String appPackageName = getPackageName();
        String googleMarketUrl = String.format("https://play.google.com/store/apps/details?id=%s", appPackageName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(googleMarketUrl));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be inflated before bindViews looks up views, and the
        // Google client must exist before the Google button can start sign-in.
        setContentView(R.layout.activity_login_choice);
        bindViews();
        initGoogleSignIn();
    }

    @Override
    protected void onDestroy() {
        // stopAutoManage releases the lifecycle link before disconnect, and nulling the field
        // keeps a later onDestroy check from touching the old client.
        super.onDestroy();
        if (this.googleApiClient != null) {
            this.googleApiClient.stopAutoManage(this);
            this.googleApiClient.disconnect();
            this.googleApiClient = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
