/*
 * Edits an age in a dimmed, non-cancelable popup and writes an accepted value back as the text of
 * a button owned by the caller. The field starts with the button's current text. A text watcher
 * shows the clear button only while the field has text, and the clear button empties the field.
 * Confirm accepts whole numbers from 7 to 120 and closes. Otherwise it shows a warning and stays
 * open.
 */
package com.quavolio.unicor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.R;

public class AgeInputDialog extends Dialog {
    private TextView inputText;
    private Activity activity;
    /**
     * Its text seeds the input field, and it receives the accepted age.
     */
    private Button targetButton;
    private long lastClickTime = 0;
    private ImageButton clearButton;

    public AgeInputDialog(Activity activity, Button targetButton) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.targetButton = targetButton;
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shown only while the field has text, so tapping clear hides it again through this
            // watcher.
            if(s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inputText.setText("");
        }
    };

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EditText txt = findViewById(R.id.popup_input_text);
            String age = txt.getText().toString().trim();
            // Empty input warns without any parsing, because || stops at the first true test.
            // Otherwise the trimmed value must lie within 7 to 120 inclusive, so "6" and "121"
            // warn and "7" is accepted.
            if (age.equals("") || Integer.valueOf(age) < 7 || Integer.valueOf(age) > 120) {
                String msg = activity.getString(R.string.my_page_age_change_fail);
                BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, msg, null);
            } else {
                // The trimmed text is written back rather than the parsed number, so " 007 "
                // becomes "007".
                targetButton.setText(age);
                dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_user_age_input);

        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(this.closeClickListener);

        inputText = findViewById(R.id.popup_input_text);
        // setText runs before the watcher is added and before clearButton is assigned. Adding the
        // watcher first would fire it while clearButton is still null. The clear button then
        // starts hidden even when the prefilled text is not empty.
        inputText.setText(targetButton.getText().toString());
        inputText.addTextChangedListener(textWatcher);

        clearButton = findViewById(R.id.text_delete_btn);
        clearButton.setOnClickListener(this.clearClickListener);
        clearButton.setVisibility(View.INVISIBLE);

        Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(this.confirmClickListener);
    }

    private void hideSystemBars(AppCompatDialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
