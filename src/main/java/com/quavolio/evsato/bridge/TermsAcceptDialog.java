/*
 * Shows a terms dialog with an agreement checkbox, a confirm button and a close icon. Each
 * checkbox click stores its checked state as a Boolean tag on the confirm button, and the tag
 * starts at false. The caller's confirm handler gets that button as its view, so it can read
 * getTag() to see whether the user agreed. The dialog never blocks or dismisses on confirm by
 * itself. Close dismisses after a 1000 ms debounce.
 */
package com.quavolio.evsato.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.quavolio.unicor.R;

public class TermsAcceptDialog extends Dialog {
    private Activity activity;
    /**
     * Kept as a field so the checkbox handler can write the agreement flag onto it.
     */
    private Button confirmButton;
    private long lastClickTime = 0L;

    /**
     * Supplied by the caller and attached directly, so any gating on the checkbox must happen
     * inside it.
     */
    private View.OnClickListener confirmClickListener;


    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };

    View.OnClickListener guideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        }
    };

    View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because this handler is attached only to the agreement checkbox.
            CheckBox checkBox = (CheckBox) v;

            // The tag is an autoboxed Boolean that mirrors the checkbox after each click. Two
            // clicks take it from false to true and back to false.
            confirmButton.setTag(checkBox.isChecked());
        }
    };

    /**
     * The dialog does not dismiss on confirm, so clickListener must close it when the caller is
     * done.
     */
    public TermsAcceptDialog(Activity activity, View.OnClickListener clickListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.confirmClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_bridge_user_accept_terms);

        ImageButton closeImageButton = findViewById(R.id.popup_close_icon);
        closeImageButton.setOnClickListener(closeClickListener);

        Button guideButton = findViewById(R.id.dialog_bridge_user_guide_title_btn);
        guideButton.setOnClickListener(guideClickListener);

        CheckBox checkBox = findViewById(R.id.dialog_bridge_user_guide_confirm_check);
        checkBox.setOnClickListener(checkClickListener);

        confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);

        // The default is set in code, so the tag reads false until the checkbox is clicked,
        // whatever state the layout gives the checkbox.
        confirmButton.setTag(false);
    }
}
