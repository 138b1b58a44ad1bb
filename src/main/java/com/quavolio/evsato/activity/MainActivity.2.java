package com.quavolio.evsato.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.u.i_2;
import com.quavolio.evsato.activity.bridge.BridgeRegisterMgtActivity;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.util.EvsaToLog;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorStatusByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.io.File;
import java.util.List;
import java.util.Set;

public class MainActivity extends PermissionBaseActivity {

    private List<PermissionRelatedDataModel> permissionList;
    private DoorLockBle doorLockBle;

    private byte[] eKeyBytes;

    private int connectAttempts;

    protected ImageButton doorActionButton;
    protected ImageView animationImageView;
    protected Button bridgeMgtButton;
    protected ImageButton backButton;
    /**
     * -1 while no bridge status request is outstanding.
     */
    private long bridgeRequestId;
    private int lastCheckFailCount;

    private ImageView createDoorImageView(Context context, PermissionRelatedDataModel permissionRelatedDataModel, int id, View.OnClickListener c) {
        // 60 dp square; the model is stored as the view tag. A null or empty door background url
        // falls back to the resource id.
        int imageSize = Math.round(EvsaToUtils.dpToPx(context, 60.0F));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize,
                imageSize);
        ImageView imageView = new ImageView(context);
        imageView.setTag(permissionRelatedDataModel);
        if (permissionRelatedDataModel.getDoorBgUrl() == null || permissionRelatedDataModel.getDoorBgUrl().equals("")) {
            com.bumptech.glide.b_2.E(getApplicationContext())
                    .k(id)
                    .a(i_2.a1())
                    .q1(imageView);
        } else {
            String doorImageUrl = permissionRelatedDataModel.getDoorBgUrl();
            com.bumptech.glide.b_2.E(getApplicationContext())
                    .s(doorImageUrl)
                    .a(i_2.a1())
                    .q1(imageView);
        }
        imageView.setLayoutParams(params);


