/*
 * Lets the user type a numeric one-time passcode twice and sends it to a door lock by one of two
 * routes. The direct route talks to the lock over BLE through DoorLockBle. The bridge route asks
 * ApiServer20 to relay the passcode, and the outcome arrives later as a push delivered through the
 * bound KService. Input watchers enable the confirm button, and submitPasscode validates the input
 * and picks a route from bridgeMode. The bridge route arms a timeout that is cancelled by an API
 * failure or by the matching push. Either route ends in a success or warning dialog posted to the
 * main looper.
 */
package com.quavolio.unicor.activity;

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
import com.evsato.sdk.server20.api.MobileService.RequestSet1TimePasscodeByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

public class DoorLockOnetimePassCodeActivity extends BaseActivity {

    protected ImageView topMenuBackgroundImg;
    protected ImageButton passcodeDeleteButton;
    protected ImageButton confirmDeleteButton;
    protected Button confirmButton;
    protected EditText passcodeInput;
    protected EditText confirmInput;
    /**
     * One debounce timestamp shared by the back, confirm and finish listeners and by the confirm
     * button's own listener. A click on any of them within 1000 ms of an accepted click on another
     * is ignored.
     */
    private long lastClickTime = 0;

    private PermissionRelatedDataModel currentDoor;

    private DoorLockBle doorLockBle;
    /**
     * Set to true only when the passcode command's result arrives. The DISCONNECTED branch reads
     * it to tell the disconnect that follows a result apart from a link lost before any result;
     * setPasscodeByBle resets it before each connect.
     */
    private boolean commandDone;
    /**
     * Counts CONNECTION_FAIL events for the current submit and is reset to 0 in setPasscodeByBle,
     * so each submit gets its own retry budget.
     */
    private int connectFailCount;

