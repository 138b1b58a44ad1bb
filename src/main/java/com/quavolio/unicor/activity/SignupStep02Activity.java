/*
 * Runs the email step of sign-up: an address is checked for format, then the server is asked
 * whether an account already uses it, and a typed free address gets a code by email that must be
 * entered while a 300-second countdown runs. The listeners set in bindViews start each step, and
 * the ApiServer20 callbacks move the screen between states by showing and hiding the same layouts
 * and buttons. prepareNextIntent writes the address and the server's email signature into the
 * incoming RegisterUserData and builds the intent that the next button starts. An address picked
 * from the device account dialog skips the code request and goes straight to building that intent
 * once the server reports no existing account.
 */
package com.quavolio.unicor.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.EmailListDialog;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 이메일 입력 및 인증확인 화면
 */
public class SignupStep02Activity extends BaseBarColorActivity {
    private ImageButton backButton;
    protected EditText emailInput;
    protected ImageButton emailDeleteButton;
    protected RelativeLayout emailCheckLayout;
    protected TextView warningMessage;
    private RelativeLayout emailCheckSuccessLayout;
    protected Button authCodeRequestButton;
    protected RelativeLayout authCodeMsgLayout;
    private RelativeLayout authCodeInputLayout;
    private TextView authCodeWaitTimer;
    /**
     * Only one countdown is live at a time: startAuthCodeTimer cancels any previous instance
     * before replacing it, and every reset path calls cancelAuthCodeTimer.
     */
    private CountDownTimer authCodeTimer;
    protected EditText authCodeInput;
    private ImageButton authCodeDeleteButton;
    protected ImageButton authCodeRefreshButton;
    protected RelativeLayout authCodeCheckLayout;
    private Button nextButton;
    private RegisterUserData registerUserData;
    /**
     * This stays null until prepareNextIntent runs, which happens in the same server callbacks
     * that enable the next button.
     */
    protected Intent nextIntent = null;
    /**
     * This is true only while the address came from the device account dialog;
     * checkAccountExistence uses it to decide whether a free address still needs an emailed code.
     */
    private Boolean emailSelected = false;
    /**
     * This starts empty and is set only by a successful code verification; prepareNextIntent
     * copies it into RegisterUserData.
     */
    private String emailSignature = "";

    /**
     * The code-request and resend listeners share this value, so a tap on either blocks both for
     * 1000 ms of elapsedRealtime, which does not follow wall-clock changes.
     */
    private long lastClickTime = 0;

    /**
     * The account list appears at once only if requestGetAccountsPermission returns true;
     * otherwise it can still appear later from onRequestPermissionsResult when the permission is
     * granted.
     */
    private void pickEmailAccount() {
        if (!requestGetAccountsPermission()) {
            return;
        }
        showAccountsIfAny();
    }

    /**
     * 다음 단계로 이동
     */
    private void goToNextStep() {
        startActivity(nextIntent);
        // Passing 0 for both animations right after startActivity replaces the default screen
        // transition with none.
        overridePendingTransition(0, 0);

    }

