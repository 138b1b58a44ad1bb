/*
 * Shows the result screen after a temporary door key is issued. onCreate reads the door and key
 * from intent extras, bindViews wires the buttons, and showKeyDetails fills in the auth code, key
 * name and validity period. From here the user can send the auth code by SMS, go back to register
 * again, return home, or cancel the key. Cancelling goes from a confirm dialog to removeTempKey's
 * server call, then to a success or fail dialog whose button returns RESULT_OK with action "home"
 * and finishes. All click handlers share the lastClickTime debounce, so taps on different buttons
 * and dialogs throttle each other.
 */
package com.quavolio.unicor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.util.AppUtils;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RemoveTmpDoorKey;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

public class DoorUserTempRegisterEndActivity extends BaseActivity {
    /**
     * Elapsed-realtime of the last accepted tap, shared by every listener in this activity. A tap
     * is dropped if it comes within 1000 ms of the last accepted tap on any control. For example,
     * tapping cancel at 5000 ms and then the confirm dialog's OK at 5600 ms ignores the OK, since
     * 600 < 1000.
     */
    private long lastClickTime = 0;

    /**
     * Door the key belongs to, taken from the "CurrentDoor" extra. onCreate only reads its door
     * id.
     */
    private PermissionRelatedDataModel permissionData;
    /**
     * Issued key taken from the "TmpDoorKeyModel" extra. The display, SMS text, cancel prompt and
     * removal request all read from it, so it must be non-null once onCreate has run.
     */
    private TmpDoorKeyModel tmpDoorKey;

    //View
    protected ImageButton backButton;

    protected TextView authCodeText;
    protected TextView keyNameText;
    protected TextView periodText;
    protected Button smsSendButton;
    protected Button cancelButton;
    protected Button retryButton;

