/*
 * Drives a forgotten-password screen in stages. The user enters either a phone number with a
 * country calling code or an e-mail address, requests an authentication code for it, types the
 * code to have it verified, and then enters and confirms a new password that is sent with the
 * verification token. Text watchers on the inputs gate each stage and keep the phone and e-mail
 * inputs mutually exclusive. They also record on the request button's tag whether the SMS (true)
 * or e-mail (false) channel is in use, and later steps read that tag to choose the matching server
 * call. Server calls go through ApiServer20 callbacks that reveal the next layout on success or a
 * failure layout otherwise, while a five-minute countdown, started once a code is sent, rolls the
 * screen back to the request stage when it expires.
 */
package com.quavolio.evsato.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.CountryCodeListDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.ChangePassword;
import com.evsato.sdk.server20.api.Authentication.RequestAuthCodeEmailForPasswordChanging;
import com.evsato.sdk.server20.api.Authentication.RequestAuthCodeSmsForPasswordChanging;
import com.evsato.sdk.server20.api.Authentication.ResetPassword;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordResetNewActivity extends SessionBaseActivity {

    private ImageButton topLeftButton;
    private EditText phoneNumberInput;
    private EditText emailInput;
    private ImageButton phoneNumberDeleteButton, emailDeleteButton;
    private Button localNumberDropdown;
    private Button authCodeRequestButton;
    private RelativeLayout verificationFailLayout;
    private RelativeLayout authCodeSmsLayout, authCodeEmailLayout;
    private RelativeLayout authCodeInputLayout, authCodeFailLayout;
    private TextView authCodeTimerText;
    /**
     * Holds the one live code-expiry countdown; startAuthCodeTimer cancels any previous instance
     * before replacing it, so two timers never write to authCodeTimerText at once.
     */
    private CountDownTimer countDownTimer;
    protected EditText authCodeInput;
    private ImageButton authCodeRefreshButton, newPasswordDeleteButton,
            confirmPasswordDeleteButton;
    private LinearLayout newPasswordLayout;
    protected EditText newPasswordInput, confirmPasswordInput;
    protected RelativeLayout newPasswordWarningLayout, passwordMismatchLayout;
    private Button confirmButton;
    private RelativeLayout unusedLayout;
    /**
     * Filled only from the data of a successful SMS or e-mail verification response and passed to
     * changePassword; it stays null until a verification succeeds.
     */
    private String authCodeToken;



    private void onBackClick(View view) {
        finish();
    }

    private void onCountryDropdownClick(View view) {
        showCountryCodeDialog();
    }

    /**
     * Only relabels the shared request button for the phone channel; which request is actually
     * sent is decided by the button's tag, set in the phone and e-mail text watchers.
     */
    private void onPhoneFocusChanged(View view, boolean focused) {
        if (focused) {
            authCodeRequestButton.setText(R.string.button_title_phone_auth_code_request);
        }
    }

    /**
     * Emptying the text also fires the phone watcher, which re-enables the e-mail input and
     * disables the request button because the length drops below 5.
     */
    private void onPhoneClearClick(View view) {
        phoneNumberInput.setText("");
        phoneNumberInput.requestFocus();
        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeEmailLayout.setVisibility(View.GONE);
        authCodeSmsLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        newPasswordLayout.setVisibility(View.GONE);
    }

    private void onEmailFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            authCodeRequestButton.setText(R.string.button_title_email_auth_code_request);
        }
    }

    private void onEmailClearClick(View view) {
        emailInput.setText("");
        emailInput.requestFocus();
        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeEmailLayout.setVisibility(View.GONE);
        authCodeSmsLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        newPasswordLayout.setVisibility(View.GONE);
    }

    /**
     * Both sent-message layouts are hidden first so a message from an earlier request is not left
     * showing while the new request is pending.
     */
    private void onAuthCodeRequestClick(View view) {
        authCodeSmsLayout.setVisibility(View.GONE);
        authCodeEmailLayout.setVisibility(View.GONE);

        // The tag is TRUE for an SMS request and FALSE for an e-mail request
        boolean isSmsRequest = (boolean) view.getTag();
        if (isSmsRequest) {
            requestSmsAuthCode();
        } else {
            requestEmailAuthCode();
        }
    }

    /**
     * Emptying the code drops its length below 4, so the auth code watcher hides
     * authCodeFailLayout instead of sending another verification.
     */
    private void onAuthCodeRefreshClick(View view) {
        authCodeInput.setText("");
        authCodeInput.setFocusable(true);
    }

    /**
     * Sends the raw e-mail text and the app language; on a SUCCESS result the sent-code UI is
     * posted with runOnUiThread, and any other result or a failure shows verificationFailLayout.
     */
    private void requestEmailAuthCode() {

        String email = emailInput.getText().toString();
        String language = EvsaToUtils.getLanguage(this);

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAuthCodeEmailForPasswordChanging(email, language, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onFail(String message) {
                verificationFailLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object obj) {
                RequestAuthCodeEmailForPasswordChanging.Response res = (RequestAuthCodeEmailForPasswordChanging.Response) obj;

                if (res.getResultType() == ResultType.SUCCESS) {
                    runOnUiThread(() -> showAuthCodeSentUi());
                } else {
                    verificationFailLayout.setVisibility(View.VISIBLE);
                }
            }

            // Chooses the SMS or e-mail sent-message layout from the button's tag, hides the
            // request button so no second request can be made until the screen is reset, shows the
            // code input and starts the five-minute countdown.
            private void showAuthCodeSentUi() {
                boolean isSmsRequest = (boolean) authCodeRequestButton.getTag();
                if (isSmsRequest) {
                    authCodeSmsLayout.setVisibility(View.VISIBLE);
                } else {
                    authCodeEmailLayout.setVisibility(View.VISIBLE);
                }
                authCodeRequestButton.setVisibility(View.GONE);
                authCodeInputLayout.setVisibility(View.VISIBLE);
                startAuthCodeTimer();
            }
        });
    }

    /**
     * The country code comes from parsing the dropdown label and the number from
     * formatPhoneNumber; logoutAndRestart runs before the request, and clearAppState runs in both
     * the failure and the response path.
     */
    private void requestSmsAuthCode() {

        logoutAndRestart();

        Integer countryCallingCode = EvsaToUtils.parseCountryCallingCode(localNumberDropdown.getText().toString());
        String phoneNumber = EvsaToUtils.formatPhoneNumber(phoneNumberInput.getText().toString());
        String language = EvsaToUtils.getLanguage(this);

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAuthCodeSmsForPasswordChanging(countryCallingCode, phoneNumber, language, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onFail(String message) {
                verificationFailLayout.setVisibility(View.VISIBLE);
                clearAppState();
            }

            @Override
            public void onSuccess(Object obj) {
                RequestAuthCodeSmsForPasswordChanging.Response res = (RequestAuthCodeSmsForPasswordChanging.Response) obj;

                if (res.getResultType() == ResultType.SUCCESS) {
                    runOnUiThread(() -> showAuthCodeSentUi());
                } else {
                    verificationFailLayout.setVisibility(View.VISIBLE);
                }

                clearAppState();
            }

            // Unlike the e-mail path, this always shows the SMS sent-message layout without
            // consulting the tag.
            private void showAuthCodeSentUi() {
                authCodeSmsLayout.setVisibility(View.VISIBLE);
                authCodeRequestButton.setVisibility(View.GONE);
                authCodeInputLayout.setVisibility(View.VISIBLE);
                startAuthCodeTimer();
            }
        });

    }


    /**
     * Only SUCCESS and ERROR_AUTH_TYPE produce a dialog; any other result type leaves the screen
     * as it is with no message.
     */
    private void handleResultType(ResultType resultType) {
        switch (resultType) {
            case SUCCESS:
                showPasswordChangeSuccess();
                break;
            case ERROR_AUTH_TYPE:
                showGoogleFailMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Clicking the dialog clears user data and then finishes the activity, ending the flow.
     */
    private void showPasswordChangeSuccess() {
        String successMsg = getResources().getString(R.string.my_page_password_change_confirm_success);

        showAlertDialog(
                successMsg,
                MessageType.INFORMATION,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearUserData();
                        finish();  // 현재 화면 종료
                    }
                }
        );
    }


    /**
     * Shared by both delete buttons and dispatched on view id; emptying a field fires
     * passwordTextWatcher, which disables the confirm button and hides that delete button.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.forget_password_new_delete_btn) {
                newPasswordInput.setText("");
            }
            if (v.getId() == R.id.forget_password_new_confirm_delete_btn) {
                confirmPasswordInput.setText("");
            }
        }
    };

    /**
     * Hides both warnings whenever either password field gains or loses focus; they reappear only
     * on the next edit, when passwordTextWatcher rechecks.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            newPasswordWarningLayout.setVisibility(View.GONE);
            passwordMismatchLayout.setVisibility(View.GONE);
        }
    };

    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are read regardless of which one changed, because this single watcher is
            // attached to both inputs.
            String password = newPasswordInput.getText().toString();
            String passwordConfirm = confirmPasswordInput.getText().toString();

            newPasswordWarningLayout.setVisibility(View.GONE);
            passwordMismatchLayout.setVisibility(View.GONE);

            if (password.isEmpty() || passwordConfirm.isEmpty()) {
                confirmButton.setEnabled(false);
                EvsaToUtils.updateButtonState(getApplicationContext(), confirmButton);
            } else {

                // The button is disabled before checking and re-enabled only when every check
                // passes. For example, "abc123" with "abc12" shows the mismatch layout and leaves
                // it disabled, while "abc123" twice enables it.
                confirmButton.setEnabled(false);
                EvsaToUtils.updateButtonState(getApplicationContext(), confirmButton);
                if (!isPasswordFormatValid(password)) {
                    newPasswordWarningLayout.setVisibility(View.VISIBLE);
                } else if (!validatePasswordConfirm(password, passwordConfirm)) {
                    passwordMismatchLayout.setVisibility(View.VISIBLE);
                } else {
                    confirmButton.setEnabled(true);
                    EvsaToUtils.updateButtonState(getApplicationContext(), confirmButton);
                }

            }
        }

        // Delete buttons are set INVISIBLE rather than GONE, so they keep their space in the
        // layout while the field is empty.
        @Override
        public void afterTextChanged(Editable s) {
            if (newPasswordInput.getText().length() == 0) {
                newPasswordDeleteButton.setVisibility(View.INVISIBLE);
            } else {
                newPasswordDeleteButton.setVisibility(View.VISIBLE);
            }
            if (confirmPasswordInput.getText().length() == 0) {
                confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);
            } else {
                confirmPasswordDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * On success, the code input is locked, refresh is hidden, the timer is cancelled so its
     * expiry can no longer reset the screen, and the new-password stage is revealed. On failure,
     * only the fail layout is shown, and the user can keep editing the code.
     */
    private void showAuthCodeResult(boolean isSuccess) {
        if (isSuccess) {
            authCodeInput.setEnabled(false);
            authCodeRefreshButton.setVisibility(View.INVISIBLE);
            authCodeFailLayout.setVisibility(View.GONE);
            newPasswordLayout.setVisibility(View.VISIBLE);
            cancelAuthCodeTimer();
        } else {
            authCodeFailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Verifies the typed code against the e-mail address; logoutAndRestart runs before the call
     * and clearAppState runs after each outcome.
     */
    private void verifyEmailAuthCode() {

        logoutAndRestart();

        String email = emailInput.getText().toString();
        String authCode = authCodeInput.getText().toString();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).verifyAuthCodeEmail(email, authCode, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onFail(String message) {
                showAuthCodeResult(false);
                clearAppState();
            }

            @Override
            public void onSuccess(Object obj) {
                VerifyAuthCodeEmail.Response res = (VerifyAuthCodeEmail.Response) obj;

                if (res.getResultType() == ResultType.SUCCESS) {
                    // The token is stored before the password stage is shown, so it is already set
                    // when the confirm button can be used.
                    authCodeToken = res.getData();
                    showAuthCodeResult(true);
                } else {
                    showAuthCodeResult(false);
                }
                clearAppState();
            }
        });
    }

    /**
     * Verifies the typed code for the phone channel; unlike the request and change calls, the
     * number here goes through normalizePhoneNumber rather than formatPhoneNumber.
     */
    private void verifySmsAuthCode() {

        logoutAndRestart();

        int countryCallingCode = EvsaToUtils.parseCountryCallingCode(localNumberDropdown.getText().toString());
        String phoneNumber = EvsaToUtils.normalizePhoneNumber(phoneNumberInput.getText().toString());
        String authCode = authCodeInput.getText().toString();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).verifyAuthCodeSms(countryCallingCode, phoneNumber, authCode, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onFail(String message) {
                showAuthCodeResult(false);
                clearAppState();
            }

            @Override
            public void onSuccess(Object obj) {
                VerifyAuthCodeSms.Response res = (VerifyAuthCodeSms.Response) obj;

                if (res.getResultType() == ResultType.SUCCESS) {
                    authCodeToken = res.getData();
                    showAuthCodeResult(true);
                } else {
                    showAuthCodeResult(false);
                }

                clearAppState();
            }
        });
    }

    /**
     * Listeners registered here refer to fields assigned later in this method (for example, the
     * phone watcher uses emailInput and authCodeRequestButton). That works only because none of
     * them fires before the user edits after bindViews returns.
     */
    private void bindViews() {
        topLeftButton = findViewById(R.id.top_menu_left_button);
        topLeftButton.setOnClickListener(view -> onBackClick(view));

        localNumberDropdown = findViewById(R.id.forget_password_local_number_dropdown);
        localNumberDropdown.setOnClickListener(view -> onCountryDropdownClick(view));
        localNumberDropdown.setText(EvsaToUtils.getDefaultCountryCallingCode(this));

        phoneNumberInput = findViewById(R.id.forget_password_phone_number_input_text);
        phoneNumberInput.setOnFocusChangeListener((view, hasFocus) -> onPhoneFocusChanged(view, hasFocus));
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any phone text disables the e-mail input, so only one channel can be filled at a
                // time.
                if (s.length() > 0) {
                    emailInput.setEnabled(false);
                } else {
                    emailInput.setEnabled(true);
                }

                // Five characters is the threshold: "1234" keeps the request button disabled, and
                // "12345" enables it and marks the SMS channel by setting the tag to true.
                if (s.length() >= 5) {
                    authCodeRequestButton.setTag(true);
                    authCodeRequestButton.setEnabled(true);
                } else {
                    authCodeRequestButton.setEnabled(false);
                }
                EvsaToUtils.updateButtonState(getApplicationContext(), authCodeRequestButton);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    phoneNumberDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberDeleteButton.setVisibility(View.GONE);
                }

                // Any phone edit hides the earlier request-failure message.
                verificationFailLayout.setVisibility(View.GONE);
            }
        });

        phoneNumberDeleteButton = findViewById(R.id.forget_password_phone_number_input_delete_btn);
        phoneNumberDeleteButton.setVisibility(View.INVISIBLE);
        phoneNumberDeleteButton.setOnClickListener(view -> onPhoneClearClick(view));

        emailInput = findViewById(R.id.forget_password_email_input_confirm_text);
        emailInput.setOnFocusChangeListener((view, hasFocus) -> onEmailFocusChanged(view, hasFocus));
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Any e-mail text disables both the phone input and the country dropdown.
                    localNumberDropdown.setEnabled(false);
                    phoneNumberInput.setEnabled(false);
                } else {
                    localNumberDropdown.setEnabled(true);
                    phoneNumberInput.setEnabled(true);
                }

                if (s.length() > 0) {
                    // The button is enabled, and the tag set to false for the e-mail channel, only
                    // while isValidEmail accepts the full text.
                    if (EvsaToUtils.isValidEmail(s.toString())) {
                        authCodeRequestButton.setEnabled(true);
                        authCodeRequestButton.setTag(false);
                    } else {
                        authCodeRequestButton.setEnabled(false);
                    }
                } else {
                    authCodeRequestButton.setEnabled(false);
                }
                EvsaToUtils.updateButtonState(getApplicationContext(), authCodeRequestButton);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    emailDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    emailDeleteButton.setVisibility(View.GONE);
                }

                verificationFailLayout.setVisibility(View.GONE);
            }
        });

        emailDeleteButton = findViewById(R.id.forget_password_email_input_confirm_delete_btn);
        emailDeleteButton.setVisibility(View.INVISIBLE);
        emailDeleteButton.setOnClickListener(view -> onEmailClearClick(view));

        verificationFailLayout = findViewById(R.id.email_phoneNum_verification_fail_layout);
        verificationFailLayout.setVisibility(View.GONE);

        authCodeRequestButton = findViewById(R.id.forget_phone_auth_code_request_button);
        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeRequestButton.setOnClickListener(view -> onAuthCodeRequestClick(view));

        authCodeSmsLayout = findViewById(R.id.auth_code_msg_sms_layout);
        authCodeSmsLayout.setVisibility(View.GONE);

        authCodeEmailLayout = findViewById(R.id.auth_code_msg_email_layout);
        authCodeEmailLayout.setVisibility(View.GONE);

        authCodeInputLayout = findViewById(R.id.auth_code_input_layout);
        authCodeInputLayout.setVisibility(View.GONE);

        authCodeTimerText = findViewById(R.id.auth_code_wait_timer);

        authCodeInput = findViewById(R.id.auth_code_input_text);
        authCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change that leaves four or more characters sends a verification, so typing
                // "1234" then "12345" sends two requests; fewer than four just hides the fail
                // layout.
                if (s.length() >= 4) {
                    boolean isSmsAuth = (boolean) authCodeRequestButton.getTag();
                    if (isSmsAuth) {
                        verifySmsAuthCode();
                    } else {
                        verifyEmailAuthCode();
                    }
                } else {
                    authCodeFailLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        authCodeRefreshButton = findViewById(R.id.auth_code_refresh_button);
        authCodeRefreshButton.setOnClickListener(view -> onAuthCodeRefreshClick(view));

        authCodeFailLayout = findViewById(R.id.auth_code_check_fail_layout);
        authCodeFailLayout.setVisibility(View.GONE);

        newPasswordLayout = findViewById(R.id.new_password_layout);
        newPasswordLayout.setVisibility(View.GONE);

        newPasswordInput = findViewById(R.id.forget_password_new_input_text);
        newPasswordInput.setOnFocusChangeListener(focusChangeListener);
        newPasswordInput.addTextChangedListener(passwordTextWatcher);

        newPasswordDeleteButton = findViewById(R.id.forget_password_new_delete_btn);
        newPasswordDeleteButton.setOnClickListener(deleteClickListener);

        confirmPasswordInput = findViewById(R.id.forget_password_new_confirm_input_text);
        confirmPasswordInput.setOnFocusChangeListener(focusChangeListener);
        confirmPasswordInput.addTextChangedListener(passwordTextWatcher);

        confirmPasswordDeleteButton = findViewById(R.id.forget_password_new_confirm_delete_btn);
        confirmPasswordDeleteButton.setOnClickListener(deleteClickListener);

        newPasswordWarningLayout = findViewById(R.id.forget_warring_new_msg_layout);
        newPasswordWarningLayout.setVisibility(View.GONE);

        passwordMismatchLayout = findViewById(R.id.forget_warring_new_msg_check_layout);
        passwordMismatchLayout.setVisibility(View.GONE);

        confirmButton = findViewById(R.id.forget_password_confirm_btn);
        // The confirm button only submits; its enabled state is managed by passwordTextWatcher.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });
    }

    /**
     * Used when the countdown expires: it returns the screen to the request stage, hiding the code
     * input and the new-password stage.
     */
    private void resetAuthCodeUi() {
        cancelAuthCodeTimer();
        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeEmailLayout.setVisibility(View.GONE);
        authCodeSmsLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        newPasswordLayout.setVisibility(View.GONE);
    }

    private void startAuthCodeTimer() {
        if(countDownTimer != null)
            countDownTimer.cancel();

        // Runs for 301 seconds with one-second ticks. remainingSeconds counts down on its own, one
        // per tick, starting at 300, so the first tick shows 05:00 rather than being derived from
        // millisUntilFinished.
        countDownTimer = new CountDownTimer(301000, 1000) {

            private long remainingSeconds = 300;

            @Override
            public void onFinish() {
                // Forces the final display to 00:00 and then rolls the screen back to the request
                // stage.
                authCodeTimerText.setText("00:00");
                resetAuthCodeUi();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the counter into minutes and seconds: for example, 125 gives 125 % 3600 /
                // 60 = 2 and 125 % 60 = 5, which is shown as "02:05".
                long minutes = remainingSeconds % 3600 / 60;
                long seconds = remainingSeconds % 60;
                // Locale.US keeps the digits ASCII regardless of the device locale.
                String timeString = String.format(Locale.US, "%02d:%02d", minutes, seconds);
                authCodeTimerText.setText(timeString);
                remainingSeconds--;
            }

        }.start();
    }

    private void cancelAuthCodeTimer() {
        if(countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Sends both the e-mail and phone values as read, together with authCodeToken from the earlier
     * verification; the text watchers keep the input of the unused channel disabled.
     */
    private void submitPasswordChange() {
        String email = emailInput.getText().toString();
        Integer countryCallingCode = EvsaToUtils.parseCountryCallingCode(localNumberDropdown.getText().toString());
        String phoneNumber = EvsaToUtils.formatPhoneNumber(phoneNumberInput.getText().toString());
        String newPassword = newPasswordInput.getText().toString();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).changePassword(email, countryCallingCode, phoneNumber, authCodeToken, newPassword, new ApiServer20.ICallbackApiServer20() {

            // The server's failure message is shown as an error dialog with no click action.
            @Override
            public void onFail(String message) {
                showAlertDialog(message, MessageType.ERROR, null);
            }

            @Override
            public void onSuccess(Object obj) {
                ChangePassword.Response res = (ChangePassword.Response) obj;
                // The response is routed through handleResultType, so only SUCCESS or
                // ERROR_AUTH_TYPE produce feedback.
                handleResultType(res.getResultType());
            }
        });
    }

    /**
     * The chosen code replaces the dropdown label, and the country name is ignored; that label is
     * what parseCountryCallingCode reads in the request, verify and change calls.
     */
    private void showCountryCodeDialog() {
        CountryCodeListDialog dialog = new CountryCodeListDialog(this, new CountryCodeListDialog.CountrySelectedListener() {
            @Override
            public void onCountrySelected(String countryName, String countryCode) {
                localNumberDropdown.setText(countryCode);
            }
        });

        dialog.show();
    }


    /**
     * Warning dialog whose click clears user data but, unlike the success dialog, does not finish
     * the activity.
     */
    private void showGoogleFailMessage() {
        String failMsg = getResources().getString(R.string.forget_password_result_fail_google);

        showAlertDialog(
                failMsg,
                MessageType.WARRING,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearUserData();
                    }
                }
        );
    }

    /**
     * Same pattern as showGoogleFailMessage, using the check-failure text.
     */
    private void showCheckFailMessage() {
        String failMsg = getResources().getString(R.string.forget_password_result_fail_check);

        showAlertDialog(
                failMsg,
                MessageType.WARRING,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearUserData();
                    }
                }
        );
    }


    /**
     * Sends the e-mail and phone text exactly as typed, with no country code or phone formatting,
     * and routes the result through handleResultType.
     */
    private void submitPasswordReset() {

        String email = emailInput.getText().toString();
        String phoneNumber = phoneNumberInput.getText().toString();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).resetPassword(email, phoneNumber, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onFail(String message) {
                showAlertDialog(message, MessageType.ERROR, null);
            }

            @Override
            public void onSuccess(Object obj) {
                ResetPassword.Response res = (ResetPassword.Response) obj;

                handleResultType(res.getResultType());
            }
        });

    }

    /**
     * Has side effects: it shows the matching warning layout as well as returning false. Format is
     * checked before equality, so a badly formed password shows the format warning rather than the
     * mismatch.
     */
    protected boolean validatePasswordConfirm(String password, String passwordConfirm) {
        // 0. 형식 체크
        if (!isPasswordFormatValid(password)) {
            newPasswordWarningLayout.setVisibility(View.VISIBLE);
            return false;
        }

        // 1.비밀번호 체크
        if (!password.equals(passwordConfirm)) {
            passwordMismatchLayout.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * Requires 6 to 12 characters, at least one ASCII letter and at least one digit; other
     * characters are allowed because find only tests for presence. For example, "abc123" and
     * "abc!12" pass, "abcdef" fails with no digit, and "ab1" fails as too short.
     */
    protected boolean isPasswordFormatValid(String password) {
        Pattern letter = Pattern.compile("([0-9a-zA-Z])"); // 영문, 숫자
        Pattern capitalLetter = Pattern.compile("([A-Z])"); // 대문자
        Pattern lowercaseLetter = Pattern.compile("([a-z])"); // 소문자
        Pattern num = Pattern.compile("([0-9])"); // 숫자

        Matcher hasLetter = letter.matcher(password);
        Matcher hasLowerLetter = lowercaseLetter.matcher(password);
        Matcher hasCapitalLetter = capitalLetter.matcher(password);
        Matcher hasNum = num.matcher(password);

        return (password.length() >= 6 && password.length() <= 12 && hasLetter.find() && (hasCapitalLetter.find() || hasLowerLetter.find()) && hasNum.find());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, since every findViewById there looks up views
        // in this layout.
        setContentView(R.layout.activity_forget_password_reset_new);

        bindViews();
    }
}
