/*
 * Lets the user pick male or female and writes the result back onto a caller-owned button, storing
 * tag 1 with the male label or tag 2 with the female label. When the dialog is created, the
 * button's current tag seeds the radio state, so reopening shows the last pick. Every click
 * handler here reads and updates the shared lastClickTime. Because of that, a tap on any control
 * within one second of an accepted tap is ignored.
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
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

public class GenderChoiceDialog extends Dialog {
    private Activity activity;

    private Button genderButton;
    /**
     * Both radios are looked up in onCreate and recoloured together by each radio's click handler.
     */
    RadioButton maleRadio, femaleRadio;

    private long lastClickTime = 0L;

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The one-second window is shared: for example, confirming 0.5 s after tapping a radio
            // does nothing and must be repeated.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            else lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            else lastClickTime = SystemClock.elapsedRealtime();

            // Only the male radio is tested; if it is unchecked, including when neither radio is
            // checked, the result is recorded as female with tag 2.
            RadioButton radioButton = findViewById(R.id.gender_male);
            if(radioButton.isChecked()) {
                genderButton.setTag(1);
                genderButton.setText(R.string.radio_title_gender_male);
            } else {
                genderButton.setTag(2);
                genderButton.setText(R.string.radio_title_gender_female);
            }

            dismiss();
        }
    };

    /**
     * The button passed in is both the source of the initial choice and the target of the result.
     */
    public GenderChoiceDialog(Activity activity, Button genderButton) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.genderButton = genderButton;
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

        setContentView(R.layout.dialog_user_gender_choice);

        ImageButton closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        maleRadio = findViewById(R.id.gender_male);
        maleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radio's own checked state still changes on a fast second tap, but this
                // debounce skips the recolouring for that tap.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                else lastClickTime = SystemClock.elapsedRealtime();

                // Both radios are recoloured so their text colour matches their new checked
                // states.
                EvsaToUtils.applyRadioButtonTextColor(maleRadio);
                EvsaToUtils.applyRadioButtonTextColor(femaleRadio);
            }
        });
        femaleRadio = findViewById(R.id.gender_female);
        femaleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                else lastClickTime = SystemClock.elapsedRealtime();

                EvsaToUtils.applyRadioButtonTextColor(maleRadio);
                EvsaToUtils.applyRadioButtonTextColor(femaleRadio);
            }
        });

        // With no tag yet the choice defaults to male; a tag that is not an Integer makes the cast
        // throw.
        int gender = 1;
        if(genderButton.getTag() != null) {
            gender = (int) genderButton.getTag();
        }

        // A tag other than 1 or 2 leaves both radios unchecked, and confirming from that state
        // records female.
        maleRadio.setChecked(gender == 1);
        femaleRadio.setChecked(gender == 2);

        // Initial colouring after the checked states are set, since no click has happened yet.
        EvsaToUtils.applyRadioButtonTextColor(maleRadio);
        EvsaToUtils.applyRadioButtonTextColor(femaleRadio);

        Button confirmButton = findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);
    }
}
