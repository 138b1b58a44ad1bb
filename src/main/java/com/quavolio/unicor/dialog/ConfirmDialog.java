/*
 * Shows a yes/no confirmation in a dimmed, non-cancelable popup, with a mark chosen by DialogType
 * and the message set through AppUtils.letterSpacingView. The yes and no buttons run only the
 * listeners the caller supplies. The dialog stays open until the caller calls close or dismiss.
 */
package com.quavolio.unicor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.unicor.R;
import com.quavolio.unicor.util.AppUtils;

public class ConfirmDialog extends Dialog {
    private DialogType dialogType;
    private String message;
    private View.OnClickListener yesClickListener;
    private View.OnClickListener noClickListener;

    public ConfirmDialog(Activity activity, DialogType dialogType, String message, View.OnClickListener _yesClickListener, View.OnClickListener _noClickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.dialogType = dialogType;
        this.message = message;
        this.yesClickListener = _yesClickListener;
        this.noClickListener = _noClickListener;
    }

    /**
     * Lets the caller dismiss the dialog, for instance from its yes or no listener, because the
     * buttons do not dismiss it themselves.
     */
    public void close() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setCancelable(false);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_popup_confirm);

        ImageView dialogMark = findViewById(R.id.popup_mark);

        // INFORMATION and WARRING each get their own mark, and any other DialogType value shows
        // the information mark.
        switch (dialogType) {
            case INFORMATION:
                dialogMark.setImageResource(R.drawable.comm_popup_mark_information);
                break;
            case WARRING:
                dialogMark.setImageResource(R.drawable.comm_popup_mark_warring);
                break;
            default:
                dialogMark.setImageResource(R.drawable.comm_popup_mark_information);
                break;
        }

        TextView messageTV = findViewById(R.id.popup_message);
        AppUtils.letterSpacingView(messageTV, this.message);

        Button yesButton = findViewById(R.id.popup_warring_yes_button);
        Button noButton = findViewById(R.id.popup_warring_no_button);
        // The listeners are attached unchanged, so a tap runs only the caller's code.
        yesButton.setOnClickListener(this.yesClickListener);
        noButton.setOnClickListener(this.noClickListener);
    }
}
