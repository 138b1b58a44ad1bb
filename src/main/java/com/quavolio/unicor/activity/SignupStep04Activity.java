/*
 * Collects and verifies a phone number during signup, then passes the registration data on to the
 * next signup screen. The phone watcher enables the request button once a country code is set and
 * at least five digits are typed. Pressing that button checks that no account uses the number,
 * requests an SMS code, and starts a five-minute countdown. Typing a four-character code verifies
 * it with the server, and a successful result stores the returned signature in phoneSignature. The
 * next button goes to SignupStep05Activity when that signature is set, and otherwise runs an
 * account check and a server verification first.
 */
package com.quavolio.unicor.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.CountryCodeListDialog;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.LogFile;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeSms;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.type.ResultType;

public class SignupStep04Activity extends BaseBarColorActivity {

    private ImageButton backButton;
    /**
     * Stays null until proceedToNextStep builds the intent for SignupStep05Activity.
     */
    protected Intent nextIntent = null;
    /**
     * Shared by every guarded click handler, so a click is dropped if any guarded click happened
     * less than 1000 ms earlier. For example, a click at elapsed time 5000 ms blocks one at 5600
     * ms but not one at 6000 ms.
     */
    private long lastClickTime = 0;

    private RelativeLayout phoneLocalLayout;
    protected TextView countryCodeText;
    private Button countryDropdownButton;
    protected EditText phoneInput;

    private ImageButton phoneDeleteButton;
    private RelativeLayout checkSuccessLayout;
    protected RelativeLayout checkFailLayout;
    protected Button requestAuthCodeButton;
    protected RelativeLayout authCodeMsgLayout;
    private RelativeLayout authCodeInputLayout;

    private TextView authCodeTimerText;

    protected EditText authCodeInput;
    protected ImageButton authCodeRefreshButton;

    protected Button nextButton;

    private CountDownTimer authCodeTimer;

    /**
     * Optional sign-in data read from the launching intent and forwarded unchanged to the next
     * screen.
     */
    private AuthSignInData authSignInData = null;
    /**
     * proceedToNextStep writes the phone fields into this object, so the launching intent must
     * supply it.
     */
    private RegisterUserData registerUserData = null;
    PhoneNumberFormattingTextWatcher phoneNumberWatcher; // 전화번호 포맷 적용
    /**
     * Set only when a country is picked in the dialog.
     */
    String countryCode;
    /**
     * Empty until the server confirms a code. onNextButtonClicked treats a non-empty value as a
     * verified number. The delete button and a new country choice clear it, which forces
     * verification again.
     */
    private String phoneSignature = "";

    View.OnClickListener topBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignore clicks within one second of the last guarded click; see lastClickTime.
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            final int id = view.getId();

