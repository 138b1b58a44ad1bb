package com.quavolio.evsato.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.DoorOptions;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.DoorRegisterChoiceDialog;
import com.quavolio.evsato.dialog.TermsAcceptDialog;
import com.quavolio.evsato.bridge.BridgeUsingDialog;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.ServiceListener;
import com.quavolio.evsato.service.command.MessageType;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.util.DoubleBackExitHelper;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorCloseByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorOpenByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;
import java.util.ArrayList;
import java.util.List;

/**
 * Main door screen. It tracks the selected door and its permission list, and the state of a
 * pending bridge lock or open request. It reacts to events from KService and to bridge push
 * messages.
 */
public class MainActivity extends PermissionBaseActivity {

    protected enum PendingAction {
        NONE, CONNECTING, LOCKING, OPENING;
    }

    protected enum DoorStatus {
        NOT_FOUND, NOT_CONNECTED, LOCKING, OPENING, CONNECTING, DISCONNECTING, NOT_AVAILABLE, PAUSING, LOCKED_WAIT, LOCKED, OPENED;
    }

    private Button alarmDateTimeButton;
    private Button alarmOnButton;
    private LinearLayout lowBatteryLayout;
    private ImageView lowBatteryImage;
    private Button alarmOffButton;
    private Button gpsButton;
    private Button bleButton;
    private Button doorConnectPossibleButton;
    private Button doorConnectNotPossibleButton;
    protected Button myPageButton;
    protected ImageButton addDoorButton;
    private LinearLayout alarmLayout;
    private AnimationDrawable addDoorAnimation;
    private ImageView bridgeImage;
    protected RelativeLayout navigationLayout;
    private Button bleOffButton;
    protected DoorRegisterChoiceDialog actionDialog;
    protected Button doorRegisterButton;
    protected DrawerLayout drawerLayout;
    private LinearLayout bridgeUsingLayout;
    protected ImageView userPhotoView;
    protected ImageView backgroundImage;
    protected TextView accountText;
    private LinearLayout doorOpenLayout;
    protected Button favoritesButton;
    private ImageView doorOpenImage;
    protected Button bridgeMgtButton;
    private Button unlockButton;
    protected Button extraButton;
    private Button lowBatteryCheckButton;
    protected Button tempUserKeyButton;
    private Button tempUserHelpButton;
    protected Button guestButton;
    private Button evsatoButton;
    protected ImageView headerImage;
    private Button bridgeRetryButton;
    private RelativeLayout headerLayout;
    protected LinearLayout bottomBarLayout;
    protected Button configButton;
    BridgeUsingDialog infoDialog;
    protected Button bridgeModeButton;
    TermsAcceptDialog termsAcceptDialog;
    protected DoubleBackExitHelper backPressHandler;
    protected Button doorConfigButton;
    private UserModel currentUser;
    protected Button thirdActionButton;
    private List<PermissionRelatedDataModel> permissionList;
    protected Button fourthActionButton;
    private DoorOptions doorAlarmState;
    protected Button sixthActionButton;
    private Bitmap backgroundBitmap;
    protected Button seventhActionButton;
    private Bitmap userPhotoBitmap;
    protected RelativeLayout navigationHeaderLayout;
    private AnimationDrawable loadingAnimation;
    private TextView titleText;
    private DoorLockBle doorLockBle;
    private RelativeLayout doorListOverlayLayout;
    private byte[] eKeyBytes;
    protected ImageButton qrButton;
    private int connectAttempts;
    protected ImageButton backButton;
    protected ImageButton bridgeAccessButton;
    /**
     * -1 means no bridge request is pending. pendingRunnable only sends a status query while this
     * is zero or above.
     */
    private long bridgeRequestId;
    private View dimOverlay;
    private String capturedImagePath;
    protected ImageView mainDoorImage;
    BroadcastReceiver broadcastReceiver;
    protected FrameLayout doorLockListLayout;
    protected LinearLayout contentLayout;
    /**
     * Remaining polling time in milliseconds. pendingRunnable lowers it by pollStep on each run.
     */
    private int lastCheckFailCount;
    boolean receiverRegistered;
    private RelativeLayout doorActionInfoLayout;
    private ImageView statusBackground;
    private LinearLayout bridgeLayout;
    private ImageView doorStatus02Image;
    private ImageView actionImage;
    private TextView connectingText;
    private TextView doorStatusText;
    private ImageView actionButtonBackground;
    protected ImageView animationImageView;
    protected ImageButton doorActionButton;
    protected TextView pageTitle;
    protected RelativeLayout menuLayout;

