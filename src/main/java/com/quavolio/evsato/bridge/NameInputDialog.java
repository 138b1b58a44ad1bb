/*
 * Two constructors set up the two ways of using the dialog. The first stores a TextView. The
 * second stores an initial name, a bridge id and a listener. The mode only picks the title and
 * hint strings. A text watcher shows the clear button only while the field holds text. Confirm
 * trims the input, warns on an empty name, then takes one of the two paths. In the server path,
 * the dialog is dismissed after every server callback, once the listener has been told the result.
 * Close and confirm share one lastClickTime for a 1000 ms debounce.
 */
package com.quavolio.evsato.bridge;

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

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.UpdateBridge;
import com.evsato.sdk.server20.type.ResultType;

/**
 * Asks for a name in one of two ways. With a text view (a bridge name button, My page's name),
 * confirm just writes the name onto it. Without one, the name is sent to the server for bridgeId
 * and the result goes to the listener.
 */
public class NameInputDialog extends Dialog {
    private Activity activity;

    /**
     * When set, this supplies the initial text and receives the confirmed name. It also stops the
     * server path from running.
     */
    private TextView button;
    /**
     * Used only when no text view is given. A null value leaves the field empty.
     */
    private String initialName;
    /**
     * Set only by the second constructor. With the first constructor it stays 0.
     */
    private long bridgeId;
    private NameResultListener listener;
    /**
     * Shared by the close and confirm handlers, so a tap on one blocks the other for 1000 ms.
     */
    private long lastClickTime = 0L;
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
    /**
     * Looked up by the same id that confirm later reads as an EditText.
     */
    private TextView inputView;
    private ImageButton deleteButton;
    private NameInputMode mode;
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE keeps the clear button's space in the layout, so the field's width does
            // not change as text comes and goes.
            if (s.length() > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };
    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting empty text fires the watcher, which hides the clear button again.
            inputView.setText("");
        }
    };
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            EditText editText = findViewById(R.id.popup_input_text);
            // Whitespace-only input trims to an empty string and triggers the warning. The trimmed
            // name is what gets shown or sent.
            String name = editText.getText().toString().trim();
            if (name.equals("")) {
                String message = activity.getString(R.string.bridge_name_change_hint);
                BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
            } else {
                // The text view takes precedence: its label is updated and no server call is made,
                // even if a listener is set.
                if (button != null) {
                    button.setText(name);
                    dismiss();
                } else {
                    // With neither a text view nor a listener, confirm does nothing and the dialog
                    // stays open.
                    if (listener != null) {
                        updateBridgeName(bridgeId, name);
                    }
                }
            }
        }
    };

    /**
     * Used for the text-view path. No listener is set unless setListener is called, and bridgeId
     * stays 0.
     */
    public NameInputDialog(Activity activity, TextView button, NameInputMode mode) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.button = button;
        this.mode = mode;
    }

    /**
     * Called only after confirm has checked that the listener is non-null. A failed call reports
     * (false, ""). A successful call counts only when the response's result type is SUCCESS, and
     * then returns the trimmed name. Every outcome dismisses the dialog after notifying the
     * listener. The dialog stays open while the request is pending.
     */
    private void updateBridgeName(long bridgeId, String name) {
        ApiServer20 api20 = ApiServer20.getInstance(activity, AppTypeProvider.getAppType());
        api20.updateBridge(bridgeId, name, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                listener.onResult(false, "");
                dismiss();
            }

            @Override
            public void onSuccess(Object object) {
                // The success object is cast to the update response type, and a different type
                // would throw here.
                UpdateBridge.Response response = (UpdateBridge.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    listener.onResult(true, name);
                } else {
                    listener.onResult(false, "");
                }
                dismiss();
            }
        });
    }

    public void setListener(NameResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_popup_input);

        ImageButton closeImageButton = findViewById(R.id.popup_close_icon);
        closeImageButton.setOnClickListener(closeClickListener);

        TextView titleTextView = findViewById(R.id.popup_input_title_view);
        // A null mode takes the else branch and shows the rename title, and the same holds for the
        // hint below.
        if (mode == NameInputMode.NEW) {
            titleTextView.setText(this.getContext().getResources().getString(R.string.bridge_name_input_title));
        } else {
            titleTextView.setText(this.getContext().getResources().getString(R.string.bridge_name_change_title));
        }

        deleteButton = findViewById(R.id.text_delete_btn);
        deleteButton.setOnClickListener(clearClickListener);
        // Starts hidden. It becomes visible only if the prefilled text below is non-empty.
        deleteButton.setVisibility(View.INVISIBLE);

        String text = "";

        if (button != null) {
            text = button.getText().toString();
        } else if (initialName != null) {
            text = initialName;
        }

        inputView = findViewById(R.id.popup_input_text);
        // The watcher is added before setText, so prefilled text immediately shows the clear
        // button.
        inputView.addTextChangedListener(textWatcher);
        inputView.setText(text);
        // Focuses the field so typing starts in it.
        inputView.requestFocus();

        if (mode == NameInputMode.NEW) {
            inputView.setHint(this.getContext().getResources().getString(R.string.bridge_name_input_hint_title));
        } else {
            inputView.setHint(this.getContext().getResources().getString(R.string.bridge_name_change_hint));
        }

        Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);
    }

    /**
     * Used for the server path. The listener is stored here, so confirm sends the name for this
     * bridgeId.
     */
    public NameInputDialog(Activity activity, String name, long bridgeId, NameResultListener listener, NameInputMode mode) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.initialName = name;
        this.bridgeId = bridgeId;
        this.listener = listener;
        this.mode = mode;
    }

    public interface NameResultListener {
        /**
         * success is false for both network failure and a non-SUCCESS result. name is empty
         * whenever success is false.
         */
        void onResult(boolean success, String name);
    }

    /**
     * Changes only the title and hint texts, not how confirm behaves.
     */
    public enum NameInputMode {
        NEW,
        RENAME
    }
}
