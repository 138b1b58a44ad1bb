/*
 * Shows a message with a type-dependent icon and a single confirm button. The constructor stores
 * the type, text and optional listener; onCreate applies them. Without a listener, the button
 * dismisses the popup. With a listener, the caller's code runs instead and the popup stays until
 * something calls close() or dismiss().
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

public class PopupInformationDialog extends Dialog {
    /**
     * Must not be null, since switching on a null enum value throws in onCreate.
     */
    private MessageType type;
    private String message;
    private View.OnClickListener confirmClickListener = null;

    private long lastClickTime = 0L;

    public PopupInformationDialog(Activity activity, MessageType type, String message, View.OnClickListener listener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.type = type;
        this.message = message;
        this.confirmClickListener = listener;
    }

    /**
     * Public wrapper that callers can use, for example from their own confirm listener, to close
     * the popup.
     */
    public void close() {
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_popup_information);

        ImageView popupMark = findViewById(R.id.popup_mark);
        // Only WARRING gets the warning mark; INFORMATION and any other value get the information
        // mark.
        switch(this.type) {
            case INFORMATION:
                popupMark.setImageResource(R.drawable.comm_popup_mark_information);
                break;
            case WARRING:
                popupMark.setImageResource(R.drawable.comm_popup_mark_warring);
                break;
            default:
                popupMark.setImageResource(R.drawable.comm_popup_mark_information);
                break;
        }

        // The message goes through the spacing helper rather than being set directly on the
        // TextView.
        EvsaToUtils.setTextViewSpaced((TextView) findViewById(R.id.popup_message), this.message);



        Button confirmButton = findViewById(R.id.popup_confirm_button);
        // A caller's listener replaces the default dismissal rather than running alongside it.
        if(confirmClickListener == null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            confirmButton.setOnClickListener(confirmClickListener);
        }
    }
}
