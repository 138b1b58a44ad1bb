/*
 * Shows a message about a bridge in one of six layouts chosen by an integer type. The bridge's
 * name goes in the title. Types 1, 2, 3 and 5 show a confirm button whose label depends on the
 * type and whose click handler comes from the caller. Types 0 and 4 show the progress area and no
 * buttons. The close icon, when visible, only dismisses the dialog. The caller's confirm handler
 * is not wrapped, so it decides itself whether to dismiss.
 */
package com.quavolio.evsato.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.model.BridgeModel;

import java.util.Locale;

public class BridgeOtaDialog extends Dialog {
    private Activity activity;

    private String message;
    /**
     * Expected values are 0 to 5. Any other value matches no case, so the button label and
     * visibility stay as the layout inflates them.
     */
    private int type;
    private View.OnClickListener confirmClickListener;
    private CountDownTimer timer;
    private TextView messageView;
    private TextView timeView;
    private RelativeLayout progressLayout;
    private Button confirmButton;
    private BridgeModel bridge;
    private ImageButton closeButton;

    /**
     * bridge must not be null, because onCreate reads its name for the title. clickListener is
     * attached to the confirm button as-is.
     */
    public BridgeOtaDialog(Activity activity, String message, int type, BridgeModel bridge, View.OnClickListener clickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.message = message;
        this.type = type;
        this.confirmClickListener = clickListener;
        this.bridge = bridge;
    }

    private void startCountdown() {
        timeView.setVisibility(View.VISIBLE);

        if (timer != null) {
            timer.cancel();
        }

        timer = new CountDownTimer(121 * 1000, 1000) {
            private long countDownLeft = 120;

            @Override
            public void onTick(long l) {
                long min = (countDownLeft % 3600 / 60);
                long sec = countDownLeft % 60;

                String time = String.format(Locale.US, "%02d:%02d", min, sec);

                timeView.setText(time);
                countDownLeft--;
            }

            @Override
            public void onFinish() {
                timeView.setText("00:00");
                cancelCountdown();
            }
        };

        timer.start();
    }

    /**
     * Does nothing when no timer has been created.
     */
    protected void cancelCountdown() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together with types 0 and 4 hiding both buttons, this leaves no user action that closes
        // the dialog. Code holding a reference must call dismiss.
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.bridge_ota_layout);

        closeButton = findViewById(R.id.popup_close_icon);
        // Closing sends no callback to the caller.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        TextView titleView = findViewById(R.id.popup_title_txt);
        // The title is built from a fixed prefix plus the bridge name and is set through the
        // shared spacing helper.
        EvsaToUtils.setTextViewSpaced(titleView, "Bridge : " + bridge.getName());

        messageView = findViewById(R.id.message_view);
        messageView.setText(message);

        timeView = findViewById(R.id.ota_update_time_limit);

        progressLayout = findViewById(R.id.bridge_ota_request_info_progress_layout);

        confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);

        // Types 0 and 4 show the progress layout and hide both buttons
        switch (type) {
            // The cancel label is set even though this type hides the button.
            case 0:
                confirmButton.setText(R.string.button_title_cancel);
                progressLayout.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                break;
            case 1:
                confirmButton.setText(R.string.button_title_confirm);
                progressLayout.setVisibility(View.GONE);
                break;
            // Type 2 is the only type that labels the button with the update string. Types 1, 3
            // and 5 are identical confirm layouts.
            case 2:
                confirmButton.setText(R.string.bridge_ota_update_btn);
                progressLayout.setVisibility(View.GONE);
                break;
            case 3:
                confirmButton.setText(R.string.button_title_confirm);
                progressLayout.setVisibility(View.GONE);
                break;
            case 4:
                confirmButton.setText(R.string.button_title_cancel);
                progressLayout.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                break;
            case 5:
                confirmButton.setText(R.string.button_title_confirm);
                progressLayout.setVisibility(View.GONE);
                break;
        }
    }
}
