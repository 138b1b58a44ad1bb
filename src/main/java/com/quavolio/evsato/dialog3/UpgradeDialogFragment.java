/*
 * Shows a store-upgrade prompt that only its two actions can close, since back presses and outside
 * touches are turned off. The not-now action adds one to the stored upgrade view count and closes.
 * The update action opens the app's store page, reports GO_TO_PLAY_STORE to the upgrade server and
 * closes at once, without the delay the promotion dialog uses.
 */
package com.quavolio.evsato.dialog3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.upgrade.server.ResultCallback;
import com.quavolio.evsato.upgrade.server.UpgradeApiClient;
import com.quavolio.evsato.upgrade.server.message.ActionType2;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.unicor.R;

public class UpgradeDialogFragment extends DialogFragment {

    /**
     * Sends the store-visit action count in the background without awaiting the result. Success
     * does nothing, and a failure only logs the action name and the error text.
     */
    private void recordPlayStoreCall() {
        final String actionName = ActionType2.GO_TO_PLAY_STORE.toString();
        UpgradeApiClient.getInstance(getContext())
                .sendCallCount(actionName, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onFail(String s) {
                        AppLogger.logDebug("increaseCallCountCall " + actionName + " s = " + s);
                    }
                });
    }

    /**
     * Adds one to the stored upgrade view count for each decline, then closes.
     */
    private void onNotNowClicked(View v) {
        UserPrefs.getInstance(getContext()).incrementUpgradeViewCnt();
        dismiss();
    }

    private void onUpdateClicked(View v) {
        UserPrefs userPrefs = UserPrefs.getInstance(getContext());
        // Accepting sets the count straight to three instead of incrementing, then opens the store
        // page, records the call and dismisses without delay.
        userPrefs.setUpgradeViewCntToThree();

        openPlayStore();
        // recordPlayStoreCall reads getContext(), so it runs before dismiss() starts detaching the
        // fragment.
        recordPlayStoreCall();
        dismiss();
    }

    public static UpgradeDialogFragment newInstance() {
        return new UpgradeDialogFragment();
    }

    /**
     * Starts ACTION_VIEW on the store's web URI for the app's package; an installed store app or a
     * browser resolves it.
     */
    private void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.evsato.evsato"));
        startActivity(intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent and attached by AlertDialog.Builder.setView, the same
        // construction the promotion dialog uses.
        View view = inflater.inflate(R.layout.dialog_upgrade_play_store_dialog_fragment_layout, null);

        // Back presses do not cancel; with setCanceledOnTouchOutside(false) below, only the two
        // buttons close the dialog.
        setCancelable(false);

        TextView notNowView = view.findViewById(R.id.notNowView);
        Button updateButton = view.findViewById(R.id.create_add_btn);
        notNowView.setOnClickListener((v) -> onNotNowClicked(v));
        updateButton.setOnClickListener((v) -> onUpdateClicked(v));

        builder.setView(view);

        Dialog dialog = builder.create();
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
