/*
 * Lets a user type a door lock's serial number, look the lock up on the server and bring it over
 * Bluetooth into registration mode, then hands off to the finish screen. Each keystroke passes
 * through formatSerialInput, which keeps the text grouped with dashes. The next button calls
 * submitSerial, which checks the serial and calls requestDoorLockInfo3. A lock with no eKey that
 * is not already bonded goes to connectDoorLock, whose callback drives the lock through its
 * connection states. The looked-up doorLockModel and doorLockBle are shared with onDestroy and the
 * bond receiver, and a RESULT_OK from the finish screen is passed back to this screen's caller.
 */
package com.quavolio.unicor.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.lang.reflect.Method;
import java.util.Set;

public class DoorRegisterSerialActivity extends BaseBarColorActivity {

    //
// Private Variables

    private RelativeLayout guideLayout;
    /**
     * Lock returned by the server lookup. It is null until requestDoorLockInfo3 succeeds, and it
     * is read by the bond receiver, onDestroy and the hand-off to the finish screen.
     */
    private DoorLockModel doorLockModel;
    /**
     * Failed connection attempts in the current connectDoorLock run; it is reset to zero there, so
     * each run gets three attempts.
     */
    private int connectionRetryCount;
    /**
     * Bluetooth client for the lock. Each connectDoorLock call replaces it, and onDestroy
     * disconnects the lock's address through it.
     */
    private DoorLockBle doorLockBle;
    /**
     * User passed in by the caller under the key "UserModel" and forwarded unchanged to the finish
     * screen.
     */
    private UserModel userModel;

    /**
     * Time of the last accepted click on the elapsed-realtime clock. Both click listeners share
     * it, so a tap on any button within one second of another accepted tap is ignored.
     */
    private long lastClickTime = 0;
    /**
     * Request code for the finish screen; onActivityResult matches it before passing the result
     * on.
     */
    final int requestCode = 300;

    //
// Protected Variables

    protected EditText serialInput;
    protected RelativeLayout failLayout;
    protected Button nextButton;

