/*
 * Scans a QR code for a door lock serial number and registers that lock. A serial that passes the
 * format check is looked up on the server, and the returned DoorLockModel is kept in a field that
 * the bond receiver, onDestroy and the finish screen all read. Locks that already have an eKey, or
 * that are already bonded to the phone, are turned away with a dialog. Other locks are connected
 * over BLE in setting mode. Reaching registration mode, or a successful eKey clear, opens the
 * finish screen, and its OK result is passed back to this activity's caller. The retry dialogs
 * resume the scanner, which stays paused while a lookup or connection is in progress.
 */
package com.quavolio.unicor.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.zxing.ResultPoint;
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
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class DoorRegisterQRScanActivity extends BaseActivity {

    /**
     * Set from requestCameraAndStoragePermissions in onCreate, and again from the grant result for
     * request code 200.
     */
    private boolean cameraPermissionGranted = false;
    protected CompoundBarcodeView scannerView;
    private RelativeLayout guideLayout;
    //====================service===================
    private DoorLockModel doorLockModel;
    /**
     * Read from the "UserModel" intent extra and passed unchanged to the finish screen.
     */
    private UserModel userModel;
    /**
     * Replaced with a new instance on every connectDoorLock call; onDestroy disconnects whichever
     * instance was created last.
     */
    private DoorLockBle doorLockBle;
    /**
     * Shared by the back and guide-close listeners, so a click on either one blocks both for the
     * next second.
     */
    private long lastClickTime = 0;
    /**
     * Counts CONNECTION_FAIL events for the current attempt; connectDoorLock resets it to zero.
     */
    private int connectionFailCount;

    /**
     * Must match the check in onActivityResult, which forwards only this request's OK result.
     */
    final int finishRequestCode = 300;

    //===================toolbar menu click listener===================//
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복 클릭 방지 시간 설정
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int id = v.getId();
            if (id == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener guideCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 중복 클릭 방지 시간 설정
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int id = v.getId();
            if (id == R.id.door_register_qr_guide_close) {
                // Closing the guide is what first starts scanning, because onCreate pauses the
                // scanner and onResume resumes it only when the guide is GONE.
                guideLayout.setVisibility(View.GONE);
                scannerView.resume();
            }
        }
    };

    /**
     * Called for every decode while the scanner runs; pausing it first stops the same code from
     * being handled again while a dialog or server request is pending.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if(result.getText() != null) {
                String strSerial = result.getText().toString();
                scannerView.pause();

                //시리얼넘버 자릿 수 및 형식 체크
                boolean isCheck = AppUtils.serialNumberCheck(strSerial);
                if(isCheck) {
                    // A serial that passes the format check but lacks "UNHT" gets the
                    // not-registrable message; its retry button resumes scanning.
                    if (!strSerial.contains("UNHT")) {
                        String strMsg = getString(R.string.door_register_qr_con_not_register_msg);
                        showMessageDialog(strMsg, DialogType.INFORMATION, retryClickListener);
                    }
                    else {
                        // The lookup is asynchronous, and the scanner stays paused until a
                        // dialog's retry listener resumes it.
                        requestDoorLockInfo2(strSerial);
                        DLog.d("sendGetDoorLockInfoBySerialNum = " + strSerial);
                    }
                } else {
                    String strMsg = getString(R.string.door_register_qr_check_fail);
                    showMessageDialog(strMsg, DialogType.INFORMATION, retryClickListener);
                    scannerView.pause();
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so bond changes are seen only while this
     * screen is in the foreground.
     */
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction()))
            {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                int prev = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED && prev == BluetoothDevice.BOND_BONDING) {
                    DLog.d("Paired");
                }
                else if (state == BluetoothDevice.BOND_NONE && prev == BluetoothDevice.BOND_BONDED){
                    DLog.d("Unpaired");

                    // A bond of the looked-up lock going from BONDED to NONE starts a new
                    // connection.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Bond changes of other devices are ignored, as is any change that arrives
                    // before the server lookup has set doorLockModel.
                    if (doorLockModel != null && device != null && device.getAddress().equals(doorLockModel.getBleMac())) {
                        connectDoorLock(doorLockModel);
                    }
                }
            }
        }
    };

    //===============================LIFE CYCLE===============================//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_register_qrscan);

        Intent intent = getIntent();
        // userModel is dereferenced on the next line, so callers must always supply this extra.
        userModel = (UserModel)intent.getSerializableExtra("UserModel");
        DLog.d("[onCreate] UserModel = " + userModel + " userId = " + userModel.getUserId() +
                " userName = " + userModel.getName());

        initViews();

        cameraPermissionGranted = requestCameraAndStoragePermissions();
        // The scanner is kept paused until the guide layout is closed.
        scannerView.pause();

    }

    @Override
    protected void onDestroy() {
        // Both fields are null until a lookup succeeds and a connection is attempted, so the
        // disconnect happens only after that point.
        if (doorLockBle != null && doorLockModel != null) {
            doorLockBle.disconnect(doorLockModel.getBleMac());
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(scannerView != null) {
            scannerView.pause();
        }

        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(bondStateReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 200: {
                // Only the first grant result is checked; an empty result counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraPermissionGranted = true;
                } else {
                    cameraPermissionGranted = false;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner stays paused while the guide is still visible.
        if(scannerView != null && guideLayout != null && guideLayout.getVisibility() == View.GONE) {
            scannerView.resume();
        }
        registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }
    //===================[ End life cycle ]===================//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == finishRequestCode) {
            // On OK, the finish screen's data, including its "doorId" extra, is returned to this
            // activity's caller and the screen closes; any other result leaves the user here.
            if (resultCode == Activity.RESULT_OK) {
                // -1 is logged when the extra is absent.
                DLog.d("[addDoor] onActivityResult doorId = " + data.getLongExtra("doorId", -1));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    private void initViews() {
        ImageButton ibtnBack = (ImageButton)findViewById(R.id.top_menu_left_button);
        ibtnBack.setOnClickListener(backClickListener);

        scannerView = findViewById(R.id.door_register_qr_scanner);
        scannerView.decodeContinuous(barcodeCallback);
        scannerView.setStatusText("");

        guideLayout = (RelativeLayout)findViewById(R.id.door_register_gr_scan_guide_layout);

        ImageView ivCloseBtn = (ImageView)findViewById(R.id.door_register_qr_guide_close);
        ivCloseBtn.setOnClickListener(guideCloseListener);
    }

    /**
     * Dismisses the message dialog, then restarts scanning 10 ms later.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideMessageDialog();
            resumeScanningDelayed();
        }
    };

    protected void showQrCheckFail(){
        // Posting to the main looper makes the dialog appear on the UI thread, whatever thread
        // calls this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String strMsg = getString(R.string.door_register_qr_check_fail);
                showMessageDialog(strMsg, DialogType.INFORMATION ,retryClickListener);
            }
        } , 0);
    }

    private void resumeScanningDelayed() {
        // 약간의 딜레이를 두고 스캐너 재개
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerView.resume();
            }
        }, 10); // 10ms 딜레이
    }
    /**
     * Both models travel to the finish screen; its result comes back through onActivityResult
     * under finishRequestCode.
     */
    private void openFinishActivity() {
        Intent intent = new Intent(this, DoorRegisterFinishActivity.class);
        intent.putExtra("UserModel", userModel);
        intent.putExtra("DoorLockModel", doorLockModel);
        startActivityForResult(intent, finishRequestCode);
        // Passing 0 and 0 turns off the transition animation.
        overridePendingTransition(0, 0);
    }

    protected void showCheckFailMsg01Dialog(View.OnClickListener ocl) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper with a 10 ms delay; the caller supplies the button listener.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String strMsg = getString(R.string.door_register_check_fail_msg01);
                showMessageDialog(strMsg, DialogType.WARRING, ocl);
            }
        } , 10);
    }

    /**
     * Besides returning true, this shows the Bluetooth settings dialog when the lock's MAC matches
     * a bonded device, using exact string equality.
     */
    private boolean isAlreadyPaired(DoorLockModel doorLockModel) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // With no bonded devices, this returns false and shows no dialog.
        if(pairedDevices.size() > 0) {
            // There are paired devices. Get the name and address of each paired device.
            for (BluetoothDevice device : pairedDevices) {
                DLog.d("isPairing bleMac : " + doorLockModel.getBleMac() + " device : " + device.getAddress());
                if(device.getAddress().equals(doorLockModel.getBleMac())) {
                    showBluetoothSettingsDialog();
                    return true;
                }
            }
        }

        return false;
    }

    private void showBluetoothSettingsDialog() {

        showInfoMessageDialog(getString(R.string.main_register_unpaired_confirm_msg), DialogType.WARRING, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 블루투스 설정 페이지 열기
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                // Settings are opened only if some activity handles the intent; the dialog closes
                // in either case.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                closeMessageDialog();
            }
        });
    }

    protected void showCheckFailMsg02Dialog(View.OnClickListener ocl) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Same as showCheckFailMsg01Dialog, but with the second message and a 0 ms delay.
        handler.postDelayed(new Runnable() {
            public void run() {
                String strMsg = getString(R.string.door_register_check_fail_msg02);
                showMessageDialog(strMsg, DialogType.WARRING, ocl);
            }
        } , 0);
    }

    private void requestDoorLockInfo2(String strSerialNo) {

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        // The server callbacks are turned into dialogs here; a transport failure shows the same QR
        // check-fail message as a non-SUCCESS result.
        apiServer20.requestDoorLockInfo(null, strSerialNo, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String reason) {
                showQrCheckFail();
            }

            @Override
            public void onSuccess(Object param) {
                RequestDoorLockInfo.Response response = (RequestDoorLockInfo.Response)param;
                if(response.getResultType() == ResultType.SUCCESS) {
                    // Storing the model in the field is what lets the bond receiver, onDestroy and
                    // openFinishActivity use it later.
                    doorLockModel = response.getData();
                    // Both a null eKey and an empty eKey count as having no key.
                    if(doorLockModel.getEKey() != null && !doorLockModel.getEKey().equals("")) {
                        //이미 등록된 자물쇠
                        showCheckFailMsg01Dialog(retryClickListener);
                    } else {
                        DLog.d(String.format("mDoorLockModel = %s", doorLockModel.toString()));

                        // When the lock is already bonded, isAlreadyPaired has already shown the
                        // settings dialog, and no connection is started here.
                        if(!isAlreadyPaired(doorLockModel)) {
                            // 블루투스 페어링이 되어있지 않으면 자물쇠 연결 시도 없으면 페어링화면 띄워줌
                            connectDoorLock(doorLockModel);
                        }
                    }
                } else {
                    showQrCheckFail();
                    // On a non-SUCCESS result the scanner resumes after 10 ms, at the same time as
                    // the posted dialog appears.
                    resumeScanningDelayed();
                }
            }
        });
    }

    private void removeBond(BluetoothDevice device) {
        try {
            // removeBond is not public BluetoothDevice API, so it is called by reflection; any
            // exception is printed and swallowed.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUnpairedDialog(final BluetoothDevice device) {
        // One button removes the bond of the given device; the other connects to the current
        // doorLockModel, which must already be set.
        showConfirmDialog(getString(R.string.door_register_unpaired_confirm_msg),
                DialogType.WARRING,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeBond(device);
                        closeConfirmDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectDoorLock(doorLockModel);
                        closeConfirmDialog();
                    }
                });
    }

    private void connectDoorLock(DoorLockModel doorLockModel) {

        // The progress indicator stays up until disconnection, registration mode, an eKey error, a
        // final connection failure, or an EKEY_CLEAR result.
        showProgress();

        final String bleMac = doorLockModel.getBleMac();
        // These password bytes are sent only on the first connect; the retries below pass null.
        final byte[] password = Utils.hexToByteArray("112233445566");

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String macAddress, EConnectionState eConnectionState) {
                // The callback may report other devices, so only events for this lock's MAC are
                // handled.
                if(!bleMac.equals(macAddress)) {
                    return;
                }

                switch (eConnectionState) {
                    case DISCONNECTED:
                        hideProgress();
                        break;
                    case CONNECTING:
                        break;
                    case CONNECTED:
                        break;
                    case CONTROL_MODE:
                        // In control mode the lock is initialized; the only command result handled
                        // below is EKEY_CLEAR.
                        doorLockBle.initialize(bleMac);
                        break;
                    case REGISTRATION_MODE:
                        // The lock is ready to register, so the connection is dropped before the
                        // finish screen opens.
                        doorLockBle.disconnect(bleMac);
                        hideProgress();
                        openFinishActivity();
                        break;
                    case EKEY_ERROR:
                        doorLockBle.disconnect(bleMac);
                        hideProgress();
                        // Uses the same already-registered message as the server-side eKey check.
                        showCheckFailMsg01Dialog(retryClickListener);
                        break;
                    case CONNECTION_FAIL:
                        connectionFailCount++;
                        // First failure: count 1 < 3, retry; second failure: 2 < 3, retry; third
                        // failure: count 3, give up with msg02. That makes two reconnects in all.
                        if(connectionFailCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, null);
                            break;
                        }
                        hideProgress();
                        showCheckFailMsg02Dialog(retryClickListener);
                        break;
                    // Any other state ends the attempt with the connection-failure message.
                    default:
                        hideProgress();
                        showCheckFailMsg02Dialog(retryClickListener);
                        break;
                }
            }

            @Override
            public void onCommandResult(String s, CommandResult commandResult) {
                ECommandResult result = (ECommandResult)commandResult.getResult();
                switch (commandResult.getDoorCommand()) {
                    case EKEY_CLEAR:
                        doorLockBle.disconnect(bleMac);
                        // A successful clear takes the same path as REGISTRATION_MODE; the lock is
                        // disconnected whatever the result.
                        if (result == ECommandResult.SUCCESS) {
                            hideProgress();
                            openFinishActivity();
                        }
                        else {
                            showCheckFailMsg01Dialog(retryClickListener);
                            hideProgress();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String s, DoorStateData doorStateData) {
            }
        });
        // Reset before connecting, so each scanned lock gets a fresh set of retries.
        connectionFailCount = 0;
        //  Connect
        doorLockBle.connectSettingMode(bleMac, password);
    }
}
