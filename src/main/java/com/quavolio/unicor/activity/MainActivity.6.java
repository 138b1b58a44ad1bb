/*
 * Runs the main door screen. It keeps two states for the selected door: a UI state that chooses
 * the status images, text and action button, and a motion state that tracks which lock, open or
 * connecting animation is playing. Picking a door from the list stores its id and loads its
 * profile, background, address and bridge settings, then refreshes its state. A door is reached
 * either directly over BLE, using its MAC and hex key, or through a bridge status request. While a
 * lock or open animation runs, updateDoorState only records the final UI state, and the shared
 * handler runs bridgeResultRunnable once the animation time has passed.
 */
package com.quavolio.unicor.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.bridge.BridgeUsingDialog;
import com.quavolio.unicor.service.push.data.BridgeControlResultType;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.BackPressCloseHandler;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.DoorFunction;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseServiceNotBindActivity {

    /**
     * BLE client that connectBle uses to connect with the selected door's MAC and its decoded key.
     */
    private DoorLockBle doorLockBle;

    /**
     * Holds whichever AnimationDrawable was started last; startFrameAnimation and
     * startMotionAnimation both overwrite it, so only the most recent animation is referenced
     * here.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * Starts at NOT_FOUND; handleDoorState switches on it to choose a status view, and
     * updateDoorState and the bridge dialog write it.
     */
    protected DoorUiState doorUiState = DoorUiState.NOT_FOUND;
    /**
     * NONE when no animation runs; updateDoorMotionView sets it, and startMotionAnimation reads it
     * to pick the duration and whether to post the result runnable.
     */
    private DoorMotionState doorMotionState = DoorMotionState.NONE;

    /**
     * LOCKED_WAIT uses the locked button image but disables the button; DISCONNECTING has no case
     * of its own in the view switches, so it falls to their default branch.
     */
    protected enum DoorUiState {
        NOT_FOUND, NOT_CONNECTED, //초기상태
        LOCKING, OPENING, CONNECTING, DISCONNECTING, NOT_AVAILABLE, PAUSING,
        LOCKED_WAIT, LOCKED, OPENED
    }

    /**
     * Covers only the three UI states that play an animation, plus NONE for idle.
     */
    protected enum DoorMotionState {
        NONE, CONNECTING, LOCKING, OPENING
    }

    //목록 선택 시 등록된 항목 중에 조회 및 처리하기 위한 변수
    private long selectedDoorId = -1;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper;
     * bridgeResultRunnable is posted and removed through this one instance.
     */
    private Handler handler = new Handler();

    protected BackPressCloseHandler backPressCloseHandler;

    protected ImageButton bridgeModeIndicator;
    protected Button bridgeModeButton;
    protected FrameLayout contentFrame;

    protected ImageButton mainMenuButton;

    protected ImageButton exitButton;
    protected ImageButton doorActionButton;
    protected TextView doorLocationText;
    private LinearLayout alarmBridgeUsingLayout;

    private ImageView doorStatus01Img;
    private TextView doorStatusText;
    private ImageView doorMessageImage;
    private TextView doorMessageText;
    private ImageView actionButtonImage;
    private Button doorOpenButton;

    protected ImageView doorImage;
    protected LinearLayout doorListLayout;

    /**
     * Shared by all three photo dialog listeners, so the one second throttle applies across the
     * camera, gallery and default buttons together.
     */
    private long lastClickTime = 0;

    private Runnable bridgeResultRunnable;
    Runnable bridgeSuccessRunnable;

    private boolean bridgeUsing = false;
    private boolean bridgeMode = false;

    /**
     * Default of 20 * 1000 = 20000 ms; showDoorInfo replaces it with the door's own waiting time
     * when the bridge is in use.
     */
    private int bridgeTimeoutMs = 20 * 1000;
    /**
     * Reset to bridgeTimeoutMs each time a door with the bridge enabled is shown.
     */
    private int bridgeCountdownTime;

    /**
     * connectBle resets this and pendingDateTime to 0 and null before each new connection.
     */
    private int bleConnectState;
    private byte[] pendingDateTime;

    /**
     * showDoorInfo reads its size, so it must be set before any door is shown.
     */
    private List<PermissionRelatedDataModel> permissionList;
    private Button alarmBleOffBtn;

    BridgeUsingDialog bridgeUsingDialog;

    /**
     * Asks the server for a temporary door key with the auth code. On a SUCCESS result the
     * returned key is stored as the temp door. Every success callback then rebuilds the door list,
     * and both callbacks hide the progress indicator.
     */
    private void requestTmpDoorKey(String authCode) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        // Whether the API client writes its log to a file follows the app setting.
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object response) {
                RequestTmpDoorKeyByAuthCode.Response result = (RequestTmpDoorKeyByAuthCode.Response) response;
                if (result.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel model = result.getData();
                    DoorListData.setTempDoor(getApplicationContext(), model);
                }

                // Runs for any response, including non-SUCCESS results, so the list always
                // reflects what is stored.
                initDoorList();
                hideProgress();
            }
        });
    }

    /**
     * Shows nothing if the photo permission check fails. Otherwise offers three choices: camera,
     * gallery, or default.
     */
    protected void showPhotoSourceDialog() {
        if(!checkPhotoPermission())
            return;

        DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // elapsedRealtime is monotonic, so clock changes can't break the throttle; for
                // example, if the last accepted tap was at 5000 ms, a tap at 5600 ms gives 600 <
                // 1000 and is ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                takePhoto();
            }
        };
        DialogInterface.OnClickListener galleryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                pickImageFromGallery();
            }
        };
        DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // If no door is selected, returns without uploading or dismissing.
                PermissionRelatedDataModel selectedDoor = getSelectedDoor();
                if (selectedDoor == null) {
                    return;
                }

                // Uploads with null as the image for the selected door's user id and door id.
                uploadDoorImage(selectedDoor.getUserId(), selectedDoor.getDoorId(), null);
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.photo_upload_title))
                .setPositiveButton(getString(R.string.photo_button_camera_title), cameraListener)
                .setNeutralButton(getString(R.string.photo_button_gallery_title), galleryListener)
                .setNegativeButton(getString(R.string.photo_button_default_title), defaultListener)
                .show();

    }

    /**
     * Maps a UI state to the door animation image and to the visibility of the action button, and
     * keeps doorMotionState in step.
     */
    private void updateDoorMotionView(DoorUiState state) {
        switch (state) {
            case LOCKED:
                // If the lock animation is the one playing, the image is left visible so the
                // animation isn't cut off; otherwise the static button replaces it.
                if (doorMotionState != DoorMotionState.LOCKING) {
                    doorImage.setVisibility(View.INVISIBLE);
                    doorActionButton.setVisibility(View.VISIBLE);
                }
                break;
            case OPENED:
                if (doorMotionState != DoorMotionState.OPENING) {
                    doorImage.setVisibility(View.INVISIBLE);
                    doorActionButton.setVisibility(View.VISIBLE);
                }

                break;
            case CONNECTING:
            case LOCKING:
            case OPENING:
                // Each animated state sets its own drawable and motion state and hides the action
                // button while the animation plays.
                switch (state) {
                    case CONNECTING:
                        doorImage.setBackgroundResource(R.drawable.main_door_connecting_fast);
                        doorMotionState = DoorMotionState.CONNECTING;
                        doorActionButton.setVisibility(View.INVISIBLE);
                        break;
                    case LOCKING:
                        doorImage.setBackgroundResource(R.drawable.main_door_locking_fast);
                        doorMotionState = DoorMotionState.LOCKING;
                        doorActionButton.setVisibility(View.INVISIBLE);
                        break;
                    case OPENING:
                        doorImage.setBackgroundResource(R.drawable.main_door_opening_fast);
                        doorMotionState = DoorMotionState.OPENING;
                        doorActionButton.setVisibility(View.INVISIBLE);
                        break;
                }

                // Must run after doorMotionState is set, because startMotionAnimation reads it to
                // pick the duration and decide whether to post the result runnable.
                startMotionAnimation(doorImage);
                doorImage.setVisibility(View.VISIBLE);
                break;
            case NOT_FOUND:
            case NOT_CONNECTED:
            case NOT_AVAILABLE:
            case PAUSING:

            // Idle states, and any state without a case (LOCKED_WAIT, DISCONNECTING), stop the
            // animation and reset the motion state. They also cancel a pending
            // bridgeResultRunnable so it can't fire after the screen has gone idle.
            default:
                doorImage.setVisibility(View.INVISIBLE);
                doorActionButton.setVisibility(View.VISIBLE);
                stopLoadingAnimation();
                doorMotionState = DoorMotionState.NONE;
                handler.removeCallbacks(bridgeResultRunnable);
                break;
        }
    }

    /**
     * True only when the door's stored user type maps to TEMP_USER.
     */
    private boolean isTempUser(PermissionRelatedDataModel door) {
        UserType doorUserType = UserType.getType(door.getUserType());
        return doorUserType == UserType.TEMP_USER;
    }

    private Bitmap loadFileImage(String fileImage) {
        Uri imageUri = Uri.parse(fileImage);
        File imageFile = new File(imageUri.getPath());
        String imageFileName = imageFile.getName();

        if (AppUtils.isFileExists(this, imageFileName)) {
            return AppUtils.getFileImage(this, imageFileName);
        }

        return null;
    }

    /**
     * The view's background must be an AnimationDrawable, or the cast throws ClassCastException.
     */
    private void startFrameAnimation(ImageView imageView) {
        loadingAnimation = (AnimationDrawable) imageView.getBackground();
        loadingAnimation.start();
    }

    /**
     * A SUCCESS result shows the unlocked message image; any other result type shows the
     * already-unlocked image.
     */
    private void showUnlockedStatus(BridgeControlResultType resultType, String statusTime) {
        int messageResId = resultType == BridgeControlResultType.SUCCESS
                ? R.drawable.main_door_msg_unlocked
                : R.drawable.main_door_msg_already_unlocked;

        doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_bridge);
        doorMessageImage.setBackgroundResource(messageResId);
        String statusLabel = getString(R.string.main_door_status_unlocked);
        AppUtils.letterSpacingView(doorStatusText, statusLabel);
        actionButtonImage.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorMessageImage.setVisibility(View.VISIBLE);
        doorMessageText.setVisibility(View.INVISIBLE);
    }

    /**
     * Copies the push payload's locked, opened and battery-change flags into the SDK's door state;
     * the battery-change flag becomes the low-battery flag.
     */
    private DoorStateData toDoorStateData(PushDataModel pushDataModel) {
        DoorStateData doorStateData = new DoorStateData();
        doorStateData.setLocked(pushDataModel.isLocked());
        doorStateData.setOpened(pushDataModel.isOpened());
        doorStateData.setLowBattery(pushDataModel.isNeedBattChange());
        return doorStateData;
    }

    /**
     * The override must follow startActivity; passing 0,0 turns off the enter and exit transition.
     */
    protected void startActivityNoAnimation(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    protected void startActivityForResultNoAnimation(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(0,0);
    }

    /**
     * true hides the no-registration title and message and shows the exit button; false shows them
     * and removes the exit button from layout with GONE.
     */
    private void setRegisterNoneVisible(boolean isVisible) {
        TextView registerTitle = (TextView) this.findViewById(R.id.door_register_none_title);
        TextView registerMsg = (TextView) this.findViewById(R.id.door_register_none_msg);

        if (isVisible) {
            exitButton.setVisibility(View.VISIBLE);
            // 등록 정보가 있으면 날려준다.
            registerTitle.setVisibility(View.INVISIBLE);
            registerMsg.setVisibility(View.INVISIBLE);
        } else {
            exitButton.setVisibility(View.GONE);
            registerTitle.setVisibility(View.VISIBLE);
            registerMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Idle states only change the image and leave the enabled flag as it was, and OPENED also
     * leaves enabled untouched. States with no case leave the button exactly as it was.
     */
    private void updateDoorButton(DoorUiState type) {
        switch (type) {
            case NOT_FOUND:
            case NOT_CONNECTED:
            case NOT_AVAILABLE:
            case PAUSING:
                doorActionButton.setBackgroundResource(R.drawable.main_door_motion_default);
                break;
            case LOCKED:
                doorActionButton.setBackgroundResource(R.drawable.main_door_locking_13);
                doorActionButton.setEnabled(true);
                break;
            case LOCKED_WAIT:
                doorActionButton.setBackgroundResource(R.drawable.main_door_locking_13);
                doorActionButton.setEnabled(false);
                break;
            case OPENED:
                doorActionButton.setBackgroundResource(R.drawable.main_door_opening_13);
                break;
        }
    }

    /**
     * Inserts the given text into the pause message format and shows it as an information dialog.
     */
    protected void showUserPauseMessage(String toString) {
        String message = String.format(getString(R.string.main_alarm_user_pause_msg), toString);

        showTypedMessageDialog(message, DialogType.INFORMATION, null);
    }

    /**
     * Returns at once on a null door. Otherwise stores the door id before loading the profile and
     * background, then refreshes bridge flags, alarms, address and the door view.
     */
    private void showDoorInfo(PermissionRelatedDataModel door) {
        if(door== null)
            return;

        selectedDoorId = door.getDoorId();

        loadProfile(selectedDoorId);

        loadDoorBackground(door);

        String doorName = door.getDoorName();
        String location = "";

        showDoorListContent(doorName, getDoorAddress(door), permissionList.size() > 0);

        // The bridge applies only when the bridge button is visible and the user is not a temp
        // user, not isPermStopped, and not a guest. In that case the per-door flag and waiting
        // time are read and the countdown restarts.
        if (bridgeModeButton.getVisibility() == View.VISIBLE) {
            if (isTempUser(door) || isPermStopped(door) || door.getUserType() == UserType.getValue(UserType.GUEST)) {
                bridgeUsing = false;
            } else {
                bridgeUsing = DoorListData.isBridgeUsing(door.getDoorId());
                bridgeTimeoutMs = DoorListData.getBridgeWaitingTime(door.getDoorId());
                bridgeCountdownTime = bridgeTimeoutMs;
            }
        } else {
            bridgeUsing = false;
        }

        // Each door selection turns bridge mode off and shows the indicator as off and invisible.
        bridgeMode = false;
        bridgeModeIndicator.setVisibility(View.INVISIBLE);
        bridgeModeIndicator.setBackground(getResources().getDrawable(R.drawable.main_top_bridge_mode_off));

        updateAlarmData(door);

        //주소 가져오기
        long userId = door.getDoorId();
        Location doorLocation = door.getLocation();
        String locale = AppUtils.getLanguageCode(this);
        // A zero latitude or longitude counts as unset; for example (37.5, 0.0) shows the
        // not-set-location text rather than a geocoded address.
        if (doorLocation == null || doorLocation.getLatitude() == 0 || doorLocation.getLongitude() == 0) {
            location = getString(R.string.smart_evsato_not_set_location);
        } else {
            // Geocodes the coordinates in the device's language code.
            location = AppUtils.getGeoAddress(this, userId, doorLocation.getLatitude(), doorLocation.getLongitude(), locale);
        }

        showStatusText(doorName, location);
        applyUserTypeLayout();
        refreshDoorView();
    }

    /**
     * Clears the pending date/time and connection state first, then decodes the door's hex key
     * into bytes for the BLE connect call.
     */
    private void connectBle(PermissionRelatedDataModel door) {
        pendingDateTime = null;
        bleConnectState = 0;

        String deviceBle = door.getBleMac();
        byte[] eKey = Utils.hexToByteArray(door.getEKey());

        DLog.d("deviceBle = " + deviceBle);
        doorLockBle.connect(deviceBle, eKey);
    }

    /**
     * Posts to the UI thread so background callbacks can call it; the callback is passed on to the
     * dialog.
     */
    protected void showTempUserEndDialog(final View.OnClickListener callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String message = getString(R.string.temp_user_door_use_end);
                showTypedMessageDialog(message, DialogType.INFORMATION, callback);
            }
        });
    }

    /**
     * Removes every existing item and adds one per door in list order, then marks the icon that
     * matches the selected door.
     */
    private void refreshDoorList(List<PermissionRelatedDataModel> list) {
        doorListLayout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            addDoorListItem(list.get(i));
        }
        
        showMatchingDoorIcon(getSelectedDoor());
    }

    /**
     * Draws the status view for the current doorUiState. The result type and time are used only
     * for LOCKED and OPENED, formatted into a date/time string.
     */
    protected void handleDoorState(BridgeControlResultType type, long time) {
        switch (doorUiState) {
            case NOT_FOUND:
                showNotFoundStatus();
                // 1초 후에도 NOT_FOUND 상태이면 미연결 상태로 표시
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (doorUiState == DoorUiState.NOT_FOUND) {
                            showNotConnectedStatus();
                        }
                    }
                }, 1000);
                break;
            case NOT_CONNECTED:
                showNotConnectedStatus();
                break;
            case LOCKED:
                String lockDateTime = formatDateTime(time);
                showLockedStatus(type, lockDateTime);
                break;
            case OPENED:
                String unlockDateTime = formatDateTime(time);
                showUnlockedStatus(type, unlockDateTime);
                break;
            case NOT_AVAILABLE:
                showNotAvailableStatus();
                break;
            case PAUSING:
                showPausingStatus();
                break;
            case CONNECTING:
                showConnectingStatus();
                break;
            case LOCKING:
                showLockingStatus();
                break;
            case OPENING:
                showUnlockingStatus();
                break;
        }

        // Button updates come after the status view, for the same doorUiState.
        updateDoorButtons(doorUiState);
        updateDoorButtonStyle(doorUiState);
    }

    /**
     * Maps the tapped alarm control to a message. The date/time control also gets a callback that
     * opens the system date settings. The bridge image has its own dialogs and returns early.
     */
    protected void showAlarmDialog(int resId) {
        String alarmMsg = "";
        View.OnClickListener cb = null;

        if (resId == R.id.main_alarm_automatic_date_time_btn) {
            alarmMsg = getString(R.string.main_restrict_user_time_check_msg);

            cb = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                    // NEW_TASK flag on the settings intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    closeMessageDialog();
                }
            };
        }

        if (resId == R.id.main_alarm_bridge_using_img) {

            // With bridge mode on, asks for confirmation before toggling it off; with it off,
            // shows the bridge-using dialog that can turn it on.
            if (bridgeMode) {
                showConfirmDialog(
                        getString(R.string.main_alarm_bridge_mode_off_msg),
                        DialogType.INFORMATION,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toggleBridgeMode();
                                closeConfirmDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeConfirmDialog();
                            }
                        }
                );
            } else {
                showBridgeUsingDialog(getString(R.string.main_alarm_bridge_mode_on_msg));
            }
            return;
        }

        if (resId == R.id.main_alarm_gps_off_btn) {
            alarmMsg = getString(R.string.main_alarm_gps_off_msg);
        }

        if (resId == R.id.main_alarm_wifi_off_btn) {
            alarmMsg = getString(R.string.main_alarm_wifi_off_msg);
        }

        if (resId == R.id.main_alarm_mobile_off_btn) {
            alarmMsg = getString(R.string.main_alarm_cellular_off_msg);
        }

        if (resId == R.id.main_alarm_ble_off_btn) {
            alarmMsg = getString(R.string.main_alarm_bluetooth_off_msg);
        }

        if (resId == R.id.main_alarm_door_connect_not_possible_btn) {
            alarmMsg = getString(R.string.main_alarm_connect_not_possible_msg);
        }

        if (resId == R.id.main_alarm_low_battery_img) {
            alarmMsg = getString(R.string.main_alarm_low_battery_msg);
        }

        if (resId == R.id.main_alarm_door_open_img) {
            alarmMsg = getString(R.string.main_alarm_door_open_msg);
        }

        if (resId == R.id.main_alarm_off_btn) {
            alarmMsg = getString(R.string.main_alarm_off_msg);
        }

        if (resId == R.id.main_alarm_door_connect_possible_btn) {
            alarmMsg = getString(R.string.main_alarm_connect_possible_msg);
        }

        if (resId == R.id.main_alarm_smart_open_btn) {
            alarmMsg = getString(R.string.main_alarm_smart_open_msg);
        }

        if (resId == R.id.main_alarm_magic_touch_btn) {
            alarmMsg = getString(R.string.main_alarm_magic_touch_msg);
        }

        if (resId == R.id.main_alarm_magic_touch_btn) {
            alarmMsg = getString(R.string.main_alarm_magic_touch_msg);
        }

        if (resId == R.id.main_alarm_favorites_btn) {
            alarmMsg = getString(R.string.main_alarm_favorites_msg);
        }

        if (resId == R.id.main_alarm_on_btn) {
            alarmMsg = getString(R.string.main_alarm_on_msg);
        }

        // An empty message means no id matched, so no dialog is shown.
        if (alarmMsg.equals("")) {
            return;
        }

        showTypedMessageDialog(alarmMsg, DialogType.INFORMATION, cb);
    }

    /**
     * Builds a divider image sized to its content, for placing between list items.
     */
    private ImageView createDividerView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.divie_16_90);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return imageView;
    }

    /**
     * The view's tag must hold the PermissionRelatedDataModel it was built from, or the cast
     * fails.
     */
    private void onDoorItemClicked(View v) {
        PermissionRelatedDataModel door = (PermissionRelatedDataModel) v.getTag();

        showDoorInfo(door);
        // Runs after showDoorInfo has stored the new door id.
        refreshDoorState(getSelectedDoor());
        contentFrame.setVisibility(View.GONE);
        // The open button is visible only while bridgeMode is true.
        doorOpenButton.setVisibility(bridgeMode ? View.VISIBLE : View.GONE);
    }

    /**
     * The dialog is kept in a field so its listeners can dismiss it. The first button toggles
     * bridge mode, the second toggles it and also sets the UI state to LOCKED, and the third only
     * closes the dialog.
     */
    protected void showBridgeUsingDialog(String message) {
        bridgeUsingDialog = new BridgeUsingDialog(this, DialogType.INFORMATION, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBridgeMode();
                bridgeUsingDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBridgeMode();
                doorUiState = DoorUiState.LOCKED;
                bridgeUsingDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel.
                bridgeUsingDialog.dismiss();
            }
        });

        bridgeUsingDialog.show();
    }

    /**
     * Formats the period message with the device's default locale.
     */
    protected void showTempUserPeriodDialog(String date) {
        final String message = String.format(Locale.getDefault(), getString(R.string.main_menu_temp_user_period_detail_msg), date);
        showTypedMessageDialog(message, DialogType.INFORMATION, null);
    }

    /**
     * Runs for 2700 ms by default, or 1600 ms when not connecting, a door is selected, and its
     * lock model isn't a long-animation model. For example, LOCKING on a short-animation model
     * gives 1600. Only lock and open post bridgeResultRunnable after that delay; connecting posts
     * nothing.
     */
    private void startMotionAnimation(final ImageView imageView) {
        loadingAnimation = (AnimationDrawable)imageView.getBackground();
        loadingAnimation.start();

        int timeMs = 2700;
        if (doorMotionState != DoorMotionState.CONNECTING
                && getSelectedDoor() != null
                && !DoorFunction.isLongAnimation(getSelectedDoor().getDoorLockModel())) {
            timeMs = 1600;
        }

        switch (doorMotionState) {
            case LOCKING:
            case OPENING:
                handler.postDelayed(bridgeResultRunnable, timeMs);
                break;
        }
    }

    /**
     * In bridge mode every report is applied at once. Otherwise, during a lock or open animation,
     * the report only sets doorUiState to LOCKED or OPENED and returns, leaving the views
     * unchanged until the runnable posted after the animation runs.
     */
    private void updateDoorState(DoorStateData doorStateData) {
        if (bridgeMode) {
            updateUiForDoorState(doorStateData);
            applyDoorState(doorStateData);
        } else {
            switch (doorMotionState) {
                case LOCKING:
                case OPENING:
                    if (doorStateData.isLocked()) {
                        doorUiState = DoorUiState.LOCKED;
                    } else {
                        doorUiState = DoorUiState.OPENED;
                    }
                    return;
            }

            updateUiForDoorState(doorStateData);
            applyDoorState(doorStateData);
        }
    }

    /**
     * Updates the alarms first, even for a null door. Then it returns when the device has no
     * Bluetooth adapter, the door is null, applyDoorModelState handles it, or isPairedBleDevice is
     * true for its MAC. Only then does it connect over BLE.
     */
    private void connectDoorIfPossible(PermissionRelatedDataModel door) {
        updateAlarmData(door);

        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }

        if (door == null) {
            return;
        }

        if (applyDoorModelState(door)) {
            return;
        }

        String deviceBle = door.getBleMac();
        if (isPairedBleDevice(deviceBle)) {
            return;
        }

        connectBle(door);
    }

    /**
     * Checks for a null door before touching the alarms. It then sets the button text and
     * CONNECTING state, runs bridgeSuccessRunnable on the UI thread if one is set, and requests
     * the door status through the bridge.
     */
    private void startConnecting(PermissionRelatedDataModel door) {
        if (door == null) {
            return;
        }

        updateAlarmData(door);

        if (applyDoorModelState(door)) {
            return;
        }

        String text = getString(R.string.main_door_status_last_checking);
        doorOpenButton.setText(text);

        doorUiState = DoorUiState.CONNECTING;
        if (bridgeSuccessRunnable != null)
            runOnUiThread(bridgeSuccessRunnable);

        requestDoorStatusByBridge(door);
    }

    /**
     * A SUCCESS result shows the locked message image; any other result type shows the
     * already-locked image.
     */
    private void showLockedStatus(BridgeControlResultType type, String dateTime) {
        int messageResId = type == BridgeControlResultType.SUCCESS
                ? R.drawable.main_door_msg_locked
                : R.drawable.main_door_msg_already_locked;

        doorStatus01Img.setBackgroundResource(R.drawable.main_door_status_bridge);
        doorMessageImage.setBackgroundResource(messageResId);
        String statusLabel = getString(R.string.main_door_status_locked);
        AppUtils.letterSpacingView(doorStatusText, statusLabel);
        actionButtonImage.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);

        doorMessageImage.setVisibility(View.VISIBLE);
        doorMessageText.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the button text to the last-check label, a space, and the formatted time, then applies
     * the bridge result to the views and the door state.
     */
    private void showLastCheckStatus(DoorStateData doorStateData, BridgeControlResultType type, long time) {
        String text = getString(R.string.main_door_status_last_check) + " " + formatDateTime(time);
        doorOpenButton.setText(text);

        updateUiForBridgeResult(doorStateData, type, time);
        applyDoorState(doorStateData);
    }
}