    //
// Overriding Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_register_serial);
        // The user arrives as a Serializable extra and is kept only to forward to the finish
        // screen.
        userModel = (UserModel)getIntent().getSerializableExtra("UserModel");
        DLog.d("[onCreate] UserModel = " + userModel + " userId = " + userModel.getUserId() + " userName = " + userModel.getName());
        this.initViews();

    } // end of onCreate

    @Override
    protected void onResume() {

        super.onResume();
        // Bond changes are watched only while the screen is in the foreground; onPause unregisters
        // the same receiver, so the two calls must stay paired.
        registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

    } // end of onResume

    @Override
    protected void onPause() {

        super.onPause();
        unregisterReceiver(bondStateReceiver);

    } // end of onPause

    @Override
    protected void onDestroy() {
        // Both are null until a lookup has reached connectDoorLock; once set, the lock's link is
        // dropped when the screen goes away.
        if (doorLockBle != null && doorLockModel != null) {
            doorLockBle.disconnect(doorLockModel.getBleMac());
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the finish screen's success ends this screen, handing its data back to the caller;
        // a cancel returns here so another serial can be tried.
        if(requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }

    } // end of onActivityResult

    //
// Private Methods

    // 상단 레프트 버튼
    View.OnClickListener topMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Debounce: a tap within 1000 ms of the last accepted one is dropped.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if(view.getId() == R.id.top_menu_left_button) {
                // 이전(뒤로가기)
                finish();
            }

        }
    };

    // 시리얼 번호 입력 텍스트 박스
    TextWatcher serialTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit hides the fail message shown by submitSerial.
            failLayout.setVisibility(View.GONE);
            // The method's own setText calls run this watcher again, so the fail layout is also
            // hidden on those passes.
            formatSerialInput(editable.toString());
        }
    };

    /**
     * Last text written back by formatSerialInput, stored before upper-casing. Each new text is
     * compared with it to tell the user's edits from the method's own setText calls.
     */
    String formattedSerial = "";
    /**
     * Keeps the input as groups of 4, 12, 10 and 4 characters split by dashes, with at most 30
     * characters besides the dashes. Each setText here runs afterTextChanged again, and the
     * equality check against formattedSerial ends that loop once the text stops changing. Example:
     * typing the 20 characters ABCD1234567890EFGHIJ gives ABCD-1234567890EF-GHIJ.
     */
    private void formatSerialInput(String serial) {

        // Over 33 characters is more than 30 plus three dashes, so the edit is undone by restoring
        // the last formatted text.
        if (serial.length() > 33) {
            serialInput.setText(formattedSerial.toUpperCase());
            serialInput.setSelection(serialInput.getText().length());
            return;
        }
        if (!serial.equals(formattedSerial)) {
            // Dashes are stripped and then reinserted, so an edit in the middle of a group
            // regroups the whole serial.
            serial = serial.replace("-","");
            if (serial.length() > 30) {
                serial = serial.substring(0, 30);
            }
            int length = serial.length();
            // Four characters or fewer need no dash, so nothing is written back and the text keeps
            // the user's letter case.
            boolean isFormat = false;
            formattedSerial = serial;
            if (length > 4 && length <= 16) {
                formattedSerial = serial.substring(0,4) + "-" + serial.substring(4,length);
                isFormat = true;
            } else if (length > 16 && length <= 26) {
                formattedSerial = serial.substring(0,4) + "-"
                        + serial.substring(4,16) + "-"
                        + serial.substring(16,length);
                isFormat = true;
            } else if (length > 26) {
                formattedSerial = serial.substring(0,4) + '-'
                        + serial.substring(4,16) + "-"
                        + serial.substring(16,26) + "-"
                        + serial.substring(26, length);
                isFormat = true;
            }

            if (isFormat) {
                serialInput.setText(formattedSerial.toUpperCase());
                // setText moves the cursor to the start, so it is put back at the end.
                serialInput.setSelection(serialInput.getText().length());
            }
        }

    } // end of formatSerialInput

    // 확인(다음) 버튼
    View.OnClickListener guideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if(view.getId() == R.id.door_register_serial_input_guide_close) {
                guideLayout.setVisibility(View.GONE);
            }
            if(view.getId() == R.id.door_register_serial_input_next_button) {
                submitSerial();
            }

        }
    };

    /**
     * Reads the serial without dashes, upper-cased. A serial that fails AppUtils.serialNumberCheck
     * shows the fail layout, which the next edit hides. One that passes but lacks "UNHT" gets an
     * information dialog, and only one containing "UNHT" is looked up on the server.
     */
    protected void submitSerial() {

        String barcode = serialInput.getText().toString().replace("-","").toUpperCase();
        if(AppUtils.serialNumberCheck(barcode)) {
            if(!barcode.contains("UNHT")) {
                String msg = getString(R.string.door_register_qr_con_not_register_msg);
                showMessageDialog(msg, DialogType.INFORMATION, null);
            } else {
                requestDoorLockInfo3(barcode);
            }
        } else {
            this.failLayout.setVisibility(View.VISIBLE);
        }

    } // end of submitSerial

    protected void showCheckFailMsg() {

        // Posting on the main looper opens the dialog on the main thread whichever thread calls,
        // including the lock callbacks; the two methods below work the same way.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
            @Override
            public void run(){
                String msg = getString(R.string.door_register_check_fail_msg01);
                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 10);

    } // end of showCheckFailMsg

    protected void showConnectFailMsg() {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
            @Override
            public void run(){
                String msg = getString(R.string.door_register_check_fail_msg02);
                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 10);

    } // end of showConnectFailMsg

    protected void showSerialFailDialog() {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
            @Override
            public void run(){
                String msg = getString(R.string.door_register_serial_fail_msg01);
                showMessageDialog(msg, DialogType.INFORMATION, null);
            }
        }, 10);

    } // end of showSerialFailDialog

    /**
     * Looks up the serial on the server. A lock whose eKey is set gets the check-fail warning and
     * stops there. Otherwise isDevicePaired runs: if the phone is already bonded to the lock, it
     * shows the Bluetooth settings prompt and no connection is made; if not, connectDoorLock
     * starts. A non-success result shows the serial-fail dialog.
     */
    private void requestDoorLockInfo3(String serialNum) {

        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorLockInfo(null, serialNum, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorLockInfo.Response doorLockInfoResponse = (RequestDoorLockInfo.Response) response;
                if (doorLockInfoResponse.getResultType() == ResultType.SUCCESS) {
                    doorLockModel = doorLockInfoResponse.getData();
                    DLog.d(String.format("mDoorLockModel = %s", doorLockModel.toString()));
                    doorLockModel = doorLockInfoResponse.getData();
                    if(doorLockModel.getEKey() != null && !doorLockModel.getEKey().equals("")) {
                        showCheckFailMsg();
                    } else {
                        if (!isDevicePaired(doorLockModel)) {
                            connectDoorLock(doorLockModel);
                        }
                    }
                } else {
                    showSerialFailDialog();
                }
            }
            @Override
            public void onFail(String result) {
            }
        });

    } // end of requestDoorLockInfo3

    /**
     * Shows progress and connects to the lock in setting mode; the callback below decides, from
     * the lock's reported states and command results, whether to retry, fail or open the finish
     * screen.
     */
    private void connectDoorLock(DoorLockModel doorLockModel) {

        showProgress();
        final String bleMac = doorLockModel.getBleMac();
        // Key bytes for the first setting-mode attempt, parsed from hex; retries after a failure
        // pass null instead.
        byte[] key = Utils.hexToByteArray("112233445566");
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String address, DoorStateData doorStateData) {
            }
            @Override
            public void onConnectionStateChange(String address, EConnectionState eConnectionState) {
                // The callback can report on any address, so events for other devices are ignored.
                if(!bleMac.equals(address)) {
                    return;
                }
                switch (eConnectionState) {
                    case CONNECTING:
                        break;
                    case CONNECTED:
                        break;
                    case DISCONNECTED:
                        hideProgress();
                        break;
                    case CONNECTION_FAIL:
                        // Attempts are counted from zero, so failures 1 and 2 retry and the third
                        // shows the connect-fail message: three attempts in all.
                        connectionRetryCount++;
                        if(connectionRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, null);
                        } else {
                            hideProgress();
                            showConnectFailMsg();
                        }
                        break;
                    case CONTROL_MODE:
                        // A lock reporting control mode is sent initialize rather than treated as
                        // ready.
                        doorLockBle.initialize(bleMac);
                        break;
                    case REGISTRATION_MODE:
                        // Registration mode is the success state: the link is dropped before the
                        // finish screen opens, which gets the lock through doorLockModel.
                        doorLockBle.disconnect(bleMac);
                        hideProgress();
                        startFinishActivity();
                        break;
                    case EKEY_ERROR:
                        doorLockBle.disconnect(bleMac);
                        hideProgress();
                        showCheckFailMsg();
                        break;
                    default:
                        hideProgress();
                        showConnectFailMsg();
                        break;
                }

            }
            @Override
            public void onCommandResult(String address, CommandResult commandResult) {

                ECommandResult resultCode = (ECommandResult) commandResult.getResult();

                switch (commandResult.getDoorCommand()) {
                    // Only the eKey-clear result is acted on. The link is dropped whatever the
                    // result, and success opens the finish screen just as REGISTRATION_MODE does.
                    case EKEY_CLEAR:
                        doorLockBle.disconnect(bleMac);
                        if (resultCode == ECommandResult.SUCCESS) {
                            hideProgress();
                            startFinishActivity();
                        } else {
                            showCheckFailMsg();
                            hideProgress();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Reset before the first attempt so each run starts its own count of three.
        connectionRetryCount = 0;
        doorLockBle.connectSettingMode(bleMac, key);

    } // end of connectDoorLock

    /**
     * Compares the lock's BLE MAC with the address of each bonded device as an exact string match,
     * so letter case must agree. A match also shows the Bluetooth settings prompt before returning
     * true, so callers get the prompt as a side effect.
     */
    private boolean isDevicePaired(final DoorLockModel doorLockModel) {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if(pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                DLog.d("isPairing bleMac : " + doorLockModel.getBleMac() + " device : " + device.getAddress());
                if (device.getAddress().equals(doorLockModel.getBleMac())) {
                    showBluetoothSettingsDialog();
                    return true;
                }
            }
        }
        return false;

    }// end of isDevicePaired

    private void showUnpairedConfirmDialog(final BluetoothDevice device) {

        String msg = getString(R.string.door_register_unpaired_confirm_msg);
        showConfirmDialog(msg, DialogType.WARRING, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 블루투스 장치 쌍 풀기
                removeBond(device);
                closeConfirmDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDoorLock(doorLockModel);
                closeConfirmDialog();
            }
        });

    } // end of showUnpairedConfirmDialog

    /**
     * Asks the user to unpair the lock in system settings. The settings screen opens only if some
     * activity handles the intent, and the dialog closes either way.
     */
    private void showBluetoothSettingsDialog() {

        String msg = getString(R.string.main_register_unpaired_confirm_msg);
        showInfoMessageDialog(msg, DialogType.WARRING, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 설정 화면 이동
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                if(intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                closeMessageDialog();
            }
        });
    } // end of showBluetoothSettingsDialog

    private void removeBond(BluetoothDevice device) {

        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) { e.printStackTrace(); }

    } // end of removeBond

    /**
     * Reacts to bond changes while registered. Only a change from bonded to none for the looked-up
     * lock's address restarts connectDoorLock, which lets the flow continue after the user unpairs
     * the lock; other transitions are only logged or ignored.
     */
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Missing extras default to BluetoothDevice.ERROR, which matches no case below.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                switch (state) {
                    case BluetoothDevice.BOND_BONDED:
                        if (prevState == BluetoothDevice.BOND_BONDING) {
                            DLog.d("Paired");
                        }
                        break;
                    case BluetoothDevice.BOND_NONE:
                        if (prevState == BluetoothDevice.BOND_BONDED) {
                            DLog.d("Unpaired");
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (doorLockModel != null && device != null && device.getAddress().equals(doorLockModel.getBleMac())) {
                                connectDoorLock(doorLockModel);
                            }
                        }
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        break;
                }
            }
        }
    };

    /**
     * Passes both models on and waits for a result under requestCode, which onActivityResult
     * relays; overridePendingTransition(0, 0) turns off the transition animation.
     */
    private void startFinishActivity() {

        Intent intent = new Intent(this, DoorRegisterFinishActivity.class);
        intent.putExtra("UserModel", userModel);
        intent.putExtra("DoorLockModel", doorLockModel);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);

    } // end of startFinishActivity

    /**
     * Wires views to listeners. The guide close button and the next button share
     * guideClickListener, which tells them apart by view id.
     */
    private void initViews() {

        ImageButton leftButton = findViewById(R.id.top_menu_left_button);
        leftButton.setOnClickListener(topMenuClickListener);

        // 시리얼번호 가이드
        guideLayout = findViewById(R.id.door_register_serial_input_guide_layout);
        ImageView guideCloseBtn = findViewById(R.id.door_register_serial_input_guide_close);
        guideCloseBtn.setOnClickListener(guideClickListener);

        // 시리얼번호 입력 박스
        serialInput = findViewById(R.id.door_register_serial_input_text);
        serialInput.addTextChangedListener(serialTextWatcher);

        // 실패 텍스트
        failLayout = findViewById(R.id.door_register_serial_input_fail_layout);

        nextButton = findViewById(R.id.door_register_serial_input_next_button);
        nextButton.setOnClickListener(guideClickListener);

    } // end of initViews

} // end of DoorRegisterSerialActivity
