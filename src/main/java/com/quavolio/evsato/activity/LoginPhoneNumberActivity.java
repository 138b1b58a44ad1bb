/*
 * Runs phone-number-and-password login and the server calls that follow it, then opens
 * MainActivity. A login tap moves through a strict chain of callbacks: attemptLogin, checkVersion,
 * handleVersionCheck, requestAccessToken, requestAppConfig, requestAppConfigForDoorList,
 * requestMyUserInfo, requestDoorPermissions, and then either requestDoorInfo or
 * requestTmpDoorKeyByAuthCode before finishLoginAndGoMain. Each step starts the next one only from
 * inside its own server callback, so the steps never overlap. Along the way the steps write to
 * UserPrefs, UserStore and DoorCache and keep userModel for the main screen. Failure branches call
 * clearAppState, and many also show loginFailMsgLayout.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.cache.AuthSession;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.data.settings.SensitivityLevel;
import com.quavolio.evsato.dialog.CountryCodeListDialog;
import com.quavolio.evsato.dialog.ForceUpdateDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.VersionUpdateDialog;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.ActivityStack;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.ApiServer20.ICallbackApiServer20;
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

public class LoginPhoneNumberActivity extends PermissionBaseActivity {
    /**
     * Time of the last accepted click in SystemClock.elapsedRealtime milliseconds. Every debounced
     * listener on this screen shares it, so an accepted tap on any control blocks taps on all the
     * others for one second. Example: a tap accepted at 5000 makes a second tap at 5600 return
     * early, because 5600 - 5000 = 600 < 1000.
     */
    private long lastClickTime = 0;

    protected TextView localNumberView;
    private Button localDropdownButton;
    /**
     * Holds the ISO code chosen in the country dialog, which is the same value that sets the phone
     * formatter's region.
     */
    private String countryCode;
    protected EditText phoneInput;
    protected ImageButton phoneDeleteButton;
    protected EditText passwordInput;
    protected RelativeLayout loginFailMsgLayout;
    protected Button loginButton;
    protected TextView signupView;
    protected TextView passwordFindView;
    protected TextView choiceView;

    protected LinearLayout serverCheckLayout;
    protected ImageView serverCheckCloseButton;

    protected LinearLayout otherLoginLayout;
    protected ImageView otherLoginCloseButton;

    protected LinearLayout accountStopLayout;
    protected ImageView accountStopCloseButton;

    protected LinearLayout passwordChangeLayout;
    protected ImageView passwordChangeCloseButton;

    private LinearLayout serverConnectFailLayout;
    private ImageView serverConnectFailCloseButton;

    /**
     * Set by requestMyUserInfo on SUCCESS and handed to MainActivity by goToMain. It stays null
     * until that step runs.
     */
    private UserModel userModel;

    /**
     * Kept in fields so the click listeners built with each dialog can dismiss that same dialog
     * instance.
     */
    ForceUpdateDialog forceUpdateDialog;
    VersionUpdateDialog appUpdateDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_number);

        initViews();

        // The permission request is posted 100 ms later instead of running inline in onCreate.
        // When requestPhoneStatePermission reports true, the saved number loads at once. Otherwise
        // loading waits for onRequestPermissionsResult.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A false result here does not end anything; the grant may still arrive later
                // through onRequestPermissionsResult.
                boolean granted = requestPhoneStatePermission();
                if (granted) {
                    loadSavedPhoneNumber();
                }
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The number loads only for the phone-state request code and only when the first result is
        // granted. An empty result array, which Android delivers when a request is interrupted,
        // does nothing.
        if (requestCode == requestCodePhoneState) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadSavedPhoneNumber();
            }
        }
    }


    private void initViews() {
        localNumberView = findViewById(R.id.login_phone_local_number);
        localNumberView.setOnClickListener(clickListener);

        // If the dial-code lookup throws, the exception is swallowed. The view keeps its layout
        // text and the screen still opens.
        try {
            String dialCode = EvsaToUtils.getDialCode(this);
            localNumberView.setText(dialCode);
        } catch (Exception e) {
        }


        localDropdownButton = findViewById(R.id.login_phone_local_dropdown);
        localDropdownButton.setOnClickListener(clickListener);


        phoneInput = findViewById(R.id.login_phone_input_text);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Formats the number as it is typed. Through its overrides it also refreshes the login and
        // delete buttons. setPhoneFormatWatcher swaps in a new one when another country is picked.
        phoneInput.addTextChangedListener(phoneFormatWatcher);

        phoneDeleteButton = findViewById(R.id.login_phone_number_delete_button);
        phoneDeleteButton.setOnClickListener(clickListener);


        passwordInput = findViewById(R.id.login_password_text);
        // The password field has its own watcher with no formatting. It only checks the button
        // state and hides the failure message.
        passwordInput.addTextChangedListener(inputWatcher);

        loginFailMsgLayout = findViewById(R.id.login_fail_msg_layout);
        loginFailMsgLayout.setVisibility(View.GONE);

        loginButton = findViewById(R.id.login_action_button);
        loginButton.setOnClickListener(clickListener);
        // Starts disabled. updateLoginButtonState enables it once both the phone and password
        // fields hold text.
        loginButton.setEnabled(false);
        EvsaToUtils.applyButtonTextColor(this, loginButton);


        signupView = findViewById(R.id.login_signup_view);
        signupView.setOnClickListener(clickListener);

        passwordFindView = findViewById(R.id.login_password_find_view);
        passwordFindView.setOnClickListener(clickListener);

        choiceView = findViewById(R.id.login_choice_view);


        serverCheckLayout = findViewById(R.id.guide_server_check_layout);
        serverCheckCloseButton = findViewById(R.id.guide_server_check_close);

        otherLoginLayout = findViewById(R.id.guide_other_login_layout);
        otherLoginCloseButton = findViewById(R.id.guide_other_login_close);

        accountStopLayout = findViewById(R.id.guide_account_stop_layout);
        accountStopCloseButton = findViewById(R.id.guide_account_stop_close);

        passwordChangeLayout = findViewById(R.id.guide_password_change_layout);
        passwordChangeCloseButton = findViewById(R.id.guide_password_change_close);

        serverConnectFailLayout = findViewById(R.id.guide_server_connect_fail_layout);
        serverConnectFailCloseButton = findViewById(R.id.guide_server_connect_fail_close);
        // Closing this banner only hides it. The server-check close button, by contrast, also
        // finishes the activity.
        serverConnectFailCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverConnectFailLayout.setVisibility(View.GONE);
            }
        });

        // Calling setOnClickListener again replaces the clickListener attached earlier, so this
        // debounced handler is the one that runs for the login button. The same holds for
        // signupView and passwordFindView below.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                attemptLogin();
            }
        });

        signupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openSignup();
            }
        });

        passwordFindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openPasswordFind();
            }
        });

        choiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openLoginChoice();
            }
        });

        serverCheckCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                serverCheckLayout.setVisibility(View.GONE);
                // Closing the maintenance banner also finishes the activity, so the login screen
                // closes along with it.
                finish();
            }
        });

        accountStopCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                accountStopLayout.setVisibility(View.GONE);
            }
        });

        otherLoginCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                otherLoginLayout.setVisibility(View.GONE);
            }
        });

        passwordChangeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                passwordChangeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shared handler for the views still bound to it. The debounce check runs first, then the
     * handler dispatches by view id. An id that matches no branch only updates lastClickTime.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (view.getId() == R.id.login_phone_local_dropdown) {
                showCountryCodeDialog();
            }

            if (view.getId() == R.id.login_phone_number_delete_button) {
                clearPhoneInput();
            }

            if (view.getId() == R.id.login_password_find_view) {
                openPasswordFind();
            }

        }
    };

    protected void openPasswordFind() {
        Intent passwordFindIntent = new Intent(this, ForgetPasswordResetNewActivity.class);
        startActivity(passwordFindIntent);
    }

    /**
     * Reads the device's number through EvsaToUtils. setText runs the phone formatter, so the
     * field shows the number formatted and the login button state is refreshed. Any exception is
     * printed and ignored, leaving the field unchanged.
     */
    private void loadSavedPhoneNumber() {
        try {
            String phoneNumber = EvsaToUtils.getDevicePhoneNumber(this);
            phoneInput.setText(phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void openSignup() {
        Intent termsIntent = new Intent(this, SignupStep01Activity.class);
        startActivity(termsIntent);
    }


    protected void showAccountStopMessage() {
        String message = getString(R.string.login_check_account_stop_msg);
        showMessageDialog(message, MessageType.WARRING, null);
    }

    /**
     * The dialog is posted to the main looper with a 10 ms delay, so it shows on the UI thread
     * after the current server callback has returned.
     */
    protected void showGoogleSignupSuccess() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.signup00_google_success);
                MessageType type = MessageType.WARRING;
                showMessageDialog(message, type, null);
            }
        }, 10);

    }

    /**
     * Shows the fixed other-account phone message on the main looper 10 ms later, with the warning
     * message type. The message text is the same for every value of type.
     */
    protected void showOtherAccountMessage(final String type) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.login_check_other_account_msg_phone);
                MessageType messageType = MessageType.WARRING;
                showMessageDialog(message, messageType, null);
            }
        }, 10);
    }

    /**
     * Any change to the password re-evaluates the login button and hides a visible failure
     * message, so an old error disappears as soon as the input is edited.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
            loginFailMsgLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Created while the activity instance is being built, with the network country code as the
     * formatting region until a country is chosen. afterTextChanged calls super first, so the
     * formatter has already rewritten the text before its length is checked.
     */
    PhoneNumberFormattingTextWatcher phoneFormatWatcher = new PhoneNumberFormattingTextWatcher(EvsaToUtils.getNetworkCountryCode(this)) {
        @Override
        public synchronized void afterTextChanged(Editable s) {
            super.afterTextChanged(s);

            loginFailMsgLayout.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the delete button's layout space, so the input row
            // does not shift as text appears.
            if (s.length() > 0) {
                phoneDeleteButton.setVisibility(View.VISIBLE);
            } else {
                phoneDeleteButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

            updateLoginButtonState();
        }
    };

    /**
     * The country-code constructor of PhoneNumberFormattingTextWatcher needs API 21, so older
     * devices keep the current watcher. The old watcher is removed before the new one is added,
     * because two formatters on one field would both rewrite the text. Clearing the field at the
     * end fires the new watcher, which hides the delete button and disables login.
     */
    private void setPhoneFormatWatcher(String countryCode) {
        if (phoneInput == null) return;
        if (Build.VERSION.SDK_INT < 21) return;

        phoneInput.removeTextChangedListener(phoneFormatWatcher);

        // Behaves the same as the field initializer's watcher but formats for the region that was
        // just chosen.
        phoneFormatWatcher = new PhoneNumberFormattingTextWatcher(countryCode) {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                loginFailMsgLayout.setVisibility(View.GONE);

                if (s.length() > 0) {
                    phoneDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteButton.setVisibility(View.INVISIBLE);
                }
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                updateLoginButtonState();
            }
        };

        phoneInput.addTextChangedListener(phoneFormatWatcher);
        phoneInput.setText("");
    }

    private void showCountryCodeDialog() {
        // On selection, the ISO code sets the formatter's region and the dial code becomes the
        // text of localNumberView. attemptLogin and handleVersionCheck later read that dial code
        // back from the view.
        final CountryCodeListDialog dialog = new CountryCodeListDialog(LoginPhoneNumberActivity.this, new CountryCodeListDialog.CountrySelectedListener() {
            @Override
            public void onCountrySelected(String isoCode, String dialCode) {
                countryCode = isoCode;
                setPhoneFormatWatcher(isoCode);
                localNumberView.setText(dialCode);
            }
        });
        dialog.show();
    }

    private void clearPhoneInput() {
        phoneInput.setText("");
    }

    /**
     * Finishes this activity right after starting the choice screen, so pressing back does not
     * return here.
     */
    private void openLoginChoice() {
        Intent choiceIntent = new Intent(LoginPhoneNumberActivity.this, LoginChoiceActivity.class);
        startActivity(choiceIntent);
        finish();
    }

    /**
     * Checks the raw text, so a phone field holding only formatter characters still counts as
     * non-empty. attemptLogin strips the formatting and checks again. The button text-colour
     * helper runs after every enabled-state update.
     */
    private void updateLoginButtonState() {
        String phone = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (phone.equals("") || password.equals("")) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
        EvsaToUtils.applyButtonTextColor(this, loginButton);
    }

    /**
     * userModel comes from requestMyUserInfo and travels as the "UserModel" extra. finish removes
     * the login screen from the back stack.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("UserModel", userModel);
        startActivity(intent);
        finish();
    }

    /**
     * Tells the widget service to reload only when DoorCache holds at least one permission. With
     * none, or a null list, main opens directly.
     */
    private void finishLoginAndGoMain() {

        if (DoorCache.getPermissions() != null && DoorCache.getPermissions().size() > 0) {
            reloadWidget();
        }

        goToMain();
    }


    /**
     * The local countryCode shadows the field and holds the dial-code text, not the ISO code. The
     * dial code and phone number are stripped of formatting before the empty checks, while the
     * password is checked exactly as typed. If any value is empty, the method returns without any
     * message.
     */
    private void attemptLogin() {
        String countryCode = localNumberView.getText().toString();
        String phone = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();

        boolean focusCancel = false;

        countryCode = EvsaToUtils.stripPhoneFormatting(countryCode);
        phone = EvsaToUtils.stripPhoneFormatting(phone);

        if (countryCode.equals("")) {
            focusCancel = true;
        }

        if (phone.equals("")) {
            focusCancel = true;
        }

        if (password.equals("")) {
            focusCancel = true;
        }

        // With no internet, the connection-failure banner appears and no request is sent.
        // Otherwise the chain starts with the version check.
        if (!focusCancel) {
            if (!EvsaToUtils.isInternetReachable()) {
                serverConnectFailLayout.setVisibility(View.VISIBLE);
            } else {
                checkVersion();
            }
        }
    }

    /**
     * Addresses KService with the notifyWidgetAction action and a reload extra. From Android O on,
     * the service is started with startForegroundService, which obliges the service to call
     * startForeground shortly after it starts.
     */
    private void reloadWidget() {
        Intent intentWidget = new Intent(getApplicationContext(), KService.class);
        intentWidget.setAction("notifyWidgetAction");
        intentWidget.putExtra("action", "reload");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentWidget);
        } else {
            startService(intentWidget);
        }
    }

    /**
     * Converts one door's server config into DeviceSettings; a null model gives null. The
     * operation mode starts as NONE, becomes SMART_OPEN when useSmartOpen is 1, and becomes
     * MAGIC_TOUCH when useMagicTouch is 1, so a model with both flags set yields MAGIC_TOUCH. Each
     * notify flag is true only for the value 1, and both sensitivities go through
     * convertSensitivity.
     */
    private DeviceSettings createDoorSetting(AppConfigForDoorModel appConfigModel) {
        if (appConfigModel == null) return null;

        OperationMode operationMode = OperationMode.NONE;
        if (appConfigModel.getUseSmartOpen() == 1) {
            operationMode = OperationMode.SMART_OPEN;
        }
        if (appConfigModel.getUseMagicTouch() == 1) {
            operationMode = OperationMode.MAGIC_TOUCH;
        }

        int smartOpenSensitivity = appConfigModel.getSmartOpenSensitivity();
        boolean smartOpenNotify = appConfigModel.getSmartOpenNotify() == 1;

        int magicTouchSensitivity = appConfigModel.getMagicTouchSensitivity();
        boolean magicTouchNotify = appConfigModel.getMagicTouchNotify() == 1;

        long doorId = appConfigModel.getDoorId();
        DeviceSettings settings = new DeviceSettings();
        settings.setDoorId(doorId);
        settings.setOperationMode(operationMode);

        // The door id is taken from the model here. requestAppConfigForDoor instead uses its own
        // argument.
        settings.setSmartOpenRange(appConfigModel.getSmartOpenRage());
        settings.setSmartOpenDuration(appConfigModel.getSmartOpenDuration());
        settings.setSmartOpenSensitivity(convertSensitivity(smartOpenSensitivity));
        settings.setSmartOpenNotify(smartOpenNotify);

        settings.setMagicTouchRange(appConfigModel.getMagicTouchRange());
        settings.setMagicTouchDuration(appConfigModel.getMagicTouchDuration());
        settings.setMagicTouchSensitivity(convertSensitivity(magicTouchSensitivity));
        settings.setMagicTouchNotify(magicTouchNotify);

        return settings;
    }

    /**
     * logoutAndRestart runs before the version request is sent. From then on, only that request's
     * callback decides whether login continues.
     */
    private void checkVersion() {
        logoutAndRestart();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestVersionCheck(new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestVersionCheck.Response res = (RequestVersionCheck.Response) response;
                // A non-SUCCESS version result ends the flow here and clears the loading state.
                if (res.getResultType() == ResultType.SUCCESS) {
                    handleVersionCheck(res);
                } else {
                    clearAppState();
                }
            }

            @Override
            public void onFail(String message) {
                clearAppState();
            }
        });
    }

    /**
     * Writes the installed version name from UserPrefs onto the model before its update flags are
     * read.
     */
    private void handleVersionCheck(RequestVersionCheck.Response response) {
        VersionCheckModel versionCheckModel = response.getData();

        String currentVersion = UserPrefs.getInstance(getApplicationContext()).getVersionName();
        versionCheckModel.setCurrentVersion(currentVersion);

        // The checks run in priority order: forced update, then server maintenance, then optional
        // update, and only then the login. An optional update shows its dialog and goes on to log
        // in when the user cancels it. All three paths clear state.
        if (versionCheckModel.isForceUpdate()) {
            clearAppState();

            handleServerState("AppForceUpdate");
        } else if (versionCheckModel.isServerCheck()) {
            clearAppState();

            handleServerState("ServerCheck");
        } else if (versionCheckModel.isVersionUpdate()) {
            clearAppState();

            handleServerState("AppUpdate");
        } else {
            // For the login request, the dial-code text is turned into a number by
            // getDialCodeNumber, and the phone is stripped of formatting the same way attemptLogin
            // stripped it.
            int countryCode = EvsaToUtils.getDialCodeNumber(localNumberView.getText().toString());
            String phone = EvsaToUtils.stripPhoneFormatting(phoneInput.getText().toString());
            String password = passwordInput.getText().toString();

            requestAccessToken(countryCode, phone, password);
        }
    }

    /**
     * Maps the string codes used in this class to UI. The two update codes open dialogs, and
     * ServerCheck shows the maintenance banner. AccountStop first finishes every other activity
     * tracked by ActivityStack, then shows the account-stop banner. An unknown code does nothing.
     */
    private void handleServerState(String stateCode) {
        if (stateCode.equals("AppForceUpdate")) {
            showForceUpdateDialog();
        } else if (stateCode.equals("AppUpdate")) {
            showAppUpdateDialog();
        } else if (stateCode.equals("ServerCheck")) {
            serverCheckLayout.setVisibility(View.VISIBLE);
        } else if (stateCode.equals("AccountStop")) {
            ActivityStack.getInstance().finishAllExcept(this);
            accountStopLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The store button dismisses the dialog, then opens the store listing.
     */
    private void showForceUpdateDialog() {
        forceUpdateDialog = new ForceUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                forceUpdateDialog.dismiss();
                openStoreListing();
            }
        });
        forceUpdateDialog.show();
    }

    /**
     * Takes two listeners. The first opens the store listing. The second dismisses the dialog,
     * calls logoutAndRestart again, and resumes login at requestAccessToken without repeating the
     * version check. Both listeners use the shared debounce.
     */
    private void showAppUpdateDialog() {
        appUpdateDialog = new VersionUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                appUpdateDialog.dismiss();
                openStoreListing();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                appUpdateDialog.dismiss();
                logoutAndRestart();
                requestAccessToken(EvsaToUtils.getDialCodeNumber(localNumberView.getText().toString()),
                        EvsaToUtils.stripPhoneFormatting(phoneInput.getText().toString()), passwordInput.getText().toString());
            }
        });
        appUpdateDialog.show();
    }

    /**
     * Builds the store details URL from this app's package name and opens it through an
     * ACTION_VIEW intent.
     */
    private void openStoreListing() {
        String appPackageName = getPackageName();
        String url = String.format("https://play.google.com/store/apps/details?id=%s", appPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    private void requestAccessToken(final int countryCode, final String phone, final String password) {
        // The login request needs a push token. An empty stored token starts an asynchronous fetch
        // instead of the request.
        String token = UserPrefs.getInstance(getApplicationContext()).getDeviceToken();
        // No push token stored yet: fetch it first, then retry the login
        if (token.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult result) {
                    final String deviceToken = result.getToken();
                    UserPrefs.getInstance(getApplicationContext()).setDeviceToken(deviceToken);

                    // Once the token is saved, this calls requestAccessToken again with the same
                    // arguments, and the non-empty token now takes the request path.
                    requestAccessToken(countryCode, phone, password);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    loginFailMsgLayout.setVisibility(View.VISIBLE);

                    clearAppState();
                }
            });
            return;
        }


        // Device and app details travel with the credentials: the push token, the OS release, the
        // app version from UserPrefs, the manufacturer and the model.
        UpdateAppInfoData appInfoData = new UpdateAppInfoData();

        String osVer = Build.VERSION.RELEASE;
        String appVer = UserPrefs.getInstance(getApplicationContext()).getVersionName();
        String tManuf = Build.MANUFACTURER;
        String tModel = Build.MODEL;

        appInfoData.setDeviceToken(token);
        appInfoData.setOsVer(osVer);
        appInfoData.setAppVer(appVer);
        appInfoData.settManuf(tManuf);
        appInfoData.settModel(tModel);

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAccessToken(countryCode, phone, password, appInfoData, new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestAccessToken.Response res = (RequestAccessToken.Response) response;
                // SUCCESS continues the chain with requestAppConfig. ERROR_AUTH_TYPE chooses a
                // message from the account type in getData2. Any other result shows the login
                // failure message.
                switch (res.getResultType()) {
                    case SUCCESS:
                        // These flags are set to true first. requestAppConfig may then overwrite
                        // the fingerprint and push flags with the server's values.
                        UserPrefs.getInstance(getApplicationContext()).setFingerprintUse(true);
                        UserPrefs.getInstance(getApplicationContext()).setAutoLogin(true);
                        UserPrefs.getInstance(getApplicationContext()).setPushServiceUse(true);
                        requestAppConfig();
                        break;
                    case ERROR_AUTH_TYPE:
                        clearAppState();

                        // EVSATO_LEGACY and EVSATO show the Google signup message, GOOGLE shows
                        // the other-account message, and any other type shows nothing beyond the
                        // cleared state.
                        switch (res.getData2()) {
                            case EVSATO_LEGACY:
                            case EVSATO:
                                showGoogleSignupSuccess();
                                break;
                            case GOOGLE:
                                showOtherAccountMessage(res.getData2().toString());
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        clearAppState();

                        loginFailMsgLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onFail(String message) {
                loginFailMsgLayout.setVisibility(View.VISIBLE);

                clearAppState();
            }
        });
    }

    /**
     * Both success and failure of this request go on to requestAppConfigForDoorList, so the login
     * never stops at this step.
     */
    private void requestAppConfig() {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAppConfig(new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestAppConfig.Response res = (RequestAppConfig.Response) response;
                // On SUCCESS, each 0/1 server flag becomes a boolean that is true only for 1. The
                // favourite door and widget settings are copied into UserPrefs as well. A
                // non-SUCCESS result leaves the defaults set during requestAccessToken in place.
                if (res.getResultType() == ResultType.SUCCESS) {
                    final AppConfigModel model = res.getData();
                    final boolean fingerprint = model.getUseFingerprint() == 1;
                    final boolean noti = model.getUseNoti() == 1;
                    final long doorId = model.getFavDoorId();
                    final boolean widgetUse = model.getUseNotiBarWidget() == 1;
                    final int backColor = model.getNotiBarWidgetBackColorType();
                    final int widgetTheme = model.getNotiBarWidgetType();
                    final boolean nfcUse = model.getUseSmartNfc() == 1;

                    UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
                    prefs.setFingerprintUse(fingerprint);
                    prefs.setPushServiceUse(noti);
                    prefs.setFavoritesDoorId(doorId);
                    prefs.setNotifyWidgetUse(widgetUse);
                    prefs.setNotifyWidgetColor(backColor);
                    prefs.setNotifyWidgetStyle(widgetTheme);
                    prefs.setNfcCardUse(nfcUse);
                }

                requestAppConfigForDoorList();
            }

            @Override
            public void onFail(String message) {
                requestAppConfigForDoorList();
            }
        });
    }

    /**
     * Converts the config the same way createDoorSetting does, except that the door id comes from
     * the argument. Failures and non-SUCCESS results save nothing.
     */
    private void requestAppConfigForDoor(final long doorId) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAppConfigForDoor(doorId, new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestAppConfigForDoor.Response res = (RequestAppConfigForDoor.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    AppConfigForDoorModel appConfigModel = res.getData();
                    OperationMode operationMode = OperationMode.NONE;
                    if (appConfigModel.getUseSmartOpen() == 1) {
                        operationMode = OperationMode.SMART_OPEN;
                    }
                    if (appConfigModel.getUseMagicTouch() == 1) {
                        operationMode = OperationMode.MAGIC_TOUCH;
                    }

                    int smartOpenSensitivity = appConfigModel.getSmartOpenSensitivity();
                    boolean smartOpenNotify = appConfigModel.getSmartOpenNotify() == 1;

                    int magicTouchSensitivity = appConfigModel.getMagicTouchSensitivity();
                    boolean magicTouchNotify = appConfigModel.getMagicTouchNotify() == 1;

                    DeviceSettings settings = new DeviceSettings();
                    settings.setDoorId(doorId);
                    settings.setOperationMode(operationMode);

                    settings.setSmartOpenRange(appConfigModel.getSmartOpenRage());
                    settings.setSmartOpenDuration(appConfigModel.getSmartOpenDuration());
                    settings.setSmartOpenSensitivity(convertSensitivity(smartOpenSensitivity));
                    settings.setSmartOpenNotify(smartOpenNotify);

                    settings.setMagicTouchRange(appConfigModel.getMagicTouchRange());
                    settings.setMagicTouchDuration(appConfigModel.getMagicTouchDuration());
                    settings.setMagicTouchSensitivity(convertSensitivity(magicTouchSensitivity));
                    settings.setMagicTouchNotify(magicTouchNotify);


                    UserPrefs.getInstance(getApplicationContext()).saveDoorSmartOpenConfig(settings);

                    // After the settings are saved, the smart-key service is notified only when
                    // those settings report the smart key as enabled.
                    if (settings.isSmartKeyEnabled()) {
                        notifySmartKeyChange();
                    }
                }
            }

            @Override
            public void onFail(String message) {
                // do nothing
            }
        });
    }

    /**
     * Maps the server's sensitivity steps to levels: 10 is very sensitive, 20 sensitive, 30
     * normal, 40 insensitive and 50 very insensitive. Any other value, for example 0 or 35, falls
     * back to NORMAL.
     */
    private SensitivityLevel convertSensitivity(int level) {
        switch (level) {
            case 10:
                return SensitivityLevel.VERY_SENSITIVE;
            case 20:
                return SensitivityLevel.SENSITIVE;
            case 30:
                return SensitivityLevel.NORMAL;
            case 40:
                return SensitivityLevel.INSENSITIVE;
            case 50:
                return SensitivityLevel.VERY_INSENSITIVE;
            default:
                return SensitivityLevel.NORMAL;
        }
    }

    /**
     * The door config list is best-effort; both outcomes continue to requestMyUserInfo.
     */
    private void requestAppConfigForDoorList() {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAppConfigForDoorList(new ICallbackApiServer20() {
            @Override
            public void onFail(String s) {
                requestMyUserInfo();
            }

            @Override
            public void onSuccess(Object response) {
                RequestAppConfigForDoorList.Response res = (RequestAppConfigForDoorList.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<AppConfigForDoorModel> list = res.getData();
                    if (list != null) {
                        // Each door in the returned list is converted and saved through UserPrefs
                        // one at a time. A null list or a non-SUCCESS result saves nothing.
                        for (AppConfigForDoorModel model : list) {
                            DeviceSettings settings = createDoorSetting(model);
                            UserPrefs.getInstance(getApplicationContext()).saveDoorSmartOpenConfig(settings);
                        }
                    }
                }


                requestMyUserInfo();
            }
        });
    }

    /**
     * Any failure or non-SUCCESS result here ends the login with the failure message.
     */
    private void requestMyUserInfo() {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestMyUserInfo(new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    // The user is stored in UserStore, the user's id and name go into UserPrefs,
                    // and userModel is kept for goToMain.
                    userModel = res.getData();
                    UserStore.saveUser(getApplicationContext(), userModel);

                    UserPrefs.getInstance(getApplicationContext()).setUserId(userModel.getUserId());
                    UserPrefs.getInstance(getApplicationContext()).setUserName(userModel.getName());

                    // A stopped account has its other activities closed and the account-stop
                    // banner shown, and the flow ends there. Otherwise the next step fetches
                    // permissions.
                    if (userModel.getAccountStop() == 1) {
                        handleServerState("AccountStop");
                        clearAppState();
                    } else {
                        requestDoorPermissions();
                    }
                } else {
                    loginFailMsgLayout.setVisibility(View.VISIBLE);

                    clearAppState();
                }
            }

            @Override
            public void onFail(String message) {
                loginFailMsgLayout.setVisibility(View.VISIBLE);

                clearAppState();
            }
        });
    }

    private void requestDoorPermissions() {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestDoorPermissions(new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> models = res.getData();

                    // The favourite door id that requestAppConfig wrote into UserPrefs is passed
                    // to DoorCache.setUserId.
                    long favDoorId = UserPrefs.getInstance(getApplicationContext()).getFavoritesDoorId();
                    DoorCache.setUserId(favDoorId);
                    // The list is saved before the branch below, because requestDoorInfo and
                    // finishLoginAndGoMain read it back from DoorCache.
                    DoorCache.savePermissions(getApplicationContext(), models);

                    // An empty temp auth code means the normal path. Any other code triggers the
                    // temp key request, which skips requestDoorInfo.
                    String authCode = UserPrefs.getInstance(getApplicationContext()).getTempUserAuthCode();
                    if (authCode.equals("")) {
                        clearAppState();

                        // When there is no temporary auth code, a non-empty list leads to
                        // requestDoorInfo, and an empty or null list goes straight to main.
                        if (models != null && models.size() > 0) {
                            requestDoorInfo();
                        } else {
                            finishLoginAndGoMain();
                        }
                    } else {
                        requestTmpDoorKeyByAuthCode(authCode);
                    }
                } else {
                    clearAppState();

                    loginFailMsgLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String message) {
                clearAppState();

                loginFailMsgLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void requestTmpDoorKeyByAuthCode(final String authCode) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestTmpDoorKeyByAuthCode(authCode, new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) response;
                ResultType resultType = res.getResultType();

                // SUCCESS and ERROR_EXPIRED both store the returned key as a temporary permission.
                // Every result, and even a failed request, still ends on the main screen.
                if (resultType == ResultType.SUCCESS || resultType == ResultType.ERROR_EXPIRED) {
                    TmpDoorKeyModel tmpDoorKeyModel = res.getData();

                    DoorCache.addOrUpdateTempPermission(getApplicationContext(), tmpDoorKeyModel);
                }
                clearAppState();

                finishLoginAndGoMain();
            }

            @Override
            public void onFail(String message) {
                clearAppState();

                finishLoginAndGoMain();
            }
        });
    }

    /**
     * This is reached only after a non-empty permission list was saved, so index 0 is expected to
     * exist. Only the first door's info is fetched before opening main, and this call uses
     * AppType.EVSATO_ORG rather than AppTypeProvider.
     */
    private void requestDoorInfo() {
        List<PermissionRelatedDataModel> list = DoorCache.getPermissions();
        PermissionRelatedDataModel model = list.get(0);
        long doorId = model.getDoorId();

        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestDoorInfo(doorId, new ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorInfo.Response res = (RequestDoorInfo.Response) response;
                // Only a SUCCESS result caches the door and opens main. Otherwise the failure
                // message shows and the user stays on this screen.
                if (res.getResultType() == ResultType.SUCCESS) {
                    DoorCache.addDoor(res.getData());

                    finishLoginAndGoMain();
                } else {
                    loginFailMsgLayout.setVisibility(View.VISIBLE);
                }

                clearAppState();
            }

            @Override
            public void onFail(String message) {
                loginFailMsgLayout.setVisibility(View.VISIBLE);
            }
        });
    }



    /**
     * Starts KService with the smartEvsaToChange action through plain startService.
     */
    private void notifySmartKeyChange() {
        Intent intentService = new Intent(getApplicationContext(), KService.class);
        intentService.setAction("smartEvsaToChange");
        startService(intentService);
    }

    /**
     * On SUCCESS, the returned data becomes the AuthSession session token. In every case the call
     * then continues to requestDoorPermissions.
     */
    private void requestNfcId(long doorId) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestNfcId(doorId, new ICallbackApiServer20() {

            @Override
            public void onSuccess(Object response) {
                RequestNfcId.Response res = (RequestNfcId.Response) response;
                if (res.getResultType() == ResultType.SUCCESS) {
                    AuthSession.setSessionToken(res.getData());
                }

                requestDoorPermissions();
            }

            @Override
            public void onFail(String message) {
                requestDoorPermissions();
            }
        });
    }

}
