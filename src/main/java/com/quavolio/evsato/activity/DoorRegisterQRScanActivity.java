/*
 * Scans a door lock QR code, checks it, looks the lock up on the server and, if the lock has no
 * stored key and is not bonded to the phone, connects to it over BLE in setting mode to register
 * it. The continuous barcode view feeds scanCallback, which pauses scanning while a code is
 * handled; failure paths resume it through retryClickListener or restartScanner. During
 * registration, BLE connection-state and command-result callbacks decide whether to open the
 * finish screen or show an error. A bond-state receiver, active from onResume to onPause, restarts
 * registration when the bond of the looked-up lock is removed. The finish screen is started for
 * result, and a RESULT_OK from it is passed back to this screen's caller.
 */
package com.quavolio.evsato.activity;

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
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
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

/**
 * Description : 도어락 등록 - QR 스캔 화면
 */
public class DoorRegisterQRScanActivity extends PermissionCheckActivity {

    /**
     * Request code for the finish screen; onActivityResult acts only when this code returns with
     * RESULT_OK.
     */
    final int finishRequestCode = 300;

    /**
     * Shared by the back and guide-close listeners, so a tap on either within 1000 ms of the last
     * accepted tap is dropped; last accepted at 5000 ms and a tap at 5800 ms gives 800 < 1000,
     * which is ignored.
     */
    private long lastClickTime = 0;

    /**
     * Read from the launch intent and passed unchanged to the finish screen under the same
     * "UserModel" key; if the extra is absent it stays null and is forwarded as null.
     */
    private UserModel userModel;

    /**
     * Set in onCreate from the permission check and updated in onRequestPermissionsResult.
     */
    private boolean cameraPermissionGranted = false;

    // 스캐너 뷰
    protected CompoundBarcodeView scannerView;

    // 스캐너 설명 화면
    private RelativeLayout guideLayout;

    // BLE 동작을 위한 객체
    private DoorLockBle doorLockBle;

    // 도어락 BLE 연결 시도 횟수 (3회 이상은 실패처리)
    private int connectionFailCount;

