/*
 * Screen that sets the passcode stored in one bank of a door lock, either through a bridge on the
 * server or directly over Bluetooth LE. onCreate reads the door model and the bridge flag from the
 * Intent and may ask the user which route to use. The confirm button checks that both fields match
 * and that the passcode has at least four digits, then picks a route. On the bridge route the
 * request goes to ApiServer20, and the final answer arrives later as a push message through the
 * bound KService, guarded by a timeout. On the BLE route the outcome comes from DoorLockBle
 * callbacks.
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

import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.service.ServiceListener;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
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
import com.evsato.sdk.server20.type.AppType;

import java.util.Locale;

public class DoorLockConfigBanksMgtSubPassCode01Activity extends PermissionCheckActivity {
    protected ImageButton topMenuLeftButton;
    protected TextView topMenuTitle;
    protected ImageView topMenuBackgroundImage;
    protected EditText passCodeInput, passCodeConfirmInput;
    protected RelativeLayout passwordWarringMsgLayout, passwordCheckMsgLayout;
    protected ImageButton passCodeDelButton;
    protected ImageButton passCodeConfirmDelButton;
    protected Button confirmButton;

    /**
     * Door taken from the "CurrentDoor" Intent extra; supplies the door id, BLE MAC, hex eKey and
     * background image used throughout.
     */
    private PermissionRelatedDataModel doorModel;
    /**
     * Milliseconds the bridge route waits for its push reply; the default is replaced in onCreate
     * by the value cached for this door.
     */
    private int connectTimeout = 30000;
    // time of the last accepted click, used to ignore taps within one second
    private long cursorPosition = 0L;
    /**
     * Bank that receives the passcode; onCreate sets it to 1 and both routes send it as is.
     */
    private int bankNumber;
    /**
     * Chooses the route on confirm and also gates onResponse, so bridge push messages are ignored
     * while it is false.
     */
    private boolean bridgeMode = false;

    /**
     * BIND_AUTO_CREATE starts KService if needed; the binding lasts from onResume until onPause
     * unbinds it.
     */
    private void bindKService() {
        Intent intent = new Intent(this, KService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initViews() {
        topMenuTitle = findViewById(R.id.top_menu_title);
        topMenuBackgroundImage = findViewById(R.id.top_menu_background_img);

        topMenuLeftButton = findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same timestamp is shared by the back, confirm and two clear buttons, so a
                // tap on any of them within 1000 ms of an accepted tap on another is also dropped.
                if (SystemClock.elapsedRealtime() - cursorPosition < 1000) {
                    return;
                }
                cursorPosition = SystemClock.elapsedRealtime();
                finish();
            }
        });

        passCodeInput = findViewById(R.id.door_config_bank_pass_code_input_text);
        passCodeInput.addTextChangedListener(passCodeWatcher);
        passCodeConfirmInput = findViewById(R.id.door_config_bank_pass_code_input_confirm_text);
        passCodeConfirmInput.addTextChangedListener(passCodeConfirmWatcher);

        CheckBox displayCheckbox = findViewById(R.id.door_config_bank_pass_code_display_checkbox);
        displayCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain digits; unchecked adds the password variation so the digits
                // are masked.
                if (isChecked) {
                    passCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passCodeConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    passCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    passCodeConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                // Changing the input type can move the caret, so it is put back at the end of each
                // field.
                passCodeInput.setSelection(passCodeInput.getText().length());
                passCodeConfirmInput.setSelection(passCodeConfirmInput.getText().length());
            }
        });

        passCodeDelButton = findViewById(R.id.door_config_bank_pass_code_input_del_btn);
        passCodeDelButton.setOnClickListener(clearPassCodeListener);
        // Clear buttons start hidden and are shown by the text watchers once their field has text.
        passCodeDelButton.setVisibility(View.INVISIBLE);
        passCodeConfirmDelButton = findViewById(R.id.door_config_bank_pass_code_input_confirm_del_btn);
        passCodeConfirmDelButton.setOnClickListener(clearConfirmListener);
        passCodeConfirmDelButton.setVisibility(View.INVISIBLE);

        passwordWarringMsgLayout = findViewById(R.id.door_config_bank_password_warring_msg_layout);
        passwordWarringMsgLayout.setVisibility(View.GONE);
        passwordCheckMsgLayout = findViewById(R.id.door_config_bank_password_check_msg_layout);
        passwordCheckMsgLayout.setVisibility(View.GONE);

        confirmButton = findViewById(R.id.door_config_mgt_bank_password_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - cursorPosition < 1000) {
                    return;
                }
                cursorPosition = SystemClock.elapsedRealtime();

                // On invalid input isInputValid has already shown the warning message, so nothing
                // is sent.
                if (isInputValid()) {
                    if (bridgeMode) {
                        String passcode = passCodeInput.getText().toString();
                        setPasscodeViaBridge(bankNumber, passcode);
                    } else {
                        setPasscodeViaBle();
                    }
                }
            }
        });
    }

    private void setPasscodeViaBridge(int bankNo, String passcode) {
        showLoading();
        // Posted before the request so the timeout covers the whole round trip; every failure path
        // and the push reply remove it.
        handler.postDelayed(timeoutRunnable, connectTimeout);

        bankNumber = bankNo;
        long doorId = doorModel.getDoorId();
        AppType appType = AppTypeProvider.getAppType();
        ApiServer20 server = ApiServer20.getInstance(this, appType);
        server.requestSetPasscodeByBridge(
                doorId,
                bankNumber,
                passcode,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String errorMsg) {
                        handler.removeCallbacks(timeoutRunnable);
                        dismissLoading();
                        showResult(false, null);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        RequestSetPasscodeByBridge.Response response = (RequestSetPasscodeByBridge.Response) result;
                        if (response.getResultType() != ResultType.SUCCESS) {
                            handler.removeCallbacks(timeoutRunnable);
                            dismissLoading();
                            showResult(false, null);
                        }
                    }
                }
        );
    }

    /**
     * Counts failed BLE connection attempts for the current setPasscodeViaBle call; reset to 0
     * before connecting.
     */
    private int connectRetryCount;
    /**
     * Set once the lock answers the passcode command, so the DISCONNECTED that follows the
     * deliberate disconnect does not also report a failure.
     */
    private boolean resultReceived;
    private DoorLockBle doorLockBle;

    /**
     * Runs the BLE sequence connect in setting mode, then on CONTROL_MODE send the bank passcode,
     * then handle the command result and disconnect. The outcome is driven by callbacks, with no
     * timeout on this route.
     */
    private void setPasscodeViaBle() {
        showLoading();
        String bleMacAddress = doorModel.getBleMac();
        // The stored eKey is a hex string and is converted to bytes for the connection.
        byte[] ekey = Utils.hexToByteArray(doorModel.getEKey());
        String passcode = passCodeInput.getText().toString();

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            public void onCommandResult(String macAddress, CommandResult commandResult) {
                // Callbacks for any other lock address are ignored.
                if (!bleMacAddress.equals(macAddress)) {
                    return;
                }

                EDoorCommand doorCommand = commandResult.getDoorCommand();
                // Results of other commands are ignored; only the bank passcode result ends the
                // operation.
                if (doorCommand == EDoorCommand.DOOR_BANK_PASSCODE_SET) {
                    dismissLoading();
                    resultReceived = true;
                    // resultReceived is set before this disconnect so the DISCONNECTED callback it
                    // causes skips the failure dialog.
                    doorLockBle.disconnect(bleMacAddress);

                    ECommandResult eCommandResult = (ECommandResult) commandResult.getResult();
                    // SUCCESS shows the success dialog whose button ends the session and closes
                    // the screen; OVERLAP shows its own message; anything else shows the generic
                    // failure.
                    switch (eCommandResult) {
                        case SUCCESS:
                            showResult(true, finishListener);
                            break;
                        case OVERLAP:
                            showOverlapFail();
                            break;
                        default:
                            showResult(false, null);
                            break;
                    }
                }
            }

            public void onConnectionStateChange(String macAddress, EConnectionState connectionState) {
                if (!bleMacAddress.equals(macAddress)) {
                    return;
                }

                switch (connectionState) {
                    case CONNECTED:
                    case CONNECTING:
                        break;
                    // The passcode is sent only once the lock reports control mode, using the text
                    // read when the confirm button was pressed.
                    case CONTROL_MODE:
                        doorLockBle.bankPasscodeSet(bleMacAddress, bankNumber, passcode);
                        break;
                    case CONNECTION_FAIL:
                        // retry the connection up to three times before giving up
                        connectRetryCount++;
                        // Example: the first failure makes the count 1 and reconnects, the second
                        // makes it 2 and reconnects, the third makes it 3 and shows the failure,
                        // so there are three connection attempts in all.
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMacAddress, ekey);
                        } else {
                            dismissLoading();
                            showDefaultChangeFail();
                        }
                        break;
                    // A disconnect before any passcode result counts as a failure.
                    case DISCONNECTED:
                        dismissLoading();
                        if (!resultReceived) {
                            showResult(false, null);
                        }
                        break;
                    // Any other connection state ends the operation with the default
                    // change-failure alert.
                    default:
                        dismissLoading();
                        showDefaultChangeFail();
                        break;
                }
            }

            public void onReceiveDoorState(String macAddr, DoorStateData doorStateData) {
            }
        });

        // Both flags are reset before connecting because the callback object reads them for this
        // attempt.
        connectRetryCount = 0;
        resultReceived = false;
        doorLockBle.connectSettingMode(bleMacAddress, ekey);
    }

    protected void showDefaultChangeFail() {
        // Posting to the main looper makes the dialog run on the main thread whichever thread
        // calls this method; the delay of 0 only queues it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                String msg = getString(R.string.door_config_def_password_change_fail);
                showAlertDialog(msg, MessageType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Formats the bank title and item number into the failure message and shows it as a warning
     * dialog.
     */
    protected void showBankChangeFail(final String itemNo) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                String bankTitle = getString(R.string.door_config_banks_mgt_item);
                String format = getString(R.string.door_config_banks_mgt_item_passcode_change_fail_msg_02);
                String title = String.format(format, bankTitle, itemNo);
                showMessageDialog(title, MessageType.WARRING, null);
            }
        }, 0);
    }

    protected void showOverlapFail() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                String title = getString(R.string.door_config_banks_mgt_item_passcode_change_fail_msg_03);
                showMessageDialog(title, MessageType.WARRING, null);
            }
        }, 0);
    }

    protected void showChangeSuccess(final String itemNo, final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                String bankTitle = getString(R.string.door_config_banks_mgt_item);
                String format = getString(R.string.door_config_banks_mgt_item_passcode_change_success_msg);
                // Uses the default locale for formatting, unlike showBankChangeFail, which uses
                // String.format without a locale argument.
                String title = String.format(Locale.getDefault(), format, bankTitle, itemNo);
                showMessageDialog(title, MessageType.INFORMATION, listener);
            }
        }, 0);
    }

    /**
     * Shows the length hint on the passcode field: for example "123" makes it visible, "1234"
     * hides it, and 11 digits show it again.
     */
    TextWatcher passCodeWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Any edit first hides both messages, so a mismatch warning from an earlier confirm
            // disappears as soon as the user types.
            passwordWarringMsgLayout.setVisibility(View.GONE);
            passwordCheckMsgLayout.setVisibility(View.GONE);

            if (s.length() > 0) {
                passCodeDelButton.setVisibility(View.VISIBLE);

                if (s.length() >= 4 && s.length() <= 10) {
                    passwordCheckMsgLayout.setVisibility(View.GONE);
                } else {
                    passwordCheckMsgLayout.setVisibility(View.VISIBLE);
                }
            } else {
                passCodeDelButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The confirm field only toggles its clear button and hides the messages; the match is checked
     * on confirm.
     */
    TextWatcher passCodeConfirmWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            passwordWarringMsgLayout.setVisibility(View.GONE);
            passwordCheckMsgLayout.setVisibility(View.GONE);

            if (s.length() > 0) {
                passCodeConfirmDelButton.setVisibility(View.VISIBLE);
            } else {
                passCodeConfirmDelButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnClickListener clearPassCodeListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - cursorPosition < 1000) {
                return;
            }
            cursorPosition = SystemClock.elapsedRealtime();

            passCodeInput.setText("");
            // After clearing, focus returns to the field; the text change also triggers the
            // watcher, which hides the clear button.
            passCodeInput.selectAll();
            passCodeInput.requestFocus();
        }
    };

    View.OnClickListener clearConfirmListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - cursorPosition < 1000) {
                return;
            }
            cursorPosition = SystemClock.elapsedRealtime();

            passCodeConfirmInput.setText("");
            passCodeConfirmInput.selectAll();
            passCodeConfirmInput.requestFocus();
        }
    };

    /**
     * Ends the session and closes the screen; given to the success dialogs so dismissing them
     * leaves this screen.
     */
    View.OnClickListener finishListener = new View.OnClickListener() {
        public void onClick(View v) {
            clearSessionAndExit();
            finish();
        }
    };

    protected void updateTitle(int bankNo) {
        String bankTitle = getString(R.string.door_config_banks_mgt_item);
        // Pads the bank number to two digits, for example 3 becomes "03", before it goes into the
        // title format.
        String bankNumber = String.format(Locale.getDefault(), "%02d", bankNo);

        String title = String.format(
                Locale.getDefault(),
                getString(R.string.door_config_banks_mgt_item_passcode),
                bankTitle,
                bankNumber
        );
        topMenuTitle.setText(title);
    }

    /**
     * The result dialog is posted to the main looper 10 ms later; success passes the given
     * listener to the dialog, failure always shows a warning alert without one.
     */
    protected void showResult(boolean isSuccess, View.OnClickListener listener) {
        if (isSuccess) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    String msg = getString(R.string.door_config_def_password_change_success);
                    showMessageDialog(msg, MessageType.INFORMATION, listener);
                }
            }, 10);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    String msg = getString(R.string.door_config_def_password_change_fail_01);
                    showAlertDialog(msg, MessageType.WARRING, null);
                }
            }, 10);
        }
    }

    /**
     * Created on the thread that builds the activity; it holds only timeoutRunnable, which the
     * bridge path posts and removes.
     */
    private Handler handler = new Handler();
    // fires when the bridge does not answer within the connect timeout
    private Runnable timeoutRunnable = new Runnable() {
        // Dismissing loading here lets the bridge route end even when no push reply arrives.
        public void run() {
            showResult(false, null);
            dismissLoading();
        }
    };

    /**
     * Reads the extras, sets up views and the background image, then decides the route: a GTD
     * bridge or no bridge shows the custom dialog directly, while a plain bridge asks the user and
     * sets bridgeMode from the answer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_banks_mgt_sub_pass_code01);
        // A missing "CurrentDoor" extra leaves doorModel null, and the lines below then fail with
        // a NullPointerException.
        doorModel = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        doorId = doorModel.getDoorId();
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        connectTimeout = DoorCache.getConnectTimeout(doorModel.getDoorId());

        // The bank number is fixed to 1 here and is not changed anywhere else in this class.
        bankNumber = 1;
        initViews();
        EvsaToUtils.setImageFromFile(
                this,
                doorModel.getDoorBgUrl(),
                topMenuBackgroundImage
        );

        long doorId = doorModel.getDoorId();
        if (DoorCache.hasGtdBridge(doorId)) {
            showCustomDialog(null);
        } else if (DoorCache.hasBridge(doorId)) {
            // Choosing the bridge sets bridgeMode before initApp, so push replies are processed
            // from then on.
            View.OnClickListener onYes = new View.OnClickListener() {
                public void onClick(View v) {
                    bridgeMode = true;
                    initApp();
                }
            };

            // Choosing BLE clears bridgeMode and then shows the same custom dialog as the
            // no-bridge case.
            View.OnClickListener onNo = new View.OnClickListener() {
                public void onClick(View v) {
                    bridgeMode = false;
                    initApp();
                    showCustomDialog(null);
                }
            };
            String msg = getString(R.string.main_alarm_bridge_mode_setting_msg);
            showConfirmDialog(msg, MessageType.INFORMATION, onYes, onNo);
        } else {
            showCustomDialog(null);
        }
    }

    /**
     * Unbinding here stops push replies while the screen is paused; a bridge reply that arrives
     * then is missed, and only the timeout ends the wait.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unbindService(serviceConnection);
    }

    /**
     * Rebinding on every resume registers the listener again and triggers another door key sync.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindKService();
    }

    /**
     * Valid means the two fields match, the passcode is not empty and it has at least four digits;
     * the upper bound of 10 is only hinted at by the watcher and is not enforced here.
     */
    protected boolean isInputValid() {
        if (isPasscodeMatched()) {
            String passcode = passCodeInput.getText().toString();

            // A matching but too short passcode, for example "12" typed twice, shows the same
            // warning as a mismatch.
            if (passcode.length() < 4) {
                passwordWarringMsgLayout.setVisibility(View.VISIBLE);
                passwordCheckMsgLayout.setVisibility(View.GONE);
                return false;
            }

            return true;
        }

        passwordWarringMsgLayout.setVisibility(View.VISIBLE);
        passwordCheckMsgLayout.setVisibility(View.GONE);
        return false;
    }

    protected boolean isPasscodeMatched() {
        String passcode = passCodeInput.getText().toString();
        String confirm = passCodeConfirmInput.getText().toString();

        // An empty passcode never matches, even when the confirm field is also empty.
        if (!passcode.equals("")) {
            if (passcode.equals(confirm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set while KService is bound and cleared on disconnect.
     */
    KService service2 = null;
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            KService.LocalBinder binder = (KService.LocalBinder) service;
            service2 = binder.getService();

            // The listener is registered before the key sync so that push messages the service
            // delivers reach serviceCallback.
            service2.setListener(serviceCallback);
            service2.syncDoorKeys();
        }

        public void onServiceDisconnected(ComponentName arg0) {
            service2.setListener(null);
            service2 = null;
        }
    };

    /**
     * Receives service events; requests are ignored and only the bridge passcode reply is handled.
     */
    ServiceListener serviceCallback = new ServiceListener() {
        @Override
        public void onRequest(com.quavolio.evsato.service.command.MessageType requestType, long userId) {
            switch (requestType) {
                default:
                    break;
            }
        }

        @Override
        public void onResponse(PushMessage pushMessage) {
            // Replies are ignored while the BLE route is selected, so a stray bridge message
            // cannot end a BLE operation.
            if (!bridgeMode) {
                return;
            }

            switch (pushMessage.getMessageType()) {
                case BRIDGE_DOOR_BANK_SET_PASSCODE:
                    // The reply arrived, so the pending timeout is cancelled before the result is
                    // shown.
                    handler.removeCallbacks(timeoutRunnable);
                    dismissLoading();
                    boolean isSuccess = false;
                    // Success needs both the bridge result code SUCCESS and the message's own
                    // success flag; if either is false the generic failure is shown.
                    ResultCode resultCode = pushMessage.getBridgeResult();
                    if (resultCode == ResultCode.SUCCESS) {
                        isSuccess = pushMessage.isSucceed();
                    }
                    Locale locale = Locale.getDefault();

                    String bankNumberStr = String.format(locale, "%02d", bankNumber);
                    if (isSuccess) {
                        showResult(true, finishListener);
                    } else {
                        showResult(false, null);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
