/*
 * Lets the user set a new passcode for one numbered bank of a door lock by typing it twice, then
 * sends it either straight to the lock over Bluetooth or through a bridge via a server request.
 * The door model, bridge flag, bank number and action come from the launching intent in onCreate.
 * Text watchers keep the warning, check and clear controls in step with the input, and the confirm
 * button validates before picking a path. The Bluetooth path connects in setting mode, retries
 * failed connections and sends the set command once control mode is reached. The bridge path arms
 * a timeout and waits for a push response from the bound KService. On success, okListener returns
 * the bank number and action as the activity result.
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
import android.widget.TextView;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.service.ServiceListener;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankPassCodeData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

public class DoorLockConfigBanksMgtSubPassCodeActivity extends BaseActivity {

    protected ImageView topMenuBackground = null;
    protected ImageButton topMenuLeftButton = null;

    protected TextView  titleText = null;

    protected EditText  passCodeInput = null;
    protected EditText  passCodeConfirmInput = null;

    protected RelativeLayout warningMsgLayout = null;      //경고 메시지 표시 영역
    protected RelativeLayout checkMsgLayout = null;        //확인 메시지 표시 영역
    protected ImageButton passCodeDeleteButton = null;
    protected ImageButton  confirmDeleteButton = null;
    protected   Button      confirmButton = null;

    /**
     * Read from the "CurrentDoor" extra and dereferenced at once, so the extra must be present.
     * Supplies the door id, BLE MAC, hex key and background image.
     */
    private PermissionRelatedDataModel permissionModel = null;

    /**
     * Action of the launching intent, copied onto the result intent by okListener.
     */
    private String actionId;

    /**
     * Set to -1 when the "BankNumber" extra is missing. Shown with "%02d", so 3 becomes "03" and
     * -1 stays "-1".
     */
    private int bankNumber;

    /**
     * Created anew on each Bluetooth attempt in setPasscodeByBle.
     */
    private DoorLockBle doorLockBle;
    /**
     * Connection failures in the current Bluetooth attempt, reset to 0 before the first connect.
     */
    private int connectFailCount;
    /**
     * Set when the set-passcode result arrives, so the DISCONNECTED event caused by the following
     * disconnect call does not also show a failure.
     */
    private boolean resultReceived;

    /**
     * The 30 second default is replaced in onCreate by the DoorCache value. Only the bridge path
     * uses it, as the timeout delay.
     */
    private int timeoutMillis = 30 * 1000;

    /**
     * One debounce timestamp shared by the back, confirm, clear and OK buttons. A click within
     * 1000 ms of any earlier accepted click on any of them is ignored.
     */
    private long lastClickTime = 0;

    /**
     * From the "BridgeMode" extra. Chooses the send path on confirm and gates
     * bridgeCallback.onResponse.
     */
    private boolean bridgeMode = false;

    /**
     * Binding is requested in onResume and released in onPause, so the service listener is
     * attached only while the screen is in the foreground.
     */
    private void bindKService() {
        Intent intent = new Intent(this, KService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_banks_mgt_pass_code);
        permissionModel = (PermissionRelatedDataModel)getIntent().getSerializableExtra("CurrentDoor");
        doorId = permissionModel.getDoorId();
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);

        // Timeout is looked up per door, using the same door id as above.
        timeoutMillis = DoorCache.getConnectTimeout(permissionModel.getDoorId());

        actionId = getIntent().getAction();
        bankNumber = getIntent().getIntExtra("BankNumber", -1);

        // Must run after bankNumber is read, because initViews calls updateTitle(bankNumber).
        initViews();

        EvsaToUtils.setImageFromFile(this, permissionModel.getDoorBgUrl(), topMenuBackground);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with bindKService in onResume.
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindKService();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.top_menu_title);
        topMenuBackground = (ImageView) findViewById(R.id.top_menu_background_img);
        topMenuLeftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A back press within a second of the last accepted click is dropped.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });

        passCodeInput = (EditText)findViewById(R.id.door_config_bank_pass_code_input_text);
        passCodeInput.addTextChangedListener(passCodeWatcher);


        passCodeConfirmInput = (EditText)findViewById(R.id.door_config_bank_pass_code_input_confirm_text);
        passCodeConfirmInput.addTextChangedListener(confirmWatcher);

        CheckBox showPasscodeCheckBox = (CheckBox)findViewById(R.id.door_config_bank_pass_code_display_checkbox);
        // Toggles both fields between plain digits and masked digits.
        showPasscodeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passCodeConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    passCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    passCodeConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }

                // Changing the input type can move the cursor, so it is put back at the end of
                // each field's text.
                passCodeInput.setSelection(passCodeInput.getText().length());
                passCodeConfirmInput.setSelection(passCodeConfirmInput.getText().length());
            }
        });

        passCodeDeleteButton = (ImageButton)findViewById(R.id.door_config_bank_pass_code_input_del_btn);
        passCodeDeleteButton.setOnClickListener(clearPassCodeListener);
        // Clear buttons start hidden; the text watchers show them once a field has text.
        passCodeDeleteButton.setVisibility(View.INVISIBLE);

        confirmDeleteButton = (ImageButton)findViewById(R.id.door_config_bank_pass_code_input_confirm_del_btn);
        confirmDeleteButton.setOnClickListener(clearConfirmListener);
        confirmDeleteButton.setVisibility(View.INVISIBLE);

        warningMsgLayout = (RelativeLayout)findViewById(R.id.door_config_bank_password_warring_msg_layout);
        // Both message areas start hidden; the watchers and validateInput decide when they appear.
        warningMsgLayout.setVisibility(View.GONE);

        checkMsgLayout = (RelativeLayout)findViewById(R.id.door_config_bank_password_check_msg_layout);
        checkMsgLayout.setVisibility(View.GONE);

        confirmButton = (Button)findViewById(R.id.door_config_mgt_bank_password_confirm_btn);

        // Title uses the bank number taken from the intent.
        updateTitle(bankNumber);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Sends only when both fields match, are non-empty and hold at least four
                // characters. The bridge path passes the text in, while setPasscodeByBle reads the
                // field itself.
                if (validateInput()) {
                    if (bridgeMode) {
                        String passcode = passCodeInput.getText().toString();
                        sendBridgePasscode(bankNumber, passcode);
                    } else {
                        setPasscodeByBle();
                    }
                }
            }
        });
    }

    /**
     * Shows loading and arms timeoutRunnable before the request. A successful result type only
     * means the server accepted the request. Loading then stays until bridgeCallback gets
     * BRIDGE_DOOR_BANK_SET_PASSCODE or the timeout fires. onFail and a non-success result cancel
     * the timeout and show failure at once.
     */
    private void sendBridgePasscode(int bankId, String passcode) {
        showLoading();
        handler.postDelayed(timeoutRunnable, timeoutMillis);
        // Stored in the field so timeoutRunnable and bridgeCallback format the same bank number.
        this.bankNumber = bankId;
        long doorId = permissionModel.getDoorId();
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestSetPasscodeByBridge(doorId, bankId, passcode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                handler.removeCallbacks(timeoutRunnable);
                dismissLoading();
                String bankId;
                bankId = String.format(Locale.getDefault(), "%02d", bankNumber);
                showPasscodeChangeFail(bankId);
            }

            @Override
            public void onSuccess(Object response) {
                // A SUCCESS response deliberately does nothing here; the final result comes by
                // push.
                boolean isSucceed = ((RequestSetPasscodeByBridge.Response) response).getResultType() == ResultType.SUCCESS;
                if (!isSucceed) {
                    handler.removeCallbacks(timeoutRunnable);
                    dismissLoading();
                    String bankNumber;
                    bankNumber = String.format(Locale.getDefault(), "%02d", DoorLockConfigBanksMgtSubPassCodeActivity.this.bankNumber);
                    showPasscodeChangeFail(bankNumber);
                }
            }
        });
    }

    /**
     * Flow: connectSettingMode, then a CONTROL_MODE state sends bankPasscodeSet, then a
     * DOOR_BANK_PASSCODE_SET result shows a dialog and disconnects. The MAC, key and passcode are
     * captured once here and reused by every retry and by the command.
     */
    private void setPasscodeByBle() {
        showLoading();

        String mac = permissionModel.getBleMac();
        byte[] eKey = Utils.hexToByteArray(permissionModel.getEKey());
        String passCode = passCodeInput.getText().toString();

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onCommandResult(String macAddr, CommandResult commandResult) {
                // Events for any other lock reaching this callback are ignored, here and in
                // onConnectionStateChange.
                if(!mac.equals(macAddr)) return;

                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_BANK_PASSCODE_SET) {
                    dismissLoading();
                    // Set before disconnect so the DISCONNECTED state that follows is not reported
                    // as a failure.
                    resultReceived = true;
                    doorLockBle.disconnect(mac);
                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    DoorBankPassCodeData data = (DoorBankPassCodeData) commandResult.getData();

                    // Bank numbers here come from the lock's reply, not from the field.
                    String bankNumber =  String.format(Locale.getDefault(), "%02d", data.getBankNumber());
                    String overlapBankNumber =  String.format(Locale.getDefault(), "%02d", data.getBankNumberOverlap());

                    switch (result) {
                        case SUCCESS:
                            showPasscodeChangeSuccess(bankNumber, okListener);
                            break;
                        case OVERLAP:
                            // Shows the overlap bank number the lock reported, not the bank being
                            // edited.
                            showPasscodeOverlapFail(overlapBankNumber);
                            break;
                        default:
                            showPasscodeChangeFail(bankNumber);
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String macAddr, EConnectionState state) {
                if(!mac.equals(macAddr)) return;

                // CONNECTED and CONNECTING need no action; the command waits for CONTROL_MODE.
                switch (state) {
                    case CONNECTED:
                        break;
                    case CONNECTING:
                        break;
                    case DISCONNECTED:
                        dismissLoading();
                        // A disconnect before any result counts as a failure for this bank.
                        if (!resultReceived) {
                            String bankNumber = String.format(Locale.getDefault(), "%02d", DoorLockConfigBanksMgtSubPassCodeActivity.this.bankNumber);
                            showPasscodeChangeFail(bankNumber);
                        }
                        break;
                    case CONNECTION_FAIL:
                        // Example: failures one and two reconnect with the same key, and failure
                        // three shows the generic failure, so there are at most three connect
                        // attempts.
                        ++connectFailCount;
                        if (connectFailCount < 3) {
                            doorLockBle.connectSettingMode(mac, eKey);
                        } else {
                            dismissLoading();
                            showDefaultPasswordChangeFail();
                        }
                        break;
                    case CONTROL_MODE:
                        // Uses the bankNumber field and the passcode captured when confirm was
                        // pressed.
                        doorLockBle.bankPasscodeSet(mac, bankNumber, passCode);
                        break;
                    default:
                        // Any other state ends the attempt with the generic failure dialog.
                        dismissLoading();
                        showDefaultPasswordChangeFail();
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String macAddr, DoorStateData data) { }
        });

        // Reset before connecting so a repeated confirm starts with a fresh retry count and result
        // flag.
        connectFailCount = 0;
        resultReceived = false;

        doorLockBle.connectSettingMode(mac,  eKey);
    }

    /**
     * Posts with zero delay to a main-looper Handler, so the dialog is built on the main thread
     * whatever thread the BLE or network callback runs on. The same holds for the other show
     * methods.
     */
    protected void showPasscodeChangeFail(String bankNumber) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String configItem = getString(R.string.door_config_banks_mgt_item);
                // The format fills in the config item label and the two-digit bank number.
                String message = String.format(getString(R.string.door_config_banks_mgt_item_passcode_change_fail_msg_02), configItem, bankNumber);
                showMessageDialog(message, MessageType.WARRING, null);
            }
        }, 0);
    }

    protected void showPasscodeOverlapFail(String overlapBankNumber) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String configItem = getString(R.string.door_config_banks_mgt_item);
                // Uses the first failure string, filled with the overlap bank rather than the bank
                // being edited.
                String message = String.format(getString(R.string.door_config_banks_mgt_item_passcode_change_fail_msg_01), configItem, overlapBankNumber);
                showMessageDialog(message, MessageType.WARRING, null);
            }
        }, 0);
    }

    /**
     * The ok listener is passed through to showMessageDialog; callers pass okListener, which
     * finishes with a result.
     */
    protected void showPasscodeChangeSuccess(String bankNumber, View.OnClickListener ok) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
                                public void run() {
                                    String configItem = getString(R.string.door_config_banks_mgt_item);
                                    String message = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode_change_success_msg), configItem, bankNumber);
                                    showMessageDialog(message, MessageType.INFORMATION, ok);
                                }

                            }, 0);
    }

    /**
     * Built during field initialisation and used only to schedule and cancel timeoutRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Runs timeoutMillis after sendBridgePasscode unless onFail, a non-success response or the
     * push response removed it first. It then reports failure for the stored bank number.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            String bankNumber;
            bankNumber = String.format(Locale.getDefault(), "%02d", DoorLockConfigBanksMgtSubPassCodeActivity.this.bankNumber);
            showPasscodeChangeFail(bankNumber);
            dismissLoading();
        }
    };

    /**
     * Each edit first hides both messages. Non-empty text outside 4 to 10 characters shows the
     * check message. For example, 3 characters shows it, 4 or 10 hide it, and 11 shows it. Empty
     * text hides the clear button.
     */
    TextWatcher passCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            warningMsgLayout.setVisibility(View.GONE);
            checkMsgLayout.setVisibility(View.GONE);

            if (s.length() > 0) {
                passCodeDeleteButton.setVisibility(View.VISIBLE);

                if (s.length() < 4 || s.length() > 10) {  // 4~10자리 범위 밖
                    checkMsgLayout.setVisibility(View.VISIBLE);
                }
                else {
                    checkMsgLayout.setVisibility(View.GONE);                }
            }
            else {
                passCodeDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The confirm field only hides the messages and toggles its clear button; length is not
     * checked here.
     */
    TextWatcher confirmWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            warningMsgLayout.setVisibility(View.GONE);
            checkMsgLayout.setVisibility(View.GONE);

            if (s.length() > 0) {
                confirmDeleteButton.setVisibility(View.VISIBLE);
            }
            else {
                confirmDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Setting empty text fires passCodeWatcher, which hides this clear button again.
     */
    View.OnClickListener clearPassCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            passCodeInput.setText("");
            passCodeInput.selectAll();
            passCodeInput.requestFocus();
        }
    };

    View.OnClickListener clearConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            passCodeConfirmInput.setText("");
            passCodeConfirmInput.selectAll();
            passCodeConfirmInput.requestFocus();
        }
    };

    /**
     * Calls beforeFinish, then returns RESULT_OK with the original action and the bank number
     * before closing.
     */
    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            beforeFinish();

            Intent intent = new Intent();
            intent.setAction(actionId);
            intent.putExtra("BankNumber", bankNumber);
            setResult(RESULT_OK, intent);

            finish();
        }
    };

    /**
     * Example: "123" in both fields matches but is too short, so it shows the warning. "1234"
     * against "1235" shows the same warning. "1234" in both returns true. Each false result also
     * hides the check message.
     */
    protected boolean validateInput() {
        if (isPassCodeMatched()) {
            String s = passCodeInput.getText().toString();
            if (s.length() < 4) {  // 네자리 미만
                warningMsgLayout.setVisibility(View.VISIBLE);
                checkMsgLayout.setVisibility(View.GONE);
                return false;
            }
        } else {
            warningMsgLayout.setVisibility(View.VISIBLE);
            checkMsgLayout.setVisibility(View.GONE);
            return false;
        }

        return true;
    }

    protected boolean isPassCodeMatched() {
        String passcode = passCodeInput.getText().toString();
        String confirm = passCodeConfirmInput.getText().toString();

        // An empty passcode never counts as matched, even when the confirm field is empty too.
        if (passcode.equals("")) return false;

        return passcode.equals(confirm);
    }

    /**
     * Both the item label and the two-digit bank number go into the title format, e.g. bank 5
     * gives "05".
     */
    protected void updateTitle(int bankNumber) {
        String configItem = getString(R.string.door_config_banks_mgt_item);
        String number;
        number = String.format(Locale.getDefault(), "%02d", bankNumber);
        String title = String.format(Locale.getDefault(), getString(R.string.door_config_banks_mgt_item_passcode), configItem, number);
        titleText.setText(title);
    }

    /**
     * Used for connection-level failures (too many failed connects or an unexpected state). It
     * uses showAlertDialog rather than the bank-specific message dialog.
     */
    protected void showDefaultPasswordChangeFail() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);
                showAlertDialog(message, MessageType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    KService service3 = null;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Each time binding completes, which happens on every resume, the listener is attached
            // and door keys are synced.
            service3 = ((KService.LocalBinder) binder).getService();
            service3.setListener(bridgeCallback);
            service3.syncDoorKeys();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches the listener before dropping the reference.
            service3.setListener(null);
            service3 = null;
        }
    };

    /**
     * Receives pushes from KService. onRequest handles no message types, and onResponse acts only
     * in bridge mode.
     */
    ServiceListener bridgeCallback = new ServiceListener() {
        @Override
        public void onRequest(com.quavolio.evsato.service.command.MessageType messageType, long doorID) {
            switch (messageType) {

            }
        }

        @Override
        public void onResponse(PushMessage data) {
            if (!bridgeMode) return;

            String bankNumber;

            switch (data.getMessageType()) {
                case BRIDGE_DOOR_BANK_SET_PASSCODE:
                    handler.removeCallbacks(timeoutRunnable);
                    dismissLoading();

                    // Success needs both a SUCCESS bridge result and data.isSucceed(); either one
                    // failing shows the failure dialog.
                    boolean isSucceed = data.getBridgeResult() == ResultCode.SUCCESS;
                    if (isSucceed) isSucceed = data.isSucceed();

                    // Formats the field set by sendBridgePasscode, since the push is not read for
                    // a bank number here.
                    bankNumber = String.format(Locale.getDefault(), "%02d", DoorLockConfigBanksMgtSubPassCodeActivity.this.bankNumber);
                    if (isSucceed) {
                        showPasscodeChangeSuccess(bankNumber, okListener);
                    } else {
                        showPasscodeChangeFail(bankNumber);
                    }
                    break;

                default:
                    break;
            }
        }
    };

}