    /**
     * This must run after setContentView, because each findViewById searches the inflated layout.
     * The next button and the code-delete button share buttonClickListener, which tells them apart
     * by id.
     */
    private void bindViews() {
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        emailInput = findViewById(R.id.signup02_email_input_text);
        emailInput.addTextChangedListener(emailTextWatcher);

        emailDeleteButton = findViewById(R.id.signup02_email_delete_button);
        emailDeleteButton.setOnClickListener(emailDeleteClickListener);

        emailCheckLayout = findViewById(R.id.signup02_check_layout);
        warningMessage = findViewById(R.id.signup02_warring_msg);

        emailCheckSuccessLayout = findViewById(R.id.signup02_check_success_layout);

        authCodeRequestButton = findViewById(R.id.signup02_email_auth_code_request_button);
        authCodeRequestButton.setOnClickListener(emailCheckClickListener);

        authCodeMsgLayout = findViewById(R.id.signup02_auth_code_msg_layout);
        authCodeInputLayout = findViewById(R.id.signup02_auth_code_input_layout);
        authCodeWaitTimer = findViewById(R.id.signup02_auth_code_wait_timer);

        authCodeInput = findViewById(R.id.signup02_auth_code_input_text);
        authCodeInput.addTextChangedListener(authCodeTextWatcher);

        authCodeDeleteButton = findViewById(R.id.signup02_auth_code_delete_button);
        authCodeDeleteButton.setOnClickListener(buttonClickListener);

        authCodeRefreshButton = findViewById(R.id.signup02_auth_code_refresh_button);
        authCodeRefreshButton.setOnClickListener(resendAuthCodeListener);

        authCodeCheckLayout = findViewById(R.id.signup02_check_auth_code_layout);

        nextButton = findViewById(R.id.signup02_next_button);
        nextButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Used when the countdown runs out: the request button comes back visible and enabled so a new
     * code can be asked for, and the code message, code input and error layouts are hidden.
     */
    private void resetEmailStep() {
        cancelAuthCodeTimer();

        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeRequestButton.setEnabled(true);
        AppUtils.setButtonStyle(getApplicationContext(), authCodeRequestButton);

        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);

        authCodeCheckLayout.setVisibility(View.GONE);
    }

    private void onAuthCodeRequested() {
        showAuthCodeInput();
    }

    private void onAuthCodeTimeout() {
        resetEmailStep();
    }

    private void showAccountsIfAny() {
        // When no account name matches an email pattern, the list is empty and no dialog opens.
        if(getEmailAccounts(this).size() > 0){
            showEmailDialog();
        }
    }

    private void prepareNextIntent() {
        // The current field text and signature go into the RegisterUserData received from the
        // previous step, which then travels to SignupStep03Activity under the same extra key.
        registerUserData.setAccount(emailInput.getText().toString());
        registerUserData.setEmailSignature(emailSignature);

        nextIntent = new Intent(this, SignupStep03Activity.class);
        nextIntent.putExtra("RegisterUserData", registerUserData);
    }

    private void onEmailDeleted() {
        clearEmailInput();
    }

