/*
 * Presents a dimmed two-option popup for adding a door user: one button for a general user and one
 * for a temporary user, each bound to a caller-supplied listener. The constructor only stores the
 * listeners and onCreate wires them. A null listener falls back to plain dismissal. A caller's
 * listener fully replaces that, so it must dismiss the dialog itself if the popup should go away.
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

public class DoorUserAddChoiceDialog extends Dialog {
    private long lastClickTime = 0L;

    private View.OnClickListener generalListener;
    private View.OnClickListener tempUserListener;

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

    public DoorUserAddChoiceDialog(Activity activity, View.OnClickListener general, View.OnClickListener temp) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.generalListener = general;
        this.tempUserListener = temp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps are ignored, so the close icon or one of the two buttons
        // is the only way out.
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Only the dim-behind flag is set on the new attributes, giving an 80% darkening of the
        // screen under the popup.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_door_user_add_choice);

        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        Button qrBtn = findViewById(R.id.door_user_register_general_btn);
        // The local names qrBtn and serialBtn here hold the general and temporary user buttons of
        // this layout.
        if(generalListener != null) {
            qrBtn.setOnClickListener(generalListener);
        } else {
            qrBtn.setOnClickListener(dismissListener);
        }
        Button serialBtn = findViewById(R.id.door_user_register_temp_user_btn);
        if(tempUserListener != null) {
            serialBtn.setOnClickListener(tempUserListener);
        } else {
            serialBtn.setOnClickListener(dismissListener);
        }
    }
}
