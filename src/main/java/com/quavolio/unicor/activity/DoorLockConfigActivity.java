/*
 * Shows and edits the settings of one door lock, using the door, alarm data and bridge flag passed
 * in the launching intent. onCreate reads those extras, binds the views, hides rows by user type
 * and lock model, asks the server for lock details for the header, and may require fingerprint or
 * password confirmation first. Name and location edits reach the server through text watchers on
 * their buttons, and the two alarm switches send a bit-packed permission value. The smart open and
 * magic touch switches exclude each other and are saved both locally and on the server. Deletion
 * clears the key on the lock over BLE and then removes the door on the server, guarded by a 15
 * second timeout; finish() hands the door back to the caller when it was changed or deleted.
 */
package com.quavolio.unicor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.DoorAlarmData;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.data.smart.ESensitivity;
import com.quavolio.unicor.data.smart.ESmartOperationMode;
import com.quavolio.unicor.data.smart.SmartEvsaToData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.authentication.FingerPrintConfirmDialog;
import com.quavolio.unicor.dialog.authentication.PasswordConfirmDialog;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.BitmapUtil;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.DoorFunction;
import com.quavolio.unicor.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.unicor.widget.home.type.WidgetActionType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RemoveDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorPermission;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.data.UpdateDoorData;
import com.evsato.sdk.server20.data.UpdateDoorPermissionData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * description : 도어락 환경설정 화면 관리하는 Activity
 */
public class DoorLockConfigActivity extends BaseActivity {

    /**
     * Time of the last accepted click, shared by every debounced listener below. A click on any of
     * those controls within one second of it is ignored, or within two seconds for the location
     * button.
     */
    private long lastClickTime = 0;

    protected ImageView topMenuBackgroundImage;
    protected ImageButton topMenuLeftButton;
    protected ImageView doorImage;
    protected TextView modelText;
    protected TextView serialText;
    protected Button nameButton;
    protected Button locationButton;
    protected Button passwordButton;
    protected Button onetimeButton;
    protected Button masterPasswordButton;
    protected Button deviceMgtButton;
    protected Button banksButton;
    protected Button otpButton;
    /**
     * Built once in initViews with currentDoor as its extra, and opened from the smart open label.
     */
    protected Intent smartOpenIntent;
    protected TextView smartOpenText;
    protected TextView magicTouchText;
    protected ToggleButton alarmReceiveSwitch;
    protected ToggleButton alarmSendSwitch;
    protected ToggleButton smartOpenSwitch;
    /**
     * Built once in initViews with currentDoor as its extra, and opened from the magic touch
     * label.
     */
    protected Intent magicTouchIntent;
    protected ToggleButton magicTouchSwitch;
    protected LinearLayout defLayout, deviceMgtLayout, passwordGroup01Layout, passwordGroup02Layout;
    /**
     * Rows whose visibility updateSectionVisibility sets from the user type and lock model.
     */
    protected RelativeLayout nameLayout, locationLayout, passwordLayout, onetimeLayout, masterPasswordLayout, banksLayout, otpLayout, alarmReceiveLayout, alarmSendLayout, deleteLayout;
    protected TextView deleteButton;
    /**
     * BLE client for the current delete step. clearEkeyViaBle and connectForRegistration each
     * replace it with a new instance bound to their own callback, so the later step owns the
     * connection.
     */
    private DoorLockBle doorLockBle;
    private DoorLockModel doorLockModel;
    /**
     * Door from the "CurrentDoor" extra. Edits are written into this object, it is forwarded to
     * every sub-screen, and setResultOnExit returns it to the caller.
     */
    private PermissionRelatedDataModel currentDoor;
    /**
     * Used only in initViews, for the starting switch states and to decide whether the location
     * carries the smart radius.
     */
    private DoorAlarmData doorAlarmData;
    /**
     * Number of CONNECTION_FAIL events in the current BLE clearing attempt; reset to 0 just before
     * each connect in clearEkeyViaBle.
     */
    private int connectRetryCount;
    /**
     * Created lazily by verifyFlowListener. startDeleteFlow and the delete callbacks post and
     * cancel timeoutRunnable on it, so they depend on that listener having run first.
     */
    private Handler handler;
    /**
     * Kept in a field so verifyPassword can close it once the server accepts the password.
     */
    PasswordConfirmDialog passwordConfirmDialog;

    /**
     * Read from the "BridgeMode" extra and only forwarded to the password, master passcode and
     * banks screens.
     */
    private boolean bridgeMode;
    /**
     * Request code for the location picker; onActivityResult acts only on results that carry it.
     */
    private final int locationRequestCode = 100;
    /**
     * Set once smart key settings are saved, so setResultOnExit reports RESULT_OK even when the
     * door object itself was not marked as changed.
     */
    private boolean doorChanged = false;

