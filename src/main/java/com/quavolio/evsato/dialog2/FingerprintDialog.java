/*
 * Runs a fingerprint scan only while the dialog is started. onStart begins authentication with a
 * new CancellationSignal, and onStop cancels it. The system callback writes each result, hint or
 * error into the message text found in onCreate, which runs before onStart. Button taps are only
 * passed on to the listener, and nothing here dismisses the dialog.
 */
package com.quavolio.evsato.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavolio.unicor.R;

/**
 * Asks for a fingerprint before a protected screen opens. Each match or miss goes to
 * FingerprintListener.onResult; the caller closes the dialog (after a match, or on cancel or a
 * switch to the password).
 */
public class FingerprintDialog extends Dialog {

    /**
     * Set through setListener. While it is null, every event below is dropped.
     */
    public interface FingerprintListener {
        void onResult(boolean success);

        void onCancel();

        void onUsePassword();
    }

    private FingerprintListener listener;
    /**
     * Replaced on each onStart, and only the latest one is cancelled in onStop.
     */
    private CancellationSignal cancellationSignal;
    private TextView messageText;

    public FingerprintDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public void setListener(FingerprintListener listener) {
        this.listener = listener;
    }

    /**
     * Built once per dialog and reused by every authenticate call.
     */
    private final FingerprintManager.AuthenticationCallback authCallback = new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            messageText.setText(R.string.fingerprint_dialog_success);
            if (listener != null) listener.onResult(true);
        }

        @Override
        public void onAuthenticationFailed() {
            // A finger that does not match. The sensor keeps listening, so this can fire many
            // times in one scan.
            messageText.setText(R.string.fingerprint_dialog_fail);
            if (listener != null) listener.onResult(false);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            // Recoverable hints from the sensor, shown as given without telling the listener.
            messageText.setText(helpString);
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // The sensor stops after an error (too many tries, or our own cancel on close); the
            // password stays available.
            if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) messageText.setText(errString);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps do nothing, so the dialog closes only through the listener's own
        // code.
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_fingerprint);

        messageText = findViewById(R.id.fingerprint_message_txt);

        Button cancelButton = findViewById(R.id.fingerprint_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancel();
            }
        });

        Button passwordButton = findViewById(R.id.fingerprint_password_button);
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onUsePassword();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        FingerprintManager manager = getContext().getSystemService(FingerprintManager.class);
        // A cancelled signal stays cancelled, so each start needs a new one for onStop to cancel.
        cancellationSignal = new CancellationSignal();
        // There is no crypto object and the flags are 0. Every outcome comes back through
        // authCallback.
        manager.authenticate(null, cancellationSignal, 0, authCallback, null);
    }

    @Override
    protected void onStop() {
        // Null only if onStop runs before any onStart. Cancelling makes the system report
        // FINGERPRINT_ERROR_CANCELED, which authCallback keeps off the screen.
        if (cancellationSignal != null) cancellationSignal.cancel();
        super.onStop();
    }
}
