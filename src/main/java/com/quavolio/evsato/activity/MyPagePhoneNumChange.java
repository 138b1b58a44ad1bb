/*
 * Lets the user replace a phone number, either by proving it with an SMS code or, when the typed
 * number matches the device's own line number, without one, and hands the result back to the
 * calling screen. initViews wires the views, and the phone watcher enables the request button and
 * calls updateNextButtonState. requestAuthCode asks the server whether the number is already
 * registered before sending an SMS, after which showAuthCodeEntry locks the number and starts a
 * five-minute countdown. A four-character code triggers verifyAuthCode, and the signature it
 * stores lets Next return phoneLocalNum, phoneNum and phoneSignature with RESULT_OK.
 */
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
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeSms;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

public class MyPagePhoneNumChange extends StatusBarPermissionActivity {
    private ImageButton backButton;
    private RelativeLayout localPhoneLayout;
    protected TextView localPhoneNumber;
    private Button localDropdownButton;
    protected EditText phoneInput;
    private ImageButton phoneDeleteButton;
    private RelativeLayout checkSuccessLayout;
    private RelativeLayout checkFailLayout;
    private TextView checkMessage;
    protected Button authCodeRequestButton;
    private RelativeLayout authCodeMsgLayout;
    private RelativeLayout authCodeInputLayout;

    /**
     * Only one countdown runs at a time: startAuthCodeTimer cancels any previous instance before
     * replacing it, and the reset paths cancel it through cancelAuthCodeTimer.
     */
    private CountDownTimer timer;
    private TextView waitTimerText;
    protected EditText authCodeInput;
    private ImageButton authCodeRefreshButton;
    protected Button nextButton;
    /**
     * Stays null unless something assigns it; it is only read by the next_button branch of
     * clickListener.
     */
    protected Intent nextIntent = null;
    /**
     * Set only from a successful SMS verification response; onNextClicked uses its presence to
     * decide between returning at once and running the account check first.
     */
    private String phoneSignature;

    /**
     * Shared by every debounced listener here, so a click on one control also blocks clicks on the
     * others until the interval passes, e.g. tapping the request button makes the refresh button
     * only clear the code for the next 60 seconds.
     */
    private long lastClickTime = 0;
    /**
     * Replaced whenever a country is chosen; setPhoneFormat must remove the old instance first, or
     * two formatters would both rewrite phoneInput.
     */
    PhoneNumberFormattingTextWatcher phoneNumberWatcher;



    /**
     * Attached only to the top bar's back button; it closes the screen without setting a result.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복 클릭 방지 시간 설정
            long MIN_CLICK_INTERVAL = 1000;//1초
            long currentClickTime = SystemClock.elapsedRealtime();
            long elapsedTime = currentClickTime - lastClickTime;
            if (elapsedTime < MIN_CLICK_INTERVAL) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    /**
     * Bound in initViews to the country layout, country text, dropdown and delete button; the
     * first three open the country picker and the delete button resets the whole form.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복 클릭 방지 시간 설정
            long MIN_CLICK_INTERVAL = 1000;//1초
            long currentClickTime = SystemClock.elapsedRealtime();
            long elapsedTime = currentClickTime - lastClickTime;
            if (elapsedTime < MIN_CLICK_INTERVAL) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (v.getId() == R.id.phone_local_layout || v.getId() == R.id.phone_local_number || v.getId() == R.id.phone_local_dropdown)
                showCountryPicker();

            if (v.getId() == R.id.phone_number_delete_button) {
                resetPhoneInput();
            }

            if (v.getId() == R.id.phone_auth_code_request_button) {
                showAuthCodeEntry();
            }

            if (v.getId() == R.id.next_button) {
                startNextActivity(nextIntent);
            }
        }
    };

    /**
     * Starts verification as soon as the code reaches exactly four characters; any other length,
     * including clearing the field, hides a previous failure message.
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
                verifyAuthCode();
            } else {
                checkFailLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Passed as the dialog's listener in showPhoneAlreadyExistsError, so confirming the
     * duplicate-number warning runs clearSession after the usual one-second debounce.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복 클릭 방지 시간 설정
            long MIN_CLICK_INTERVAL = 1000;//1초
            long currentClickTime = SystemClock.elapsedRealtime();
            long elapsedTime = currentClickTime - lastClickTime;
            if (elapsedTime < MIN_CLICK_INTERVAL) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            clearSession();
        }
    };



    /**
     * Shows the loading indicator before the account check; the callbacks of
     * checkAccountForAuthCode and sendAuthCodeSms are what dismiss it.
     */
    private void requestAuthCode() {
        showLoading();
        checkAccountForAuthCode(
                EvsaToUtils.parseDialCode(localPhoneNumber.getText().toString()),
                EvsaToUtils.stripAllPhoneSymbols(phoneInput.getText().toString())
        );
    }