    /**
     * Starts from the "BridgeMode" intent extra and may be overwritten in onCreate by the user's
     * choice in the bridge dialog. It decides the route in submitPasscode and gates
     * onBridgePushData.
     */
    private boolean bridgeMode = false;
    /**
     * Milliseconds before timeoutRunnable reports failure on the bridge route; onCreate replaces
     * the 30000 default with the per-door value from DoorListData.
     */
    private int bridgeWaitingTime = 30000;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mis-operation prevention
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mis-operation prevention
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.door_onetime_confirm_btn) {
                submitPasscode();
            }
        }
    };

    TextWatcher passcodeInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both watchers run the same check, so editing either field re-evaluates the button:
            // for example, "1234" plus an empty confirm keeps it disabled. setButtonStyle runs in
            // both branches so the look follows the enabled state.
            if (DoorLockOnetimePassCodeActivity.this.passcodeInput.getText().length() > 0 &&
                    DoorLockOnetimePassCodeActivity.this.confirmInput.getText().length() > 0) {
                confirmButton.setEnabled(true);
                AppUtils.setButtonStyle(getApplicationContext(), confirmButton);

            } else {
                confirmButton.setEnabled(false);
                AppUtils.setButtonStyle(getApplicationContext(), confirmButton);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                DoorLockOnetimePassCodeActivity.this.passcodeDeleteButton.setVisibility(View.VISIBLE);
            } else {
                DoorLockOnetimePassCodeActivity.this.passcodeDeleteButton.setVisibility(View.INVISIBLE);
            }
            // Any edit hides the length warning and the mismatch message, so an error from the
            // last submit never outlives a change to the text.
            DoorLockOnetimePassCodeActivity.this.setWarningVisible(false);
            DoorLockOnetimePassCodeActivity.this.setCheckLayoutVisible(false);
        }
    };

    TextWatcher confirmInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (DoorLockOnetimePassCodeActivity.this.passcodeInput.getText().length() > 0 &&
                DoorLockOnetimePassCodeActivity.this.confirmInput.getText().length() > 0) {
                confirmButton.setEnabled(true);
                AppUtils.setButtonStyle(getApplicationContext(), confirmButton);

            } else {
                confirmButton.setEnabled(false);
                AppUtils.setButtonStyle(getApplicationContext(), confirmButton);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                DoorLockOnetimePassCodeActivity.this.confirmDeleteButton.setVisibility(View.VISIBLE);
            } else {
                DoorLockOnetimePassCodeActivity.this.confirmDeleteButton.setVisibility(View.INVISIBLE);
            }
            DoorLockOnetimePassCodeActivity.this.setWarningVisible(false);
            DoorLockOnetimePassCodeActivity.this.setCheckLayoutVisible(false);
        }
    };

    /**
     * Passed only to the success dialog; it closes the dialog first and then finishes the
     * activity.
     */
    View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mis-operation prevention
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            dismissMessage();

            finish();
        }
    };

    private Handler handler = new Handler();
    /**
     * Runs only if neither a bridge push nor an API failure cancels it within bridgeWaitingTime,
     * turning silence from the bridge into the failure dialog.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            DoorLockOnetimePassCodeActivity.this.showResultDialog(false, null);
            DoorLockOnetimePassCodeActivity.this.hideProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_door_lock_onetime_passcode);

        // The "CurrentDoor" extra is required; without it currentDoor is null and the next line
        // throws a NullPointerException.
        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        currentDoorId = currentDoor.getDoorId();
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        bridgeWaitingTime = DoorListData.getBridgeWaitingTime(currentDoor.getDoorId());

        initViews();

        AppUtils.setTopMenuBackground(this, currentDoor.getDoorBgUrl(), topMenuBackgroundImg);

        // For a software bridge, and when no bridge is in use, bridgeMode keeps the intent value
        // and the BLE guide is shown. When a bridge is in use, the user chooses: the first button
        // selects the bridge route, and the second selects BLE and then shows the BLE guide.
        if (DoorListData.isSoftwareBridge(currentDoor.getDoorId())) {
            this.showGuideDoorLockBleDialog(null);

        } else if (DoorListData.isBridgeUsing(currentDoor.getDoorId())) {
            this.showInfoMessageDialog(
                    getString(R.string.main_alarm_bridge_mode_setting_msg),
                    DialogType.INFORMATION,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DoorLockOnetimePassCodeActivity.this.bridgeMode = true;
                            closeConfirmDialog();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DoorLockOnetimePassCodeActivity.this.bridgeMode = false;
                            closeConfirmDialog();
                            showGuideDoorLockBleDialog(null);
                        }
                    }
            );

        } else {
            this.showGuideDoorLockBleDialog(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding in onResume and unbinding in onPause keeps each bind matched by one unbind, and
        // serviceCallback is registered only while the activity is in the foreground.
        bindKService();
    }

    KService service = null;
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceIBinder) {
            // The cast assumes KService's onBind returns a KServiceBinder. Every connection
            // re-registers serviceCallback and calls doorActionLogSendAll.
            KService.KServiceBinder binder = (KService.KServiceBinder) serviceIBinder;
            service = binder.getService();
            service.setServiceCallback(serviceCallback);
            service.doorActionLogSendAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the callback on the service before dropping the reference, so the service no
            // longer holds this activity's callback.
            service.setServiceCallback(null);
            service = null;
        }
    };

    IKService serviceCallback = new IKService() {

        @Override
        public void onPushData(PushType pushType, long doorId) {
            // No plain push type is handled here; only bridge pushes below matter to this screen.
            switch (pushType) {
                default:
                    break;
            }
        }

        @Override
        public void onBridgePushData(PushDataModel pushDataModel) {

            // Bridge pushes are ignored on the BLE route, so a push cannot show a second dialog
            // after a BLE result.
            if (!bridgeMode) {
                return;
            }

            DLog.d(pushDataModel.toString());

            switch (pushDataModel.getPushType()) {

                case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
                    // Cancelling the timeout first prevents a failure dialog from following this
                    // result dialog.
                    handler.removeCallbacks(timeoutRunnable);
                    hideProgress();

                    // Success needs both checks: for example, a push with
                    // BridgeControlResultType.SUCCESS but isSucceed() false still shows the
                    // warning dialog, with no finish listener.
                    boolean successResult = false;
                    if (pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS) {
                        successResult = true;
                    }

                    if (successResult) {
                        successResult = pushDataModel.isSucceed();
                    }

                    showResultDialog(successResult, successResult ? finishClickListener : null);
                    break;

                default:
                    break;
            }
        }
    };

    private void bindKService() {
        Intent intent = new Intent(this, KService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(serviceConnection);
    }

    @Override
    protected void onDestroy() {
        // Removes a pending timeout so it cannot show a dialog after the activity is destroyed.
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    private void initViews() {
        topMenuBackgroundImg = (ImageView) findViewById(R.id.top_menu_background_img);
        ImageButton backBtn = (ImageButton)findViewById(R.id.top_menu_left_button);
        backBtn.setOnClickListener(backClickListener);

        passcodeInput = (EditText)findViewById(R.id.door_onetime_input_text);
        passcodeInput.addTextChangedListener(passcodeInputWatcher);

        confirmInput = (EditText)findViewById(R.id.door_onetime_confirm_input_text);
        confirmInput.addTextChangedListener(confirmInputWatcher);

        passcodeDeleteButton = (ImageButton) findViewById(R.id.door_onetime_input_delete_btn);
        passcodeDeleteButton.setVisibility(View.INVISIBLE);

        passcodeDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorLockOnetimePassCodeActivity.this.passcodeInput.setText("");
                DoorLockOnetimePassCodeActivity.this.passcodeInput.requestFocus();
            }
        });

        confirmDeleteButton = (ImageButton) findViewById(R.id.door_onetime_password_input_delete_btn);
        confirmDeleteButton.setVisibility(View.INVISIBLE);

        confirmDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorLockOnetimePassCodeActivity.this.confirmInput.setText("");
                DoorLockOnetimePassCodeActivity.this.confirmInput.requestFocus();
            }
        });

        CheckBox displayCheck = (CheckBox) findViewById(R.id.door_onetime_display_checkbox);
        displayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked shows the digits; unchecked adds the password variation so digits are
                // masked.
                if (isChecked == true) {
                    passcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    confirmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    passcodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    confirmInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                // The cursor is moved back to the end of the existing text in both fields after
                // the input type changes.
                passcodeInput.setSelection(passcodeInput.getText().length());
                confirmInput.setSelection(confirmInput.getText().length());
            }
        });

        confirmButton = (Button) findViewById(R.id.door_onetime_confirm_btn);

        setWarningVisible(false);
        setCheckLayoutVisible(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-operation prevention
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                submitPasscode();
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the hidden message takes no space in the layout.
     */
    private void setWarningVisible(boolean visible) {
        RelativeLayout warning = (RelativeLayout) findViewById(R.id.door_onetime_warring_msg_layout);
        warning.setVisibility((visible == true) ? View.VISIBLE : View.GONE);
    }

    private void setCheckLayoutVisible(boolean visible) {
        RelativeLayout check = (RelativeLayout) findViewById(R.id.door_onetime_check_layout);
        check.setVisibility((visible == true) ? View.VISIBLE : View.GONE);
    }

    private void submitPasscode() {
        if (!validateInput()) {
            return;
        }

        // The route is fixed at submit time by bridgeMode; both routes receive only the first
        // field's text, since validation has already proved it equals the confirm field.
        if (bridgeMode) {
            setPasscodeByBridge(passcodeInput.getText().toString());

        } else {
            setPasscodeByBle(passcodeInput.getText().toString());
        }
    }

    // Validates the passcode length (4-12) and that both inputs match
    protected boolean validateInput() {
        String passcode = passcodeInput.getText().toString();
        String confirm = confirmInput.getText().toString();

        // Length is checked before equality, so "123" shows only the length warning even if the
        // confirm field differs. "1234" with confirm "1235" passes the length check and shows the
        // mismatch layout.
        if (passcode.length() < 4 || passcode.length() > 12) {
            setWarningVisible(true);
            return false;
        }

        if (passcode.equals(confirm) == false) {
            setCheckLayoutVisible(true);
            return false;
        }

        return true;

    }

    private void setPasscodeByBle(String passcode) {
        showProgress();
        String bleMac = currentDoor.getBleMac();
        // The door's hex eKey is decoded once and reused for the first connect and every retry.
        byte[] eKey = Utils.hexToByteArray(currentDoor.getEKey());

        // Each submit creates a new DoorLockBle whose callback captures this submit's bleMac and
        // passcode.
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState state) {
                // Callbacks for any other lock address are ignored.
                if (!bleMac.equals(macAddress)) {
                    return;
                }

                switch (state) {
                    case CONNECTED:
                        break;

                    // The passcode is sent only once the lock reports CONTROL_MODE, not on
                    // CONNECTED.
                    case CONTROL_MODE:
                        doorLockBle.onetimePasswordSet(bleMac, passcode);
                        break;

                    case CONNECTING:
                        break;

                    case DISCONNECTED:
                        hideProgress();
                        // After a result, onCommandResult has already set commandDone and
                        // requested this disconnect, so only progress is hidden. A disconnect
                        // before any result counts as failure.
                        if (!commandDone) {
                            hideProgress();
                            showPasswordChangeFailure();
                        }
                        break;

                    case CONNECTION_FAIL:
                        connectFailCount++;
                        // Retries reconnect on the first and second failures; the third
                        // CONNECTION_FAIL shows the failure, so there are at most three connect
                        // attempts per submit.
                        if (connectFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, eKey);
                        } else {
                            hideProgress();
                            showPasswordChangeFailure();
                        }
                        break;

                    default:
                        // Any state not listed above ends the attempt as a failure.
                        hideProgress();
                        showPasswordChangeFailure();
                        break;
                }
            }

            @Override
            public void onCommandResult(String macAddress, CommandResult result) {
                if (!bleMac.equals(macAddress)) {
                    return;
                }
                if (result.getDoorCommand() == EDoorCommand.DOOR_ONETIME_PASSWORD_SET) {
                    DoorLockOnetimePassCodeActivity.this.hideProgress();
                    // commandDone is set before disconnect is requested, so the resulting
                    // DISCONNECTED event is not reported as a failure.
                    DoorLockOnetimePassCodeActivity.this.commandDone = true;
                    doorLockBle.disconnect(bleMac);
                    // The generic result is cast to ECommandResult; anything other than SUCCESS
                    // shows the warning dialog.
                    boolean successResult = ((ECommandResult) result.getResult()) == ECommandResult.SUCCESS;
                    showResultDialog(successResult, successResult ? finishClickListener : null);
                }
            }

            @Override
            public void onReceiveDoorState(String macAddress, DoorStateData doorState) {

            }

        });
        // Both counters are reset before connectSettingMode starts the attempt, so state from an
        // earlier submit cannot end this one early.
        commandDone = false;
        connectFailCount = 0;
        doorLockBle.connectSettingMode(bleMac, eKey);

    }

    private void setPasscodeByBridge(String passcode) {
        showProgress();
        // The timeout is armed before the request; the API call alone does not set the passcode,
        // and the result must still arrive as a push.
        handler.postDelayed(timeoutRunnable, bridgeWaitingTime);

        long doorId = currentDoor.getDoorId();

        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestSet1TimePasscodeByBridge(doorId, passcode, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onSuccess(Object response) {

                RequestSet1TimePasscodeByBridge.Response set1TimePassCodeByBridgeResponse = (RequestSet1TimePasscodeByBridge.Response) response;
                // A non-SUCCESS response ends the attempt at once. A SUCCESS response leaves
                // progress and the timeout running while the push is awaited.
                if (set1TimePassCodeByBridgeResponse.getResultType() != ResultType.SUCCESS) {
                    handler.removeCallbacks(timeoutRunnable);
                    hideProgress();

                    showResultDialog(false, null);
                }

                DLog.d("requestSet1TimePasscodeByBridge : " + ResultType.SUCCESS);
            }

            @Override
            public void onFail(String message) {
                // A failed request cancels the timeout so that only one failure dialog appears.
                handler.removeCallbacks(timeoutRunnable);
                hideProgress();

                showResultDialog(false, null);
            }
        });
    }

    protected void showResultDialog(boolean successResult, final View.OnClickListener listener) {
        if (successResult) {
            // Dialogs are posted to the main looper, 10 ms later, so they are shown on the main
            // thread whichever thread calls this method. Success uses the caller's listener;
            // failure always uses a warning dialog with no listener.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String message = getString(R.string.door_config_def_onetime_msg);
                    showInfoMessageDialog(message, DialogType.INFORMATION, listener);
                }
            }, 10);

        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String message = getString(R.string.door_config_def_onetime_msg_04);
                    showMessageDialog(message, DialogType.WARRING, null);
                }
            }, 10);
        }
    }

    protected void dismissMessage() {
        // Closes the currently shown message dialog.
        closeMessageDialog();
    }

    // Shows the passcode setting failure dialog
    protected void showPasswordChangeFailure() {

        // Uses the same main-looper post with a 10 ms delay as showResultDialog, but with a
        // message about a failed passcode change.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);
                showMessageDialog(message, DialogType.WARRING, null);
            }
        }, 10);
    }
}
