/*
 * Runs the phone-number login screen: it reads a country code, phone number and password, then
 * drives a chain of server calls that ends by opening MainActivity with the loaded UserModel. A
 * login tap checks the inputs and connectivity, then asks the server for a version check, which
 * can stop at an update dialog or a maintenance notice before the access-token request. After a
 * token succeeds, each step calls the next from its own callback: app config, per-door smart
 * settings, user info, NFC id, door permissions, then an optional temp door key or first-door
 * info. Most results are stored in AppInfo, UserData, NfcData and DoorListData. One lastClickTime
 * field throttles all button taps together.
 */
package com.quavolio.unicor.activity;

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
import com.quavolio.unicor.dialog.CountryCodeListDialog;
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

/**
 * Progress is shown once in checkAppVersion and each branch that ends the login chain hides it
 * again, either alone, with a failure layout or guide, or before moving to the main screen.
 */
public class LoginPhoneNumberActivity extends BaseServiceNotBindActivity {
    /**
     * Set only when the user-info request succeeds, and passed to MainActivity as the "UserModel"
     * extra; every path to goToMain runs after that success.
     */
    private UserModel userModel;
    protected TextView countryCodeView;
    private Button localDropdownButton;
    protected EditText phoneNumberInput;
    protected ImageButton phoneNumberDeleteButton;
    protected EditText passwordInput;
    protected RelativeLayout loginFailMsgLayout;
    protected Button loginButton;
    protected TextView signupView;
    protected TextView passwordFindView;
    protected TextView choiceView;
    protected LinearLayout serverCheckGuideLayout;
    protected ImageView serverCheckCloseButton;
    protected LinearLayout otherLoginGuideLayout;
    protected ImageView otherLoginCloseButton;
    protected LinearLayout accountStopGuideLayout;
    protected ImageView accountStopCloseButton;
    protected LinearLayout passwordChangeGuideLayout;
    protected ImageView passwordChangeCloseButton;
    private LinearLayout serverConnectFailGuideLayout;
    private ImageView serverConnectFailCloseButton;
    private String countryCode;

    /**
     * Both dialogs are kept in fields so their own click listeners can dismiss them.
     */
    VersionAppForceUpdateDialog forceUpdateDialog;
    VersionAppUpdateDialog updateDialog;

    /**
     * Shared by every throttled listener, so a tap within 1000 ms of the last accepted tap on any
     * button is dropped. For example, taps at 5000 ms, 5800 ms and 6100 ms elapsed: 5800 is
     * dropped because 800 < 1000 and lastClickTime stays 5000, then 6100 is accepted because 1100
     * ≥ 1000.
     */
    private long lastClickTime = 0;

    /**
     * This reference is replaced by applyCountryCode, so the field must always hold the watcher
     * that is attached to phoneNumberInput, or removeTextChangedListener would miss it.
     */
    PhoneNumberFormattingTextWatcher phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(AppUtils.getMobileCountryCode(this)) {
        @Override
        public synchronized void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);

            // Any edit hides a previous login-failure message, so the message only describes the
            // last attempt.
            loginFailMsgLayout.setVisibility(View.GONE);