            if (id == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            final int id = view.getId();

            // Tapping anywhere on the country row, its number or its dropdown opens the same
            // picker.
            if(id == R.id.signup04_phone_local_layout || id == R.id.signup04_phone_local_number || id == R.id.signup04_phone_local_dropdown) {
                showCountryCodeDialog();
            }

            if(id == R.id.signup04_phone_number_delete_button) {
                clearPhoneInput();
            }

            if(id == R.id.signup04_phone_auth_code_request_button) {
                showAuthCodeInput();
            }
            if(id == R.id.signup04_auth_code_refresh_button) {
                resetAuthCodeState();
            }
            if(id == R.id.signup04_next_button) {
                nextStepProcess(nextIntent);
            }
        }
    };

    /**
     * Returns the screen to its starting state. It unlocks the country and phone fields that
     * showAuthCodeInput disabled, hides every check and code view, and stops the countdown. It
     * also clears phoneSignature so that the next button must verify again.
     */
    private void clearPhoneInput() {
        phoneDeleteButton.setVisibility(View.GONE);
        phoneInput.setText("");
        countryCodeText.setEnabled(true);
        phoneInput.setEnabled(true);
        checkSuccessLayout.setVisibility(View.GONE);
        checkFailLayout.setVisibility(View.GONE);
        requestAuthCodeButton.setVisibility(View.GONE);
        requestAuthCodeButton.setEnabled(false);
        AppUtils.setButtonStyle(getApplicationContext(), requestAuthCodeButton);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);

        authCodeInput.setText("");
        authCodeInput.setEnabled(true);
        authCodeRefreshButton.setVisibility(View.VISIBLE);
        cancelAuthCodeTimer();
        phoneSignature = "";
        nextButton.setEnabled(false);
        AppUtils.setButtonStyle(getApplicationContext(), nextButton);
        checkFailLayout.setVisibility(View.GONE);
    }

    /**
     * Validates the digits of the country code and number through AppUtils.isTelephoneNumber. A
     * valid number enables next and hides the request button while keeping its space. An invalid
     * one shows the request button and disables next.
     */
    private void updateNextButtonState() {
        boolean isValid = AppUtils.isTelephoneNumber(this,
                AppUtils.getPhoneLocNumOnlyStr(countryCodeText.getText().toString()),
                AppUtils.getPhoneNumOnly(phoneInput.getText().toString())
        );
        
        if (isValid) {
            requestAuthCodeButton.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(true);
        } else {
            requestAuthCodeButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(false);
        }
        AppUtils.setButtonStyle(this, nextButton);
    }

    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            hideMessageDialog();
        }
    };

    TextWatcher authCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a code of exactly four characters is sent for checking; any other length hides
            // the failure message. For example, deleting one digit of a rejected 1234 to get 123
            // clears the error.
            if (s.length() == 4) {
                String authCode = s.toString();
                verifyEnteredAuthCode(authCode);
            } else {
                checkFailLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs from the next button when no signature exists yet. It checks whether an account already
     * uses the number, and when none is found it continues with verifyAuthCode. An existing
     * account shows the warning dialog instead.
     */
    private void checkAccountAndRequestCode() {
        int phoneLocNum = AppUtils.getPhoneLocNumOnly(countryCodeText.getText().toString());
        String phoneNum = AppUtils.getPhoneLocNumOnlyStr(phoneInput.getText().toString());
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestAccountExistence("", phoneLocNum, phoneNum, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object responseData) {
                        RequestAccountExistence.Response response = (RequestAccountExistence.Response) responseData;
                        // Result types other than these two only hide the progress indicator.
                        switch (response.getResultType()) {
                            case ERROR_ALREADY_EXIST: // 이미 같은 번호로 가입 되어 있음
                                showPhoneAlreadyExistsDialog();
                                break;
                            case ERROR_NOT_FOUND: // 계정이 없으면
                                verifyAuthCode();
                                break;
                        }
                        hideProgress();
                    }

                    @Override
                    public void onFail(String error) {
                        hideProgress();
                    }
                });
    }

    /**
     * Asks the server to verify the number, passing as the third argument the number's digits
     * followed by the country code's digits. On success the returned signature is stored and the
     * flow moves straight on to the next screen.
     */
    private void verifyAuthCode() {
        showProgress();
        int phoneLocNum = AppUtils.getPhoneLocNumOnly(countryCodeText.getText().toString());
        String phoneNum = AppUtils.getPhoneLocNumOnlyStr(phoneInput.getText().toString());
        String phoneWithCountryNum = phoneNum + AppUtils.getPhoneLocNumOnlyStr(countryCodeText.getText().toString());
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .verifyAuthCodeSms(phoneLocNum, phoneNum, phoneWithCountryNum, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object responseData) {
                        VerifyAuthCodeSms.Response response = (VerifyAuthCodeSms.Response) responseData;
                        // Any other result leaves the screen unchanged apart from hiding progress.
                        if (response.getResultType() == ResultType.SUCCESS) {
                            phoneSignature = response.getData();
                            proceedToNextStep();
                        }
                        hideProgress();
                    }

                    @Override
                    public void onFail(String error) {
                        hideProgress();
                    }
                });
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(topBarClickListener);

        // 국가번호 입력
        phoneLocalLayout = (RelativeLayout) findViewById(R.id.signup04_phone_local_layout);
        phoneLocalLayout.setOnClickListener(phoneClickListener);

        countryCodeText = (TextView) findViewById(R.id.signup04_phone_local_number);
        countryCodeText.setOnClickListener(phoneClickListener);

        // Pre-fills the country code from the device; any exception is logged and the field keeps
        // its layout value.
        try {
            countryCodeText.setText(AppUtils.getCountryNumber(this));
        } catch (Exception e) {
            LogFile.saveLogAndView(this, e.toString());
        }

        countryDropdownButton = (Button) findViewById(R.id.signup04_phone_local_dropdown);
        countryDropdownButton.setOnClickListener(phoneClickListener);

        // 전화번호 포맷 적용
        String mobileCountryCode = AppUtils.getMobileCountryCode(this);
        // Formats the number for the device's country as it is typed, then updates the buttons. An
        // empty country code, or fewer than five digits, disables the request button. For example,
        // 010-12 (five digits) enables it while 010-1 does not.
        phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(mobileCountryCode) {
            @Override // PhoneNumberFormattingTextWatcher afterTextChanged 함수
            public synchronized void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String inputPhoneNum = AppUtils.getPhoneNumOnly(editable.toString());
                if (countryCodeText.getText().equals("") || inputPhoneNum.length()<5) {
                    requestAuthCodeButton.setEnabled(false);  // 버튼 비활성화
                } else {
                    requestAuthCodeButton.setEnabled(true);   // 버튼 활성화
                    // Runs only once the number is long enough, so a shorter number leaves the
                    // next button as it was.
                    updateNextButtonState();
                }
                AppUtils.setButtonStyle(getApplicationContext(), requestAuthCodeButton);
                // The delete button appears as soon as any text is present.
                if (editable.length() > 0){
                    phoneDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        };
        phoneInput = (EditText) findViewById(R.id.signup04_phone_input_text);
        phoneInput.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        phoneInput.addTextChangedListener(phoneNumberWatcher);

        phoneDeleteButton = (ImageButton) findViewById(R.id.signup04_phone_number_delete_button);
        phoneDeleteButton.setOnClickListener(phoneClickListener);

        checkSuccessLayout = (RelativeLayout) findViewById(R.id.signup04_check_success_layout);

        requestAuthCodeButton = (Button) findViewById(R.id.signup04_phone_auth_code_request_button);
        // The request button has its own handler, which runs the account check before any code is
        // requested.
        requestAuthCodeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                sendAuthCodeRequest();
            }
        });
        // Starts hidden; updateNextButtonState and the reset methods make it visible later.
        requestAuthCodeButton.setVisibility(View.GONE);

        checkFailLayout = (RelativeLayout) findViewById(R.id.signup04_check_fail_layout);

        authCodeMsgLayout = (RelativeLayout) findViewById(R.id.signup04_auth_code_msg_layout);
        authCodeInputLayout = (RelativeLayout) findViewById(R.id.signup04_auth_code_input_layout);

        authCodeTimerText = (TextView) findViewById(R.id.signup04_auth_code_wait_timer);

        authCodeInput = (EditText) findViewById(R.id.signup04_auth_code_input_text);
        authCodeInput.addTextChangedListener(authCodeWatcher);

        authCodeRefreshButton = (ImageButton) findViewById(R.id.signup04_auth_code_refresh_button);
        // Stops the running countdown and asks for a new SMS right away, without the account
        // check. A successful send restarts the countdown through showAuthCodeInput.
        authCodeRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                cancelAuthCodeTimer();
                resendAuthCode();
            }
        });

        nextButton = (Button) findViewById(R.id.signup04_next_button);
        // Delegates to onNextButtonClicked, which decides between going on and verifying first.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextButtonClicked();
            }
        });
    }

    /**
     * Runs when the countdown runs out. It hides the code entry and shows an enabled request
     * button so a new code can be requested; the phone fields stay locked.
     */
    private void resetAuthCodeView() {
        cancelAuthCodeTimer();

        requestAuthCodeButton.setVisibility(View.VISIBLE);
        requestAuthCodeButton.setEnabled(true);

        AppUtils.setButtonStyle(getApplicationContext(), requestAuthCodeButton);

        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        checkFailLayout.setVisibility(View.GONE);
    }

    /**
     * Cancels any earlier countdown first so that only one timer writes the label. The timer runs
     * for 5 * 60 * 1000 + 1000 = 301000 ms with a tick every second. It counts its own seconds
     * down from 300 instead of using millisUntilFinished.
     */
    private void startAuthCodeTimer() {
        if(authCodeTimer != null){
            authCodeTimer.cancel();
        }
        long limit_time = 5;
        authCodeTimer = new CountDownTimer((limit_time * 60 * 1000) + 1000, 1000) {
            private long timer;

            {
                timer = limit_time * 60;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Timer 300 gives 5 min 0 s, shown as 05:00. After 75 ticks the timer is 225,
                // shown as 03:45.
                long min = (timer % 3600) / 60;
                long sec = timer % 60;


                String timerText = String.format("%02d:%02d", min, sec);
                DLog.d("timer = " + timerText);

                authCodeTimerText.setText(timerText);
                timer--;
            }

            @Override
            public void onFinish() {
                authCodeTimerText.setText("00:00");
                // Hides the code entry and brings back the request button.
                resetAuthCodeView();
            }
        };
        authCodeTimer.start();
    }

    /**
     * Sends the SMS request with the current country code digits, number digits and the app's
     * language code, with no account check.
     */
    private void resendAuthCode() {
        requestAuthCode(AppUtils.getPhoneLocNumOnly(countryCodeText.getText().toString()),
                AppUtils.getPhoneNumOnly(phoneInput.getText().toString()), AppUtils.getLanguageCode(this));
    }

    /**
     * Choosing a country clears phoneSignature and swaps the number formatter, which also clears
     * the number. Only then is the new country number shown.
     */
    private void showCountryCodeDialog() {
        CountryCodeListDialog dialog = new CountryCodeListDialog(this, new CountryCodeListDialog.ICountryCodeListCallback() {
            @Override
            public void onSelectedValue(String countryCode, String countryNumber) {
                SignupStep04Activity.this.countryCode = countryCode;
                phoneSignature = "";
                resetPhoneFormatter(countryCode);
                countryCodeText.setText(countryNumber);
            }
        });
        dialog.show();
    }

    /**
     * Fills the number from the device. setText runs the formatting watcher, and
     * updateNextButtonState then sets the next and request buttons. Any exception is printed and
     * logged.
     */
    private void autofillPhoneNumber() {
        try {
            String phoneNumber = AppUtils.getTelephoneNumber(this);

            phoneInput.setText(phoneNumber);
            updateNextButtonState();
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.saveLogAndView(this, e.toString());
        }
    }

    /**
     * This is the request button's path: an account check first, then an SMS request only when no
     * account has this number.
     */
    private void sendAuthCodeRequest() {
        showProgress();
        checkAccountForResend(AppUtils.getPhoneLocNumOnly(countryCodeText.getText().toString()),
                AppUtils.getPhoneNumOnly(phoneInput.getText().toString()));
    }

    /**
     * Stores the country code digits, number digits and verified signature in registerUserData,
     * and passes both data objects to SignupStep05Activity. This activity is not finished, so back
     * returns here.
     */
    private void proceedToNextStep() {
        int phoneLocNum = AppUtils.getPhoneLocNumOnly(countryCodeText.getText().toString());
        String phoneNum = AppUtils.getPhoneNumOnly(phoneInput.getText().toString());

        registerUserData.setPhoneLocNum(phoneLocNum);
        registerUserData.setPhoneNum(phoneNum);
        registerUserData.setPhoneSignature(phoneSignature);
        nextIntent = new Intent(this, SignupStep05Activity.class);
        nextIntent.putExtra("AuthSignInData", authSignInData);
        nextIntent.putExtra("RegisterUserData", registerUserData);
        nextStepProcess(nextIntent);
    }

    /**
     * A stored signature means the code was already verified, so the flow goes straight on.
     * Otherwise checkAccountAndRequestCode runs the account check and server verification.
     */
    private void onNextButtonClicked() {
        if (phoneSignature != null && !phoneSignature.isEmpty()) {
            proceedToNextStep();
        } else {
            checkAccountAndRequestCode();
        }
    }

    protected void cancelAuthCodeTimer() {
        if(authCodeTimer != null){
            authCodeTimer.cancel();
        }
    }

    /**
     * Starts the given intent with no transition animation and keeps this activity open.
     */
    protected void nextStepProcess(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Hides the success and code views and stops the countdown. Unlike clearPhoneInput, it leaves
     * the phone fields and phoneSignature as they are.
     */
    protected void resetAuthCodeState() {
        checkSuccessLayout.setVisibility(View.GONE);
        requestAuthCodeButton.setVisibility(View.VISIBLE);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        authCodeInput.setText("");
        authCodeInput.setFocusable(true);
        authCodeMsgLayout.setVisibility(View.GONE);
        cancelAuthCodeTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step04);

        initViews();

        // Runs 100 ms later, after onCreate has returned and the intent extras below have been
        // read. Autofill happens here only when requestPhoneStatePermission returns true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requestPhoneStatePermission()) {
                    autofillPhoneNumber();
                }
            }
        }, 100);

        if(getIntent().getSerializableExtra("AuthSignInData") != null){
            authSignInData = (AuthSignInData) getIntent().getSerializableExtra("AuthSignInData");
        }
        // Read without a null check; proceedToNextStep depends on this extra being present.
        registerUserData = (RegisterUserData) getIntent().getSerializableExtra("RegisterUserData");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request code 500 triggers the autofill. A denial or an empty result
        // leaves the number for the user to type.
        if (requestCode == 500) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                autofillPhoneNumber();
            }
        }
    }

    /**
     * Locks the country and number so they cannot change while a code is pending. It shows the
     * code entry with an empty field and starts a fresh five-minute countdown.
     */
    protected void showAuthCodeInput() {
        countryCodeText.setEnabled(false);
        phoneInput.setEnabled(false);
        phoneDeleteButton.setVisibility(View.VISIBLE);
        checkSuccessLayout.setVisibility(View.GONE);
        requestAuthCodeButton.setVisibility(View.GONE);
        authCodeMsgLayout.setVisibility(View.VISIBLE);
        authCodeInputLayout.setVisibility(View.VISIBLE);

        authCodeInput.setText("");
        authCodeInput.setFocusable(true);
        startAuthCodeTimer();
    }

    protected void showPhoneAlreadyExistsDialog () {
        showMessageDialog(getString(R.string.signup04_msg_phone_check_02), DialogType.WARRING, dialogClickListener);
    }

    // 선택한 국가 코드에 맞게 전화번호 포맷 재설정
    private void resetPhoneFormatter(String countryCode) {
        // A null field means the views are not built yet, so there is nothing to reformat.
        if ( phoneInput == null ) return;
        // The PhoneNumberFormattingTextWatcher constructor that takes a country code needs API
        // level 21, so older devices keep the first formatter.
        if ( Build.VERSION.SDK_INT < 21 )
            return;

        // The old watcher is removed first so that only one formatter rewrites the text.
        phoneInput.removeTextChangedListener(phoneNumberWatcher);
        phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(countryCode) {
            @Override
            public synchronized void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String inputPhoneNum = AppUtils.getPhoneNumOnly(editable.toString());
                if (countryCodeText.getText().equals("") || inputPhoneNum.length()<5) {
                    requestAuthCodeButton.setEnabled(false);  // 버튼 비활성화
                } else {
                    requestAuthCodeButton.setEnabled(true);   // 버튼 활성화
                    updateNextButtonState();
                }
                AppUtils.setButtonStyle(getApplicationContext(), requestAuthCodeButton);
                if (editable.length() > 0){
                    phoneDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        };
        phoneInput.addTextChangedListener(phoneNumberWatcher);
        // Clearing the number runs the new watcher, which disables the request button and hides
        // the delete button because an empty number has no digits.
        phoneInput.setText("");
    }
    /**
     * Checks the typed code for the current number. Success stores the returned signature and
     * enables the next button. A rejected code or a failed call shows the failure message and
     * keeps the countdown running.
     */
    private void verifyEnteredAuthCode(String authCode) {
        showProgress();
        int phoneLocNum = AppUtils.getPhoneLocNumOnly(countryCodeText.getText().toString());
        String phoneNum = AppUtils.getPhoneLocNumOnlyStr(phoneInput.getText().toString());

        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .verifyAuthCodeSms(phoneLocNum, phoneNum, authCode, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object responseData) {
                        VerifyAuthCodeSms.Response response = (VerifyAuthCodeSms.Response) responseData;
                        if (response.getResultType() == ResultType.SUCCESS) {
                            phoneSignature = response.getData();
                            setAuthCodeVerified(true);
                        } else {
                            setAuthCodeVerified(false);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onFail(String error) {
                        hideProgress();
                        setAuthCodeVerified(false);
                    }
                });
    }

    /**
     * true hides the success note, disables the request button and shows the already-registered
     * warning. false shows the success note and enables the request button.
     */
    private void setPhoneCheckState(boolean exists) {
        if (exists) {
            checkSuccessLayout.setVisibility(View.GONE);
            requestAuthCodeButton.setEnabled(false);
            AppUtils.setButtonStyle(getApplicationContext(), requestAuthCodeButton);
            showPhoneAlreadyExistsDialog();
        } else {
            checkSuccessLayout.setVisibility(View.VISIBLE);
            requestAuthCodeButton.setEnabled(true);
            AppUtils.setButtonStyle(getApplicationContext(), requestAuthCodeButton);
        }
    }

    private void showPhoneCheckFailure(String error) {
        setPhoneCheckState(false);
    }

    /**
     * On success the countdown is stopped so its finish cannot hide the entry. The code field is
     * locked, the refresh button is hidden, and next is enabled. A failure only shows the message,
     * leaving the code editable for another try.
     */
    protected void setAuthCodeVerified(boolean verified) {
        if (verified) {
            cancelAuthCodeTimer();
            authCodeInput.setEnabled(false);
            authCodeRefreshButton.setVisibility(View.GONE);

            nextButton.setEnabled(true);
            AppUtils.setButtonStyle(getApplicationContext(), nextButton);
            checkFailLayout.setVisibility(View.INVISIBLE);
        } else {
            checkFailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onAuthCodeAccepted(int phoneLocNum, String phoneNum, String authCode) {
        setAuthCodeVerified(true);
    }

    /**
     * An unregistered number goes on to resendAuthCode; a registered one shows the warning dialog.
     */
    private void checkAccountForResend(int phoneLocNum, String phoneNum ) {
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestAccountExistence(null, phoneLocNum, phoneNum, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object responseData) {
                        RequestAccountExistence.Response response = (RequestAccountExistence.Response) responseData;
                        switch (response.getResultType()) {
                            case ERROR_ALREADY_EXIST: // 이미 같은 번호로 가입 되어 있음
                                showPhoneAlreadyExistsDialog();
                                break;
                            case ERROR_NOT_FOUND: // 계정이 없으면
                                resendAuthCode();
                                break;
                        }
                        hideProgress();
                    }

                    @Override
                    public void onFail(String error) {
                        hideProgress();
                    }
                });
    }

    /**
     * Only a SUCCESS result opens the code entry and starts the countdown. Other results and
     * failures just hide the progress indicator.
     */
    private void requestAuthCode(int phoneLocNum, String phoneNum, String langCode) {
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestAuthCodeSms(phoneLocNum, phoneNum, langCode, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object responseData) {
                        RequestAuthCodeSms.Response response = (RequestAuthCodeSms.Response) responseData;
                        if (response.getResultType() == ResultType.SUCCESS) {
                            showAuthCodeInput();
                        }
                        hideProgress();
                    }

                    @Override
                    public void onFail(String error) {
                        hideProgress();
                    }
                });
    }
}
