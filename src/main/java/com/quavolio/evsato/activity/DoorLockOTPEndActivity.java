/*
 * Shows an issued one-time code for a door and lets the user share it by SMS or issue a new one.
 * onCreate reads the door and code from the "CurrentDoor" and "OtpNumber" extras, then initViews
 * displays the code and wires the back, SMS and retry buttons. All three buttons share one 1000 ms
 * click debounce. Retry runs requestOtp, which on SUCCESS replaces the stored code and the
 * displayed text in place without leaving the screen; any other result or a failed call shows a
 * warning dialog. The SMS button builds a two-line message from the current code and the
 * time-limit view's text and passes it to sendSms.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestOtp;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

public class DoorLockOTPEndActivity extends PermissionCheckActivity {
    protected ImageView backgroundImage;
    protected ImageButton leftButton;
    protected TextView otpNumberView;
    protected TextView timeLimitView;

    protected Button smsSendButton;
    protected Button retryButton;

    /**
     * One timestamp for all three listeners, so a tap on any button blocks taps on the others for
     * 1000 ms.
     */
    private long lastClickTime = 0;

    private PermissionRelatedDataModel door;
    /**
     * The code currently shown. It starts as the "OtpNumber" extra and is overwritten by each
     * successful retry, so the SMS button sends the latest issued code.
     */
    private String otpNumber;

    //-----------------------------
    // Private Method
    //-----------------------------
    private void initViews() {
        // Top Menu
        backgroundImage = (ImageView) findViewById(R.id.top_menu_background_img);
        leftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });

        // Number Views
        otpNumberView = (TextView) findViewById(R.id.door_config_otp_number_view);
        // This method never sets the time-limit view's text; whatever it holds when SMS is tapped
        // is what goes into the message.
        timeLimitView = (TextView) findViewById(R.id.door_config_otp_issue_number_time_limit);

        // Buttons
        smsSendButton = (Button) findViewById(R.id.door_config_otp_issue_number_sms_send_btn);
        retryButton = (Button) findViewById(R.id.door_config_otp_issue_retry_btn);

        // Set OTP data
        otpNumberView.setText(this.otpNumber);

        // SMS Send
        smsSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Read at click time, e.g. a view showing "3:00" puts "3:00" into the second SMS
                // line.
                String time = timeLimitView.getText().toString();
                String phoneNumber = "";
                // otpNumber here is the activity field, not a copy taken when the listener was
                // created, so a code replaced by retry is the one sent.
                sendOtpSms(otpNumber, time, phoneNumber);
            }
        });

        // Retry
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                requestOtp();
            }
        });
    }

    private void requestOtp() {
        showLoading();

        long doorId = this.door.getDoorId();

        ApiServer20.ICallbackApiServer20 callback = new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                RequestOtp.Response response = (RequestOtp.Response) result;
                if(response.getResultType() == ResultType.SUCCESS) {
                    // The field and the view are updated together, so the displayed code and the
                    // SMS contents stay in step.
                    otpNumber = response.getData();
                    otpNumberView.setText(otpNumber);
                } else {
                    showIssueFailure();
                }
            }

            @Override
            public void onFail(String exception) {
                dismissLoading();
                showIssueFailure();
            }
        };

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestOtp(doorId, callback);
    }

    // OTP Number SMS send
    protected void sendOtpSms(String otpNumber, String timeLimit, String phoneNumber) {
        // Each resource is a format string that takes one argument, the code for the first and the
        // time limit for the second.
        String msg1 = String.format(this.getString(R.string.door_config_otp_issue_sms_msg_01), otpNumber);
        String msg2 = String.format(this.getString(R.string.door_config_otp_issue_sms_msg_02), timeLimit);
        // The two lines are joined with a newline, e.g. "A" and "B" become "A\nB".
        String msg = String.format("%s\n%s", msg1, msg2);
        sendSms(phoneNumber, msg);
    }

    // UI Message
    protected void showIssueFailure() {
        showAlertDialog(getString(R.string.door_config_otp_issue_fail_msg), MessageType.WARRING, null);
    }


    //-----------------------------
    // Override Method - Life Cycle
    //-----------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views and sets the code text.
        setContentView(R.layout.activity_door_lock_otp_end);

        // Check Intent data
        Intent intent = getIntent();
        // Same precondition as the first screen: without a door under "CurrentDoor" the next line
        // throws.
        this.door = (PermissionRelatedDataModel) intent.getSerializableExtra("CurrentDoor");
        this.doorId = this.door.getDoorId();
        this.otpNumber = intent.getStringExtra("OtpNumber");

        // Init Views
        initViews();
        // Door background image
        EvsaToUtils.setImageFromFile(this, this.door.getDoorBgUrl(), this.backgroundImage);
    }
}
