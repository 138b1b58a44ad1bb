/*
 * Shows the closing screen after a user has been registered to a door. onCreate reads the door and
 * the new user's data from the launching Intent, fills labels with the phone, role, period and
 * allowed time and days, and wires buttons to send an SMS, go home or retry. In parallel it asks
 * the server for the door's permission list and, on success, hands it to a profile image cache.
 * All button listeners share lastClickTime, so a tap within 1000 ms of the previous accepted tap
 * is dropped. The fingerprint and password dialogs end the screen with RESULT_CANCELED when
 * cancelled, and close the password dialog after a successful server check.
 */
package com.quavolio.unicor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.authentication.FingerPrintConfirmDialog;
import com.quavolio.unicor.dialog.authentication.PasswordConfirmDialog;
import com.quavolio.unicor.service.cache.ProfileImageCacheSave;
import com.quavolio.unicor.util.AppUtils;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;
import java.util.Locale;

public class DoorUserRegisterEndActivity extends BaseActivity {

    private PermissionRelatedDataModel currentDoor;
    private AddUserData addUserData;
    /**
     * Shared debounce timestamp for every listener; starting at 0 lets the first tap through once
     * the device has been up for more than a second.
     */
    private long lastClickTime = 0;

    protected ImageButton topMenuLeftButton;
    protected TextView detailText, phoneText, accessText, periodText, timeDayText;
    protected RelativeLayout periodLayout, timeDayLayout;
    protected Button smsSendButton, homeSendButton, retryButton;
    PasswordConfirmDialog passwordDialog;

    /**
     * initViews attaches this listener and then sets another one on the same button, so the later
     * listener, which returns a "home" result, is the one that handles clicks.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (view.getId() == R.id.top_menu_left_button) {
                DoorUserRegisterEndActivity.this.finish();
            }
        }
    };

    /**
     * Shows progress and sends the password to the server; onFail and a non-SUCCESS result both
     * show the warning dialog, and progress is hidden on every path. passwordDialog must already
     * be set, which showPasswordConfirm does before its input callback can run.
     */
    private void verifyPassword5(String password) {
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String failMsg) {
                hideProgress();
                showPasswordFailure();
            }

