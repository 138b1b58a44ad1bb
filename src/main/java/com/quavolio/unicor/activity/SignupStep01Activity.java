/*
 * Collects agreement to three terms, two required and one optional, before the next signup screen.
 * onCreate fills a RegisterUserData. goToNextStep then stores the agreement bits and language
 * code, builds nextIntent for step 02 or step 04, and passes it to nextStepProcess. That gate
 * shows an inline message while a required box is unchecked, and a confirm dialog when only the
 * optional box is unchecked; the dialog's proceed button reuses nextIntent. The total box and the
 * three term boxes are kept in step in both directions.
 */
package com.quavolio.unicor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.unicor.R;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.util.AppUtils;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.type.AuthType;

/**
 * Terms agreement step. It is reached either without extras, for a EvsaTo account, or with an
 * AuthSignInData extra, for an external sign-in. It then forwards both data objects to the next
 * step.
 */
public class SignupStep01Activity extends BaseBarColorActivity {

    private ImageButton backButton;

    private CheckBox totalCheckBox;

    private TextView serviceTitleView;
    private ImageView serviceRightIcon;
    private CheckBox serviceCheckBox;

    private TextView privacyTitleView;
    private ImageView privacyRightIcon;
    private CheckBox privacyCheckBox;

    private TextView locationTitleView;
    private ImageView locationRightIcon;
    private CheckBox locationCheckBox;

    private RelativeLayout failMsgLayout;

    protected Button nextButton;

    /**
     * Set by goToNextStep before the confirm dialog can appear, so proceedClickListener starts the
     * same intent that nextStepProcess gated.
     */
    protected Intent nextIntent = null;

    /**
     * Used only by the confirm dialog's two buttons: a press on either within 1000 ms of the last
     * accepted press is ignored.
     */
    private long lastClickTime = 0;

    /**
     * Null unless the screen was started with an AuthSignInData extra.
     */
    AuthSignInData authSignInData;
    /**
     * Created in onCreate, where its auth type is set; its agreement mask and language code are
     * set on each Next press.
     */
    RegisterUserData registerUserData;

