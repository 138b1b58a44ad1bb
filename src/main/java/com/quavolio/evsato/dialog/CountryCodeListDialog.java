/*
 * Lets the user pick one country from a searchable list and hands the picked entry's code and dial
 * code to the listener. onCreate loads the entries from a new CountryList and gives that same list
 * to a SearchableAdapter, so the adapter and the confirm handler share the entries and their
 * checked flags. The find button filters the adapter by the typed text. Confirm reports the first
 * checked entry and closes, or shows a warning and stays open. The find and confirm buttons share
 * one debounce timestamp.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.door.CountryEntry;
import com.quavolio.evsato.door.CountryList;
import com.quavolio.evsato.door.SearchableAdapter;
import com.quavolio.unicor.R;

import java.util.List;

/**
 * Picks one country from CountryList and reports its code and dial code through the listener.
 */
public class CountryCodeListDialog extends Dialog {
    /**
     * Filled in onCreate and is null before that, so the confirm handler only works once the
     * dialog has been created.
     */
    private List<CountryEntry> countries;
    /**
     * Shared by the find and confirm handlers, so a tap on either within 1000 ms of the last
     * accepted tap on either is ignored. For example, find at 0 ms and then confirm at 600 ms
     * drops the confirm.
     */
    private long lastClickTime = 0;
    private Activity activity;
    private CountrySelectedListener callback;

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * The activity supplies the adapter's context and the warning text and host. The callback may
     * be null, and then a confirmed pick only closes the dialog.
     */
    public CountryCodeListDialog(Activity activity, CountrySelectedListener _callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.callback = _callback;
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            boolean checked = false;

            // Scans the full entry list in order, not only the filtered rows, and reports just the
            // first checked entry.
            for (CountryEntry country : countries) {
                if (country.isChecked()) {
                    if (callback != null) {
                        callback.onCountrySelected(country.getCode(), country.getDialCode());
                    }
                    checked = true;
                    break;
                }
            }

            if(!checked) {
                showWarning(activity);
            } else {
                dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Non-cancelable, so back and outside taps do nothing and only the close and confirm
        // buttons dismiss. The fresh LayoutParams dim the screen behind the dialog to 80%.
        this.setCancelable(false);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_popup_country_code_list);

        CountryList countryList = new CountryList();
        this.countries = countryList.getCountries();
        SearchableAdapter countryListAdapter = new SearchableAdapter(this.activity, R.layout.dialog_popup_country_code_list_item, this.countries);

        final ListView countryListView = findViewById(R.id.country_list);
        countryListView.setAdapter(countryListAdapter);

        ImageButton findButton = findViewById(R.id.popup_find_icon);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                // Filtering happens only when this button is tapped, not as the user types, and
                // the search field is looked up again on each tap.
                TextView txt = findViewById(R.id.popup_input_text);
                String countryName = txt.getText().toString();
                ((SearchableAdapter) countryListView.getAdapter()).getFilter().filter(countryName);
            }
        });

        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(this.closeClickListener);

        Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(this.confirmClickListener);
    }

    /**
     * Shows a warning-type message over the given activity through the application's shared
     * message dialog.
     */
    private void showWarning(Activity activity) {
        String message = activity.getString(R.string.dialog_country_warring_msg);
        BaseApplication.getInstance().showMessageDialog(activity, MessageType.WARRING, message, null);
    }

    private void hideSystemBars(AppCompatDialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public interface CountrySelectedListener {
        /**
         * isoCode receives getCode() and dialCode receives getDialCode().
         */
        void onCountrySelected(String isoCode, String dialCode);
    }
}
