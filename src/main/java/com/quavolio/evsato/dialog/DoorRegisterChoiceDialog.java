/*
 * Shows a translucent, dimmed popup with a close icon and two choice buttons, each driven by a
 * click listener the caller passes to the constructor. The listeners are only stored at
 * construction and attached in onCreate. A null listener makes its button simply dismiss. A
 * non-null listener replaces dismissal entirely, so the popup stays open after that choice unless
 * the caller's listener closes it.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.quavolio.unicor.R;

public class DoorRegisterChoiceDialog extends Dialog {
    private long lastClickTime = 0L;

    private View.OnClickListener qrListener;
    private View.OnClickListener serialListener;

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public DoorRegisterChoiceDialog(Activity activity, View.OnClickListener qr, View.OnClickListener serial) {
        // The translucent no-title theme lets the inflated layout draw its own popup frame over
        // the activity.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.qrListener = qr;
        this.serialListener = serial;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With cancel disabled, the back key and taps outside do nothing; only the close icon or a
        // button can end the dialog.
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // A fresh LayoutParams carries just the dim flag, so the activity behind is darkened by
        // 0.8 of full black.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_popup_door_register_choice);

        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        Button qrBtn = findViewById(R.id.door_register_qr_button);
        // Each button falls back to dismissal independently, so one side can be handled by the
        // caller and the other just close.
        if(qrListener != null) {
            qrBtn.setOnClickListener(qrListener);
        } else {
            qrBtn.setOnClickListener(dismissListener);
        }
        Button serialBtn = findViewById(R.id.door_register_serial_button);
        if(serialListener != null) {
            serialBtn.setOnClickListener(serialListener);
        } else {
            serialBtn.setOnClickListener(dismissListener);
        }
    }
}
