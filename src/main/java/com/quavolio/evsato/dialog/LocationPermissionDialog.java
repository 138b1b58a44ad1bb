/*
 * Builds an AlertDialog around a custom guide layout whose single confirm button first closes the
 * dialog and then forwards the click to a listener given to newInstance. The button's font is
 * picked from the app's locale language. The window background is made transparent, so only the
 * inflated layout's own shapes are visible. The listener lives only on the instance created by
 * newInstance.
 */
package com.quavolio.evsato.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

public class LocationPermissionDialog extends DialogFragment {
    /**
     * Held per instance; it is not restored when the system recreates the fragment.
     */
    private View.OnClickListener confirmListener;

    private void handleConfirm(View v) {
        // The listener is null when the fragment was recreated by the system; then the dialog
        // only dismisses.
        dismiss();
        if (confirmListener != null)
            confirmListener.onClick(v);
    }

    /**
     * newInstance is the only place that sets the listener, so a fragment built another way
     * confirms by just dismissing.
     */
    public static LocationPermissionDialog newInstance(View.OnClickListener listener) {
        LocationPermissionDialog dialog = new LocationPermissionDialog();
        dialog.confirmListener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent, so the layout root's own layout parameters are not applied
        // until the builder places the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_location_permission_guide, null);

        Button confirmButton = view.findViewById(R.id.btn_confirm);
        // The language lookup picks one of three fonts: one for en, one for ko, and the third for
        // any other language.
        if(EvsaToUtils.getLocaleLanguage(getActivity()).equals("en")) {
            confirmButton.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.bariol_bold_webfont));
        } else if(EvsaToUtils.getLocaleLanguage(getActivity()).equals("ko")){
            confirmButton.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.nanum_square_round_bb));
        } else {
            confirmButton.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.rounded_mgenplus_2p_bold));
        }
        // The lambda defers to handleConfirm, which dismisses before calling the listener.
        confirmButton.setOnClickListener(v -> handleConfirm(v));

        builder.setView(view);

        Dialog dialog = builder.create();

        // Without a transparent window background, the AlertDialog's default frame would show
        // around the custom layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only outside taps are blocked; the fragment's cancelable setting is left as is, so back
        // can still cancel.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        Window window = getDialog().getWindow();

    }
}
