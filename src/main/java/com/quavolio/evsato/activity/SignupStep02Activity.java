/*
 * Runs the second signup screen, which takes an email, asks the server whether an account already
 * uses it, and then gets the address verified before moving on. A typed address gets a mailed
 * four-character code that is checked by the server. An address picked from the device's account
 * chooser skips the code. The usual path is authCodeRequestListener, then checkEmailExists,
 * requestAuthCode and showAuthCodeInput, which starts a five-minute timer. Four typed characters
 * trigger verifyAuthCode, and its success calls prepareNextIntent. The next button then starts
 * that intent. accountSelected, emailSignature, nextIntent and authCodeTimer are shared by the
 * server callbacks, the listeners and the layout helpers.
 */
package com.quavolio.evsato.activity;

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

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.EmailAccountDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SignupStep02Activity extends StatusBarPermissionActivity {

    /**
     * Text view inside checkLayout; showEmailCheckResult fills it with the duplicate-email
     * message.
     */
    protected TextView warningMessage;

    private ImageButton backButton;

    protected Button authCodeRequestButton;

    protected EditText emailInput;
    protected ImageButton emailDeleteButton; //이메일 입력창에 붙은 삭제버튼
    private Button nextButton;
    protected RelativeLayout checkLayout; //이메일 중복체크 레이아웃.
    private RelativeLayout checkSuccessLayout; //이메일 중복체크 성공 레이아웃.
    protected RelativeLayout authCodeMsgLayout; //인증코드 전송 메시지 서브 레이아웃
    private RelativeLayout authCodeInputLayout; //인증코드 입력 테두리 레이아웃.
    private TextView waitTimerText; //인증요청 타이머
    private CountDownTimer authCodeTimer;  //인증요청 타이머 객체
    protected EditText authCodeInput; //인증코드 입력창
    private ImageButton authCodeDeleteButton; //인증코드 입력창에 붙은 삭제버튼
    protected ImageButton authCodeRefreshButton; //인증코드 입력창에 붙은 새로고침 버튼
    protected RelativeLayout checkAuthCodeLayout; //인증코드 오류 확인 레이아웃.

    /**
     * Arrives from the previous step under the "RegisterUserData" extra; prepareNextIntent adds
     * the account and signature to it and forwards it under the same key.
     */
    private RegisterUserData registerUserData;
    /**
     * Stays null until prepareNextIntent builds it, either after a successful code check or after
     * a chooser-picked email is reported free.
     */
    protected Intent nextIntent = null;
    /**
     * Picks the branch in checkEmailExists: true skips mailing a code and prepares the next step
     * directly.
     */
    private Boolean accountSelected = false;    //Account 선택 Dialog에서 이메일을 선택했는지 여부.

    /**
     * Set only by a SUCCESS result in verifyAuthCode, so on the chooser path its initial value is
     * what prepareNextIntent forwards.
     */
    private String emailSignature = ""; //이메일 인증을 통해 생성된 시그니쳐를 Account가 등록할 수 있도록 설정.
    /**
     * One timestamp is shared by the refresh, request and back listeners, so a click on any of
     * them blocks the others for the same 1000 ms.
     */
    private long lastClickTime = 0; //버튼 중첩클릭관련 변수.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_step02);

        this.bindViews();

        // Read after bindViews; it is only used later by prepareNextIntent, from server callbacks.
        registerUserData = (RegisterUserData) getIntent().getSerializableExtra("RegisterUserData");

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // requestCodeAccounts comes from the parent activity; the chooser opens only when the
        // first result is a grant.
        if (requestCode == requestCodeAccounts) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.showAccountChooserIfAvailable();
            }
        }
    }

    /**
     * 단말기 사용자의 Email 주소 정보가 담긴 Account 정보를 가져온다.(EMAIL 주소 형식만 추출한다.)
     *
     * @param context Context
     *
     * @return Email 주소 형식의 Account 정보가 들어 있는 List
     */
    private List<Account> getEmailAccounts(Context context) {

        AccountManager accountManager = AccountManager.get(context);
        // getAccounts returns accounts of every type, so names that are not emails are filtered
        // below.
        Account[] accountList = accountManager.getAccounts();

        List<Account> checkList = new ArrayList<Account>();
        for (int i = 0; i < accountList.length; i++) {
            Account account = accountList[i];

            //EMAIL 형식이 아닌 Account도 return되기 때문에 EMAIL 포맷에 맞는 형식인지를 Check 한다.
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {

                //중복 제거
                boolean contains = false;
                // Linear de-duplication by name: when two accounts share one address, for example
                // under two account types, only the first is kept.
                for (Account saveTarget : checkList) {
                    if (saveTarget.name.equals(account.name)) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    checkList.add(account);
                }
            }
        }

        return checkList;
    }


    /**
     * 회원가입 03단계 화면으로 이동한다.
     */
    private void goNextStep() {

        startActivity(nextIntent);
        // Zero resource ids turn off the enter and exit animations.
        overridePendingTransition(0, 0);

    }


    /**
     * Email 존재 여부 질의한다.
     *
     * @param email 입력된 Email
     */
    private void checkEmailExists(final String email) {
        // Every callback branch below calls dismissLoading, so the indicator never outlives the
        // request.
        this.showLoading();

        ApiServer20.getInstance(SignupStep02Activity.this, AppTypeProvider.getAppType())
                .requestAccountExistence(email, null, null, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String message) {

                        dismissLoading();
                        // On failure the layouts are left unchanged, so the user can press the
                        // request button again.
                        showAlertDialog(message, MessageType.WARRING, null);
                    }

                    @Override
                    public void onSuccess(Object response) {

                        //중복확인 결과.
                        RequestAccountExistence.Response requestAccountExistence = (RequestAccountExistence.Response) response;

                        // Result types other than these two change no layout; only the loading
                        // indicator is dismissed.
                        switch (requestAccountExistence.getResultType()) {
                            case ERROR_ALREADY_EXIST: //서버에서 Email 중복 에러가 발생했을 때
                                showEmailCheckResult(true);
                                break;
                            case ERROR_NOT_FOUND: //서버에서 Email 존재하지 않는 에러가 발생했을 때(즉, Email 사용이 가능한 경우)
                                // Locks the email input. It enables the next button only when the
                                // request button is hidden, which is the chooser path.
                                showEmailCheckResult(false);

                                // accountSelected is reset to false each time the chooser opens or
                                // the email is cleared, and is set true only when an email is picked there.
                                if (!accountSelected) { //사용할 이메일로 '인증번호 전송' 에 사용한다. 단, Account 레이아웃에서 이메일을 선택한 경우에는 인증코드 넘기기 작업은 생략한다.
                                    requestAuthCode(email);
                                } else { //Account 레이아웃에서 이메일을 선택했을 때의 작업.
                                    // Chooser path: no code is mailed and emailSignature is not
                                    // set before the intent is built.
                                    prepareNextIntent();
                                }

                                break;
                        }

                        dismissLoading();
                    }
                });

    }

    /**
     * 입력된 Email로 인증번호 전송을 요청한다.
     *
     * @param email 입력된 Email
     */
    private void requestAuthCode(String email) {
        this.showLoading();

        // The device's locale language is sent with the email address.
        String localeLanguage = EvsaToUtils.getLocaleLanguage(this);
        ApiServer20.getInstance(SignupStep02Activity.this, AppTypeProvider.getAppType())
                .requestAuthCodeEmail(email, localeLanguage,new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String message) {

                        dismissLoading();
                        showAlertDialog(message, MessageType.WARRING, null);
                    }

                    @Override
                    public void onSuccess(Object response) {

                        RequestAuthCodeEmail.Response requestAuthCodeEmail = (RequestAuthCodeEmail.Response) response;

                        //Email 문자 발송에 성공
                        if (requestAuthCodeEmail.getResultType() == ResultType.SUCCESS) {
                            // Also clears any old code and restarts the countdown, so a repeat
                            // request starts a fresh five minutes.
                            showAuthCodeInput(); //인증코드 입력하도록 입력레이아웃 표시.
                        }

                        dismissLoading();
                    }
                });
    }

    /**
     * 입력한 인증번호를 서버에 보내 check 한다.
     *
     * @param authCode 입력된 인증번호
     */
    private void verifyAuthCode(String authCode) {

        this.showLoading();

        // The email field is disabled by showAuthCodeInput, so this is the address the code was
        // sent to.
        String email = emailInput.getText().toString();
        ApiServer20.getInstance(SignupStep02Activity.this, AppTypeProvider.getAppType())
                .verifyAuthCodeEmail(email, authCode, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String message) {

                        dismissLoading();

                        // A transport failure is shown exactly like a wrong code.
                        showAuthCodeResult(false);
                    }

                    @Override
                    public void onSuccess(Object response) {

                        VerifyAuthCodeEmail.Response emailCodeResponse = (VerifyAuthCodeEmail.Response) response;

                        if (emailCodeResponse.getResultType() == ResultType.SUCCESS) {
                            // The signature must be stored before prepareNextIntent, which copies
                            // emailSignature into registerUserData.
                            emailSignature = emailCodeResponse.getData();
                            showAuthCodeResult(true);

                            prepareNextIntent();
                        } else {
                            showAuthCodeResult(false);
                        }

                        dismissLoading();

                    }
                });
    }


    /**
     * Email, 인증코드 입력 상태를 초기화한다.
     */
    private void resetSignupState() {
        // Used through clearEmailInput to put every control back to its starting state, including
        // the chooser flag.
        emailInput.setEnabled(true);
        accountSelected = false;

        checkLayout.setVisibility(View.GONE);
        checkSuccessLayout.setVisibility(View.GONE);
        authCodeRequestButton.setVisibility(View.VISIBLE);
        // The helper is called after each state change so the text colour follows the enabled
        // state.
        EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);

        authCodeInput.setEnabled(true);

        nextButton.setEnabled(false);
        EvsaToUtils.applyButtonTextColor(getApplicationContext(), nextButton);

        // Cancelling stops a running countdown from later calling resetAuthCodeStep over this
        // fresh state.
        cancelAuthCodeTimer();
        checkAuthCodeLayout.setVisibility(View.GONE);
    }

    /**
     * Account 권한이 있으면 Account 선택 Dialog 표시를 시도한다.
     */
    private void loadAccountsIfPermitted() {

        // Without the grant nothing is shown here; if the grant arrives later,
        // onRequestPermissionsResult opens the chooser.
        if (!this.checkAccountsPermission()) {
            return;
        }

        this.showAccountChooserIfAvailable();
    }

    /**
     * 화면의 View를 찾고 리스너를 등록한다.
     */
    private void bindViews() {
        // Views are looked up after setContentView in onCreate; looking them up earlier would
        // return null.
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backListener);

        emailInput = findViewById(R.id.signup02_email_input_text);
        emailInput.addTextChangedListener(emailTextWatcher);

        emailDeleteButton = findViewById(R.id.signup02_email_delete_button);
        emailDeleteButton.setOnClickListener(emailDeleteListener);

        checkLayout = findViewById(R.id.signup02_check_layout);
        warningMessage = (TextView) findViewById(R.id.signup02_warring_msg);

        //이메일 중복여부 확인 성공 레이아웃.
        checkSuccessLayout = findViewById(R.id.signup02_check_success_layout);

        //인증코드 받기 버튼.
        authCodeRequestButton = findViewById(R.id.signup02_email_auth_code_request_button);
        authCodeRequestButton.setOnClickListener(authCodeRequestListener);

        //인증코드 전송 메시지 서브 레이아웃
        authCodeMsgLayout = findViewById(R.id.signup02_auth_code_msg_layout);

        //인증코드 입력 테두리 레이아웃.
        authCodeInputLayout = findViewById(R.id.signup02_auth_code_input_layout);
        waitTimerText = findViewById(R.id.signup02_auth_code_wait_timer);

        //인증코드 입력창(인증번호)
        authCodeInput = findViewById(R.id.signup02_auth_code_input_text);
        authCodeInput.addTextChangedListener(authCodeTextWatcher);

        //인증코드 삭제버튼
        authCodeDeleteButton = findViewById(R.id.signup02_auth_code_delete_button);
        // The delete button goes through buttonClickListener, which clears the code; the watcher
        // then hides the error.
        authCodeDeleteButton.setOnClickListener(buttonClickListener);

        //인증코드 새로고침 버튼
        authCodeRefreshButton = findViewById(R.id.signup02_auth_code_refresh_button);
        authCodeRefreshButton.setOnClickListener(authCodeRefreshListener);

        //인증코드 오류 확인 레이아웃.
        checkAuthCodeLayout = findViewById(R.id.signup02_check_auth_code_layout);

        //다음 버튼
        nextButton = findViewById(R.id.signup02_next_button);
        // buttonClickListener maps the next button's id to goNextStep.
        nextButton.setOnClickListener(buttonClickListener);
    }


    /**
     * 인증요청 타이머 관련 종료된 상태로 변경.
     */
    private void resetAuthCodeStep() {

        // Reached from the timer's onFinish. It offers the request button again while leaving the
        // email input as it is.
        cancelAuthCodeTimer();

        authCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeRequestButton.setEnabled(true);
        EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);

        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);

        checkAuthCodeLayout.setVisibility(View.GONE);
    }


    /**
     * Account 선택을 위한 Dialog 를 표시한다.
     */
    private void showAccountChooserIfAvailable() {

        List<Account> checkList = this.getEmailAccounts(SignupStep02Activity.this);

        // The dialog opens only when at least one email-shaped account exists.
        if (checkList.size() > 0) {
            showAccountDialog();
        }
    }


    /**
     * 입력된 Email과 시그니쳐를 설정하고 다음 단계 Intent를 준비한다.
     */
    private void prepareNextIntent() {

        // The email is read from the input field, which holds either the typed or the
        // chooser-picked address.
        registerUserData.setAccount(emailInput.getText().toString());
        registerUserData.setEmailSignature(emailSignature);

        //다음 액티비티 정의.
        nextIntent = new Intent(SignupStep02Activity.this, SignupStep03Activity.class);
        nextIntent.putExtra("RegisterUserData", registerUserData);
    }

    /**
     * 사용자 인증코드 입력 창에서 새로고침 버튼 눌렀을 때 발생한다.
     */
    View.OnClickListener authCodeRefreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //중첩클릭 방지.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The old countdown stops here; showAuthCodeInput starts a new one only if the server
            // reports the mail was sent.
            cancelAuthCodeTimer();

            requestAuthCode(emailInput.getText().toString());
        }
    };

    /**
     * 사용할 이메일의 중복 여부를 확인한 후 '인증번호 전송' 을 요청한다.
     */
    View.OnClickListener authCodeRequestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //중첩클릭 방지.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // No code is requested directly: the server must first report the address as not
            // found.
            checkEmailExists(emailInput.getText().toString());


        }
    };

    /**
     * 이메일 입력창의 Delete 버튼을 눌렀을 때 발생한다.
     */
    View.OnClickListener emailDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearEmailInput();
        }
    };

    /**
     * EditText Email Input TextWatcher
     */
    TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Runs on every keystroke. Invalid text also hides the duplicate warning and the code
            // input through updateRequestButton.
            if (isValidEmail(s.toString())){
                updateRequestButton(true);
            } else {
                updateRequestButton(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            //입력 텍스트가 비어있으면 삭제버튼 Invisible, 아닐 경우 Visible
            if (s.length() > 0) {
                emailDeleteButton.setVisibility(View.VISIBLE);
            } else {
                emailDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 사용자 인증코드 입력 텍스트창 이벤트
     */
    TextWatcher authCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each time the text reaches exactly four characters a verification request is sent;
            // other lengths only hide the error.
            if (s.length() == 4) {
                String authCode = s.toString();

                //서버에 접속해 인증번호을 질의한다.
                verifyAuthCode(authCode);
            } else {
                // Made invisible rather than gone, so the layout keeps its space while the user
                // retypes.
                checkAuthCodeLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Back 버튼을 눌렀을 때 발생한다.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //중첩클릭 방지.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();


            // The listener is bound only to this button, so the id check always passes here.
            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }

        }
    };

    /**
     * 회원가입 버튼 이벤트
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.signup02_email_delete_button) {
                onEmailDeleteClicked();
            }

            if (v.getId() == R.id.signup02_email_auth_code_request_button) {
                onAuthCodeRequested();
            }

            if (v.getId() == R.id.signup02_auth_code_delete_button) {
                // Clearing fires authCodeTextWatcher with length 0, which hides the error layout.
                authCodeInput.setText(""); //인증코드 Input 텍스트 전체 삭제
            }

            if (v.getId() == R.id.signup02_auth_code_refresh_button) {
                authCodeInput.setText(""); //인증코드 Input 텍스트 전체 삭제
            }

            if (v.getId() == R.id.signup02_next_button) {
                goNextStep();
            }
        }
    };

    // Event Handlers ---------------------------------

    private void onAuthCodeRequested() {
        showAuthCodeInput();
    }

    private void onAuthCodeExpired() {
        resetAuthCodeStep();
    }

    private void onEmailDeleteClicked() {
        clearEmailInput();
    }

    private void onAuthCodeConfirmed(String authCode) {
        showAuthCodeResult(true);
    }

    // Helper Methods ---------------------------------

    protected void showEmailCheckResult(boolean isDuplicated) {
        // A duplicate re-enables editing and selects the whole address so the next keystroke
        // replaces it.
        if (isDuplicated) {

            emailInput.setEnabled(true);

            warningMessage.setText(getString(R.string.signup02_msg_email_input_error_02));
            checkLayout.setVisibility(View.VISIBLE);

            emailInput.selectAll();

            authCodeRequestButton.setEnabled(false);
            EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);
        } else {
            emailInput.setEnabled(false);

            // The request button is hidden only by showAuthCodeInput or by a chooser pick, so a
            // typed address clicked through the request button skips this branch and goes on to
            // the code flow.
            if (authCodeRequestButton.getVisibility() != View.VISIBLE) {
                checkSuccessLayout.setVisibility(View.VISIBLE);

                nextButton.setEnabled(true);
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), nextButton);

                nextButton.requestFocus();
            }
        }
    }


    protected boolean isValidEmail(String text) {

        // Empty text is rejected before EvsaToUtils.isValidEmail is consulted.
        if (text.length() > 0 && EvsaToUtils.isValidEmail(text)) {
            return true;
        } else {
            return false;
        }
    }

    protected void updateRequestButton(boolean isShow) {

        if (isShow) {
            authCodeRequestButton.setEnabled(true);
        } else {

            // Invalid text hides the duplicate warning and the code input.
            checkLayout.setVisibility(View.GONE);

            authCodeInputLayout.setVisibility(View.GONE);

            authCodeRequestButton.setEnabled(false);
        }

        EvsaToUtils.applyButtonTextColor(getApplicationContext(), authCodeRequestButton);

    }

    protected void startAuthCodeTimer() {

        if (authCodeTimer != null) {
            authCodeTimer.cancel();
        }

        // Runs for 301 s with 1 s ticks. It counts its own remainSeconds from 300 instead of
        // reading millisUntilFinished, so the first tick shows 05:00.
        authCodeTimer = new CountDownTimer(301 * 1000, 1000L) {
            private long remainSeconds = 5 * 60;

            @Override
            public void onTick(long millisUntilFinished) {

                // Worked example: remainSeconds 125 gives min = 125 / 60 = 2 and sec = 125 % 60 =
                // 5, shown as "02:05".
                long min = (remainSeconds % 3600) / 60;
                long sec = remainSeconds % 60;

                waitTimerText.setText(String.format(Locale.getDefault(), "%02d:%02d", min, sec));
                remainSeconds--;

            }

            @Override
            public void onFinish() {
                waitTimerText.setText("00:00");
                // When time runs out the code input is hidden and the request button returns.
                resetAuthCodeStep();
            }
        };

        authCodeTimer.start();
    }

    protected void cancelAuthCodeTimer() {
        // Nothing happens when no timer has started yet.
        if (authCodeTimer != null) {
            authCodeTimer.cancel();
        }
    }

    protected void showAuthCodeInput() {

        // Locks the address so verifyAuthCode sends the same email the code was mailed to.
        emailInput.setEnabled(false);
        authCodeRequestButton.setVisibility(View.GONE);
        authCodeMsgLayout.setVisibility(View.VISIBLE);
        authCodeInputLayout.setVisibility(View.VISIBLE);

        // Clearing fires the code watcher with length 0. The error layout is then set to gone
        // below, after the timer starts.
        authCodeInput.setText(""); //기존 입력 텍스트 초기화
        authCodeInput.requestFocus();
        startAuthCodeTimer();

        checkAuthCodeLayout.setVisibility(View.GONE);

    }

    protected void showAuthCodeResult(boolean isValid) {
        // Success stops the timer, locks the code field and its buttons, and enables the next
        // button.
        if (isValid) {
            cancelAuthCodeTimer();

            authCodeInput.setEnabled(false);
            authCodeDeleteButton.setVisibility(View.INVISIBLE);
            authCodeRefreshButton.setVisibility(View.INVISIBLE);

            nextButton.setEnabled(true);
            EvsaToUtils.applyButtonTextColor(getApplicationContext(), nextButton);

            checkAuthCodeLayout.setVisibility(View.INVISIBLE);

        } else {
            // Failure only shows the error; the timer keeps running and the field stays editable.
            checkAuthCodeLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void clearEmailInput() {
        // setText("") fires emailTextWatcher, which disables the request button and hides the code
        // layouts before the full reset runs.
        emailInput.setText("");
        authCodeRequestButton.setEnabled(false);
        resetSignupState();
    }


    private void showAccountDialog() {

        // Cleared before the dialog opens; only the callback below sets it to true, and only for a
        // non-empty email.
        this.accountSelected = false;

        // The account list is read again here rather than reused from
        // showAccountChooserIfAvailable.
        List<Account> checkList = this.getEmailAccounts(SignupStep02Activity.this);

        EmailAccountDialog emailDialog = new EmailAccountDialog(SignupStep02Activity.this, checkList, new EmailAccountDialog.OnEmailSelectedListener() {
            @Override
            public void onEmailSelected(String email) {

                if (email != null && !email.equals("")) {

                    //Dialog에서 이메일을 선택한 경우.
                    accountSelected = true;
                    // setText fires emailTextWatcher, which re-enables the request button; the
                    // next line then hides it.
                    emailInput.setText(email);
                    // Hiding the button matters: showEmailCheckResult checks it to decide whether
                    // to enable the next button.
                    authCodeRequestButton.setVisibility(View.GONE);

                    //이메일 입력 버튼 선택했을 때와 같은 처리를 해준다.
                    checkEmailExists(email);
                } else {

                    //선택된 이메일이 없는 경우.
                    accountSelected = false;
                }
            }
        });
        emailDialog.show();
    }
}
