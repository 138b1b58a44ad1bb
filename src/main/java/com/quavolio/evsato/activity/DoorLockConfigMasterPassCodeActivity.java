/*
 * Collects a new master passcode twice and writes it to a door lock, either through a bridge via a
 * server request or directly over BLE. onCreate reads the door model and bridge flag from the
 * intent, may ask the user to choose a mode, and wires the views; the confirm button validates the
 * input and then sends the passcode by the mode in bridgeMode. In bridge mode the server call only
 * starts the change: the outcome arrives as a push message through the KService listener bound in
 * onResume, and a timeout runnable reports failure if that message never comes. In BLE mode a
 * DoorLockBle callback drives the sequence: connect, reach control mode, send the passcode,
 * disconnect. Connection failures are retried until three attempts have been made. Result dialogs
 * are posted to the main looper, and one lastClickTime is shared by every click handler.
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

import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.AppTypeProvider;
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

public class DoorLockConfigMasterPassCodeActivity extends PermissionCheckActivity
{
    protected ImageView topMenuBackgroundImage;
    protected ImageButton topMenuLeftButton;

    protected EditText passwordInput;
    protected EditText passwordConfirmInput;
    protected RelativeLayout passwordWarningLayout;
    protected RelativeLayout passwordCheckLayout;
    protected Button confirmButton;
    protected ImageButton passwordDeleteButton;
    protected ImageButton confirmPasswordDeleteButton;

    /**
     * Selects the write path and also gates onResponse, so push results are handled only while the
     * bridge path is active.
     */
    private boolean bridgeMode = false;
    private PermissionRelatedDataModel currentDoor;
    private DoorLockBle doorLockBle;

    /**
     * Counts BLE connection attempts in setPasscodeByBle; it is reset to zero before each new
     * connect sequence.
     */
    private int connectionAttempts;
    /**
     * Set before the lock is disconnected after the passcode command, so the DISCONNECTED that
     * follows does not also report a failure.
     */
    private boolean commandDone;

    /**
     * The 30 second default only applies until onCreate replaces it with the cached connect
     * timeout for this door; it is used only for the bridge path.
     */
    private int timeoutMillis = 30 * 1000;
    /**
     * Shared by all click handlers, so a click on any guarded button blocks the others too. For
     * example, a delete tap at 5000 ms followed by a confirm tap at 5600 ms ignores the confirm,
     * because 600 < 1000.
     */
    private long lastClickTime = 0;

    //비밀번호 입력 validate
    TextWatcher passwordTextWatcher = new TextWatcher()
    {
        // Both hint layouts are reset on every edit; the short-length hint is then shown only for
        // 1 to 3 characters. For example, "12" shows it, while "1234" and an empty field hide it.
        @Override
        public void afterTextChanged(Editable editable)
        {
            passwordWarningLayout.setVisibility(View.GONE);
            passwordCheckLayout.setVisibility(View.GONE);

            if(editable.length() > 0)
            {
                passwordDeleteButton.setVisibility(View.VISIBLE);
                if(passwordInput.getText().toString().length() < 4)
                {
                    passwordCheckLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    passwordCheckLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }
        }

        // Enables confirm only when both fields hold text, whatever their length; the length and
        // match rules are checked later, by validateInput.
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            if(passwordInput.getText().length() > 0 && passwordConfirmInput.getText().length() > 0)
            {
                confirmButton.setEnabled(true);
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), confirmButton);

            } else
            {
                confirmButton.setEnabled(false);
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), confirmButton);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
        }
    };


    /**
     * Mirrors passwordTextWatcher but has no minimum-length hint; it only toggles the confirm
     * field's delete button and the shared confirm-button state.
     */
    TextWatcher confirmTextWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable editable)
        {
            passwordWarningLayout.setVisibility(View.GONE);
            passwordCheckLayout.setVisibility(View.GONE);

            if(editable.length() > 0)
            {
                confirmPasswordDeleteButton.setVisibility(View.VISIBLE);
            }
            else
            {
                confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            if(passwordInput.getText().length() > 0 && passwordConfirmInput.getText().length() > 0)
            {
                confirmButton.setEnabled(true);
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), confirmButton);

            } else
            {
                confirmButton.setEnabled(false);
                EvsaToUtils.applyButtonTextColor(getApplicationContext(), confirmButton);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {

        }
    };

    //pass code  clear 버튼
    View.OnClickListener clearPasswordListener = new View.OnClickListener()
    {
        // Clears only the first field. The resulting empty text fires passwordTextWatcher, which
        // hides this button and disables confirm.
        @Override
        public void onClick(View v)
        {
            // 중복 클릭 방지 시간 설정
            long clickTime = SystemClock.elapsedRealtime();
            if((clickTime - lastClickTime) < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            passwordInput.setText("");
            passwordInput.selectAll();
            passwordInput.requestFocus();
        }
    };

    //confirm password clear button event
    View.OnClickListener clearConfirmListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // 중복 클릭 방지 시간 설정
            long clickTime = SystemClock.elapsedRealtime();
            if((clickTime - lastClickTime) < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            passwordConfirmInput.setText("");
            passwordConfirmInput.selectAll();
            passwordConfirmInput.requestFocus();
        }
    };


    /**
     * Passed to the success dialog, so dismissing it ends the session and closes the screen.
     */
    View.OnClickListener finishClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // 중복 클릭 방지 시간 설정
            long clickTime = SystemClock.elapsedRealtime();
            if((clickTime - lastClickTime) < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();

            clearSessionAndExit();
            finish();
        }
    };

    private Handler handler = new Handler();
    /**
     * Posted only by requestPasscodeByBridge and removed when a failure or push result arrives; if
     * it fires, the user sees the failure message even though the bridge may still act later.
     */
    private Runnable timeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            showChangeFailure();
            dismissLoading();
        }
    };

    KService kService = null;
    /**
     * Runs on every bind, because onResume binds and onPause unbinds. Each reconnection registers
     * serviceCallback again and triggers a key sync.
     */
    ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            kService = ((KService.LocalBinder)iBinder).getService();
            kService.setListener(serviceCallback);
            kService.syncDoorKeys();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // Clears the listener before dropping the reference, so the service no longer calls
            // back into this screen.
            kService.setListener(null);
            kService = null;
        }
    };

    ServiceListener serviceCallback = new ServiceListener()
    {
        @Override
        public void onRequest(com.quavolio.evsato.service.command.MessageType commandType, long timestamp)
        {
            // No request type is handled here; every value falls to the empty default.
            switch (commandType)
            {
            default:
                break;
            }
        }

        @Override
        public void onResponse(PushMessage pushMessage)
        {
            // A push is ignored in BLE mode, so a bridge result arriving after the user chose BLE
            // shows no dialog.
            if(bridgeMode == false) return;
            switch (pushMessage.getMessageType())
            {
                case BRIDGE_DOOR_BANK_SET_PASSCODE:
                    {
                        handler.removeCallbacks(timeoutRunnable);
                        dismissLoading();

                        // Success needs both the bridge result code and the message's own success
                        // flag. The second check is only evaluated when the first passed, so a
                        // failed bridge code alone is enough for failure.
                        boolean result = pushMessage.getBridgeResult() == ResultCode.SUCCESS;
                        if(result) result = result && pushMessage.isSucceed();

                        if (result) {
                            showChangeSuccess(finishClickListener);
                        } else {
                            showChangeFailure();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void bindKService()
    {
        bindService(new Intent(this, KService.class), serviceConnection, BIND_AUTO_CREATE);
    }
    /**
     * The intent must carry a serializable "CurrentDoor" model; without it, getDoorId throws.
     * "BridgeMode" defaults to false when absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_master_password);

        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        doorId = currentDoor.getDoorId();

        bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);
        // Replaces the 30 second default before any request can start, so requestPasscodeByBridge
        // always uses the per-door value.
        timeoutMillis = DoorCache.getConnectTimeout(currentDoor.getDoorId());

        initViews();

        EvsaToUtils.setImageFromFile(this, currentDoor.getDoorBgUrl(), topMenuBackgroundImage);

        // The choice is evaluated in order. A GTD bridge skips the mode prompt; a plain bridge
        // asks the user and sets bridgeMode from the answer; doors with neither keep the intent's
        // flag.
        if (DoorCache.hasGtdBridge(currentDoor.getDoorId()))
        {
            showCustomDialog(null);
        }
        else if (DoorCache.hasBridge(currentDoor.getDoorId()))
        {
            showConfirmDialog(getString(R.string.main_alarm_bridge_mode_setting_msg), MessageType.INFORMATION,
                    //bridge mode
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bridgeMode = true;
                            initApp();
                        }
                    },
                    //BLE mode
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
        else
        {
            showCustomDialog(null);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Unbinding here pairs with the bind in onResume; while paused, no push result reaches
        // serviceCallback.
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        bindKService();
    }

    private void initViews()
    {
        topMenuBackgroundImage = (ImageView) findViewById(R.id.top_menu_background_img);
        topMenuLeftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 중복 클릭 방지 시간 설정
                long clickTime = SystemClock.elapsedRealtime();
                if ((clickTime - lastClickTime) < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                finish();
            }
        });

        passwordInput = (EditText) findViewById(R.id.door_master_password_input_text);  //비밀번호 입력
        passwordInput.addTextChangedListener(passwordTextWatcher);

        passwordConfirmInput = (EditText) findViewById(R.id.door_master_password_confirm_input_text);
        passwordConfirmInput.addTextChangedListener(confirmTextWatcher);

        //show password check box
        final CheckBox showPasswordCheckBox = (CheckBox) findViewById(R.id.door_master_password_display_checkbox);
        // Checked shows the digits in plain form, and unchecked masks them with the numeric
        // password variation. Both fields always switch together.
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if(isChecked)
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passwordConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                } else {

                    passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    passwordConfirmInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }

                // Moves the cursor to the end of each field after the input type changes, so
                // further typing appends.
                passwordInput.setSelection(passwordInput.getText().length());
                passwordConfirmInput.setSelection(passwordConfirmInput.getText().length());
            }
        });

        passwordDeleteButton = (ImageButton) findViewById(R.id.door_master_password_input_delete_btn);
        passwordDeleteButton.setOnClickListener(clearPasswordListener);
        // Both delete buttons start invisible and only appear once their field has text, as set by
        // the text watchers.
        passwordDeleteButton.setVisibility(View.INVISIBLE);

        confirmPasswordDeleteButton = (ImageButton) findViewById(R.id.door_master_confirm_password_input_delete_btn);
        confirmPasswordDeleteButton.setOnClickListener(clearConfirmListener);
        confirmPasswordDeleteButton.setVisibility(View.INVISIBLE);

        // input warning layouts start hidden
        passwordWarningLayout = (RelativeLayout) findViewById(R.id.door_master_password_warring_msg_layout);
        passwordWarningLayout.setVisibility(View.GONE);
        passwordCheckLayout = (RelativeLayout) findViewById(R.id.door_master_password_check_layout);
        passwordCheckLayout.setVisibility(View.GONE);

        confirmButton = (Button) findViewById(R.id.door_config_master_password_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 중복 클릭 방지 시간 설정
                long clickTime = SystemClock.elapsedRealtime();
                if ((clickTime - lastClickTime) < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                // Both modes share the same validation, and the BLE path runs whenever bridgeMode
                // is false, including when no bridge exists.
                if(validateInput() == true)
                {
                    if (bridgeMode) requestPasscodeByBridge();
                    else setPasscodeByBle();
                }
            }
        });
    }

    //브리지를 통해 설정
    private void requestPasscodeByBridge()
    {
        // The timeout is posted before the request so that an early onFail can already cancel it.
        showLoading();
        handler.postDelayed(timeoutRunnable, timeoutMillis);

        long doorId = currentDoor.getDoorId();
        String password = passwordInput.getText().toString();

        // The call takes the door id, the literal 0 and the typed passcode as given.
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestSetPasscodeByBridge(doorId, 0, password, new ApiServer20.ICallbackApiServer20()
        {
            @Override
            public void onFail(String errMessage)
            {
                handler.removeCallbacks(timeoutRunnable);
                dismissLoading();
                showChangeFailure();
            }

            @Override
            public void onSuccess(Object responseObject)
            {
                RequestSetPasscodeByBridge.Response response = (RequestSetPasscodeByBridge.Response) responseObject;

                // A SUCCESS response only means the request was accepted. The spinner and timeout
                // stay active until the push message or the timeout ends the wait.
                if(response.getResultType() != ResultType.SUCCESS)
                {
                    handler.removeCallbacks(timeoutRunnable);
                    dismissLoading();
                    showChangeFailure();
                }
            }
        });
    }

    //블루투스에서 설정
    private void setPasscodeByBle()
    {
        showLoading();

        final String password = passwordInput.getText().toString();
        final String bleMac = currentDoor.getBleMac();
        // The stored hex key is converted to bytes once and reused for the first connect and each
        // retry.
        final byte[] ekey = Utils.hexToByteArray(currentDoor.getEKey());
        currentDoor.getDoorId();

        // A new DoorLockBle is created for every attempt; each callback first checks the MAC, so
        // events for other locks are ignored.
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback()
        {
            @Override
            public void onCommandResult(String mac, CommandResult commandResult)
            {
                if(bleMac.equals(mac) == false) return;

                EDoorCommand command = commandResult.getDoorCommand();
                // Only the master passcode set command completes the flow; results for other
                // commands are ignored.
                if(command == EDoorCommand.DOOR_BANK_MASTER_PASSCODE_SET)
                {
                    dismissLoading();
                    // commandDone must be set before disconnect, because disconnect can produce
                    // the DISCONNECTED state that checks it.
                    commandDone = true;
                    doorLockBle.disconnect(bleMac);

                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    // OVERLAP gets its own warning, and every result other than SUCCESS or OVERLAP
                    // shows the generic master-passcode failure.
                    switch (result)
                    {
                        case SUCCESS:
                            showChangeSuccess(finishClickListener);
                            break;
                        case OVERLAP:
                            showOverlapFailMsg();
                            break;
                        default:
                            showChangeFailure();
                            break;
                    }
                }
            }

            @Override
            public void onConnectionStateChange(String mac, EConnectionState state)
            {
                if(bleMac.equals(mac) == false) return;

                switch (state)
                {
                case DISCONNECTED:
                    dismissLoading();
                    // A disconnect before the command result means the change did not complete, so
                    // a failure is shown. After a result, only the loading spinner is dismissed.
                    if (!commandDone) showChangeFailure();
                    break;
                case CONTROL_MODE:
                    // The passcode is sent only once the lock reports control mode, never on plain
                    // CONNECTED.
                    doorLockBle.masterPasscodeSet(bleMac, password);
                    break;
                case CONNECTED:
                case CONNECTING:
                    break;
                case CONNECTION_FAIL:
                    // The counter is incremented before the comparison: the first and second
                    // failures retry, and the third reaches 3 and stops. That gives three connect
                    // attempts in total.
                    if (++connectionAttempts < 3)
                    {
                        doorLockBle.connectSettingMode(bleMac, ekey);
                    } else {
                        dismissLoading();
                        showDefaultFailure();
                    }
                    break;
                // Any other state ends the attempt with the default failure alert rather than the
                // master-passcode message.
                default:
                    dismissLoading();
                    showDefaultFailure();
                    break;
                }
            }

            @Override
            public void onReceiveDoorState(String mac, DoorStateData doorStateData)
            {

            }
        });

        // Both session flags are reset before connecting, so a retry after an earlier run starts
        // with fresh counts.
        connectionAttempts = 0;
        commandDone = false;
        doorLockBle.connectSettingMode(bleMac, ekey);
    }

    protected void showOverlapFailMsg()
    {
        // A zero-delay post to the main looper runs the dialog on the UI thread, whichever thread
        // the BLE or network callback calls from. The other show methods follow the same pattern.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                String msg3 = getString(R.string.door_config_banks_mgt_item_passcode_change_fail_msg_03);
                showMessageDialog(msg3, MessageType.WARRING, null);
            }
        }, 0);
    }

    protected void showChangeFailMsg(final String itemName)
    {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Fills the failure template with the bank item label and then the given item
                // name, in that order.
                String msg1 = String.format(getString(R.string.door_config_banks_mgt_item_passcode_change_fail_msg_01), getString(R.string.door_config_banks_mgt_item), itemName);
                showMessageDialog(msg1, MessageType.WARRING, null);
            }
        }, 0);
    }

    // both inputs must match and be at least 4 characters long
    protected boolean validateInput()
    {
        if (inputsMatch() == false)
        {
            passwordWarningLayout.setVisibility(View.VISIBLE);
            passwordCheckLayout.setVisibility(View.GONE);
            return false;
        }

        // Length is checked only after the match. For example, "123" entered twice matches but
        // fails here, and shows the same warning as a mismatch.
        if (passwordInput.getText().toString().length() < 4)
        {
            passwordWarningLayout.setVisibility(View.VISIBLE);
            passwordCheckLayout.setVisibility(View.GONE);
            return false;
        }

        return true;
    }

    protected boolean inputsMatch()
    {
        String pass1 = passwordInput.getText().toString();
        String pass2 = passwordConfirmInput.getText().toString();

        // Empty input counts as a mismatch, so two empty fields fail even though they are equal.
        if(pass1.equals("") || pass2.equals("") || pass1.equals(pass2) == false) return false;
        else return true;
    }

    protected void showChangeFailure() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_master_password_change_fail_msg);
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        }, 0);
    }

    protected void showChangeSuccess(final View.OnClickListener listener)
    {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_master_password_change_success_msg);
                showMessageDialog(msg, MessageType.INFORMATION, listener);
            }
        }, 0);
    }

    /**
     * Unlike the other failure messages, this uses showAlertDialog and the default password
     * failure text; it is reached only from BLE connection errors.
     */
    protected void showDefaultFailure() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_def_password_change_fail);
                showAlertDialog(msg, MessageType.WARRING, null);
            }
        }, 0);
    }
}