            // The delete button is hidden with INVISIBLE rather than GONE, so the layout keeps its
            // space when the field is empty.
            if (editable.length() > 0) {
                phoneNumberDeleteButton.setVisibility(View.VISIBLE);
            }  else {
                phoneNumberDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Editing the password also clears the failure message, matching the phone-number
            // watcher.
            loginFailMsgLayout.setVisibility(View.GONE);
        }
    };

    /**
     * A View holds one click listener, so the later setOnClickListener calls in initViews replace
     * this one on the login, signup and password-find views. It remains on the country code view,
     * the dropdown and the delete button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Dropped taps return before lastClickTime is updated, so holding off for one second
            // always lets the next tap through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.login_phone_local_dropdown) {
                showCountryCodeDialog();

            }

            if (v.getId() == R.id.login_phone_number_delete_button) {
                clearPhoneNumber();
            }

            if (v.getId() == R.id.login_password_find_view) {
                goToPasswordReset();
            }
        }
    };


    /**
     * Must run after setContentView, because every lookup here reads the inflated
     * activity_login_phone_number layout, and before any watcher fires, since the watchers touch
     * loginFailMsgLayout and phoneNumberDeleteButton.
     */
    private void initViews() {
        countryCodeView = findViewById(R.id.login_phone_local_number);
        countryCodeView.setOnClickListener(clickListener);
        // Any exception from getCountryNumber is swallowed and the view keeps the text it has from
        // the layout.
        try {
            countryCodeView.setText(AppUtils.getCountryNumber(this));
        } catch (Exception e) {
        }
        localDropdownButton = findViewById(R.id.login_phone_local_dropdown);
        localDropdownButton.setOnClickListener(clickListener);
        phoneNumberInput = findViewById(R.id.login_phone_input_text);
        phoneNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNumberInput.addTextChangedListener(phoneNumberWatcher);
        phoneNumberDeleteButton = findViewById(R.id.login_phone_number_delete_button);
        phoneNumberDeleteButton.setOnClickListener(clickListener);
        passwordInput = findViewById(R.id.login_password_text);
        passwordInput.addTextChangedListener(passwordWatcher);
        loginFailMsgLayout = findViewById(R.id.login_fail_msg_layout);
        loginFailMsgLayout.setVisibility(View.GONE);
        loginButton = findViewById(R.id.login_action_button);
        loginButton.setOnClickListener(clickListener);
        signupView = findViewById(R.id.login_signup_view);
        signupView.setOnClickListener(clickListener);
        passwordFindView = findViewById(R.id.login_password_find_view);
        passwordFindView.setOnClickListener(clickListener);
        choiceView = findViewById(R.id.login_choice_view);

        serverCheckGuideLayout = findViewById(R.id.guide_server_check_layout);
        serverCheckCloseButton = findViewById(R.id.guide_server_check_close);
        otherLoginGuideLayout = findViewById(R.id.guide_other_login_layout);
        otherLoginCloseButton = findViewById(R.id.guide_other_login_close);
        accountStopGuideLayout = findViewById(R.id.guide_account_stop_layout);
        accountStopCloseButton = findViewById(R.id.guide_account_stop_close);
        passwordChangeGuideLayout = findViewById(R.id.guide_password_change_layout);
        passwordChangeCloseButton = findViewById(R.id.guide_password_change_close);
        serverConnectFailGuideLayout = findViewById(R.id.guide_server_connect_fail_layout);
        serverConnectFailCloseButton = findViewById(R.id.guide_server_connect_fail_close);
        // Closing the connection-failure guide only hides it; the typed inputs stay, so the user
        // can tap login again.
        serverConnectFailCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverConnectFailGuideLayout.setVisibility(View.GONE);
            }
        });

        // Login uses the shared one-second throttle, so a second tap while the first is being
        // handled within that window is ignored, but a slower repeat starts a new chain.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                attemptLogin();
            }
        });

        signupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                goToSignup();
            }
        });

        passwordFindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                goToPasswordReset();
            }
        });

        choiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                goToLoginChoice();
            }
        });

        // This guide is shown when the version check reports server maintenance, and closing it
        // ends the activity instead of returning to the form.
        serverCheckCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                serverCheckGuideLayout.setVisibility(View.GONE);
                // Runs right after the guide is hidden, so the user leaves the login screen as
                // soon as the maintenance notice is dismissed.
                finish();
            }
        });

        // Closing the account-stop guide only hides it; the login chain has already ended without
        // opening the main screen.
        accountStopCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                accountStopGuideLayout.setVisibility(View.GONE);
            }
        });

        otherLoginCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                otherLoginGuideLayout.setVisibility(View.GONE);
            }
        });

        passwordChangeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                passwordChangeGuideLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The dialog returns a code and a display name; the code rebuilds the phone formatter and the
     * name becomes the visible country text that attemptLogin later parses.
     */
    private void showCountryCodeDialog() {
        new CountryCodeListDialog(LoginPhoneNumberActivity.this, new CountryCodeListDialog.ICountryCodeListCallback() {
            @Override
            public void onSelectedValue(String code, String name) {
                countryCode = code;
                // Must run before the name is shown; it also clears the phone field, so a number
                // typed under the old country has to be entered again.
                applyCountryCode(code);
                countryCodeView.setText(name);
            }
        }).show();
    }

    /**
     * Setting empty text fires the current watcher, which hides the delete button and the failure
     * message.
     */
    private void clearPhoneNumber() {
        phoneNumberInput.setText("");
    }



    private void goToLoginChoice() {
        startActivity(new Intent(this, LoginChoiceActivity.class));
        // The login choice screen replaces this one, so back does not return here.
        finish();
    }

    private void goToSignup() {
        Intent intent = new Intent(this, SignupStep01Activity.class);
        startActivity(intent);
    }

    /**
     * Protected, unlike the other navigation helpers, so a subclass can reach or override it.
     */
    protected void goToPasswordReset() {
        Intent intent = new Intent(this, ForgetPasswordResetActivity.class);
        startActivity(intent);
    }

    /**
     * Finishing here removes the login screen from the back stack once the main screen is opened.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("UserModel", userModel);
        startActivity(intent);
        finish();
    }

    /**
     * Empty input after parsing in any of the three fields makes the tap do nothing, with no
     * message and no progress shown.
     */
    private void attemptLogin() {
        String countryNum = AppUtils.getPhoneLocNumOnlyStr(countryCodeView.getText().toString());
        String phoneNum = AppUtils.getPhoneLocNumOnlyStr(phoneNumberInput.getText().toString());
        String passwd = passwordInput.getText().toString();

        if (!countryNum.equals("") && !phoneNum.equals("") && !passwd.equals("")) {
            // The offline check comes before any progress is shown, so the connection-failure
            // guide appears at once and no request is sent.
            if (!AppUtils.isOnline()) {
                serverConnectFailGuideLayout.setVisibility(View.VISIBLE);
                return;
            }
            // The password is not sent here; handleVersionCheck re-reads all three views itself
            // before calling loginWithAccessToken.
            checkAppVersion();
        }
    }

    /**
     * Exceptions, for example when the number cannot be read, are printed and the field keeps its
     * current text. A successful fill fires the phone watcher like typing does.
     */
    private void fillTelephoneNumber() {
        try {
            phoneNumberInput.setText(AppUtils.getTelephoneNumber(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 500 is handled, and only the first result is checked; when it is granted
     * the device number is filled in, and a denial leaves the field for typing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 500) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fillTelephoneNumber();
            }
        }
    }

    private void checkAppVersion() {
        // Every branch of the chain that starts here must hide this progress, which is why each
        // failure callback below calls hideProgress.
        showProgress();

        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestVersionCheck(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestVersionCheck.Response res = (RequestVersionCheck.Response) object;
                // A non-success result or a failed call only hides the progress; the login stops
                // with no message.
                if (res.getResultType() == ResultType.SUCCESS) {
                    handleVersionCheck(res);
                } else {
                    hideProgress();
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    /**
     * Reads the version flags after storing the running app version on the model, so the model
     * holds both versions when its flags are checked.
     */
    private void handleVersionCheck(RequestVersionCheck.Response res) {
        VersionCheckModel versionCheckModel = res.getData();
        // getData is used without a null check, so a successful version response must carry a
        // model.
        versionCheckModel.setCurrentVersion(AppInfo.getInstance(getApplicationContext()).getCurrentVersion());

        // Force update is checked first, then server maintenance; login continues when neither
        // applies and no optional update is flagged, or when the optional update is declined.
        if (versionCheckModel.isForceUpdate()) {
            hideProgress();
            showGuideFor("AppForceUpdate");
        } else if (versionCheckModel.isServerCheck()) {
            hideProgress();
            showGuideFor("ServerCheck");
        } else {
            if (versionCheckModel.isVersionUpdate()) {
                hideProgress();
                showGuideFor("AppUpdate");
            } else {
                // The country value is read as an int through getPhoneLocNumOnly and sent as the
                // account argument, while the phone stays a string.
                int account = AppUtils.getPhoneLocNumOnly(countryCodeView.getText().toString());
                String phone = AppUtils.getPhoneLocNumOnlyStr(phoneNumberInput.getText().toString());
                String password = passwordInput.getText().toString();

                loginWithAccessToken(account, phone, password);
            }
        }
    }

    /**
     * Keys not matched here are ignored; AccountStop also calls ActivityMgt.removeAll before
     * showing its guide.
     */
    private void showGuideFor(final String what) {
        if (what.equals("AppForceUpdate")) {
            showForceUpdateDialog();
        } else if (what.equals("AppUpdate")) {
            showUpdateDialog();
        } else if (what.equals("ServerCheck")) {
            serverCheckGuideLayout.setVisibility(View.VISIBLE);
        } else if (what.equals("AccountStop")) {
            // removeAll runs before the guide is shown, with this activity passed in.
            ActivityMgt.getInstance().removeAll(this);
            accountStopGuideLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog offers only the store action, so a forced update never continues to login.
     */
    private void showForceUpdateDialog() {
        forceUpdateDialog = new VersionAppForceUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The dialog is dismissed before the store opens, and the progress was already
                // hidden in handleVersionCheck.
                forceUpdateDialog.dismiss();
                openPlayStore();
            }
        });
        forceUpdateDialog.show();
    }

    /**
     * The first listener opens the store and the second skips the update and continues the login
     * with the current view values.
     */
    private void showUpdateDialog() {
        updateDialog = new VersionAppUpdateDialog(this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        updateDialog.dismiss();
                        openPlayStore();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        // Progress is shown again because handleVersionCheck hid it before opening
                        // this dialog, and loginWithAccessToken expects it to be showing.
                        updateDialog.dismiss();
                        showProgress();
                        loginWithAccessToken(AppUtils.getPhoneLocNumOnly(countryCodeView.getText().toString()),
                                AppUtils.getPhoneLocNumOnlyStr(phoneNumberInput.getText().toString()), passwordInput.getText().toString());
                    }
                });
        updateDialog.show();
    }

    private void openPlayStore() {
        String appStoreUri = "https://play.google.com/store/apps/details?id=%s";
        // The installed package name fills the %s in the store URL, so the store page always
        // matches the running app's id.
        appStoreUri = String.format(appStoreUri, getPackageName());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appStoreUri));
        startActivity(intent);
    }




    /**
     * Needs a push device token before the token request. When none is stored it fetches one from
     * Firebase, saves it and calls itself again, so the second call finds the saved token and
     * takes the request branch.
     */
    private void loginWithAccessToken(int account, final String phone, final String password) {
        String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();

        // getDeviceToken must return a non-null string here, and an empty one means no token is
        // stored yet.
        if (deviceToken.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String token = instanceIdResult.getToken();
                            AppInfo.getInstance(getApplicationContext()).setDeviceToken(token);
                            // The recursive call reuses the captured arguments, so the user's
                            // input is not read again after the token arrives.
                            loginWithAccessToken(account, phone, password);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            loginFailMsgLayout.setVisibility(View.VISIBLE);
                            hideProgress();
                        }
                    });

        } else {
            // Device and app details are sent with every token request through UpdateAppInfoData.
            String osVer = Build.VERSION.RELEASE;
            String appVer = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
            String tManuf = Build.MANUFACTURER;
            String tModel = Build.MODEL;

            UpdateAppInfoData updateAppInfoData = new UpdateAppInfoData();
            updateAppInfoData.setDeviceToken(deviceToken);
            updateAppInfoData.setOsVer(osVer);
            updateAppInfoData.setAppVer(appVer);
            updateAppInfoData.settManuf(tManuf);
            updateAppInfoData.settModel(tModel);

            ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAccessToken(account, phone, password, updateAppInfoData,
                    new ApiServer20.ICallbackApiServer20() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            RequestAccessToken.Response response = (RequestAccessToken.Response) responseObject;

                            // SUCCESS continues the chain, ERROR_AUTH_TYPE hides progress and may
                            // show a message, and any other result shows the failure layout.
                            switch (response.getResultType()) {
                                case SUCCESS:
                                    // These three flags start as true; loadAppConfig overwrites
                                    // fingerprint and push from the server config, so they stay
                                    // true only when that request fails.
                                    AppInfo.getInstance(getApplicationContext()).setFingerprintUse(true);
                                    AppInfo.getInstance(getApplicationContext()).setAutoLogin(true);
                                    AppInfo.getInstance(getApplicationContext()).setPushServiceUse(true);
                                    // From here every step calls the next one from its callback,
                                    // so the order app config, door list, user info, NFC id, door
                                    // permissions is fixed.
                                    loadAppConfig();
                                    break;
                                case ERROR_AUTH_TYPE:
                                    hideProgress();
                                    // getData2() selects the message: both EVSATO types show the
                                    // signup-success message and GOOGLE shows the other-account
                                    // message. Any other value shows nothing, after the progress
                                    // is hidden.
                                    switch (response.getData2()) {
                                        case EVSATO_LEGACY:
                                        case EVSATO:
                                            showGoogleSignupSuccess();
                                            break;
                                        case GOOGLE:
                                            showOtherAccountMessage(response.getData2().toString());
                                            break;
                                    }
                                    break;
                                // Every result other than SUCCESS and ERROR_AUTH_TYPE lands here,
                                // including wrong credentials.
                                default:
                                    hideProgress();
                                    loginFailMsgLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // A network failure shows the same failure layout as a rejected login.
                        @Override
                        public void onFail(String msg) {
                            loginFailMsgLayout.setVisibility(View.VISIBLE);
                            hideProgress();
                        }
                    });
        }
    }

    /**
     * Uses the WARRING dialog type with a null third argument, like the other message helpers
     * here.
     */
    protected void showAccountStopMessage() {
        showMessageDialog(getString(R.string.login_check_account_stop_msg), DialogType.WARRING, null);
    }

    /**
     * The type argument is not read; the message text comes from the string resource alone.
     */
    protected void showOtherAccountMessage(final String type) {
        // Posted to the main looper with a 10 ms delay, so the dialog is shown after the current
        // callback, including its hideProgress call, has returned.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                String msg = getString(R.string.login_check_other_account_msg_phone);

                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Posted the same way as showOtherAccountMessage, with the same dialog type and delay.
     */
    protected void showGoogleSignupSuccess() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                String msg = getString(R.string.signup00_google_success);

                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 10);
    }

    /**
     * Neither a failed call nor a non-success result stops the login; both go on to the door list.
     */
    private void loadAppConfig() {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAppConfig(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAppConfig.Response res = (RequestAppConfig.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    AppConfigModel mAppConfig = res.getData();

                    // Each flag is true only for exactly 1, so 0 or any other value such as 2
                    // turns the setting off.
                    boolean isFingerprintUse = mAppConfig.getUseFingerprint() == 1;
                    boolean isPushUse = mAppConfig.getUseNoti() == 1;
                    long doorId = mAppConfig.getFavDoorId();
                    boolean isNotiWidget = mAppConfig.getUseNotiBarWidget() == 1;
                    int notiBarWidgetBackColorType = mAppConfig.getNotiBarWidgetBackColorType();
                    int notiBarWidgetType = mAppConfig.getNotiBarWidgetType();
                    boolean isUseSmartNfc = mAppConfig.getUseSmartNfc() == 1;

                    // One AppInfo instance is used for all seven writes, which then overwrite the
                    // defaults set after the token succeeded.
                    AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
                    appInfo.setFingerprintUse(isFingerprintUse);
                    appInfo.setPushServiceUse(isPushUse);
                    appInfo.setFavoritesDoorId(doorId);
                    appInfo.setNotifyWidgetUse(isNotiWidget);
                    appInfo.setNotifyWidgetColor(notiBarWidgetBackColorType);
                    appInfo.setNotifyWidgetStyle(notiBarWidgetType);
                    appInfo.setNfcCardUse(isUseSmartNfc);
                }
                // Called after the if block, so the chain continues whether or not the config was
                // stored.
                loadSmartKeyDoorList();
            }

            @Override
            public void onFail(String message) {
                loadSmartKeyDoorList();
            }
        });
    }

    /**
     * Per-door smart settings are optional for login: failure of any kind still moves on to
     * loadUserInfo.
     */
    private void loadSmartKeyDoorList() {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAppConfigForDoorList.Response res = (RequestAppConfigForDoorList.Response) object;
                DLog.d("res.getResultType() = " + res.getResultType());
                if (res.getResultType() == ResultType.SUCCESS) {
                    // Each entry goes through toSmartEvsaToData, so a null entry is passed on as
                    // null.
                    List<AppConfigForDoorModel> doorList = res.getData();
                    // A null door list is skipped; each entry is stored separately through
                    // setSmartEvsaToData.
                    if (doorList != null) {
                        for (AppConfigForDoorModel li : doorList) {
                            SmartEvsaToData smartEvsaToData = toSmartEvsaToData(li);
                            AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);
                        }
                    }
                }
                // Runs outside the result check, so the chain goes on for every result type.
                loadUserInfo();
            }

            @Override
            public void onFail(String message) {
                loadUserInfo();
            }
        });
    }

    /**
     * Unlike the earlier config steps, a failure here ends the login with the failure layout,
     * since the user model is needed for the next steps and for the main screen.
     */
    private void loadUserInfo() {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestMyUserInfo.Response res = (RequestMyUserInfo.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    // Stored in the field before the account check, so the model is kept even when
                    // the account is stopped.
                    userModel = res.getData();
                    UserData.setUserModel(getApplicationContext(), userModel);
                    AppInfo.getInstance(getApplicationContext()).setUserId(userModel.getUserId());
                    AppInfo.getInstance(getApplicationContext()).setUserName(userModel.getName());

                    // Only exactly 1 counts as stopped; any other value continues to the NFC id
                    // request.
                    if (userModel.getAccountStop() == 1)	{
                        showGuideFor("AccountStop");
                        hideProgress();
                    } else {
                        loadNfcId(userModel.getUserId());
                    }
                } else {
                    // A non-success result and a failed call both end the chain in the same way.
                    loginFailMsgLayout.setVisibility(View.VISIBLE);
                    hideProgress();
                }
            }

            @Override
            public void onFail(String message) {
                loginFailMsgLayout.setVisibility(View.VISIBLE);
                hideProgress();
            }
        });
    }

    /**
     * The NFC id is optional: the chain goes on to loadDoorPermissions on success, on a
     * non-success result and on failure.
     */
    private void loadNfcId(long userId) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestNfcId.Response res = (RequestNfcId.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    // Only a successful result replaces the stored NFC id.
                    NfcData.setNfcId(res.getData());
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
     * Decides how the login finishes: a stored temp auth code sends it to loadTempDoorKey,
     * otherwise a non-empty door list sends it to loadDoorInfo and an empty or null one straight
     * to the main screen.
     */
    private void loadDoorPermissions() {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response res = (RequestDoorPermissions.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> doorList = res.getData();

                    // The favorites id is handed to DoorListData before the list is set.
                    DoorListData.setFavoritesDoorId(AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId());
                    DoorListData.setList(getApplicationContext(), doorList);

                    // getTempUserAuthCode must return a non-null string, because equals is called
                    // on it; an empty one means no temp code.
                    String authCode = AppInfo.getInstance(getApplicationContext()).getTempUserAuthCode();
                    if (authCode.equals("")) {
                        hideProgress();
                        // Progress is hidden before loadDoorInfo starts, so its request runs
                        // without the progress indicator.
                        if (doorList != null && doorList.size() > 0) {
                            loadDoorInfo();
                        } else {
                            startMainScreen();
                        }

                    } else {
                        // With an auth code, progress stays visible until loadTempDoorKey
                        // finishes.
                        loadTempDoorKey(authCode);
                    }
                } else {
                    // A failed permissions request ends the login here, after user info was
                    // already stored.
                    hideProgress();
                    loginFailMsgLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                loginFailMsgLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Every outcome reaches the main screen; only the stored temp door depends on the result.
     */
    private void loadTempDoorKey(String authCode) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) object;
                // ERROR_EXPIRED is stored too, so an expired temp key still reaches DoorListData.
                if (res.getResultType() == ResultType.SUCCESS || res.getResultType() == ResultType.ERROR_EXPIRED) {
                    TmpDoorKeyModel tmpDoor = res.getData();
                    DoorListData.setTempDoor(getApplicationContext(), tmpDoor);
                }
                hideProgress();
                startMainScreen();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                startMainScreen();
            }
        });
    }

    /**
     * Widget reload runs only when DoorListData holds a non-empty list, so a user with no doors
     * goes to the main screen without it.
     */
    private void startMainScreen() {
        if (DoorListData.getList() != null && DoorListData.getList().size() > 0) {
            notifyWidgetReload();
        }
        goToMain();
    }

    /**
     * Reads the first entry of DoorListData's list and casts it to PermissionRelatedDataModel; it
     * relies on the non-empty check that loadDoorPermissions made on the response.
     */
    private void loadDoorInfo() {
        PermissionRelatedDataModel doorItem = (PermissionRelatedDataModel) DoorListData.getList().get(0);
        final long doorId = doorItem.getDoorId();

        // This request uses AppType.EVSATO_ORG rather than KAppInfo.getAppType().
        ApiServer20.getInstance(this, AppType.EVSATO_ORG).requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorInfo.Response res = (RequestDoorInfo.Response) object;

                // The door id is captured as final so both callbacks can log it.
                DLog.d("requestDoorInfo doorId = " + doorId + " res.getResultType() : " + res.getResultType());
                // Only a successful door info request opens the main screen; any other result
                // leaves the user on the login form with the failure layout.
                if (res.getResultType() == ResultType.SUCCESS) {
                    DoorListData.addDoorInfoList(res.getData());
                    startMainScreen();
                } else {
                    loginFailMsgLayout.setVisibility(View.VISIBLE);
                }
                hideProgress();
            }

            // The failure callback logs and shows the failure layout only.
            @Override
            public void onFail(String message) {
                DLog.d("requestDoorInfo doorId = " + doorId + " onFail : " + message);
                loginFailMsgLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches one door's smart settings, stores them in AppInfo, and tells KService when the
     * stored data reports smart-open.
     */
    private void loadSmartKeyDoorConfig(final long doorId) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestAppConfigForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAppConfigForDoor.Response res = (RequestAppConfigForDoor.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    AppConfigForDoorModel config = res.getData();

                    // With both flags at 1, MAGIC_TOUCH wins because it is checked last; with
                    // neither, the mode stays NONE.
                    ESmartOperationMode mode = ESmartOperationMode.NONE;
                    if (config.getUseSmartOpen() == 1) {
                        mode = ESmartOperationMode.SMART_OPEN;
                    }
                    if (config.getUseMagicTouch() == 1) {
                        mode = ESmartOperationMode.MAGIC_TOUCH;
                    }

                    // The server getter is spelled getSmartOpenRage; the value is the smart-open
                    // radius.
                    int radius = config.getSmartOpenRage();
                    int sensitivityVal = config.getSmartOpenSensitivity();
                    boolean alarmSmartOpen = config.getSmartOpenNotify() == 1;

                    int radiusMagic  = config.getMagicTouchRange();
                    int sensitivityMagicVal = config.getMagicTouchSensitivity();
                    boolean alarmMagic = config.getMagicTouchNotify() == 1;

                    // Smart-open values use the open-time, sensitivity and smart-open alarm
                    // setters, and magic-touch values use wait-time, magic sensitivity and
                    // magic-touch alarm.
                    SmartEvsaToData smartEvsaToData = new SmartEvsaToData();
                    smartEvsaToData.setDoorId(doorId);
                    smartEvsaToData.setOperationMode(mode);

                    smartEvsaToData.setRadius(radius);
                    smartEvsaToData.setOpenTime(config.getSmartOpenDuration());
                    smartEvsaToData.setSensitivity(toSensitivity(sensitivityVal));
                    smartEvsaToData.setRadiusAlarmSmartOpen(alarmSmartOpen);

                    smartEvsaToData.setRadius(radiusMagic);
                    smartEvsaToData.setWaitTime(config.getMagicTouchDuration());
                    smartEvsaToData.setSensitivityMagic(toSensitivity(sensitivityMagicVal));
                    smartEvsaToData.setRadiusAlarmMagicTouch(alarmMagic);

                    // Stored before the smart-open check, so AppInfo is updated even when KService
                    // is not notified.
                    AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(smartEvsaToData);



                    // getSmartOpen is read from the built object, so the service is notified only
                    // when that getter reports true.
                    if (smartEvsaToData.getSmartOpen()) {
                        notifySmartKeyChange();
                    }

                }
            }

            // A failure leaves the stored door settings unchanged.
            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * KService receives the action "smartEvsaToChange" and no extras.
     */
    private void notifySmartKeyChange() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("smartEvsaToChange");
        startService(intent);
    }

    /**
     * Sends KService the action "notifyWidgetAction" with an "action" extra of "reload".
     */
    private void notifyWidgetReload() {
        Intent intent = new Intent(getApplicationContext(), KService.class);
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");

        // On API level 26 and above the service is started with startForegroundService, and the
        // platform then requires it to call startForeground shortly after; below that a plain
        // startService is used.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Maps the server's steps of ten to ESensitivity, from 10 for VERY_SENSITIVE to 50 for
     * VERY_INSENSITIVE. Any other value falls back to NORMAL, so 25 gives NORMAL, the same as 30.
     */
    private ESensitivity toSensitivity(int sensitivity) {
        switch (sensitivity) {
            case 10:
                return ESensitivity.VERY_SENSITIVE;
            case 20:
                return ESensitivity.SENSITIVE;
            case 30:
                return ESensitivity.NORMAL;
            case 40:
                return ESensitivity.INSENSITIVE;
            case 50:
                return ESensitivity.VERY_INSENSITIVE;
        }

        // Reached for 0, negatives and any value between the steps.
        return ESensitivity.NORMAL;
    }

    /**
     * Converts one server door config into SmartEvsaToData. Smart-open and magic-touch values go to
     * separate setters, and a null config gives null.
     */
    private SmartEvsaToData toSmartEvsaToData(AppConfigForDoorModel config) {
        if (config == null) {
            return null;
        }
        // Same rule as the single-door request: with both flags at 1, MAGIC_TOUCH is chosen.
        ESmartOperationMode mode = ESmartOperationMode.NONE;
        if (config.getUseSmartOpen() == 1) {
            mode = ESmartOperationMode.SMART_OPEN;
        }
        if (config.getUseMagicTouch() == 1) {
            mode = ESmartOperationMode.MAGIC_TOUCH;
        }

        // The door id below comes from the config itself, unlike the single-door request, which
        // uses the id it asked for.
        int radius = config.getSmartOpenRage();
        int sensitivityVal = config.getSmartOpenSensitivity();
        boolean alarmSmartOpen = config.getSmartOpenNotify() == 1;

        int radiusMagic  = config.getMagicTouchRange();
        int sensitivityMagicVal = config.getMagicTouchSensitivity();
        boolean alarmMagic = config.getMagicTouchNotify() == 1;

        SmartEvsaToData smartEvsaToData = new SmartEvsaToData();
        // Each stored entry gets its own door id from the server data.
        smartEvsaToData.setDoorId(config.getDoorId());
        smartEvsaToData.setOperationMode(mode);

        smartEvsaToData.setRadius(radius);
        smartEvsaToData.setOpenTime(config.getSmartOpenDuration());
        smartEvsaToData.setSensitivity(toSensitivity(sensitivityVal));
        smartEvsaToData.setRadiusAlarmSmartOpen(alarmSmartOpen);

        // Magic-touch range goes to setRadiusMagic, so the smart-open radius set above is kept.
        smartEvsaToData.setRadiusMagic(radiusMagic);
        smartEvsaToData.setWaitTime(config.getMagicTouchDuration());
        smartEvsaToData.setSensitivityMagic(toSensitivity(sensitivityMagicVal));
        smartEvsaToData.setRadiusAlarmMagicTouch(alarmMagic);

        return smartEvsaToData;
    }

    /**
     * The form is built first and the phone-state permission is asked 100 ms later on the same
     * thread's looper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_number);

        // Must come after setContentView, since initViews looks up views in that layout.
        initViews();

        // When requestPhoneStatePermission returns false, the number can still be filled later
        // from onRequestPermissionsResult once request code 500 is granted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requestPhoneStatePermission()) {
                    fillTelephoneNumber();
                }
            }
        }, 100);
    }

    /**
     * Rebuilds the phone formatter for a new country code. The phone field is cleared on each
     * call, except on a null field or below Lollipop, where nothing changes.
     */
    private void applyCountryCode(String countryCode) {
        if (phoneNumberInput == null) {
            return;
        }
        // The PhoneNumberFormattingTextWatcher constructor that takes a country code needs API
        // level 21, so older devices keep the old formatter and the typed number.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The old watcher is removed first, or both the old and new formatters would react to
        // every edit.
        phoneNumberInput.removeTextChangedListener(phoneNumberWatcher);
        // The new watcher repeats the field's original behaviour: it clears the failure message
        // and sets the delete button from the text length.
        phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(countryCode) {
            @Override
            public synchronized void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);

                loginFailMsgLayout.setVisibility(View.GONE);

                if (editable.length() > 0) {
                    phoneNumberDeleteButton.setVisibility(View.VISIBLE);
                }  else {
                    phoneNumberDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        };

        // Attached before the field is cleared, so the clear runs through the new watcher and
        // hides the delete button.
        phoneNumberInput.addTextChangedListener(phoneNumberWatcher);
        // Clearing removes any number formatted under the previous country.
        phoneNumberInput.setText("");
    }

}
