package com.quavolio.evsato.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.quavolio.unicor.R;

/**
 * Asks for the account password before a protected screen opens. The entered text goes to
 * PasswordListener.onPasswordEntered; the caller checks it with the server and calls closeDialog()
 * once it is right, so a wrong password leaves the dialog up for another try.
 */
public class PasswordDialog extends Dialog {

    public interface PasswordListener {
        void onPasswordEntered(String password);

        void onCancel();
    }

    private final PasswordListener listener;
    private EditText passwordText;

    public PasswordDialog(Activity activity, PasswordListener listener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.listener = listener;
    }

    public void closeDialog() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_password);

        passwordText = findViewById(R.id.password_input_text);

        Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPasswordEntered(passwordText.getText().toString());
            }
        });

        Button cancelButton = findViewById(R.id.password_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }
}