            @Override
            public void onSuccess(Object object) {
                VerifyPassword.Response response = (VerifyPassword.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    passwordDialog.close();
                } else {
                    showPasswordFailure();
                }
                hideProgress();
            }
        });
    }

    /**
     * Warning dialog with a null listener, so dismissing it does nothing else and the password
     * dialog stays open for another try.
     */
    protected void showPasswordFailure() {
        showMessageDialog(getString(R.string.my_page_password_change_confirm_fail_msg1), DialogType.WARRING, null);
    }

    /**
     * Empty on purpose so the back key neither finishes nor returns a result; the screen is left
     * through its buttons or a dialog cancel.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_door_user_register_end);
        // The "CurrentDoor" extra must be present, since getDoorId on a null cast result throws a
        // NullPointerException.
        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        // The permission request starts before the views exist; this is harmless because its
        // callback touches only the image cache, not the views.
        findPermissionModel(currentDoor.getDoorId());
        addUserData = (AddUserData) getIntent().getSerializableExtra("AddUserData");

        // initViews must run first because showRegisterInfo writes into the text views it looks
        // up.
        initViews();
        showRegisterInfo();
    }

    private void initViews() {
        topMenuLeftButton = findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(backClickListener);
        detailText = findViewById(R.id.door_user_register_end_detail);
        phoneText = findViewById(R.id.door_user_register_end_phone);
        accessText = findViewById(R.id.door_user_register_end_access);
        periodLayout = findViewById(R.id.door_user_register_end_period_layout);
        periodText = findViewById(R.id.door_user_register_end_period);
        timeDayLayout = findViewById(R.id.door_user_register_end_time_day_layout);
        timeDayText = findViewById(R.id.door_user_register_end_time_day);
        smsSendButton = findViewById(R.id.door_user_register_end_sms_send);
        homeSendButton = findViewById(R.id.door_user_register_end_home_send);
        retryButton = findViewById(R.id.door_user_register_retry_btn);

        // Returns RESULT_OK with an Intent whose action is "home", the same result the home button
        // gives, so the caller can tell these exits apart from retry.
        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent();
                intent.setAction("home");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Inserts the door name into the localized detail template.
        String detailString = String.format(getString(R.string.door_user_register_end_detail), currentDoor.getDoorName());
        detailText.setText(detailString);

        smsSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                sendSmsToUser();
            }
        });

        homeSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent();
                intent.setAction("home");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Finishes without calling setResult, so the caller receives Android's default
        // RESULT_CANCELED and no "home" action, which separates retry from the home exits.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                finish();
            }
        });
    }

    /**
     * On fingerprint success the dialog stays up for 1300 ms before dismissal and the screen stays
     * open; cancel ends the screen with RESULT_CANCELED; choosing password swaps to the password
     * dialog.
     */
    private void showIdentityDialog() {
        FingerPrintConfirmDialog fingerPrintDialog = new FingerPrintConfirmDialog(this);
        fingerPrintDialog.setIFingerCheckCallback(new FingerPrintConfirmDialog.IFingerCheckCallback() {
            @Override
            public void onAuthentication(boolean isSuccess) {
                if (isSuccess) {
                    Handler mHandler;
                    // A no-argument Handler posts to the looper of the thread that runs this
                    // callback.
                    mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fingerPrintDialog.dismiss();
                        }
                    }, 1300);
                }
            }

            @Override
            public void onCancel() {
                fingerPrintDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onUsePassword() {
                fingerPrintDialog.dismiss();
                showPasswordConfirm();
            }
        });

        fingerPrintDialog.show();
    }

    private void showPasswordConfirm() {
        // Stored in a field so verifyPassword5 can close this exact dialog after a successful
        // server check.
        passwordDialog = new PasswordConfirmDialog(this, new PasswordConfirmDialog.IPasswordCallback() {
            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onInputValue(String inputValue) {
                verifyPassword5(inputValue);
            }
        });
        passwordDialog.show();
    }

    private void sendSmsToUser() {
        // Device country calling number, compared below with the number saved with the new user.
        int currentCountry = AppUtils.getCountryNumberInt(this);    //current country

        int phoneLocNum = addUserData.getPhoneLocNum();
        String phoneNumber = addUserData.getPhoneNum();
        String targetPhoneNum = phoneNumber;
        // The number is prefixed with an international code only when the user's calling code
        // differs from the device's: code 33 with number "612345" on a device reporting 1 gives
        // "+33612345", and on a device reporting 33 the number goes out unchanged as "612345".
        if (currentCountry != phoneLocNum) {
            targetPhoneNum = String.format(Locale.getDefault(), "+%d%s", phoneLocNum, phoneNumber);
        }

        // The SMS is labelled with the user name taken from currentDoor, not from addUserData.
        sendSmsMessage(currentDoor.getUserName(), targetPhoneNum);
    }

    private void showRegisterInfo() {

        //string phone number
        String phNum = String.format(Locale.getDefault(), "+%d %s", addUserData.getPhoneLocNum(), addUserData.getPhoneNum());
        //String period date
        String fromTo = addUserData.getPeriodFrDate() + " ~ " + addUserData.getPeriodToDate();
        //String access time
        String timeNum = String.format(Locale.getDefault(), "%08d", addUserData.getAllowedTime());
        // The allowed time is zero-padded to eight digits and split into two HH:MM pairs: 9001800
        // becomes "09001800", which shows as "09:00 ~ 18:00". A value with more than eight digits
        // keeps all of them, and only the first eight are used.
        String allowedTime = timeNum.substring(0, 2) + ":" + timeNum.substring(2, 4) + " ~ " + timeNum.substring(4, 6) + ":" + timeNum.substring(6, 8);
        //String access weeks
        String allowedDay = formatAccessWeek(addUserData.getAccessWeek());
        //String time day
        String realTimeDay = String.format(Locale.getDefault(), "%s / %s", allowedTime, allowedDay);

        phoneText.setText(phNum);
        showUserType(addUserData.getUserType());
        // The period and time/day rows are shown only for user type 2; their text is still filled
        // for other types but stays hidden.
        periodLayout.setVisibility(addUserData.getUserType() == 2 ? View.VISIBLE : View.GONE);
        periodText.setText(fromTo);
        timeDayLayout.setVisibility(addUserData.getUserType() == 2 ? View.VISIBLE : View.GONE);
        timeDayText.setText(realTimeDay);
    }

    /**
     * Reads characters 0 to 6 as Monday to Sunday and appends the localized day name,
     * comma-separated, for each '1'. For example, "1010100" gives the Mon,Wed,Fri labels, and a
     * string with no '1' gives an empty string. A string shorter than seven characters throws
     * StringIndexOutOfBoundsException.
     */
    protected String formatAccessWeek(String accessWeek) {
        String allowDay = "";
        if (accessWeek.substring(0, 1).equals("1")) {
            allowDay = getString(R.string.door_user_register_weekday_mon);
        }
        if (accessWeek.substring(1, 2).equals("1")) {
            allowDay = allowDay.equals("") ? getString(R.string.door_user_register_weekday_tue) : allowDay + "," + getString(R.string.door_user_register_weekday_tue);
        }
        if (accessWeek.substring(2, 3).equals("1")) {
            allowDay = allowDay.equals("") ? getString(R.string.door_user_register_weekday_wed) : allowDay + "," + getString(R.string.door_user_register_weekday_wed);
        }
        if (accessWeek.substring(3, 4).equals("1")) {
            allowDay = allowDay.equals("") ? getString(R.string.door_user_register_weekday_thu) : allowDay + "," + getString(R.string.door_user_register_weekday_thu);
        }
        if (accessWeek.substring(4, 5).equals("1")) {
            allowDay = allowDay.equals("") ? getString(R.string.door_user_register_weekday_fri) : allowDay + "," + getString(R.string.door_user_register_weekday_fri);
        }
        if (accessWeek.substring(5, 6).equals("1")) {
            allowDay = allowDay.equals("") ? getString(R.string.door_user_register_weekday_sat) : allowDay + "," + getString(R.string.door_user_register_weekday_sat);
        }
        if (accessWeek.substring(6, 7).equals("1")) {
            allowDay = allowDay.equals("") ? getString(R.string.door_user_register_weekday_sun) : allowDay + "," + getString(R.string.door_user_register_weekday_sun);
        }

        return allowDay;
    }

    protected void sendSmsMessage(String userName, String phoneNumber) {
        // The body has the form "['name'] " followed by the localized guide text, and is passed
        // with the target number to sendSmsWithBody.
        String userInputGuide = String.format(Locale.getDefault(), "['%s'] %s", userName, getString(R.string.door_user_register_sms_send_msg1));
        sendSmsWithBody(phoneNumber, userInputGuide);
    }

    private void cacheProfileImages(List<PermissionRelatedDataModel> permissionModels) {
        // Passes the whole permission list to ProfileImageCacheSave, which is created fresh on
        // each call.
        ProfileImageCacheSave cacheSave = new ProfileImageCacheSave(this);
        cacheSave.setProfileImageCacheListProcess(permissionModels);
    }

    protected void showUserType(int userType) {
        String authority = "";
        // Maps 0 to admin, 1 to member and 2 to guest; any other value also shows the guest label.
        switch (userType) {
            case 0:
                authority = getString(R.string.door_user_register_authority_admin);
                break;
            case 1:
                authority = getString(R.string.door_user_register_authority_member);
                break;
            case 2:
                authority = getString(R.string.door_user_register_authority_guest);
                break;
            default:
                authority = getString(R.string.door_user_register_authority_guest);
        }
        accessText.setText(authority);
    }

    private void findPermissionModel(long doorId) {
        // Fire-and-forget lookup: a failure and a non-SUCCESS result are both ignored, so the
        // screen works the same whether or not the images get cached.
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    cacheProfileImages(response.getData());
                }
            }

            @Override
            public void onFail(String failMsg) {}
        });
    }
}
