/*
 * Lets the user enter and confirm a new door-lock passcode, then sends it to the lock either over
 * a direct BLE connection or through a bridge via the server. onCreate reads the door model and
 * bridge flag from the intent and, for bridge-capable doors, asks the user which mode to use. The
 * confirm button runs validatePasswords and then routes to setPasswordViaBle or
 * setPasswordViaBridge according to bridgeMode. The BLE path follows DoorLockBle connection states
 * until it can issue a password-set command. The bridge path arms a timeout and waits for a push
 * result delivered through the bound KService listener. Both paths end in showResultMessage or
 * showFailMessage, and the success dialog closes the screen.
 */
package com.quavolio.evsato.activity;

import android.content.ComponentName;
import android.content.Context;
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

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.ServiceListener;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeOldByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

/**
 * Calls showLoading, dismissLoading, showMessageDialog, showAlertDialog, showCustomDialog and
 * clearSessionAndExit, which it inherits rather than defines, from its result and state callbacks.
 */
public class DoorLockPasswordActivity extends PermissionCheckActivity {

    /**
     * Shared by every click guard in this activity, so a click on any guarded button within 1000
     * ms of another accepted click is dropped, not only repeats of the same button.
     */
    private long lastClickTime = 0;
    private PermissionRelatedDataModel permissionData;
    private DoorLockBle doorLockBle;
    /**
     * Chooses the transport in onConfirmSubmit and gates onResponse, which ignores all push
     * messages unless this is true.
     */
    private boolean bridgeMode = false;
    /**
     * Counts CONNECTION_FAIL states in the BLE flow and is reset to zero before each new connect
     * sequence.
     */
    private int connectionFailCount;

    protected EditText passwordInput;// 도어락 새 비밀번호
    protected Button confirmButton; // 확인 버튼
    protected ImageButton passwordDeleteButton; // 비밀번호 삭제 버튼
    protected ImageButton confirmDeleteButton; // 비밀번호 확인 삭제 버튼
    protected EditText confirmPasswordInput;
    protected ImageView backgroundImage; // 배경 이미지

    /**
     * Set once the lock answers the password-set command, so the DISCONNECTED state that follows
     * the deliberate disconnect does not raise a second, failure dialog.
     */
    private boolean passwordChanged;
    /**
     * The 30-second default is replaced in onCreate by the door's cached connect timeout; it is
     * used only as the bridge response delay.
     */
    private int timeoutMillis = 30000;

