/*
 * Collects a phone number and an email to request a password reset, and enables the confirm button
 * only while both fields are non-empty. Each field has a TextWatcher that recomputes the button's
 * enabled state and style and shows or hides that field's clear button. Confirm sends both values
 * through ApiServer20.resetPassword. A transport failure shows the returned message as an error. A
 * response goes to handleResult, which shows either the success dialog, which finishes the screen,
 * or one of two warning dialogs.
 */
package com.quavolio.unicor.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.util.AppUtils;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.ResetPassword;
import com.evsato.sdk.server20.type.ResultType;

public class ForgetPasswordResetActivity extends BaseServiceNotBindBarColorActivity
{
    // Top Menu
    private ImageButton backButton;

    // View
    private EditText phoneNumberInput;
    private ImageButton phoneNumberDeleteButton;
    private EditText emailInput;
    private ImageButton emailDeleteButton;
    private Button confirmButton;

    /**
     * The watchers on both inputs dereference emailInput, confirmButton and the clear buttons, and
     * some of these are looked up later in this method. This works only because text-change
     * callbacks fire after bindViews returns, so no text may be set on either input before all
     * views are bound.
     */
    private void bindViews()
    {
        // top menu
        this.backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // input phone number
        this.phoneNumberInput = findViewById(R.id.forget_password_phone_number_input_text);
        phoneNumberInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String phoneNumber = phoneNumberInput.getText().toString();
                String email = emailInput.getText().toString();

                // Both fields are read, not just s, so typing in either field re-evaluates the
                // pair. For example, phone "0101" with an empty email keeps confirm disabled.
                if (!phoneNumber.isEmpty() && !email.isEmpty()) {
                    confirmButton.setEnabled(true);
                }
                else {
                    confirmButton.setEnabled(false);
                }
                // The button is restyled after every change so its look follows the enabled state.
                AppUtils.setButtonStyle(getApplicationContext(), confirmButton);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Uses GONE when the field is empty, while bindViews starts the button as
                // INVISIBLE. After the first clear, the button also stops taking up layout space.
                if (s.length() > 0)
                    phoneNumberDeleteButton.setVisibility(View.VISIBLE);
                else
                    phoneNumberDeleteButton.setVisibility(View.GONE);
            }
        });

        // phone number delete button
        this.phoneNumberDeleteButton = findViewById(R.id.forget_password_phone_number_input_delete_btn);
        // Starts hidden until the first character is typed.
        phoneNumberDeleteButton.setVisibility(View.INVISIBLE);
        phoneNumberDeleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing fires the watcher, which disables confirm and hides this button.
                phoneNumberInput.setText("");
                phoneNumberInput.requestFocus();
            }
        });

        // input email
        this.emailInput = findViewById(R.id.forget_password_email_input_confirm_text);
        emailInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String phoneNumber = phoneNumberInput.getText().toString();
                String email = emailInput.getText().toString();

                if (!phoneNumber.isEmpty() && !email.isEmpty()) {
                    confirmButton.setEnabled(true);
                }
                else {
                    confirmButton.setEnabled(false);
                }
                AppUtils.setButtonStyle(getApplicationContext(), confirmButton);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.length() > 0)
                    emailDeleteButton.setVisibility(View.VISIBLE);
                else
                    emailDeleteButton.setVisibility(View.GONE);
            }
        });

        // email delete button
        this.emailDeleteButton = findViewById(R.id.forget_password_email_input_confirm_delete_btn);
        emailDeleteButton.setVisibility(View.INVISIBLE);
        emailDeleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                emailInput.setText("");
                emailInput.requestFocus();
            }
        });


        this.confirmButton = findViewById(R.id.forget_password_confirm_btn);
        // The button's initial enabled state comes from the layout. The watchers change it only
        // after the first edit.
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestPasswordReset();
            }
        });
    }

    /**
     * Warning for the ERROR_AUTH_TYPE result. Its button only closes the dialog.
     */
    private void showGoogleFailDialog()
    {
        String message = getResources().getString(R.string.forget_password_result_fail_google);
        showTypedMessageDialog(message, DialogType.WARRING, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeMessageDialog();
            }
        });
    }

    /**
     * Warning used for ERROR_NOT_FOUND and for every result type that has no case of its own.
     */
    private void showCheckFailDialog()
    {
        String message = getResources().getString(R.string.forget_password_result_fail_check);
        showTypedMessageDialog(message, DialogType.WARRING, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeMessageDialog();
            }
        });
    }

    private void requestPasswordReset()
    {
        // Values are sent as typed, with no trimming or format check in this class.
        String email       = this.emailInput.getText().toString();
        String phoneNumber = this.phoneNumberInput.getText().toString();

        ApiServer20.getInstance(this, KAppInfo.getAppType()).resetPassword(email, phoneNumber, new ApiServer20.ICallbackApiServer20()
        {
            @Override
            public void onFail(String msg)
            {
                // The failure message from the API layer is shown unchanged in an ERROR dialog
                // with no click listener.
                showTypedMessageDialog(msg, DialogType.ERROR, null);
            }

            @Override
            public void onSuccess(Object obj)
            {
                // The result object is cast to ResetPassword.Response, the type this request
                // delivers.
                final ResetPassword.Response response = (ResetPassword.Response)obj;
                ForgetPasswordResetActivity.this.handleResult(response.getResultType());
            }
        });
    }

    private void showSuccessDialog()
    {
        String message = getResources().getString(R.string.forget_password_result_success);
        showTypedMessageDialog(message, DialogType.INFORMATION, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing and then finishing returns to the previous screen once the reset request
                // has succeeded.
                closeMessageDialog();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_reset);

        this.bindViews();
    }

    private void handleResult(ResultType resultType)
    {
        // Maps the server's result to one dialog. ERROR_NOT_FOUND and the default case share the
        // check-fail message, so a new result type needs its own case here to get different text.
        switch (resultType)
        {
            case SUCCESS:
                this.showSuccessDialog();
                break;

            case ERROR_AUTH_TYPE:
                this.showGoogleFailDialog();
                break;

            case ERROR_NOT_FOUND:
                this.showCheckFailDialog();
                break;

            default:
                this.showCheckFailDialog();
                break;
        }
    }
}  //  End Class
