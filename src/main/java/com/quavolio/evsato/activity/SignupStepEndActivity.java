/*
 * Shows the last sign-up screen. On creation it turns on auto-login and push-service use in
 * UserPrefs, then waits for the next button, which opens GuideMainActivity and closes this screen.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.unicor.R;

public class SignupStepEndActivity extends StatusBarPermissionActivity {
    private Button nextButton;

    protected Intent nextIntent = null;

    /**
     * Clicks within one second of the last accepted click are ignored, which stops a double tap
     * from opening the guide twice.
     */
    private long lastClickTime = 0;

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.signupend_next_button) {
                goToNext(nextIntent);
            }
        }
    };

    private void initViews() {
        nextButton = findViewById(R.id.signupend_next_button);
        nextButton.setOnClickListener(nextClickListener);
    }

    /**
     * Finishing after startActivity takes this screen off the back stack, so back cannot return to
     * it.
     */
    public void goToNext(Intent nextIntent) {
        startActivity(nextIntent);
        overridePendingTransition(0, 0);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_stepend);

        initViews();

        // Both preferences are saved as soon as the screen is created, before the user presses the
        // button.
        UserPrefs.getInstance(getApplicationContext()).setAutoLogin(true);
        UserPrefs.getInstance(getApplicationContext()).setPushServiceUse(true);

        // Built once here and reused by every accepted click.
        nextIntent = new Intent(SignupStepEndActivity.this, GuideMainActivity.class);
    }
}