    View.OnClickListener topMenuCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (view.getId() == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    /**
     * Dispatches by view id for several rows. The location, password and one-time buttons receive
     * their own listeners later in initViews, and those replace this one.
     */
    View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (view.getId() == R.id.door_config_name_btn) {
                // 도어이름
                showDoorNameDialog(view);
            }
            if (view.getId() == R.id.door_config_location_btn) {
                // 도어위치
                if (requestLocationPermission()) {
                    showDoorLocationDialog(view, false);
                }
            }
            if (view.getId() == R.id.door_config_password_btn) {
                openPasswordScreen(view.getContext());
            }
            if (view.getId() == R.id.door_config_onetime_btn) {
                openOnetimePasswordScreen(view.getContext());
            }
            if (view.getId() == R.id.door_config_delete_btn) {
                // 삭제
                showDeleteConfirm((View.OnClickListener) null);
            }
            if (view.getId() == R.id.door_config_smart_open) {
                startWithoutTransition(smartOpenIntent);
            }
            if (view.getId() == R.id.door_config_magic_touch) {
                launchWithoutTransition(magicTouchIntent);
            }
        }
    };

    /**
     * Runs after the ToggleButton has already flipped, so isChecked() is the new state. Turning on
     * needs a saved door location and both Bluetooth and GPS on. If either check fails, a warning
     * is shown and the switch is set back to off before anything is saved. Turning off has no
     * preconditions.
     */
    View.OnClickListener smartOpenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();


            ToggleButton switchBtn = (ToggleButton) view;
            final boolean checked = switchBtn.isChecked();

            if (checked) {
                if (currentDoor.getLocation() == null) {
                    showLocationNotSet();
                    switchBtn.setChecked(false);
                    return;
                }

                boolean isBleOff = AppUtils.isBleOff();
                boolean isGpsOff = AppUtils.isGpsOff(getApplicationContext());

                if (isBleOff || isGpsOff) {
                    showGpsAndBluetoothNotSet();
                    switchBtn.setChecked(false);
                    return;
                }

            }

            // Reached when switching off, or when switching on with both checks passed.
            onSmartOpenToggled(checked);
        }
    };

    /**
     * Same checks as smartOpenClickListener, applied before magic touch can be turned on.
     */
    View.OnClickListener magicTouchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();


            ToggleButton switchBtn = (ToggleButton) view;
            final boolean checked = switchBtn.isChecked();


            if (checked) {
                if (currentDoor.getLocation() == null) {
                    showLocationNotSet();
                    switchBtn.setChecked(false);
                    return;
                }

                boolean isBleOff = AppUtils.isBleOff();
                boolean isGpsOff = AppUtils.isGpsOff(getApplicationContext());

                if (isBleOff || isGpsOff) {
                    showGpsAndBluetoothNotSet();
                    switchBtn.setChecked(false);
                    return;
                }
            }

            // Reached when switching off, or when switching on with a location set and Bluetooth
            // and GPS both on.
            onMagicTouchToggled(checked);

        }
    };

    /**
     * Only one smart mode may be on. Enabling smart open clears the magic touch switch before
     * saveSmartKeyConfig reads both switches, so the stored mode is SMART_OPEN. The dialog, the
     * save and the smart key reload then follow in that order.
     */
    private void onSmartOpenToggled(boolean checked) {
        if (checked) {
            magicTouchSwitch.setChecked(false);
        }

        showSmartOpenDialog(checked);

        // DB에 적용
        saveSmartKeyConfig();

        // 액션 처리
        reloadSmartKeyData();

    }

    /**
     * Default confirm action for showDeleteConfirm when no listener is given; it closes the dialog
     * and deletes nothing.
     */
    View.OnClickListener deleteConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeConfirmDialog();
            doNothing();
        }
    };

    /**
     * Cancel action of the delete confirmation in both the default and the verify flow.
     */
    View.OnClickListener deleteCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeConfirmDialog();
        }
    };

    /**
     * Only acknowledges the smart open message; the setting was already saved by
     * onSmartOpenToggled.
     */
    View.OnClickListener smartOpenDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeMessageDialog();
        }
    };

    View.OnClickListener magicTouchDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeMessageDialog();
        }
    };

    /**
     * Closes the wrong-password warning only; passwordConfirmDialog is not closed, so the user can
     * enter the password again.
     */
    View.OnClickListener passwordChangeFailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            hideMessageDialog();
        }
    };

    /**
     * Both alarm switches share this listener. Each click sends a value rebuilt from both
     * switches, not just from the one that was tapped.
     */
    View.OnClickListener alarmSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            updateDoorPermission();
        }
    };

    /**
     * Confirm action of the delete flow started from the delete button. It creates the handler
     * that startDeleteFlow posts its timeout on, then starts the flow.
     */
    View.OnClickListener verifyFlowListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeConfirmDialog();

            if (handler == null) {
                handler = new Handler();
            }

            startDeleteFlow();
        }
    };

    /**
     * Runs when the success dialog is acknowledged. It marks the door deleted so setResultOnExit
     * returns RESULT_OK with it, drops the door from the shared list and the home widget, then
     * closes the screen.
     */
    View.OnClickListener deleteCompleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeDeleteSuccessDialog();
            currentDoor.setDeleted(true);
            removeDoorFromList(currentDoor);
            finish();
        }
    };

    /**
     * Server stage of deletion is done. Keeps its value across retries, so a finished stage is not
     * repeated.
     */
    boolean doorRemoved = false;
    /**
     * BLE stage of deletion is done, set when the lock reports registration mode or a successful
     * EKEY_CLEAR. Keeps its value across retries, so a retry skips straight to the server call.
     */
    boolean bleRegistered = false;

    /**
     * Fires 15 seconds after startDeleteFlow unless a callback cancels it first. With both stages
     * done it does nothing. Without the BLE stage it tries a keyless setting-mode connection,
     * which shows success if the lock reports registration mode. With BLE done but the server
     * stage not, it shows the failure dialog.
     */
    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            hideProgress();

            if (bleRegistered && doorRemoved) {
                return;
            } else if (!bleRegistered) {
                connectForRegistration(currentDoor.getBleMac());
                return;
            }

            if (!doorRemoved) {
                showDeleteFailed();
            }
        }
    };

    /**
     * Retry from the failure dialog resumes at the first stage that is not yet done.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeDeleteFailDialog();
            startDeleteFlow();
        }
    };

    /**
     * Leaves the flags as they are, so a later delete attempt from the button resumes where this
     * one stopped.
     */
    View.OnClickListener cancelDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeDeleteFailDialog();
        }
    };

    /**
     * Downloads the lock picture from the first URL on a background thread. onPostExecute then
     * runs on the UI thread and shows a rounded copy in doorImage.
     */
    private class DoorImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Bitmap roundedBitmapNoFilter = BitmapUtil.getRoundedBitmapNoFilter(bitmap);
            doorImage.setImageBitmap(roundedBitmapNoFilter);
        }
    }

    /**
     * Exits that call finish() set the activity result here first, so the caller sees edits and
     * deletions on every such exit.
     */
    @Override
    public void finish() {
        setResultOnExit();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker returns -1.0 for a coordinate when nothing was chosen. Either coordinate
        // being -1.0 clears the location.
        if (requestCode == locationRequestCode && resultCode == RESULT_OK && data != null) {
            double latitude = data.getDoubleExtra("selectedLatitude", -1.0);
            double longitude = data.getDoubleExtra("selectedLongitude", -1.0);

            if (latitude != -1.0 && longitude != -1.0) {
                Location location = new Location("MyLocation");
                location.setLatitude(latitude);
                location.setLongitude(longitude);

                // The tag must be set before the text. setText fires the text watcher, and its
                // sendLocationChange reads the tag. Example: picking 37.5/127.0 stores that
                // Location, then the address text change sends it to the server.
                locationButton.setTag(location);
                locationButton.setText(AppUtils.getGeoAddressData(this, location.getLatitude(), location.getLongitude()));
            } else {
                // Clearing the text also fires the watcher, which sends "0"/"0" if a location was
                // stored before.
                locationButton.setTag(null);
                locationButton.setText(""); // 초기화
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config);

        // Both extras are required: currentDoor is dereferenced right away and doorAlarmData in
        // initViews.
        this.currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        this.doorAlarmData = (DoorAlarmData) getIntent().getSerializableExtra("DoorAlarmData");
        this.bridgeMode = getIntent().getBooleanExtra("BridgeMode", false);

        this.currentDoorId = currentDoor.getDoorId();
        currentDoor.getDoorLockModel().equals("GKW-2000");

        // Views must be bound before the background and visibility calls below use them.
        initViews();

        AppUtils.setTopMenuBackground(this, currentDoor.getDoorBgUrl(), topMenuBackgroundImage);
        updateSectionVisibility(currentDoor.getUserType(), currentDoor.getDoorLockModel());

        // Runs asynchronously; the model, serial and picture appear when the server answers.
        loadDoorLockInfo();

        // Asks for authentication only when the sign-in type is EVSATO and lock-settings protection
        // is enabled.
        if (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO && AppInfo.getInstance(getApplicationContext()).isLockSettingsUse()) {
            checkAuthentication();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending delete timeout so it cannot run after the screen is destroyed.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }

        DLog.d("onDestroy");

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Opens the location dialog only when the first result for request 300 is granted.
        if (requestCode == 300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 위치 권한이 승인된 경우
            // locationButton 클릭 동작 수행
            showProgress();
            showDoorLocationDialog(locationButton, false);
        }
    }

    /**
     * Posts with a 1 ms delay on the main looper. The success dialog therefore opens after the
     * current callback has returned, including the hideProgress call that follows it.
     */
    private void showDeleteSuccessLater() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDeleteSuccess(currentDoor.getDoorName(), deleteCompleteListener);
            }
        }, 1);
    }

    /**
     * Defers the warning to a later main-loop pass, in the same way as showDeleteSuccessLater.
     */
    private void showPasswordChangeFailLater() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPasswordChangeFail(currentDoor.getDoorName());
            }
        }, 1);
    }

    /**
     * A new dialog replaces the field on each call. Cancelling leaves the screen, and any entered
     * password goes to the server check.
     */
    private void showPasswordConfirm() {
        passwordConfirmDialog = new PasswordConfirmDialog(this, new PasswordConfirmDialog.IPasswordCallback() {
            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onInputValue(String password) {
                verifyPassword(password);
            }
        });

        passwordConfirmDialog.show();
    }

    /**
     * Asks the server to verify the app password. On SUCCESS the dialog closes and the settings
     * become usable. Any other result shows a warning and keeps the dialog. A transport failure
     * only hides progress and also keeps the dialog.
     */
    private void verifyPassword(String password) {
        showProgress();

        ApiServer20.getInstance(this, KAppInfo.getAppType()).verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                VerifyPassword.Response res = (VerifyPassword.Response) response;

                if (res.getResultType() == ResultType.SUCCESS) {
                    passwordConfirmDialog.close();
                } else {
                    showPasswordChangeFailDialog();
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    /**
     * Uses fingerprint only when the user enabled it and the device supports it; otherwise asks
     * for the password.
     */
    private void checkAuthentication() {
        if (AppInfo.getInstance(getApplicationContext()).getFingerprintUse() && AppUtils.checkFingerprintSupport(this)) {
            showFingerprintAuth();
        } else {
            showPasswordConfirm();
        }
    }

    /**
     * Posts to the UI thread, so server and BLE callbacks can call it from any thread. The dialog
     * offers retry and cancel.
     */
    private void showDeleteFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_def_delete_fail);
                showInfoDialogWithListeners(msg, retryListener, cancelDeleteListener);
            }
        });
    }

    /**
     * Returns RESULT_OK with the door when it was edited, deleted, or had its smart settings
     * saved. Otherwise returns RESULT_CANCELED with no data.
     */
    private void setResultOnExit() {
        if (!currentDoor.isChanged() && !currentDoor.isDeleted() && !doorChanged) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra("CurrentDoor", currentDoor);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Shared static list from DoorListData; the two methods below edit it in place.
     */
    private List<PermissionRelatedDataModel> getDoorList() {
        return DoorListData.getList();
    }

    /**
     * Matches by door id. The break right after remove ends the for-each loop, so the iterator
     * never advances over the changed list. The door is removed from the DoorListData info store
     * and the list, and the widget is told to clear it.
     */
    private void removeDoorFromList(PermissionRelatedDataModel doorData) {
        for (PermissionRelatedDataModel item : this.getDoorList()) {
            if (item.getDoorId() == doorData.getDoorId()) {
                DLog.d(String.format("[door_delete]deleteDoor name = %s", item.getDoorName()));
                DoorListData.removeDoorInfoList(item.getDoorId());
                this.getDoorList().remove(item);
                findPermissionModel(item.getDoorId());
                break;
            }
        }
    }

    /**
     * Copies only the log config, name and location into the matching list entry, keeping the
     * shared list in step with currentDoor.
     */
    private void updateDoorInList(PermissionRelatedDataModel doorData) {
        for (PermissionRelatedDataModel item : this.getDoorList()) {
            if (item.getDoorId() == doorData.getDoorId()) {
                DLog.d(String.format("changeDoor data name = %s", item.getDoorName()));
                item.setDoorActLogConfig(doorData.getDoorActLogConfig());
                item.setDoorName(doorData.getDoorName());
                item.setLocation(doorData.getLocation());
                break;
            }
        }
    }

    // Tells the home widget to clear the data of the given door
    private void findPermissionModel(long doorId) {
        // Explicit intent to HomeWidgetReceiver carrying the CLEAR_DATA action value and the door
        // id.
        Intent intent = new Intent(this, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.CLEAR_DATA));
        intent.putExtra("doorId", doorId);
        sendBroadcast(intent);
    }

    protected void showDeleteSuccess(String doorName, View.OnClickListener deleteCompleteListener) {
        String msg = String.format(getString(R.string.door_config_def_delete_success), doorName);
        showInfoMessageDialog(msg, DialogType.INFORMATION, deleteCompleteListener);
    }

    protected void showInfoDialogWithListeners(String msg, View.OnClickListener listener, View.OnClickListener listener1) {
        showInfoMessageDialog(msg, DialogType.INFORMATION, listener, listener1);
    }

    /**
     * Fetches lock details by lock id. On SUCCESS it shows the model, serial and picture. Any
     * other result, and a failed call, leave the header unchanged.
     */
    private void loadDoorLockInfo() {
        long doorLockId = currentDoor.getDoorLockId();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestDoorLockInfo(doorLockId, "", new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorLockInfo.Response res = (RequestDoorLockInfo.Response) response;

                ResultType resultType = res.getResultType();

                if (resultType == ResultType.SUCCESS) {
                    doorLockModel = res.getData();

                    String model = doorLockModel.getModel();
                    String serialNum = doorLockModel.getSerialNum();
                    String picUrl = doorLockModel.getPicUrl();

                    DLog.d(String.format(Locale.getDefault(), "setDoorInfo doorId = %d  doorName = %s model = %s, serial = %s picUrl = %s",
                            currentDoor.getDoorId(), currentDoor.getDoorName(), model, serialNum, picUrl));

                    // The model shown is the one stored on the door; the model returned by the
                    // server is only logged.
                    final String model1 = currentDoor.getDoorLockModel();

                    showDoorInfo(model1, serialNum, picUrl);
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    protected void showPasswordChangeFail(String message) {
        String msg = getString(R.string.door_config_def_password_change_fail);
        showMessageDialog(msg, DialogType.WARRING, null);
    }

    /**
     * Passing 0, 0 to overridePendingTransition right after startActivity opens the screen with no
     * animation.
     */
    private void startWithoutTransition(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Same no-animation launch as startWithoutTransition.
     */
    private void launchWithoutTransition(final Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    protected void showLocationUpdated() {
        String msg = String.format(getString(R.string.door_config_def_location_success));
        showInfoMessageDialog(msg, DialogType.INFORMATION, null);
    }

    protected void showPasswordChangeFailDialog() {
        showMessageDialog(getString(R.string.my_page_password_change_confirm_fail_msg1), DialogType.WARRING, passwordChangeFailListener);
    }

    /**
     * Called from the location button's text watcher. It compares the new and stored coordinates
     * as strings, writing a missing location as "0". Example: stored 37.5/127.0 and new 37.5/127.1
     * give "127.0" and "127.1", so a request is sent. With no stored location and a cleared
     * picker, both sides are "0", so it returns without a request.
     */
    private void sendLocationChange() {

        Location lastLocation = (Location) locationButton.getTag();
        String newLat = "0";
        String newLng = "0";

        if (lastLocation == null) {
            newLat = "0";
        } else {
            newLat = String.valueOf(lastLocation.getLatitude());
        }

        if (lastLocation == null) {
            newLng = "0";
        } else {
            newLng = String.valueOf(lastLocation.getLongitude());
        }

        Location currentLocation = currentDoor.getLocation();
        String currentLat = "0";
        String currentLng = "0";

        if (currentLocation == null) {
            currentLat = "0";
        } else {
            currentLat = String.valueOf(currentLocation.getLatitude());
        }

        if (currentLocation == null) {
            currentLng = "0";
        } else {
            currentLng = String.valueOf(currentLocation.getLongitude());
        }

        if (currentLat.equals(newLat) && currentLng.equals(newLng)) {
            return;
        }

        // A cleared location is sent to the server as "0" for both coordinates.
        showProgress();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        UpdateDoorData data = new UpdateDoorData();
        data.setDoorId(currentDoor.getDoorId());
        data.setLocLat(newLat);
        data.setLocLong(newLng);

        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.updateDoorInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                UpdateDoorInfo.Response res = (UpdateDoorInfo.Response) response;

                ResultType resultType = res.getResultType();
                if (resultType == ResultType.SUCCESS) {
                    // On success the door takes the new location, which is null when it was
                    // cleared, and the shared list copies it.
                    currentDoor.setLocation(lastLocation);
                    updateDoorInList(currentDoor);
                    showLocationUpdated();
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });

        DLog.d("sendDoorLocationChangeProcess send ");
    }

    protected void showGpsAndBluetoothNotSet() {
        String msg = getString(R.string.door_config_def_gps_and_bluetooth_not_set);
        showMessageDialog(msg, DialogType.WARRING, null);
    }

    protected void showDeleteSuccessMessage() {
        String msg = getString(R.string.door_config_def_name_success);
        msg = String.format(msg);
        showInfoMessageDialog(msg, DialogType.INFORMATION, null);
    }

    protected void closeDeleteFailDialog() {
        closeConfirmDialog();
    }

    protected void closeDeleteSuccessDialog() {
        closeMessageDialog();
    }

    /**
     * Models that use password bank 01 open the bank passcode screen, and all other models open
     * the general password screen. Both receive the door and the bridge flag.
     */
    private void openPasswordScreen(Context context) {
        final String doorLockModel = currentDoor.getDoorLockModel();

        if (DoorFunction.isUsePasswordBank01(doorLockModel)) {
            Intent intent = new Intent(context, DoorLockConfigBanksMgtSubPassCode01Activity.class);
            intent.putExtra("CurrentDoor", currentDoor);
            intent.putExtra("BridgeMode", bridgeMode);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, DoorLockPasswordActivity.class);
            intent.putExtra("CurrentDoor", currentDoor);
            intent.putExtra("BridgeMode", bridgeMode);
            startActivity(intent);
        }
    }

    private void openOnetimePasswordScreen(Context context) {
        Intent intent = new Intent(context, DoorLockOnetimePassCodeActivity.class);
        intent.putExtra("CurrentDoor", currentDoor);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Reloads the smart key data only when the service binding kService exists.
     */
    private void reloadSmartKeyData() {
        if (kService == null) {
            return;
        }
        kService.smartEvsaToDataLoad();
    }

    /**
     * Called on every text change of nameButton. No request is sent when the text equals the
     * stored name, so the initial setText in initViews sends nothing. On success the name is read
     * again from the button's current text.
     */
    private void updateDoorName(String newName) {
        if (!nameButton.getText().equals("") && !currentDoor.getDoorName().equals(newName)) {
            showProgress();

            ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
            UpdateDoorData data = new UpdateDoorData();
            data.setDoorId(currentDoor.getDoorId());
            data.setName(newName);

            // 로그 저장여부 설정
            apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());

            apiServer20.updateDoorInfo(data, new ApiServer20.ICallbackApiServer20() {
                @Override
                public void onSuccess(Object response) {
                    UpdateDoorInfo.Response res = (UpdateDoorInfo.Response) response;

                    ResultType resultType = res.getResultType();
                    if (resultType == ResultType.SUCCESS) {
                        currentDoor.setDoorName(nameButton.getText().toString());
                        updateDoorInList(currentDoor);
                    }
                    hideProgress();
                }

                @Override
                public void onFail(String message) {
                    hideProgress();
                }
            });

            DLog.d("sendDoorNameChangeProcess send ");

        }
    }

    /**
     * Sends the alarm bit field for this door and the door's user. currentDoor and the shared list
     * change only on SUCCESS.
     */
    private void updateDoorPermission() {
        showProgress();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        UpdateDoorPermissionData data = new UpdateDoorPermissionData();
        data.setTargetUserId(currentDoor.getUserId());
        data.setDoorId(currentDoor.getDoorId());
        data.setDoorActLogConfig(buildActLogConfig());

        // 로그 저장여부 설정
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.updateDoorPermission(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                UpdateDoorPermission.Response res = (UpdateDoorPermission.Response) response;

                ResultType resultType = res.getResultType();
                if (resultType == ResultType.SUCCESS) {
                    // Rebuilt from the switches as they are when the response arrives.
                    currentDoor.setDoorActLogConfig(buildActLogConfig());
                    updateDoorInList(currentDoor);
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    /**
     * Bit 0 is set when the receive alarm is off, and bit 16 when the send alarm is off. Example:
     * receive on, send off gives 0x10000 (65536); both off give 0x10001 (65537); both on give 0.
     */
    private int buildActLogConfig() {
        int act = 0;
        if (!alarmReceiveSwitch.isChecked()) {
            act += 0x0001;
        }
        if (!alarmSendSwitch.isChecked()) {
            act += 0x0001 << 16;
        }

        return act;
    }

    private void loadDoorImage(String picUrl) {
        new DoorImageLoadTask().execute(picUrl);
    }

    private void doNothing() {

    }

    /**
     * After a successful scan the dialog stays 1.3 seconds before closing, and a failed scan keeps
     * it open. Cancel leaves the screen, and the password option switches to the password dialog.
     */
    private void showFingerprintAuth() {
        final FingerPrintConfirmDialog dialog = new FingerPrintConfirmDialog(this);
        dialog.setIFingerCheckCallback(new FingerPrintConfirmDialog.IFingerCheckCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onAuthentication(boolean success) {
                if (success) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 1300); // 1300ms delay
                }
            }

            @Override
            public void onUsePassword() {
                dialog.dismiss();
                showPasswordConfirm();
            }
        });

        dialog.show();
    }

    /**
     * Deletion has two stages: clear the eKey on the lock over BLE, then remove the door on the
     * server. The flags keep their values between attempts, so a retry after a BLE success only
     * repeats the server call. Once both flags are set, calling this again starts no stage.
     */
    private void startDeleteFlow() {
        // The timeout is posted on every call, even when both stages are done; in that case
        // timeoutRunnable returns at once.
        handler.postDelayed(timeoutRunnable, 15 * 1000);
        if (!bleRegistered) {
            clearEkeyViaBle();
        } else if (!doorRemoved) {
            deleteDoorFromServer();
        }
    }

    /**
     * Removes the door on the server by door id. Any response cancels the timeout first, so the
     * timeout cannot report a second outcome. SUCCESS sets doorRemoved and shows success; any
     * other result clears it and shows failure. A transport failure shows failure and leaves
     * doorRemoved unchanged.
     */
    private void deleteDoorFromServer() {
        showProgress();

        long doorId = currentDoor.getDoorId();

        ApiServer20.getInstance(this, KAppInfo.getAppType()).removeDoorData(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                handler.removeCallbacks(timeoutRunnable);

                RemoveDoor.Response res = (RemoveDoor.Response) response;
                ResultType resultType = res.getResultType();

                if (resultType == ResultType.SUCCESS) {
                    doorRemoved = true;
                    showDeleteSuccessLater();
                } else {
                    doorRemoved = false;
                    showDeleteFailed();
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                showDeleteFailed();
                handler.removeCallbacks(timeoutRunnable);
            }
        });
    }

    /**
     * Connects in setting mode using the door's eKey decoded from hex. Callbacks carrying any
     * other MAC are ignored.
     */
    private void clearEkeyViaBle() {
        showProgress();

        final String bleMac = currentDoor.getBleMac();
        byte[] key = Utils.hexToByteArray(currentDoor.getEKey());

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String mac, EConnectionState state) {
                if (!bleMac.equals(mac)) {
                    return;
                }

                DLog.e("Del EConnectionState = " + state);

                switch (state) {
                    // A lock already in registration mode counts as the BLE stage being done.
                    // Server deletion starts and the connection is dropped.
                    case REGISTRATION_MODE:
                        bleRegistered = true;
                        deleteDoorFromServer();
                        doorLockBle.disconnect(bleMac);
                        break;
                    case CONNECTED:
                    case CONNECTING:
                        break;
                    // A disconnect before the BLE stage is done ends the attempt with failure.
                    // After it, for example after the disconnect above, the disconnect only hides
                    // progress.
                    case DISCONNECTED:
                        hideProgress();

                        if (!bleRegistered) {
                            handler.removeCallbacks(timeoutRunnable);
                            showDeleteFailed();
                        }

                        break;
                    case CONNECTION_FAIL:
                        // The first and second failures (count 1 and 2) reconnect. The third
                        // reports failure, then falls through into CONTROL_MODE, which calls
                        // initialize for this MAC.
                        connectRetryCount++;

                        DLog.e("CONNECTION_FAIL mConnectRetryCnt = " + connectRetryCount);

                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(bleMac, key);
                            break;
                        }

                        hideProgress();
                        handler.removeCallbacks(timeoutRunnable);
                        showDeleteFailed();
                        // falls through
                    case CONTROL_MODE:
                        doorLockBle.initialize(bleMac);
                        break;
                    // Any state not listed above is handled like a disconnect before the BLE stage
                    // is done.
                    default:
                        hideProgress();

                        if (!bleRegistered) {
                            handler.removeCallbacks(timeoutRunnable);
                            showDeleteFailed();
                        }

                        break;
                }
            }

            @Override
            public void onCommandResult(String mac, CommandResult result) {
                if (!bleMac.equals(mac)) {
                    return;
                }

                // Only EKEY_CLEAR results count. The timeout is cancelled, and success is handled
                // like registration mode; a failure shows the failure dialog. The connection is
                // dropped in both cases.
                if (result.getDoorCommand() == EDoorCommand.EKEY_CLEAR) {
                    handler.removeCallbacks(timeoutRunnable);

                    if ((ECommandResult) result.getResult() == ECommandResult.SUCCESS) {
                        bleRegistered = true;
                        deleteDoorFromServer();
                    } else {
                        bleRegistered = false;
                        showDeleteFailed();
                    }

                    doorLockBle.disconnect(bleMac);
                }
            }

            @Override
            public void onReceiveDoorState(String bleMac, DoorStateData doorStateData) {
            }
        });

        // The retry count is reset so each attempt gets two reconnects after a failure.
        connectRetryCount = 0;
        doorLockBle.connectSettingMode(bleMac, key);
    }


    /**
     * Fallback run by the timeout when the BLE stage is not done. It connects in setting mode with
     * no key. Registration mode shows the success dialog; connected, connecting and disconnected
     * are ignored; any other state shows failure. An empty MAC returns without connecting.
     */
    private void connectForRegistration(String mac) {
        showProgress();

        if (mac.equals("")) {
            return;
        }

        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onConnectionStateChange(String bleMac, EConnectionState connectionState) {
                if (!mac.equals(bleMac)) {
                    return;
                }

                switch (connectionState) {
                    case REGISTRATION_MODE:
                        showDeleteSuccessLater();
                        break;
                    case CONNECTED:
                    case CONNECTING:
                    case DISCONNECTED:
                        break;
                    default:
                        showDeleteFailed();
                        break;
                }
                hideProgress();
            }

            @Override
            public void onCommandResult(String bleMac, CommandResult commandResult) {
            }

            @Override
            public void onReceiveDoorState(String bleMac, DoorStateData doorStateData) {
            }

        });

        doorLockBle.connectSettingMode(mac, null);

    }

    protected void showLocationNotSet() {
        String msg = getString(R.string.door_config_def_location_not_set);
        showMessageDialog(msg, DialogType.WARRING, null);
    }

    /**
     * Passes the current coordinates, or -1.0 for both when none is set, together with the door
     * id. The picker's answer arrives in onActivityResult.
     */
    private void openLocationPicker() {
        Object tag = locationButton.getTag();
        double latitude = -1.0;
        double longitude;

        if (tag != null) {
            Location location = (Location) locationButton.getTag();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            longitude = -1.0;
        }

        Intent intent = new Intent(this, DoorLocationRegisterActivity.class);
        intent.putExtra("doorId", currentDoor.getDoorId());
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivityForResult(intent, locationRequestCode);
    }

    private void initViews() {

        topMenuBackgroundImage = findViewById(R.id.top_menu_background_img);
        topMenuLeftButton = findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(topMenuCloseListener);

        doorImage = findViewById(R.id.door_config_image);
        modelText = findViewById(R.id.door_config_model);
        serialText = findViewById(R.id.door_config_serial);
        defLayout = findViewById(R.id.door_config_def_layout);
        deviceMgtLayout = findViewById(R.id.door_config_device_mgt_layout);
        nameLayout = findViewById(R.id.door_config_name_layout);
        locationLayout = findViewById(R.id.door_config_location_layout);
        passwordGroup01Layout = findViewById(R.id.door_config_password_group01_layout);
        passwordLayout = findViewById(R.id.door_config_password_layout);
        onetimeLayout = findViewById(R.id.door_config_onetime_layout);
        passwordGroup02Layout = findViewById(R.id.door_config_password_group02_layout);
        masterPasswordLayout = findViewById(R.id.door_config_master_password_layout);
        banksLayout = findViewById(R.id.door_config_banks_layout);
        otpLayout = findViewById(R.id.door_config_otp_layout);
        alarmReceiveLayout = findViewById(R.id.door_config_alarm_receive_layout);
        alarmSendLayout = findViewById(R.id.door_config_alarm_send_layout);
        deleteLayout = findViewById(R.id.door_config_delete_layout);

        deviceMgtButton = findViewById(R.id.door_config_device_mgt_btn);
        nameButton = findViewById(R.id.door_config_name_btn);
        nameButton.setOnClickListener(mainClickListener);

        locationButton = findViewById(R.id.door_config_location_btn);
        locationButton.setOnClickListener(mainClickListener);

        passwordButton = findViewById(R.id.door_config_password_btn);
        passwordButton.setOnClickListener(mainClickListener);
        onetimeButton = findViewById(R.id.door_config_onetime_btn);
        onetimeButton.setOnClickListener(mainClickListener);

        masterPasswordButton = findViewById(R.id.door_config_master_password_btn);
        banksButton = findViewById(R.id.door_config_banks_btn);
        otpButton = findViewById(R.id.door_config_otp_btn);
        alarmReceiveSwitch = findViewById(R.id.door_config_alarm_receive_switch);
        alarmSendSwitch = findViewById(R.id.door_config_alarm_send_switch);
        deleteButton = findViewById(R.id.door_config_delete_btn);

        smartOpenText = findViewById(R.id.door_config_smart_open);
        smartOpenText.setOnClickListener(mainClickListener);
        smartOpenSwitch = findViewById(R.id.door_config_smart_open_switch);

        magicTouchText = findViewById(R.id.door_config_magic_touch);
        magicTouchText.setOnClickListener(mainClickListener);
        magicTouchSwitch = findViewById(R.id.door_config_magic_touch_switch);

        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Every text change sends a name update through updateDoorName. The watcher is registered
        // before the door name is set further down, and that first setText sends nothing because
        // the name is unchanged.
        nameButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // text가 바뀌면 자동호출
                updateDoorName(s.toString());
            }
        });

        long doorId = currentDoor.getDoorId();

        String locationInfoText = "";
        Location location = currentDoor.getLocation();

        // A zero in either coordinate is treated as no saved location.
        double latitude = location != null ? location.getLatitude() : 0;
        double longitude = location != null ? location.getLongitude() : 0;

        if (latitude == 0 || longitude == 0) {
            location = null;
        }

        if (location != null) {
            final String languageCode = AppUtils.getLanguageCode(this);
            locationInfoText = AppUtils.getGeoAddress(DoorLockConfigActivity.this, doorId, latitude, longitude, languageCode);
        }

        // When a smart mode is on, the location carries the stored smart radius as its accuracy.
        if (doorAlarmData.isSmartOpen() || doorAlarmData.isMagicTouch()) {
            SmartEvsaToData smartEvsaToData = AppInfo.getInstance(getApplicationContext()).getSmartEvsaToData(doorId);

            if (location != null) {
                location.setAccuracy(smartEvsaToData.getRadius());
            }
        }

        // Tag and text are set before the text watcher is added, so showing the initial address
        // does not call sendLocationChange.
        locationButton.setTag(location);
        locationButton.setText(locationInfoText);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This button uses a two second window instead of one.
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openLocationPicker();
            }
        });

        locationButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // text가 바뀌면 자동호출
                sendLocationChange();
            }
        });

        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPasswordScreen(v.getContext());
            }
        });

        onetimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOnetimePasswordScreen(v.getContext());
            }
        });

        alarmReceiveSwitch.setOnClickListener(alarmSwitchListener);
        alarmSendSwitch.setOnClickListener(alarmSwitchListener);
        // The delete button opens the confirmation with verifyFlowListener, so confirming there
        // starts the real delete flow.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 삭제
                showDeleteConfirm(verifyFlowListener);
            }
        });

        nameButton.setText(currentDoor.getDoorName());
        // These switches have click listeners, which setChecked does not fire, so setting the
        // starting states sends nothing.
        alarmReceiveSwitch.setChecked(doorAlarmData.isResAlarm());
        alarmSendSwitch.setChecked(doorAlarmData.isSendAlarm());

        smartOpenSwitch.setChecked(doorAlarmData.isSmartOpen());
        smartOpenSwitch.setOnClickListener(smartOpenClickListener);

        magicTouchSwitch.setChecked(doorAlarmData.isMagicTouch());
        magicTouchSwitch.setOnClickListener(magicTouchClickListener);

        smartOpenText.setEnabled(true);
        magicTouchText.setEnabled(true);

        // Built once here, carrying currentDoor as it is now; later changes to the same object
        // still reach the sub-screen only if the extra keeps a reference, which this code does not
        // show.
        smartOpenIntent = new Intent(this, DoorSmartOpenConfigActivity.class);
        smartOpenIntent.putExtra("CurrentDoor", currentDoor);

        magicTouchIntent = new Intent(this, DoorMagicTouchConfigActivity.class);
        magicTouchIntent.putExtra("CurrentDoor", currentDoor);

        deviceMgtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DoorLockConfigDeviceMgtActivity.class);
                intent.putExtra("CurrentDoor", currentDoor);

                startActivity(intent);
            }
        });

        masterPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DoorLockConfigMasterPassCodeActivity.class);
                intent.putExtra("CurrentDoor", currentDoor);
                intent.putExtra("BridgeMode", bridgeMode);
                startActivity(intent);
            }
        });

        banksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();

                final String doorLockModel = currentDoor.getDoorLockModel();

                Intent intent = null;

                // Picks the banks screen by model. For a model that supports neither layout, the
                // click returns without opening a screen.
                if (DoorFunction.isBanksLayoutDef(doorLockModel)) {
                    intent = new Intent(v.getContext(), DoorLockConfigBanksMgtMainActivity.class);
                } else if (DoorFunction.isBanksLayoutPassOnly(doorLockModel)) {
                    intent = new Intent(v.getContext(), DoorLockConfigBanksMgtMainPassOnlyActivity.class);
                } else {
                    return;
                }

                intent.putExtra("CurrentDoor", currentDoor);
                intent.putExtra("BridgeMode", bridgeMode);
                startActivity(intent);
            }
        });

        otpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                final Intent intent = new Intent(view.getContext(), DoorLockOTPActivity.class);
                intent.putExtra("CurrentDoor", currentDoor);
                startActivity(intent);
            }
        });
    }


    /**
     * Fills the serial into the door_config_serial format string, then starts the asynchronous
     * picture load.
     */
    protected void showDoorInfo(String doorLockModelName, String serialNum, String picUrl) {
        String serialText2 = String.format(Locale.getDefault(),getString(R.string.door_config_serial), serialNum);

        modelText.setText(doorLockModelName);
        serialText.setText(serialText2);

        loadDoorImage(picUrl);
    }

    /**
     * User type 2 hides the default and device rows and then falls through into case 1. Both types
     * hide the edit rows and return before the model checks. Every other user type gets each
     * optional row shown or hidden by what the model supports.
     */
    private void updateSectionVisibility(int userType, String doorLockModel) {
        switch (userType) {
            case 2:
                defLayout.setVisibility(View.GONE);
                deviceMgtLayout.setVisibility(View.GONE);
                // falls through
            case 1:
                deviceMgtLayout.setVisibility(View.GONE);
                passwordGroup02Layout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                passwordGroup01Layout.setVisibility(View.GONE);
                passwordGroup02Layout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                return;
            default:
                break;
        }

        passwordLayout.setVisibility(DoorFunction.isUsePassword(doorLockModel) ? View.VISIBLE : View.GONE);
        onetimeLayout.setVisibility(DoorFunction.isOneTimePassword(doorLockModel) ? View.VISIBLE : View.GONE);
        deviceMgtLayout.setVisibility(DoorFunction.isUseDeviceMgt(doorLockModel) ? View.VISIBLE : View.GONE);
        masterPasswordLayout.setVisibility(DoorFunction.isUseMasterPassCode(doorLockModel) ? View.VISIBLE : View.GONE);
        banksLayout.setVisibility(DoorFunction.isUsePassCodeCard(doorLockModel) ? View.VISIBLE : View.GONE);
        otpLayout.setVisibility(DoorFunction.isUseOtp(doorLockModel) ? View.VISIBLE : View.GONE);

        // The banks row title switches to the passcode-only text for models with the passcode-only
        // layout.
        TextView banksText = findViewById(R.id.door_config_banks_view);
        String banksStr = this.getResources().getString(R.string.door_config_banks_mgt_title);

        if (DoorFunction.isBanksLayoutPassOnly(doorLockModel)) {
            banksStr = this.getResources().getString(R.string.door_config_banks_mgt_passcode_only_title);
        }

        banksText.setText(banksStr);
    }

    /**
     * A null listener falls back to deleteConfirmListener. The message includes the name as
     * currently shown on nameButton.
     */
    protected void showDeleteConfirm(View.OnClickListener listener) {
        View.OnClickListener confirmListener = listener == null ? deleteConfirmListener : listener;

        String msg = String.format(Locale.getDefault(), getString(R.string.door_config_def_delete_confirm), nameButton.getText());
        showInfoMessageDialog(msg, DialogType.INFORMATION, confirmListener, deleteCancelListener);
    }

    /**
     * Turning on shows the choice message, and turning off shows the release text that magic touch
     * also uses.
     */
    protected void showSmartOpenDialog(boolean isOn) {
        int resId = isOn ? R.string.door_config_smart_open_choice : R.string.door_config_smart_evsato_release;
        String msg = getString(resId);
        showInfoMessageDialog(msg, DialogType.INFORMATION, smartOpenDialogListener);
    }

    /**
     * Mirror of onSmartOpenToggled. Enabling magic touch clears the smart open switch first, so
     * the saved mode is MAGIC_TOUCH.
     */
    private void onMagicTouchToggled(boolean checked) {

        if (checked) {
            smartOpenSwitch.setChecked(false);
        }
        showMagicTouchDialog(checked);

        // DB에 적용
        saveSmartKeyConfig();

        // 액션 처리
        reloadSmartKeyData();
    }

    protected void showMagicTouchDialog(boolean isOn) {
        int resId = isOn ? R.string.door_config_magic_touch_choice : R.string.door_config_smart_evsato_release;
        String msg = getString(resId);
        showInfoMessageDialog(msg, DialogType.INFORMATION, magicTouchDialogListener);
    }

    /**
     * Maps the five levels to 10 through 50 in steps of 10. The final return of 30 covers any
     * value the switch does not match.
     */
    private int sensitivityToValue(ESensitivity sensitivity) {
        switch (sensitivity) {
            case VERY_SENSITIVE:
                return 10;
            case SENSITIVE:
                return 20;
            case NORMAL:
                return 30;
            case INSENSITIVE:
                return 40;
            case VERY_INSENSITIVE:
                return 50;
        }
        return 30;
    }


    /**
     * Copies the local smart settings into the server model, with on/off flags written as 1/0 and
     * sensitivities converted to numbers. Each mode's "use" flag is 1 only when the operation mode
     * matches it. The call ignores both outcomes.
     */
    private void updateSmartConfigOnServer(SmartEvsaToData safeData) {
        long doorId = currentDoor.getDoorId();

        AppConfigForDoorModel model = new AppConfigForDoorModel();
        model.setUseSmartOpen(safeData.getOperationMode() == ESmartOperationMode.SMART_OPEN ? 1 : 0);
        model.setSmartOpenRage(safeData.getRadius());
        model.setSmartOpenDuration(safeData.getOpenTime());
        model.setSmartOpenSensitivity(sensitivityToValue(safeData.getSensitivity()));
        model.setSmartOpenNotify(safeData.isRadiusAlarmSmartOpen() ? 1 : 0);
        model.setUseMagicTouch(safeData.getOperationMode() == ESmartOperationMode.MAGIC_TOUCH ? 1 : 0);
        model.setMagicTouchRange(safeData.getRadiusMagic());
        model.setMagicTouchDuration(safeData.getWaitTime());
        model.setMagicTouchSensitivity(sensitivityToValue(safeData.getSensitivityMagic()));
        model.setMagicTouchNotify(safeData.isRadiusAlarmMagicTouch() ? 1 : 0);

        ApiServer20.getInstance(this, KAppInfo.getAppType()).updateAppConfigForDoor(doorId, model, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Reads the stored smart settings for this door and sets the mode from the switches, with
     * smart open taking priority. It stores the result locally, marks doorChanged so the caller
     * gets RESULT_OK, and pushes the settings to the server.
     */
    private void saveSmartKeyConfig() {
        long doorId = currentDoor.getDoorId();

        SmartEvsaToData safeData = AppInfo.getInstance(getApplicationContext()).getSmartEvsaToData(doorId);

        if (smartOpenSwitch.isChecked()) {
            safeData.setOperationMode(ESmartOperationMode.SMART_OPEN);
        } else if (magicTouchSwitch.isChecked()) {
            safeData.setOperationMode(ESmartOperationMode.MAGIC_TOUCH);
        } else {
            safeData.setOperationMode(ESmartOperationMode.NONE);
        }

        AppInfo.getInstance(getApplicationContext()).setSmartEvsaToData(safeData);

        this.doorChanged = true;

        updateSmartConfigOnServer(safeData);
    }

}
