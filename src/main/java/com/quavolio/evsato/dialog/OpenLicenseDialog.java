/*
 * Shows a dimmed, non-cancelable dialog built from the dialog_openlicense layout, whose only
 * actions close it through either the close button or the confirm button.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.quavolio.unicor.R;

public class OpenLicenseDialog extends Dialog {

    private long lastClickTime = 0;

    public OpenLicenseDialog(Activity activity){
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        // New params replace the window's attributes, so only the dim flag is set, and the content
        // behind is darkened by 0.8.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);

// 다이얼로그 화면 설정
        setContentView(R.layout.dialog_openlicense);

        ImageButton closeButton = (ImageButton)findViewById(com.quavolio.unicor.R.id.popup_close_icon);
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Prevent double clicks
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                dismiss();
            }
        });

        Button confirmButton = (Button)findViewById(com.quavolio.unicor.R.id.popup_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Unlike close, confirm has no double-tap guard and dismisses on every tap.
                dismiss();
            }
        });
    }
}
