/*
 * Shows a promotion prompt as a dialog that back presses and outside touches cannot cancel, so it
 * closes only through its two actions. The not-now action adds one to the stored promotion view
 * count and closes at once. The promo action sets that count to three, opens a form in an external
 * app, reports the action to the upgrade server and closes a second later. When the dialog is
 * built, a configured word in the description is made bold.
 */
package com.quavolio.evsato.dialog3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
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

public class PromotionDialogFragment extends DialogFragment {

    /**
     * Reports the TELL_ME_MORE_AOS action to the upgrade server without waiting for the reply.
     * Success is ignored, and a failure only writes a debug log with the action name and the error
     * text, so the dialog flow never depends on this call.
     */
    private void recordPromotionView() {
        final String actionName = ActionType2.TELL_ME_MORE_AOS.toString();
        UpgradeApiClient
                .getInstance(getContext())
                .sendCallCount(actionName,new ResultCallback() {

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
     * Adds one to the stored promotion view count for each not-now tap, then closes.
     */
    private void onNotNowClicked(View v) {
        UserPrefs.getInstance(getContext()).incrementPromotionViewCnt();
        dismiss();
    }

    private void onPromoClicked(View v) {
        // Calls the preference setter that sets the count to three, instead of the increment that
        // not-now uses.
        UserPrefs.getInstance(getContext()).setPromotionViewCntToThree();
        openFormLink();
        recordPromotionView();
        // Unlike the upgrade dialog, dismiss is deferred by 1000 ms on this thread's looper, after the
        // link is opened and the count is sent. By then the opened page may have stopped the host
        // and saved its state, so the dismiss allows state loss.
        final Handler handler = new Handler();
        handler.postDelayed(() -> dismissAllowingStateLoss(), 1000);
    }

    /**
     * Builds the dialog with no arguments bundle; all of its content comes from the layout and
     * resources in onCreateDialog.
     */
    public static PromotionDialogFragment newInstance() {
        return new PromotionDialogFragment();
    }

    /**
     * Starts an ACTION_VIEW intent for the form's URI, leaving it to whichever installed app
     * handles that URI.
     */
    private void openFormLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://forms.gle/3c8KEdH9BYRnyhsd6"));
        startActivity(intent);
    }

    /**
     * Bolds the first occurrence of each of two substrings in the TextView's current text. indexOf
     * returns -1 for an absent substring, and that span is then skipped. For example, with the
     * text "Try Pro now" and s1 "Pro", i1 is 4 and e1 is 7, so characters 4 to 6 become bold. The
     * text is replaced by a new SpannableString built from a plain String, so any spans it already
     * had are dropped.
     */
    private void boldSubstrings(TextView tv, String s1, String s2) {
        String string = tv.getText().toString();
        int i1 = string.indexOf(s1), e1 = i1 + s1.length();
        int i2 = string.indexOf(s2), e2 = i2 + s2.length();
        SpannableString spanStr = new SpannableString(string);
        if(i1 > -1) {
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), i1, e1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(i2 > -1) {
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), i2, e2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spanStr);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflates with a null parent because AlertDialog attaches the view itself through
        // setView.
        View view = inflater.inflate(R.layout.dialog_promotion_dialog_fragment_layout, null);

        // Turns off back-press cancelling on the DialogFragment; together with
        // setCanceledOnTouchOutside(false) below, only the two buttons close the dialog.
        setCancelable(false);

        TextView tv1 = view.findViewById(R.id.tv_description_01);
        // The second substring is empty, and indexOf("") returns 0, so that span runs from 0 to 0
        // and covers no characters; only the configured word ends up bold.
        boldSubstrings(tv1, getString(R.string.promo_dialog_description_01_word), "");

        TextView notNowView = view.findViewById(R.id.notNowView);
        Button updateButton = view.findViewById(R.id.create_add_btn);
        // Both handlers read preferences through getContext(), so they rely on the fragment still
        // being attached when tapped.
        notNowView.setOnClickListener((v) -> onNotNowClicked(v));
        updateButton.setOnClickListener((v) -> onPromoClicked(v));

        builder.setView(view);

        Dialog dialog = builder.create();
        // A transparent window background lets only the inflated layout's own background be drawn,
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
