/*
 * Shows a bank number in a dimmed, non-cancelable popup, with a delete button wired to the
 * caller's listener. The close and confirm buttons only dismiss the dialog. A tap on delete runs
 * only the caller's listener, so closing after a delete is up to that listener.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.quavolio.unicor.R;

public class PassCodeConfirmDialog extends Dialog {

    private Button deleteButton;
    private String bankNumber;
    private View.OnClickListener deleteClickListener;
    private long lastClickTime = 0;

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public PassCodeConfirmDialog(Activity activity, String bankNumber, View.OnClickListener deleteClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        // Every capital F is removed before display, so "12FF" shows as "12". bankNumber must not
        // be null, since replace is called on it directly.
        this.bankNumber = bankNumber.replace("F", "");
        this.deleteClickListener = deleteClickListener;
    }

    private void hideSystemBars(AppCompatDialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCancelable(false);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_door_pass_code_confirm);

        ImageButton imageButton = findViewById(R.id.popup_close_icon);
        imageButton.setOnClickListener(this.closeClickListener);

        TextView bankText = findViewById(R.id.door_config_bank_number_view);
        bankText.setText(this.bankNumber);

        deleteButton = findViewById(R.id.door_config_bank_pass_code_del_btn);
        // The caller's listener is attached unchanged and runs with no debounce.
        deleteButton.setOnClickListener(this.deleteClickListener);

        Button confirmButton = findViewById(R.id.popup_confirm_button);

        // Confirm only closes the dialog, the same as the close icon.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