    /**
     * Two ways lead to Next being enabled: a verified SMS code, which already set phoneSignature,
     * or a number matching the device line, which still needs the server account check and
     * verifyAuthCodeForNewPhone to obtain a signature.
     */
    private void onNextClicked() {
        if (phoneSignature != null && !phoneSignature.isEmpty()) {
            returnResult();
        } else {
            checkAccountForVerify();
        }
    }

    /**
     * The dial code comes from the country field and the number has all symbols stripped, so the
     * caller receives digits rather than the formatted text shown on screen.
     */
    private void returnResult() {
        int countryCode = EvsaToUtils.parseDialCode(localPhoneNumber.getText().toString());
        String phoneNumber = EvsaToUtils.stripAllPhoneSymbols(phoneInput.getText().toString());

        Intent intent = new Intent();
        intent.putExtra("phoneLocalNum", countryCode);
        intent.putExtra("phoneNum", phoneNumber);
        intent.putExtra("phoneSignature", phoneSignature);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Passing 0 for both animations makes the next screen appear without a transition.
     */
    protected void startNextActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Returns the form to its starting state: both phone fields editable again, all check messages
     * and code-entry views hidden, the countdown cancelled and Next disabled.
     */
    private void resetPhoneInput() {
        phoneDeleteButton.setVisibility(View.GONE);
        phoneInput.setText("");
        localPhoneNumber.setEnabled(true);
        phoneInput.setEnabled(true);

        checkSuccessLayout.setVisibility(View.GONE);
        checkFailLayout.setVisibility(View.GONE);
        authCodeRequestButton.setVisibility(View.GONE);
        authCodeRequestButton.setEnabled(false);
        EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);

        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        // Clearing the code also fires authCodeWatcher with length 0, which hides the failure
        // layout.
        authCodeInput.setText("");
        authCodeInput.setEnabled(true);
        authCodeRefreshButton.setVisibility(View.VISIBLE);
        cancelAuthCodeTimer();

        nextButton.setEnabled(false);
        EvsaToUtils.applyButtonTextColor(getApplicationContext(), nextButton);
    }