    /**
     * 브릿지모드 응답 타임아웃 핸들러
     */
    private Handler handler = new Handler();
    /**
     * Fires when no bridge result arrives within timeoutMillis; the push handler and both failure
     * paths of the server request remove it first, so only one result dialog appears.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showResultMessage(false, null);
            dismissLoading();
        }
    };

    /**
     * Called from onResume and paired with unbindService in onPause, so the service is bound only
     * while the screen is resumed.
     */
    private void bindKService() {
        bindService(new Intent(this, KService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // 중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // Recorded only after the guard passes, so the 1000 ms window starts from the last
            // accepted click.
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    /**
     * Holds the bound service between onServiceConnected and onServiceDisconnected and is null
     * otherwise.
     */
    KService service4 = null;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KService.LocalBinder binder = (KService.LocalBinder) service;
            service4 = binder.getService();
            // Registering serviceCallback is what routes bridge push results into onResponse;
            // syncDoorKeys is then requested on every bind, which happens on every resume.
            service4.setListener(serviceCallback);
            service4.syncDoorKeys();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service4.setListener(null);
            service4 = null;
        }
    };

    /**
     * Receives KService events; only the BRIDGE_DOOR_SET_PASSCODE_OLD push is acted on, and only
     * in bridge mode.
     */
    ServiceListener serviceCallback = new ServiceListener() {
        @Override
        public void onRequest(com.quavolio.evsato.service.command.MessageType commandType, long requestId) {
            commandType.ordinal();
        }

        @Override
        public void onResponse(PushMessage pushMessage) {

            if (!bridgeMode) {
                return;
            }

            switch (pushMessage.getMessageType()) {

                case BRIDGE_DOOR_SET_PASSCODE_OLD:
                    // Cancelling the timeout first keeps timeoutRunnable from showing a failure
                    // after this result has been shown.
                    handler.removeCallbacks(timeoutRunnable);
                    dismissLoading();

                    // A SUCCESS bridge result passes exitClickListener, so confirming the dialog
                    // leaves the screen; any other code shows the failure alert.
                    boolean isSuccess = pushMessage.getBridgeResult() == ResultCode.SUCCESS;
                    showResultMessage(isSuccess, isSuccess ? exitClickListener : null);
                    break;

                default:
                    break;
            }

        }
    };

    // 확인 버튼 클릭 리스너
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // 중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The confirm button's listener is replaced at the end of initViews, so in practice
            // clicks go to that listener rather than this one.
            if (v.getId() == R.id.door_password_confirm_btn) {
                onConfirmSubmit();
            }
        }
    };

    // 새 비밀번호 입력 값 변경 리스너
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The delete button appears only while the field has text.
            if (s.length() > 0) {
                passwordDeleteButton.setVisibility(View.VISIBLE);
            } else {
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }
            // Any edit hides both validation messages, so errors from the last submit clear as
            // soon as the user types.
            showWarningMessage(false);
            showMismatchMessage(false);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 두 입력창 모두 값이 있을 때만 확인 버튼 활성화
            if (passwordInput.getText().length() > 0 && confirmPasswordInput.getText().length() > 0) {
                // Both lengths are read during onTextChanged, after the edited text is already in
                // place. For example, with '1234' in the new field, typing the first digit into
                // the confirm field enables the button.
                confirmButton.setEnabled(true);
                // updateButtonState runs on both branches so the button's appearance follows its
                // enabled flag.
                EvsaToUtils.updateButtonState(getApplicationContext(), confirmButton);
            } else {
                confirmButton.setEnabled(false);
                EvsaToUtils.updateButtonState(getApplicationContext(), confirmButton);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    // 새 비밀번호 확인 입력 값 변경 리스너
    TextWatcher confirmWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                confirmDeleteButton.setVisibility(View.VISIBLE);
            } else {
                confirmDeleteButton.setVisibility(View.INVISIBLE);
            }
            showWarningMessage(false);
            showMismatchMessage(false);
        }

        // Applies the same rule as passwordWatcher, so the button state is recomputed whichever
        // field changes.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 두 입력창 모두 값이 있을 때만 확인 버튼 활성화
            if (passwordInput.getText().length() > 0 && confirmPasswordInput.getText().length() > 0) {
                confirmButton.setEnabled(true);
                EvsaToUtils.updateButtonState(getApplicationContext(), confirmButton);
            } else {
                confirmButton.setEnabled(false);
                EvsaToUtils.updateButtonState(getApplicationContext(), confirmButton);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    // 닫기 텍스트 선택 리스너 (닫기 버튼)
    View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // 중복클릭 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // closeDialog ends the session through clearSessionAndExit before finish() closes this
            // screen; this listener is passed only to success dialogs.
            closeDialog();
            finish();
        }
    };

    /**
     * 각 위젯 변수 초기화
     */
    private void initViews() {

        backgroundImage = (ImageView) findViewById(R.id.top_menu_background_img); // 배경 객체 초기화

        // 뒤로가기 버튼 클릭 객체 생성, 클릭 이벤트 리스너 설정
        ImageButton imgBtnBack = (ImageButton) findViewById(R.id.top_menu_left_button);
        imgBtnBack.setOnClickListener(backClickListener);

        // 새 비밀번호 입력창 객체
        passwordInput = (EditText) findViewById(R.id.door_password_input_text);
        // 새 비밀번호 확인 입력창 객체
        confirmPasswordInput = (EditText) findViewById(R.id.door_password_confirm_input_text);

        // 입력 값이 변경되었을 때 처리 작업 리스너
        passwordInput.addTextChangedListener(passwordWatcher);
        confirmPasswordInput.addTextChangedListener(confirmWatcher);

        // 입력 값 한 번에 지우기 버튼
        passwordDeleteButton = (ImageButton) findViewById(R.id.door_password_input_delete_btn); // 삭제 버튼 객체
        // Starts hidden because the fields begin empty; the watcher shows it once text is typed.
        passwordDeleteButton.setVisibility(View.INVISIBLE);
        passwordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 비밀번호 삭제
                passwordInput.setText("");
                // Setting empty text fires the watchers, which hide this button, clear the
                // messages and disable confirm.
                passwordInput.requestFocus();
            }
        });

        // 입력 값 한 번에 지우기 버튼
        confirmDeleteButton = (ImageButton) findViewById(R.id.door_confirm_password_input_delete_btn);
        // Starts hidden for the same reason as the other delete button, and is shown by
        // confirmWatcher.
        confirmDeleteButton.setVisibility(View.INVISIBLE);
        confirmDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 재입력 비밀번호 삭제
                confirmPasswordInput.setText("");
                confirmPasswordInput.requestFocus();
            }
        });

        // 비밀번호 표시 유무 체크 박스
        CheckBox displayPassword = (CheckBox) findViewById(R.id.door_password_display_checkbox);
        displayPassword
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Showing the password drops TYPE_NUMBER_VARIATION_PASSWORD but keeps the
                        // numeric input class.
                        if (isChecked) {
                            // 비밀번호 표시 enable
                            passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            confirmPasswordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else {
                            // 비밀번호 표시 disable
                            passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER
                                    | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            confirmPasswordInput.setInputType(InputType.TYPE_CLASS_NUMBER
                                    | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        }
                        // After the input type changes, the cursor is placed back at the end of
                        // each field so typing continues after the existing digits.
                        int pos = passwordInput.getText().length();
                        passwordInput.setSelection(pos);

                        int pos2 = confirmPasswordInput.getText().length();
                        confirmPasswordInput.setSelection(pos2);
                    }
                });

        // 확인 버튼 객체
        confirmButton = (Button) findViewById(R.id.door_password_confirm_btn);
        confirmButton.setOnClickListener(confirmClickListener);

        // Both messages start hidden until validatePasswords fails.
        showWarningMessage(false); // 경고 메시지 감추기
        showMismatchMessage(false); // 일치하지 않음 메시지 감추기

        // Replaces confirmClickListener on the same button, so clicks come here, share the
        // lastClickTime guard and call onConfirmSubmit without an id check.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 중복클릭 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                onConfirmSubmit();
            }
        });
    }

    /**
     * 도어에서 블루투스 방식으로 도어락 비밀번호 설정
     *
     * @param password 설정할 비밀번호
     */
    private void setPasswordViaBle(final String password) {

        // The loading indicator stays up until a command result, a DISCONNECTED state, the final
        // connection failure or any other unexpected state dismisses it.
        showLoading();

        final String bleMac = permissionData.getBleMac();
        // The door's key is stored as hex and converted to bytes for the setting-mode connection
        // and its retries.
        final byte[] eKey = Utils.hexToByteArray(permissionData.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String address, EConnectionState state) {
                // States reported for other addresses are ignored; only the door being configured
                // drives this flow.
                if (!bleMac.equals(address)) {
                    return;
                }

                switch (state) {

                    case CONTROL_MODE:
                        // The password command is sent only once the lock reports CONTROL_MODE,
                        // not on plain CONNECTED.
                        doorLockBle.doorPasswordSet(bleMac, password);
                        break;

                    case CONNECTING:
                        break;

                    case CONNECTED:
                        break;

                    case DISCONNECTED:
                        dismissLoading();
                        // A disconnect before any command result means the change did not happen;
                        // after a result, passwordChanged suppresses this failure dialog.
                        if (!passwordChanged) {
                            showResultMessage(false, null);
                        }
                        break;

                    case CONNECTION_FAIL:
                        // Reconnects while the count stays below 3, giving the first attempt plus
                        // two retries. Counts 1 and 2 reconnect; count 3 shows the failure
                        // message.
                        connectionFailCount++;
                        if (connectionFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            dismissLoading();
                            showFailMessage();
                        }
                        break;

                    // Any other state is treated as a failure and ends the flow.
                    default:
                        dismissLoading();
                        showFailMessage();
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String address, DoorStateData doorStateData) {

            }

            @Override
            public void onCommandResult(String address, CommandResult commandResult) {

                if (!bleMac.equals(address)) {
                    return;
                }

                // Only the password-set result is handled. passwordChanged is set before
                // disconnect, so the DISCONNECTED state that the disconnect leads to does not
                // report failure.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_PASSWORD_SET) {
                    dismissLoading();
                    passwordChanged = true;
                    doorLockBle.disconnect(bleMac);
                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    // Only ECommandResult.SUCCESS counts as success, and only then does dismissing
                    // the dialog exit the screen.
                    boolean success = result == ECommandResult.SUCCESS;
                    showResultMessage(success, success ? exitClickListener : null);
                }

            }
        });

        // Reset before connecting so a second submit starts with a fresh retry count and result
        // flag.
        connectionFailCount = 0;
        passwordChanged = false;
        doorLockBle.connectSettingMode(bleMac, eKey);
    }

    /**
     * 브릿지 모드를 통해 도어락 비밀번호 설정
     *
     * @param password 설정할 비밀번호
     */
    private void setPasswordViaBridge(String password) {

        showLoading();

        // The timeout is armed before the request, so it covers both the server call and the later
        // push from the bridge.
        handler.postDelayed(timeoutRunnable, timeoutMillis);

        final long doorId = permissionData.getDoorId();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestSetPasscodeOldByBridge(doorId, password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String result) {
                handler.removeCallbacks(timeoutRunnable);
                dismissLoading();
                showResultMessage(false, null);
            }

            @Override
            public void onSuccess(Object object) {

                RequestSetPasscodeOldByBridge.Response response = (RequestSetPasscodeOldByBridge.Response) object;

                // A SUCCESS response only means the request was accepted; the real outcome arrives
                // later through onResponse, so the timeout and loading indicator stay active in
                // that case.
                if (response.getResultType() != ResultType.SUCCESS) {
                    handler.removeCallbacks(timeoutRunnable);
                    dismissLoading();
                    showResultMessage(false, null);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_door_lock_password);

        // 현재 도어 정보를 구한다.
        permissionData = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        doorId = permissionData.getDoorId();
        // Bridge mode comes from the intent, defaulting to BLE, and the mode-choice dialog below
        // may override it.
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        // Replaces the 30-second default with this door's cached timeout.
        timeoutMillis = DoorCache.getConnectTimeout(permissionData.getDoorId());

        initViews(); // 객체 초기화

        EvsaToUtils.setImageFromFile(this, permissionData.getDoorBgUrl(), backgroundImage); // 배경 이미지 설정

        // A door for which hasGtdBridge is true goes straight to showCustomDialog and keeps the
        // intent's mode; the later branches are only checked otherwise.
        if (DoorCache.hasGtdBridge(permissionData.getDoorId())) {
            showCustomDialog(null);
        }

        // 브릿지 지원 도어인 경우 동작방식 선택
        else if (DoorCache.hasBridge(permissionData.getDoorId())) {
            // For other bridge doors the user picks the transport: the positive button selects
            // bridge mode, and the negative one selects BLE and also opens the custom dialog.
            showConfirmDialog(
                    getString(R.string.main_alarm_bridge_mode_setting_msg),
                    MessageType.INFORMATION,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bridgeMode = true;
                            initApp();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bridgeMode = false;
                            initApp();
                            showCustomDialog(null);
                        }
                    }
            );
        }
        // 브릿지 미지원 도어인 경우
        else {
            showCustomDialog(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the bind made in onResume, so each pause and resume cycle binds and unbinds
        // once.
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindKService();
    }

    /**
     * 확인 버튼을 클릭하는 경우 이벤트 발생
     */
    protected void onConfirmSubmit() {
        // Validation shows its own messages, so on failure this returns without sending anything.
        boolean isValidated = validatePasswords();

        if (!isValidated) { // validation 실패
            return;
        }

        // Only the new-password field is sent; validation has already ensured that the confirm
        // field holds the same text.
        String password = passwordInput.getText().toString();

        if (bridgeMode) {
            setPasswordViaBridge(password);
        } else {
            setPasswordViaBle(password);
        }
    }

    /**
     * 에러 메시지 구성
     *
     * @param isShow 표시여부
     */
    protected void showWarningMessage(boolean isShow) {
        RelativeLayout messageLayout = (RelativeLayout) findViewById(R.id.door_password_warring_msg_layout);
        messageLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 입력된 비밀번호 유효성 검사
     *
     * @return 유효 여부
     */
    protected boolean validatePasswords() {
        String pw = passwordInput.getText().toString();
        String cpw = confirmPasswordInput.getText().toString();

        // 도어락 비밀번호가 4자 이상 12자 이하가 아닌 경우
        if (pw.length() < 4 || pw.length() > 12) {

            // Length is counted in characters. For example, '123' or a 13-digit entry shows this
            // warning, while '1234' passes.
            showWarningMessage(true); // 에러 메시지 구성
            return false; // false 값 반환
        }

        // 새 비밀번호와 비밀번호 확인 값이 다름
        if (!pw.equals(cpw)) {
            // Checked only after the length test, so an entry that is both too short and
            // mismatched shows just the length warning.
            showMismatchMessage(true);   // 새 비밀번호 확인 값 불일치 메시지 구성
            return false;    // false 값 반환
        }

        return true;
    }

    /**
     * 새 비밀번호 확인 불일치 메시지 구성
     *
     * @param isShow 표시여부
     */
    protected void showMismatchMessage(boolean isShow) { // 새 비밀번호 확인 불일치 메시지 구성 (패스워드가 다름)
        RelativeLayout messageLayout = (RelativeLayout) findViewById(R.id.door_password_check_layout);
        messageLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 최종 결과를 담은 다이얼로그를 보여준다.
     *
     * @param isSuccess 결과
     */
    protected void showResultMessage(boolean isSuccess, final View.OnClickListener listener) {

        // The listener is used only on success; the failure alert always gets null, which leaves
        // the user on this screen to retry.
        if (isSuccess) {

            // Posting to the main looper lets this be called from any thread while the dialog is
            // still built on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {

                    String message = getString(R.string.door_config_def_password_change_success);
                    showMessageDialog(message, MessageType.INFORMATION, listener);
                }
            }, 10);
        }

        // 실패
        else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {

                    String message = getString(R.string.door_config_def_password_change_fail_01);
                    showAlertDialog(message, MessageType.WARRING, null);
                }
            }, 10);
        }
    }

    // 종료 버튼 클릭 시 호출
    protected void closeDialog() {
        clearSessionAndExit();
    }

    /**
     * 설정 실패 메시지 다이얼로그 보여주기
     */
    protected void showFailMessage() {
        // Used for connection-level failures, with a different message string from the command
        // failure shown by showResultMessage.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);
                showAlertDialog(message, MessageType.WARRING, null);
            }
        }, 10);
    }
}
