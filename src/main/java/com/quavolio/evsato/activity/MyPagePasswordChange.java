/*
 * Provides a form for changing a password, with fields for the current password, the new one and a
 * confirmation. On confirm, the new password is first checked locally for format and for a match
 * with the confirmation, and only then is the current password verified with the server through
 * ApiServer20. If verification succeeds, the activity returns the new password to its caller in
 * the "Password" extra and finishes. Focus changes and text edits hide all warnings, and each
 * field's delete button is visible only while that field has text. One shared lastClickTime
 * debounces the back, delete and confirm buttons together.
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

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.type.ResultType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyPagePasswordChange extends StatusBarPermissionActivity {

    private ImageButton    topLeftButton;
    // pw input
    protected EditText passwordInput;
    private ImageButton     passwordDeleteButton;
    protected EditText newPasswordInput;
    protected RelativeLayout passwordWarningLayout;
    private ImageButton newPasswordDeleteButton;
    protected EditText confirmPasswordInput;

    protected RelativeLayout newPasswordWarningLayout;
    private ImageButton     confirmPasswordDeleteButton;
    protected RelativeLayout confirmPasswordWarningLayout;

    // button
    protected Button confirmButton;
    /**
     * Shared by the delete, back and confirm listeners, so an accepted tap on any of them blocks
     * taps on all of them for 1000 ms.
     */
    private long lastClickTime = 0;

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            // One listener serves all three delete buttons and picks the field to clear by the
            // clicked view's id.
            if(v.getId() == R.id.my_page_password_delete_btn){
                // Clearing the text fires that field's text watcher, which hides the warnings and
                // this delete button.
                passwordInput.setText(""); }
            if(v.getId() == R.id.my_page_password_new_delete_btn){
                newPasswordInput.setText(""); }
            if(v.getId() == R.id.my_page_password_new_confirm_delete_btn){
                confirmPasswordInput.setText(""); }
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            if(v.getId() == R.id.top_menu_left_button){
                finish(); }
        }
    };

    /**
     * Runs on both gaining and losing focus, so any move between fields clears every warning.
     */
    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            passwordWarningLayout.setVisibility(View.GONE);
            newPasswordWarningLayout.setVisibility(View.GONE);
            confirmPasswordWarningLayout.setVisibility(View.GONE);
        }
    };

    private void bindViews() {
        //back button
        topLeftButton = findViewById(R.id.top_menu_left_button);
        topLeftButton.setOnClickListener(backClickListener);

        // password
        passwordInput = (EditText) findViewById(R.id.my_page_password_input_text);
        // The focus listener and the text watcher both hide the warnings, so any interaction with
        // the field removes stale errors.
        passwordInput.setOnFocusChangeListener(passwordFocusListener); //hides error messages
        passwordInput.addTextChangedListener(passwordTextWatcher);
        passwordDeleteButton = (ImageButton) findViewById(R.id.my_page_password_delete_btn);
        passwordDeleteButton.setOnClickListener(deleteClickListener);


        // newPassword
        newPasswordInput = (EditText) findViewById(R.id.my_page_password_new_input_text);
        newPasswordInput.setOnFocusChangeListener(newPasswordFocusListener); //hides error messages
        newPasswordInput.addTextChangedListener(newPasswordTextWatcher);
        newPasswordDeleteButton = (ImageButton) findViewById(R.id.my_page_password_new_delete_btn);
        newPasswordDeleteButton.setOnClickListener(deleteClickListener);

        // new again
        confirmPasswordInput = (EditText) findViewById(R.id.my_page_password_new_confirm_input_text);
        // The confirmation field shares the new-password watcher, which updates both delete
        // buttons from both fields whichever one changed.
        confirmPasswordInput.setOnFocusChangeListener(newPasswordFocusListener);
        confirmPasswordInput.addTextChangedListener(newPasswordTextWatcher);
        confirmPasswordDeleteButton = (ImageButton) findViewById(R.id.my_page_password_new_confirm_delete_btn);
        confirmPasswordDeleteButton.setOnClickListener(deleteClickListener);

        passwordWarningLayout = (RelativeLayout) findViewById(R.id.my_page_warring_msg_layout);
        newPasswordWarningLayout = (RelativeLayout) findViewById(R.id.my_page_warring_new_msg_layout);
        confirmPasswordWarningLayout = (RelativeLayout) findViewById(R.id.my_page_warring_new_msg_check_layout);


        confirmButton = (Button) findViewById(R.id.my_page_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                onConfirmClick();
            }
        });
    }

    private void onConfirmClick(){

        String newPassword          = newPasswordInput.getText().toString();
        String newPasswordCheck     = confirmPasswordInput.getText().toString();
        String currentPassword      = passwordInput.getText().toString();

        // The local checks run first, so the server is called only when the new password is well
        // formed and matches its confirmation.
        if(validateNewPassword(newPassword,newPasswordCheck)){
            verifyCurrentPassword(currentPassword);
        }


    }

    private void returnNewPassword() {
        // The new password is read again from the field when verification succeeds, not taken from
        // the value read in onConfirmClick.
        String newPassword          = newPasswordInput.getText().toString();
        Intent intent = new Intent();
        // The server call in this activity only verifies the current password, and the caller
        // receives the new one through this extra.
        intent.putExtra("Password", newPassword);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void verifyCurrentPassword(String password) {

        // The loading indicator stays up until one of the two callbacks below calls
        // dismissLoading.
        showLoading();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                // A failed call is shown the same way as a wrong current password, with the
                // current-password warning.
                dismissLoading();
                // show error message
                passwordWarningLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object response) {
                VerifyPassword.Response verifyPasswordResponse = (VerifyPassword.Response) response;
                // Any result other than SUCCESS counts as a wrong current password.
                if (verifyPasswordResponse.getResultType() == ResultType.SUCCESS) {

                    // returnNewPassword calls finish before dismissLoading runs on the line after
                    // this branch.
                    returnNewPassword();

                } else {
                    // show error message
                    passwordWarningLayout.setVisibility(View.VISIBLE);
                }
                dismissLoading();
            }
        });

    }

    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            passwordWarningLayout.setVisibility(View.GONE);
            newPasswordWarningLayout.setVisibility(View.GONE);
            confirmPasswordWarningLayout.setVisibility(View.GONE);
            // INVISIBLE, rather than GONE, keeps the button's space in the layout so the field
            // does not shift while typing.
            if(s.length()==0){
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }else{
                passwordDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    };

    View.OnFocusChangeListener newPasswordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            passwordWarningLayout.setVisibility(View.GONE);
            newPasswordWarningLayout.setVisibility(View.GONE);
            confirmPasswordWarningLayout.setVisibility(View.GONE);
        }
    };

    TextWatcher newPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {

            passwordWarningLayout.setVisibility(View.GONE);
            newPasswordWarningLayout.setVisibility(View.GONE);
            confirmPasswordWarningLayout.setVisibility(View.GONE);

            // Both fields are checked because the watcher cannot tell whether the new-password
            // field or the confirmation field fired it.
            if(newPasswordInput.getText().length()==0){
                newPasswordDeleteButton.setVisibility(View.INVISIBLE);
            }else{
                newPasswordDeleteButton.setVisibility(View.VISIBLE);
            }

            if(confirmPasswordInput.getText().length()==0){
                confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);
            }else{
                confirmPasswordDeleteButton.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * The checks run in order and return at the first failure, so at most one of the two warnings
     * is shown per confirm.
     */
    protected boolean validateNewPassword(String newPassword, String newPasswordAgain) {
        // validate new password format
        if (!isValidPassword(newPassword)) {
            // show error message
            newPasswordWarningLayout.setVisibility(View.VISIBLE);
            return false;
        }

        // validate two passwords are the same
        if (!newPassword.equals(newPasswordAgain)) {
            // show error message
            confirmPasswordWarningLayout.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    protected boolean isValidPassword(String newPassword) {

        // Each pattern matches a single character and is used with find(), so it only requires
        // that one such character appears somewhere, not that every character matches.
        Pattern patternOnlyAlphaNumeric = Pattern.compile("([0-9a-zA-Z])");

        Pattern patternShouldIncludeUpperLetter = Pattern.compile("([A-Z])");

        Pattern patternShouldIncludeLowerLetter = Pattern.compile("([a-z])");

        Pattern patternShouldIncludeNumber = Pattern.compile("([0-9])");


        Matcher matcherAlphaNumeric = patternOnlyAlphaNumeric.matcher(newPassword);
        Matcher matcherUpperLetter = patternShouldIncludeUpperLetter.matcher(newPassword);
        Matcher matcherLowerLetter = patternShouldIncludeLowerLetter.matcher(newPassword);
        Matcher matcherNumber = patternShouldIncludeNumber.matcher(newPassword);

        // "abc123" passes (length 6, a lowercase letter and a digit). "abcdef" fails because it
        // has no digit, and "abc1234567890" fails because its length is 13. "Ab1!@#" passes,
        // because the checks never reject characters outside 0-9, a-z and A-Z.
        return newPassword.length() >= 6 && newPassword.length() <= 12
                && matcherAlphaNumeric.find()
                && (matcherUpperLetter.find() || matcherLowerLetter.find())
                && matcherNumber.find();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page_password_change);
        // bindViews must run after setContentView, or findViewById would find none of the views.
        bindViews();
    }
}