    /**
     * The terms views share checkClickListener, which tells them apart by view id.
     */
    private void bindViews() {
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        totalCheckBox = findViewById(R.id.signup01_total_check);
        totalCheckBox.setOnClickListener(checkClickListener);

        serviceTitleView = findViewById(R.id.signup01_service_title);
        serviceTitleView.setOnClickListener(checkClickListener);

        serviceRightIcon = findViewById(R.id.signup01_service_right_icon);
        serviceRightIcon.setOnClickListener(checkClickListener);

        RelativeLayout serviceLayout = findViewById(R.id.signup01_service_layout);
        serviceLayout.setOnClickListener(checkClickListener);

        serviceCheckBox = findViewById(R.id.signup01_service_check);
        serviceCheckBox.setOnClickListener(checkClickListener);

        privacyTitleView = findViewById(R.id.signup01_privacy_title);
        privacyTitleView.setOnClickListener(checkClickListener);

        privacyRightIcon = findViewById(R.id.signup01_privacy_right_icon);
        privacyRightIcon.setOnClickListener(checkClickListener);

        privacyCheckBox = findViewById(R.id.signup01_privacy_check);
        privacyCheckBox.setOnClickListener(checkClickListener);

        locationTitleView = findViewById(R.id.signup01_location_title);
        locationTitleView.setOnClickListener(checkClickListener);

        locationRightIcon = findViewById(R.id.signup01_location_right_icon);
        locationRightIcon.setOnClickListener(checkClickListener);

        locationCheckBox = findViewById(R.id.signup01_location_check);
        locationCheckBox.setOnClickListener(checkClickListener);

        failMsgLayout = findViewById(R.id.signup01_fail_msg_layout);
        // Starts hidden; only nextStepProcess shows it, when a required term is unchecked. Any box
        // change hides it again.
        failMsgLayout.setVisibility(View.GONE);

        nextButton = findViewById(R.id.signup01_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextStep();
            }
        });

        AppUtils.setButtonStyle(getApplicationContext(), nextButton);

    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the top-left button is matched; any other id has no effect.
            switch (v.getId()) {
                case R.id.top_menu_left_button:
                    finish();
                    break;
            }
        }
    };

    View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A CheckBox has already toggled when its click listener runs, so isChecked gives the
            // new state.
            if (v.getId() == R.id.signup01_total_check) {
                syncAllChecks();
            }

            if (v.getId() == R.id.signup01_service_check
                    || v.getId() == R.id.signup01_privacy_check
                    || v.getId() == R.id.signup01_location_check) {
                updateTotalCheck();
            }

            // Tapping a title or arrow opens that term's page instead of toggling its box.
            if (v.getId() == R.id.signup01_service_title
                    || v.getId() == R.id.signup01_service_right_icon) {
                openServiceTerms();
            }

            if (v.getId() == R.id.signup01_privacy_title
                    || v.getId() == R.id.signup01_privacy_right_icon) {
                openPrivacyTerms();
            }

            if (v.getId() == R.id.signup01_location_title
                    || v.getId() == R.id.signup01_location_right_icon) {
                openLocationTerms();
            }

            if (v.getId() == R.id.signup01_next_button) {
                nextStepProcess(nextIntent);
            }
        }
    };

    private void openLocationTerms() {
        String title = locationTitleView.getText().toString();
        String url = getString(R.string.signup01_terms_location_link);
        openWebView(title, url);
    }

    private void openPrivacyTerms() {
        String title = privacyTitleView.getText().toString();
        String url = getString(R.string.signup01_terms_privacy_link);
        openWebView(title, url);
    }

    private void openServiceTerms() {
        String title = serviceTitleView.getText().toString();
        String url = getString(R.string.signup01_terms_service_link);
        openWebView(title, url);
    }

    /**
     * Location is not required here; nextStepProcess handles it with a confirm dialog.
     */
    private boolean areRequiredTermsChecked() {
        return (serviceCheckBox.isChecked() && privacyCheckBox.isChecked());
    }

    private void goToNextStep() {

        // Read at press time, so the mask and language match the boxes and settings at the moment
        // Next is pressed.
        registerUserData.setAgreementMask(getAgreementMask());
        registerUserData.setLanguageCode(AppUtils.getLanguageCode(this));

        // EvsaTo accounts continue to step 02; any external sign-in type goes straight to step 04.
        if(registerUserData.getAuthType() == AuthType.EVSATO) {
            nextIntent = new Intent(this, SignupStep02Activity.class);
        }else{
            nextIntent = new Intent(this, SignupStep04Activity.class);
        }

        // authSignInData is null for EvsaTo accounts, so step 02 receives a null extra here.
        nextIntent.putExtra("AuthSignInData", authSignInData);
        nextIntent.putExtra("RegisterUserData", registerUserData);

        nextStepProcess(nextIntent);
    }

    /**
     * The total box's new state is copied to all three boxes. For example, checking it while only
     * service is checked also checks privacy and location.
     */
    private void syncAllChecks() {
        failMsgLayout.setVisibility(View.GONE);

        boolean totalChecked = totalCheckBox.isChecked();

        serviceCheckBox.setChecked(totalChecked);
        privacyCheckBox.setChecked(totalChecked);
        locationCheckBox.setChecked(totalChecked);
    }

    /**
     * For example, with service and privacy checked but location not, the total box ends
     * unchecked.
     */
    private void updateTotalCheck() {
        failMsgLayout.setVisibility(View.GONE);

        if (serviceCheckBox.isChecked() && privacyCheckBox.isChecked()
                && locationCheckBox.isChecked()) {
            totalCheckBox.setChecked(true);
        } else {
            totalCheckBox.setChecked(false);
        }
    }

    protected int getAgreementMask(){
        // Bits 0 and 1 are always set, because the intent carrying this mask only starts once
        // nextStepProcess has seen both required boxes checked. A checked location box adds bit 2,
        // so 3 (binary 011) becomes 7 (binary 111).
        int agreement = 0;

        // Bit 0: 필수 서비스 이용약관
        // Bit 1: 필수 개인정보 수집 및 이용동의
        // Bit 2: 개인위치정보 수집 및 이용동의
        agreement =  locationCheckBox.isChecked() ? 7 : 3;
        return  agreement;
    }

    protected void nextStepProcess(Intent intent) {
        // For example, with service and privacy checked and location unchecked, the confirm dialog
        // appears, and proceeding sends mask 3.
        if (!areRequiredTermsChecked()) {
            failMsgLayout.setVisibility(View.VISIBLE);
        } else {
            if (locationCheckBox.isChecked()) {

                startNextActivity(intent);

            } else {
                String msg = getString(R.string.signup01_msg_terms_location_not_check);

                showConfirmDialog(msg, DialogType.WARRING, proceedClickListener, cancelClickListener);
            }
        }
    }

    View.OnClickListener proceedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            // nextIntent is set here, since the dialog is only shown from nextStepProcess after
            // goToNextStep has built it.
            startNextActivity(nextIntent);
            closeConfirmDialog();
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            closeConfirmDialog();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_step01);

        bindViews();

        registerUserData = new RegisterUserData();

        // The extra decides the path: an external sign-in copies its fields, and otherwise the
        // auth type is EVSATO, which goToNextStep routes to step 02.
        if(getIntent().getSerializableExtra("AuthSignInData") != null) {
            //External account sign-in
            authSignInData = (AuthSignInData) getIntent().getSerializableExtra("AuthSignInData");
            applyAuthData(authSignInData);
        }else{
            //EvsaTo account
            registerUserData.setAuthType(AuthType.EVSATO);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void openWebView(String title, String url) {
        // The page title and address are passed as the Title and Url extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Url", url);

        startActivity(intent);
    }

    private void startNextActivity(Intent intent) {
        startActivity(intent);
        // A transition of 0, 0 starts the next screen without animation. This activity is not
        // finished, so Back returns to the terms.
        overridePendingTransition(0, 0);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * The ID token becomes the external service access token and the email becomes the account.
     */
    private void applyAuthData(AuthSignInData data) {
        registerUserData.setAuthType(data.getAuthType());
        registerUserData.setExtServiceAccessToken(data.getToken());
        registerUserData.setAccount(data.getEmail());
        registerUserData.setName(data.getName());
        registerUserData.setPhotoUrl(data.getPhotoUrl());
    }
}
