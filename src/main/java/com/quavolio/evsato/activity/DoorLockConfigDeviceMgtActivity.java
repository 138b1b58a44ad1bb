/*
 * Reads and writes a door lock's device settings over BLE: double authentication, volume, lock
 * action and relock wait time. onCreate loads the door model from the intent and shows a dialog
 * whose click runs fetchDeviceInfo. That method connects in setting mode, requests the info once
 * control mode is reached, and pushes the reply into the views. Each setting's value lives in its
 * view's tag; the picker dialogs overwrite it, and saveDeviceConfig reads the tags back into a new
 * DoorDeviceInfoData sent with a set command. Both BLE flows share connectRetryCount,
 * resultReceived and one lastClickTime debounce.
 */
package com.quavolio.evsato.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.quavolio.evsato.dialog.DeviceLockActionDialog;
import com.quavolio.evsato.dialog.LockWaitTimeDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.VolumeChoiceDialog;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorDeviceInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceAuthentication;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.util.DeviceModelUtil;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.Locale;

/**
 * Door Lock - Configuration - Device Mgt Ui
 */
public class DoorLockConfigDeviceMgtActivity extends PermissionCheckActivity {
    protected ImageView backgroundImage;
    protected ImageButton topMenuLeftButton;
    protected RelativeLayout doubleAuthenticationLayout;
    protected ToggleButton doubleAuthenticationToggle;
    protected RelativeLayout volumeLayout;
    protected Button volumeButton;
    protected RelativeLayout lockActionLayout;
    protected Button lockActionButton;
    protected RelativeLayout lockActionWaitTimeLayout;
    protected Button lockActionWaitTimeButton;
    protected Button confirmButton;
    /**
     * Dialog shown from onCreate; retryClickListener dismisses it before starting the fetch, so it
     * must be assigned before that listener can run.
     */
    private Dialog dialog;
    /**
     * Door record passed in as the "CurrentDoor" intent extra. It supplies the BLE MAC, hex key,
     * model and background that every flow uses, and it is set in onCreate before initViews reads
     * its model.
     */
    private PermissionRelatedDataModel permissionModel;
    /**
     * Replaced by a new instance at the start of each fetch or save. The callbacks call through
     * this field, not through the instance they were registered on.
     */
    private DoorLockBle doorLockBle;
    /**
     * Connection failures counted within the current fetch or save.
     */
    private int connectRetryCount;
    /**
     * Set once the expected command result arrives; a DISCONNECTED state seen while this is still
     * false is reported as a failure.
     */
    private boolean resultReceived;
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime(). Every debounced
     * listener shares it, so a click on one button also blocks the others for 1000 ms.
     */
    private long lastClickTime = 0;

    /**
     * Last successful info reply; written in the BLE callback and read on the UI thread by
     * applyDeviceInfoRunnable.
     */
    DoorDeviceInfoData deviceInfo;
    /**
     * Attached to the dialog from onCreate. Example: after an accepted click at 5000 ms, a click
     * at 5600 ms returns early (600 < 1000) without updating lastClickTime, while one at 6100 ms
     * goes through.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // Closes the prompt before fetchDeviceInfo shows its loading indicator.
            dialog.dismiss();
            fetchDeviceInfo();
        }
    };

    /**
     * Maps a volume to its label. When the model's retry count is 7, the screen works in seven
     * steps and labels are digits: ONE and SILENT give "1", TWO and NORMAL "2", THREE and LOUD
     * "3", FIVE to SEVEN their own digits, and everything else, FOUR included, "4". Otherwise only
     * SILENT, NORMAL and LOUD get their own strings, and any other value shows as normal. A null
     * volume makes the switch throw NullPointerException.
     */
    private String volumeToString(EDeviceVolume vol) {
        String result;
        int retryCount = DeviceModelUtil.getRetryCount(permissionModel.getDoorLockModel());
        if (retryCount == 7) {
            switch (vol) {
                case ONE:
                case SILENT:
                    result = "1";
                    break;
                case TWO:
                case NORMAL:
                    result = "2";
                    break;
                case THREE:
                case LOUD:
                    result = "3";
                    break;
                case FIVE:
                    result = "5";
                    break;
                case SIX:
                    result = "6";
                    break;
                case SEVEN:
                    result = "7";
                    break;
                default:
                    result = "4";
                    break;
            }
        } else {
            switch (vol) {
                case SILENT:
                    result = getString(R.string.door_config_device_mgt_volume_silent);
                    break;
                case NORMAL:
                    result = getString(R.string.door_config_device_mgt_volume_normal);
                    break;
                case LOUD:
                    result = getString(R.string.door_config_device_mgt_volume_loud);
                    break;
                default:
                    result = getString(R.string.door_config_device_mgt_volume_normal);
                    break;
            }
        }
        return result;
    }

