/*
 * Runs the account-and-password login screen. The text watchers enable the login button once both
 * fields have text. A click starts a chain of asynchronous server calls: version check, access
 * token, app config, per-door config list, user info, door permissions, then either a temporary
 * door key or door info. Each callback starts the next call. Settings and identity gathered along
 * the way are written to UserPrefs, UserStore and DoorCache, and the loaded user is kept in a
 * field until it is handed to MainActivity. Failures in the token, user-info and permission steps
 * call clearAppState and show the failure layout, while the config steps move on whatever the
 * result. Guide layouts and dialogs cover server maintenance, forced or optional updates and
 * stopped accounts.
 */
package com.quavolio.evsato.activity;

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
import com.quavolio.evsato.dialog.VersionUpdateDialog;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.ActivityStack;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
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

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

public class LoginActivity extends PermissionBaseActivity {

    /**
     * Debounce window for the update dialogs' buttons: a click that comes within 1000 ms of the
     * last accepted click is ignored.
     */
    private static final long MIN_CLICK_INTERVAL     = 1000; // min interval between 2 clicks unit:ms
    /**
     * Elapsed-realtime time of the last accepted dialog click. Both dialogs share this one field,
     * so an accepted click on either dialog blocks clicks on both for the next second. It starts
     * at 0, so the first click passes once the device has been up for more than a second.
     */
    private              long lastClickTime          = 0;
    protected EditText        accountEdit;            //아이디 텍스트
    protected EditText        passwordEdit;           //비밀번호 텍스트
    protected ImageButton     accountDeleteButton;    //아이디 지우기 버튼
    protected ImageButton     passwordDeleteButton;   //비밀번호 지우기 버튼
    protected RelativeLayout  failMessageLayout;      //로그인 실패 메세지 레이아웃
    protected Button          actionButton;           //로그인 버튼
    protected TextView        signupView;             //회원가입 버튼
    protected TextView        passwordFindView;       //암호찾기 버튼
    protected TextView        choiceView;
    /**
     * Guide overlays, each paired with a close image, are looked up in initViews and start in
     * whatever visibility the layout gives them; code here shows them for maintenance, a stopped
     * account or no connectivity.
     */
    protected LinearLayout serverCheckLayout;
    protected ImageView       serverCheckClose;

    protected LinearLayout otherLoginLayout;
    protected ImageView    otherLoginClose;

    protected LinearLayout accountStopLayout;
    protected ImageView    accountStopClose;

    protected LinearLayout passwordChangeLayout;
    protected ImageView    passwordChangeClose;

    private LinearLayout serverConnectFailLayout;
    private ImageView    serverConnectFailClose;

