/*
 * Runs the terms-agreement step of sign-up. onCreate fills a RegisterUserData from the incoming
 * AuthSignInData, or marks it EVSATO when none arrived. The check boxes keep the all-terms box and
 * the Next button in step with each other. Next records the agreement mask and language, builds
 * the following intent with both data extras, and calls goNext. goNext either shows an inline
 * failure message, starts the screen, or asks for confirmation when location consent is missing.
 */
package com.quavolio.evsato.activity;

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

import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.type.AuthType;

/**
 * Terms agreement step. Service and privacy terms are required, location is optional. Next routes
 * EVSATO sign-ups to SignupStep02Activity and external ones to SignupStep04Activity.
 */
public class SignupStep01Activity extends StatusBarPermissionActivity {

    private ImageButton topBackButton;
    protected Button nextButton;

    private CheckBox totalCheck;
    private CheckBox serviceCheck;
    private CheckBox privacyCheck;
    private CheckBox locationCheck;

    private TextView serviceTitle;
    private TextView privacyTitle;
    private TextView locationTitle;

    private ImageView serviceIcon;
    private ImageView privacyIcon;
    private ImageView locationIcon;

    private RelativeLayout failMsgLayout;

    /**
     * Built by submitSignup before goNext runs. nextClickListener starts it later from the confirm
     * dialog, so it holds the intent built by the latest Next tap.
     */
    protected Intent nextIntent = null;

    //클릭 타임중복 방지
    private long lastClickTime = 0;

