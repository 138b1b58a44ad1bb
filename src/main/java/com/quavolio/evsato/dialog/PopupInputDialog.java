/*
 * Edits the text of a caller-owned button in a dimmed popup. The field is prefilled from the
 * button, and a clear icon shows only while the field has text. Confirm copies the trimmed text
 * back to the button and dismisses. Empty or whitespace-only input brings up a warning message and
 * keeps the popup open. Close, clear and confirm share lastClickTime, so taps on any of them less
 * than a second apart count once.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.unicor.R;

public class PopupInputDialog extends Dialog {
    private Activity activity;
    private Button targetButton;

    private long lastClickTime = 0L;

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            else lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };

    /**
     * The same view as the EditText looked up again in the confirm handler, where a local string
     * of the same name shadows this field.
     */
    private TextView inputText;
    private ImageButton clearButton;
    /**
     * Only afterTextChanged does anything; it keeps the clear icon in step with whether the field
     * has text.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
           // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift when
           // text appears or disappears.
           if(editable.length() > 0) {
               clearButton.setVisibility(View.VISIBLE);
           } else {
               clearButton.setVisibility(View.INVISIBLE);
           }
        }
    };

    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            else lastClickTime = SystemClock.elapsedRealtime();

            // Clearing the field fires the watcher, which hides the clear icon.
            inputText.setText("");
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            else lastClickTime = SystemClock.elapsedRealtime();

            EditText editText = findViewById(R.id.popup_input_text);
            // Trimmed before checking, so "  Front door " is stored as "Front door" and "   "
            // counts as empty.
            String inputText = editText.getText().toString().trim();

            // On empty input the popup stays open and the target button keeps its old text.
            if(inputText.equals("")) {
                String messageStr = activity.getString(R.string.door_register_finish_door_name_hint);
                BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, messageStr, null);
            } else {
                targetButton.setText(inputText);
                dismiss();
            }
        }
    };

    public PopupInputDialog(Activity activity, Button targetButton) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.targetButton = targetButton;
    }

    private void hideSystemUi(AppCompatActivity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_popup_input);

        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        clearButton = findViewById(R.id.text_delete_btn);
        clearButton.setOnClickListener(clearClickListener);
        // Hidden to start; the prefill below shows it again when the button already has text.
        clearButton.setVisibility(View.INVISIBLE);

        inputText = findViewById(R.id.popup_input_text);
        // The watcher is attached before the prefill, so setting the text updates the clear icon
        // right away.
        inputText.addTextChangedListener(inputWatcher);
        inputText.setText(targetButton.getText().toString());

        Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);
    }
}