    /**
     * User returned by requestMyUserInfo. It stays null until that call succeeds, and goToMain
     * puts it into the MainActivity intent under "UserModel".
     */
    private UserModel user;
    /**
     * Dialogs are kept in fields so that their own click listeners can dismiss them.
     */
    VersionUpdateDialog updateDialog;
    ForceUpdateDialog forceUpdateDialog;
    /**
     * Watches the account field. Every edit re-checks whether login is possible, hides any earlier
     * failure message and shows the clear button only while the field holds text.
     */
    final TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int state, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int state, int before, int count) {
            // updateActionButton reads both fields, so the button reflects the account and the
            // password together, not just this field.
            updateActionButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit hides the failure layout, so a failure message does not stay on screen
            // after the user starts correcting the input.
            failMessageLayout.setVisibility(View.GONE);

            // Example: deleting the last character gives length 0, which hides the clear button
            // with GONE.
            if (editable.length() > 0) {
                accountDeleteButton.setVisibility(View.VISIBLE);
            } else {
                accountDeleteButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same logic as accountTextWatcher, applied to the password field and its clear button.
     */
    final TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int state, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int state, int before, int count) {
            updateActionButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Hides the previous failure message as soon as the password changes.
            failMessageLayout.setVisibility(View.GONE);

            if (editable.length() > 0) {
                passwordDeleteButton.setVisibility(View.VISIBLE);
            } else {
                passwordDeleteButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initViews, because every findViewById call there needs
        // the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
    }

    /**
     * Opens the password reset screen without finishing, so Back returns to this login screen.
     */
    protected void goToPasswordReset() {
        Intent intent = new Intent(this, ForgetPasswordResetNewActivity.class);

        startActivity(intent);
    }

    /**
     * Opens the first signup step. Login stays on the back stack because finish is not called.
     */
    private void startSignup() {
        Intent intent = new Intent(this, SignupStep01Activity.class);

        startActivity(intent);
    }

    protected void showAccountStopMessage() {
        // Posting with a 10 ms delay on the main looper shows the dialog after the current server
        // callback has returned. showMessageDialog comes from the base activity.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                String msg = getString(R.string.login_check_account_stop_msg);
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Uses the same 10 ms main-looper posting as showAccountStopMessage, with the Google success
     * string.
     */
    protected void showGoogleSuccessMessage() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                String msg = getString(R.string.signup00_google_success);
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Posts the other-account string resource as a warning dialog, using the same 10 ms delay as
     * the other message helpers.
     */
    protected void showOtherAccountMessage(String email) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                String msg = getString(R.string.login_check_other_account_msg_email);
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Converts one server door config into DeviceSettings, and returns null for a null model.
     * Magic touch is checked after smart open, so it wins when both flags are set. Example:
     * useSmartOpen 1 and useMagicTouch 1 give MAGIC_TOUCH; both 0 give NONE; only useSmartOpen 1
     * gives SMART_OPEN.
     */
    private DeviceSettings toDoorConfig(AppConfigForDoorModel model) {
        DeviceSettings config = null;

        if (null != model) {
            OperationMode mode = OperationMode.NONE;

            if (model.getUseSmartOpen() == 1) {
                mode = OperationMode.SMART_OPEN;
            }

            if (model.getUseMagicTouch() == 1) {
                mode = OperationMode.MAGIC_TOUCH;
            }

            int smartSensitivity = model.getSmartOpenSensitivity();
            // A server flag counts as true only when it equals 1; 0, 2 or any other value gives
            // false.
            boolean keepLock = model.getSmartOpenNotify() == 1 ? true : false;

            int magicSensitivity = model.getMagicTouchSensitivity();
            boolean keepUnLock = model.getMagicTouchNotify() == 1 ? true : false;

            // 도어키ID
            config = new DeviceSettings();
            // The door id from the model becomes the settings key id, which identifies this door's
            // entry when it is saved to UserPrefs.
            config.setKeyId(model.getDoorId());
            config.setOperationMode(mode);

            // 스마트오픈
            config.setDistance(model.getSmartOpenRage());
            // Smart-open distance, delay, sensitivity and auto-lock come from the smart-open
            // fields; getSmartOpenRage is the model's getter as named.
            config.setDelay(model.getSmartOpenDuration());
            config.setSensitivity(toSensitivity(smartSensitivity));
            config.setAutoLock(keepLock);

            // 매직터치
            config.setMaxDistance(model.getMagicTouchRange());
            // Magic-touch range, wait time, sensitivity and keep-alive come from the magic-touch
            // fields, set independently of which operation mode was chosen.
            config.setOpenWaitTime(model.getMagicTouchDuration());
            config.setMagicSensitivity((toSensitivity(magicSensitivity)));
            config.setKeepAlive(keepUnLock);
        }

        return config;
    }

    /**
     * Maps server sensitivity steps to levels: 10 is VERY_SENSITIVE, 20 SENSITIVE, 30 NORMAL, 40
     * INSENSITIVE and 50 VERY_INSENSITIVE.
     */
    private SensitivityLevel toSensitivity(int sensitivity) {
        SensitivityLevel level = SensitivityLevel.NORMAL;

        switch (sensitivity) {
            // default shares the body of case 30, so any value outside the five steps, such as 0
            // or 25, maps to NORMAL.
            default:
            case 30:
                level = SensitivityLevel.NORMAL;
                break;

            case 50:
                level = SensitivityLevel.VERY_INSENSITIVE;
                break;

            case 40:
                level = SensitivityLevel.INSENSITIVE;
                break;

            case 20:
                level = SensitivityLevel.SENSITIVE;
                break;

            case 10:
                level = SensitivityLevel.VERY_SENSITIVE;
                break;
        }

        return level;
    }

    private void showForceUpdateDialog() {
        // The forced-update dialog has one button. clearAppState already ran in
        // handleVersionCheck, so the login chain stops here and the only way on is the store page.
        forceUpdateDialog = new ForceUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복클릭 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < MIN_CLICK_INTERVAL) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Dismisses the dialog before starting the external activity.
                forceUpdateDialog.dismiss();
                openPlayStore();
            }
        });
        forceUpdateDialog.show();
    }

    private void updateActionButton() {
        // Reads both fields on every call, so it works the same whichever watcher or code path
        // triggered it.
        String account  = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // Login is allowed only when both fields are non-empty; text made of spaces counts as
        // non-empty.
        if (account.equals("") || password.equals("")) {
            actionButton.setEnabled(false);
        } else {
            actionButton.setEnabled(true);
        }
        // The text colour is reapplied after every change of the enabled state, so the label
        // styling follows the button's current state.
        EvsaToUtils.applyButtonTextColor(this, actionButton);
    }

    private void goToMain() {
        // finish after startActivity removes login from the back stack, so Back from the main
        // screen does not come back here.
        Intent intent = new Intent(this, MainActivity.class);
        // Carries the user loaded by requestMyUserInfo under the key "UserModel".
        intent.putExtra("UserModel", user);
        startActivity(intent);
        finish();
    }

    private void proceedAfterLogin() {
        // getPermissions may return null, so it is checked before size. Example: null or an empty
        // list skips the widget reload, while one or more permissions reloads it. Both cases then
        // go to the main screen.
        if (DoorCache.getPermissions() != null) {
            if (DoorCache.getPermissions().size() > 0) {
                reloadWidget();
            }
        }
        goToMain();
    }

    private void onLoginClicked() {
        // Repeats the empty check, so a login attempt with a blank field does nothing even if this
        // method is reached with the button enabled.
        String account  = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (account.equals("") || password.equals("")) {
            return;
        }

        if (EvsaToUtils.isInternetReachable()) {
            // logoutAndRestart from the base activity runs before the version check, and so before
            // any new token is requested in this chain.
            logoutAndRestart();
            requestVersionCheck();
        } else {
            // When there is no connectivity, the connect-failure overlay is shown and no request
            // is sent.
            serverConnectFailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void reloadWidget() {
        // start service
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");

        // Android 8.0 (O) and later restrict starting services from the background, so
        // startForegroundService is used there and startService on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Requests an access token for the account. An FCM device token is needed first: if none is
     * stored, it is fetched from Firebase, saved, and this method calls itself again with the same
     * arguments, so the second call finds a stored token. Both callers in this class pass null for
     * authType.
     */
    private void requestAccessToken(Integer authType, String account, String password) {
        String fcmToken = UserPrefs.getInstance(getApplicationContext()).getDeviceToken();
        // equals is called on the stored value directly, so getDeviceToken must not return null;
        // the empty string means that no token has been stored yet.
        if (fcmToken.equals("")) {
            // The listeners are registered with this activity, so Firebase drops them when the
            // activity stops.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult r) {
                    String token = r.getToken();
                    UserPrefs.getInstance(getApplicationContext()).setDeviceToken(token);
                    requestAccessToken(authType,account, password);
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // If the token fetch fails, login state is cleared and the generic failure
                    // message is shown.
                    clearAppState();
                    failMessageLayout.setVisibility(View.VISIBLE);
                }
            });
            return;
        }

        // OS version, app version, manufacturer and model are sent together with the device token
        // in UpdateAppInfoData.
        String osVer = Build.VERSION.RELEASE;
        String appVer = UserPrefs.getInstance(getApplicationContext()).getVersionName();
        String tManuf = Build.MANUFACTURER;
        String tModel = Build.MODEL;

        UpdateAppInfoData model = new UpdateAppInfoData();
        model.setDeviceToken(fcmToken);
        model.setOsVer(osVer);
        model.setAppVer(appVer);
        model.settManuf(tManuf);
        model.settModel(tModel);

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAccessToken(authType,account, password, model,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {

                        RequestAccessToken.Response response1 = (RequestAccessToken.Response) response;
                        ResultType resultType = response1.getResultType();

                        // On success, fingerprint, push and auto-login are switched on first.
                        // requestAppConfig then overwrites fingerprint and push with the server's
                        // values, but only if that call succeeds.
                        switch (resultType) {
                            case SUCCESS:
                                UserPrefs.getInstance(getApplicationContext()).setFingerprintUse(true);
                                UserPrefs.getInstance(getApplicationContext()).setAutoLogin(true);
                                UserPrefs.getInstance(getApplicationContext()).setPushServiceUse(true);
                                requestAppConfig();

                                break;

                            case ERROR_AUTH_TYPE:
                                // With ERROR_AUTH_TYPE, getData2 names the type the account is
                                // registered under. EVSATO and EVSATO_LEGACY show the Google
                                // success message, and GOOGLE shows the other-account message.
                                switch (response1.getData2()) {
                                    case EVSATO_LEGACY:
                                    case EVSATO:
                                        clearAppState();
                                        showGoogleSuccessMessage();
                                        break;

                                    case GOOGLE:
                                        clearAppState();
                                        // 다른 계정입니다
                                        showOtherAccountMessage(response1.getData2().toString());
                                        break;
                                }

                                break;

                            // Every other result type counts as a failed login.
                            default:
                                clearAppState();
                                failMessageLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        clearAppState();
                        failMessageLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Loads the user's app settings into UserPrefs. On success, on a non-success result and on
     * failure alike, it goes on to requestAppConfigForDoorList, so these settings never block
     * login.
     */
    private void requestAppConfig() {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAppConfig(
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {

                        RequestAppConfig.Response response1 = (RequestAppConfig.Response) response;
                        ResultType resultType = response1.getResultType();

                        if (resultType == ResultType.SUCCESS) {
                            AppConfigModel appConfigModel = response1.getData();

                            // Each flag is true only when the server value is exactly 1.
                            boolean useFingerPrint = appConfigModel.getUseFingerprint() == 1 ? true : false;
                            boolean usePush = appConfigModel.getUseNoti() == 1 ? true : false;
                            long    favorite = appConfigModel.getFavDoorId();
                            boolean useWidget = appConfigModel.getUseNotiBarWidget() == 1 ? true : false;
                            // getNotiBarWidgetBackColorType is stored through setNotifyWidgetColor
                            // and getNotiBarWidgetType through setNotifyWidgetStyle; keep this
                            // pairing when changing either end.
                            int     widgetStyle = appConfigModel.getNotiBarWidgetBackColorType();
                            int     widgetColor = appConfigModel.getNotiBarWidgetType();
                            boolean useNfc = appConfigModel.getUseSmartNfc() == 1 ? true : false;

                            UserPrefs.getInstance(getApplicationContext()).setFingerprintUse(useFingerPrint);
                            UserPrefs.getInstance(getApplicationContext()).setPushServiceUse(usePush);
                            // The favourite door id saved here is read back in
                            // requestDoorPermissions to set up DoorCache.
                            UserPrefs.getInstance(getApplicationContext()).setFavoritesDoorId(favorite);
                            UserPrefs.getInstance(getApplicationContext()).setNotifyWidgetUse(useWidget);
                            UserPrefs.getInstance(getApplicationContext()).setNotifyWidgetColor(widgetStyle);
                            UserPrefs.getInstance(getApplicationContext()).setNotifyWidgetStyle(widgetColor);
                            UserPrefs.getInstance(getApplicationContext()).setNfcCardUse(useNfc);

                            requestAppConfigForDoorList();
                        } else {
                            requestAppConfigForDoorList();
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        requestAppConfigForDoorList();
                    }
                });
    }

    private void requestAppConfigForDoor(long doorId) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAppConfigForDoor(doorId,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {

                        RequestAppConfigForDoor.Response response1 = (RequestAppConfigForDoor.Response) response;
                        ResultType resultType = response1.getResultType();

                        if (resultType == ResultType.SUCCESS) {
                            AppConfigForDoorModel configModel = response1.getData();

                            OperationMode mode = OperationMode.NONE;
                            if (configModel.getUseSmartOpen() == 1) {
                                mode = OperationMode.SMART_OPEN;
                            }
                            if (configModel.getUseMagicTouch() == 1) {
                                mode = OperationMode.MAGIC_TOUCH;
                            }

                            int smartSensitivity = configModel.getSmartOpenSensitivity();
                            boolean keepLock = configModel.getSmartOpenNotify() == 1 ? true : false;

                            int magicSensitivity = configModel.getMagicTouchSensitivity();
                            boolean keepUnLock = configModel.getMagicTouchNotify() == 1 ? true : false;

                            // 도어키ID
                            DeviceSettings config = new DeviceSettings();
                            // The requested door id is used as the key, not the id inside the
                            // response.
                            config.setKeyId(doorId);
                            config.setOperationMode(mode);

                            // 스마트오픈
                            config.setDistance(configModel.getSmartOpenRage());
                            config.setDelay(configModel.getSmartOpenDuration());
                            config.setSensitivity(toSensitivity(smartSensitivity));
                            config.setAutoLock(keepLock);

                            // 매직터치
                            config.setMaxDistance(configModel.getMagicTouchRange());
                            config.setOpenWaitTime(configModel.getMagicTouchDuration());
                            config.setMagicSensitivity((toSensitivity(magicSensitivity)));
                            config.setKeepAlive(keepUnLock);

                            // The settings are saved before KService is told about the change.
                            UserPrefs.getInstance(getApplicationContext()).saveDoorSmartOpenConfig(config);

                            // 스마트키 설정값 변경
                            if (config.isEnabled()) {
                                notifySmartKeyChange();
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                    }
                });
    }

    /**
     * Saves smart-key settings for every door in the list, then goes on to requestMyUserInfo
     * whether the call succeeds, returns another result or fails.
     */
    private void requestAppConfigForDoorList() {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAppConfigForDoorList(
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {

                        RequestAppConfigForDoorList.Response response1 = (RequestAppConfigForDoorList.Response) response;
                        ResultType resultType = response1.getResultType();

                        if (resultType == ResultType.SUCCESS) {
                            List<AppConfigForDoorModel> configList = response1.getData();

                            DeviceSettings config = null;

                            // A null list saves nothing, and an empty list runs the loop zero
                            // times.
                            if (null != configList) {
                                for (int i = 0; i < configList.size(); i++) {
                                    AppConfigForDoorModel configModel = configList.get(i);
                                    // config is replaced for each element, but each one is saved
                                    // inside the loop, so every door in the list gets its own
                                    // entry.
                                    config = toDoorConfig(configModel);

                                    UserPrefs.getInstance(getApplicationContext()).saveDoorSmartOpenConfig(config);
                                }
                            }
                        }

                        requestMyUserInfo();
                    }

                    @Override
                    public void onFail(String message) {
                        requestMyUserInfo();
                    }
                });
    }

    private void requestDoorInfo() {
        // Precondition: DoorCache holds at least one permission. Both callers check this, and
        // get(0) would throw on an empty list. Only the first permission's door is looked up.
        long doorId = DoorCache.getPermissions().get(0).getDoorId();
        // This call uses AppType.EVSATO_ORG directly rather than AppTypeProvider.getAppType().
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {

                RequestDoorInfo.Response response1 = (RequestDoorInfo.Response) response;
                ResultType resultType = response1.getResultType();

                if (resultType == ResultType.SUCCESS) {
                    // On success the door is added to the cache, then proceedAfterLogin starts
                    // MainActivity and finishes this screen.
                    DoorCache.addDoor(response1.getData());
                    proceedAfterLogin();
                } else {
                    failMessageLayout.setVisibility(View.VISIBLE);
                }
                // clearAppState runs after either branch, so on success it comes after
                // MainActivity has been started.
                clearAppState();
            }

            @Override
            public void onFail(String message) {
                // A failed request shows the failure layout but, unlike the non-success branch,
                // does not call clearAppState.
                failMessageLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void requestDoorPermissions() {
        // Loads the user's door permissions into DoorCache and decides the next step: a temporary
        // key, door info, or straight to main.
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {

                RequestDoorPermissions.Response response1 = (RequestDoorPermissions.Response) response;
                ResultType resultType = response1.getResultType();

                if (resultType == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> permission = response1.getData();

                    // The favourite door id orders the door cache. It is set before the
                    // permissions are saved.
                    DoorCache.setUserId(UserPrefs.getInstance(getApplicationContext()).getFavoritesDoorId());
                    DoorCache.savePermissions(getApplicationContext(), permission);

                    // 환대기프로그램 임시사용자 인증코드 확인
                    String authCode = UserPrefs.getInstance(getApplicationContext()).getTempUserAuthCode();
                    if (authCode != null && !authCode.equals("")) {

                        requestTmpDoorKey(authCode);
                        return;
                    } else {
                        // Without an auth code, one or more permissions leads to requestDoorInfo,
                        // and a null or empty list goes straight to proceedAfterLogin.
                        if (permission != null && permission.size() > 0) {
                            requestDoorInfo();
                        } else {
                            proceedAfterLogin();
                        }
                    }
                }
                // Also reached on a non-success result, which clears state without showing any
                // failure message.
                clearAppState();
            }

            @Override
            public void onFail(String message) {
                clearAppState();
                failMessageLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void requestMyUserInfo() {
        // Fetches the signed-in user, keeps it in the user field for goToMain, and stores it in
        // UserStore, along with its id and name in UserPrefs.
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {

                RequestMyUserInfo.Response response1 = (RequestMyUserInfo.Response) response;
                ResultType resultType = response1.getResultType();

                if (resultType == ResultType.SUCCESS) {
                    user = response1.getData();
                    UserStore.saveUser(getApplicationContext(), user);
                    UserPrefs.getInstance(getApplicationContext()).setUserId(user.getUserId());
                    UserPrefs.getInstance(getApplicationContext()).setUserName(user.getName());

                    // A stopped account (accountStop equal to 1) shows the stop overlay and ends
                    // the chain here, so permissions are never loaded.
                    if (user.getAccountStop() == 1) {
                        showNotice("AccountStop");
                        clearAppState();
                        return;
                    }

                    requestDoorPermissions();
                } else {
                    // A non-success result is treated like a network failure.
                    clearAppState();
                    failMessageLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String message) {
                clearAppState();
                failMessageLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void requestNfcId(long nfcId) {
        // Requests a session token for the given NFC id and stores it in AuthSession on success.
        // Door permissions are loaded next in every outcome.
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestNfcId(nfcId,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {

                        RequestNfcId.Response response1 = (RequestNfcId.Response) response;
                        ResultType resultType = response1.getResultType();

                        if (resultType == ResultType.SUCCESS) {
                            String sessionToken = response1.getData();

                            AuthSession.setSessionToken(sessionToken);
                        }

                        requestDoorPermissions();
                    }

                    @Override
                    public void onFail(String message) {
                        requestDoorPermissions();
                    }
                });
    }

    private void requestTmpDoorKey(String code) {
        // Redeems a temporary-user auth code for a door key. Both SUCCESS and ERROR_EXPIRED carry
        // a key model, so an expired key is still added to or updated in DoorCache. Every outcome,
        // including failure, continues with proceedWithCachedPermissions.
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestTmpDoorKeyByAuthCode(code,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object response) {

                        RequestTmpDoorKeyByAuthCode.Response response1 = (RequestTmpDoorKeyByAuthCode.Response) response;
                        ResultType resultType = response1.getResultType();

                        if (resultType == ResultType.SUCCESS || resultType == ResultType.ERROR_EXPIRED) {
                            TmpDoorKeyModel keyModel = response1.getData();
                            DoorCache.addOrUpdateTempPermission(getApplicationContext(), keyModel);
                        }
                        proceedWithCachedPermissions();
                    }

                    @Override
                    public void onFail(String message) {
                        proceedWithCachedPermissions();
                    }
                });
    }

    private void proceedWithCachedPermissions() {
        // This decision uses the permissions in DoorCache once the temporary key response has been
        // handled, with the same empty check as requestDoorPermissions.
        if (DoorCache.getPermissions() != null && DoorCache.getPermissions().size() > 0) {
            requestDoorInfo();
        } else {
            proceedAfterLogin();
        }
    }

    private void notifySmartKeyChange() {
        // start service
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("smartEvsaToChange");

        // Unlike reloadWidget, this always uses plain startService, whatever the API level.
        startService(intent);
    }

    private void openPlayStore() {
        // The store URL is built from this app's own package name and opened with ACTION_VIEW by
        // whatever app handles that link.
        String appPackageName = getPackageName();
        String url            = String.format("https://play.google.com/store/apps/details?id=%s", appPackageName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void requestVersionCheck() {
        // First step of the login chain. A successful result goes to handleVersionCheck.
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {

                RequestVersionCheck.Response response1 = (RequestVersionCheck.Response) response;
                ResultType resultType = response1.getResultType();

                if (resultType == ResultType.SUCCESS) {
                    handleVersionCheck(response1);
                } else {
                    // A non-success result clears state and shows the failure layout.
                    clearAppState();
                    failMessageLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String message) {
                // A failed request clears state but shows no message, so the screen stays as it
                // was.
                clearAppState();
            }
        });
    }

    private void handleVersionCheck(RequestVersionCheck.Response response) {

        VersionCheckModel data = response.getData();
        // The installed version name from UserPrefs is set on the model before any of its flags is
        // read.
        data.setCurrentVersion(UserPrefs.getInstance(getApplicationContext()).getVersionName());

        // The checks have a fixed precedence: server maintenance first, then forced update, then
        // optional update. Login continues when none of them applies, or when the user cancels the
        // optional update dialog.
        if (data.isServerCheck()) {
            clearAppState();
            showNotice("ServerCheck");
        } else if (data.isForceUpdate()) {
            clearAppState();
            showNotice("AppForceUpdate");
        } else if (data.isVersionUpdate()) {
            clearAppState();
            showNotice("AppUpdate");
        } else {
            // The fields are read again here, so the token request uses whatever is in them once
            // the version check returns.
            String account  = accountEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            requestAccessToken(null,account, password);
        }
    }

    private void showNotice(String type) {
        // Unknown keys match no branch and do nothing.
        if (type.equals("AppForceUpdate")) {
            showForceUpdateDialog();
        } else if (type.equals("AppUpdate")) {
            showUpdateDialog();
        } else if (type.equals("ServerCheck")) {
             serverCheckLayout.setVisibility(View.VISIBLE);
        } else if (type.equals("AccountStop")) {
            // For a stopped account, all other activities are finished, and this login screen
            // stays to show the stop overlay.
            ActivityStack.getInstance().finishAllExcept(this);
            accountStopLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // Each field's watcher is attached right after lookup, so every later text change,
        // including the clear buttons' setText(""), goes through it.
        accountEdit = findViewById(R.id.login_account_text);
        accountEdit.addTextChangedListener(accountTextWatcher);

        passwordEdit = findViewById(R.id.login_password_text);
        passwordEdit.addTextChangedListener(passwordTextWatcher);

        accountDeleteButton = findViewById(R.id.login_account_delete_btn);
        // Clearing the text fires the watcher, which hides this button with GONE and disables
        // login.
        accountDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.setText("");
                accountEdit.requestFocus();
            }
        });
        // The clear buttons start INVISIBLE, which keeps their space, while the watchers later
        // switch them between VISIBLE and GONE.
        accountDeleteButton.setVisibility(View.INVISIBLE);

        passwordDeleteButton = findViewById(R.id.login_password_delete_btn);
        passwordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
                passwordEdit.requestFocus();
            }
        });
        passwordDeleteButton.setVisibility(View.INVISIBLE);

        failMessageLayout = findViewById(R.id.login_fail_msg_layout);
        // No failure message is shown until a login attempt fails.
        failMessageLayout.setVisibility(View.GONE);

        actionButton = findViewById(R.id.login_action_button);
        // Login starts disabled because both fields are empty at creation.
        actionButton.setEnabled(false);     //default
        EvsaToUtils.applyButtonTextColor(this, actionButton);


        signupView = findViewById(R.id.login_signup_view);
        passwordFindView = findViewById(R.id.login_password_find_view);
        choiceView = findViewById(R.id.login_choice_view);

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
        // Only this overlay's close hides it; another login tap shows it again while there is
        // still no connectivity.
        serverConnectFailClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverConnectFailLayout.setVisibility(View.GONE);
            }
        });

        // A tap runs onLoginClicked, which starts the whole server call chain.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });

        signupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignup();
            }
        });

        passwordFindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPasswordReset();
            }
        });

        // Opens the login-choice screen and finishes this one.
        choiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLoginChoice();
            }
        });

        // 서버 점검중입니다. 레이아웃의 취소 버튼 클릭시 실행
        serverCheckClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During maintenance, closing the notice also finishes this activity.
                serverCheckLayout.setVisibility(View.GONE);
                finish();
            }
        });

        // 계정이 정지되었습니다. 레이아웃의 취소 버튼 클릭시 실행
        accountStopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the stopped-account overlay only hides it; the other activities were
                // already finished in showNotice.
                accountStopLayout.setVisibility(View.GONE);
            }
        });

        // 1개의 폰으로 2개 이상의 계정으로 로그인했습니다. 레이아웃의 취소 버튼 클릭시 실행
        otherLoginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay for a second account on the same phone; nothing in this class
                // makes it visible.
                otherLoginLayout.setVisibility(View.GONE);
            }
        });

        // 비밀번호 변경 권장. 레이아웃의 취소 버튼 클릭시 실행
        passwordChangeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the password-change overlay; nothing in this class makes it visible.
                passwordChangeLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showUpdateDialog() {
        // The optional-update dialog has two buttons that share the lastClickTime debounce. Update
        // opens the store page. Cancel dismisses the dialog and goes on with login.
        updateDialog = new VersionUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복클릭 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < MIN_CLICK_INTERVAL) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // 업데이트
                updateDialog.dismiss();
                openPlayStore();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복클릭 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < MIN_CLICK_INTERVAL) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // 취소
                updateDialog.dismiss();
                // Cancel repeats the logoutAndRestart step from onLoginClicked and then requests
                // the token directly, without a second version check, using the fields' current
                // text.
                logoutAndRestart();
                requestAccessToken(null, accountEdit.getText().toString(), passwordEdit.getText().toString());
            }
        });
        updateDialog.show();
    }

    private void goToLoginChoice() {
        // finish removes login from the back stack, so Back from the choice screen does not return
        // here.
        Intent intent = new Intent(this, LoginChoiceActivity.class);
        startActivity(intent);
        finish();
    }
}
