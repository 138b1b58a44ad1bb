/*
 * Runs the login choice screen and the server sign-in chain that follows a Google account pick. A
 * Google result becomes AuthSignInData and passes a server version check. It is then traded for a
 * user token, after which app config, per-door smart key settings, user info, NFC id and door
 * permissions load in a fixed order, each callback starting the next. The chain ends either by
 * opening MainActivity and finishing this screen, or by hiding the progress indicator and showing
 * a warning dialog or guide layout. Most click handlers share a one-second debounce through
 * lastClickTime. Shared state includes currentUser, pendingSignInData held across the
 * optional-update dialog, and the AppInfo singleton that later steps read back.
 */
package com.quavolio.unicor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.data.model.NfcData;
import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.data.smart.ESensitivity;
import com.quavolio.unicor.data.smart.ESmartOperationMode;
import com.quavolio.unicor.data.smart.SmartEvsaToData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.TempUserTermsCheckDialog;
import com.quavolio.unicor.dialog.VersionAppForceUpdateDialog;
import com.quavolio.unicor.dialog.VersionAppUpdateDialog;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.util.ActivityMgt;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.LogFile;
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
 * The progress and message-dialog helpers called throughout (showProgress, hideProgress,
 * showMessageDialog) are not defined here, so they come from BaseServiceNotBindBarColorActivity.
 */
public class LoginChoiceActivity extends BaseServiceNotBindBarColorActivity {
    /**
     * Filled by a successful loadMyUserInfo and sent to MainActivity as the "UserModel" extra.
     * Every path to openMainActivity in this class passes through that successful call first, so
     * it is set by the time the intent is built.
     */
    private UserModel currentUser;

    protected Button emailLoginButton;
    protected Button phoneNumberLoginButton;
    protected Button paycoLoginButton;
    protected Button lineLoginButton;
    protected Button googleLoginButton;
    protected Button facebookLoginButton;
    protected Button tempUserRegisterButton;
    protected TextView signupTextView;
    protected TextView passwordFindTextView;
    /**
     * Built in setupGoogleSignIn during onCreate and cleared in onDestroy. launchGoogleSignIn and
     * signOutGoogleAccount depend on it being non-null between those two points.
     */
    protected GoogleApiClient googleApiClient;

    /**
     * Guide overlays that start out hidden; handleServerStatus makes the server-check and
     * account-stop ones visible.
     */
    protected LinearLayout serverCheckLayout;
    protected ImageView serverCheckCloseImage;

    protected LinearLayout otherLoginLayout;
    protected ImageView otherLoginCloseImage;

    protected LinearLayout accountStopLayout;
    protected ImageView accountStopCloseImage;

    protected LinearLayout passwordChangeLayout;
    protected ImageView passwordChangeCloseImage;

    /**
     * Shown by the Google button when AppUtils.isOnline reports no connection, and hidden again by
     * its close image, which bindViews wires up.
     */
    private LinearLayout serverConnectFailLayout;
    private ImageView serverConnectFailCloseImage;

    /**
     * One timestamp shared by every debounced listener, so a tap on one control also blocks taps
     * on any other debounced control for the next second. elapsedRealtime is used because it
     * counts from boot and does not jump when the wall clock is changed.
     */
    private long lastClickTime = 0;