    /**
     * authData stays null on the EVSATO path; registerData is created in onCreate before either is
     * read.
     */
    AuthSignInData authData;
    RegisterUserData registerData;

    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    View.OnClickListener topBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    /**
     * Shared by the check boxes, titles and arrow icons. Each branch tests different ids, so a
     * click runs at most one action.
     */
    View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.signup01_total_check) {
                // The all-terms box has already toggled when this runs, and its new state is
                // copied to all three terms boxes.
                toggleAllChecks();
            }
            if (v.getId() == R.id.signup01_service_check || v.getId() == R.id.signup01_privacy_check || v.getId() == R.id.signup01_location_check) {
                // A click on a single terms box recomputes the all-terms box from all three.
                syncTotalCheck();
            }

            // The title or the arrow icon opens that term in WebViewActivity, using the title's
            // text and the link from resources.
            if (v.getId() == R.id.signup01_service_title || v.getId() == R.id.signup01_service_right_icon) {
                openServiceTerms();
            }

            if (v.getId() == R.id.signup01_privacy_title || v.getId() == R.id.signup01_privacy_right_icon) {
                openPrivacyTerms();
            }

            if (v.getId() == R.id.signup01_location_title || v.getId() == R.id.signup01_location_right_icon) {
                openLocationTerms();
            }

            if (v.getId() == R.id.signup01_next_button) {
                goNext(nextIntent);
            }
        }
    };

    private void openLocationTerms() {
        openWebView(locationTitle.getText().toString(),
                this.getString(R.string.signup01_terms_location_link));
    }

    private void openPrivacyTerms() {
        openWebView(privacyTitle.getText().toString(),
                this.getString(R.string.signup01_terms_privacy_link));
    }

    private void openServiceTerms() {
        openWebView(serviceTitle.getText().toString(),
                this.getString(R.string.signup01_terms_service_link));
    }

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Same 1000 ms window as termsClickListener, sharing lastClickTime, so a double tap
            // starts at most one screen.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Starts the intent that submitSignup prepared with location unchecked, so its
            // agreement mask is 3.
            startNextActivity(nextIntent);
            initApp();
        }
    };

    View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Runs initApp only and starts no screen, so the user stays on the terms step to
            // change the location box.
            initApp();
        }
    };

    private void initViews() {

        topBackButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        topBackButton.setOnClickListener(topBackListener);

        totalCheck = (CheckBox) findViewById(R.id.signup01_total_check);
        totalCheck.setOnClickListener(checkListener);

        serviceTitle = (TextView) findViewById(R.id.signup01_service_title);
        serviceTitle.setOnClickListener(checkListener);

        serviceIcon = (ImageView) findViewById(R.id.signup01_service_right_icon);
        serviceIcon.setOnClickListener(checkListener);

        RelativeLayout serviceLayout = (RelativeLayout) findViewById(R.id.signup01_service_layout);
        serviceLayout.setOnClickListener(checkListener);

        serviceCheck = (CheckBox) findViewById(R.id.signup01_service_check);
        serviceCheck.setOnClickListener(checkListener);

        privacyTitle = (TextView) findViewById(R.id.signup01_privacy_title);
        privacyTitle.setOnClickListener(checkListener);

        privacyIcon = (ImageView) findViewById(R.id.signup01_privacy_right_icon);
        privacyIcon.setOnClickListener(checkListener);

        privacyCheck = (CheckBox) findViewById(R.id.signup01_privacy_check);
        privacyCheck.setOnClickListener(checkListener);

        locationTitle = (TextView) findViewById(R.id.signup01_location_title);
        locationTitle.setOnClickListener(checkListener);

        locationIcon = (ImageView) findViewById(R.id.signup01_location_right_icon);
        locationIcon.setOnClickListener(checkListener);

        locationCheck = (CheckBox) findViewById(R.id.signup01_location_check);
        locationCheck.setOnClickListener(checkListener);

        failMsgLayout = (RelativeLayout) findViewById(R.id.signup01_fail_msg_layout);
        failMsgLayout.setVisibility(View.GONE);

        nextButton = (Button) findViewById(R.id.signup01_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignup();
            }
        });

        // Next starts disabled until both required boxes are checked; applyButtonTextColor is
        // called after each enable change to restyle the text.
        nextButton.setEnabled(false);
        EvsaToUtils.applyButtonTextColor(getApplicationContext(), nextButton);
    }

    /**
     * Location is not part of this test; it only changes the mask and whether the confirm dialog
     * appears.
     */
    private boolean isAllRequiredChecked() {
        return  serviceCheck.isChecked() &&
                privacyCheck.isChecked();
    }

    private void submitSignup() {
        // Mask and language are read at tap time, so they reflect the boxes as they are when Next
        // is pressed.
        registerData.setAgreementMask(getAgreementMask());
        registerData.setLanguageCode(EvsaToUtils.getLocaleLanguage(this));

        // EVSATO means no external login data, so the account details are entered on
        // SignupStep02Activity. Other auth types already carry them and skip to
        // SignupStep04Activity.
        if (registerData.getAuthType() == AuthType.EVSATO) {
            nextIntent = new Intent(this, SignupStep02Activity.class);
        } else {
            nextIntent = new Intent(this, SignupStep04Activity.class);
        }
        // On the EVSATO path authData is null, so this extra is present but null.
        nextIntent.putExtra("AuthSignInData", authData);
        nextIntent.putExtra("RegisterUserData", registerData);

        goNext(nextIntent);
    }

    /**
     * Zero enter and exit animations make the screen switch instantly.
     */
    private void startNextActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Copies the auth type, the external token, the email (as the account), the name and the photo
     * URL. The expiration time is not copied.
     */
    private void applyAuthData(AuthSignInData authData) {
        registerData.setAuthType(authData.getAuthType());
        registerData.setExtServiceAccessToken(authData.getToken());
        registerData.setAccount(authData.getEmail());
        registerData.setName(authData.getName());
        registerData.setPhotoUrl(authData.getPhotoUrl());
    }

    private void updateNextButtonState() {
        if (serviceCheck.isChecked() &&
                privacyCheck.isChecked()) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        EvsaToUtils.applyButtonTextColor(this, nextButton);
    }

    private void toggleAllChecks() {
        // Any change to the boxes hides the failure message that goNext may have shown.
        failMsgLayout.setVisibility(View.GONE);

        boolean checked = totalCheck.isChecked();
        serviceCheck.setChecked(checked);
        privacyCheck.setChecked(checked);
        locationCheck.setChecked(checked);

        updateNextButtonState();
    }

    private void syncTotalCheck() {
        failMsgLayout.setVisibility(View.GONE);

        if (serviceCheck.isChecked() &&
                privacyCheck.isChecked() &&
                locationCheck.isChecked()) {

            // All three boxes are needed, including the optional location. With service and
            // privacy checked and location unchecked, the all-terms box stays off even though Next
            // is enabled.
            totalCheck.setChecked(true);
        } else {
            totalCheck.setChecked(false);
        }

        updateNextButtonState();
    }

    @Override
    protected void openWebView(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Url", url);
        startActivity(intent);
    }


    // 필수 약관(서비스, 개인정보) 동의는 항상 포함, 위치 약관 동의 시 추가
    protected int getAgreementMask() {
        // Location checked gives 7, unchecked gives 3; the two differ only by the 4 bit.
        return locationCheck.isChecked() ? 7 : 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step01);
        initViews();

        // Created before the extras are read, because applyAuthData and setAuthType write into it.
        registerData = new RegisterUserData();

        // getSerializableExtra returns null when the extra is absent, which selects the EVSATO
        // path.
        if(getIntent().getSerializableExtra("AuthSignInData") != null) {
            // The extra is read a second time and cast; applyAuthData then copies its fields into
            // registerData.
            authData = (AuthSignInData) getIntent().getSerializableExtra("AuthSignInData");
            applyAuthData(authData);
        } else {
            registerData.setAuthType(AuthType.EVSATO);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Has three outcomes. A missing required box shows failMsgLayout and stays. All boxes checked,
     * including location, starts the intent at once. Required boxes checked without location opens
     * a confirm dialog, and its two listeners decide what happens next.
     */
    protected void goNext(Intent intent) {
        if (isAllRequiredChecked()) {
            if (locationCheck.isChecked()) { //위치서비스 체크
                startNextActivity(intent);
            } else {
                showConfirmDialog(getString(R.string.signup01_msg_terms_location_not_check),
                        MessageType.WARRING,
                        nextClickListener,
                        termsClickListener);
            }
        } else {                            //필수 항목이 체크 안되었으므로 메시지 표시
            failMsgLayout.setVisibility(View.VISIBLE);
        }
    }
}
