/*
 * Lets the user type and confirm a numeric one-time passcode for a door lock, then sends it either
 * straight to the lock over a Bluetooth LE setting-mode connection or through a server API that
 * relays it to a bridge. onCreate reads the door from the intent and picks the transport, asking
 * the user when the door has a bridge. submitPasscode checks the input and hands off to
 * setPasscodeViaBle or setPasscodeViaBridge. The BLE path finishes in the lock callback. The
 * bridge path finishes in a push message from the bound KService or in the timeout runnable. The
 * callbacks share bridgeMode, passcodeSet, connectionFailCount and lastClickTime.
 */
package com.quavolio.evsato.activity;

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
import com.evsato.sdk.server20.api.MobileService.RequestSet1TimePasscodeByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

/**
 * Relies on members not declared here, such as doorId, the loading and dialog helpers, initApp and
 * clearSessionAndExit, which come from PermissionCheckActivity or its ancestors.
 */
public class DoorLockOnetimePassCodeActivity extends PermissionCheckActivity {

    protected ImageView backgroundImage;
    protected EditText passwordInput;
    protected EditText confirmPasswordInput;
    protected Button confirmButton;
    protected ImageButton passwordDeleteButton;
    protected ImageButton confirmPasswordDeleteButton;

    // 중복 클릭 방지용 마지막 클릭 시각
    private long lastClickTime = 0;
    /**
     * Starts from the "BridgeMode" intent extra and can be overwritten by the bridge confirm
     * dialog; submitPasscode uses it to choose the transport, and serviceCallback handles push
     * messages only while it is true.
     */
    private boolean bridgeMode = false;
    /**
     * 30 seconds until onCreate replaces it with the door's cached connect timeout; it is used
     * only as the delay of the bridge timeout runnable.
     */
    private int timeoutMillis = 30 * 1000;
    private PermissionRelatedDataModel currentDoor;
    private DoorLockBle doorLockBle;
    /**
     * Counts CONNECTION_FAIL events in one BLE attempt and is reset to 0 before connecting, so the
     * lock gets three connection tries in all before the failure dialog.
     */
    private int connectionFailCount;
    /**
     * Set once the lock answers the passcode command, so the DISCONNECTED caused by our own
     * disconnect is not reported as a failure; cleared before each BLE attempt.
     */
    private boolean passcodeSet;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One-second debounce on elapsedRealtime, which is unaffected by wall-clock changes;
            // lastClickTime is shared by all listeners, so a click on one button also blocks the
            // others for that second.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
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
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.door_onetime_confirm_btn) {
                submitPasscode();
            }
        }
    };

    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only while both fields hold text; the 4 to 12 length and the
            // match between the fields are checked later in validateInput, and the button text
            // color is applied again after each enabled change.
            if (passwordInput.getText().length() > 0 && confirmPasswordInput.getText().length() > 0) {
                confirmButton.setEnabled(true);
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), confirmButton);
            } else {
                confirmButton.setEnabled(false);
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), confirmButton);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                passwordDeleteButton.setVisibility(View.VISIBLE);
            } else {
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }

            // Any edit hides both error messages, so an error from the last submit goes away as
            // soon as the user types again.
            setWarningLayoutVisible(false);
            setCheckLayoutVisible(false);
        }
    };

    TextWatcher confirmPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (passwordInput.getText().length() > 0 && confirmPasswordInput.getText().length() > 0) {
                confirmButton.setEnabled(true);
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), confirmButton);
            } else {
                confirmButton.setEnabled(false);
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), confirmButton);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
                // Here s is the confirm field's text, so only the confirm field's delete button is
                // toggled.
                if (s.length() > 0) {
                    confirmPasswordDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);
                }

            setWarningLayoutVisible(false);
            setCheckLayoutVisible(false);
        }
    };

    /**
     * Passed as the dialog listener only after a successful set, so dismissing the success dialog
     * clears the session through exitScreen and closes the screen.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            exitScreen();
            finish();
        }
    };

    /**
     * The mismatch message that validateInput shows when the two entries differ; GONE rather than
     * INVISIBLE, so the hidden layout takes no space.
     */
    private void setCheckLayoutVisible(boolean isVisible) {
        int visibility = View.GONE;
        if (isVisible) {
            visibility = View.VISIBLE;
        }
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.door_onetime_check_layout);
        layout.setVisibility(visibility);
    }

    /**
     * The warning that validateInput shows when the passcode length is outside 4 to 12.
     */
    private void setWarningLayoutVisible(boolean isVisible) {
        int visibility = View.GONE;

        if (isVisible) {
            visibility = View.VISIBLE;
        }
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.door_onetime_warring_msg_layout);
        layout.setVisibility(visibility);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the timeout runs there.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Fires only if no bridge outcome arrives within timeoutMillis; the failure branches of the
     * API callback and the push handler remove it first, so only a request that gets no answer
     * reaches it.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showResultMessage(false, null);
            dismissLoading();
        }
    };

    private void initViews() {
        backgroundImage = (ImageView)findViewById(R.id.top_menu_background_img);

        ImageButton backButton = (ImageButton)findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        passwordInput = (EditText)findViewById(R.id.door_onetime_input_text);
        passwordInput.addTextChangedListener(passwordWatcher);

        confirmPasswordInput = (EditText)findViewById(R.id.door_onetime_confirm_input_text);
        confirmPasswordInput.addTextChangedListener(confirmPasswordWatcher);

        passwordDeleteButton = (ImageButton)findViewById(R.id.door_onetime_input_delete_btn);
        // Hidden at start; afterTextChanged shows it once the field has text.
        passwordDeleteButton.setVisibility(View.INVISIBLE);
        passwordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires the watcher, which hides this button and disables the confirm
                // button again.
                passwordInput.setText("");
                passwordInput.requestFocus();
            }
        });

        confirmPasswordDeleteButton = (ImageButton)findViewById(R.id.door_onetime_password_input_delete_btn);
        confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);
        confirmPasswordDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordInput.setText("");
                confirmPasswordInput.requestFocus();
            }
        });

        CheckBox showPasswordCheck = (CheckBox)findViewById(R.id.door_onetime_display_checkbox);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // NORMAL shows the digits and PASSWORD masks them, in both fields at once; the
                    // caret is then moved to the end of each field.
                    passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_NORMAL);
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_NORMAL);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
                passwordInput.setSelection(passwordInput.getText().length());
                confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
            }
        });

        confirmButton = findViewById(R.id.door_onetime_confirm_btn);

        // Both error messages start hidden until a submit fails validation.
        setWarningLayoutVisible(false);
        setCheckLayoutVisible(false);

        // Same shared one-second debounce as the other buttons, so a double tap cannot send the
        // passcode twice.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                submitPasscode();
            }
        });
    }

    protected void exitScreen() {
        clearSessionAndExit();
    }

    /**
     * Both dialogs are posted to the main looper with a 10 ms delay, so this can be called from
     * BLE, network or service callbacks. Success shows an information dialog with the given
     * listener. Failure shows a warning with no listener, so the screen stays open for another
     * try.
     */
    protected void showResultMessage(boolean success, View.OnClickListener listener) {
        if (success) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String message = getString(R.string.door_config_def_onetime_msg);
                    showMessageDialog(message, MessageType.INFORMATION, listener);
                }
            }, 10);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String message = getString(R.string.door_config_def_onetime_msg_04);
                    showAlertDialog(message, MessageType.WARRING, null);
                }
            }, 10);
        }
    }

    /**
     * Length is checked first, so "123" against "124" shows only the length warning. "1234"
     * against "1235" shows the mismatch message, and "1234" against "1234" returns true. A shown
     * message stays until the next edit.
     */
    protected boolean validateInput() {
        boolean validate = false;
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (password.length() < 4 || password.length() > 12) {
            setWarningLayoutVisible(true);
        } else if (!password.equals(confirmPassword)) {
            setCheckLayoutVisible(true);
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * The passcode is read from the first field at submit time; validateInput has already made
     * sure both fields match.
     */
    private void submitPasscode() {
        if (!validateInput()) {
            return;
        }
        if (bridgeMode) {
            setPasscodeViaBridge(passwordInput.getText().toString());
        } else {
            setPasscodeViaBle(passwordInput.getText().toString());
        }
    }

    /**
     * Used by the BLE path; posted to the main looper like showResultMessage, with a
     * password-change failure message.
     */
    protected void showPasswordChangeFailure() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.door_config_def_password_change_fail);
                showAlertDialog(message, MessageType.WARRING, null);
            }
        }, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_door_lock_onetime_passcode);
        // The "CurrentDoor" extra must be present: its id, bridge flags, BLE address, key and
        // background all come from it.
        currentDoor = (PermissionRelatedDataModel)getIntent().getSerializableExtra("CurrentDoor");
        doorId = currentDoor.getDoorId();

        // Falls back to BLE when the extra is absent.
        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        timeoutMillis = DoorCache.getConnectTimeout(currentDoor.getDoorId());

        initViews();
        EvsaToUtils.setImageFromFile(DoorLockOnetimePassCodeActivity.this, currentDoor.getDoorBgUrl(), backgroundImage);


        // A door with the first kind of bridge goes straight to the custom dialog. A door with a
        // plain bridge gets a confirm dialog: its first listener sets bridge mode, the second sets
        // BLE mode and also shows the custom dialog, and both call initApp.
        if (DoorCache.hasGtdBridge(currentDoor.getDoorId())) {
            showCustomDialog(null);
        } else if (DoorCache.hasBridge(currentDoor.getDoorId())) {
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
        } else {
            showCustomDialog(null);
        }
    }

    /**
     * A new DoorLockBle is made on each call. The flow is connectSettingMode, then CONTROL_MODE
     * sends the passcode, then onCommandResult disconnects, then DISCONNECTED ends the attempt.
     */
    private void setPasscodeViaBle(final String passcode) {
        showLoading();

        final String bleMac = currentDoor.getBleMac();
        // The door's eKey hex string is decoded once and reused for every retry.
        final byte[] key = Utils.hexToByteArray(currentDoor.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(final String mac, EConnectionState state) {
                // Events from other locks are ignored.
                if (!bleMac.equals(mac)) {
                    return;
                }

                switch (state) {
                    case CONNECTED:
                    case CONNECTING:
                        break;

                    // A disconnect before the lock answered counts as failure; after passcodeSet
                    // only loading is dismissed, since onCommandResult already showed the result.
                    case DISCONNECTED:
                        dismissLoading();
                        if (!passcodeSet) {
                            dismissLoading();
                            showPasswordChangeFailure();
                        }
                        break;

                    // Setting mode is ready, so the passcode command is sent now.
                    case CONTROL_MODE:
                        doorLockBle.onetimePasswordSet(bleMac, passcode);
                        break;

                    // With three tries, the third failure makes the count 3, which is not less
                    // than 3, and the failure is shown.
                    case CONNECTION_FAIL:
                        connectionFailCount++;
                        if (connectionFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, key);
                        } else {
                            dismissLoading();
                            showPasswordChangeFailure();
                        }
                        break;

                    // Any other state ends the attempt as a failure.
                    default:
                        dismissLoading();
                        showPasswordChangeFailure();
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String mac, DoorStateData data) {

            }




            @Override
            public void onCommandResult(String mac, CommandResult result) {
                if (!bleMac.equals(mac)) {
                    return;
                }

                // Results for other commands are ignored and the loading indicator stays up.
                if (result.getDoorCommand() == EDoorCommand.DOOR_ONETIME_PASSWORD_SET) {
                    dismissLoading();

                    passcodeSet = true;
                    doorLockBle.disconnect(bleMac);

                    // Only ECommandResult.SUCCESS counts as success; only then is
                    // closeClickListener passed, so a failure leaves the screen open.
                    boolean resultIsSuccess = (ECommandResult)result.getResult() == ECommandResult.SUCCESS;
                    showResultMessage(resultIsSuccess, !resultIsSuccess ? null : closeClickListener);
                }
            }
        });
        // Both flags are reset before connecting, because callbacks can fire as soon as the
        // connection starts.
        passcodeSet = false;
        connectionFailCount = 0;
        doorLockBle.connectSettingMode(bleMac, key);
    }

    private void setPasscodeViaBridge(String passcode) {
        showLoading();

        // The timeout is armed before the request is sent.
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
        long doorId = currentDoor.getDoorId();
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestSet1TimePasscodeByBridge(doorId, passcode, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object obj) {
                        // A SUCCESS result only means the request was accepted; the real outcome
                        // arrives later as a BRIDGE_DOOR_SET_1_TIME_PASSCODE push, and the timeout
                        // stays armed until then.
                        ResultType resultType = ((RequestSet1TimePasscodeByBridge.Response)obj).getResultType();
                        if (resultType != ResultType.SUCCESS) {
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                            dismissLoading();
                            showResultMessage(false, null);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // A failed call ends the attempt at once, so the timeout is removed to
                        // avoid a second failure dialog.
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        dismissLoading();
                        showResultMessage(false, null);
                    }
                });
    }

    /**
     * Bound in onResume and unbound in onPause, so bridge push results are received only while
     * this screen is in the foreground; on connect it registers serviceCallback and syncs door
     * keys.
     */
    KService kService = null;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            KService.LocalBinder binder = (KService.LocalBinder)iBinder;
            kService = binder.getService();
            kService.setListener(serviceCallback);
            kService.syncDoorKeys();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            kService.setListener(null);
            kService = null;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the bindService in onResume.
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindKService();
    }

    private void bindKService() {
        Intent intent = new Intent(this, KService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    ServiceListener serviceCallback = new ServiceListener() {
        @Override
        public void onRequest(com.quavolio.evsato.service.command.MessageType requestType, long l) {
            requestType.ordinal();
        }

        @Override
        public void onResponse(PushMessage message) {
            // Pushes are ignored in BLE mode so they cannot touch a BLE attempt.
            if (!bridgeMode) {
                return;
            }

            switch (message.getMessageType()) {
                case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    dismissLoading();
                    // Both the bridge result and the message's own flag must succeed; a bridge
                    // SUCCESS with isSucceed() false still shows the failure dialog.
                    boolean isSucceed = message.getBridgeResult() == ResultCode.SUCCESS;
                    if (isSucceed) {
                        isSucceed = message.isSucceed();
                    }
                    showResultMessage(isSucceed, !isSucceed ? null : closeClickListener);
                    break;

                default:
                    break;
            }
        }
    };

}
