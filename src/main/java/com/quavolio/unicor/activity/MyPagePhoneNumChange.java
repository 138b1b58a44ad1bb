/*
 * Lets the user enter a phone number with a country code, confirm with the account-existence
 * service that no account uses it, receive an SMS code and verify it, then hand the verified
 * number back to the calling screen as an activity result. A tap on the request button runs
 * checkPhoneAndRequest, checkPhoneAvailability, sendAuthCodeSms and requestAuthCode in turn, and a
 * successful send opens the code entry with a five-minute countdown. Typing the fourth code
 * character calls verifyAuthCode, whose success stores phoneSignature and enables Next. Next then
 * calls returnResult, or, when no signature is stored yet, checkAccountExistence followed by
 * verifyAuthCodeForResult. Server replies arrive through ApiServer20 callbacks that end by hiding
 * the progress indicator, and the screen's state lives in view visibility plus the lastClickTime,
 * phoneSignature and authCodeTimer fields.
 */
package com.quavolio.unicor.activity;

import android.app.Activity;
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

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.CountryCodeListDialog;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeSms;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.type.ResultType;

public class MyPagePhoneNumChange extends BaseBarColorActivity {

    private ImageButton backButton;


    private RelativeLayout phoneLocalLayout;                    //국가번호 입력 레이아웃
    protected TextView phoneLocalNumber;                             //국가번호
    private Button phoneLocalDropdown;                                //국가번호 리스트 열기 버튼
    protected EditText phoneInputText;                               //핸드폰 번호 입력
    private ImageButton phoneNumberDeleteButton;                //핸드폰 번호 삭제버튼
    private RelativeLayout checkSuccessLayout;                  //체크 성공 메시지 레이아웃
    private RelativeLayout checkFailLayout;                     //체크 실패 메시지 레이아웃
    private TextView checkMessageText;
    protected Button phoneAuthCodeRequestButton;                      //인증번호 요청
    private RelativeLayout authCodeMsgLayout;                   //인증번호 메시지 레이아웃
    private RelativeLayout authCodeInputLayout;                 //인증번호 입력 레이아웃
    /**
     * Holds the single running countdown: startTimer replaces it, cancelTimer stops it, and it
     * stays null until the code entry is first shown.
     */
    private CountDownTimer authCodeTimer;                       //인증시간 타이머
    private TextView authCodeWaitTimer;                         //인증번호 입력 타이머
    protected EditText authCodeInputText;                            //인증번호 입력 텍스트
    private ImageButton authCodeRefreshButton;                  //인증번호 다시 발송
    protected Button nextButton;                                     //다음 버튼

    /**
     * Passed to nextStepProcess by the next_button branch of buttonClickListener; protected so a
     * subclass can supply the screen to open.
     */
    protected Intent nextIntent = null;
    /**
     * Set only from a SUCCESS verification response; onNextClicked treats a non-null, non-empty
     * value as proof the number is verified and returns it to the caller.
     */
    private String phoneSignature;                              //핸드폰 인증 서명

    /**
     * Kept in a field so changeCountryCode can remove the current watcher before attaching one for
     * the new country; with two attached, both would format the text and both would run the button
     * logic.
     */
    PhoneNumberFormattingTextWatcher phoneNumberWatcher;

    /**
     * Shared by every guarded click handler, so a tap on any of them within 1000 ms of the last
     * accepted tap is dropped, not only a repeat on the same view.
     */
    private long lastClickTime = 0;

    /**
     * Closes the screen without calling setResult, so the caller receives the default canceled
     * result.
     */
    View.OnClickListener backClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // elapsedRealtime is monotonic, so changing the wall clock can neither unlock nor
            // block this guard.
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            lastClickTime = SystemClock.elapsedRealtime();

