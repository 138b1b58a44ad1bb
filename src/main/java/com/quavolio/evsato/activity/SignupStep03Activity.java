/*
 * Runs the third signup step, which takes a password and its confirmation and then starts
 * SignupStep04Activity. The next button is enabled whenever both fields are non-empty. The real
 * checks run at click time in goToNextStep through validatePasswords, which shows one of two error
 * layouts. Any text change or focus change in either field hides both error layouts, and the
 * field's delete button follows whether it holds text. saveAndGoNext stores the password on the
 * RegisterUserData received from step two and forwards that object under the same extra key.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.data.RegisterUserData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignupStep03Activity extends StatusBarPermissionActivity {

    protected EditText passwordInput;

    private ImageButton backButton;
    protected Button nextButton; //다음 버튼

    private ImageButton passwordDeleteButton; //비밀번호 입력창에 붙은 삭제버튼.

    protected EditText confirmPasswordInput;

    private ImageButton confirmPasswordDeleteButton; //비밀번호 확인 입력창에 붙은 삭제버튼.

    private RelativeLayout invalidPasswordLayout; //비밀번호 요구사항을 충족하지 못한 경우 나타나는 메시지.

    private RelativeLayout passwordMismatchLayout; //비밀번호 확인이 일치하지 않는 경우 나타나는 메시지.

    /**
     * Read only by nextListener's 1000 ms debounce.
     */
    private long lastClickTime = 0; //버튼 중첩클릭관련 변수.

    /**
     * Received from step two under the "RegisterUserData" extra; saveAndGoNext adds the password
     * and passes it on.
     */
    private RegisterUserData registerUserData;

    /**
     * Built in saveAndGoNext just before goToNextStep uses it.
     */
    protected Intent nextIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_step03);

        this.bindViews();

        registerUserData = (RegisterUserData) getIntent().getSerializableExtra("RegisterUserData");

    }


    /**
     * 화면의 View를 찾고 리스너를 등록한다.
     */
    private void bindViews() {

        //타이틀바 정보 설정.
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backListener);


        passwordInput = (EditText) findViewById(R.id.signup03_password_input_text);
        passwordInput.setOnFocusChangeListener(passwordFocusListener);
        passwordInput.addTextChangedListener(passwordTextWatcher);

        passwordDeleteButton = (ImageButton) findViewById(R.id.signup03_password_delete_button);
        passwordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        confirmPasswordInput = (EditText) findViewById(R.id.signup03_password_confirm_input_text);
        confirmPasswordInput.setOnFocusChangeListener(confirmFocusListener);
        confirmPasswordInput.addTextChangedListener(confirmTextWatcher);

        confirmPasswordDeleteButton = (ImageButton) findViewById(R.id.signup03_password_confirm_delete_button);
        confirmPasswordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordInput.setText("");
            }
        });

        //비밀번호 형식 불일치 에러 메시지
        invalidPasswordLayout = findViewById(R.id.signup03_warring_msg_layout);

        //비밀번호 일치 여부 에러 메시지
        passwordMismatchLayout = findViewById(R.id.signup03_check_layout);

        nextButton = (Button) findViewById(R.id.signup03_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndGoNext();
            }
        });
        // Starts disabled; updateNextButton enables it once both fields hold text.
        nextButton.setEnabled(false);
        EvsaToUtils.applyButtonTextColor(this, nextButton);

    }

    /***
     * 회원가입에 입력된 비밀번호가 유효한지 확인한다.
     *
     * @param password 입력된 비밀번호
     * @param confirmPassword 입력된 비밀번호 확인
     * @return 유효하면 true
     */
    private boolean validatePasswords(String password, String confirmPassword) {

        // The format is checked first, and the mismatch check runs only when the format passes, so
        // at most one error layout is shown.
        boolean passed = true;
        if (!isValidPassword(password)) { //비밀번호가 요구사항을 충족하는지 Check
            invalidPasswordLayout.setVisibility(View.VISIBLE);
            passed = false;
        } else if (!password.equals(confirmPassword)) { //입력한 비밀번호가 일치하는지 Check
            passwordMismatchLayout.setVisibility(View.VISIBLE);
            passed = false;
        }
        return passed;
    }


    private boolean isValidPassword(String password) {


        Pattern patten1 = Pattern.compile("([0-9a-zA-Z])"); //영문 또는 숫자 최소 1자 이상을 포함
        Pattern patten2 = Pattern.compile("([A-Z])");
        Pattern patten3 = Pattern.compile("([a-z])");
        Pattern patten4 = Pattern.compile("([0-9])");

        Matcher matcher1 = patten1.matcher(password);
        Matcher matcher2 = patten2.matcher(password);
        Matcher matcher3 = patten3.matcher(password);
        Matcher matcher4 = patten4.matcher(password);

        // The length must be between 6 and 12 characters inclusive.
        if (password.length() < 6 || password.length() > 12) {
            return false;
        }

        if (!matcher1.find()) {
            return false;
        }

        // At least one ASCII letter of either case is required. Other characters are allowed,
        // because find only looks for one match.
        if (!matcher2.find() && !matcher3.find()) {
            return false;
        }

        // At least one digit is required. Examples: "abc123" passes, "abcdef" fails here, "123456"
        // fails the letter check, and "Ab1" fails the length check.
        if (!matcher4.find()) {
            return false;
        }

        return true;
    }


    /**
     * 비밀번호 입력 상태에 따른 '다음' 버튼의 활성화 여부 결정
     */
    private void updateNextButton() {
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // Only emptiness is checked here; the strength and match checks wait for the click.
        if (!password.equals("") && !confirmPassword.equals("")) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

        // The text colour is refreshed after each enable change so it matches the button's state.
        EvsaToUtils.applyButtonTextColor(this, nextButton);
    }

    /**
     * 비밀번호 정보를 저장하고 회원가입 다음 단계로 진행한다.
     */
    private void saveAndGoNext() {
        try {
            // The password is stored before validation. If validation fails the activity stays,
            // and the next click overwrites the value.
            registerUserData.setPassword(passwordInput.getText().toString());

            nextIntent = new Intent(SignupStep03Activity.this, SignupStep04Activity.class);
            nextIntent.putExtra("RegisterUserData", registerUserData);

            goToNextStep(nextIntent);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    //이벤트 정의부

    /**
     * Back 버튼을 눌렀을 때 발생한다.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining or losing focus hides both errors, so an error stays visible only until the
            // user moves between fields.
            invalidPasswordLayout.setVisibility(View.GONE);
            passwordMismatchLayout.setVisibility(View.GONE);

            EditText editText = (EditText) v;

            if (hasFocus) {
                if (editText.getText().length() > 0) { //입력 텍스트가 비어있으면 삭제버튼 INVISIBLE, 아니면 VISIBLE.
                    passwordDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteButton.setVisibility(View.INVISIBLE);
                }
            } else { //FOCUS 를 잃었을때
                // The delete button is shown only while the field has focus and holds text.
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnFocusChangeListener confirmFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            invalidPasswordLayout.setVisibility(View.GONE);
            passwordMismatchLayout.setVisibility(View.GONE);

            EditText editText = (EditText) v;

            if (hasFocus) {
                if (editText.getText().length() > 0) { //입력 텍스트가 비어있으면 삭제버튼 INVISIBLE, 아니면 VISIBLE.
                    confirmPasswordDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);
                }
            } else { //FOCUS 를 잃었을때
                confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * EditText Password Input TextWatcher
     */
    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button state is re-evaluated on every keystroke.
            updateNextButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Editing either field clears the errors left by the last failed validation.
            invalidPasswordLayout.setVisibility(View.GONE);
            passwordMismatchLayout.setVisibility(View.GONE);

            if (s.length() > 0) {
                passwordDeleteButton.setVisibility(View.VISIBLE);
            } else {
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * EditText Confirm Password Input TextWatcher
     */
    TextWatcher confirmTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNextButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            invalidPasswordLayout.setVisibility(View.GONE);
            passwordMismatchLayout.setVisibility(View.GONE);

            if (s.length() > 0) {
                confirmPasswordDeleteButton.setVisibility(View.VISIBLE);
            } else {
                confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * '다음' 버튼 눌렀을 때 발생한다.
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //중첩클릭 방지.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.signup03_next_button) {
                goToNextStep(nextIntent);
            }

        }
    };

    /**
     * 입력 정보가 유효한지 확인한 후 다음 단계로 이동한다.
     */
    protected void goToNextStep(Intent nextIntent) {

        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // On failure validatePasswords has already shown the matching error layout, and no
        // activity starts.
        if (validatePasswords(password, confirmPassword)) {
            startActivity(nextIntent);
            // Zero resource ids turn off the transition animation.
            overridePendingTransition(0, 0);
        }
    }

}