    protected boolean hasPermissions = false;
    protected DoorStatus connectionState = DoorStatus.NOT_FOUND;
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * -1 means no door is chosen. getSelectedPermission sets it back to -1 when the chosen door
     * has left the list.
     */
    private long currentDoorId = -1L;
    private Handler handler = new Handler();
    private long lastClickTime = 0L;
    private boolean bridgeAccess2 = false;
    private boolean bridgeCheckVisible = false;
    /**
     * Bridge polling times in milliseconds. The first check waits pollInterval, then one follows
     * every pollStep until lockTimeout is used up. With 20000, 6000 and 2000, checks go out at 6,
     * 8, 10, 12, 14, 16 and 18 s, seven in all.
     */
    private int lockTimeout = 20000;
    private int pollInterval = 6000;
    private int pollStep = 2000;
    private boolean windowFocused = false;
    KService keyService = null;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            keyService = ((KService.LocalBinder) binder).getService();
            // The listener is set before start, so events raised while the service starts already
            // reach this activity.
            keyService.setServiceListener(serviceListener);
            keyService.start();
            restartKeyService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the listener so the service no longer calls into this activity.
            keyService.setServiceListener(null);
            keyService = null;
        }
    };

    ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void onPermissionEvent(MessageType type, long doorId) {
            switch (type) {
                case ADDED_DOOR_PERMISSION:
                    // The new door is selected before the reload, so getSelectedPermission returns
                    // it instead of a fallback.
                    currentDoorId = doorId;
                    reloadPermissions();
                    if (hasWindowFocus()) {
                        showDoorInfo(getSelectedPermission());
                    }
                    break;
                case UPDATED_DOOR_PERMISSION:
                    if (currentDoorId == doorId) {
                        reloadPermissions();
                        if (hasWindowFocus()) {
                            showDoorInfo(getSelectedPermission());
                        }
                        break;
                    }
                    // For another door, only the side list is rebuilt. The shown door info and the
                    // service are left as they are.
                    permissionList = getPermissionModels();
                    updateDoorList(getPermissionModels());
                    break;
                case DOOR_PERMISSION_ACTIVATION:
                case REMOVED_DOOR_PERMISSION:
                    reloadPermissions();
                    if (hasWindowFocus()) {
                        showDoorInfo(getSelectedPermission());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBridgeMessage(PushMessage message) {
            // While the bridge check is hidden, any push ends polling and is dropped.
            if (!bridgeCheckVisible) {
                handler.removeCallbacks(pendingRunnable);
                return;
            }
            // Ignore answers that belong to another bridge request
            if (bridgeRequestId != message.getRequestId()) {
                return;
            }
            // A matching answer ends polling before its result is handled.
            handler.removeCallbacks(pendingRunnable);
            switch (message.getCommandType()) {
                case BRIDGE_DOOR_LOCK_STATUS:
                    if (message.getResultCode() == ResultCode.SUCCESS) {
                        DoorStateData data = toDoorStateData(message);
                        long time = message.getCreatedDate().getTime();
                        showDoorStatus(data, message.getResultCode(), time);
                        break;
                    }
                    // A failed status query rolls the pending action back.
                    resetLockState();
                    break;
                case BRIDGE_DOOR_LOCK_OPEN:
                case BRIDGE_DOOR_LOCK_CLOSE:
                    switch (message.getResultCode()) {
                        case SUCCESS:
                            // A success that did not change the door counts as a failure.
                            // ERR_SAME_STATE falls through and is shown like a success.
                            if (!message.isDoorStateChanged()) {
                                resetLockState();
                                return;
                            }
                            break;
                        case ERR_SAME_STATE:
                            break;
                        default:
                            resetLockState();
                            return;
                    }
                    DoorStateData data = toDoorStateData(message);
                    long time = message.getCreatedDate().getTime();
                    showDoorStatus(data, message.getResultCode(), time);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Request codes for startActivityForResult. Both register screens use fifthCode, and temp user
     * key registration uses sixthCode.
     */
    private final int firstCode = 100;
    private final int secondCode = 200;
    private final int thirdCode = 300;
    private final int fourthCode = 400;
    private final int fifthCode = 500;
    private final int sixthCode = 600;
    private final int seventhCode = 700;

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Without internet the tap is dropped. The bridge layout is shown and the current door
            // is disconnected by its mode.
            if (!EvsaToUtils.isInternetReachable()) {
                bridgeLayout.setVisibility(View.VISIBLE);
                disconnectByMode(getSelectedPermission());
                return;
            }

            if (view.getId() == R.id.top_menu_left_button) {

                // 8388611 is Gravity.START, so the drawer opens from the start edge.
                drawerLayout.openDrawer(8388611);

            }
            if (view.getId() == R.id.top_menu_right_button) {

                if (doorLockListLayout.getVisibility() == View.VISIBLE) {
                    doorLockListLayout.setVisibility(View.INVISIBLE);
                } else {
                    doorLockListLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!EvsaToUtils.isInternetReachable()) {
                bridgeLayout.setVisibility(View.VISIBLE);
                disconnectByMode(getSelectedPermission());
                return;
            }

            if (view.getId() == R.id.main_menu_temp_user_help_btn) {
                openUrl(getString(R.string.temp_user_guide_link));
            }
            if (view.getId() == R.id.main_menu_evsato_btn) {
                openUrl(getString(R.string.navigation_website_link));
            }
        }
    };

    View.OnClickListener alarmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showAlarmMessage(view.getId());
        }
    };

    Runnable connectionLostAction = new Runnable() {
        @Override
        public void run() {
            handleStateChange();
        }
    };

    private Runnable bridgeActionTimeout = new Runnable() {
        @Override
        public void run() {
            animationImageView.setVisibility(View.INVISIBLE);
            doorActionButton.setVisibility(View.VISIBLE);
        }
    };

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (bridgeCheckVisible) {
                resetLockState();
            } else {
                updateLockState();
            }
        }
    };

    View.OnClickListener drawerMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Ignores taps within 500 ms of the last one. lastClickTime is shared with
            // tempUserClickListener, so a tap on either blocks both.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 500L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (view.getId() == R.id.navigation_menu_door_register_btn) {
                showRegisterView(hasPermissions);
            }
            if (view.getId() == R.id.navigation_menu_my_notices_btn) {
                openWebView(getString(R.string.navigation_menu_notices), getString(R.string.navigation_notices_link));
            }
            if (view.getId() == R.id.navigation_menu_my_website_btn) {
                openUrl(getString(R.string.navigation_website_link));
            }

            if (view.getId() == R.id.navigation_menu_my_help_btn) {
                openUrl(getString(R.string.navigation_help_link));
            }

            if (view.getId() == R.id.navigation_mail_btn) {
                openMailApp(getString(R.string.navigation_email_link));
            }

            if (view.getId() == R.id.navigation_blog_btn) {
                openUrl(getString(R.string.navigation_blog_link));
            }

            if (view.getId() == R.id.navigation_facebook_btn) {
                openUrl(getString(R.string.navigation_face_link));
            }

            if (view.getId() == R.id.navigation_instagram_btn) {
                openUrl(getString(R.string.navigation_instagram_link));
            }
            drawerLayout.closeDrawers();
        }
    };

    private View.OnClickListener tempUserClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Key registration opens only once all terms are accepted. Otherwise the dialog stays
            // open.
            if (termsAcceptDialog.isAllAccepted()) {
                termsAcceptDialog.dismiss();
                Intent intent = new Intent(view.getContext(), TempUserKeyRegisterActivity.class);
                intent.setAction("ResultCall");
                startActivityForResult(intent, sixthCode);
            }
        }
    };

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), DoorRegisterQRScanActivity.class);
            intent.putExtra("UserModel", currentUser);
            startActivityForResult(intent, fifthCode);
            // Zero for both resources turns off the transition animation.
            overridePendingTransition(0, 0);
            actionDialog.dismiss();
            // Both register listeners call actionDialog.dismiss(), so neither may run again until
            // a new dialog is assigned.
            actionDialog = null;
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Serial number entry path. It shares fifthCode with the QR path, so both results
            // arrive under the same request code.
            Intent intent = new Intent(view.getContext(), DoorRegisterSerialActivity.class);
            intent.putExtra("UserModel", currentUser);
            startActivityForResult(intent, fifthCode);
            overridePendingTransition(0, 0);
            actionDialog.dismiss();
            actionDialog = null;
        }
    };

    private List<ImageView> doorImages = new ArrayList<>();

    View.OnClickListener doorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            for (ImageView door : doorImages) {

                // Tags are compared by reference, so a list item must carry the same tag object as
                // its door image.
                if (view.getTag() == door.getTag()) {
                    door.setVisibility(View.VISIBLE);
                    continue;
                }
                door.setVisibility(View.GONE);
            }

            // The clicked view stays visible even if its tag matches no door image.
            view.setVisibility(View.VISIBLE);

            onDoorItemSelected(view);
        }
    };

    Runnable notAvailableRunnable = new Runnable() {
        @Override
        public void run() {
            handleStateChange();
        }
    };

    Runnable connectFailedTask = new Runnable() {
        @Override
        public void run() {
            // Redraws the door state with the current time. resetLockState posts this when a
            // connect attempt is rolled back.
            handleDoorState(ResultCode.SUCCESS, System.currentTimeMillis());
        }
    };

    final int indexFirst = 0;
    final int indexSecond = 1;

    // Polls the bridge for the pending request until the remaining time runs out
    private Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            // With no request id, no query is sent, but the countdown below still runs.
            if (bridgeRequestId > -1L) {
                requestBridge(bridgeRequestId);
            }

            // Starting from 14000, this reaches 0 on the seventh run and polling ends.
            lastCheckFailCount = lastCheckFailCount - pollStep;

            // Stops at zero or below. onBridgeMessage can end polling earlier by removing the
            // callback.
            if (lastCheckFailCount > 0) {
                handler.postDelayed(pendingRunnable, pollStep);
            }
        }
    };

    private void resetLockState() {
        // Rolls back a bridge request that failed or got no useful answer.
        switch (pendingAction) {
            case LOCKING:
                // If locking was not confirmed, the door is taken as still open. If it already
                // reads LOCKED, only the animation is stopped.
                if (connectionState != DoorStatus.LOCKED) {
                    connectionState = DoorStatus.OPENED;
                } else {
                    stopLoadingAnimation();
                }
                pendingAction = PendingAction.NONE;
                break;
            case OPENING:
                if (connectionState != DoorStatus.OPENED) {
                    connectionState = DoorStatus.LOCKED;
                } else {
                    stopLoadingAnimation();
                }
                pendingAction = PendingAction.NONE;
                break;
            // CONNECTING stays pending here, so the check below leaves the action button hidden.
            case CONNECTING:
                connectionState = DoorStatus.NOT_CONNECTED;
                runOnUiThread(connectFailedTask);
                break;
            default:
                break;
        }
        updateDoorBridgeIcon(connectionState);
        if (pendingAction != PendingAction.CONNECTING) {
            animationImageView.setVisibility(View.INVISIBLE);
            doorActionButton.setVisibility(View.VISIBLE);
        }
    }

    private PermissionRelatedDataModel getSelectedPermission() {

        // Returns null before permissions are loaded. An empty list also yields null, through
        // selectPermission.
        if (permissionList == null) {
            return null;
        }

        PermissionRelatedDataModel selectedPermission = null;

        for (PermissionRelatedDataModel permission : permissionList) {
            if (permission.getDoorId() == currentDoorId) {
                selectedPermission = permission;
                break;
            }
        }

        // The chosen door is no longer in the list, so it is forgotten and a fallback is picked.
        if (selectedPermission == null) {
            currentDoorId = -1L;
            selectedPermission = selectPermission(permissionList);
        }

        return selectedPermission;
    }

    private void reloadPermissions() {
        try {
            // The field is assigned first, so later lookups see the new list. Exceptions are only
            // printed, and any steps not yet run are skipped.
            applyPermissions(permissionList = getPermissionModels());
            refreshKService();
            pauseKeyService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindKService() {
        bindService(new Intent(this, KService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // Prefers the current door, then the last used door, then the first one
    private PermissionRelatedDataModel selectPermission(List<PermissionRelatedDataModel> list) {
        // A null or empty list yields null.
        if (list != null && list.size() > 0) {
            long lastDoorId = UserPrefs.getInstance(getApplicationContext()).getLastDoorId();
            int index = -1;
            for (PermissionRelatedDataModel permission : list) {
                if (currentDoorId > -1L && permission.getDoorId() == currentDoorId) {
                    // indexOf uses equals, so among equal items the first one is returned.
                    index = list.indexOf(permission);
                    break;
                }
            }
            if (index == -1) {
                for (PermissionRelatedDataModel permission : list) {
                    if (permission.getDoorId() == lastDoorId) {
                        index = list.indexOf(permission);
                        break;
                    }
                }
            }
            if (index == -1) {
                return list.get(0);
            }
            return list.get(index);
        }
        return null;
    }

    private void updateDoorList(List<PermissionRelatedDataModel> list) {
        // Clears old rows first so that rebuilding does not duplicate them.
        contentLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            addDoorListItem(list.get(i));
        }
        selectDoorItem(getSelectedPermission());
    }

    private void requestBridgeClose(PermissionRelatedDataModel permission) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestDoorCloseByBridge(permission.getDoorId(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                // Resetting to -1 keeps pendingRunnable from querying a request that never
                // started.
                bridgeRequestId = -1L;
                disconnectByMode(permission);
            }

            @Override
            public void onSuccess(Object result) {
                RequestDoorCloseByBridge.Response response = (RequestDoorCloseByBridge.Response) result;
                if (response.getResultType() != ResultType.SUCCESS) {
                    bridgeRequestId = -1L;
                    disconnectByMode(permission);
                    return;
                }
                // The response data is the request id that push messages are matched against.
                bridgeRequestId = response.getData();
                // The first check runs after pollInterval. The remaining budget is lockTimeout
                // minus that: 20000 - 6000 = 14000.
                handler.postDelayed(pendingRunnable, pollInterval);
                lastCheckFailCount = lockTimeout - pollInterval;
            }
        });
    }

    private ImageView createDivider(Context context) {
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.divie_16_90);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void showLockedState() {
        statusBackground.setBackgroundResource(R.drawable.main_door_status_locked);
        doorStatus02Image.setBackgroundResource(R.drawable.main_door_msg_locked);
        EvsaToUtils.setText(doorStatusText, getString(R.string.main_door_status_locked));
        actionButtonBackground.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorStatus02Image.setVisibility(View.VISIBLE);
        connectingText.setVisibility(View.INVISIBLE);
    }

    private void requestBridgeOpen(PermissionRelatedDataModel permission) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestDoorOpenByBridge(permission.getDoorId(), 0, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                // Resetting to -1 keeps pendingRunnable from querying a request that never
                // started.
                bridgeRequestId = -1L;
                disconnectByMode(permission);
            }

            @Override
            public void onSuccess(Object result) {
                RequestDoorOpenByBridge.Response response = (RequestDoorOpenByBridge.Response) result;
                if (response.getResultType() != ResultType.SUCCESS) {
                    bridgeRequestId = -1L;
                    disconnectByMode(permission);
                    return;
                }
                // The id and polling work as in requestBridgeClose: the first check comes after
                // 6000 ms, with 14000 ms left for later checks.
                bridgeRequestId = response.getData();
                handler.postDelayed(pendingRunnable, pollInterval);
                lastCheckFailCount = lockTimeout - pollInterval;
            }
        });
    }
}