            if(v.getId() == R.id.top_menu_left_button) {
                finish();
                return;
            }
        }
    };

    /**
     * Dispatches by view id; the ids are tested in separate ifs, but each view has one id, so at
     * most one branch runs per tap.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            lastClickTime = SystemClock.elapsedRealtime();

            // The row layout, the code text and the dropdown arrow all open the same country
            // picker, so the whole row acts as one target.
            if(v.getId() == R.id.phone_local_layout || v.getId() == R.id.phone_local_number || v.getId() == R.id.phone_local_dropdown){
                showCountryCodeDialog();
            }

            // Clearing the number also tears down any pending code entry and its timer, because
            // resetForm restores the whole form.
            if(v.getId() == R.id.phone_number_delete_button) {
                resetForm();
            }

            if(v.getId() == R.id.phone_auth_code_request_button){
                showAuthCodeEntry();
            }

            // Refresh hides the code entry and stops the timer but leaves the phone fields locked,
            // so a new code is requested for the same number.
            if(v.getId() == R.id.auth_code_refresh_button){
                resetAuthCodeView();
            }

            if(v.getId() == R.id.next_button){
                nextStepProcess(nextIntent);
            }
        }
    };

    /**
     * Verification is triggered by length, not by a button: it runs whenever the field holds
     * exactly four characters. A fifth character does not trigger it again, deleting back to four
     * does, and setting the field to empty elsewhere passes through here without effect.
     */
    TextWatcher authCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.length() == 4)
                verifyAuthCode();
        }
    };

    /**
     * Dismiss action of the duplicate-number dialog; it only closes the dialog and leaves the form
     * as it was, so the number can be edited.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            lastClickTime = SystemClock.elapsedRealtime();

            hideMessageDialog();
        }
    };

    /**
    * 전화번호 리셋
    */
    private void resetForm(){
        phoneNumberDeleteButton.setVisibility(View.GONE);
        // Fires the formatting watcher with empty text, which disables the request button and
        // turns the delete button from GONE to INVISIBLE; the lines below then force the request
        // button hidden and disabled again.
        phoneInputText.setText("");

        // Undoes the lock applied by showAuthCodeEntry so that a new number can be typed.
        phoneLocalNumber.setEnabled(true);
        phoneInputText.setEnabled(true);

        checkSuccessLayout.setVisibility(View.GONE);
        checkFailLayout.setVisibility(View.GONE);
        phoneAuthCodeRequestButton.setVisibility(View.GONE);
        phoneAuthCodeRequestButton.setEnabled(false);
        AppUtils.setButtonStyle(getApplicationContext(), phoneAuthCodeRequestButton);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        // Empty text passes through authCodeTextWatcher without starting verification.
        authCodeInputText.setText("");
        authCodeInputText.setEnabled(true);
        authCodeRefreshButton.setVisibility(View.VISIBLE);
        // Stops the countdown so its onFinish cannot later call resetAfterTimeout on the cleared
        // form.
        cancelTimer();
        nextButton.setEnabled(false);
        AppUtils.setButtonStyle(getApplicationContext(), nextButton);
    }

    /**
     * 다음 버튼 상태 업데이트
     */
    private void updateNextButtonState() {
        // Both parts are reduced to digits before AppUtils.isTelephoneNumber judges them together.
        // A valid number hides the request button and enables Next, which then goes through
        // checkAccountExistence without an SMS code; an invalid one shows the request button and
        // keeps Next disabled.
        boolean bPhone = AppUtils.isTelephoneNumber(this,
                AppUtils.getPhoneLocNumOnlyStr(phoneLocalNumber.getText().toString()), AppUtils.getPhoneNumOnly(phoneInputText.getText().toString()));

        if(bPhone){
            phoneAuthCodeRequestButton.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(true);
            AppUtils.setButtonStyle(this, nextButton);
        } else {
            phoneAuthCodeRequestButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(false);
            AppUtils.setButtonStyle(this, nextButton);
        }
    }

    /**
     *  계정 존재여부 체크
     */
    private void checkAccountExistence() {
        // Runs from onNextClicked when no signature is stored. ERROR_ALREADY_EXIST shows the
        // duplicate dialog, ERROR_NOT_FOUND moves on to verifyAuthCodeForResult, and any other
        // result type or a failure only hides the progress indicator.
        int countryCode = AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString());     // 국가번호
        String phoneNumber = AppUtils.getPhoneLocNumOnlyStr(phoneInputText.getText().toString());  // 전화번호

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestAccountExistence("", countryCode, phoneNumber, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                RequestAccountExistence.Response response = (RequestAccountExistence.Response) obj;
                switch (response.getResultType()){
                    case ERROR_ALREADY_EXIST:   // 이미 가입된 계정
                        showPhoneAlreadyExistsError();
                        break;
                    case ERROR_NOT_FOUND:       // 가입된 계정 없음
                        verifyAuthCodeForResult();
                        break;
                    default:
                        break;
                }
                hideProgress();
            }
        });
    }

    /**
     * 서버에 인증 체크
     */
    private void verifyAuthCode(){

        // Sends the typed code with the number. On SUCCESS the returned data is stored as
        // phoneSignature before showVerifyResult(true); a failed call and a non-SUCCESS reply both
        // end in showVerifyResult(false).
        showProgress();

        int countryCode = AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString());     //국가번호
        String phoneNumber = AppUtils.getPhoneLocNumOnlyStr(phoneInputText.getText().toString());  //전화번호
        String signature = authCodeInputText.getText().toString();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.verifyAuthCodeSms(countryCode, phoneNumber, signature, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                showVerifyResult(false);
                hideProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                VerifyAuthCodeSms.Response response = (VerifyAuthCodeSms.Response) obj;
                if(response.getResultType() == ResultType.SUCCESS){
                    phoneSignature = response.getData();
                    showVerifyResult(true);
                } else {
                    showVerifyResult(false);
                }
                hideProgress();
            }
        });
    }

    /**
     * 서버에 인증 체크
     */
    private void verifyAuthCodeForResult(){

        // Reached only from checkAccountExistence after ERROR_NOT_FOUND. On SUCCESS it stores the
        // returned signature and finishes through returnResult; a failure or any other reply only
        // hides the progress indicator and shows no message.
        showProgress();

        int countryCode = AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString());     //국가번호
        String phoneNumber = AppUtils.getPhoneLocNumOnlyStr(phoneInputText.getText().toString());  //전화번호
        String signature = phoneNumber + AppUtils.getPhoneLocNumOnlyStr(phoneLocalNumber.getText().toString());

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.verifyAuthCodeSms(countryCode, phoneNumber, signature, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                VerifyAuthCodeSms.Response response = (VerifyAuthCodeSms.Response) obj;
                if(response.getResultType() == ResultType.SUCCESS){
                    phoneSignature = response.getData();
                    returnResult();
                }
                hideProgress();
            }
        });
    }

    /**
     * 개별뷰 함수들 초기화
     */
    private void initViews() {
        // Must run after setContentView, because each findViewById here reads that layout; the
        // later methods assume all of these fields are non-null.
        backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        phoneLocalLayout = (RelativeLayout) findViewById(R.id.phone_local_layout);
        phoneLocalLayout.setOnClickListener(buttonClickListener);

        phoneLocalNumber = (TextView) findViewById(R.id.phone_local_number);
        phoneLocalNumber.setOnClickListener(buttonClickListener);
        // Prefills the country code from AppUtils, so the checks have a code even if the picker is
        // never opened.
        phoneLocalNumber.setText(AppUtils.getCountryNumber(this));

        phoneLocalDropdown = (Button) findViewById(R.id.phone_local_dropdown);
        phoneLocalDropdown.setOnClickListener(buttonClickListener);

        // The watcher formats the digits by this country's rules as the user types.
        final String country = AppUtils.getMobileCountryCode(this);
        phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(country){
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String enterPhoneStr = AppUtils.getPhoneNumOnly(s.toString());

                // Five or more digits enable the request button. For example, the digits 12345
                // have length 5, so the button turns on and updateNextButtonState runs; with 1234
                // it stays off.
                if(!phoneLocalNumber.getText().equals("") && enterPhoneStr.length() >= 5){
                    phoneAuthCodeRequestButton.setEnabled(true);    //인증번호 요청 활성화
                    updateNextButtonState();
                } else {
                    phoneAuthCodeRequestButton.setEnabled(false);   //인증번호 요청 비활성화
                }
                AppUtils.setButtonStyle(getApplicationContext(), phoneAuthCodeRequestButton);

                // The raw length also counts formatting characters, so any character at all shows
                // the delete button.
                if(s.length() > 0){
                    phoneNumberDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        };
        phoneInputText = (EditText) findViewById(R.id.phone_input_text);
        // The phone input type brings up a dial-pad keyboard.
        phoneInputText.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInputText.addTextChangedListener(phoneNumberWatcher);

        phoneNumberDeleteButton = (ImageButton) findViewById(R.id.phone_number_delete_button);
        phoneNumberDeleteButton.setOnClickListener(buttonClickListener);

        checkSuccessLayout = (RelativeLayout) findViewById(R.id.check_success_layout);

        phoneAuthCodeRequestButton = (Button) findViewById(R.id.phone_auth_code_request_button);
        // Guarded like the other buttons; checkPhoneAndRequest then shows progress and starts the
        // availability check that leads to the SMS send.
        phoneAuthCodeRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();

                checkPhoneAndRequest();
            }
        });
        // Starts hidden; the watcher's call to updateNextButtonState decides when it appears.
        phoneAuthCodeRequestButton.setVisibility(View.INVISIBLE);

        checkFailLayout = (RelativeLayout) findViewById(R.id.check_fail_layout);
        checkMessageText = (TextView) findViewById(R.id.check_msg_1);

        authCodeMsgLayout = (RelativeLayout) findViewById(R.id.auth_code_msg_layout);
        authCodeInputLayout = (RelativeLayout) findViewById(R.id.auth_code_input_layout);

        authCodeWaitTimer = (TextView) findViewById(R.id.auth_code_wait_timer);
        authCodeInputText = (EditText) findViewById(R.id.auth_code_input_text);
        authCodeInputText.addTextChangedListener(authCodeTextWatcher);

        authCodeRefreshButton = (ImageButton) findViewById(R.id.auth_code_refresh_button);
        authCodeRefreshButton.setOnClickListener(buttonClickListener);

        nextButton = (Button) findViewById(R.id.next_button);
        // Next has its own listener, so its presses reach onNextClicked rather than
        // buttonClickListener.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();

                onNextClicked();
            }
        });
    }

    /**
     * 타임아웃 초기화 처리
     */
    private void resetAfterTimeout(){
        /**********************************************
         * 인증 실패 처리, 다시 초기화
         **********************************************/
        cancelTimer();
        // Shows and enables the request button so a new code can be sent; the phone fields stay
        // locked as showAuthCodeEntry left them until the delete button resets the form.
        phoneAuthCodeRequestButton.setVisibility(View.VISIBLE);
        phoneAuthCodeRequestButton.setEnabled(true);
        AppUtils.setButtonStyle(getApplicationContext(), phoneAuthCodeRequestButton);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
    }

    /**
     * 타이머 시작
     */
    private void startTimer(){

        // Cancelling first keeps a single countdown, so requesting a code twice cannot leave two
        // timers writing to the label or two onFinish calls.
        if(authCodeTimer != null){
            authCodeTimer.cancel();
        }

        //Start Timer
        authCodeTimer = new CountDownTimer(5 * 60 * 1000 + 1000, 1000){
            private long seconds = 5 * 60;
            @Override
            public void onFinish() {
                authCodeWaitTimer.setText("00:00");
                // 타이머가 0이 되었으므로 처음부터
                resetAfterTimeout();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                String temp;
                // Example: seconds = 125 gives min = 125 % 3600 / 60 = 2 and sec = 125 % 60 = 5,
                // shown as 02:05.
                long min = seconds % (60 * 60) / 60;
                long sec = seconds % 60;
                temp = String.format("%02d:%02d", min, sec);

                //timer UI set
                DLog.d("timer = " + temp);
                authCodeWaitTimer.setText(temp);
                seconds -= 1;
            }
        };
        authCodeTimer.start();
    }

    /**
     * 확인 타이머 종료
     */
    private void cancelTimer(){
        // authCodeTimer stays null until startTimer first runs, so this check lets resetForm and
        // resetAuthCodeView call it at any time.
        if(authCodeTimer != null)
            authCodeTimer.cancel();
    }

    /**
     * 인증번호 전송
     */
    private void sendAuthCodeSms(){
        // Reached only after checkPhoneAvailability got ERROR_NOT_FOUND; the code is requested in
        // the language that AppUtils.getLanguageCode returns.
        int countryCode = AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString());
        String phoneNumber = AppUtils.getPhoneNumOnly(phoneInputText.getText().toString());
        String langCode = AppUtils.getLanguageCode(this);
        requestAuthCode(countryCode, phoneNumber, langCode);
    }

    /**
     * 국가코드 변경 다이얼로그 표시
     */
    private void showCountryCodeDialog(){
        // The picker callback first rebuilds the formatting watcher for the chosen country, which
        // clears the number, and then shows the new dialing code.
        CountryCodeListDialog dialog = new CountryCodeListDialog(this, new CountryCodeListDialog.ICountryCodeListCallback(){
            @Override
            public void onSelectedValue(String country, String code) {
                changeCountryCode(country);
                phoneLocalNumber.setText(code);
            }
        });
        dialog.show();
    }

    private void fillPhoneNumber(){
        try {
            // Any exception while reading the device number is printed and the field keeps its
            // text; on success the number is checked at once, so Next may enable with no typing.
            phoneInputText.setText(AppUtils.getTelephoneNumber(this));
            updateNextButtonState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPhoneAndRequest(){
        // The progress indicator shown here is hidden by whichever checkPhoneAvailability callback
        // runs.
        showProgress();
        checkPhoneAvailability(AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString()),
                AppUtils.getPhoneNumOnly(phoneInputText.getText().toString()));
    }

    /**
     *  Next 버튼 클릭시
     */
    private void onNextClicked() {
        // A stored signature means verification has already succeeded, so the number goes straight
        // back; otherwise the account check and the result-verification path run first.
        if(phoneSignature != null && !phoneSignature.isEmpty()){
            returnResult();
        } else {
            checkAccountExistence();
        }
    }

    private void returnResult(){
        // The extras carry the country code as an int, the number as digits only and the
        // signature; the caller reads them under these keys after RESULT_OK.
        int phoneLocNum = AppUtils.getPhoneLocNumOnly(phoneLocalNumber.getText().toString());
        String phoneNum = AppUtils.getPhoneNumOnly(phoneInputText.getText().toString());

        Intent intent = new Intent();
        intent.putExtra("phoneLocalNum", phoneLocNum);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("phoneSignature", phoneSignature);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 다음 스텝 처리
     * @param nextIntent
     */
    protected void nextStepProcess(Intent nextIntent){
        // Opens the given screen with no transition animation; the intent comes from the
        // nextIntent field.
        startActivity(nextIntent);
        overridePendingTransition(0,0);
    }

    /**
     * 인증번호 입력 화면 표시 및 타이머 시작
     */
    protected void showAuthCodeEntry() {
        // Locks the country code and number, keeping the number fixed while a code is pending;
        // resetForm unlocks them.
        phoneLocalNumber.setEnabled(false);
        phoneInputText.setEnabled(false);
        phoneNumberDeleteButton.setVisibility(View.VISIBLE);

        checkSuccessLayout.setVisibility(View.GONE);
        phoneAuthCodeRequestButton.setVisibility(View.GONE);
        authCodeMsgLayout.setVisibility(View.VISIBLE);
        authCodeInputLayout.setVisibility(View.VISIBLE);
        // Clearing the field passes through authCodeTextWatcher without effect, since empty text
        // is not four characters.
        authCodeInputText.setText("");
        authCodeInputText.setFocusable(true);

        startTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_page_phone_number_change);

        initViews();

        // The number lookup waits 100 ms after the views are built, and it runs only if the
        // inherited requestPhoneStatePermission returns true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(requestPhoneStatePermission()) {
                    fillPhoneNumber();
                }
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Fills the number only for request code 500 with the first result granted; a denial
        // leaves the field for manual entry.
        if (requestCode == 500 &&
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fillPhoneNumber();
        }
    }

    /**
     *  전화번호 중복 팝업
     */
    protected void showPhoneAlreadyExistsError() {
        // retryClickListener only dismisses the dialog, which leaves the typed number in place for
        // correction.
        showMessageDialog(getString(R.string.signup04_msg_phone_check_02), DialogType.WARRING, retryClickListener);
    }

    /**
     * 국가코드 변경
     * @param countryCode
     */
    private void changeCountryCode(String countryCode){
        // Returns quietly if the field has not been created by initViews yet.
        if(phoneInputText == null){
            return;
        }
        // The PhoneNumberFormattingTextWatcher constructor that takes a country code needs API 21;
        // below that, the existing watcher and number are kept unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Removing the old watcher first keeps exactly one formatter attached; the replacement
        // repeats the button logic of the one built in initViews.
        phoneInputText.removeTextChangedListener(phoneNumberWatcher);
        phoneNumberWatcher = new PhoneNumberFormattingTextWatcher(countryCode){
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String enterPhoneStr = AppUtils.getPhoneNumOnly(s.toString());

                if(!phoneLocalNumber.getText().equals("") && enterPhoneStr.length() >= 5){
                    phoneAuthCodeRequestButton.setEnabled(true);    //인증번호 요청 활성화
                    updateNextButtonState();
                } else {
                    phoneAuthCodeRequestButton.setEnabled(false);   //인증번호 요청 비활성화
                }
                AppUtils.setButtonStyle(getApplicationContext(), phoneAuthCodeRequestButton);

                if(s.length() > 0){
                    phoneNumberDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        };
        phoneInputText.addTextChangedListener(phoneNumberWatcher);
        // Clearing the text runs the new watcher on empty input, which disables the request button
        // and sets the delete button to INVISIBLE.
        phoneInputText.setText("");
    }

    /**
     * 인증번호 입력 초기화
     */
    protected void resetAuthCodeView() {
        // Returns to the state before a code was sent: the request button is visible, the code
        // entry is hidden and emptied, and the timer is stopped, while the number stays locked.
        checkSuccessLayout.setVisibility(View.GONE);
        phoneAuthCodeRequestButton.setVisibility(View.VISIBLE);
        authCodeMsgLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        authCodeInputText.setText("");
        authCodeInputText.setFocusable(true);

        cancelTimer();
    }

    /**
     * 인증번호 확인 결과 처리
     * @param result
     */
    protected void showVerifyResult(boolean result) {
        // Success stops the countdown, freezes the code field, hides refresh and enables Next.
        // Failure shows the error text in checkFailLayout and hides the code message, while the
        // code input stays open and editable for another try.
        if(result){
            cancelTimer();
            authCodeInputText.setEnabled(false);
            authCodeRefreshButton.setVisibility(View.GONE);
            nextButton.setEnabled(true);    // 인증완료 시 확인 버튼 활성화
            AppUtils.setButtonStyle(getApplicationContext(), nextButton);
        } else {
            checkMessageText.setText(getString(R.string.signup02_msg_email_input_error_03));
            checkFailLayout.setVisibility(View.VISIBLE);
            authCodeMsgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 전화번호 중복확인
     * @param countryCode
     * @param phoneNumber
     */
    private void checkPhoneAvailability(int countryCode, String phoneNumber){

        // Same existence query as checkAccountExistence, but here ERROR_NOT_FOUND leads to sending
        // an SMS code; any other result type, or a failure, only hides the progress indicator.
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestAccountExistence("", countryCode, phoneNumber, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                RequestAccountExistence.Response response = (RequestAccountExistence.Response) obj;
                switch (response.getResultType()){
                    case ERROR_ALREADY_EXIST:   // 이미 가입된 계정
                        showPhoneAlreadyExistsError();
                        break;
                    case ERROR_NOT_FOUND:       // 가입된 계정 없음, 인증번호 전송
                        sendAuthCodeSms();
                        break;
                    default:
                        break;
                }
                hideProgress();
            }
        });
    }

    /**
     * 인증번호 전송
     * @param countryCode
     * @param phoneNumber
     * @param language
     */
    private void requestAuthCode(int countryCode, String phoneNumber, String language){

        // Only a SUCCESS reply opens the code entry and starts the timer; any other reply or a
        // failure just hides the progress indicator and leaves the request button in place.
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestAuthCodeSms(countryCode, phoneNumber, language, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object obj) {
                RequestAuthCodeSms.Response res = (RequestAuthCodeSms.Response) obj;
                if(res.getResultType() == ResultType.SUCCESS){
                    showAuthCodeEntry();
                }
                hideProgress();
            }
        });
    }

}