    /**
     * Rebuilds the formatter for the chosen country; below API 21 the country-taking
     * PhoneNumberFormattingTextWatcher constructor does not exist, so the old formatter is kept.
     */
    private void setPhoneFormat(String countryCode) {
        if (phoneInput == null) { return; }
        if (Build.VERSION.SDK_INT < 21) { return; }

        phoneInput.removeTextChangedListener(phoneNumberWatcher);
        phoneNumberWatcher =
                new PhoneNumberFormattingTextWatcher(countryCode) {
                    @Override
                    public synchronized void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        String phoneNum = EvsaToUtils.stripAllPhoneSymbols(s.toString());
                        // Fewer than five digits keeps the request button disabled, e.g. "010-1"
                        // strips to "0101" (4 digits) and stays disabled while "010-12" strips to
                        // "01012" and enables it.
                        if (localPhoneNumber.getText().equals("") || phoneNum.length() < 5) {
                            authCodeRequestButton.setEnabled(false);
                        } else {
                            authCodeRequestButton.setEnabled(true);
                            // Only numbers long enough to request a code are compared with the
                            // device line, so short input never enables Next through this path.
                            updateNextButtonState();
                        }
                        EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);

                        if (s.length() > 0) {
                            phoneDeleteButton.setVisibility(View.VISIBLE);
                        } else {
                            phoneDeleteButton.setVisibility(View.INVISIBLE);
                        }
                    }

                };
        phoneInput.addTextChangedListener(phoneNumberWatcher);
        // Clears any digits typed under the previous country's format; the watcher then runs on
        // empty text, disabling the request button and hiding the delete button.
        phoneInput.setText("");
    }

    /**
     * When the country and number match the device's own line number, no SMS is needed: the
     * request button is hidden and Next is enabled; otherwise the request button is shown and Next
     * stays disabled.
     */
    private void updateNextButtonState() {
        if (EvsaToUtils.matchesLine1Number(this,
                EvsaToUtils.stripPhoneFormatting(localPhoneNumber.getText().toString()),
                EvsaToUtils.stripAllPhoneSymbols(phoneInput.getText().toString()))
            )
        {
            authCodeRequestButton.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(true);
            EvsaToUtils.applyButtonTextColor(this, nextButton);
        } else {
            authCodeRequestButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(false);
            EvsaToUtils.applyButtonTextColor(this, nextButton);
        }
    }

    /**
     * Only the two listed result types lead anywhere: an existing account shows the duplicate
     * warning and a missing one sends the SMS; any other result or a failure just dismisses the
     * loading indicator.
     */
    private void checkAccountForAuthCode(int dialCode, String phoneNum) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAccountExistence("", dialCode, phoneNum, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAccountExistence.Response res = (RequestAccountExistence.Response) object;
                switch (res.getResultType()) {
                    case ERROR_ALREADY_EXIST:
                        showPhoneAlreadyExistsError();
                        break;
                    case ERROR_NOT_FOUND:
                        sendSignupAuthCode();
                        break;
                }
                dismissLoading();
            }

            @Override
            public void onFail(String msg) {
                dismissLoading();
            }
        });
    }

    /**
     * Same existence check as checkAccountForAuthCode, but a free number goes straight to
     * verifyAuthCodeForNewPhone instead of sending an SMS; this is the path Next takes when no
     * signature was stored.
     */
    private void checkAccountForVerify() {
        int dialCode = EvsaToUtils.parseDialCode(localPhoneNumber.getText().toString());
        String phoneNum = EvsaToUtils.stripPhoneFormatting(phoneInput.getText().toString());

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAccountExistence("", dialCode, phoneNum, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAccountExistence.Response res = (RequestAccountExistence.Response) object;
                switch (res.getResultType()) {
                    case ERROR_ALREADY_EXIST:
                        showPhoneAlreadyExistsError();
                        break;
                    case ERROR_NOT_FOUND:
                        verifyAuthCodeForNewPhone();
                        break;
                }
                dismissLoading();
            }

            @Override
            public void onFail(String msg) {
                dismissLoading();
            }
        });
    }

    /**
     * Re-reads the current fields instead of taking the values checked earlier, which is
     * consistent because the phone fields are still editable only until showAuthCodeEntry runs.
     */
    private void sendSignupAuthCode() {
        sendAuthCodeSms(
                EvsaToUtils.parseDialCode(localPhoneNumber.getText().toString()),
                EvsaToUtils.stripAllPhoneSymbols(phoneInput.getText().toString()),
                EvsaToUtils.getLocaleLanguage(this)
        );
    }

    /**
     * Only a SUCCESS response opens code entry and starts the countdown; other results or failures
     * leave the form as it was and only dismiss the loading indicator.
     */
    private void sendAuthCodeSms(int dialCode, String phoneNum, String lang) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAuthCodeSms(dialCode, phoneNum, lang, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestAuthCodeSms.Response res = (RequestAuthCodeSms.Response) object;
                switch (res.getResultType()) {
                    case SUCCESS:
                        showAuthCodeEntry();
                        break;
                }
                dismissLoading();
            }

            @Override
            public void onFail(String msg) {
                dismissLoading();
            }
        });
    }


    /**
     * The selected code sets the formatter first, which clears the number, and then the country
     * name replaces the text of the country field.
     */
    private void showCountryPicker() {
        CountryCodeListDialog dialog = new CountryCodeListDialog(this, new CountryCodeListDialog.CountrySelectedListener() {
            @Override
            public void onCountrySelected(String countryPhoneNumberCode, String countryName) {
                setPhoneFormat(countryPhoneNumberCode);
                localPhoneNumber.setText(countryName);
            }
        });
        dialog.show();
    }

    /**
     * Binds every view and listener; it must run after setContentView and before anything that
     * reads phoneInput or the buttons, which onCreate's order guarantees.
     */
    private void initViews() {
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        localPhoneLayout = findViewById(R.id.phone_local_layout);
        localPhoneLayout.setOnClickListener(clickListener);
        localPhoneNumber = findViewById(R.id.phone_local_number);
        localPhoneNumber.setOnClickListener(clickListener);
        localPhoneNumber.setText(EvsaToUtils.getDialCode(this));
        localDropdownButton = findViewById(R.id.phone_local_dropdown);
        localDropdownButton.setOnClickListener(clickListener);


        // The first formatter uses the network country code; picking a country later swaps it out
        // through setPhoneFormat.
        final String languageTag = EvsaToUtils.getNetworkCountryCode(this);
        phoneNumberWatcher =
                new PhoneNumberFormattingTextWatcher(languageTag) {
                    @Override
                    public synchronized void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        String phoneNum = EvsaToUtils.stripAllPhoneSymbols(s.toString());
                        if (localPhoneNumber.getText().equals("") || phoneNum.length() < 5) {
                            authCodeRequestButton.setEnabled(false);
                        } else {
                            authCodeRequestButton.setEnabled(true);
                            updateNextButtonState();

                        }
                        EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);

                        if (s.length() > 0) {
                            phoneDeleteButton.setVisibility(View.VISIBLE);
                        } else {
                            phoneDeleteButton.setVisibility(View.INVISIBLE);
                        }
                    }

                };
        phoneInput = findViewById(R.id.phone_input_text);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.addTextChangedListener(phoneNumberWatcher);
        phoneDeleteButton = findViewById(R.id.phone_number_delete_button);
        phoneDeleteButton.setOnClickListener(clickListener);

        checkSuccessLayout = findViewById(R.id.check_success_layout);

        authCodeRequestButton = findViewById(R.id.phone_auth_code_request_button);
        authCodeRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복 클릭 방지 시간 설정
                long MIN_CLICK_INTERVAL = 1000;//1초
                long currentClickTime = SystemClock.elapsedRealtime();
                long elapsedTime = currentClickTime - lastClickTime;
                if (elapsedTime < MIN_CLICK_INTERVAL) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                requestAuthCode();
            }
        });
        // Starts hidden; updateNextButtonState shows it once a long enough number does not match
        // the device line.
        authCodeRequestButton.setVisibility(View.INVISIBLE);

        checkFailLayout = findViewById(R.id.check_fail_layout);
        checkMessage = findViewById(R.id.check_msg_1);




        authCodeMsgLayout = findViewById(R.id.auth_code_msg_layout);
        authCodeInputLayout = findViewById(R.id.auth_code_input_layout);
        waitTimerText = findViewById(R.id.auth_code_wait_timer);
        authCodeInput = findViewById(R.id.auth_code_input_text);
        authCodeInput.addTextChangedListener(authCodeWatcher);
        authCodeRefreshButton = findViewById(R.id.auth_code_refresh_button);
        // The refresh button uses a 60-second interval against the shared lastClickTime: inside
        // that window a tap only empties the code field, and after it the code-entry views are
        // reset so a new code can be requested.
        authCodeRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복 클릭 방지 시간 설정
                long MIN_CLICK_INTERVAL = 60 * 1000;//60초
                long currentClickTime = SystemClock.elapsedRealtime();
                long elapsedTime = currentClickTime - lastClickTime;
                if (elapsedTime < MIN_CLICK_INTERVAL) {
                    authCodeInput.setText("");
                    authCodeInput.setFocusable(true);
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                resetAuthCodeView();
            }
        });

        nextButton = findViewById(R.id.next_button);
        // Next goes through the same one-second debounce as the other buttons before onNextClicked
        // decides how to finish.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복 클릭 방지 시간 설정
                long MIN_CLICK_INTERVAL = 1000;//1초
                long currentClickTime = SystemClock.elapsedRealtime();
                long elapsedTime = currentClickTime - lastClickTime;
                if (elapsedTime < MIN_CLICK_INTERVAL) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                onNextClicked();
            }
        });
    }

    /**
     * The warning dialog hands retryClickListener the follow-up, so the reaction to a duplicate
     * number lives there rather than here.
     */
    protected void showPhoneAlreadyExistsError() {
        showAlertDialog(
                getString(R.string.signup04_msg_phone_check_02),
                MessageType.WARRING,
                retryClickListener
        );
    }

    /**
     * Locks the country and number so the code is verified against the same number it was sent to,
     * since verifyAuthCode reads those fields again; the delete button stays visible as the way to
     * unlock them via resetPhoneInput.
     */
    protected void showAuthCodeEntry() {
        localPhoneNumber.setEnabled(false);
        phoneInput.setEnabled(false);
        phoneDeleteButton.setVisibility(View.VISIBLE);
        checkSuccessLayout.setVisibility(View.GONE);
        authCodeRequestButton.setVisibility(View.GONE);
        authCodeMsgLayout.setVisibility(View.VISIBLE);
        authCodeInputLayout.setVisibility(View.VISIBLE);
        authCodeInput.setText("");
        authCodeInput.setFocusable(true);
        startAuthCodeTimer();

    }

    /**
     * Runs when the countdown ends: the code-entry views are hidden and the request button is
     * re-enabled so a fresh code can be sent, while the phone fields stay locked.
     */
    private void showAuthCodeRequestButton() {
        cancelAuthCodeTimer();
        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeRequestButton.setEnabled(true);
        EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike resetPhoneInput, this leaves the phone fields disabled and Next unchanged, clearing
     * only the code-entry state and the countdown.
     */
    protected void resetAuthCodeView() {
        checkSuccessLayout.setVisibility(View.GONE);
        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        authCodeInput.setText("");
        authCodeInput.setFocusable(true);
        checkFailLayout.setVisibility(View.GONE);
        cancelAuthCodeTimer();

    }

    private void startAuthCodeTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // Runs 301000 ms with 1000 ms ticks; the counter is kept separately from the tick
        // argument, so the first tick shows 05:00 and each later tick shows one second less.
        timer = new CountDownTimer((5 * 60 * 1000) + 1000, 1000) {
            // 남은 시간(초)
            private long remainingSeconds = 5 * 60;

            @Override
            public void onTick(long l) {
                // For example, remainingSeconds 125 gives minutes (125 % 3600) / 60 = 2 and
                // seconds 125 % 60 = 5, displayed as "02:05".
                long minutes = (remainingSeconds % 3600) / 60;
                long seconds = (remainingSeconds % 60);
                String time = String.format(Locale.US, "%02d:%02d", minutes, seconds);

                waitTimerText.setText(time);
                remainingSeconds--;
            }

            @Override
            public void onFinish() {
                waitTimerText.setText("00:00");
                showAuthCodeRequestButton();
            }
        }.start();
    }

    private void cancelAuthCodeTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * On success the code field is disabled so further edits cannot trigger another verification,
     * refresh is hidden and Next enabled; on failure only the error message is shown and the code
     * field stays editable for another attempt.
     */
    protected void showAuthCodeResult(boolean isSuccess) {
        if (isSuccess) {
            cancelAuthCodeTimer();
            authCodeInput.setEnabled(false);
            authCodeRefreshButton.setVisibility(View.GONE);
            nextButton.setEnabled(true);
            EvsaToUtils.applyButtonTextColor(getApplicationContext(), nextButton);
        } else {
            String msg = getString(R.string.signup02_msg_email_input_error_03);
            checkMessage.setText(msg);
            checkFailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The result drives showAuthCodeResult: a SUCCESS response also stores its data as
     * phoneSignature, while any other result or a transport failure is reported as a wrong code.
     */
    private void verifyAuthCode() {
        showLoading();
        int dialCode = EvsaToUtils.parseDialCode(localPhoneNumber.getText().toString());
        String phoneNum = EvsaToUtils.stripPhoneFormatting(phoneInput.getText().toString());
        String code = authCodeInput.getText().toString();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).verifyAuthCodeSms(dialCode, phoneNum, code, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                VerifyAuthCodeSms.Response res = (VerifyAuthCodeSms.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    phoneSignature = res.getData();
                    showAuthCodeResult(true);
                } else {
                    showAuthCodeResult(false);
                }
                dismissLoading();
            }

            @Override
            public void onFail(String msg) {
                showAuthCodeResult(false);
                dismissLoading();
            }
        });
    }

    /**
     * Used on the device-number path where no SMS was sent: the code argument is built from the
     * stripped phone number followed by the stripped country text, and only a SUCCESS response
     * stores the signature and returns the result.
     */
    private void verifyAuthCodeForNewPhone() {
        showLoading();
        int dialCode = EvsaToUtils.parseDialCode(localPhoneNumber.getText().toString());
        String phoneNum = EvsaToUtils.stripPhoneFormatting(phoneInput.getText().toString());
        String code = phoneNum + EvsaToUtils.stripPhoneFormatting(localPhoneNumber.getText().toString());

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).verifyAuthCodeSms(dialCode, phoneNum, code, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                VerifyAuthCodeSms.Response res = (VerifyAuthCodeSms.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    phoneSignature = res.getData();
                    returnResult();
                }
                // Any non-success result or failure leaves the screen open with Next still
                // enabled, so the user can tap Next again.
                dismissLoading();
            }

            @Override
            public void onFail(String msg) {
                dismissLoading();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page_phone_number_change);
        initViews();

        //휴대폰 번호 자동 입력
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(checkPhoneStatePermission())
                    fillPhoneNumberFromDevice();
            }
        }, 100);
    }

    // 전화번호 자동 입력
    private void fillPhoneNumberFromDevice()
    {
        // Setting the text runs the phone watcher; updateNextButtonState is still called
        // afterwards because the watcher only calls it for numbers of at least five digits.
        try {
            phoneInput.setText(EvsaToUtils.getDevicePhoneNumber(this));
            updateNextButtonState();
        } catch (Exception e) {
            // Any failure while reading the device number is printed and ignored, leaving the
            // field as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request code 500 fills the number; an empty result array means the
        // request was cancelled, and other request codes are ignored.
        switch (requestCode) {
            case 500:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fillPhoneNumberFromDevice();
                }
                break;
            default:
                break;
        }
    }

}
