/*
 * Shows a dimmed guide popup with a single close button. A caller's listener takes over that
 * button when one is given. Otherwise the button dismisses the popup.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.quavolio.unicor.R;

public class GuideDoorlockTurnOnDialog extends Dialog {

    private View.OnClickListener closeListener;

    public GuideDoorlockTurnOnDialog(Activity activity, View.OnClickListener closeListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.closeListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps do not close this guide.
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The new attributes hold only the dim flag, darkening the screen behind by 80%.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_guide_doorlock_turn_on);

        ImageButton closeBtn = findViewById(R.id.guide_close_btn);
        // A supplied listener replaces dismissal, so the guide stays open unless that listener
        // closes it.
        if(closeListener != null) {
            closeBtn.setOnClickListener(closeListener);
        } else {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
