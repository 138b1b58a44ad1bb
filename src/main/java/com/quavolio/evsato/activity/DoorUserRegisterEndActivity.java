/*
 * Final step of adding a door user. It shows the phone number, authority, valid period and allowed
 * hours and days held in the AddUserData extra, and lets the owner text an invitation or leave. On
 * creation it also asks the server for the door's permission list and hands it to
 * ProfileImageManager to load profile images. The back and home buttons return RESULT_OK with the
 * action "home", while retry finishes with no result set. Every button shares one lastClickTime,
 * and the system back key does nothing. The fingerprint and password dialogs verify identity
 * against the server, and cancelling either one ends the screen.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog2.FingerprintDialog;
import com.quavolio.evsato.dialog2.PasswordDialog;
import com.quavolio.evsato.service.image.ProfileImageManager;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.data.AddUserData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;
import java.util.Locale;

public class DoorUserRegisterEndActivity  extends PermissionCheckActivity {
    protected ImageButton backButton;
    protected TextView detailText;
    protected TextView phoneText;
    protected TextView accessText;
    protected RelativeLayout periodLayout;
    protected TextView periodText;
    protected RelativeLayout timeDayLayout;
    protected TextView timeDayText;
    protected Button smsSendButton;
    protected Button homeSendButton;
    protected Button retryButton;

    private PermissionRelatedDataModel currentDoor = null;
    private AddUserData addUserData;
    /**
     * Shared by every button listener. A tap at 5.6 s after one accepted at 5.0 s is ignored,
     * whichever button it lands on.
     */
    private long lastClickTime = 0;
    PasswordDialog passwordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_user_register_end);
        // The CurrentDoor and AddUserData extras must both be set. The permission request starts
        // before the views exist, and its callback only touches ProfileImageManager.
        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        requestDoorPermissions(currentDoor.getDoorId());
        addUserData = (AddUserData) getIntent().getSerializableExtra("AddUserData");
        initViews();
        showUserInfo();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(clickListener);

        detailText = (TextView) findViewById(R.id.door_user_register_end_detail);
        phoneText = (TextView) findViewById(R.id.door_user_register_end_phone);
        accessText = (TextView) findViewById(R.id.door_user_register_end_access);

        periodLayout = (RelativeLayout) findViewById(R.id.door_user_register_end_period_layout);
        periodText = (TextView) findViewById(R.id.door_user_register_end_period);
        timeDayLayout = (RelativeLayout) findViewById(R.id.door_user_register_end_time_day_layout);
        timeDayText = (TextView) findViewById(R.id.door_user_register_end_time_day);

        smsSendButton = (Button) findViewById(R.id.door_user_register_end_sms_send);
        homeSendButton = (Button) findViewById(R.id.door_user_register_end_home_send);
        retryButton = (Button) findViewById(R.id.door_user_register_retry_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent _intent = new Intent();
                // The "home" action tells the caller to close as well; retry finishes without it.
                _intent.setAction("home");
                setResult(RESULT_OK, _intent);
                finish();

            }
        });

        // The door name fills the placeholder in the detail format string.
        String _detail = String.format(getString(R.string.door_user_register_end_detail), currentDoor.getDoorName());
        detailText.setText(_detail);
        smsSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                sendInvitation();
            }
        });
        homeSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent _intent = new Intent();
                _intent.setAction("home");
                setResult(RESULT_OK, _intent);

                finish();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // There is no setResult call here, so the caller receives RESULT_CANCELED with no
                // action.
                finish();
            }
        });
    }

    private void showIdentityDialog() {

        final FingerprintDialog fingerprintDialog = new FingerprintDialog(this);
        fingerprintDialog.setListener(new FingerprintDialog.FingerprintListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // After a successful scan the dialog stays up for 1300 ms before closing; a
                    // failed scan leaves it open for another try.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fingerprintDialog.dismiss();
                        }
                    }, 1300);
                }
            }

            @Override
            public void onUsePassword() {
                fingerprintDialog.dismiss();
                // The fingerprint dialog closes before the password dialog opens, so the two are
                // never shown together.
                showPasswordDialog();
            }

            @Override
            public void onCancel() {
                fingerprintDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        fingerprintDialog.show();
    }

    private void showPasswordDialog() {
        passwordDialog = new PasswordDialog(this, new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                // The dialog stays open while checkPassword waits on the server and closes only
                // after a successful verify.
                checkPassword(password);
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        passwordDialog.show();
    }

    private void syncDoorPermissions(List<PermissionRelatedDataModel> modelList) {
        // Image loading is handed off entirely to ProfileImageManager; nothing here uses the list
        // afterwards.
        ProfileImageManager manager = new ProfileImageManager(this);
        manager.loadProfileImages(modelList);
    }

    private void sendInvitation() {
        int _selfCountryCode = EvsaToUtils.getDialCodeNumber(this);
        // A number in a country other than the device's gets an international prefix. With a
        // device dial code of 44 and a stored code of 1, phone 5551234 becomes +15551234; a
        // matching code sends the bare number.
        if (_selfCountryCode != addUserData.getPhoneLocNum()) {
            String _phone = String.format(Locale.US, "+%d%s", addUserData.getPhoneLocNum(), addUserData.getPhoneNum());
            sendSmsMessage(currentDoor.getUserName(), _phone);
        } else {
            sendSmsMessage(currentDoor.getUserName(), addUserData.getPhoneNum());
        }
    }

    private void showUserInfo() {
        // For display, a space separates the code from the number, as in +1 5551234, unlike the
        // form built for the SMS.
        String _phone = String.format(Locale.US, "+%d %s", addUserData.getPhoneLocNum(), addUserData.getPhoneNum());
        String _period = addUserData.getPeriodFrDate() + " ~ " + addUserData.getPeriodToDate();
        // Allowed time packs start and end as HHMMHHMM in one int. Zero-padding to eight digits
        // restores the leading zero, so 9001800 becomes 09001800 and then 09:00 ~ 18:00. This
        // assumes a value of at most eight digits, because only the first eight characters are
        // read.
        String _time = String.format(Locale.getDefault(), "%08d", addUserData.getAllowedTime());
        _time = _time.substring(0, 2) + ":" + _time.substring(2, 4) + " ~ " +
                _time.substring(4, 6) + ":" + _time.substring(6, 8);

        String _day = formatAccessWeek(addUserData.getAccessWeek());
        String _timeday = String.format(Locale.getDefault(), "%s / %s", _time, _day);
        phoneText.setText(_phone);
        showAuthority(addUserData.getUserType());
        // period and time/day rows only apply to guest (type 2) users
        periodLayout.setVisibility(addUserData.getUserType() == 2 ? View.VISIBLE : View.GONE);
        periodText.setText(_period);
        timeDayLayout.setVisibility(addUserData.getUserType() == 2 ? View.VISIBLE : View.GONE);
        timeDayText.setText(_timeday);
    }

    protected void showAuthority(int _type) {
        String _auth;
        // Type 0 shows admin and 1 shows member; type 2 and any unknown type both show guest.
        switch (_type) {
            case 0:
                _auth = getString(R.string.door_user_register_authority_admin);
                break;
            case 1:
                _auth = getString(R.string.door_user_register_authority_member);
                break;
            case 2:
                _auth = getString(R.string.door_user_register_authority_guest);
                break;
            default:
                _auth = getString(R.string.door_user_register_authority_guest);
        }
        accessText.setText(_auth);
    }

    private void requestDoorPermissions(long _doorId) {
        ApiServer20 api = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        // The list is used only when the result is SUCCESS. Any other result, or onFail, leaves
        // profile images unloaded and shows nothing to the user.
        api.requestDoorPermissionsForDoor(_doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestDoorPermissionsForDoor.Response _res = (RequestDoorPermissionsForDoor.Response) data;
                if (_res.getResultType() == ResultType.SUCCESS) {
                    syncDoorPermissions(_res.getData());
                }
            }

            @Override
            public void onFail(String errCode) {

            }
        });

    }

    private void checkPassword(String _pwd) {
        // Loading is dismissed on every path of both callbacks, so the spinner never outlives the
        // request.
        showLoading();
        ApiServer20 api = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        api.verifyPassword(_pwd, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                VerifyPassword.Response _res = (VerifyPassword.Response) data;
                if (_res.getResultType() == ResultType.SUCCESS) {
                    // Only a successful verify closes the password dialog; the screen itself stays
                    // open.
                    passwordDialog.closeDialog();
                } else {
                    showPasswordFailure();
                }
                dismissLoading();
            }

            @Override
            public void onFail(String errCode) {
                dismissLoading();
                showPasswordFailure();
            }
        });
    }

    protected void showPasswordFailure() {
        // A warning alert with no listener; the password dialog is not closed, so another entry
        // can follow.
        showAlertDialog(getString(R.string.my_page_password_change_confirm_fail_msg1),
            MessageType.WARRING, null);
    }

    protected void sendSmsMessage(String _userName, String _phoneNum) {
        String _msg1 = getString(R.string.door_user_register_sms_send_msg1);
        // The sender's name, in quotes and brackets, heads the message: a name of user gives
        // ['user'] followed by the invitation text.
        String _message = String.format(Locale.getDefault(), "['%s'] %s", _userName, _msg1);
        sendSms(_phoneNum, _message);
    }

    protected String formatAccessWeek(String _code) {
        // The code needs at least seven characters, index 0 for Sunday through 6 for Saturday, and
        // each '1' adds that day's label. For 0100010 the result is the Monday and Friday labels
        // joined by a comma; with no '1' the result is an empty string.
        String _week = "";
        if (_code.substring(0, 1).equals("1")) {
            _week = getString(R.string.door_user_register_weekday_sun);
        }
        if (_code.substring(1, 2).equals("1")) {
            // An empty _week means no day has been added yet, so the first match goes in without a
            // leading comma.
            if (_week.equals("")) {
                _week = getString(R.string.door_user_register_weekday_mon);
            } else {
                _week = _week + "," + getString(R.string.door_user_register_weekday_mon);
            }
        }
        if (_code.substring(2, 3).equals("1")) {
            if (_week.equals("")) {
                _week = getString(R.string.door_user_register_weekday_tue);
            } else {
                _week = _week + "," + getString(R.string.door_user_register_weekday_tue);
            }
        }
        if (_code.substring(3, 4).equals("1")) {
            if (_week.equals("")) {
                _week = getString(R.string.door_user_register_weekday_wed);
            } else {
                _week = _week + "," + getString(R.string.door_user_register_weekday_wed);
            }
        }
        if (_code.substring(4, 5).equals("1")) {
            if (_week.equals("")) {
                _week = getString(R.string.door_user_register_weekday_thu);
            } else {
                _week = _week + "," + getString(R.string.door_user_register_weekday_thu);
            }
        }
        if (_code.substring(5, 6).equals("1")) {
            if (_week.equals("")) {
                _week = getString(R.string.door_user_register_weekday_fri);
            } else {
                _week = _week + "," + getString(R.string.door_user_register_weekday_fri);
            }
        }
        if (_code.substring(6, 7).equals("1")) {
            if (_week.equals("")) {
                _week = getString(R.string.door_user_register_weekday_sat);
            } else {
                _week = _week + "," + getString(R.string.door_user_register_weekday_sat);
            }
        }
        return _week;
    }

    /**
     * The back key is swallowed, so the screen can only be left through its buttons or a dialog
     * cancel.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Debounced like the other buttons; only the left top button finishes, and it leaves no result
     * set.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (view.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };
}