    View.OnClickListener resendAuthCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second tap within 1000 ms of the last accepted one is ignored: taps at 5000 and
            // 5600 ms send one request, and a tap at 6100 ms sends another.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            // The old countdown is stopped before asking again; a successful request starts a
            // fresh timer in showAuthCodeInput, while a failed one leaves no timer running.
            cancelAuthCodeTimer();
            requestAuthCode(emailInput.getText().toString());
        }
    };
    View.OnClickListener emailCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            // The server is asked about an existing account first, and the code is requested only
            // from that callback.
            checkAccountExistence(emailInput.getText().toString());
        }
    };

    View.OnClickListener emailDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearEmailInput();
        }
    };

    TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This runs on every edit, including the setText calls made by the dialog pick and by
            // clearEmailInput, so the request button follows the validity of the current text.
            if (isValidEmail(s.toString())) {
                setAuthCodeRequestEnabled(true);
            } else {
                setAuthCodeRequestEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // length : 0 으로 변경되었을 경우 deleteButton 을 안들이게 한다.
            if (s.length() > 0) {
                emailDeleteButton.setVisibility(View.VISIBLE);
            } else {
                emailDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    TextWatcher authCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Verification is sent as soon as the text is exactly 4 characters long. A fifth
            // character sends nothing, and deleting back down to 4 sends a new request. Clearing
            // with setText("") fires this at length 0, so no request goes out.
            if (s.length() == 4) {
                String password = s.toString();
                verifyAuthCode(password);
            }
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    /**
     * 버튼 클릭시 실행할 OnClickListener
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every id is tested in turn rather than stopping at the first match; since one view
            // has one id, only one branch runs per click.
            if (v.getId() == R.id.signup02_email_delete_button) {
                onEmailDeleted();
            }
            if (v.getId() == R.id.signup02_email_auth_code_request_button) {
                onAuthCodeRequested();
            }
            if (v.getId() == R.id.signup02_auth_code_delete_button) {
                authCodeInput.setText("");
            }
            if (v.getId() == R.id.signup02_auth_code_refresh_button) {
                authCodeInput.setText("");
            }
            if (v.getId() == R.id.signup02_next_button) {
                goToNextStep();
            }
        }
    };

    protected void startAuthCodeTimer() {

        if (authCodeTimer != null) {
            authCodeTimer.cancel();
        }
        // - 최대 5분
        authCodeTimer = new CountDownTimer(301000, 1000) {
            // The display counts ticks instead of reading millisUntilFinished, starting from 300
            // for each new timer object. CountDownTimer fires its first tick when started, so the
            // display begins at 05:00, and the 301000 ms duration is one interval longer than the
            // 300 counted seconds.
            private long remainingSeconds = 300;

            @Override
            public void onTick(long millisUntilFinished) {
                String timerText;

                // Example: remainingSeconds 125 gives 125 % 60 = 5 seconds and (125 % 3600) / 60 =
                // 2 minutes, shown as 02:05.
                long second_value = remainingSeconds % 60;

                long minute_value = (remainingSeconds % 3600) / 60;

                timerText = String.format(Locale.getDefault(), "%02d:%02d", minute_value, second_value);

                DLog.d("timer = " + timerText);

                authCodeWaitTimer.setText(timerText);

                --remainingSeconds;
            }

            @Override
            public void onFinish() {
                // The display is set to 00:00 no matter where the tick counter stopped. The screen
                // then falls back to the request-button state.
                authCodeWaitTimer.setText("00:00");
                onAuthCodeTimeout();
            }
        };

        authCodeTimer.start();
    }

    protected void cancelAuthCodeTimer() {
        if (authCodeTimer != null) {
            authCodeTimer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step02);
        bindViews();
        // This is read after bindViews and is used only later, in prepareNextIntent. If the extra
        // is absent it stays null, and prepareNextIntent would throw a NullPointerException.
        registerUserData = (RegisterUserData) getIntent().getSerializableExtra("RegisterUserData");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled here. An empty grantResults array is treated like a
        // denial, and a denial does nothing.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showAccountsIfAny();
            }
        }
    }

    protected void showAuthCodeInput() {
        // The email field is locked while a code is pending. Clearing the code field fires the
        // code watcher at length 0, which sends nothing. The field then takes focus and the
        // countdown restarts.
        emailInput.setEnabled(false);
        authCodeRequestButton.setVisibility(View.GONE);
        authCodeMsgLayout.setVisibility(View.VISIBLE);
        authCodeInputLayout.setVisibility(View.VISIBLE);
        authCodeInput.setText("");
        authCodeInput.requestFocus();

        startAuthCodeTimer();

        authCodeCheckLayout.setVisibility(View.GONE);
    }

    /**
     * EditText 의 text 를 지우고, 하단의 레이아웃을 제거합니다.
     */
    protected void clearEmailInput() {
        // setText("") runs the email watcher first, which disables the request button and hides
        // the check and code layouts. The explicit disable and resetAuthCodeStep then undo the
        // rest of the flow, including the picked-account flag and the next button.
        emailInput.setText("");
        authCodeRequestButton.setEnabled(false);
        resetAuthCodeStep();
    }

    private void requestAuthCode(final String email) {
        showProgress();

        String langCode = AppUtils.getLanguageCode(this);
        ApiServer20 api20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        api20.requestAuthCodeEmail(email, langCode,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String message) {
                        hideProgress();

                        showMessageDialog(message, DialogType.WARRING, null);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        RequestAuthCodeEmail.Response reponse = (RequestAuthCodeEmail.Response)object;
                        // The progress indicator is hidden in both callbacks. A response whose
                        // result is not SUCCESS hides it without showing the code input or any
                        // message.
                        if(reponse.getResultType() == ResultType.SUCCESS){
                            showAuthCodeInput();
                        }

                        hideProgress();
                    }
                });
    }

    private void verifyAuthCode(final String authCode)  {
        showProgress();

        // The address is read from the field at verify time. The field stays disabled while the
        // code input is shown, so no edit can change it in between.
        final String email = emailInput.getText().toString();

        ApiServer20 api20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        api20.verifyAuthCodeEmail(email, authCode,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String message) {
                        hideProgress();

                        // A failed call is shown like a rejected code, through the error layout,
                        // with no message dialog.
                        showAuthCodeVerified(false);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        VerifyAuthCodeEmail.Response response = (VerifyAuthCodeEmail.Response)object;
                        if(response.getResultType() == ResultType.SUCCESS) {
                            // The response data is kept as the email signature before
                            // prepareNextIntent copies it into RegisterUserData.
                            emailSignature = response.getData();

                            showAuthCodeVerified(true);
                            prepareNextIntent();
                        }else{
                            showAuthCodeVerified(false);
                        }

                        hideProgress();
                    }
                });

    }

    private void markEmailVerified(String email) {
        showAuthCodeVerified(true);
    }

    private void checkAccountExistence(final String email) {
        showProgress();

        ApiServer20 api20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        api20.requestAccountExistence(email, null, null,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String message) {
                        hideProgress();

                        showMessageDialog(message, DialogType.WARRING, null);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        RequestAccountExistence.Response response = (RequestAccountExistence.Response)object;
                        // An existing account shows the warning and reselects the text for
                        // editing. A not-found result moves the flow on. Any other result type
                        // only hides the progress indicator.
                        switch(response.getResultType()) {
                            case ERROR_ALREADY_EXIST:
                                showEmailExistsState(true);
                                break;

                            case ERROR_NOT_FOUND:
                                showEmailExistsState(false);
                                // A typed address still needs an emailed code. A picked device
                                // account goes straight to building the next intent with whatever
                                // signature is currently stored.
                                if (!emailSelected) {
                                    requestAuthCode(email);
                                    break;
                                }
                                prepareNextIntent();
                                break;

                            default:
                                break;
                        }

                        hideProgress();
                    }
                });
    }

    /**
     * Disabling also hides the existing-account warning and the code input; enabling leaves the
     * layouts alone. Both paths restyle the button after its enabled state changes.
     */
    protected void setAuthCodeRequestEnabled(boolean enable) {
        if (enable) {
            authCodeRequestButton.setEnabled(true);
        } else {
            emailCheckLayout.setVisibility(View.GONE);

            authCodeInputLayout.setVisibility(View.GONE);

            authCodeRequestButton.setEnabled(false);
        }
        AppUtils.setButtonStyle(getApplicationContext(), authCodeRequestButton);
    }

    /**
     * 입력한 메일 주소의 validation 을 판별합니다.
     */
    protected boolean isValidEmail(String email) {
        // Empty text is rejected here before AppUtils.checkEmail is consulted.
        if (email.length() <= 0) {
            return false;
        }

        if (!AppUtils.checkEmail(email)) {
            return false;
        }

        return true;
    }

    protected void showAuthCodeVerified(boolean authCodeVerified) {
        // On success the timer stops and the code field and its buttons are locked, so no further
        // 4-character edit can trigger another verification. INVISIBLE keeps the error layout's
        // space. On failure only the error layout appears, and the field stays editable for
        // another try.
        if (authCodeVerified) {
            cancelAuthCodeTimer();

            authCodeInput.setEnabled(false);
            authCodeDeleteButton.setVisibility(View.INVISIBLE);
            authCodeRefreshButton.setVisibility(View.INVISIBLE);


            nextButton.setEnabled(true);
            AppUtils.setButtonStyle(getApplicationContext(), nextButton);


            authCodeCheckLayout.setVisibility(View.INVISIBLE);
        } else {
            authCodeCheckLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void showEmailExistsState(boolean exists) {
        if (exists) {
            // The field is re-enabled and its text selected so typing replaces the rejected
            // address. The request button stays disabled until the email watcher sees a valid text
            // again.
            emailInput.setEnabled(true);

            warningMessage.setText(getString(R.string.signup02_msg_email_input_error_02));

            emailCheckLayout.setVisibility(View.VISIBLE);

            emailInput.selectAll();

            authCodeRequestButton.setEnabled(false); // 사용 불가 상태로 만들기

            AppUtils.setButtonStyle(getApplicationContext(), authCodeRequestButton);
        } else {
            emailInput.setEnabled(false); // 사용이 불가능 함

            // The success state and the next button appear only when the request button is already
            // hidden, which the dialog pick does. After a tap on the request button it is still
            // visible here, so this branch only locks the field, and requestAuthCode follows in
            // the caller.
            if (authCodeRequestButton.getVisibility() != View.VISIBLE) {
                emailCheckSuccessLayout.setVisibility(View.VISIBLE);

                nextButton.setEnabled(true);

                AppUtils.setButtonStyle(getApplicationContext(), nextButton);

                nextButton.requestFocus(); // 다음으로 포커스를 변경
            }
        }
    }

    /**
     * Accounts whose name matches Patterns.EMAIL_ADDRESS are kept, and later ones with an
     * already-seen name are dropped, preserving first-seen order. For example, names M, M and a
     * non-address name give the single entry M. The duplicate check rescans the list for each
     * account.
     */
    private List<Account> getEmailAccounts(Context context) {
        AccountManager manager = (AccountManager) AccountManager.get(context);
        Account[] allAccounts = manager.getAccounts();
        List<Account> uniqueValues = new ArrayList<Account>();

        for (int i = 0; i < allAccounts.length; i++) {
            Account account = allAccounts[i];
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                boolean existing = false;

                // Check for duplicates
                for (Account value : uniqueValues) {
                    if (value.name.equals(account.name)) {
                        existing = true;
                        break;
                    }
                }

                if (!existing) {
                    // If the value does not exist yet in the list of unique
                    // values, add it.
                    uniqueValues.add(account);
                }
            }
        }

        return uniqueValues;
    }

    private void showEmailDialog() {
        // The flag is reset before the dialog opens, so closing it without a choice leaves the
        // typed-address path in force.
        emailSelected = false;
        EmailListDialog dialog = new EmailListDialog(this, getEmailAccounts(this), new EmailListDialog.IEmailListCallback() {
            @Override
            public void onSelectedValue(String value) {
                // A null or empty choice counts as no selection and changes nothing on screen.
                if (null == value || value.equals("")) {
                    emailSelected = false;
                    return;
                }

                // - email 이 선택되면 value 값을 EditText 에 자동삽입한다.
                emailSelected = true;
                emailInput.setText(value);
                // setText has already run the email watcher, which enables the request button for
                // a valid address. Hiding the button afterwards is what lets
                // showEmailExistsState(false) show the success state and enable next.
                authCodeRequestButton.setVisibility(View.GONE);

                // - 하단에 체크하는 layout 을 보이게 하고 화면 갱신
                checkAccountExistence(value);
            }
        });
        dialog.show();
    }

    /**
     * This restores the initial email-entry state: the field is editable, the picked flag is
     * cleared, every result and code layout is hidden, next is disabled and the countdown is
     * stopped. The request button is made visible, but its enabled state is left to the caller and
     * the email watcher.
     */
    private void resetAuthCodeStep() {
        emailInput.setEnabled(true);
        emailSelected = false;
        emailCheckLayout.setVisibility(View.GONE);

        emailCheckSuccessLayout.setVisibility(View.GONE);

        authCodeRequestButton.setVisibility(View.VISIBLE);
        AppUtils.setButtonStyle(getApplicationContext(), authCodeRequestButton);

        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);

        authCodeInput.setEnabled(true);

        nextButton.setEnabled(false);

        AppUtils.setButtonStyle(getApplicationContext(), nextButton);

        cancelAuthCodeTimer();

        authCodeCheckLayout.setVisibility(View.GONE);
    }

}
