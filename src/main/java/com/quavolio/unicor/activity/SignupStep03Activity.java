/*
 * Collects the sign-up password in two fields. The next button stores the first field into the
 * RegisterUserData from the previous step and moves to SignupStep04Activity only if the password
 * passes the strength rule and matches its confirmation. A failed check makes one of two warning
 * layouts visible. Focus and text listeners hide both warnings on any edit or focus change, and
 * each field's clear button is shown when the field has text and hidden when it loses focus.
 */
package com.quavolio.unicor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quavolio.unicor.R;
import com.evsato.sdk.server20.data.RegisterUserData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 비밀번호 입력 화면
 */
public class SignupStep03Activity extends BaseBarColorActivity {
    private ImageButton backButton;

    protected EditText passwordInput;
    private ImageButton passwordDeleteButton;
    protected EditText passwordConfirmInput;
    private ImageButton passwordConfirmDeleteButton;
    private RelativeLayout warningMessageLayout;
    private RelativeLayout passwordCheckLayout;
    protected Button nextButton;
    private RegisterUserData registerUserData;

    /**
     * A fresh intent is built on each next tap by saveAndGoNext.
     */
    protected Intent nextIntent = null;

    private long lastActionTime = 0;

    View.OnClickListener backClickListener = new View.OnClickListener() {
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
            // Any focus change, gained or lost, clears both warnings, so a failed check's message
            // disappears once the user moves between fields.
            warningMessageLayout.setVisibility(View.GONE);
            passwordCheckLayout.setVisibility(View.GONE);

            // The cast holds because this listener is set only on passwordInput.
            EditText edittext = (EditText) v;
            if (hasFocus) {
                if (edittext.getText().length() > 0) {
                    passwordDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteButton.setVisibility(View.INVISIBLE);
                }
            } else {
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnFocusChangeListener passwordConfirmFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            warningMessageLayout.setVisibility(View.GONE);
            passwordCheckLayout.setVisibility(View.GONE);

            // The cast holds because this listener is set only on passwordConfirmInput.
            EditText edittext = (EditText) v;
            if (hasFocus) {
                if (edittext.getText().length() > 0) {
                    passwordConfirmDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    passwordConfirmDeleteButton.setVisibility(View.INVISIBLE);
                }
            } else {
                passwordConfirmDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Warnings are cleared on every edit, before the next tap validates again.
            warningMessageLayout.setVisibility(View.GONE);
            passwordCheckLayout.setVisibility(View.GONE);

            if (s.length() > 0) {
                passwordDeleteButton.setVisibility(View.VISIBLE);
            } else {
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    TextWatcher passwordConfirmTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            warningMessageLayout.setVisibility(View.GONE);
            passwordCheckLayout.setVisibility(View.GONE);
            if (s.length() > 0) {
                passwordConfirmDeleteButton.setVisibility(View.VISIBLE);
            } else {
                passwordConfirmDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.signup03_next_button) {
                nextStepProcess(nextIntent);
            }
        }
    };

    /**
     * Like the other screens, this must run after setContentView. The next button is wired to
     * saveAndGoNext, which builds the intent and validates in one step.
     */
    private void bindViews() {
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        passwordInput = findViewById(R.id.signup03_password_input_text);
        passwordInput.setOnFocusChangeListener(passwordFocusListener);
        passwordInput.addTextChangedListener(passwordTextWatcher);
        passwordDeleteButton = findViewById(R.id.signup03_password_delete_button);
        passwordDeleteButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        passwordInput.setText("");
                                                    }
                                                }
        );

