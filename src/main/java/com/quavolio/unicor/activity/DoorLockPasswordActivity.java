/*
 * Lets the user type and confirm a new numeric password for a door lock, then sends it either
 * straight to the lock over BLE or through a server bridge request. onCreate reads the door from
 * the "CurrentDoor" intent extra and may change the bridge choice through a dialog. The confirm
 * button validates both fields and then branches on bridgeMode. The BLE path connects in setting
 * mode and sends the password once the lock reports CONTROL_MODE. The bridge path starts a
 * timeout, sends a server request and waits for a push delivered by the KService bound between
 * onResume and onPause. lastClickTime is shared by every click handler, so all of them together
 * accept at most one tap per second.
 */
package com.quavolio.unicor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.service.IKService;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.service.push.data.BridgeControlResultType;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.service.push.data.PushType;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeOldByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

public class DoorLockPasswordActivity extends BaseActivity
{
    protected ImageView topMenuBackgroundImage;
    protected EditText passwordInput, confirmPasswordInput;
    protected Button confirmButton;
    protected ImageButton passwordDeleteButton, confirmPasswordDeleteButton;

    /**
     * Shared throttle timestamp from SystemClock.elapsedRealtime; a tap less than 1000 ms after
     * the last accepted tap is ignored.
     */
    private long lastClickTime = 0;
    private PermissionRelatedDataModel door;

    /**
     * Starts from the "BridgeMode" intent extra and can be changed by the bridge prompt shown in
     * onCreate.
     */
    private boolean bridgeMode = false;

    private DoorLockBle doorLockBle;
    /**
     * Counts CONNECTION_FAIL events in the current BLE attempt; reset to 0 before each connect.
     */
    private int connectFailCount;
    /**
     * Set once the lock answers the password command, so the disconnect that follows is not
     * reported as a failure.
     */
    private boolean passwordSet;
    /**
     * Replaced in onCreate by the door's own bridge wait time, in milliseconds.
     */
    private int bridgeWaitingTime = (30 * 1000); // DEFAULT : 30초