    // 스캔해서 받은 도어락 정보
    private DoorLockModel doorLockModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_door_register_qrscan);

        userModel = (UserModel) getIntent().getSerializableExtra("UserModel");

        initViews();

        cameraPermissionGranted = checkCameraStoragePermissions();

        // The scanner starts paused so nothing is decoded while the guide covers it; onResume
        // resumes it only once the guide is hidden, and the guide close button resumes it.
        scannerView.pause();
    }

    @Override
    protected void onDestroy() {
        // Both objects are null until a lookup has succeeded and registration started, so the BLE
        // link is dropped only when one may exist.
        if (doorLockBle != null && doorLockModel != null) {
            doorLockBle.disconnect(doorLockModel.getBleMac());
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request updates the flag; an empty grantResults array counts as not
        // granted.
        if (requestCode == requestCodeCamera) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraPermissionGranted = true;
            } else {
                cameraPermissionGranted = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (scannerView != null) {
            scannerView.pause();
        }

        // Pairs with the registration in onResume, so bond changes are only handled while this
        // screen is in front.
        unregisterReceiver(bondStateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (scannerView != null && guideLayout != null) {
            // While the guide layout is visible the scanner stays paused; guideCloseListener hides
            // the guide and resumes it.
            if (guideLayout.getVisibility() != View.VISIBLE) {
                scannerView.resume();
            }
        }

        registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful finish screen closes this screen too, handing the same result data back to
        // whoever started it.
        if (requestCode == finishRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void initViews() {
        // 백버튼
        ImageButton backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        scannerView = findViewById(R.id.door_register_qr_scanner);
        // Continuous decoding keeps delivering codes to scanCallback until paused, which is why
        // the callback pauses before handling a code.
        scannerView.decodeContinuous(scanCallback);
        scannerView.setStatusText("");

        // 스캐너 설명 화면
        guideLayout = findViewById(R.id.door_register_gr_scan_guide_layout);

        // 스캐너 설명 화면 닫기 버튼
        ImageView guideCloseButton = findViewById(R.id.door_register_qr_guide_close);
        guideCloseButton.setOnClickListener(guideCloseListener);
    }

    // QR 스캔 결과 콜백
    private BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() != null) {
                String qrText = result.getText().toString();

                // Pausing first stops the same code from arriving again while it is checked and
                // looked up; each failure path later resumes scanning.
                scannerView.pause();

                // QR 정보가 정상인 경우에만 처리
                if (EvsaToUtils.isValidKeyFormat(qrText)) {
                    if (isRegisteredQr(qrText)) {
                        fetchDoorLockInfo(qrText);
                    }
                } else {
                    showAlertDialog(getString(R.string.door_register_qr_check_fail), MessageType.INFORMATION, retryClickListener);
                    scannerView.pause();
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {

        }
    };

    // 서버20으로 부터 도어락 정보 요청
    private void fetchDoorLockInfo(String qrData) {
        ApiServer20.getInstance(DoorRegisterQRScanActivity.this, AppTypeProvider.getAppType())
                .requestDoorLockInfo(null, qrData, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String message) {
                        showQrCheckFail();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // The response is cast directly, so onSuccess relies on the object being
                        // this response type.
                        RequestDoorLockInfo.Response rep = (RequestDoorLockInfo.Response) object;

                        // A non-success result also restarts the scanner at once, while after
                        // onFail above it restarts when the message is confirmed.
                        if (rep.getResultType() == ResultType.SUCCESS) {
                            doorLockModel = rep.getData();

                            // 도어락 인증 정보가 이미 등록되어 있음
                            if (doorLockModel.getEKey() != null && !doorLockModel.getEKey().equals("")) {
                                showCheckFailMsg01(retryClickListener);
                                return;
                            }

                            // When the lock's MAC is among the bonded devices, isAlreadyBonded
                            // shows the settings dialog itself and registration is skipped.
                            if (!isAlreadyBonded(doorLockModel)) {
                                registerDoorLock(doorLockModel);
                            }
                        } else {
                            showQrCheckFail();
                            restartScanner();
                        }
                    }
                });
    }

    // BLE 로 연결후 등록
    private void registerDoorLock(DoorLockModel doorLockModel) {
        // The loading indicator stays until a terminal connection state or the EKEY_CLEAR result
        // dismisses it.
        showLoading();

        // Kept final for the callbacks, which also use it to ignore events from other addresses.
        final String bleMac = doorLockModel.getBleMac();

        // The same bytes are sent on the first connection and on every retry after
        // CONNECTION_FAIL.
        final byte[] settingCode = Utils.hexToByteArray("112233445566");

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String address, EConnectionState eConnectionState) {
                if (!bleMac.equals(address)) {
                    return;
                }

                switch (eConnectionState) {
                    // Intermediate states; the flow waits for a later state and leaves the loading
                    // indicator shown.
                    case CONNECTED:
                    case CONNECTING:
                        return;

                    // Reaching registration mode counts as success: the link is dropped first,
                    // then the finish screen receives doorLockModel from the field.
                    case REGISTRATION_MODE:
                        doorLockBle.disconnect(bleMac);
                        dismissLoading();
                        openFinishActivity();
                        break;

                    // In control mode the lock is initialized instead of finishing here;
                    // onCommandResult acts only on an EKEY_CLEAR result.
                    case CONTROL_MODE:
                        doorLockBle.initialize(bleMac);
                        break;

                    case DISCONNECTED:
                        dismissLoading();
                        break;

                    // The count starts at 0, so the first and second failures (1, 2) retry, and
                    // the third reaches 3 and shows msg02: three failed attempts in all.
                    case CONNECTION_FAIL:
                        connectionFailCount++;
                        if (connectionFailCount >= 3) {
                            dismissLoading();
                            showCheckFailMsg02(retryClickListener);
                        } else {
                            doorLockBle.connectSettingMode(bleMac, settingCode);
                        }
                        break;

                    case EKEY_ERROR:
                        doorLockBle.disconnect(bleMac);
                        dismissLoading();
                        showCheckFailMsg01(retryClickListener);
                        break;

                    // Any state not listed above is treated as a failed check and shown with
                    // msg02.
                    default:
                        dismissLoading();
                        showCheckFailMsg02(retryClickListener);
                        break;
                }
            }

            @Override
            public void onCommandResult(String address, CommandResult commandResult) {
                // The command result is cast to ECommandResult, so other result types would fail
                // here.
                ECommandResult commandResultType = (ECommandResult) commandResult.getResult();
                switch (commandResult.getDoorCommand()) {
                    // The link is dropped whatever the outcome; success opens the finish screen
                    // and anything else shows msg01.
                    case EKEY_CLEAR:
                        doorLockBle.disconnect(bleMac);
                        if (commandResultType == ECommandResult.SUCCESS) {
                            dismissLoading();
                            openFinishActivity();
                        } else {
                            showCheckFailMsg01(retryClickListener);
                            dismissLoading();
                        }
                        break;
                }
            }

            @Override
            public void onReceiveDoorState(String address, DoorStateData doorStateData) {

            }
        });

        // Reset before the first attempt so each registration, including one restarted by
        // bondStateReceiver, gets its own three tries.
        connectionFailCount = 0;

        // 설정 모드로 BLE 연결
        doorLockBle.connectSettingMode(bleMac, settingCode);
    }

    private boolean isRegisteredQr(String qr) {
        // The code must contain this marker to count as registrable; otherwise the not-registered
        // message is shown with the retry listener.
        boolean result = qr.contains("UNHT");
        if (!result) {
            showAlertDialog(getString(R.string.door_register_qr_con_not_register_msg), MessageType.INFORMATION, retryClickListener);
        }

        return result;
    }

    private boolean isAlreadyBonded(DoorLockModel doorLockModel) {
        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = bleAdapter.getBondedDevices();

        // Matching is exact String equality between the system's device address and the MAC from
        // the server model.
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                if (device.getAddress().equals(doorLockModel.getBleMac())) {
                    showBluetoothSettingsDialog();
                    return true;
                }
            }
        }

        return false;
    }

    private void showBluetoothSettingsDialog() {
        // On confirm, opens the system Bluetooth settings only if an activity can handle them,
        // then calls clearSessionAndExit in either case.
        showMessageDialog(getString(R.string.main_register_unpaired_confirm_msg), MessageType.WARRING, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent();
                i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);

                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }

                clearSessionAndExit();
            }
        });
    }

    private void showUnpairConfirmDialog(final BluetoothDevice device) {
        // The first listener removes the device's bond and the second registers with the current
        // doorLockModel; both then call initApp.
        showConfirmDialog(getString(R.string.door_register_unpaired_confirm_msg), MessageType.WARRING, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBond(device);
                initApp();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerDoorLock(doorLockModel);
                initApp();
            }
        });
    }

    private void removeBond(BluetoothDevice device) {
        try {
            // removeBond is looked up and invoked by reflection by name; any exception, including
            // a missing method, is only printed, so the caller cannot tell whether the bond was
            // removed.
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 등록 완료 화면으로 이동
    private void openFinishActivity() {
        Intent intent = new Intent(this, DoorRegisterFinishActivity.class);
        intent.putExtra("UserModel", userModel);
        intent.putExtra("DoorLockModel", doorLockModel);
        // Started for result so onActivityResult can close this screen once the finish screen
        // reports RESULT_OK.
        startActivityForResult(intent, finishRequestCode);
        // Zero animation resources turn off the transition animation.
        overridePendingTransition(0, 0);
    }

    protected void showCheckFailMsg02(final View.OnClickListener clickListener) {
        // Posting to the main looper shows the dialog on the UI thread, whatever thread calls this
        // method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_register_check_fail_msg02);
                showAlertDialog(msg, MessageType.WARRING, clickListener);
            }
        }, 0);
    }

    /**
     * Same as showCheckFailMsg02 but with msg01 and a 10 ms delay instead of 0.
     */
    protected void showCheckFailMsg01(final View.OnClickListener clickListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_register_check_fail_msg01);
                showAlertDialog(msg, MessageType.WARRING, clickListener);
            }
        }, 10);
    }

    /**
     * Always pairs the message with retryClickListener, so confirming it clears the session and
     * resumes scanning.
     */
    protected void showQrCheckFail() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_register_qr_check_fail);
                showAlertDialog(msg, MessageType.INFORMATION, retryClickListener);
            }
        }, 0);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            // The id check means this listener acts only on the top-left back button.
            switch (v.getId()) {
                case R.id.top_menu_left_button:
                    finish();
                    break;
            }
        }
    };

    // 스캐너 설명 닫기 버튼 리스너
    View.OnClickListener guideCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            switch (v.getId()) {
                case R.id.door_register_qr_guide_close:
                    // The guide is hidden before resuming so onResume, which checks its
                    // visibility, also resumes the scanner from then on.
                    guideLayout.setVisibility(View.GONE);
                    scannerView.resume();
                    break;
            }
        }
    };

    // 재시도 버튼 리스너
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirming any failure message clears the session and then resumes scanning, so
            // another QR code can be read.
            clearSession();
            restartScanner();
        }
    };

    private void restartScanner() {
        // Resumes the scanner 10 ms later on the main thread, whatever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerView.resume();
            }
        }, 10);
    }

    // BluetoothDevice 연결 상태 변경 리시버
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to BluetoothDevice.ERROR, which matches neither branch
                // below, so the broadcast is ignored.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                // A new bond needs no action. A removed bond of the looked-up lock restarts
                // registration with the model from the last successful lookup.
                if (state == BluetoothDevice.BOND_BONDED && previousBondState == BluetoothDevice.BOND_BONDING) {

                } else if (state == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED) {
                    // Only a device matching the last looked-up lock's MAC triggers
                    // re-registration; other devices' bond removals are ignored.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (doorLockModel != null && device != null && device.getAddress().equals(doorLockModel.getBleMac())) {
                        registerDoorLock(doorLockModel);
                    }
                }
            }
        }
    };
}