    private View.OnClickListener emailLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Debounce: with a first tap at elapsed 5000 ms, a tap at 5600 gives 600 < 1000 and is
            // dropped, while a tap at 6100 gives 1100 and goes through. The timestamp updates only
            // on taps that pass.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            Intent intent = new Intent(view.getContext(), LoginActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener phoneLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            Intent intent = new Intent(view.getContext(), LoginPhoneNumberActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener paycoLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            onPaycoLoginClick();
        }
    };

    private View.OnClickListener lineLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            onLineLoginClick();
        }
    };

    private View.OnClickListener googleLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // This listener neither checks nor updates lastClickTime. When offline it only reveals
            // the connect-fail overlay and starts no sign-in.
            if(AppUtils.isOnline()) {
                startGoogleLogin();
            }else{
                serverConnectFailLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener facebookLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            onFacebookLoginClick();
        }
    };

    /**
     * Goes straight to TempUserKeyRegisterActivity without the terms dialog;
     * termsConfirmClickListener further down opens the same activity only after its checkbox is
     * ticked.
     */
    private View.OnClickListener tempUserRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            openTempUserKeyRegister();
        }
    };

    private View.OnClickListener signupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            Intent intent = new Intent(view.getContext(), SignupStep00Activity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener passwordFindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            openPasswordReset();
        }
    };

    /**
     * Tag for the Google sign-in activity; onActivityResult compares against it to route the
     * returned intent to handleGoogleSignInResult.
     */
    protected final int googleSignInRequestCode = 9001;

    /**
     * Final step of a successful chain. finish removes this screen from the back stack, so
     * pressing back in MainActivity does not return to the login choice.
     */
    private void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("UserModel", currentUser);
        startActivity(intent);

        // No transition animation when switching to the main screen
        overridePendingTransition(0,0);

        finish();
    }

    /**
     * Asks KService to reload the notification widget. From API 26 (O), startForegroundService is
     * used because the platform limits plain background service starts there; the service is then
     * expected to call startForeground promptly.
     */
    private void startSmartKeyNotifyService() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(intent);
        else startService(intent);
    }

    /**
     * First data step after a user token is obtained. It copies the server's per-user switches
     * into AppInfo, then calls loadDoorConfigList whether the request succeeded, returned a
     * non-success result or failed outright, so config errors never stop the chain.
     */
    private void loadAppConfig() {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestAppConfig(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object _response) {
                RequestAppConfig.Response res = (RequestAppConfig.Response) _response;
                if(res.getResultType() == ResultType.SUCCESS) {
                    AppConfigModel d = res.getData();
                    // Server flags are ints: exactly 1 maps to true and any other value, such as 0
                    // or 2, maps to false. The same rule applies to the other use flags below.
                    boolean fingerprintUse = (d.getUseFingerprint() == 1 ? true : false);
                    boolean pushServiceUse = (d.getUseNoti() == 1 ? true : false);
                    long favoritesDoorId = d.getFavDoorId();

                    boolean notifyWidgetUse = (d.getUseNotiBarWidget() == 1 ? true : false);
                    int notifyWidgetColor = d.getNotiBarWidgetBackColorType();
                    int notifyWidgetStyle = d.getNotiBarWidgetType();

                    boolean nfcCardUse = (d.getUseSmartNfc() == 1 ? true : false);

                    // These writes overwrite the true values fetchUserToken stored just before;
                    // when this request does not succeed, those true defaults remain.
                    AppInfo.getInstance(getApplicationContext()).setFingerprintUse(fingerprintUse);
                    AppInfo.getInstance(getApplicationContext()).setPushServiceUse(pushServiceUse);
                    AppInfo.getInstance(getApplicationContext()).setFavoritesDoorId(favoritesDoorId);

                    AppInfo.getInstance(getApplicationContext()).setNotifyWidgetUse(notifyWidgetUse);
                    AppInfo.getInstance(getApplicationContext()).setNotifyWidgetColor(notifyWidgetColor);
                    AppInfo.getInstance(getApplicationContext()).setNotifyWidgetStyle(notifyWidgetStyle);

                    AppInfo.getInstance(getApplicationContext()).setNfcCardUse(nfcCardUse);
                }

                loadDoorConfigList();
            }

            @Override
            public void onFail(String message) {
                loadDoorConfigList();
            }
        });
    }

    /**
     * Second data step: stores smart key settings for every door the server returns, then moves on
     * to loadMyUserInfo regardless of the outcome.
     */
    private void loadDoorConfigList() {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object _res) {
                RequestAppConfigForDoorList.Response res = (RequestAppConfigForDoorList.Response) _res;
                DLog.d("res.getResultType() = " + res.getResultType());
                if(res.getResultType() == ResultType.SUCCESS) {
                    List<AppConfigForDoorModel> list = res.getData();
                    if(list != null) {
                        // Each door's settings are stored in turn through setSmartEvsaToData. A
                        // null list stores nothing.
                        for(AppConfigForDoorModel d : list) {
                            SmartEvsaToData data = toSmartKeyData(d);
                            AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(data);
                        }
                    }
                }

                loadMyUserInfo();
            }

            @Override
            public void onFail(String message) {
                loadMyUserInfo();
            }
        });

    }

    /**
     * Last server call before MainActivity when the user has doors. loadDoorPermissions calls it
     * only when the list it just passed to DoorListData.setList is non-empty, which is what makes
     * get(0) reachable here.
     */
    private void loadFirstDoorInfo() {
        PermissionRelatedDataModel doorPermission = (PermissionRelatedDataModel) DoorListData.getList().get(0);
        final long doorId = doorPermission.getDoorId();

        // Unlike the other requests in this class, this one gets the ApiServer20 instance with
        // AppType.EVSATO_ORG and does not set log-file saving.
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestDoorInfo(
                doorId,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object _response) {
                        RequestDoorInfo.Response response = (RequestDoorInfo.Response)_response;
                        DLog.d("requestDoorInfo doorId = " + doorId + " res.getResultType() : " + response.getResultType());

                        if(response.getResultType() == ResultType.SUCCESS) {
                            // The first door's details join DoorListData before MainActivity
                            // opens; a non-success result keeps this screen and shows the
                            // connection-fail message instead.
                            DoorListData.addDoorInfoList(response.getData());

                            openMainActivity();
                        }
                        else {
                            hideProgress();
                            showConnectionFailMessage();
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        DLog.d("requestDoorInfo doorId = " + doorId + " onFail : " + message);
                        hideProgress();
                        showConnectionFailMessage();
                        showMessageDialog(message, DialogType.WARRING, null);
                    }
                }
        );
    }

    /**
     * Final branching step of the chain: stores the permission list and favorite door, then
     * chooses between the temporary-key path, the first-door-info path and opening MainActivity
     * directly.
     */
    private void loadDoorPermissions() {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object _response) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response)_response;
                if(response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> list = response.getData();

                    // This favorite id is the one loadAppConfig wrote to AppInfo earlier in the
                    // chain, or whatever AppInfo already held when that request failed.
                    final long doorId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();
                    DoorListData.setFavoritesDoorId(doorId);
                    DoorListData.setList(getApplicationContext(), list);

                    // A stored temporary-user auth code takes priority: loadTempDoorKey then
                    // decides what opens, and hideProgress is left to that method. A null or empty
                    // code falls through to the normal door path.
                    String tmpUserAuthCode = AppInfo.getInstance(getApplicationContext()).getTempUserAuthCode();
                    if(tmpUserAuthCode != null && !tmpUserAuthCode.equals("")) {
                        loadTempDoorKey(tmpUserAuthCode);
                    }
                    else {
                        if(list != null && list.size() > 0) {
                            startSmartKeyNotifyService();
                        }

                        // Progress is hidden before the door-info request. If that request fails,
                        // loadFirstDoorInfo calls hideProgress again before showing its message.
                        hideProgress();

                        if(list != null && list.size() > 0) loadFirstDoorInfo();
                        else openMainActivity();
                    }
                }
                else {
                    hideProgress();
                    showConnectionFailMessage();
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                showConnectionFailMessage();
                showMessageDialog(message, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Third data step. It records the user in UserData and AppInfo, then either stops on a
     * suspended account or continues to loadNfcId. A non-success result or a failed request also
     * stops the chain with progress hidden.
     */
    private void loadMyUserInfo() {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object _response) {
                RequestMyUserInfo.Response response = (RequestMyUserInfo.Response)_response;
                if(response.getResultType() == ResultType.SUCCESS) {
                    currentUser = response.getData();
                    UserData.setUserModel(getApplicationContext(), currentUser);
                    AppInfo.getInstance(getApplicationContext()).setUserId(currentUser.getUserId());
                    AppInfo.getInstance(getApplicationContext()).setUserName(currentUser.getName());

                    // An accountStop value of 1 ends the chain here with the account-stop dialog,
                    // so no NFC, permission or door data is loaded for that user.
                    if(currentUser.getAccountStop() == 1) {
                        hideProgress();
                        showAccountStopMessage();
                    }
                    else {
                        loadNfcId(currentUser.getUserId());
                    }
                }
                else {
                    hideProgress();
                    showConnectionFailMessage();
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                showMessageDialog(message, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Sends KService the "smartEvsaToChange" action with startService only, without the API 26
     * foreground variant that startSmartKeyNotifyService uses.
     */
    private void startSmartKeyService() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("smartEvsaToChange");
        startService(intent);
    }

    private void openTempUserKeyRegister() {
        Intent intent = new Intent(getApplicationContext(), TempUserKeyRegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Sends device and app details (push token, OS and app versions, manufacturer, model) to the
     * server. Success continues to loadMyUserInfo; a non-success result only hides progress, and a
     * failure also shows the server message.
     */
    private void updateAppInfoOnServer() {
        String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();
        String osVer = Build.VERSION.RELEASE;
        String appVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        UpdateAppInfoData data = new UpdateAppInfoData();
        data.setDeviceToken(deviceToken);
        data.setOsVer(osVer);
        data.setAppVer(appVer);
        data.settManuf(manufacturer);
        data.settModel(model);

        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.updateAppInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object _response) {
                UpdateAppInfo.Response response = (UpdateAppInfo.Response)_response;
                if(response.getResultType() == ResultType.SUCCESS) {
                    loadMyUserInfo();
                }
                else {
                    hideProgress();
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                showMessageDialog(message, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Kept as fields so the click listeners passed into each dialog's constructor can dismiss that
     * same dialog later.
     */
    VersionAppUpdateDialog updateDialog;
    VersionAppForceUpdateDialog forceUpdateDialog;
    /**
     * Holds the sign-in data while the optional-update dialog is open, so its second button can
     * resume fetchUserToken. It is null when no sign-in is waiting.
     */
    private AuthSignInData pendingSignInData;

    /**
     * Builds a store details link from this app's package name and opens it with a generic VIEW
     * intent. Which app handles it depends on what is installed on the device.
     */
    private void openPlayStoreForUpdate() {
        final String applicationPackageName = getPackageName();
        final String marketLinkUrl = String.format("https://play.google.com/store/apps/details?id=%s", applicationPackageName);

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(marketLinkUrl));
        startActivity(intent);
    }

    /**
     * Must run after setContentView, because every findViewById call here looks the id up in the
     * inflated login choice layout. It also attaches each click listener to its view.
     */
    private void bindViews() {
        emailLoginButton = (Button)findViewById(R.id.login_choice_email);
        phoneNumberLoginButton = (Button)findViewById(R.id.login_choice_phone_number);
        paycoLoginButton = (Button)findViewById(R.id.login_choice_external_payco);
        lineLoginButton = (Button)findViewById(R.id.login_choice_external_line);
        googleLoginButton = (Button)findViewById(R.id.login_choice_external_google);
        facebookLoginButton = (Button)findViewById(R.id.login_choice_external_facebook);
        tempUserRegisterButton = (Button)findViewById(R.id.login_choice_temporary_user_register);
        signupTextView = (TextView)findViewById(R.id.login_signup_view);
        passwordFindTextView = (TextView)findViewById(R.id.login_password_find_view);

        serverCheckLayout = (LinearLayout)findViewById(R.id.guide_server_check_layout);
        serverCheckCloseImage = (ImageView)findViewById(R.id.guide_server_check_close);
        otherLoginLayout = (LinearLayout)findViewById(R.id.guide_other_login_layout);
        otherLoginCloseImage = (ImageView)findViewById(R.id.guide_other_login_close);
        accountStopLayout = (LinearLayout)findViewById(R.id.guide_account_stop_layout);
        accountStopCloseImage = (ImageView)findViewById(R.id.guide_account_stop_close);
        passwordChangeLayout = (LinearLayout)findViewById(R.id.guide_password_change_layout);
        passwordChangeCloseImage = (ImageView)findViewById(R.id.guide_password_change_close);

        serverConnectFailLayout = (LinearLayout)findViewById(R.id.guide_server_connect_fail_layout);
        serverConnectFailCloseImage = (ImageView)findViewById(R.id.guide_server_connect_fail_close);
        serverConnectFailCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverConnectFailLayout.setVisibility(View.GONE);
            }
        });

        emailLoginButton.setOnClickListener(emailLoginClickListener);
        phoneNumberLoginButton.setOnClickListener(phoneLoginClickListener);
        paycoLoginButton.setOnClickListener(paycoLoginClickListener);
        lineLoginButton.setOnClickListener(lineLoginClickListener);
        googleLoginButton.setOnClickListener(googleLoginClickListener);
        facebookLoginButton.setOnClickListener(facebookLoginClickListener);
        tempUserRegisterButton.setOnClickListener(tempUserRegisterClickListener);
        signupTextView.setOnClickListener(signupClickListener);
        passwordFindTextView.setOnClickListener(passwordFindClickListener);

    }

    /**
     * Optional update. The first button dismisses the dialog and opens the store, which leaves
     * pendingSignInData set and the sign-in stopped. The second button dismisses the dialog and
     * resumes the sign-in.
     */
    private void showAppUpdateDialog() {
        updateDialog = new VersionAppUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                openPlayStoreForUpdate();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                // Reading the field into a local and clearing it before fetchUserToken means a
                // repeated tap finds null and cannot start a second token request with the same
                // data.
                if(pendingSignInData != null) {
                    AuthSignInData data = pendingSignInData;
                    pendingSignInData = null;
                    showProgress();
                    fetchUserToken(data);
                }
            }
        });
        updateDialog.show();
    }

    /**
     * Forced update: the single button only leads to the store, so sign-in cannot continue from
     * here. The button is debounced so a double tap does not open the store twice.
     */
    private void showForceUpdateDialog() {
        forceUpdateDialog = new VersionAppForceUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                forceUpdateDialog.dismiss();
                openPlayStoreForUpdate();
            }
        });
        forceUpdateDialog.show();
    }

    /**
     * requestIdToken with the server client id makes the returned account carry an ID token, which
     * handleGoogleSignInResult parses for its expiry. The same id is sent along as
     * googleServerClientId.
     */
    private void setupGoogleSignIn() {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle; it connects
        // and disconnects with the activity's start and stop. Connection failures are only logged
        // and leave no visible trace on screen.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        DLog.d("<Auth> GoogleApiClient connection failed !! " + connectionResult);
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();
    }

    protected void openPasswordReset() {
        Intent intent = new Intent(this, ForgetPasswordResetActivity.class);
        startActivity(intent);
    }

    private void startGoogleLogin() {
        launchGoogleSignIn();
    }

    /**
     * Signs out any current Google account first so the sign-in intent offers account selection
     * again. The intent is started right away without waiting for the sign-out result.
     */
    private void launchGoogleSignIn() {
        signOutGoogleAccount();

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, googleSignInRequestCode);
    }

    private void signOutGoogleAccount() {
        // Sign-out needs a connected client; when the client is not connected, the method returns
        // and the sign-in intent still launches.
        if(googleApiClient.isConnected() == false) return;

        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }

    /**
     * Only a successful result continues. A failed or cancelled sign-in is logged and nothing else
     * happens, and the progress indicator was never shown at that point.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        DLog.d("<Auth> handleSignInResult:" + result.isSuccess());
        DLog.d("<Auth> handleSignInResult status:" + result.getStatus().toString());
        String message = "<Auth> handleSignInResult:" + result.isSuccess();

        if(result.isSuccess()) {

            // An account with no photo URL sends a null photo URL. A null from the other getters,
            // such as a token without an expiry, lands in the catch. That ends the attempt without
            // a message and without a version check.
            try {
                GoogleSignInAccount account = result.getSignInAccount();

                String token = account.getIdToken();
                String email = account.getEmail();
                String name = account.getDisplayName();
                String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
                // The ID token is a JWT. getExpiresAt gives its exp claim as a Date, and getTime
                // turns it into milliseconds since the epoch for the expiration time field.
                JWT jwt = new JWT(token);
                long expTime = jwt.getExpiresAt().getTime();

                AuthSignInData d = new AuthSignInData();
                d.setAuthType(AuthType.GOOGLE);
                d.setToken(token);
                d.setEmail(email);
                d.setName(name);
                d.setPhotoUrl(photoUrl);
                d.setExpirationTime(expTime);
                d.setGoogleServerClientId(getString(R.string.server_client_id));
                // Starts the server side of sign-in. From here on the chain runs through
                // asynchronous callbacks, so the log line below runs before any server response
                // arrives.
                checkAppVersion(d);

                DLog.d("<Auth> handleSignInResult token received");
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == googleSignInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_choice);

        bindViews();
        setupGoogleSignIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (googleApiClient != null) {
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
    protected void onStart() {
        super.onStart();
    }

    private void onLineLoginClick() {
    }

    private void onPaycoLoginClick() {
    }

    private void onFacebookLoginClick() {
    }

    /**
     * Each message helper posts its dialog through a main-looper Handler with a 10 ms delay. The
     * dialog is thus built on the main thread whichever thread the server callback ran on, and
     * only after that callback has returned.
     */
    protected void showSignupFailureMessage() {
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                String failMsg = getString(R.string.signup00_error_msg2);
                showMessageDialog(failMsg, DialogType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Shown for a GOOGLE auth-type error from the token request. The text comes from
     * signup00_error_msg1, and the errorMessage argument is not part of the shown text.
     */
    protected void showSignupErrorMessage(String errorMessage) {
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                String failMsg = getString(R.string.signup00_error_msg1);
                showMessageDialog(failMsg, DialogType.WARRING, null);
            }
        }, 10);
    }

    /**
     * The already-exist string is used as a format pattern, with accountName filling its
     * placeholder, for example the auth type name GOOGLE passed from fetchUserToken.
     */
    protected void showAlreadyExistError(String accountName) {
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                String failMsg = String.format(getString(R.string.login_choice_error_already_exist), accountName);
                showMessageDialog(failMsg, DialogType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Shared by most chain failures: version, permission, door-info, device-token and
     * temporary-key errors all end with this dialog after hideProgress.
     */
    protected void showConnectionFailMessage() {
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {

                String accountName = getString(R.string.version_check_connection_fail_msg);
                showMessageDialog(accountName, DialogType.WARRING, null);
            }
        }, 10);
    }

    protected void showAccountStopMessage() {
        Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {

                String accountName = getString(R.string.login_check_account_stop_msg);
                showMessageDialog(accountName, DialogType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Maps a status word to its on-screen effect. Any string other than the four handled ones does
     * nothing. Calling it with null throws, because equals is invoked on the argument.
     */
    private void handleServerStatus(String status) {
        if(status.equals("AppForceUpdate")) {
            showForceUpdateDialog();
        }
        else if(status.equals("AppUpdate")) {
            showAppUpdateDialog();
        }
        else if(status.equals("ServerCheck")) {
            serverCheckLayout.setVisibility(View.VISIBLE);
        }
        else if(status.equals("AccountStop")) {

            // ActivityMgt.removeAll is called with this activity before the account-stop overlay
            // becomes visible.
            ActivityMgt.getInstance().removeAll(this);
            accountStopLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Temporary-user path from loadDoorPermissions. Success stores the temporary door and opens
     * MainActivity. Any other result opens MainActivity only when both a user token and an access
     * token are already stored; otherwise it logs to file and shows the connection-fail message.
     */
    private void loadTempDoorKey(String tmpAuthCode) {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestTmpDoorKeyByAuthCode(tmpAuthCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object _res) {
                // Both tokens are read before the result is examined, so every branch below sees
                // the same stored values.
                final String userToken = AppInfo.getInstance(getApplicationContext()).getUserToken();
                final String accessToken = AppInfo.getInstance(getApplicationContext()).getAccessToken();
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response)_res;

                switch (res.getResultType()) {
                    case SUCCESS:
                        TmpDoorKeyModel tempDoor = res.getData();
                        DoorListData.setTempDoor(getApplicationContext(), tempDoor);

                        startSmartKeyNotifyService();
                        openMainActivity();
                        break;

                    // ERROR_EXPIRED clears the stored auth code and then falls into default with
                    // no break, so it gets the same token test as every other non-success result.
                    // An emptied code makes the next loadDoorPermissions skip this path.
                    case ERROR_EXPIRED:
                        AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");

                    default:
                        // Example: userToken "abc" with accessToken "xyz" opens MainActivity, but
                        // either one empty leads to the logged error and the failure dialog. A
                        // null token would throw here, because equals is called on it.
                        if(!userToken.equals("") && !accessToken.equals("")) {
                            openMainActivity();
                        }
                        else {
                            String errorLog = "[requestTmpDoorKeyByAuthCode] firstActivityCall onSuccess result = " + res.getResultType() + " apiName = " + res.getApiName();
                            LogFile.saveLog(getApplicationContext(), errorLog);
                            hideProgress();
                            showConnectionFailMessage();
                        }
                        break;
                }
            }

            @Override
            public void onFail(String message) {
                final String userToken = AppInfo.getInstance(getApplicationContext()).getUserToken();
                final String accessToken = AppInfo.getInstance(getApplicationContext()).getAccessToken();

                // Unlike the success callback, a failed request clears the stored code for every
                // error, not only for an expired one.
                AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");
                if(!userToken.equals("") && !accessToken.equals("")) {
                    openMainActivity();
                }
                else {
                    String errorLog = "[requestTmpDoorKeyByAuthCode] firstActivityCall onFail msg = " + message;
                    LogFile.saveLog(getApplicationContext(), errorLog);
                    hideProgress();
                    showConnectionFailMessage();
                }
            }
        });
    }

    /**
     * Sends the Google photo URL to the server and ignores every outcome. It runs alongside
     * loadAppConfig, so it neither delays nor blocks the chain. The URL can be null when the
     * account has no photo.
     */
    private void updateProfileImageUrl(String imgUrl) {
        UpdateMyUserInfoData d = new UpdateMyUserInfoData();
        d.setProfileUrl(imgUrl);

        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.updateMyUserInfo(d, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object _res) {
                UpdateMyUserInfo.Response res = (UpdateMyUserInfo.Response)_res;
                switch (res.getResultType()) {
                    case SUCCESS:
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * Checks run in priority order: server maintenance first, then a forced update, then an
     * optional update. Only when none applies does the chain continue to the user token. The
     * optional update shows its dialog, and choosing later there continues the sign-in.
     */
    private void handleVersionCheckResult(RequestVersionCheck.Response _res, AuthSignInData data) {
        VersionCheckModel d = _res.getData();
        // The model receives the installed version from AppInfo before any of its check flags are
        // read.
        d.setCurrentVersion(AppInfo.getInstance(getApplicationContext()).getCurrentVersion());

        if(d.isServerCheck()) {
            hideProgress();
            handleServerStatus("ServerCheck");
        }
        else if(d.isForceUpdate()) {
            hideProgress();
            handleServerStatus("AppForceUpdate");
        }
        else if(d.isVersionUpdate()) {
            hideProgress();
            // Stored so the optional-update dialog can resume sign-in; the forced-update and
            // server-check branches store nothing and end the attempt.
            pendingSignInData = data;
            handleServerStatus("AppUpdate");
        }
        else {
            fetchUserToken(data);
        }
    }

    /**
     * Opens the second signup step and hands it the sign-in data as a serializable extra keyed
     * "AuthSignInData".
     */
    private void openSignupStep01(AuthSignInData d) {
        Intent intent = new Intent(this, SignupStep01Activity.class);
        intent.putExtra("AuthSignInData", d);
        startActivity(intent);
    }

    /**
     * Entry to the server chain. Progress is shown here, and a non-success result or a failed
     * request hides it again with no message, which leaves the user back on the choice screen.
     */
    private void checkAppVersion(final AuthSignInData data) {
        showProgress();

        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object _res) {
                RequestVersionCheck.Response res = (RequestVersionCheck.Response)_res;
                DLog.v("versionCheck getResultType = " + res.getResultType().toString());
                String errorLog = "versionCheck getResultType = " + res.getResultType().toString();
                switch (res.getResultType()) {
                    case SUCCESS:
                        handleVersionCheckResult(res, data);
                        break;

                    default:
                        hideProgress();
                        break;
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    /**
     * Reached only for a user whose account is not suspended. NfcData is set only on success, and
     * loadDoorPermissions follows on every outcome. This request does not set log-file saving.
     */
    private void loadNfcId(long currentUserId) {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.requestNfcId(currentUserId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object _response) {
                RequestNfcId.Response response = (RequestNfcId.Response)_response;
                if(response.getResultType() == ResultType.SUCCESS) {
                    NfcData.setNfcId(response.getData());
                }
                loadDoorPermissions();
            }

            @Override
            public void onFail(String message) {
                loadDoorPermissions();
            }
        });
    }

    /**
     * Server sensitivity steps of 10 to 50 map onto the five enum levels. Any other value, such as
     * 0 or 25, falls through the switch and keeps the NORMAL default, the same level as 30.
     */
    private ESensitivity toSensitivity(int value) {
        ESensitivity sensitivity = ESensitivity.NORMAL;
        switch (value) {
            case 10:
                sensitivity = ESensitivity.VERY_SENSITIVE;
                break;
            case 20:
                sensitivity = ESensitivity.SENSITIVE;
                break;
            case 30:
                sensitivity = ESensitivity.NORMAL;
                break;
            case 40:
                sensitivity = ESensitivity.INSENSITIVE;
                break;
            case 50:
                sensitivity = ESensitivity.VERY_INSENSITIVE;
                break;
        }

        return sensitivity;
    }

    /**
     * Converts one door's server config into the stored smart key settings. A null entry yields
     * null, which the caller still passes on to setSmartEvsaToData.
     */
    private SmartEvsaToData toSmartKeyData(AppConfigForDoorModel d) {
        if(d == null) return null;

        // Magic touch is checked last and wins: with both flags at 1 the mode is MAGIC_TOUCH, with
        // only the smart-open flag at 1 it is SMART_OPEN, and with neither it is NONE.
        ESmartOperationMode operationMode = ESmartOperationMode.NONE;
        if(d.getUseSmartOpen() == 1) operationMode = ESmartOperationMode.SMART_OPEN;
        if(d.getUseMagicTouch() == 1) operationMode = ESmartOperationMode.MAGIC_TOUCH;

        int sensitivity = d.getSmartOpenSensitivity();
        boolean radiusAlarm = (d.getSmartOpenNotify() == 1 ? true : false);

        int magicSensitivity = d.getMagicTouchSensitivity();
        boolean magicAlarm = (d.getMagicTouchNotify() == 1 ? true : false);

        SmartEvsaToData data = new SmartEvsaToData();
        data.setDoorId(d.getDoorId());
        data.setOperationMode(operationMode);
        // Smart-open and magic-touch each keep their own radius, duration, sensitivity and alarm,
        // so both sets are stored even though only one mode can be active.
        data.setRadius(d.getSmartOpenRage());
        data.setOpenTime(d.getSmartOpenDuration());
        data.setSensitivity(toSensitivity(sensitivity));
        data.setRadiusAlarmSmartOpen(radiusAlarm);
        data.setRadiusMagic(d.getMagicTouchRange());
        data.setWaitTime(d.getMagicTouchDuration());
        data.setSensitivityMagic(toSensitivity(magicSensitivity));
        data.setRadiusAlarmMagicTouch(magicAlarm);

        return data;
    }

    /**
     * Loads and stores the smart key settings for a single door. It uses the same field mapping as
     * toSmartKeyData, but takes the door id from the argument instead of the response. A failed
     * request is ignored.
     */
    private void loadDoorSmartKeyConfig(long doorId) {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestAppConfigForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object _response) {
                RequestAppConfigForDoor.Response response = (RequestAppConfigForDoor.Response)_response;
                if(response.getResultType() == ResultType.SUCCESS) {
                    AppConfigForDoorModel d = response.getData();

                    ESmartOperationMode operationMode = ESmartOperationMode.NONE;
                    if(d.getUseSmartOpen() == 1) operationMode = ESmartOperationMode.SMART_OPEN;
                    if(d.getUseMagicTouch() == 1) operationMode = ESmartOperationMode.MAGIC_TOUCH;

                    int sensitivity = d.getSmartOpenSensitivity();
                    boolean radiusAlarm = (d.getSmartOpenNotify() == 1 ? true : false);

                    int magicSensitivity = d.getMagicTouchSensitivity();
                    boolean magicAlarm = (d.getMagicTouchNotify() == 1 ? true : false);

                    SmartEvsaToData data = new SmartEvsaToData();
                    data.setDoorId(doorId);
                    data.setOperationMode(operationMode);
                    data.setRadius(d.getSmartOpenRage());
                    data.setOpenTime(d.getSmartOpenDuration());
                    data.setSensitivity(toSensitivity(sensitivity));
                    data.setRadiusAlarmSmartOpen(radiusAlarm);
                    data.setRadiusMagic(d.getMagicTouchRange());
                    data.setWaitTime(d.getMagicTouchDuration());
                    data.setSensitivityMagic(toSensitivity(magicSensitivity));
                    data.setRadiusAlarmMagicTouch(magicAlarm);

                    AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(data);

                    // KService is told about the change only when the stored data's getSmartOpen
                    // reports true.
                    if(data.getSmartOpen()) startSmartKeyService();
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Expected to be created and shown before termsConfirmClickListener can be tapped, because
     * that listener reads its checkbox state.
     */
    TempUserTermsCheckDialog tempUserTermsDialog;
    /**
     * Terms confirmation for temporary-user registration. The debounce timestamp updates before
     * the checkbox test, so a tap with the box unticked still blocks other taps for a second.
     */
    private View.OnClickListener termsConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if(tempUserTermsDialog.isTermsChecked())
            {
                DLog.d("isTermsChecked = true");
                tempUserTermsDialog.dismiss();
                Intent intent = new Intent(view.getContext(), TempUserKeyRegisterActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Exchanges the sign-in data for a user token and sends device details in the same request.
     * The Firebase device token must be known first, so an empty stored token triggers a fetch,
     * and this method calls itself again once the token is saved.
     */
    private void fetchUserToken(final AuthSignInData d) {
        final String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();
        DLog.d("[FCM] requestUserToken deviceToken = " + deviceToken);

        // With an empty token, the Firebase instance-id task is queried. Registering the listeners
        // with this activity scopes them to it, so they are removed when the activity stops and a
        // late result does not run against a stopped screen.
        if(deviceToken.equals("")){
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(LoginChoiceActivity.this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    AppInfo.getInstance(getApplicationContext()).setDeviceToken(newToken);

                    // The token is now stored, so this second call normally takes the else branch
                    // and sends the token request.
                    fetchUserToken(d);
                }
            }).addOnFailureListener(LoginChoiceActivity.this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    hideProgress();
                    showConnectionFailMessage();
                }
            });
        }
        else {
            // The device details here match the fields updateAppInfoOnServer builds, so the server
            // receives the same device record either way.
            DLog.d(String.format("[FCM]requestUserToken %s, %s , %s", AuthType.getType(d.getAuthType()), d.getEmail(), deviceToken));

            String osVer = Build.VERSION.RELEASE;
            String appVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;

            UpdateAppInfoData data = new UpdateAppInfoData();
            data.setDeviceToken(deviceToken);
            data.setOsVer(osVer);
            data.setAppVer(appVer);
            data.settManuf(manufacturer);
            data.settModel(model);

            ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
            apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
            apiServer.requestUserToken(d, data, new ApiServer20.ICallbackApiServer20() {
                @Override
                public void onSuccess(Object _res) {
                    RequestUserToken.Response res = (RequestUserToken.Response)_res;
                    switch (res.getResultType()) {
                        case SUCCESS:
                            // These three switches start as true on every successful sign-in.
                            // loadAppConfig, which runs next, replaces them with the server's
                            // values when its request succeeds.
                            AppInfo.getInstance(getApplicationContext()).setFingerprintUse(true);
                            AppInfo.getInstance(getApplicationContext()).setAutoLogin(true);
                            AppInfo.getInstance(getApplicationContext()).setPushServiceUse(true);

                            // The profile update and the config chain start together; only
                            // loadAppConfig continues to MainActivity.
                            updateProfileImageUrl(d.getPhotoUrl());
                            loadAppConfig();
                            break;

                        // data2 carries an auth type. The two EVSATO variants share one message,
                        // GOOGLE gets another, and any other type only hides progress.
                        case ERROR_AUTH_TYPE:
                            hideProgress();
                            switch (res.getData2()) {
                                case EVSATO_LEGACY:
                                case EVSATO:
                                    showSignupFailureMessage();
                                    break;
                                case GOOGLE:
                                    showSignupErrorMessage(res.getData2().toString());
                                    break;
                            }
                            break;

                        // ERROR_NOT_FOUND shows the already-exist message filled with the sign-in
                        // auth type's name, for example GOOGLE for this screen's only working
                        // sign-in.
                        case ERROR_NOT_FOUND:
                            hideProgress();
                            Enum type = AuthType.getType(d.getAuthType());
                            showAlreadyExistError(type.toString());
                            break;

                        // Any other result, such as a server error code, ends the attempt with the
                        // generic connection-fail dialog.
                        default:
                            hideProgress();
                            showConnectionFailMessage();
                            break;
                    }
                }

                @Override
                public void onFail(String message) {
                    hideProgress();
                }
            });

        }
    }

}
