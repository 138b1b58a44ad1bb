/*
 * Shows two choice buttons and a close icon. Each choice button runs a handler the caller passes
 * to the constructor. Those handlers are attached directly, so the dialog stays open after a
 * choice unless the handler dismisses it.
 */
package com.quavolio.evsato.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.quavolio.unicor.R;

public class BridgeRegisterChoiceDialog extends Dialog {

    private View.OnClickListener deviceClickListener;
    private View.OnClickListener swClickListener;

    /**
     * Unlike the other dialogs here, close has no 1000 ms debounce and sends no callback.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public BridgeRegisterChoiceDialog(Activity activity, View.OnClickListener deviceClickListener, View.OnClickListener swClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.deviceClickListener = deviceClickListener;
        this.swClickListener = swClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key cannot close the dialog. Only the close icon or the caller's handlers can.
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_bridge_register_choice);

        ImageButton closeImageButton = findViewById(R.id.popup_close_icon);
        closeImageButton.setOnClickListener(closeClickListener);

        Button deviceBtn = (Button) findViewById(R.id.bridge_register_choice_device_btn);
        deviceBtn.setOnClickListener(deviceClickListener);

        Button swBtn = (Button) findViewById(R.id.bridge_register_choice_sw_btn);
        swBtn.setOnClickListener(swClickListener);
    }
}