    View.OnClickListener leftMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.top_menu_left_button)
            {
                finish();
            }
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.door_password_confirm_btn)
            {
                onConfirmClicked();
            }
        }
    };

    TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Confirm is enabled only while both fields hold at least one character; both watchers
            // run the same check, so editing either field updates it.
            if (passwordInput.getText().length() > 0 && confirmPasswordInput.getText().length() > 0)
            {
                confirmButton.setEnabled(true);
                AppUtils.setButtonStyle(getApplicationContext(), confirmButton);
            }
            else
            {
                confirmButton.setEnabled(false);
                AppUtils.setButtonStyle(getApplicationContext(), confirmButton);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The clear button is shown only while the field has text.
            if (s.length() > 0)
            {
                passwordDeleteButton.setVisibility(View.VISIBLE);
            }
            else
            {
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }
            // Editing clears any length or mismatch notice left over from the last confirm
            // attempt.
            setWarningVisible(false);
            setCheckLayoutVisible(false);
        }
    };

    TextWatcher confirmPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (passwordInput.getText().length() > 0 && confirmPasswordInput.getText().length() > 0)
            {
                confirmButton.setEnabled(true);
                AppUtils.setButtonStyle(getApplicationContext(), confirmButton);
            }
            else
            {
                confirmButton.setEnabled(false);
                AppUtils.setButtonStyle(getApplicationContext(), confirmButton);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.length() > 0)
            {
                confirmPasswordDeleteButton.setVisibility(View.VISIBLE);
            }
            else
            {
                confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);
            }
            setWarningVisible(false);
            setCheckLayoutVisible(false);
        }
    };

    private void initViews()
    {
        topMenuBackgroundImage = (ImageView) findViewById(R.id.top_menu_background_img);
        ImageButton leftBtn = (ImageButton) findViewById(R.id.top_menu_left_button);
        leftBtn.setOnClickListener(leftMenuClickListener);

        // Both fields start with empty text, so confirm starts disabled only if the layout already
        // disables it; the watchers take over from the first keystroke.
        passwordInput = (EditText) findViewById(R.id.door_password_input_text);
        passwordInput.addTextChangedListener(passwordWatcher);

        confirmPasswordInput = (EditText) findViewById(R.id.door_password_confirm_input_text);
        confirmPasswordInput.addTextChangedListener(confirmPasswordWatcher);
        passwordDeleteButton = (ImageButton) findViewById(R.id.door_password_input_delete_btn);
        passwordDeleteButton.setVisibility(View.INVISIBLE);
        passwordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Clearing the text fires the watcher, which hides the clear button and disables
                // confirm.
                passwordInput.setText("");
                passwordInput.requestFocus();
            }
        });
        confirmPasswordDeleteButton = (ImageButton) findViewById(R.id.door_confirm_password_input_delete_btn);
        confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);
        confirmPasswordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                confirmPasswordInput.setText("");
                confirmPasswordInput.requestFocus();
            }
        });
        CheckBox cb2 = (CheckBox) findViewById(R.id.door_password_display_checkbox);
        cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked)
            {
                // Checked shows the digits plainly; unchecked masks them with the numeric password
                // variation.
                if (isChecked)
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of each field after the input type changes.
                passwordInput.setSelection(passwordInput.getText().length());
                confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
            }
        });

        confirmButton = (Button) findViewById(R.id.door_password_confirm_btn);
        confirmButton.setOnClickListener(confirmClickListener);

        // Both notices start hidden until validatePasswords shows one.
        setWarningVisible(false);
        setCheckLayoutVisible(false);

        // Replaces the listener set above, so a tap calls onConfirmClicked straight away, still
        // subject to the one-second throttle.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                onConfirmClicked();
            }
        });
    }

    private void bindKService()
    {
        // BIND_AUTO_CREATE starts KService if needed; the connection callback then registers
        // serviceCallback for bridge pushes.
        bindService(new Intent(this, KService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    private void onConfirmClicked()
    {
        // On failure validatePasswords has already shown the right notice, so nothing more is
        // needed here.
        if (!validatePasswords())
        {
            return;
        }

        String password = passwordInput.getText().toString();

        if(bridgeMode) {
            setPasswordByBridge(password);
        } else {
            setPasswordByBle(password);
        }
    }

    /**
     * It returns true only for a 4 to 12
     * character password that equals the confirmation. Otherwise it shows the length warning or
     * the mismatch notice and returns false.
     */
    protected boolean validatePasswords()
    {
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        
        // The length check comes first: "123" with confirm "124" shows only the length warning,
        // while "1234" with "1235" shows the mismatch notice.
        if (password.length() >= 4 && password.length() <= 12)
        {
            if (password.equals(confirmPassword))
            {
                return true;
            }
            else
            {
                setCheckLayoutVisible(true);
                return false;
            }
        }
        else
        {
            setWarningVisible(true);
            return false;
        }
    }

    protected void dismissMessage()
    {
        closeMessageDialog();
    }

    /**
     * 다이얼로그에서 확인 버튼을 눌렀을때.
     */
    View.OnClickListener finishClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            dismissMessage();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_password);

        // The door extra must be present; its id is read on the next line.
        door = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = door.getDoorId();
        
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);

        // [Bridge 동작 로직] 도어의 Bridge 대기시간을 가져온다
        bridgeWaitingTime = DoorListData.getBridgeWaitingTime(door.getDoorId());

        initViews();
        AppUtils.setTopMenuBackground(this, door.getDoorBgUrl(), topMenuBackgroundImage);

        // A software bridge always uses the BLE path, a door using a bridge asks the user, and any
        // other door uses BLE. In the first and last cases bridgeMode keeps its intent value.
        if(DoorListData.isSoftwareBridge(door.getDoorId())) {
            // software bridge
            showGuideDoorLockBleDialog(null);
        } else if(DoorListData.isBridgeUsing(door.getDoorId())) {
            // bridge in use: ask whether to use bridge mode
            showConfirmDialog(this.getString(R.string.main_alarm_bridge_mode_setting_msg), DialogType.INFORMATION,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Choosing bridge mode skips the BLE guide, since no lock connection
                            // is needed.
                            bridgeMode = true;
                            closeConfirmDialog();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bridgeMode = false;
                            closeConfirmDialog();
                            showGuideDoorLockBleDialog(null);
                        }
                    });
        } else {
            // non-bridge
            showGuideDoorLockBleDialog(null);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding here matches the bind in onResume, so pushes are handled only while this
        // screen is in the foreground.
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindKService();
    }

    /**
     * Created on the thread that builds the activity, so timeoutRunnable runs there.
     */
    private Handler handler = new Handler();
    private Runnable timeoutRunnable = new Runnable () {
        @Override
        public void run() {
            showResult(false, null);
            hideProgress();
        }
    };

    KService kService = null;
    ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            kService = ((KService.KServiceBinder) service).getService();
            // Registers the callback that receives bridge pushes; onServiceDisconnected clears it
            // again.
            kService.setServiceCallback(serviceCallback);
            kService.doorActionLogSendAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Clears the callback before the reference is dropped.
            kService.setServiceCallback(null);
            kService = null;
        }
    };

    IKService serviceCallback = new IKService()
    {
        @Override
        public void onPushData(PushType pushType, long doorId)
        {
            switch (pushType) {
            }
        }

        @Override
        public void onBridgePushData(PushDataModel pushDataModel)
        {
            // Pushes are ignored unless the bridge path was chosen, so BLE attempts never react to
            // them.
            if(!bridgeMode) return;

            DLog.d(pushDataModel.toString());
            switch (pushDataModel.getPushType())
            {
                case BRIDGE_DOOR_SET_PASSCODE_OLD:
                {
                    boolean success = pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS;
                    // Cancels the pending timeout so no second failure dialog appears after this
                    // result.
                    handler.removeCallbacks(timeoutRunnable);
                    hideProgress();

                    // Only a successful result gets finishClickListener; a failure leaves the
                    // screen open for another try.
                    showResult(success,  success ? finishClickListener : null);
                    break;
                }
            }
        }
    };

    /** 도어락 연결 실패 다이얼로그를 출력하는 메소드.
     */
    protected void showFailMessage()
    {
        Handler h = new Handler(Looper.getMainLooper());
        // Posted to the main looper about 10 ms later so the dialog is built on the main thread
        // whatever thread calls this.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                String strMsg = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(strMsg, DialogType.WARRING, null);
            }
        }, 10);
    }

    private void setPasswordByBle(String password)
    {
        showProgress();
        final String bleMac = door.getBleMac();
        // The door's key is stored as hex text and turned into bytes for connectSettingMode.
        final byte[] eKey = Utils.hexToByteArray(door.getEKey());

        // A new DoorLockBle and callback are built for each confirm, capturing this attempt's
        // password, MAC and key.
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String steelId, DoorStateData doorState) {

            }

            @Override
            public void onCommandResult(String steelId, CommandResult result) {

                // Events for any other device address are ignored.
                if (!bleMac.equals(steelId)) {
                    return;
                }

                if (result.getDoorCommand() == EDoorCommand.DOOR_PASSWORD_SET) {
                    hideProgress();
                    // passwordSet must be true before disconnect, or the DISCONNECTED event that
                    // follows would show a second, failure dialog.
                    passwordSet = true;
                    doorLockBle.disconnect(bleMac);

                    boolean success = result.getResult() == ECommandResult.SUCCESS;
                    showResult(success, success ? finishClickListener : null);
                }
            }

            @Override
            public void onConnectionStateChange(String steelId, EConnectionState connectionState) {

                if (!bleMac.equals(steelId)) {
                    return;
                }

                switch (connectionState) {
                    case CONNECTED:
                    case CONNECTING:
                        break;
                    // A disconnect before the lock answered the password command counts as a
                    // failure.
                    case DISCONNECTED:
                        hideProgress();
                        if (!passwordSet) {
                            showResult(false, null);
                        }
                        break;
                    case CONTROL_MODE:
                        // The password is sent only after the lock reports CONTROL_MODE.
                        doorLockBle.doorPasswordSet(bleMac, password);
                        break;
                    case CONNECTION_FAIL:
                        // Retries the same setting-mode connect until three failures: counts 1 and
                        // 2 retry, count 3 stops and shows the failure dialog, giving three
                        // attempts in all.
                        connectFailCount++;

                        if (connectFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showFailMessage();
                        }
                        break;
                    // Any other connection state ends the attempt with the connection-failure
                    // dialog.
                    default:
                        hideProgress();
                        showFailMessage();
                        break;
                }
            }
        });

        // Reset before connecting so each confirm gets a fresh retry budget and a fresh result
        // flag.
        connectFailCount = 0;
        passwordSet = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    private void setPasswordByBridge(String password) {
        showProgress();

        // The timeout starts before the request is sent; it is cancelled by a failed request, a
        // non-success response or the matching bridge push.
        handler.postDelayed(timeoutRunnable, bridgeWaitingTime);

        long doorId = door.getDoorId();

        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestSetPasscodeOldByBridge(doorId, password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errMsg) {
                handler.removeCallbacks(timeoutRunnable); // [Bridge 동작 로직] 기다리고 있던 타임아웃 다이얼로그가 출력되지 않도록 Remove
                hideProgress();
                showResult(false, null);
            }

            @Override
            public void onSuccess(Object object) {
                RequestSetPasscodeOldByBridge.Response response = (RequestSetPasscodeOldByBridge.Response) object;

                // A success response only means the server accepted the command; the final result
                // still comes later as a BRIDGE_DOOR_SET_PASSCODE_OLD push, so the timeout is left
                // running.
                if (response.getResultType() != ResultType.SUCCESS) {
                    // [Bridge 동작 로직] 전송 명령 실패일 경우 즉시 결과 다이얼로그를 출력하도록 한다 !!
                    handler.removeCallbacks(timeoutRunnable); // [Bridge 동작 로직] 기다리고 있던 타임아웃 다이얼로그가 출력되지 않도록 Remove
                    hideProgress();
                    showResult(false, null);
                }

                DLog.d("requestSetPasscodeOldByBridge : " + ResultType.SUCCESS);
            }
        });
    }

    protected void setWarningVisible(boolean visible) {
        // The layout is looked up on every call, so the watchers can call this after initViews has
        // run.
        RelativeLayout warningLayout = (RelativeLayout) findViewById(R.id.door_password_warring_msg_layout);
        warningLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setCheckLayoutVisible(boolean visible) {
        // Shown by validatePasswords when the two entries differ, and hidden again by any edit.
        RelativeLayout checkLayout = (RelativeLayout) findViewById(R.id.door_password_check_layout);
        checkLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 설정결과 다이얼로그를 보기위해 사용하는 메소드
     * @param resultSet
     *            - 설정 결과
     * @param onClickListener
     *            - 확인버튼 리스너
     */
    protected void showResult(final boolean resultSet, final View.OnClickListener onClickListener)
    {
        // Success and failure dialogs are both posted to the main looper about 10 ms later; only
        // the success dialog uses the given listener, and the failure dialog always gets null.
        if (resultSet)
        {
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String strMsg = getString(R.string.door_config_def_password_change_success);
                    showInfoMessageDialog(strMsg, DialogType.INFORMATION, onClickListener);
                }
            }, 10);
        }
        else
        {
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String strMsg = getString(R.string.door_config_def_password_change_fail_01);
                    showMessageDialog(strMsg, DialogType.WARRING, null);
                }
            }, 10);
        }
    }
}