    /**
     * Builds the seconds label, e.g. 7 becomes "7 " followed by the door_smart_sec string;
     * showWaitTimeDialog builds the same text inline.
     */
    private String formatSeconds(int seconds) {
        return String.format(Locale.getDefault(), "%d %s", seconds, getString(R.string.door_smart_sec));
    }

    /**
     * Sends the values held in the view tags to the lock. The tags are filled by showDeviceInfo
     * and the picker dialogs, so the casts expect EDeviceAuthentication, EDeviceVolume,
     * EDeviceRestoreLock and Integer; a tag never set is passed on as null. Failure dialogs here
     * get a null listener, so the screen stays open.
     */
    private void saveDeviceConfig() {
        showLoading();
        final DoorDeviceInfoData deviceInfoData = new DoorDeviceInfoData();
        deviceInfoData.setDoubleAuthentication((EDeviceAuthentication) doubleAuthenticationToggle.getTag());
        deviceInfoData.setVolume((EDeviceVolume) volumeButton.getTag());
        deviceInfoData.setRestoreLockLock((EDeviceRestoreLock) lockActionButton.getTag());
        deviceInfoData.setReLockTime((Integer) lockActionWaitTimeButton.getTag());
        // Uses the same retry-count test as volumeToString and showVolumeDialog, keeping the
        // payload in line with the volume scale the screen displayed.
        deviceInfoData.setVolume7Step(DeviceModelUtil.getRetryCount(permissionModel.getDoorLockModel()) == 7);
        final String mac = permissionModel.getBleMac();
        // The stored key is hex text; it is converted once and reused for every retry.
        final byte[] key = Utils.hexToByteArray(permissionModel.getEKey());
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String doorMac, DoorStateData doorState) {
            }

