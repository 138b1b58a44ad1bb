package com.quavolio.evsato.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.CountryCodeListDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeSms;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

public class SignupStep04Activity extends StatusBarPermissionActivity {

    /**
     * Stays null until goToStep05 builds it with both extras.
     */
    protected Intent nextIntent = null;

    private ImageButton topMenuLeftButton;

    private RelativeLayout phoneLocalLayout;
    protected TextView phoneLocalNumber;
    private Button phoneLocalDropdown;
    protected EditText phoneInput;
    private ImageButton phoneDeleteButton;

    private RelativeLayout checkSuccessLayout;
    protected RelativeLayout checkFailLayout;

    protected Button authCodeRequestButton;

    protected RelativeLayout authCodeMsgLayout;
    private RelativeLayout authCodeInputLayout;
    private TextView authCodeWaitTimer;
    protected EditText authCodeInput;
    protected ImageButton authCodeRefreshButton;

    protected Button nextButton;

    private AuthSignInData authSignInData;
    private RegisterUserData registerUserData;

    /**
     * An empty value means the number is not yet verified. It is filled from a successful verify
     * response, and clearPhoneInput and the region picker clear it.
     */
    private String phoneSignature = "";

    /**
     * A single timestamp is shared by every debounced listener, so a click in one listener also
     * blocks the others for a second. The refresh button measures a 60-second window against this
     * same value.
     */
    private long lastClickTime = 0;

    View.OnClickListener topMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For example, a click at 5000 ms followed by one at 5600 ms gives 600 < 1000, so the
            // second click is ignored and the stamp is not moved.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The layout, the dial-code label and the dropdown all open the same region picker.
            if (v.getId() == R.id.signup04_phone_local_layout ||
                    v.getId() == R.id.signup04_phone_local_number ||
                    v.getId() == R.id.signup04_phone_local_dropdown) {
                showRegionPicker();
            }

            if (v.getId() == R.id.signup04_phone_number_delete_button) {
                clearPhoneInput();
            }

            if (v.getId() == R.id.signup04_phone_auth_code_request_button) {
                showAuthCodeInput();
            }