        passwordConfirmInput = findViewById(R.id.signup03_password_confirm_input_text);
        passwordConfirmInput.setOnFocusChangeListener(passwordConfirmFocusListener);
        passwordConfirmInput.addTextChangedListener(passwordConfirmTextWatcher);
        passwordConfirmDeleteButton = findViewById(R.id.signup03_password_confirm_delete_button);
        passwordConfirmDeleteButton.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View view) {
                                                               passwordConfirmInput.setText("");
                                                           }
                                                       }
        );

        warningMessageLayout = findViewById(R.id.signup03_warring_msg_layout);
        passwordCheckLayout = findViewById(R.id.signup03_check_layout);

        nextButton = findViewById(R.id.signup03_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              saveAndGoNext();
                                          }
                                      }
        );
    }


    /**
     * The password is written into RegisterUserData before validation, so the object holds the
     * last typed value even when the check fails; a later tap overwrites it. If the previous
     * step's extra was absent, setPassword throws a NullPointerException that is caught and
     * printed, and no screen starts.
     */
    private void saveAndGoNext() {
        try {
            registerUserData.setPassword(passwordInput.getText().toString());
            nextIntent = new Intent(this, SignupStep04Activity.class);
            nextIntent.putExtra("RegisterUserData", registerUserData);
            nextStepProcess(nextIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The given intent starts only if isValidPasswordPair passes; otherwise that method has
     * already shown the matching warning.
     */
    protected void nextStepProcess(Intent intent) {
        String password = passwordInput.getText().toString();
        String passwordConfirm = passwordConfirmInput.getText().toString();

        boolean validated = isValidPasswordPair(password, passwordConfirm);
        if (validated) {
            startActivity(intent);

            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step03);
        bindViews();
        // Read after bindViews, which is fine because registerUserData is used only on click.
        registerUserData = (RegisterUserData) getIntent().getSerializableExtra("RegisterUserData");
    }

    /**
     * Password 와 Password confirm 의 텍스트 형식을 체크하고 같은지 판별합니다.
     *
     * @return 둘의 텍스트 형식이 맞고 같지 않다면 <code>false</code>
     */
    private boolean isValidPasswordPair(String password, String passwordConfirm) {
        // Strength is checked first, so a mismatch is reported only for a password that meets the
        // rule, and at most one warning layout becomes visible per tap.
        boolean textPattern = isPasswordStrong(password);
        if (!textPattern) {
            warningMessageLayout.setVisibility(View.VISIBLE);

            return false;
        }

        // The comparison is exact and case-sensitive.
        boolean passwordMatched = password.equals(passwordConfirm);
        if (!passwordMatched) {
            passwordCheckLayout.setVisibility(View.VISIBLE);

            return false;
        }

        return true;
    }

    /**
     * 비밀번호 문자열의 validation 체크를 판별합니다.
     *
     * @return validation 성공했다면 <code>true</code>
     */
    private boolean isPasswordStrong(String password) {
        // Each pattern matches a single character and is used with find, so it only checks that at
        // least one such character occurs somewhere. Characters outside these classes are still
        // allowed.
        String justPasswordPattern = "([0-9a-zA-Z])";
        String oneUpperCasePattern = "([A-Z])";
        String oneLowerCasePattern = "([a-z])";
        String oneNumberPattern = "([0-9])";

        Pattern p1 = Pattern.compile(justPasswordPattern);
        Matcher m1 = p1.matcher(password);

        Pattern p2 = Pattern.compile(oneUpperCasePattern);
        Matcher m2 = p2.matcher(password);

        Pattern p3 = Pattern.compile(oneLowerCasePattern);
        Matcher m3 = p3.matcher(password);

        Pattern p5 = Pattern.compile(oneNumberPattern);
        Matcher m5 = p5.matcher(password);

        // The length must be 6 to 12 inclusive, with at least one letter of either case and one
        // digit. For example, abc123 passes, abcdef fails for lack of a digit, 123456 fails for
        // lack of a letter, Ab1!@# passes because symbols are not checked, and a 13-character
        // string fails on length.
        boolean result = password.length() >= 6 && password.length() <= 12 &&
                m1.find() && (m2.find() || m3.find()) && m5.find();

        return result;
    }

}