            @Override
            public void onCommandResult(String doorMac, CommandResult commandResult) {
                // Events for other locks are ignored.
                if (!mac.equals(doorMac)) return;
                // Only the reply to the set command ends this flow; other command results are left
                // alone.
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_DEVICE_INFO_SET) {
                    dismissLoading();
                    // Set before disconnecting, so a DISCONNECTED state that follows does not
                    // report a second failure.
                    resultReceived = true;
                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    // Any result other than SUCCESS counts as a failed save.
                    switch (result) {
                        case SUCCESS:
                            showConfigSuccess(null);
                            break;
                        default:
                            showConfigFailed();
                            break;
                    }
                    doorLockBle.disconnect(mac);
                }
            }

            @Override
            public void onConnectionStateChange(String doorMac, EConnectionState connectionState) {
                if (!mac.equals(doorMac)) return;
                switch (connectionState) {
                    case CONNECTING:
                    case CONNECTED:
                        break;
                    // The set command goes out only once control mode is reached; CONNECTING and
                    // CONNECTED just wait.
                    case CONTROL_MODE:
                        doorLockBle.doorDeviceInfoSet(mac, deviceInfoData);
                        break;
                    case CONNECTION_FAIL:
                        // Trace: the first failure makes the count 1 and retries, the second makes
                        // it 2 and retries, the third makes it 3 and stops with the
                        // connection-failed dialog, so at most three attempts are made.
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(mac, key);
                        } else {
                            dismissLoading();
                            showConnectionFailed(null);
                        }
                        break;
                    // A drop before the set reply arrives is treated as a failed save.
                    case DISCONNECTED:
                        dismissLoading();
                        if (!resultReceived)
                            showConfigFailed();
                        break;
                    // Any other connection state ends the attempt as a connection failure.
                    default:
                        dismissLoading();
                        showConnectionFailed(null);
                        break;
                }
            }
        });
        // Reset right before connecting, so this flow starts with a full set of retries and no
        // leftover result flag.
        connectRetryCount = 0;
        resultReceived = false;
        doorLockBle.connectSettingMode(mac, key);
    }

    /**
     * Copies a fetched DoorDeviceInfoData into the views. Each tag gets the raw value that
     * saveDeviceConfig later reads, and each text gets the readable form. Runs on the UI thread
     * through applyDeviceInfoRunnable.
     */
    private void showDeviceInfo(DoorDeviceInfoData deviceInfo) {
        boolean isDoubleAuthentication = deviceInfo.getDoubleAuthentication() == EDeviceAuthentication.USE;
        String volume = volumeToString(deviceInfo.getVolume());
        String lockAction = lockActionToString(deviceInfo.getRestoreLockLock());
        int lockActionWaitTime = deviceInfo.getReLockTime();
        String lockActionWaitTimeStr = formatSeconds(lockActionWaitTime);
        doubleAuthenticationToggle.setTag(deviceInfo.getDoubleAuthentication());
        // setChecked can fire the listener set in initViews, which rewrites the tag as USE or
        // NOT_USE from the checked state.
        doubleAuthenticationToggle.setChecked(isDoubleAuthentication);
        volumeButton.setTag(deviceInfo.getVolume());
        volumeButton.setText(volume);
        lockActionButton.setTag(deviceInfo.getRestoreLockLock());
        lockActionButton.setText(lockAction);
        // Stored as an Integer, which showWaitTimeDialog and saveDeviceConfig cast back.
        lockActionWaitTimeButton.setTag(lockActionWaitTime);
        lockActionWaitTimeButton.setText(lockActionWaitTimeStr);
    }

    /**
     * Finds the views, hides each setting row the door model does not support, and wires the
     * listeners. permissionModel must be set first, because row visibility is decided from its
     * model.
     */
    private void initViews() {
        backgroundImage = findViewById(R.id.top_menu_background_img);
        topMenuLeftButton = findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each flag comes from a DeviceModelUtil check on the model. A false flag sets the row to
        // GONE, but its button stays bound and its tag is still included in a save.
        boolean isDoubleAuthenticationEnabled = DeviceModelUtil.isGkw2000(permissionModel.getDoorLockModel());
        boolean isVolumeEnabled = DeviceModelUtil.isTypeI(permissionModel.getDoorLockModel());
        boolean isLockActionEnabled = DeviceModelUtil.isTypeG(permissionModel.getDoorLockModel());
        boolean isLockActionWaitTimeEnabled = DeviceModelUtil.isTypeH(permissionModel.getDoorLockModel());
        doubleAuthenticationLayout = findViewById(R.id.door_config_device_mgt_double_authentication_layout);
        volumeLayout = findViewById(R.id.door_config_device_mgt_volume_layout);
        lockActionLayout = findViewById(R.id.door_config_device_mgt_lock_action_layout);
        lockActionWaitTimeLayout = findViewById(R.id.door_config_device_mgt_lock_action_wait_time_layout);
        doubleAuthenticationLayout.setVisibility(isDoubleAuthenticationEnabled ? View.VISIBLE : View.GONE);
        volumeLayout.setVisibility(isVolumeEnabled ? View.VISIBLE : View.GONE);
        lockActionLayout.setVisibility(isLockActionEnabled ? View.VISIBLE : View.GONE);
        lockActionWaitTimeLayout.setVisibility(isLockActionWaitTimeEnabled ? View.VISIBLE : View.GONE);

        doubleAuthenticationToggle = findViewById(R.id.door_config_device_mgt_double_authentication_toogle);
        volumeButton = findViewById(R.id.door_config_device_mgt_volume_btn);
        lockActionButton = findViewById(R.id.door_config_device_mgt_lock_action_btn);
        lockActionWaitTimeButton = findViewById(R.id.door_config_device_mgt_lock_action_wait_time_btn);
        confirmButton = findViewById(R.id.door_config_device_mgt_confirm_btn);

        doubleAuthenticationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the tag as the enum saveDeviceConfig sends, rather than the boolean.
                doubleAuthenticationToggle.setTag(isChecked ? EDeviceAuthentication.USE : EDeviceAuthentication.NOT_USE);
            }
        });

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 1000 ms debounce on the shared lastClickTime as every other button here.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showVolumeDialog();
            }
        });
        lockActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showLockActionDialog();
            }
        });
        lockActionWaitTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showWaitTimeDialog();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Confirm sends whatever the tags hold at this moment, whether fetched or edited.
                saveDeviceConfig();
            }
        });
    }

    /**
     * Opens the lock action picker on the current tag value, or AUTO when none exists yet. The
     * choice replaces both text and tag, and it reaches the lock only when Confirm is pressed.
     */
    private void showLockActionDialog() {
        EDeviceRestoreLock lockAction = EDeviceRestoreLock.AUTO;
        if (lockActionButton.getTag() != null) {
            lockAction = (EDeviceRestoreLock) lockActionButton.getTag();
        }
        DeviceLockActionDialog dialog = new DeviceLockActionDialog(this, lockAction);
        dialog.setListener(new DeviceLockActionDialog.LockActionListener() {
            @Override
            public void onLockActionSelected(String text, EDeviceRestoreLock action) {
                lockActionButton.setText(text);
                lockActionButton.setTag(action);
            }
        });
        dialog.show();
    }

    private void showWaitTimeDialog() {
        // Defaults to 7 seconds until a value is fetched or chosen.
        int waitTime = 7;
        if (lockActionWaitTimeButton.getTag() != null) {
            waitTime = (int) lockActionWaitTimeButton.getTag();
        }
        LockWaitTimeDialog dialog = new LockWaitTimeDialog(this, new LockWaitTimeDialog.WaitTimeListener() {
            @Override
            public void onWaitTimeSelected(int waitTime) {
                lockActionWaitTimeButton.setTag(waitTime);
                // Produces the same text as formatSeconds.
                lockActionWaitTimeButton.setText(String.format(Locale.getDefault(), "%d %s", waitTime, getString(R.string.door_smart_sec)));
            }
        }, waitTime);
        dialog.show();
    }

    /**
     * Opens the volume picker in the same scale volumeToString uses: FOUR is the seven-step
     * default and NORMAL the other. An existing tag overrides the default.
     */
    private void showVolumeDialog() {
        boolean isSevenStep = DeviceModelUtil.getRetryCount(permissionModel.getDoorLockModel()) == 7;
        EDeviceVolume volume = isSevenStep ? EDeviceVolume.FOUR : EDeviceVolume.NORMAL;
        if (volumeButton.getTag() != null) {
            volume = (EDeviceVolume) volumeButton.getTag();
        }
        VolumeChoiceDialog dialog = new VolumeChoiceDialog(this, volume, isSevenStep);
        dialog.setListener(new VolumeChoiceDialog.VolumeSelectListener() {
            @Override
            public void onVolumeSelected(String vol, EDeviceVolume volume) {
                volumeButton.setText(vol);
                volumeButton.setTag(volume);
            }
        });
        dialog.show();
    }

    /**
     * Labels the lock action. AUTO and MANUAL have strings, and any other value shows as auto; a
     * null value makes the switch throw.
     */
    private String lockActionToString(EDeviceRestoreLock lockAction) {
        String result;
        switch (lockAction) {
            case AUTO:
                result = getString(R.string.door_config_device_mgt_lock_action_auto);
                break;
            case MANUAL:
                result = getString(R.string.door_config_device_mgt_lock_action_manual);
                break;
            default:
                result = getString(R.string.door_config_device_mgt_lock_action_auto);
                break;
        }
        return result;
    }

    /**
     * Reads the current settings from the lock with the same sequence as saveDeviceConfig:
     * connect, wait for control mode, send, disconnect. Unlike saving, each failure dialog here
     * gets a listener that ends the session through dismissLoading3 and closes the screen.
     */
    private void fetchDeviceInfo() {
        showLoading();
        final String mac = permissionModel.getBleMac();
        final byte[] key = Utils.hexToByteArray(permissionModel.getEKey());
        permissionModel.getDoorId();
        doorLockBle = new DoorLockBle(this, new IDoorLockCallback() {
            @Override
            public void onReceiveDoorState(String doorMac, DoorStateData doorState) {
            }

            @Override
            public void onCommandResult(String doorMac, CommandResult commandResult) {
                if (!mac.equals(doorMac)) return;
                if (commandResult.getDoorCommand() == EDoorCommand.DOOR_DEVICE_INFO_GET) {
                    dismissLoading();
                    resultReceived = true;
                    // The result flag is already set, so a DISCONNECTED state that follows is not
                    // reported as a failed fetch.
                    doorLockBle.disconnect(mac);
                    ECommandResult result = (ECommandResult) commandResult.getResult();
                    switch (result) {
                        case SUCCESS:
                            // Written here and read on the UI thread by applyDeviceInfoRunnable.
                            deviceInfo = (DoorDeviceInfoData) commandResult.getData();
                            runOnUiThread(applyDeviceInfoRunnable);
                            break;
                        default:
                            showFetchFailed(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    // dismissLoading3 runs clearSessionAndExit then
                                    // initApp, and then the screen closes.
                                    dismissLoading3();
                                    finish();
                                }
                            });
                            break;
                    }
                }
            }


            @Override
            public void onConnectionStateChange(String doorMac, EConnectionState connectionState) {
                if (!mac.equals(doorMac)) return;
                switch (connectionState) {
                    case CONNECTING:
                    case CONNECTED:
                        break;
                    case CONTROL_MODE:
                        // Seven-step models use the overload with a true flag, the same test that
                        // selects the seven-step volume labels.
                        if (DeviceModelUtil.getRetryCount(permissionModel.getDoorLockModel()) == 7) {
                            doorLockBle.doorDeviceInfoGet(mac, true);
                        } else {
                            doorLockBle.doorDeviceInfoGet(mac);
                        }
                        break;
                    case CONNECTION_FAIL:
                        // Same three-attempt limit as saving; on giving up, the dialog's listener
                        // ends the session and closes the screen.
                        connectRetryCount++;
                        if (connectRetryCount < 3) {
                            doorLockBle.connectSettingMode(mac, key);
                        } else {
                            dismissLoading();
                            showConnectionFailed(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    dismissLoading3();
                                    finish();
                                }
                            });
                        }
                        break;
                    case DISCONNECTED:
                        dismissLoading();
                        // A drop before any info reply is shown as a failed fetch.
                        if (!resultReceived) showFetchFailed(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                dismissLoading3();
                                finish();
                            }
                        });
                        break;
                    default:
                        dismissLoading();
                        showConnectionFailed(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                dismissLoading3();
                                finish();
                            }
                        });
                        break;
                }
            }
        });
        connectRetryCount = 0;
        resultReceived = false;
        doorLockBle.connectSettingMode(mac, key);
    }

    /**
     * Lets the BLE callback hand deviceInfo to the UI thread through runOnUiThread.
     */
    Runnable applyDeviceInfoRunnable = new Runnable() {
        @Override
        public void run() {
            showDeviceInfo(deviceInfo);
        }
    };

    /**
     * Posting to the main looper with a 0 ms delay builds the dialog on the main thread, whichever
     * thread the BLE callback runs on. The warning has no listener.
     */
    protected void showConfigFailed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_device_mgt_msg_fail);
                showMessageDialog(msg, MessageType.WARRING, null);
            }
        }, 0);
    }

    /**
     * Same main-thread posting; the listener is passed on to showMessageDialog, and saving passes
     * null.
     */
    protected void showConfigSuccess(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_device_mgt_msg_success);
                showMessageDialog(msg, MessageType.INFORMATION, listener);
            }
        }, 0);
    }

    protected void dismissLoading3() {
        clearSessionAndExit();
        initApp();
    }

    /**
     * Shown when a fetch gets a non-SUCCESS result or drops before replying; unlike the save
     * messages, it goes through showAlertDialog.
     */
    protected void showFetchFailed(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_device_mgt_msg_not_confirm);
                showAlertDialog(msg, MessageType.WARRING, listener);
            }
        }, 0);
    }

    /**
     * Used by both flows when connecting fails. Saving passes null, and fetching passes a listener
     * that ends the session.
     */
    protected void showConnectionFailed(final View.OnClickListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.door_config_def_password_change_fail);
                showAlertDialog(msg, MessageType.WARRING, listener);
            }
        }, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_config_device_mgt);
        // Expects the "CurrentDoor" extra; a missing extra leaves permissionModel null, and
        // getDoorId below throws NullPointerException.
        permissionModel = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");
        PermissionRelatedDataModel doorAllDataModel = permissionModel;
        doorId = doorAllDataModel.getDoorId();

        // Must follow the model read, since initViews checks the model to set row visibility.
        initViews();
        EvsaToUtils.setImageFromFile(this, permissionModel.getDoorBgUrl(), backgroundImage);
        // Nothing is fetched until this dialog's retryClickListener runs; the Dialog is kept in
        // the field so that listener can dismiss it.
        dialog = showCustomDialog(retryClickListener);
    }
}
