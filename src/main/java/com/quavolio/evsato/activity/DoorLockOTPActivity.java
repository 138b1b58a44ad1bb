/*
 * Lets the user issue a one-time code for a door and, on success, moves to the screen that shows
 * it. onCreate reads the door from the "CurrentDoor" extra, inflates the layout and wires the back
 * and confirm buttons. The confirm button calls requestOtp, which shows a loading indicator and
 * asks ApiServer20 for a code by door id. Only a SUCCESS result leads to openOtpEndScreen, which
 * passes the door and code on and closes this screen; any other result or a failed call shows a
 * warning dialog. Both buttons share one click timestamp, so a tap within 1000 ms of the last
 * accepted tap on either button is ignored.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestOtp;
import com.evsato.sdk.server20.model.OtpKeyModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

public class DoorLockOTPActivity extends PermissionCheckActivity {
    protected ImageView backgroundImage;
    protected ImageButton leftButton;
    protected Button confirmButton;

    /**
     * Timestamp of the last accepted tap, shared by both listeners; it starts at 0, so the first
     * tap passes unless the device booted under a second ago.
     */
    private long lastClickTime = 0;

    /**
     * Set in onCreate from the "CurrentDoor" extra; its id drives the OTP request and the object
     * itself is forwarded to the end screen.
     */
    private PermissionRelatedDataModel door;
    private OtpKeyModel otpKey;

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
                // Debounce example: with the last accepted tap at 5000 ms, a tap at 5600 is
                // dropped (600 < 1000) and a tap at 6000 goes through.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });

        // Issue Button
        confirmButton = (Button) findViewById(R.id.door_config_otp_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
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

    /**
     * The extra keys here must match the ones DoorLockOTPEndActivity reads in onCreate; finishing
     * afterwards removes this screen from the back stack, so backing out of the end screen skips
     * it.
     */
    private void openOtpEndScreen(String otpNumber) {
        Intent intent = new Intent(this, DoorLockOTPEndActivity.class);
        intent.putExtra("CurrentDoor", this.door);
        intent.putExtra("OtpNumber", otpNumber);
        startActivity(intent);
        finish();
    }

    private void requestOtp() {
        showLoading();

        long doorId = this.door.getDoorId();

        // Both paths hide the loading indicator before deciding, so the spinner is never left
        // showing.
        ApiServer20.ICallbackApiServer20 callback = new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                // The cast assumes the SDK delivers a RequestOtp.Response for this request.
                RequestOtp.Response response = (RequestOtp.Response) result;
                if(response.getResultType() == ResultType.SUCCESS) {
                    String otpNumber = response.getData();
                    openOtpEndScreen(otpNumber);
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
        // The layout must be set before initViews runs, because its findViewById lookups only find
        // views in the inflated layout.
        setContentView(R.layout.activity_door_lock_otp);

        // Check Intent data
        Intent intent = getIntent();
        // Precondition: the caller puts a PermissionRelatedDataModel under "CurrentDoor"; without
        // it door is null and the next line throws.
        this.door = (PermissionRelatedDataModel) intent.getSerializableExtra("CurrentDoor");
        this.doorId = this.door.getDoorId();

        // Init Views
        initViews();
        // Door background image
        EvsaToUtils.setImageFromFile(this, this.door.getDoorBgUrl(), this.backgroundImage);
    }
}