        imageView.setOnClickListener(c);
        return imageView;
    }
    //connectionState
    protected DoorStatus connectionState = DoorStatus.NOT_FOUND;

    private ImageView statusBackground;
    private TextView connectingText;
    private ImageView doorStatus02Image;
    private TextView doorStatusText;
    private ImageView actionButtonBackground;

    /**
     * Only CONNECTING, LOCKING and OPENING start an animation in the button-state updates.
     */
    protected enum DoorStatus {
        NOT_FOUND,          // 도어락 미발견
        NOT_CONNECTED,      // 도어락 미접속
        LOCKING,            // 도어 잠그는 중
        OPENING,            // 도어 여는 중
        CONNECTING,         // 도어락 접속 중
        DISCONNECTING,      // 도어락 해제 중
        NOT_AVAILABLE,      // 도어락 사용 불가능
        PAUSING,            // 일지정지
        LOCKED_WAIT,        // 잠금 대기
        LOCKED,             // 도어 잠금
        OPENED,             // 도어 열림
    }

    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * Records which in-progress action is being animated; statuses without their own case reset it
     * to NONE.
     */
    protected enum PendingAction {
        NONE,           // 도어락 동작 없음
        CONNECTING,     // 도어락 접속 중
        LOCKING,        // 도어 잠그는 중
        OPENING,        // 도어 여는 중
    }

    private void showLockingStatus() {
        //Status
        statusBackground.setBackgroundResource(R.drawable.main_door_status_bridge);
        //Icon
        connectingText.setText("LOCKING");
        //Text
        String textKor = getString(R.string.main_door_status_locking);
        EvsaToUtils.setTextViewSpaced(doorStatusText, textKor);
        //Button
        actionButtonBackground.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorStatus02Image.setVisibility(View.INVISIBLE);
        connectingText.setVisibility(View.VISIBLE);
    }

    private void showUnlockResult(ResultCode resultCode, String msg) {
        int res01;
        //Status
        res01 = R.drawable.main_door_status_bridge; //배경
        //Icon
        int statusIconId;
        // Any result other than SUCCESS shows the "already unlocked" icon; the status text is the
        // same either way.
        if(resultCode == ResultCode.SUCCESS) {
            statusIconId = R.drawable.main_door_msg_unlocked;
        } else {
            statusIconId = R.drawable.main_door_msg_already_unlocked;
        }
        //Text
        String textKor = getString(R.string.main_door_status_unlocked);

        statusBackground.setBackgroundResource(res01);
        doorStatus02Image.setBackgroundResource(statusIconId);

        EvsaToUtils.setTextViewSpaced(doorStatusText, textKor);

        actionButtonBackground.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorStatus02Image.setVisibility(View.VISIBLE);
        connectingText.setVisibility(View.INVISIBLE);
    }

    private void showLockResult(ResultCode resultCode, String msg) {
        int res01;
        //Status
        res01 = R.drawable.main_door_status_bridge; // 배경
        //Icon
        int statusIconId;
        // Any result other than SUCCESS shows the "already locked" icon; the status text is the
        // same either way.
        if(resultCode == ResultCode.SUCCESS) {
            statusIconId = R.drawable.main_door_msg_locked;
        } else {
            statusIconId = R.drawable.main_door_msg_already_locked;
        }
        //Text
        String textKor = getString(R.string.main_door_status_locked);

        statusBackground.setBackgroundResource(res01);
        doorStatus02Image.setBackgroundResource(statusIconId);

        EvsaToUtils.setTextViewSpaced(doorStatusText, textKor);

        actionButtonBackground.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorStatus02Image.setVisibility(View.VISIBLE);
        connectingText.setVisibility(View.INVISIBLE);
    }

    private Button bridgeModeButton;

    private boolean bridgeAccess = false;
    private boolean bridgeCheckVisible = false;
    /**
     * Timeouts are in milliseconds. lockTimeout is replaced by the per-door value for users with
     * bridge access.
     */
    private int lockTimeout = 20000;
    private int pollInterval = 6000;

    /**
     * Same as toggleBridgeMode, except that switching bridge mode on only drops the BLE link and
     * does not request door status from the bridge.
     */
    private void toggleBridgeModeOnly() {
        // Cancels any scheduled bridge poll first, so a poll from the previous mode cannot run
        // after the switch.
        handler.removeCallbacks(pendingRunnable);

        Drawable modeImage;

        if (bridgeCheckVisible) {
            bridgeCheckVisible = false;
            PermissionRelatedDataModel permissionRelatedDataModel =
                    getSelectedPermission();
            startBleConnection(permissionRelatedDataModel);
            modeImage = getResources().getDrawable(R.drawable.main_top_bridge_mode_off);
        } else {
            bridgeCheckVisible = true;
            disconnectDoor(getSelectedPermission());
            modeImage = getResources().getDrawable(R.drawable.main_top_bridge_mode_on);
        }
        backButton.setBackground(modeImage);
        int bridgeModeVisibility = bridgeCheckVisible ? View.VISIBLE : View.GONE;
        bridgeModeButton.setVisibility(bridgeModeVisibility);
    }

    private void toggleBridgeMode() {
        // Cancels any scheduled bridge poll before the mode changes, for the same reason as in
        // toggleBridgeModeOnly.
        handler.removeCallbacks(pendingRunnable);

        Drawable modeImage;

        if (bridgeCheckVisible) {
            bridgeCheckVisible = false;
            PermissionRelatedDataModel permissionRelatedDataModel =
                    getSelectedPermission();
            startBleConnection(permissionRelatedDataModel);
            modeImage = getResources().getDrawable(R.drawable.main_top_bridge_mode_off);
        } else {
            bridgeCheckVisible = true;
            disconnectDoor(getSelectedPermission());
            // Turning bridge mode on drops the BLE link first, then asks the server for door
            // status through the bridge.
            startBridgeConnecting(getSelectedPermission());
            modeImage = getResources().getDrawable(R.drawable.main_top_bridge_mode_on);
        }
        backButton.setBackground(modeImage);
        int bridgeModeVisibility = bridgeCheckVisible ? View.VISIBLE : View.GONE;
        bridgeModeButton.setVisibility(bridgeModeVisibility);
    }

    private void openBridgeRegister() {
        Intent intent = new Intent(MainActivity.this,
                BridgeRegisterMgtActivity.class);
        // The result returns through onActivityResult with request code 700.
        startActivityForResult(intent, 700);
    }

    // Loads a previously saved door image, named after the last path segment of the url
    private Bitmap loadCachedDoorImage(String url) {
        Uri uri = Uri.parse(url);
        // Only the last path segment is used as the file name, for example "/img/door1.png" gives
        // "door1.png". Returns null when no image is saved under that name.
        String fileName = new File(uri.getPath()).getName();
        if (EvsaToUtils.hasSavedImage(this, fileName)) {
            return EvsaToUtils.loadSavedImage(this, fileName);
        }
        return null;
    }

    private List<PermissionRelatedDataModel> getPermissionModels() {
        return DoorCache.getPermissions();
    }

    private void refreshDoorState(PermissionRelatedDataModel permissionRelatedDataModel) {
        // Without internet the bridge layout is shown and the selected door is disconnected, not
        // necessarily the door passed in.
        if(!EvsaToUtils.isInternetReachable()) {
            bridgeLayout.setVisibility(View.VISIBLE);
            PermissionRelatedDataModel permissionRelatedDataModel1 =
                    getSelectedPermission();
            disconnectByMode(permissionRelatedDataModel1);
            return;
        }

        if (bridgeCheckVisible) {
            // In bridge mode a LOCKED door only has its status refreshed; any other state starts a
            // new bridge request. BLE mode always reconnects.
            if(connectionState == DoorStatus.LOCKED) {
                refreshDoorStatus(permissionRelatedDataModel);
            } else {
                startBridgeConnecting(permissionRelatedDataModel);
            }
        } else {
            startBleConnection(permissionRelatedDataModel);
        }
    }

    private void updateBridgeButtonState(DoorStatus doorStatus) {
        switch (doorStatus) {
            case LOCKED:
            case OPENED:
                animationImageView.setBackgroundResource(R.drawable.main_door_bridge_action);
                startImageAnimation(animationImageView);
                // A finished bridge action keeps its animation for 1500 ms before
                // bridgeActionTimeout runs.
                handler.postDelayed(bridgeActionTimeout, 1500L);
                break;
            case CONNECTING:
            case LOCKING:
            case OPENING:
                // Starting a new action cancels a bridgeActionTimeout still pending from the
                // previous result, so it cannot cut the new animation short.
                handler.removeCallbacks(bridgeActionTimeout);
                switch (doorStatus) {
                    case CONNECTING:
                        animationImageView.setBackgroundResource(R.drawable.main_door_bridge_wait);
                        pendingAction = PendingAction.CONNECTING;
                        doorActionButton.setVisibility(View.INVISIBLE);
                        break;
                    case LOCKING:
                        animationImageView.setBackgroundResource(R.drawable.main_door_bridge_wait);
                        pendingAction = PendingAction.LOCKING;
                        doorActionButton.setVisibility(View.INVISIBLE);
                        break;
                    case OPENING:
                        animationImageView.setBackgroundResource(R.drawable.main_door_bridge_wait);
                        pendingAction = PendingAction.OPENING;
                        doorActionButton.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                startImageAnimation(animationImageView);
                animationImageView.setVisibility(View.VISIBLE);
                break;
            default:
                animationImageView.setVisibility(View.INVISIBLE);
                doorActionButton.setVisibility(View.VISIBLE);
                stopLoadingAnimation();
                // Any status other than the six handled above ends the pending action and stops
                // bridge polling.
                pendingAction = PendingAction.NONE;
                handler.removeCallbacks(pollRunnable);
                break;
        }
    }

    Runnable connectFailedTask;

    private boolean isPermissionListEmpty() {
        return false;
    }

    private void startBleConnection(PermissionRelatedDataModel permissionRelatedDataModel) {
        applyDoorSettings(permissionRelatedDataModel);

        // 01. BLE 기능 지원 안할 때
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }

        // 02. 함수 호출한 곳에서 null 대입할 때?
        if (permissionRelatedDataModel == null) {
            return;
        }

        // 03. 결과 true -> 접근 중단
        if (applyAccessRestriction(permissionRelatedDataModel)) {
            return;
        }

        // 04. bond(페어링)된 기기인지 확인(Android 단말기와?)
        if (isBondedDevice(permissionRelatedDataModel.getBleMac())) {
            return;
        }

        connectBle(permissionRelatedDataModel);
    }

    private void startBridgeConnecting(PermissionRelatedDataModel permissionRelatedDataModel) {
        if (permissionRelatedDataModel == null) {
            return;
        }

        applyDoorSettings(permissionRelatedDataModel);

        if (applyAccessRestriction(permissionRelatedDataModel)) {
            return;
        }
        bridgeModeButton.setText(R.string.main_door_status_last_checking);

        // State is set to CONNECTING before the request is sent, so the request's callbacks run
        // after this state is in place.
        connectionState = DoorStatus.CONNECTING;

        runOnUiThread(connectFailedTask);

        requestBridgeDoorStatus(permissionRelatedDataModel);
    }

    /**
     * Returns true on the first bonded device whose address equals bleMac as a case-sensitive
     * string, and shows the unpair dialog as a side effect.
     */
    private boolean isBondedDevice(String bleMac) {
        boolean bonded = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice bondedDevice : pairedDevices) {
                if (bondedDevice.getAddress().equals(bleMac)) {
                    showUnpairedConfirmDialog();
                    bonded = true;
                    return bonded;
                }
            }
        }

        return bonded;
    }

    private void requestBridgeDoorStatus(final PermissionRelatedDataModel permissionRelatedDataModel) {
        ApiServer20.getInstance(MainActivity.this, AppTypeProvider.getAppType())
                .requestDoorStatusByBridge(
                        permissionRelatedDataModel.getDoorId(),
                        new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String message) {
                        // A failed call leaves no request to poll, so the id is cleared before
                        // falling back through disconnectByMode.
                        bridgeRequestId = -1;
                        disconnectByMode(permissionRelatedDataModel);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        RequestDoorStatusByBridge.Response response = (RequestDoorStatusByBridge.Response) obj;

                        // A response that arrives but is not SUCCESS is handled like a failed
                        // call.
                        if (response.getResultType() != ResultType.SUCCESS) {
                            bridgeRequestId = -1;
                            disconnectByMode(permissionRelatedDataModel);
                            return;
                        }

                        // The id returned by the server identifies the pending bridge request; -1
                        // marks that no request is outstanding.
                        bridgeRequestId = response.getData();

                        handler.postDelayed(pendingRunnable, pollInterval);
                        // With the defaults this leaves 20000 - 6000 = 14000 ms of the lock
                        // timeout after the first poll, which is posted pollInterval (6000 ms)
                        // after a successful request.
                        lastCheckFailCount = lockTimeout - pollInterval;
                    }
                });
    }

    private void connectBle(PermissionRelatedDataModel permissionRelatedDataModel) {
        // Resets the connection state kept on the activity before a new connect; the hex eKey is
        // converted to bytes for the connect call.
        eKeyBytes = null;

        connectAttempts = 0;

        String bleMac = permissionRelatedDataModel.getBleMac();
        String eKey = permissionRelatedDataModel.getEKey();
        byte[] eKeyBytes = Utils.hexToByteArray(eKey);
        final long connectDoorId = permissionRelatedDataModel.getDoorId();

        EvsaToLog.logVerbose("deviceBle = " + bleMac);

        doorLockBle.connect(bleMac, eKeyBytes);

    }

    private Handler handler = new Handler();

    /**
     * True only when id equals the door id stored as favorite in UserPrefs.
     */
    private boolean isCurrentUser(long id) {
        UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
        return userPrefs.getFavoritesDoorId() == id;
    }

    private Runnable bridgeActionTimeout;

    // Returns true when the automatic time setting is turned off
    private boolean isAutoTimeEnabled() {
        boolean autoTime = false;
        boolean autoTimezone = false;
        try {
            ContentResolver cv = getContentResolver();
            autoTime = Settings.System.getInt(cv, Settings.System.AUTO_TIME) != 0;
            autoTimezone = Settings.System.getInt(cv, Settings.System.AUTO_TIME_ZONE) != 0;
            // Any failure reading the settings, such as a missing setting, makes this return
            // false. AUTO_TIME_ZONE is read but does not affect the result.
            return !autoTime;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private Runnable pollRunnable;

    private Runnable pendingRunnable;

    /**
     * Only the locked, opened and battery-change flags are copied; needBattChange becomes
     * lowBattery.
     */
    private DoorStateData toDoorStateData(PushMessage message) {
        DoorStateData doorStateData = new DoorStateData();

        doorStateData.setLocked(message.isLocked());
        doorStateData.setOpened(message.isOpened());
        doorStateData.setLowBattery(message.isNeedBattChange());

        return doorStateData;
    }

    private LinearLayout bridgeLayout;

    private void updateDoorButtonState(DoorStatus doorStatus) {
        switch (doorStatus) {
            case LOCKED:
                // A LOCKED report restores the button only when no lock is pending, so the locking
                // animation stays up while a lock is in progress; pendingAction is left unchanged
                // here.
                if (pendingAction != PendingAction.LOCKING) {
                    animationImageView.setVisibility(View.INVISIBLE);
                    doorActionButton.setVisibility(View.VISIBLE);
                }
                break;
            case OPENED:
                // The same rule as LOCKED, applied to a pending open.
                if (pendingAction != PendingAction.OPENING) {
                    animationImageView.setVisibility(View.INVISIBLE);
                    doorActionButton.setVisibility(View.VISIBLE);
                }
                break;
            case CONNECTING:
            case LOCKING:
            case OPENING:
                switch (doorStatus) {
                    case CONNECTING:
                        animationImageView.setBackgroundResource(R.drawable.main_door_connecting_fast);
                        pendingAction = PendingAction.CONNECTING;
                        doorActionButton.setVisibility(View.INVISIBLE);
                        break;
                    case LOCKING:
                        animationImageView.setBackgroundResource(R.drawable.main_door_locking_fast);
                        pendingAction = PendingAction.LOCKING;
                        doorActionButton.setVisibility(View.INVISIBLE);
                        break;
                    case OPENING:
                        animationImageView.setBackgroundResource(R.drawable.main_door_opening_fast);
                        pendingAction = PendingAction.OPENING;
                        doorActionButton.setVisibility(View.INVISIBLE);
                    default:
                        break;
                }
                startLoadingAnimation(animationImageView);
                animationImageView.setVisibility(View.VISIBLE);
                break;
            default:
                animationImageView.setVisibility(View.INVISIBLE);
                doorActionButton.setVisibility(View.VISIBLE);
                stopLoadingAnimation();
                // Resets the pending action and stops polling for every status without its own
                // case.
                pendingAction = PendingAction.NONE;
                handler.removeCallbacks(pollRunnable);
                break;
        }
    }

    private LinearLayout createVerticalLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        linearLayout.setLayoutParams(param);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }
    private TextView createLabelView(Context context, String text) {
        // The 60 dp width matches the door image width; names stay on one line and are cut with an
        // ellipsis at the end.
        int width = Math.round(EvsaToUtils.dpToPx(context, 60.0F));
        int margin = Math.round(EvsaToUtils.dpToPx(context, 4.0F));

        ViewGroup.LayoutParams params02 = new RelativeLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) params02).setMargins(0, margin, 0, 0);

        TextView doorName = new TextView(context);
        doorName.setText(text);
        doorName.setMaxLines(1);
        doorName.setAllCaps(false);
        doorName.setTextColor(Color.parseColor("#222222"));
        doorName.setTextSize(10);
        doorName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        doorName.setLayoutParams(params02);
        doorName.setEllipsize(TextUtils.TruncateAt.END);

        return doorName;
    }

    private RelativeLayout createRelativeLayout(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        relativeLayout.setLayoutParams(param);
        return relativeLayout;
    }
    private void handleCommandResult(String bleMac, CommandResult commandResult) {
        final PermissionRelatedDataModel permissionRelatedDataModel =
                getSelectedPermission();
        if(permissionRelatedDataModel == null) {
            return;
        }

        //is same device ?
        if(!permissionRelatedDataModel.getBleMac().equals(bleMac)) {
            return;
        }

        EDoorCommand eDoorCommand = commandResult.getDoorCommand();
        ECommandResult eCommandResult = (ECommandResult) commandResult.getResult();
        EvsaToLog.logVerbose("DoorCommand " + eDoorCommand + " result = " + eCommandResult);

        switch (eDoorCommand) {
            case DOOR_UNLOCK:
                recordUnlockResult(permissionRelatedDataModel, eCommandResult,
                        (DoorActionData) commandResult.getData());
                break;
            case DOOR_LOCK:
                recordLockResult(permissionRelatedDataModel, eCommandResult,
                        (DoorActionData) commandResult.getData());
                break;
        }
    }

    private void showNotFoundStatus() {
        int iconResId = R.drawable.main_door_msg_not_found;
        // enableAction selects both the button background and whether the button is enabled, so
        // the two always agree.
        boolean enableAction = true;
        //Center
        statusBackground.setBackgroundResource(R.drawable.main_door_status_not_found);
        doorStatus02Image.setBackgroundResource(iconResId);
        EvsaToUtils.setTextViewSpaced(doorStatusText, getString(R.string.main_door_status_not_found));
        actionButtonBackground.setBackgroundResource(enableAction ?
                R.drawable.main_door_action_button : R.drawable.main_door_not_use_available_detail_btn);
        doorActionButton.setEnabled(enableAction);
        doorStatus02Image.setVisibility(View.VISIBLE);
        connectingText.setVisibility(View.INVISIBLE);
    }

    private void showPausingStatus() {
        int iconResId = R.drawable.main_door_msg_pausing;
        boolean enableAction = false;
        //Center
        statusBackground.setBackgroundResource(R.drawable.main_door_status_pausing);
        doorStatus02Image.setBackgroundResource(iconResId);
        EvsaToUtils.setTextViewSpaced(doorStatusText, getString(R.string.main_door_status_pausing));
        actionButtonBackground.setBackgroundResource(enableAction ?
                R.drawable.main_door_action_button : R.drawable.main_door_not_use_available_detail_btn);
        doorActionButton.setEnabled(enableAction);
        doorStatus02Image.setVisibility(View.VISIBLE);
        connectingText.setVisibility(View.INVISIBLE);
    }

    private void showNotAvailableStatus() {
        int iconResId = R.drawable.main_door_msg_not_available;
        boolean enableAction = false;
        //Center
        statusBackground.setBackgroundResource(R.drawable.main_door_status_not_available);
        doorStatus02Image.setBackgroundResource(iconResId);
        EvsaToUtils.setTextViewSpaced(doorStatusText, getString(R.string.main_door_status_not_available));
        actionButtonBackground.setBackgroundResource(enableAction ?
                R.drawable.main_door_action_button : R.drawable.main_door_not_use_available_detail_btn);
        doorActionButton.setEnabled(enableAction);
        doorStatus02Image.setVisibility(View.VISIBLE);
        connectingText.setVisibility(View.INVISIBLE);
    }

    private void showNotConnectedStatus() {
        int iconResId = R.drawable.main_door_msg_not_connected;
        boolean enableAction = true;
        //Center
        if (bridgeCheckVisible) {
            //Status Bridge
            statusBackground.setBackgroundResource(R.drawable.main_door_status_bridge);
            doorStatus02Image.setBackgroundResource(iconResId);
        } else {
            statusBackground.setBackgroundResource(R.drawable.main_door_status_not_connection);
            doorStatus02Image.setBackgroundResource(iconResId);
        }
        EvsaToUtils.setTextViewSpaced(doorStatusText, getString(R.string.main_door_status_not_connected));
        actionButtonBackground.setBackgroundResource(enableAction ?
                R.drawable.main_door_action_button : R.drawable.main_door_not_use_available_detail_btn);
        doorActionButton.setEnabled(enableAction);
        doorStatus02Image.setVisibility(View.VISIBLE);
        connectingText.setVisibility(View.INVISIBLE);
    }

    private void showUnlockedStatus() {
        int iconResId = R.drawable.main_door_msg_unlocked;
        boolean enableAction = true;
        //Center
        statusBackground.setBackgroundResource(R.drawable.main_door_status_unlocked);
        doorStatus02Image.setBackgroundResource(iconResId);
        EvsaToUtils.setTextViewSpaced(doorStatusText, getString(R.string.main_door_status_unlocked));
        actionButtonBackground.setBackgroundResource(enableAction ?
                R.drawable.main_door_action_button : R.drawable.main_door_not_use_available_detail_btn);
        doorActionButton.setEnabled(enableAction);
        doorStatus02Image.setVisibility(View.VISIBLE);
        connectingText.setVisibility(View.INVISIBLE);
    }

    /**
     * -1 until a door has been shown.
     */
    private long currentDoorId = -1L;

    private void showDoorInfo(PermissionRelatedDataModel permissionRelatedDataModel) {
        if(permissionRelatedDataModel == null) {
            return;
        }

        // The door id is stored and its sync started before any view is updated; a null model
        // leaves all state untouched.
        currentDoorId = permissionRelatedDataModel.getDoorId();
        startDoorSyncFor(currentDoorId);

        //background
        loadDoorBackground(permissionRelatedDataModel);

        //설정 구간
        setHeaderText(permissionRelatedDataModel.getDoorName(),
                buildLocationText(permissionRelatedDataModel),
                permissionList.size() > 0);

        //초기화
        if(bridgeMgtButton.getVisibility() == View.VISIBLE &&
                !isTempUser(permissionRelatedDataModel) &&
                !isPermissionStopped(permissionRelatedDataModel) &&
                permissionRelatedDataModel.getUserType() != UserType.getValue(UserType.GUEST)) {
            bridgeAccess = DoorCache.hasBridge(permissionRelatedDataModel.getDoorId());
            // Both the remaining-time counter and the timeout take the per-door value here. On the
            // other branch lockTimeout keeps its previous value: the last door's timeout, or 20000
            // ms if none has been set.
            lastCheckFailCount = lockTimeout = DoorCache.getConnectTimeout(permissionRelatedDataModel.getDoorId());
        } else {
            bridgeAccess = false;
        }

        // Every newly shown door starts in BLE mode, with the mode button hidden and showing the
        // "off" image.
        bridgeCheckVisible = false;
        backButton.setVisibility(View.INVISIBLE);
        Drawable modeImage = getResources().getDrawable(R.drawable.main_top_bridge_mode_off);
        backButton.setBackground(modeImage);

        //도어모드 설정
        applyDoorSettings(permissionRelatedDataModel);

        //데이터
        final long doorId = permissionRelatedDataModel.getDoorId();
        Location location = permissionRelatedDataModel.getLocation();
        final String locale = EvsaToUtils.getLocaleLanguage(this);
        boolean validLatLng = true;
        // A latitude or longitude of exactly 0 counts as no location, so such a door shows the
        // "location not set" text instead of a geocoded address.
        if(location == null ||
                location.getLatitude() == 0D || location.getLongitude() == 0D) {
            validLatLng = false;
        }
        //set location
        String locationString;
        if(validLatLng) {
            locationString = EvsaToUtils.getGeoAddressCached(this, doorId,
                    location.getLatitude(), location.getLongitude(), locale);
        } else {
            locationString = getString(R.string.smart_evsato_not_set_location);
        }

        showConnectionMessage(permissionRelatedDataModel.getDoorName(), locationString);

        applyUserTypeLayout();

        showGuideIfNeeded();
    }

}