    private void bindViews()
    {
        //top menu button
        this.backButton = (ImageButton)this.findViewById(R.id.top_menu_left_button);
        // A View keeps only its latest click listener, so the setOnClickListener call further down
        // replaces this one. Back clicks therefore go to that later handler.
        this.backButton.setOnClickListener(backClickListener);

        //UI
        this.authCodeText = (TextView)this.findViewById(R.id.door_user_temp_register_end_auth_code);
        this.keyNameText = (TextView)this.findViewById(R.id.door_user_temp_register_end_name);
        this.periodText = (TextView)this.findViewById(R.id.door_user_temp_register_end_period);
        this.smsSendButton = (Button)this.findViewById(R.id.door_user_temp_register_end_sms_send);
        this.cancelButton = (Button)this.findViewById(R.id.door_user_temp_register_end_cancel);
        this.retryButton = (Button)this.findViewById(R.id.door_user_temp_register_retry_btn);

        //top menu
        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //중복 터치 방지
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                lastClickTime = SystemClock.elapsedRealtime();

                // Returns RESULT_OK with action "home" to the caller, the same result
                // homeClickListener sets after a cancel attempt.
                Intent intent = new Intent();
                intent.setAction("home");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //문자 보내기 버튼
        smsSendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //중복 터치 방지
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                lastClickTime = SystemClock.elapsedRealtime();

                sendSms();
            }
        });

        //키 취소 버튼
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //중복 터치 방지
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                lastClickTime = SystemClock.elapsedRealtime();

                // The confirm dialog's OK runs cancelClickListener and its other button runs
                // cancelFailClickListener. The auth code is substituted into the prompt text.
                showCancelConfirmDialog(cancelClickListener, cancelFailClickListener, tmpDoorKey.getAuthCode());
            }
        });

        //다시등록 버튼
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //중복 터치 방지
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){ return; }
                lastClickTime = SystemClock.elapsedRealtime();

                // Finishes without setResult, so a caller waiting for a result gets the default
                // RESULT_CANCELED instead of the "home" action.
                finish();
            }
        });
    }

    /**
     * Finishes only when the clicked view is the top-menu back button, and sets no result.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //중복 터치 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {

        //Back navigation is disabled on this screen
    }

    /**
     * OK button of the cancel confirm dialog. It passes through the same debounce as the cancel
     * button, so it proceeds only if at least 1000 ms have passed since that tap.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복 터치 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The confirm dialog is closed first, so it is gone before removeTempKey shows
            // progress.
            closeConfirmDialog();

            //키 등록 해지 전송
            removeTempKey();
        }
    };

    /**
     * Negative button of the cancel confirm dialog. It only closes the dialog and leaves the key
     * and the screen unchanged.
     */
    View.OnClickListener cancelFailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복 터치 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeConfirmDialog();
        }
    };

    /**
     * Asks the server to remove this temporary key. On failure the progress indicator is hidden
     * and the fail dialog is shown. On a response, SUCCESS shows the success dialog and any other
     * result shows the fail dialog; both lead home through homeClickListener.
     */
    private void removeTempKey() {
        showProgress();

        // The key is identified by its tmpDoorKeyId. The auth code is used only in the messages.
        ApiServer20.getInstance(this, KAppInfo.getAppType()).removeTmpDoorKey(this.tmpDoorKey.getTmpDoorKeyId(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                hideProgress();
                showCancelFailDialog(homeClickListener);
            }

            @Override
            public void onSuccess(final Object obj) {
                // The callback object is cast to RemoveTmpDoorKey.Response, so this request must
                // deliver that type.
                ResultType resultType = ((RemoveTmpDoorKey.Response) obj).getResultType();
                if (resultType == ResultType.SUCCESS) {
                    showCancelSuccessDialog(homeClickListener, DoorUserTempRegisterEndActivity.this.tmpDoorKey.getAuthCode());
                } else {
                    showCancelFailDialog(homeClickListener);
                }
                // On this path progress is hidden after the dialog is shown. On the onFail path it
                // is hidden before.
                hideProgress();
            }
        });
    }

    /**
     * Shared by the success and fail dialogs of removeTempKey. Either outcome closes the message
     * dialog and returns RESULT_OK with action "home".
     */
    View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //중복 터치 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeMessageDialog();

            Intent intent = new Intent();
            intent.setAction("home");
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Shares the key's auth code through sendGuestKeySms.
     */
    private void sendSms() {
        String message = this.tmpDoorKey.getAuthCode();

        // Passed as the second argument of sendGuestKeySms, which forwards it to sendSmsWithBody
        // as that method's first argument.
        String phoneNumber = "";
        sendGuestKeySms(message, phoneNumber);
    }

    /**
     * Period reads "<from> ~ <to>", each side using the pattern "yyyy-MM-dd HH:mm". Writes into
     * TextViews, so the views must already be bound by bindViews.
     */
    private void showKeyDetails() {
        String period = AppUtils.getRestrictDate(this.tmpDoorKey.getPeriodFr(), "yyyy-MM-dd HH:mm") +
                " ~ " +
                AppUtils.getRestrictDate(this.tmpDoorKey.getPeriodTo(), "yyyy-MM-dd HH:mm");
        this.authCodeText.setText(this.tmpDoorKey.getAuthCode());
        this.keyNameText.setText(this.tmpDoorKey.getTmpDoorKeyName());
        this.periodText.setText(period);
    }

    /**
     * Shows a WARRING dialog with the password-change failure text and no click listener.
     */
    protected void showPasswordChangeFail() {

        DialogType dialogType = DialogType.WARRING;
        String strMsg = getString(R.string.my_page_password_change_confirm_fail_msg1);
        showMessageDialog(strMsg, dialogType, null);

        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_user_temp_register_end);

        // Both extras are required. getSerializableExtra returns null for a missing key, the next
        // line dereferences permissionData, and showKeyDetails dereferences tmpDoorKey.
        this.permissionData = (PermissionRelatedDataModel)getIntent().getSerializableExtra("CurrentDoor");
        // currentDoorId is an inherited field and is set from the door in the extra.
        this.currentDoorId = this.permissionData.getDoorId();
        this.tmpDoorKey = (TmpDoorKeyModel)getIntent().getSerializableExtra("TmpDoorKeyModel");

        // setContentView must run first, since bindViews looks its views up in that layout.
        this.bindViews();
        this.showKeyDetails();

        return;
    }

    protected void sendGuestKeySms(String number,String account)
    {
        // The first argument goes into the "Guest Key : [%s]" line, followed by a newline and the
        // localized SMS text. The second argument is handed to sendSmsWithBody first. For example,
        // number "1234" gives "Guest Key : [1234]\n" plus that text.
        sendSmsWithBody(account, String.format("Guest Key : [%s]\n%s", number, getString(R.string.door_user_temp_register_end_sms_send_msg)));
    }

    protected void showCancelConfirmDialog(View.OnClickListener confirmClick, View.OnClickListener cancelClick, String key)
    {
        DialogType type = DialogType.INFORMATION;

        // The key fills the format specifier in the resource string, formatted with the device's
        // default locale.
        String strMsg = String.format(Locale.getDefault()
                , this.getString(R.string.door_user_temp_register_end_cancel_confirm)
                , key);

        this.showConfirmDialog(strMsg, type, confirmClick, cancelClick);
        return;
    }

    protected void showCancelSuccessDialog(View.OnClickListener destroyClick, String key)
    {
        DialogType type = DialogType.INFORMATION;

        String strMsg = String.format(Locale.getDefault()
                                      , this.getString(R.string.door_user_temp_register_end_cancel_confirm_success)
                                      , key);

        this.showInfoMessageDialog(strMsg, type, destroyClick);
        return;
    }

    protected void showCancelFailDialog(View.OnClickListener destroyClick)
    {
        // The failure message uses the INFORMATION dialog type, like the success message.
        DialogType type = DialogType.INFORMATION;
        String strMsg = getString(R.string.door_user_temp_register_end_cancel_confirm_fail);
        this.showInfoMessageDialog(strMsg, type, destroyClick);
        return;
    }
}
