/*
 * Runs the account-and-password sign-in screen. It checks input and connectivity, asks the server
 * whether the app may be used, trades the credentials plus device details for an access token,
 * then loads the user's settings and door data before opening MainActivity. Each server call is
 * asynchronous and starts the next step from its callback, in this order: version check, access
 * token, app config, per-door config, user info, NFC id, door permissions, then either a temporary
 * door key or the first door's info, and finally moveToMain. Results are kept in the shared stores
 * AppInfo, DoorListData, UserData and NfcData, and later steps read them back, such as the
 * favourite door id. A failure in the version check, access token, user info or door permissions
 * step ends the attempt with the progress hidden, while failures in app config, door config, NFC
 * id and temporary key are passed over so login still goes on.
 */
package com.quavolio.unicor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.quavolio.unicor.dialog.VersionAppForceUpdateDialog;
import com.quavolio.unicor.dialog.VersionAppUpdateDialog;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.util.ActivityMgt;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.model.VersionCheckModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class LoginActivity extends BaseServiceNotBindActivity {
    /**
     * Time of the last accepted dialog button click, taken from SystemClock.elapsedRealtime(). All
     * three update-dialog buttons share it, so a click on one also blocks the others for one
     * second.
     */
    private long lastClickTime = 0;

    protected EditText accountText;
    protected EditText passwordText;
    protected ImageButton accountDeleteButton;
    protected ImageButton passwordDeleteButton;
    protected RelativeLayout loginFailMsgLayout;
    protected Button loginActionButton;
    protected TextView signupView;
    protected TextView passwordFindView;
    protected TextView choiceView;
    protected LinearLayout serverCheckLayout;
    protected ImageView serverCheckClose;
    protected LinearLayout otherLoginLayout;
    protected ImageView otherLoginClose;
    protected LinearLayout accountStopLayout;
    protected ImageView accountStopClose;
    protected LinearLayout passwordChangeLayout;
    protected ImageView passwordChangeClose;

    /**
     * Shown by attemptLogin when AppUtils.isOnline() is false; its close button only hides it
     * again.
     */
    private LinearLayout serverConnectFailLayout;
    private ImageView serverConnectFailClose;

    /**
     * Filled by loadMyUserInfo and handed to MainActivity by goToMain. Every path to goToMain in
     * this class passes through a successful user-info response first, so the field is set by
     * then.
     */
    private UserModel userModel;

    /**
     * Held in fields so that the click listeners built inside the show methods can dismiss the
     * dialog they belong to.
     */
    VersionAppForceUpdateDialog forceUpdateDialog;
    VersionAppUpdateDialog appUpdateDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run after setContentView, since every findViewById in bindViews looks up views of
        // the inflated activity_login layout.
        bindViews();
    }

    /**
     * Any edit to the account hides the login failure message, so an old error never stays next to
     * changed input. The clear button is shown only while the field has text.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            loginFailMsgLayout.setVisibility(View.GONE);
            if (s.length() > 0) {
                accountDeleteButton.setVisibility(View.VISIBLE);
            } else {
                accountDeleteButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same rule as accountTextWatcher, applied to the password field and its clear button.
     */
    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            loginFailMsgLayout.setVisibility(View.GONE);
            if (s.length() > 0) {
                passwordDeleteButton.setVisibility(View.VISIBLE);
            } else {
                passwordDeleteButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Looks up every view once and wires all listeners. The guide layouts bound here are later
     * made visible by showGuideByType or attemptLogin, and hidden again by their own close
     * buttons.
     */
    private void bindViews() {
        accountText = findViewById(R.id.login_account_text);
        accountText.addTextChangedListener(accountTextWatcher);

        passwordText = findViewById(R.id.login_password_text);
        passwordText.addTextChangedListener(passwordTextWatcher);

        accountDeleteButton = findViewById(R.id.login_account_delete_btn);
        accountDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires accountTextWatcher, which then hides this button and
                // the failure message.
                accountText.setText("");
                accountText.requestFocus();
            }
        });
        // Starts INVISIBLE and keeps its space, while the watcher uses GONE once the field is
        // emptied, so after a clear the button no longer takes space.
        accountDeleteButton.setVisibility(View.INVISIBLE);

        passwordDeleteButton = findViewById(R.id.login_password_delete_btn);
        passwordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordText.setText("");
                passwordText.requestFocus();
            }
        });
        passwordDeleteButton.setVisibility(View.INVISIBLE);

        loginFailMsgLayout = findViewById(R.id.login_fail_msg_layout);
        loginFailMsgLayout.setVisibility(View.GONE);

        loginActionButton = findViewById(R.id.login_action_button);
        signupView = findViewById(R.id.login_signup_view);
        passwordFindView = findViewById(R.id.login_password_find_view);
        choiceView = findViewById(R.id.login_choice_view);

        //가이드 BINDING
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
        serverConnectFailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverConnectFailLayout.setVisibility(View.GONE);
            }
        });

        loginActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();

            }
        });

        signupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSignup();
            }
        });

        passwordFindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToForgetPassword();
            }
        });

        choiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLoginChoice();
            }
        });

        serverCheckClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the server-check guide also finishes this screen, unlike the other guide
                // close buttons, which only hide their layout.
                serverCheckLayout.setVisibility(View.GONE);
                finish();
            }
        });

        accountStopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountStopLayout.setVisibility(View.GONE);
            }
        });

        otherLoginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otherLoginLayout.setVisibility(View.GONE);
            }
        });

        passwordChangeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordChangeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Optional update dialog. The first listener opens the store page; the second declines and
     * resumes login at the same step handleVersionCheck would have continued with.
     */
    private void showAppUpdateDialog() {
        appUpdateDialog = new VersionAppUpdateDialog(
                this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Drops clicks that come within 1000 ms of the last accepted one. For
                        // example, an accepted click at 5000 ms stores 5000; a second click at
                        // 5600 gives 600 < 1000, so it returns.
                        if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        appUpdateDialog.dismiss();

                        openPlayStore();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        // Declining dismisses the dialog and restarts the progress that
                        // handleVersionCheck hid. It then reads the two fields at the moment of
                        // this click and goes on to the access token request with no auth type.
                        appUpdateDialog.dismiss();
                        showProgress();
                        toSmartKeyData(null, accountText.getText().toString(), passwordText.getText().toString());
                    }
                }
        );

        appUpdateDialog.show();
    }

    /**
     * Finishes this activity after starting the choice screen, whereas goToSignup and
     * goToForgetPassword leave it on the back stack.
     */
    private void goToLoginChoice() {
        Intent intent = new Intent(this, LoginChoiceActivity.class);
        startActivity(intent);

        finish();
    }

    private void goToSignup() {
        Intent intent = new Intent(this, SignupStep01Activity.class);
        startActivity(intent);
    }

    protected void goToForgetPassword() {
        Intent intent = new Intent(this, ForgetPasswordResetActivity.class);
        startActivity(intent);
    }

    /**
     * Asks KService to reload the notification widget through the action name and the "action"
     * extra. Android O and later restrict startService from the background, so
     * startForegroundService is used on those versions.
     */
    private void startNotifyWidgetReload() {
        Intent service = new Intent(getApplicationContext(), KService.class);
        service.setAction("notifyWidgetAction");

        service.putExtra("action", "reload");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }


    }

    /**
     * Sends the smartEvsaToChange action to KService with a plain startService call on every API
     * level, unlike startNotifyWidgetReload.
     */
    private void startSmartKeyService() {
        Intent service = new Intent(getApplicationContext(), KService.class);
        service.setAction("smartEvsaToChange");

        startService(service);
    }

    /**
     * The widget reload is requested only when DoorListData holds at least one door; with a null
     * or empty list it goes straight to MainActivity.
     */
    private void moveToMain() {
        if (DoorListData.getList() != null && DoorListData.getList().size() > 0) {
            startNotifyWidgetReload();
        }
        goToMain();


    }

    /**
     * Forced update dialog with a single button, which opens the store page. handleVersionCheck
     * has already hidden the progress, and the login does not continue from here.
     */
    private void showForceUpdateDialog() {
        forceUpdateDialog = new VersionAppForceUpdateDialog(
                this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        forceUpdateDialog.dismiss();

                        openPlayStore();
                    }
                }
        );

        forceUpdateDialog.show();
    }


    /**
     * First step after a successful access token. Both outcomes lead to loadDoorListConfig, so a
     * failed or non-SUCCESS app config leaves the earlier AppInfo values in place and login
     * continues.
     */
    private void loadAppConfig() {
        ApiServer20.getInstance(LoginActivity.this, KAppInfo.getAppType()).requestAppConfig(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String e) {
                loadDoorListConfig();
            }

            @Override
            public void onSuccess(Object response) {
                RequestAppConfig.Response res = (RequestAppConfig.Response) response;

                if (res.getResultType() == ResultType.SUCCESS) {
                    AppConfigModel model = res.getData();

                    // Each server flag counts as on only when it equals 1; any other value, such
                    // as 0 or 2, stores false.
                    boolean fingerprint = model.getUseFingerprint() == 1;
                    boolean noti = model.getUseNoti() == 1;
                    long favoritesDoorId = model.getFavDoorId();
                    boolean notifyBarWidget = model.getUseNotiBarWidget() == 1;
                    // The value of getUseSmartNfc is the one passed to setNfcCardUse below.
                    boolean notifyBarWidgetBackgroundBarWidget = model.getUseSmartNfc() == 1;
                    int notifyWidgetColor = model.getNotiBarWidgetBackColorType();
                    int notifyWidgetStyle = model.getNotiBarWidgetType();

                    AppInfo appInfo = AppInfo.getInstance(getApplicationContext());

                    // These writes replace the true values set for fingerprint and push right
                    // after the access token succeeded, so the server's settings win whenever this
                    // response is SUCCESS.
                    appInfo.setFingerprintUse(fingerprint);
                    appInfo.setPushServiceUse(noti);
                    // Stored here so that loadDoorPermissions can hand it to DoorListData before
                    // the door list is set.
                    appInfo.setFavoritesDoorId(favoritesDoorId);
                    appInfo.setNotifyWidgetUse(notifyBarWidget);
                    appInfo.setNotifyWidgetColor(notifyWidgetColor);
                    appInfo.setNotifyWidgetStyle(notifyWidgetStyle);
                    appInfo.setNfcCardUse(notifyBarWidgetBackgroundBarWidget);
                }

                loadDoorListConfig();
            }
        });
    }

    /**
     * Stores one SmartEvsaToData per door entry the server returns. A failure or a non-SUCCESS
     * result skips the storing and still goes on to loadMyUserInfo.
     */
    private void loadDoorListConfig() {
        ApiServer20.getInstance(LoginActivity.this, KAppInfo.getAppType()).requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String e) {
                loadMyUserInfo();
            }

            @Override
            public void onSuccess(Object response) {
                RequestAppConfigForDoorList.Response res = (RequestAppConfigForDoorList.Response) response;
                DLog.d("res.getResultType() = " + res.getResultType());
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<AppConfigForDoorModel> models = res.getData();

                    if (models != null) {
                        // Each door's config is stored separately through setSmartEvsaToData. Door
                        // ids come from the models.
                        for (AppConfigForDoorModel md : models) {
                            SmartEvsaToData smartEvsaToData = toSmartEvsaToData(md);

                            AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);
                        }
                    }
                }

                loadMyUserInfo();
            }
        });
    }

    /**
     * Loads the doors the user may open and stores them in DoorListData. A network failure ends
     * the attempt with the failure message, and a SUCCESS result picks the next step. Any other
     * result only hides the progress and leaves the user on this screen.
     */
    private void loadDoorPermissions() {

        ApiServer20.getInstance(LoginActivity.this, KAppInfo.getAppType()).requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String e) {
                hideProgress();
                loginFailMsgLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object response) {
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> models = res.getData();

                    // The favourite door id from AppInfo, possibly just updated by loadAppConfig,
                    // is set on DoorListData before the list itself.
                    DoorListData.setFavoritesDoorId(AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId());

                    DoorListData.setList(LoginActivity.this.getApplicationContext(), models);
                    String str = AppInfo.getInstance(getApplicationContext()).getTempUserAuthCode();

                    // A stored temporary auth code takes priority over loading door info.
                    // requestTmpDoorKey then moves to MainActivity itself, even when the
                    // permission list is empty.
                    if (str != null && !str.equals("")) {
                        requestTmpDoorKey(str);
                        // Returning here skips the hideProgress call below, so the progress stays
                        // shown until moveToMain runs from the key request's callback.
                        return;
                    }
                    if (models != null && models.size() > 0) {
                        loadDoorInfo();
                    } else { //DOOR 권한이 없을때는 바로 메인으로 이동시킨다
                        moveToMain();
                    }
                }

                // Runs after loadDoorInfo or moveToMain has been started, and also for non-SUCCESS
                // results. loadDoorInfo's callbacks therefore arrive with the progress already
                // hidden.
                hideProgress();
            }
        });
    }

    /**
     * Called only after the permission list had at least one entry. It fetches info only for the
     * door at index 0 of DoorListData. It uses AppType.EVSATO_ORG rather than
     * KAppInfo.getAppType(), unlike the other requests here.
     */
    private void loadDoorInfo() {
        // The list read here is the one loadDoorPermissions stored just before calling this
        // method.
        long id = DoorListData.getList().get(0).getDoorId();
        ApiServer20.getInstance(LoginActivity.this, AppType.EVSATO_ORG).requestDoorInfo(id, new ApiServer20.ICallbackApiServer20() {
            // Copy of the requested id, used only in the log lines of both callbacks.
            final long doorId = id;

            @Override
            public void onFail(String e) {
                DLog.d("requestDoorInfo doorId = " + doorId + " onFail : " + e);
                // No hideProgress here, because loadDoorPermissions hid it right after sending
                // this request.
                loginFailMsgLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object response) {
                RequestDoorInfo.Response res = (RequestDoorInfo.Response) response;
                DLog.d("requestDoorInfo doorId = " + doorId + " res.getResultType() : " + res.getResultType());

                if (res.getResultType() == ResultType.SUCCESS) {
                    // Only a SUCCESS result moves on; the info is added to DoorListData before
                    // moveToMain starts the next screen.
                    DoorListData.addDoorInfoList(res.getData());
                    moveToMain();
                } else {
                    loginFailMsgLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Fetches the signed-in user's profile and stores it in the field, in UserData and in AppInfo
     * before any account checks.
     */
    private void loadMyUserInfo() {
        ApiServer20.getInstance(LoginActivity.this, KAppInfo.getAppType()).requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String e) {
                hideProgress();
                loginFailMsgLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object response) {
                RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) response;

                if (res.getResultType() == ResultType.SUCCESS) {
                    userModel = res.getData();
                    UserData.setUserModel(LoginActivity.this.getApplicationContext(), userModel);
                    AppInfo.getInstance(LoginActivity.this.getApplicationContext()).setUserId(userModel.getUserId());
                    AppInfo.getInstance(LoginActivity.this.getApplicationContext()).setUserName(userModel.getName());

                    // A stopped account (flag 1) ends the attempt here with the account-stop
                    // guide. NFC id and door loading are skipped, though the user data above has
                    // already been stored.
                    if (userModel.getAccountStop() == 1) {
                        showGuideByType("AccountStop");
                        hideProgress();
                    } else {
                        loadNfcId(userModel.getUserId());
                    }
                } else {
                    hideProgress();
                    loginFailMsgLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Optional step. The NFC id is saved into NfcData only on SUCCESS, and every outcome, failure
     * included, goes on to loadDoorPermissions.
     */
    private void loadNfcId(long userId) {
        ApiServer20.getInstance(LoginActivity.this, KAppInfo.getAppType()).requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String e) {
                loadDoorPermissions();
            }

            @Override
            public void onSuccess(Object response) {
                RequestNfcId.Response res = (RequestNfcId.Response) response;

                if (res.getResultType() == ResultType.SUCCESS) {
                    NfcData.setNfcId(res.getData());
                }

                loadDoorPermissions();
            }
        });
    }

    /**
     * Single-door variant of toSmartEvsaToData() that also stores the result. It starts the smart
     * key service only when smart open ends up enabled. Failures are ignored.
     */
    private void loadSmartDoorConfig(long doorId) {
        ApiServer20.getInstance(LoginActivity.this, KAppInfo.getAppType()).requestAppConfigForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String e) {

            }

            @Override
            public void onSuccess(Object response) {
                RequestAppConfigForDoor.Response res = (RequestAppConfigForDoor.Response) response;

                if (res.getResultType() == ResultType.SUCCESS) {
                    AppConfigForDoorModel model = res.getData();

                    ESmartOperationMode smartEvsaToMode = ESmartOperationMode.NONE;

                    // The same precedence as in toSmartEvsaToData(): magic touch overrides smart
                    // open when both flags are 1.
                    if (model.getUseSmartOpen() == 1) {
                        smartEvsaToMode = ESmartOperationMode.SMART_OPEN;
                    }

                    if (model.getUseMagicTouch() == 1) {
                        smartEvsaToMode = ESmartOperationMode.MAGIC_TOUCH;
                    }


                    int mSystemLevel = model.getSmartOpenSensitivity();
                    boolean mNotiRadius = model.getSmartOpenNotify() == 1;
                    int mSensitivMagic = model.getMagicTouchSensitivity();
                    boolean mNotiRadiusMagic = model.getMagicTouchNotify() == 1;

                    SmartEvsaToData data = new SmartEvsaToData();
                    // Unlike toSmartEvsaToData, the stored door id comes from the doorId argument
                    // rather than from the response model.
                    data.setDoorId(doorId);
                    data.setOperationMode(smartEvsaToMode);
                    data.setRadius(model.getSmartOpenRage());
                    data.setOpenTime(model.getSmartOpenDuration());
                    data.setSensitivity(toSensitivity(mSystemLevel));
                    data.setRadiusAlarmSmartOpen(mNotiRadius);
                    data.setRadiusMagic(model.getMagicTouchRange());
                    data.setWaitTime(model.getMagicTouchDuration());
                    data.setSensitivityMagic(toSensitivity(mSensitivMagic));
                    data.setRadiusAlarmMagicTouch(mNotiRadiusMagic);


                    AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(data);

                    if (data.getSmartOpen()) {
                        startSmartKeyService();
                    }
                }


            }
        });
    }

    /**
     * Converts one server door config into the stored form. A null model gives null, which
     * loadDoorListConfig passes to AppInfo as it is.
     */
    private SmartEvsaToData toSmartEvsaToData(AppConfigForDoorModel model) {
        if (model == null) {
            return null;
        }

        // Magic touch is checked last, so it wins. Smart open 1 with magic touch 1 gives
        // MAGIC_TOUCH; smart open 1 with magic touch 0 gives SMART_OPEN; both 0 leave NONE.
        ESmartOperationMode smartEvsaToMode = ESmartOperationMode.NONE;

        if (model.getUseSmartOpen() == 1) {
            smartEvsaToMode = ESmartOperationMode.SMART_OPEN;
        }

        if (model.getUseMagicTouch() == 1) {
            smartEvsaToMode = ESmartOperationMode.MAGIC_TOUCH;
        }


        // The two notify flags become true only for 1, and the two sensitivity levels go through
        // toSensitivity. For example, smart open sensitivity 20 and magic touch sensitivity 25
        // give SENSITIVE and NORMAL.
        int mSystemLevel = model.getSmartOpenSensitivity();
        boolean mNotiRadius = model.getSmartOpenNotify() == 1;
        int mSensitivMagic = model.getMagicTouchSensitivity();
        boolean mNotiRadiusMagic = model.getMagicTouchNotify() == 1;

        SmartEvsaToData data = new SmartEvsaToData();
        data.setDoorId(model.getDoorId());
        data.setOperationMode(smartEvsaToMode);
        // Ranges and durations for both modes are copied as they come; only the sensitivities and
        // notify flags are converted.
        data.setRadius(model.getSmartOpenRage());
        data.setOpenTime(model.getSmartOpenDuration());
        data.setSensitivity(toSensitivity(mSystemLevel));
        data.setRadiusAlarmSmartOpen(mNotiRadius);
        data.setRadiusMagic(model.getMagicTouchRange());
        data.setWaitTime(model.getMagicTouchDuration());
        data.setSensitivityMagic(toSensitivity(mSensitivMagic));
        data.setRadiusAlarmMagicTouch(mNotiRadiusMagic);

        return data;
    }

    /**
     * Opens MainActivity with the loaded user model as the UserModel extra and finishes this
     * screen, so Back does not return to login.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("UserModel", userModel);
        startActivity(intent);

        finish();
    }

    /**
     * Builds the store details page address from this app's package name and hands it to whatever
     * activity handles ACTION_VIEW for it.
     */
    private void openPlayStore() {
        String urlStr = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlStr));
        startActivity(intent);
    }

    /**
     * The installed version from AppInfo is written into the model before any of its checks are
     * read.
     */
    private void handleVersionCheck(RequestVersionCheck.Response res) {
        VersionCheckModel model = res.getData();
        model.setCurrentVersion(AppInfo.getInstance(getApplicationContext()).getCurrentVersion());

        // Checked in priority order: server check, then forced update, then optional update. When
        // none of these apply, or the optional update is declined, the login continues, using the
        // field values read then rather than at click time.
        if (model.isServerCheck()) {
            hideProgress();
            showGuideByType("ServerCheck");
        } else if (model.isForceUpdate()) {
            hideProgress();
            showGuideByType("AppForceUpdate");
        } else if (model.isVersionUpdate()) {
            hideProgress();
            showGuideByType("AppUpdate");
        } else {
            // Login continues here, or from the optional update dialog's cancel. Showing any other
            // update or server guide ends the attempt.
            String account = accountText.getText().toString();
            String password = passwordText.getText().toString();
            toSmartKeyData(null, account, password);
        }
    }

    /**
     * First server request of each attempt, sent from attemptLogin with the progress already
     * shown.
     */
    private void checkVersion() {
        ApiServer20.getInstance(LoginActivity.this, KAppInfo.getAppType()).requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String e) {

                // A network failure only hides the progress, without the failure message, and
                // leaves the form as it was.
                hideProgress();

            }

            @Override
            public void onSuccess(Object response) {
                RequestVersionCheck.Response res = (RequestVersionCheck.Response) response;

                if (res.getResultType() == ResultType.SUCCESS) {
                    handleVersionCheck(res);
                } else {
                    hideProgress();
                    loginFailMsgLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Entry point of the login button. Both fields must be non-empty; otherwise the click does
     * nothing, with no message and no request.
     */
    private void attemptLogin() {
        String account = accountText.getText().toString();
        String password = passwordText.getText().toString();

        if (account.equals("") || password.equals("")) {
            return;
        }

        // When AppUtils.isOnline() is false, no request is sent and the connection guide is shown
        // instead of the progress.
        if (AppUtils.isOnline()) {
            showProgress();
            checkVersion();
        } else {
            serverConnectFailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Final login request, called with authType null from handleVersionCheck and from the update
     * dialog's decline button. It needs a push device token in AppInfo and fetches one first when
     * the stored token is empty.
     */
    private void toSmartKeyData(Integer authType, String account, String password) {

        String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();

        if (deviceToken.equals("")) {
            // The Firebase listeners are bound to this activity, so they are removed if the
            // activity stops before the token arrives.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(LoginActivity.this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {

                            String str = instanceIdResult.getToken();
                            AppInfo.getInstance(getApplicationContext()).setDeviceToken(str);
                            // Because the token is saved first, this second call takes the else
                            // branch and sends the request with the new token.
                            toSmartKeyData(authType, account, password);
                        }
                    })
                    .addOnFailureListener(LoginActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // If Firebase cannot supply a token, the attempt ends with the failure
                            // message and no login request is sent.
                            hideProgress();
                            loginFailMsgLayout.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            DLog.d(String.format("[FCM]requestAccessToken %s", account));
            String osVer = Build.VERSION.RELEASE; //OS 버전
            String appVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion(); //APP 버전
            String tManuf = Build.MANUFACTURER; //단말기 제조사명
            String tModel = Build.MODEL; //단말기 모델명
            // Device details sent with the credentials: push token, Android release, installed app
            // version, manufacturer and model, taken from AppInfo and Build.
            UpdateAppInfoData updateAppInfoData = new UpdateAppInfoData();
            updateAppInfoData.setDeviceToken(deviceToken);
            updateAppInfoData.setOsVer(osVer);
            updateAppInfoData.setAppVer(appVer);
            updateAppInfoData.settManuf(tManuf);
            updateAppInfoData.settModel(tModel);

            ApiServer20.getInstance(LoginActivity.this, KAppInfo.getAppType()).requestAccessToken(authType, account, password, updateAppInfoData, new ApiServer20.ICallbackApiServer20() {
                @Override
                public void onFail(String e) {
                    hideProgress();

                    loginFailMsgLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onSuccess(Object response) {
                    RequestAccessToken.Response res = (RequestAccessToken.Response) response;

                    switch (res.getResultType()) {
                        case SUCCESS:
                            // A successful token turns on auto login, and sets fingerprint and
                            // push to true until loadAppConfig stores the server's values.
                            AppInfo.getInstance(LoginActivity.this.getApplicationContext()).setAutoLogin(true);
                            AppInfo.getInstance(LoginActivity.this.getApplicationContext()).setFingerprintUse(true);
                            AppInfo.getInstance(LoginActivity.this.getApplicationContext()).setPushServiceUse(true);
                            loadAppConfig();
                            break;

                        // The account exists under another sign-in type, given by getData2. EVSATO
                        // and EVSATO_LEGACY show the signup message and GOOGLE shows the
                        // other-account message, each after hiding the progress.
                        case ERROR_AUTH_TYPE:
                            switch (res.getData2()) {
                                case EVSATO_LEGACY:
                                case EVSATO:
                                    hideProgress();
                                    showGoogleSignupMsg();
                                    break;

                                case GOOGLE:
                                    hideProgress();
                                    showOtherAccountMsg(res.getData2().toString());
                                    break;

                                default:
                                    break;
                            }
                            break;

                        // Every other result type is handled as a plain login failure.
                        default:
                            hideProgress();
                            loginFailMsgLayout.setVisibility(View.VISIBLE);
                            break;
                    }


                }
            });
        }
    }

    /**
     * Each of the three message helpers posts to the main looper with a 10 ms delay, so the dialog
     * is shown after the current callback has returned. They differ only in the string resource
     * they show.
     */
    protected void showAccountStopMsg() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.login_check_account_stop_msg);

                showMessageDialog(msg, DialogType.WARRING, null);

            }
        }, 10);
    }

    protected void showOtherAccountMsg(String typeStr) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.login_check_other_account_msg_email);

                showMessageDialog(msg, DialogType.WARRING, null);

            }
        }, 10);
    }


    protected void showGoogleSignupMsg() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.signup00_google_success);
                showMessageDialog(msg, DialogType.WARRING, null);

            }
        }, 10);

    }

    /**
     * moveToMain() runs from the callback, once the temp door has been stored (or the request
     * failed). Both SUCCESS and ERROR_EXPIRED store the returned key, so an expired key is still
     * saved.
     */
    private void requestTmpDoorKey(String authCode) {
        ApiServer20.getInstance(LoginActivity.this, KAppInfo.getAppType()).requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String e) {
                // A failed request does not stop login; it moves on to MainActivity without a
                // temporary door.
                moveToMain();
            }

            @Override
            public void onSuccess(Object response) {
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) response;


                if (res.getResultType() == ResultType.SUCCESS || res.getResultType() == ResultType.ERROR_EXPIRED) {
                    TmpDoorKeyModel model = res.getData();
                    DoorListData.setTempDoor(getApplicationContext(), model);

                }
                moveToMain();
            }
        });

    }

    /**
     * Maps guide names to the UI. The two update names build dialogs, the other two show layouts
     * bound in bindViews, and any other string does nothing.
     */
    private void showGuideByType(String type) {
        if (type.equals("AppForceUpdate")) {
            showForceUpdateDialog();
        } else if (type.equals("AppUpdate")) {
            showAppUpdateDialog();
        } else if (type.equals("ServerCheck")) {
            serverCheckLayout.setVisibility(View.VISIBLE);
        } else if (type.equals("AccountStop")) {
            // For a stopped account, ActivityMgt.removeAll is called with this activity before the
            // guide is shown; closing that guide only hides it.
            ActivityMgt.getInstance().removeAll(this);
            accountStopLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the server's sensitivity level to ESensitivity: 10 is the most sensitive and 50 the
     * least, in steps of 10.
     */
    private ESensitivity toSensitivity(int systemLevel) {
        ESensitivity sensitivity;
        switch (systemLevel) {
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

            // Any other level, such as 0, 25 or 60, falls back to NORMAL, the same result that 30
            // gives.
            default:
                sensitivity = ESensitivity.NORMAL;
                break;
        }

        return sensitivity;
    }
}
