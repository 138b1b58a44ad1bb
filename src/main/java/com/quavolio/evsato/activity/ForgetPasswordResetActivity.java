/*
 * Lets the user ask the server for a password reset by entering a phone number and an email
 * address. The two fields share one rule: the confirm button is enabled only while both hold text.
 * Each field also has a clear button that shows only when the field is non-empty. Pressing confirm
 * sends both values through ApiServer20.resetPassword. The returned ResultType then picks a
 * success or warning dialog. Those dialogs, and the handling for a failed request, use
 * showAlertDialog and clearUserData from the base activity.
 */
package com.quavolio.evsato.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.ResetPassword;
import com.evsato.sdk.server20.type.ResultType;

public class ForgetPasswordResetActivity extends SessionBaseActivity {

    private ImageButton backButton;

    private EditText phoneNumberInput;
    private ImageButton phoneNumberDeleteButton;

    private EditText emailConfirmInput;
    private ImageButton emailConfirmDeleteButton;

    private Button confirmButton;

    /**
     * Looks up and wires every view. It runs from onCreate after the layout is set, so every
     * findViewById here depends on that order.
     */
    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 전화번호 입력
        phoneNumberInput = (EditText)findViewById(R.id.forget_password_phone_number_input_text);
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Both fields are read again on every keystroke, rather than trusting
                // charSequence, because the button state depends on the two fields together. For
                // example, phone "010" with an empty email keeps confirm disabled.
                String phoneNumber = phoneNumberInput.getText().toString();
                String emailConfirm = emailConfirmInput.getText().toString();

                if (!phoneNumber.isEmpty() && !emailConfirm.isEmpty())
                    confirmButton.setEnabled(true);
                else
                    confirmButton.setEnabled(false);

                // Runs after setEnabled on each change, so the text color is refreshed for the
                // state just set.
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), confirmButton);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // afterTextChanged sees the final text, so the clear button hides as soon as the
                // field becomes empty.
                if (editable.length() > 0)
                    phoneNumberDeleteButton.setVisibility(View.VISIBLE);
                else
                    phoneNumberDeleteButton.setVisibility(View.GONE);
            }
        });

        phoneNumberDeleteButton = (ImageButton)findViewById(R.id.forget_password_phone_number_input_delete_btn);
        // Starts hidden before any typing. Later changes switch between VISIBLE and GONE, so once
        // the field has been edited and emptied, the hidden button also gives up its layout space.
        phoneNumberDeleteButton.setVisibility(View.INVISIBLE);
        phoneNumberDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher above. That disables confirm and hides this
                // button again.
                phoneNumberInput.setText("");
                phoneNumberInput.requestFocus();
            }
        });

        // 이메일 입력
        emailConfirmInput = (EditText)findViewById(R.id.forget_password_email_input_confirm_text);
        emailConfirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same rule as in the phone field's watcher, repeated here so that editing either
                // field updates the shared confirm button.
                String phoneNumber = phoneNumberInput.getText().toString();
                String emailConfirm = emailConfirmInput.getText().toString();

                if (!phoneNumber.isEmpty() && !emailConfirm.isEmpty())
                    confirmButton.setEnabled(true);
                else
                    confirmButton.setEnabled(false);

                EvsaToUtils.applyButtonTextColor(getApplicationContext(), confirmButton);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0)
                    emailConfirmDeleteButton.setVisibility(View.VISIBLE);
                else
                    emailConfirmDeleteButton.setVisibility(View.GONE);
            }
        });

        emailConfirmDeleteButton = (ImageButton)findViewById(R.id.forget_password_email_input_confirm_delete_btn);
        emailConfirmDeleteButton.setVisibility(View.INVISIBLE);
        emailConfirmDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailConfirmInput.setText("");
                emailConfirmInput.requestFocus();
            }
        });

        // --- Button
        confirmButton = (Button)findViewById(R.id.forget_password_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestResetPassword();
            }
        });
    }

    private void showGoogleFailDialog() {
        // Shown for ERROR_AUTH_TYPE. Its click handler clears user data but leaves this screen
        // open, so the user can edit the inputs and try again.
        showAlertDialog(getResources().getString(R.string.forget_password_result_fail_google), MessageType.WARRING, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearUserData();
            }
        });
    }

    private void showCheckFailDialog() {
        showAlertDialog(getResources().getString(R.string.forget_password_result_fail_check), MessageType.WARRING, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearUserData();
            }
        });
    }

    private void requestResetPassword() {
        // Both values are sent exactly as typed, with no trimming or format check. The button rule
        // only ensures that neither is empty.
        String email = emailConfirmInput.getText().toString();
        String phoneNumber = phoneNumberInput.getText().toString();

        ApiServer20 api = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        api.resetPassword(email, phoneNumber, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                // The callback hands over a plain Object, which is cast to the reset response
                // before its ResultType is read.
                ResetPassword.Response response = (ResetPassword.Response)o;
                handleResult(response.getResultType());
            }

            @Override
            public void onFail(String message) {
                // A transport-level failure shows the message it receives as an error, with no
                // click handler, and clears no user data.
                showAlertDialog(message, MessageType.ERROR, null);
            }
        });
    }

    private void handleResult(ResultType resultType) {
        // The default branch is listed first but is still chosen only when no case matches. Like
        // ERROR_NOT_FOUND, every result other than SUCCESS and ERROR_AUTH_TYPE shows the
        // check-failed dialog.
        switch (resultType) {
            default:
                showCheckFailDialog();
                break;
            case SUCCESS:
                showSuccessDialog();
                break;
            case ERROR_AUTH_TYPE:
                showGoogleFailDialog();
                break;
            case ERROR_NOT_FOUND:
                showCheckFailDialog();
                break;
        }
    }

    private void showSuccessDialog() {
        showAlertDialog(getResources().getString(R.string.forget_password_result_success), MessageType.INFORMATION, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the success path closes the activity, after clearing user data.
                clearUserData();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, or its findViewById calls would find none of
        // these views.
        setContentView(R.layout.activity_forget_password_reset);
        initViews();
    }
}