            if (v.getId() == R.id.signup04_next_button) {
                startNextActivity(nextIntent);
            }

        }
    };

    private void resetPhoneCheck(String country) {
        setCheckState(false);
    }

    /**
     * When true, the success layout is hidden, the request button is disabled and the
     * registered-account warning opens. When false, the layout is shown and the button is enabled.
     * The text colour is reapplied after each change to the enabled state.
     */
    private void setCheckState(boolean isChecked) {
        if (isChecked) {
            checkSuccessLayout.setVisibility(View.GONE);
            authCodeRequestButton.setEnabled(false);
            EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);
            showAlreadyRegistered();
        } else {
            checkSuccessLayout.setVisibility(View.VISIBLE);
            authCodeRequestButton.setEnabled(true);
            EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);
        }
    }

    /**
     * Fills registerUserData from the current fields and forwards it with authSignInData under the
     * same extra keys that onCreate reads. registerUserData must have arrived in the launching
     * intent, or the setters throw a NullPointerException.
     */
    private void goToStep05() {
        int cc = EvsaToUtils.parseDialCode(phoneLocalNumber.getText().toString());
        String phoneNumber = EvsaToUtils.stripAllPhoneSymbols(phoneInput.getText().toString());

        registerUserData.setPhoneLocNum(cc);
        registerUserData.setPhoneNum(phoneNumber);
        registerUserData.setPhoneSignature(phoneSignature);

        nextIntent = new Intent(SignupStep04Activity.this, SignupStep05Activity.class);
        nextIntent.putExtra("AuthSignInData", authSignInData);
        nextIntent.putExtra("RegisterUserData", registerUserData);

        startNextActivity(nextIntent);
    }

    /**
     * A stored signature means an SMS code was already verified. Without one, the server account
     * check runs first.
     */
    private void onNextButtonClicked() {
        if (phoneSignature != null && !phoneSignature.isEmpty()) {
            goToStep05();
        } else {
            checkAccountExistence();
        }
    }

    /**
     * Returns the screen to its state before any request: both inputs are unlocked, every
     * auth-code view is hidden and the next button is disabled.
     */
    private void clearPhoneInput() {
        phoneDeleteButton.setVisibility(View.GONE);
        phoneInput.setText("");

        // Enable phone region & number because user cleared the phone input.
        phoneLocalNumber.setEnabled(true);
        phoneInput.setEnabled(true);

        checkSuccessLayout.setVisibility(View.GONE);
        checkFailLayout.setVisibility(View.GONE);

        authCodeRequestButton.setVisibility(View.GONE);
        authCodeRequestButton.setEnabled(false);
        EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);

        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);

        authCodeInput.setText("");
        authCodeInput.setEnabled(true);
        authCodeRefreshButton.setVisibility(View.VISIBLE);

        // Stop timer
        cancelAuthCodeTimer();

        // Clearing the signature sends the next button back through the account check.
        phoneSignature = "";
        nextButton.setEnabled(false);
        EvsaToUtils.applyButtonTextColor(getApplicationContext(), nextButton);

        checkFailLayout.setVisibility(View.GONE);
    }

    String regionCode;
    PhoneNumberFormattingTextWatcher phoneNumberWatcher;

    /**
     * Replaces the number formatter when the user picks a region. It does nothing before API 21
     * (LOLLIPOP), because the PhoneNumberFormattingTextWatcher constructor that takes a region
     * needs that level. The old watcher is removed first so that only one formatter rewrites the
     * text.
     */
    private void setPhoneFormatter(String regionCode) {
        if (phoneInput == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        this.phoneInput.removeTextChangedListener(this.phoneNumberWatcher);
        this.phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(regionCode) {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String phoneNumberString = EvsaToUtils.stripAllPhoneSymbols(s.toString());

                // For example, four characters left after stripping keep the request button
                // disabled. Five or more enable it and then compare the number with the SIM.
                if (phoneLocalNumber.getText().equals("") ||
                        phoneNumberString.length() < 5) {
                    authCodeRequestButton.setEnabled(false);
                } else {
                    // Require a dialing code and at least five digits.
                    authCodeRequestButton.setEnabled(true);
                    updateRequestButtonState();
                }
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);

                if (s.length() > 0) {
                    phoneDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        };

        this.phoneInput.addTextChangedListener(this.phoneNumberWatcher);

        // Clearing the field makes the new watcher run once with empty text, which disables the
        // request button and sets the delete button to INVISIBLE.
        this.phoneInput.setText("");
    }

    private void updateRequestButtonState() {
        boolean isSimCardMatched = EvsaToUtils.matchesLine1Number(this,
                EvsaToUtils.stripPhoneFormatting(phoneLocalNumber.getText().toString()),
                EvsaToUtils.stripAllPhoneSymbols(phoneInput.getText().toString()));

        if (isSimCardMatched) {
            // Enable a button when entered a phone number is same as the sim card.
            authCodeRequestButton.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(true);
            EvsaToUtils.applyButtonTextColor(this, nextButton);
        } else {
            // Disable a button when entered a phone number is different to the sim card.
            authCodeRequestButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(false);
            EvsaToUtils.applyButtonTextColor(this, nextButton);
        }
    }

    /**
     * Verification starts each time the text reaches exactly four characters. At any other length
     * the failure message is hidden, so deleting a character clears an earlier error.
     */
    TextWatcher authCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 4) {
                String authCode = s.toString();
                verifyAuthCode(authCode);
            } else {
                checkFailLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Used by the SMS path. An unregistered number leads straight to sending the code, and a
     * registered one shows the warning.
     */
    private void checkPhoneAccountExistence(final int cc, String phoneNumber) {
        showLoading();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAccountExistence(
                null, cc, phoneNumber, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object object) {
                        RequestAccountExistence.Response response = (RequestAccountExistence.Response) object;

                        // Result types other than these two only dismiss the loading view.
                        switch (response.getResultType()) {
                            case ERROR_ALREADY_EXIST:
                                showAlreadyRegistered();
                                break;
                            case ERROR_NOT_FOUND:
                                sendAuthCode();
                                break;
                        }

                        dismissLoading();
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissLoading();
                    }
                }
        );
    }

    /**
     * Used by the next button when the number matched the SIM and no signature exists yet. An
     * unregistered number is verified through verifyCombinedAuthCode instead of an SMS.
     */
    private void checkAccountExistence() {
        int cc = EvsaToUtils.parseDialCode(phoneLocalNumber.getText().toString());
        String phoneNumber = EvsaToUtils.stripPhoneFormatting(phoneInput.getText().toString());

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAccountExistence(
                "", cc, phoneNumber, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object object) {
                        RequestAccountExistence.Response response = (RequestAccountExistence.Response) object;

                        switch (response.getResultType()) {
                            case ERROR_ALREADY_EXIST:
                                showAlreadyRegistered();
                                break;
                            case ERROR_NOT_FOUND:
                                verifyCombinedAuthCode();
                                break;
                        }

                        dismissLoading();
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissLoading();
                    }
                }
        );
    }

    /**
     * Only a SUCCESS result opens the code input and starts the countdown. Any other result, or a
     * failure, just dismisses the loading view and leaves the request button as it was.
     */
    private void requestAuthCodeSms(int cc, String ph, final String language) {
        showLoading();
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAuthCodeSms(
                cc,
                ph,
                language,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object object) {
                        RequestAuthCodeSms.Response response = (RequestAuthCodeSms.Response) object;

                        if (response.getResultType() == ResultType.SUCCESS) {
                            showAuthCodeInput();
                        }

                        dismissLoading();
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissLoading();
                    }
                }
        );
    }

    /**
     * The country code and number are read again at call time. showAuthCodeInput has locked both
     * fields, so they still hold the number the SMS was sent to.
     */
    private void verifyAuthCode(String authCode) {
        showLoading();
        final int cc = EvsaToUtils.parseDialCode(phoneLocalNumber.getText().toString());
        final String phoneNumber = EvsaToUtils.stripPhoneFormatting(phoneInput.getText().toString());

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).verifyAuthCodeSms(
                cc,
                phoneNumber,
                authCode,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object object) {
                        VerifyAuthCodeSms.Response response = (VerifyAuthCodeSms.Response) object;

                        if (response.getResultType() == ResultType.SUCCESS) {
                            // The signature is stored before the UI is updated, so the next button
                            // will skip the account check from now on.
                            phoneSignature = response.getData();
                            setAuthCodeResult(true);
                        } else {
                            setAuthCodeResult(false);
                        }

                        dismissLoading();
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissLoading();
                        // A transport failure shows the same message as a rejected code.
                        setAuthCodeResult(false);
                    }
                }
        );
    }

    private void handleVerifiedPhone(int countryCode, String phoneNumber, String phoneSignature) {
        setAuthCodeResult(true);
    }

    /**
     * Instead of a typed code, this sends the stripped number text followed by the stripped
     * dial-code text. For example, if they strip to "5551234" and "1", the code sent is
     * "55512341".
     */
    private void verifyCombinedAuthCode() {
        showLoading();
        final int cc = EvsaToUtils.parseDialCode(phoneLocalNumber.getText().toString());
        final String phoneNumber = EvsaToUtils.stripPhoneFormatting(phoneInput.getText().toString());
        String regionNumber = EvsaToUtils.stripPhoneFormatting(phoneLocalNumber.getText().toString());
        String authCode = phoneNumber + regionNumber;

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).verifyAuthCodeSms(
                cc,
                phoneNumber,
                authCode,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object object) {
                        VerifyAuthCodeSms.Response response = (VerifyAuthCodeSms.Response) object;

                        // On success, the signature must be stored before goToStep05 copies it
                        // into registerUserData. Other results only dismiss the loading view, with
                        // no message shown.
                        if (response.getResultType() == ResultType.SUCCESS) {
                            phoneSignature = response.getData();
                            goToStep05();
                        }

                        dismissLoading();
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissLoading();
                    }
                }
        );
    }

    private void initViews() {
        topMenuLeftButton = findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(topMenuClickListener);

        phoneLocalLayout = findViewById(R.id.signup04_phone_local_layout);
        phoneLocalLayout.setOnClickListener(phoneClickListener);

        phoneLocalNumber = findViewById(R.id.signup04_phone_local_number);
        phoneLocalNumber.setOnClickListener(phoneClickListener);

        // If the dial code cannot be read, the error is logged and the label keeps its layout
        // text.
        try {
            String dialCode = EvsaToUtils.getDialCode(this);
            phoneLocalNumber.setText(dialCode);
        } catch (Exception e) {
            AppLogger.e(this, e.toString());
        }

        phoneLocalDropdown = findViewById(R.id.signup04_phone_local_dropdown);
        phoneLocalDropdown.setOnClickListener(phoneClickListener);

        // The first formatter uses the network country. A later region pick replaces it through
        // setPhoneFormatter.
        String countryCode = EvsaToUtils.getNetworkCountryCode(this);
        phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(countryCode) {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String phoneNumberString = EvsaToUtils.stripAllPhoneSymbols(s.toString());

                if (phoneLocalNumber.getText().equals("") || phoneNumberString.length() < 5) {
                    authCodeRequestButton.setEnabled(false);
                } else {
                    // Require a dialing code and at least five digits.
                    authCodeRequestButton.setEnabled(true);
                    updateRequestButtonState();
                }
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);

                if (s.length() > 0) {
                    phoneDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        };

        phoneInput = findViewById(R.id.signup04_phone_input_text);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // The watcher is attached before loadPhoneNumber runs, so a number filled in from the
        // device is formatted and checked against the SIM as well.
        phoneInput.addTextChangedListener(phoneNumberWatcher);


        phoneDeleteButton = findViewById(R.id.signup04_phone_number_delete_button);
        phoneDeleteButton.setOnClickListener(phoneClickListener);

        checkSuccessLayout = findViewById(R.id.signup04_check_success_layout);

        authCodeRequestButton = findViewById(R.id.signup04_phone_auth_code_request_button);
        authCodeRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
                onCheckAccountClicked();
            }
        });
        // The button starts hidden. updateRequestButtonState shows it only when the number differs
        // from the SIM.
        authCodeRequestButton.setVisibility(View.GONE);

        checkFailLayout = findViewById(R.id.signup04_check_fail_layout);

        authCodeMsgLayout = findViewById(R.id.signup04_auth_code_msg_layout);
        authCodeInputLayout = findViewById(R.id.signup04_auth_code_input_layout);
        authCodeWaitTimer = findViewById(R.id.signup04_auth_code_wait_timer);

        authCodeInput = findViewById(R.id.signup04_auth_code_input_text);
        authCodeInput.addTextChangedListener(authCodeWatcher);

        authCodeRefreshButton = findViewById(R.id.signup04_auth_code_refresh_button);
        authCodeRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click within 60 seconds of the last debounced click only clears the code
                // field. For example, a request at t=0 followed by a refresh at t=30 s resends
                // nothing. From t=60 s the refresh resends the SMS.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000 * 60) {
                    // Clear the old input.
                    authCodeInput.setText("");
                    authCodeInput.setFocusable(true);
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The old countdown is cancelled now. A new one starts only if the resend succeeds
                // and showAuthCodeInput runs.
                cancelAuthCodeTimer();
                sendAuthCode();
            }
        });

        nextButton = findViewById(R.id.signup04_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextButtonClicked();
            }
        });
    }

    /**
     * Runs when the countdown ends, so the user can request a new code from the request button.
     */
    private void resetAuthCodeView() {
        cancelAuthCodeTimer();
        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeRequestButton.setEnabled(true);
        EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);

        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        checkFailLayout.setVisibility(View.GONE);
    }

    private CountDownTimer authCodeTimer;

    private void startAuthCodeTimer() {
        if (authCodeTimer != null) {
            authCodeTimer.cancel();
        }

        // The total is 301 seconds with 1-second ticks. The counter is decremented on each tick
        // rather than derived from millisUntilFinished, so the first tick shows 05:00, the next
        // 04:59, and onFinish writes 00:00.
        authCodeTimer = new CountDownTimer((1000 * 301), 1000) {
            private long remainingSeconds = 300;

            @Override
            public void onFinish() {
                authCodeWaitTimer.setText("00:00");
                resetAuthCodeView();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Despite its name, sec holds minutes. A counter of 300 gives 5 and 0, or "05:00",
                // and 59 gives 0 and 59, or "00:59".
                long sec = (remainingSeconds % 3600) / 60;
                long sec2 = remainingSeconds % 60;
                String s = String.format(Locale.US, "%02d:%02d", sec, sec2);
                authCodeWaitTimer.setText(s);
                remainingSeconds--;
            }
        }.start();
    }

    /**
     * Any exception, such as a missing permission, is logged and leaves the field unchanged. A
     * number that is set goes through the formatter watcher.
     */
    private void loadPhoneNumber() {
        try {
            String phoneNumber = EvsaToUtils.getDevicePhoneNumber(this);
            phoneInput.setText(phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(this, e.toString());
        }
    }

    private void onCheckAccountClicked() {
        showLoading();

        // The request path sends fully stripped digits here, while checkAccountExistence and the
        // verify calls use stripPhoneFormatting.
        final int cc = EvsaToUtils.parseDialCode(phoneLocalNumber.getText().toString());
        final String phoneNumber = EvsaToUtils.stripAllPhoneSymbols(phoneInput.getText().toString());
        checkPhoneAccountExistence(cc, phoneNumber);
    }

    /**
     * Starts the next activity with no transition animation and keeps this one, so pressing back
     * returns here.
     */
    protected void startNextActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void sendAuthCode() {
        requestAuthCodeSms(
                EvsaToUtils.parseDialCode(phoneLocalNumber.getText().toString()),
                EvsaToUtils.stripAllPhoneSymbols(phoneInput.getText().toString()),
                EvsaToUtils.getLocaleLanguage(this)
        );
    }

    /**
     * setPhoneFormatter runs before the label is set, so the number is cleared and the request
     * button disabled under the new region's format. The dial-code label is then updated, and the
     * signature is reset so the new number must be verified again.
     */
    private void showRegionPicker() {
        new CountryCodeListDialog(this, new CountryCodeListDialog.CountrySelectedListener() {
            @Override
            public void onCountrySelected(String countryCode, String dialingCode) {
                regionCode = countryCode;
                phoneSignature = "";
                setPhoneFormatter(countryCode);
                phoneLocalNumber.setText(dialingCode);
            }
        }).show();
    }

    protected void showAlreadyRegistered() {
        this.showAlertDialog(
                getString(R.string.signup04_msg_phone_check_02),
                MessageType.WARRING,
                warningClickListener);
    }

    /**
     * Dismisses the registered-number warning. It shares the one-second debounce with the other
     * buttons.
     */
    View.OnClickListener warningClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismissAlertDialog();
        }
    };

    /**
     * On success the countdown stops, the code field is locked and refresh is hidden, so the
     * verified code cannot change before the next button is used. INVISIBLE keeps the failure
     * layout's space. On failure the field stays editable for another try.
     */
    protected void setAuthCodeResult(boolean isVerified) {
        if (isVerified) {
            cancelAuthCodeTimer();

            authCodeInput.setEnabled(false);
            authCodeRefreshButton.setVisibility(View.GONE);

            nextButton.setEnabled(true);
            EvsaToUtils.applyButtonTextColor(getApplicationContext(), nextButton);

            checkFailLayout.setVisibility(View.INVISIBLE);
        } else {
            checkFailLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step04);

        initViews();

        // The permission check is deferred by 100 ms after initViews. If checkPhoneStatePermission
        // returns false, the number is loaded from onRequestPermissionsResult instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (checkPhoneStatePermission()) {
                    loadPhoneNumber();
                }
            }
        }, 100);

        // AuthSignInData is optional. RegisterUserData is read without a null check, and
        // goToStep05 relies on it.
        if (getIntent().getSerializableExtra("AuthSignInData") != null) {
            authSignInData = (AuthSignInData) getIntent().getSerializableExtra("AuthSignInData");
        }

        registerUserData = (RegisterUserData) getIntent().getSerializableExtra("RegisterUserData");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // requestCodePhoneState comes from StatusBarPermissionActivity. Only a grant of the first
        // permission result loads the number.
        if (requestCode == requestCodePhoneState) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhoneNumber();
            }
        }
    }

    protected void cancelAuthCodeTimer() {
        if (authCodeTimer != null)
            authCodeTimer.cancel();
    }

    protected void resetAuthCodeState() {
        checkSuccessLayout.setVisibility(View.GONE);
        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        authCodeInput.setText("");
        authCodeInput.setFocusable(true);
        authCodeMsgLayout.setVisibility(View.GONE);
        cancelAuthCodeTimer();
    }

    /**
     * Locks the region and number so that verification uses the same number the SMS went to. The
     * visible delete button is how the user unlocks them, through clearPhoneInput. The five-minute
     * countdown starts here.
     */
    protected void showAuthCodeInput() {
        phoneLocalNumber.setEnabled(false);
        phoneInput.setEnabled(false);

        phoneDeleteButton.setVisibility(View.VISIBLE);
        checkSuccessLayout.setVisibility(View.GONE);
        authCodeRequestButton.setVisibility(View.GONE);
        authCodeMsgLayout.setVisibility(View.VISIBLE);
        authCodeInputLayout.setVisibility(View.VISIBLE);
        authCodeInput.setText("");
        authCodeInput.setFocusable(true);

        // Start auth code timer
        startAuthCodeTimer();
    }

}
