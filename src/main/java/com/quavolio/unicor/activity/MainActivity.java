/*
 * Runs the main door-lock screen: it wires the navigation, alarm and door-registration click
 * handlers, loads door permissions and server time from the remote API, and can control a door
 * through a bridge that is polled for command results. After kServiceConnection connects, the
 * bound service delivers push events through pushCallback. Those events rebuild the door list and,
 * while the window has focus, refresh the selected door's state. Listeners and runnables share
 * fields such as selectedDoorId, bridgeCmdUid, bridgeCountdownTime and lastClickTime, and delayed
 * work goes through one Handler. Network, Bluetooth and GPS broadcasts update a DoorAlarmData
 * snapshot that drives the alarm views.
 */
package com.quavolio.unicor.activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.DoorAlarmData;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.dialog.DoorRegisterChoiceDialog;
import com.quavolio.unicor.dialog.TempUserTermsCheckDialog;
import com.quavolio.unicor.dialog.bridge.BridgeUsingDialog;
import com.quavolio.unicor.service.IKService;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.service.push.data.BridgeControlResultType;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.service.push.data.PushType;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.BackPressCloseHandler;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseServiceNotBindActivity {

    /**
     * Tracks which door action is in progress, separately from what the screen shows in
     * DoorUiState.
     */
    protected enum DoorMotionState {
        NONE,
        CONNECTING,
        LOCKING,
        OPENING
    }

    /**
     * The display states of the selected door. The screen starts in NOT_FOUND until a door's state
     * is known.
     */
    protected enum DoorUiState {
        NOT_FOUND,
        NOT_CONNECTED,
        LOCKING,
        OPENING,
        CONNECTING,
        DISCONNECTING,
        NOT_AVAILABLE,
        PAUSING,
        LOCKED_WAIT,
        LOCKED,
        OPENED
    }

    protected Button navigationTempUserKeyButton;
    protected RelativeLayout bottomLayout;
    protected ImageButton doorRegisterButton;
    /**
     * Passed to showDoorListEmpty when the drawer's register item is clicked.
     */
    protected boolean hasDoors = false;
    protected ImageButton exitButton;
    protected ImageButton bridgeModeImageButton;
    protected ImageButton doorActionButton;
    protected LinearLayout actionButtonLayout;
    protected Button doorConfigBtn;
    protected ImageButton topMenuButton;
    protected DrawerLayout drawerLayout;
    protected RelativeLayout bridgeLayout;
    protected Button notificationButton;
    protected BackPressCloseHandler backPressCloseHandler;
    protected Button bridgeModeButton;

    protected Button accessEventBtn;
    protected Button alarmButton;
    protected ImageView backgroundImageView;
    protected Button connectButtonAlt;
    protected RelativeLayout alarmLayout;
    protected LinearLayout bottomLayout2;
    protected DoorRegisterChoiceDialog doorRegisterDialog;
    protected TextView accountText;

    protected Button adminKeyButton;
    protected Button navigationConfigButton;
    protected Button doorOpenButton;
    protected ImageView doorListIconImage;
    protected ImageView doorImage;

    protected FrameLayout contentFrame;

    protected Button registerButton;
    protected ImageView doorStatus01Img;
    protected ImageView doorImageAlt;
    protected TextView doorLocationText;

    protected Button alarmTempUserBtn;
    protected Button doorUnlockButton;
    /**
     * Starts as NOT_FOUND so the screen shows no door until a state is resolved.
     */
    protected DoorUiState doorUiState = DoorUiState.NOT_FOUND;

    BridgeUsingDialog bridgeUsingDialog;
    TempUserTermsCheckDialog tempUserTermsDialog;
    BroadcastReceiver bridgeStatusReceiver;
    boolean bridgeUsing;

    private UserModel userModel;
    private List<PermissionRelatedDataModel> permissionList;

    /**
     * NONE means no connect, lock or open is currently in flight.
     */
    private DoorMotionState doorMotionState = DoorMotionState.NONE;

    /**
     * Holds -1 until a push event or a selection sets it. An UPDATED_DOOR_PERMISSION push compares
     * its id with this value to decide between a full reload and a list-only refresh.
     */
    private long selectedDoorId = -1L;

    /**
     * Created when the activity is constructed, so the posted runnables run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    private TextView statusText;
    /**
     * Shared by the 500 ms drawer throttle and the 1000 ms temp-user throttle, so a click on
     * either one also delays the other.
     */
    private long lastClickTime = 0L;
    private ImageView anchorView;
    private RelativeLayout mainLayout;
    private AnimationDrawable loadingAnimation;
    private RelativeLayout doorActionInfoLayout;
    private RelativeLayout progressLayout;
    private View overlayView;

    private LinearLayout alarmBridgeUsingLayout;
    private LinearLayout alarmLowBatteryLayout;

    private LinearLayout alarmDoorOpenLayout;
    private ImageView alarmBridgeUsingImg;
    private ImageView alarmLowBatteryImg;
    private ImageView alarmDoorOpenImg;

    private LinearLayout offlineLayout;
    private LinearLayout alarmUserPauseLayout;
    private ImageView doorIconImage;
    private ImageView actionButtonImage;
    private TextView doorStatusText;
    private TextView doorNameText;
    private ImageView alarmUserPauseImg;

    private Bitmap headerBitmap;
    /**
     * Raw bytes decoded from the Base64 server time in loadServerEnv. The field is left unchanged
     * when that request fails.
     */
    private byte[] pendingDateTime;
    private Button alarmGpsOffBtn;
    private Button alarmWifiOffBtn;
    private Button alarmMobileOffBtn;
    private Button alarmBleOffBtn;
    private Button alarmConnectNotPossibleBtn;
    private Button alarmOverHeadBtn;
    private Button alarmBridgeUsingBtn;
    private Button alarmLowBatteryBtn;
    private Button alarmDoorOpenBtn;
    private Button alarmAutomaticDateTimeBtn;
    private Button alarmUserPauseBtn;
    private Button alarmRestrictionBtn;

    private AnimationDrawable loadingAnimationAlt;
    private Bitmap backgroundBitmap;

    private Button doorConnectPossibleBtn;
    private DoorAlarmData doorAlarmData;

    private String photoPath;

    private int bleConnectState;
    private DoorLockBle doorLockBle;
    private final int requestCode100 = 100;
    private final int requestCode200 = 200;
    private final int requestCode300 = 300;
    private final int requestCode400 = 400;
    private final int requestCode500 = 500;
    private final int requestCode600 = 600;
    private final int requestCode700 = 700;
    private boolean doorActionBusy = false;
    private boolean bridgeMode = false;
    private boolean isServiceConnected = false;
    /**
     * With a 2000 ms step, a 20000 ms countdown polls ten times: it starts at 20000, and the tenth
     * run brings it to 0 and stops.
     */
    private int bridgeTimeoutMs = 20000;
    private int bleCheckTimeMs = 6000;
    private int countdownStepMs = 2000;

    /**
     * The bridge command whose result is awaited. Push data with any other uid is ignored, and a
     * value below 0 turns polling off while the countdown keeps running.
     */
    private long bridgeCmdUid;
    private int bridgeCountdownTime;
    final int viewModeFirst = 0;
    final int viewModeSecond = 1;

    /**
     * The selection markers for the door list. Exactly the markers whose tag matches the clicked
     * view stay visible.
     */
    private List<ImageView> doorImageViews = new ArrayList<>();

    private List<String> adminAccounts = new ArrayList<>();

    KService kService = null;

    private void logout() {

        // Logout runs only when the service is bound, but the activity finishes in either case.
        if (kService != null)
            kService.logoutProcess();
        finish();
    }

    private void notifyWidgetAndSmartEvsaTo() {
        // Does nothing until the service has connected.
        if (this.kService == null) return;
        this.kService.evsaToNotifyWidgetAndSmartEvsaToLoad();
    }

    private void registerNetworkReceiver() {

        // The receiver is created once and reused, but every call registers it again with a fresh
        // filter.
        if (bridgeStatusReceiver == null) {

            bridgeStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Broadcasts that arrive before the alarm snapshot exists are dropped.
                    if (doorAlarmData == null) return;

                    doorAlarmData.setWifiOff(AppUtils.isWifiOff(context));
                    doorAlarmData.setMobileOff(AppUtils.isMobileOff(context));
                    doorAlarmData.setBleOff(AppUtils.isBleOff());

                    // The GPS flag is only tracked for a door with smart open enabled; otherwise
                    // it is forced false so that no GPS alarm shows. With no selected door, the
                    // previous GPS flag is kept.
                    if (getSelectedDoor() != null) {
                        if (AppInfo.getInstance(context).getSmartEvsaToData(getSelectedDoor().getDoorId()).getSmartOpen()) {
                            doorAlarmData.setGpsOff(AppUtils.isGpsOff(context));
                        } else {
                            doorAlarmData.setGpsOff(false);
                        }
                    }
                    updateAlarmUi(doorAlarmData);
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction("android.location.GPS_ENABLED_CHANGE");

        registerReceiver(bridgeStatusReceiver, intentFilter);
    }

    View.OnClickListener onMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Going offline blocks every menu action: it shows the offline banner and drops the
            // link to the selected door instead.
            if (!AppUtils.isOnline()) {
                offlineLayout.setVisibility(View.VISIBLE);
                disconnectCurrentDoor(getSelectedDoor());
                return;
            }

            if (view.getId() == R.id.top_menu_left_button) {
                drawerLayout.openDrawer(Gravity.START);
            }

            if (view.getId() == R.id.top_menu_right_button) {
                // Toggles between VISIBLE and INVISIBLE, so the frame keeps its layout space while
                // hidden.
                if (contentFrame.getVisibility() == View.VISIBLE) {
                    contentFrame.setVisibility(View.INVISIBLE);
                } else {
                    contentFrame.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    View.OnClickListener menuClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Uses the same offline guard as the top menu, so no help link opens without a
            // connection.
            if (!AppUtils.isOnline()) {
                offlineLayout.setVisibility(View.VISIBLE);
                disconnectCurrentDoor(getSelectedDoor());
                return;
            }

            if (view.getId() == R.id.main_menu_temp_user_help_btn) {
                openUrlInBrowser(getString(R.string.temp_user_guide_link));
            }
            if (view.getId() == R.id.main_menu_evsato_btn) {
                openUrlInBrowser(getString(R.string.navigation_website_link));
            }
        }
    };

    private void clearTempUser() {
        DoorListData.removeTempDoor(this);
        AppInfo.getInstance(getApplicationContext()).setTempUserAuthCode("");
        // A tag of 0 on the exit button means the user stays on this screen and the list is
        // rebuilt without the temporary door. Any other tag sends the user back to FirstActivity
        // and closes this one. The cast fails if the tag is null or not an Integer.
        if ((int) exitButton.getTag() == 0) {
            initDoorList();
        } else {
            Intent intent = new Intent(this, FirstActivity.class);
            startActivity(intent);
            finish();
        }
    }

    View.OnClickListener alarmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showAlarmDialog(view.getId());
        }
    };

    private void loadDoorPermissions() {
        // On success with a temp auth code, the callback returns before hideProgress, so the
        // progress stays up while requestTmpDoorKey runs.
        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType())
                .requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object data) {
                        RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) data;
                        // A non-success result still reaches initDoorList, which then works from
                        // whatever list was stored before.
                        if (response.getResultType() == ResultType.SUCCESS) {
                            List<PermissionRelatedDataModel> list = response.getData();
                            DoorListData.setList(getApplicationContext(), list);
                            String tempUserAuthCode = AppInfo.getInstance(getApplicationContext()).getTempUserAuthCode();
                            // A temp-user code has priority: the temporary key is requested
                            // instead of building the list right away.
                            if (tempUserAuthCode != null && !tempUserAuthCode.equals("")) {
                                requestTmpDoorKey(tempUserAuthCode);
                                return;
                            }
                        }
                        initDoorList();
                        hideProgress();
                    }

                    @Override
                    public void onFail(String errMsg) {
                        // A failed request only removes the progress. The door list is left as it
                        // was.
                        hideProgress();
                    }
                });
    }

    private void loadServerEnv() {
        ApiServer20 apiServer = ApiServer20.getInstance(this, KAppInfo.getAppType());
        // The log-file setting is applied to the shared API instance before the request, so it
        // covers this call.
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object data) {
                        RequestServerEnv.Response response = (RequestServerEnv.Response) data;
                        if (response.getResultType() == ResultType.SUCCESS) {
                            String serverDateTime = response.getData().getSvrTime();
                            pendingDateTime = Base64.decode(serverDateTime, Base64.DEFAULT);
                        }
                    }

                    @Override
                    public void onFail(String errMsg) {
                    }
                });
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/image");
        // Request code 1 marks a gallery pick when the result comes back to onActivityResult.
        startActivityForResult(intent, 1);
    }

    // Creates a file under Pictures/imageSample and asks the camera app to write the photo there
    private void takePhoto() {
        // A millisecond timestamp in the name gives each capture a new file, for example
        // tmp_1700000000000.jpg.
        String fileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File directory = new File(Environment.getExternalStorageDirectory() + "/Pictures", "imageSample");
        File photoFile = new File(directory, fileName);
        // The directory must exist before the camera app can write into it.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
        photoPath = photoFile.getPath();
        // The flag value 3 combines the read (1) and write (2) URI grant flags, so each listed
        // camera package can write the photo.
        if (Build.VERSION.SDK_INT >= 24) {
            grantUriPermission("com.android.camera", Uri.parse(photoPath), 3);
            grantUriPermission("com.android.camera", photoUri, 3);
            grantUriPermission("com.hardware.camera2", Uri.parse(photoPath), 3);
            grantUriPermission("com.hardware.camera2", photoUri, 3);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is set only above API 19. Below that, the camera app chooses where its
        // result goes.
        if (Build.VERSION.SDK_INT > 19) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Re-reads the selected door's state, presumably after a connection attempt has had time to
     * settle.
     */
    Runnable notConnectedTask = new Runnable() {
        @Override
        public void run() {
            refreshCurrentDoorState();
        }
    };

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 500ms 이내의 빠른 클릭 무시
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastClickTime < 500) {
                return;
            }
            lastClickTime = currentTime;

            // Each id is tested separately; because the ids differ, at most one branch runs per
            // click.
            if (v.getId() == R.id.navigation_menu_door_register_btn) {
                showDoorListEmpty(hasDoors);
            }

            if (v.getId() == R.id.navigation_menu_my_notices_btn) {
                openWebView(getString(R.string.navigation_menu_notices), getString(R.string.navigation_notices_link));
            }

            if (v.getId() == R.id.navigation_menu_my_website_btn) {
                openUrlInBrowser(getString(R.string.navigation_website_link));
            }

            if (v.getId() == R.id.navigation_menu_my_help_btn) {
                openUrlInBrowser(getString(R.string.navigation_help_link));
            }

            if (v.getId() == R.id.navigation_mail_btn) {
                composeEmail(getString(R.string.navigation_email_link));
            }
            if (v.getId() == R.id.navigation_blog_btn) {
                openUrlInBrowser(getString(R.string.navigation_blog_link));
            }
            if (v.getId() == R.id.navigation_facebook_btn) {
                openUrlInBrowser(getString(R.string.navigation_face_link));
            }
            if (v.getId() == R.id.navigation_instagram_btn) {
                openUrlInBrowser(getString(R.string.navigation_instagram_link));
            }
            // The drawer closes after any click that passes the throttle, including ids that match
            // no branch.
            drawerLayout.closeDrawers();
        }
    };

    private Runnable doorActionResetTask = new Runnable() {
        @Override
        public void run() {
            // Hides the door image and brings back the action button.
            doorImage.setVisibility(View.INVISIBLE);
            doorActionButton.setVisibility(View.VISIBLE);
        }
    };

    private Runnable bridgeResultRunnable = new Runnable() {
        @Override
        public void run() {
            // In bridge mode the motion state is settled and the door disconnected; otherwise only
            // the motion state is reset.
            if (bridgeMode) {
                settleMotionAndDisconnect();
            } else {
                settleMotionState();
            }
        }
    };


    private View.OnClickListener onTempUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 1초 이내의 빠른 클릭 무시
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastClickTime < 1000) {
                return;
            }
            lastClickTime = currentTime;
            // When the terms box is unchecked, the click does nothing and the dialog stays open.
            if (tempUserTermsDialog.isTermsChecked()) {
                tempUserTermsDialog.dismiss();
                Intent intent = new Intent(v.getContext(), TempUserKeyRegisterActivity.class);
                intent.setAction("ResultCall");
                // Request code 600 tags the result of temp-user key registration. The custom
                // action tells the target activity it was started to return a result.
                startActivityForResult(intent, 600);
            }
        }
    };

    View.OnClickListener firstChoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), DoorRegisterQRScanActivity.class);
            // The current user model goes along so the scan screen can register the door for this
            // account.
            intent.putExtra("UserModel", userModel);
            startActivityForResult(intent, 500);

            // Passing 0 and 0 turns off the transition animation.
            overridePendingTransition(0, 0);
            doorRegisterDialog.dismiss();
            // Cleared so that the next registration click builds a new dialog.
            doorRegisterDialog = null;
        }
    };

    View.OnClickListener onSerialRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), DoorRegisterSerialActivity.class);
            intent.putExtra("UserModel", userModel);
            // Uses the same request code, 500, as the QR path, so both registration routes come
            // back through one result branch.
            startActivityForResult(intent, 500);

            overridePendingTransition(0, 0);
            doorRegisterDialog.dismiss();
            doorRegisterDialog = null;
        }
    };

    View.OnClickListener doorItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            for (ImageView imageView : doorImageViews) {
                // Tags are compared by reference, so a marker matches only when it holds the very
                // same tag object as the clicked view.
                if (v.getTag() == imageView.getTag()) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
            // The clicked view stays visible even if its own tag object is not in doorImageViews.
            v.setVisibility(View.VISIBLE);
            onDoorItemClicked(v);
        }
    };

    Runnable bleDisconnectRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCurrentDoorState();
        }
    };

    Runnable bridgeSuccessTask = new Runnable() {
        @Override
        public void run() {
            // The local clock stands in as the timestamp because this path has no server message
            // time.
            handleDoorState(BridgeControlResultType.SUCCESS, System.currentTimeMillis());
        }
    };

    // Polls the bridge for the command result every step until the countdown runs out
    private Runnable bridgeCountdownRunnable = new Runnable() {
        @Override
        public void run() {

            // Polls before it counts down, so a remaining time of exactly one step still triggers
            // one final request. For example, 6000 ms with a 2000 ms step gives polls at 6000,
            // 4000 and 2000, and then it stops at 0.
            if (bridgeCmdUid > -1) {
                requestBridgeResult2(bridgeCmdUid);
            }
            bridgeCountdownTime = bridgeCountdownTime - countdownStepMs;
            if (bridgeCountdownTime > 0) {
                handler.postDelayed(bridgeCountdownRunnable, countdownStepMs);
            }
            DLog.v("requestBridgeResult call.. mBridgeCountTime = " + bridgeCountdownTime);
        }
    };


    ServiceConnection kServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            kService = ((KService.KServiceBinder) service).getService();
            // The push callback is registered as soon as the binder arrives, so no push events are
            // handled before this.
            kService.setServiceCallback(pushCallback);
            // Door action logs queued while the service was unbound are sent now.
            kService.doorActionLogSendAll();
            stopSmartEvsaTo();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The callback is cleared before the reference is dropped, so the service does not
            // keep calling into this activity.
            kService.setServiceCallback(null);
            kService = null;
        }
    };


    IKService pushCallback = new IKService() {
        @Override
        public void onPushData(PushType pushType, long id) {
            switch (pushType) {
                case ADDED_DOOR_PERMISSION:
                    // The new door's id is stored before the list is rebuilt, so the newly added
                    // door becomes the selection.
                    selectedDoorId = id;
                    initDoorList();
                    // The door state is refreshed only while the window has focus, which avoids
                    // BLE or UI work behind a dialog or another screen.
                    if (hasWindowFocus()) {
                        refreshDoorState(getSelectedDoor());
                    }
                    break;
                case REMOVED_DOOR_PERMISSION:
                    initDoorList();
                    if (hasWindowFocus()) {
                        refreshDoorState(getSelectedDoor());
                    }
                    break;
                case UPDATED_DOOR_PERMISSION:
                    // Only a change to the selected door forces a full rebuild and a state
                    // refresh. For other doors the list and cached permissions are refreshed and
                    // the current connection is left alone.
                    if (selectedDoorId == id) {
                        initDoorList();

                        if (hasWindowFocus()) {
                            refreshDoorState(getSelectedDoor());
                        }
                    } else {
                        permissionList = getDoorList();
                        refreshDoorList(getDoorList());
                    }
                    break;
                case DOOR_PERMISSION_ACTIVATION:
                    initDoorList();

                    if (hasWindowFocus()) {
                        refreshDoorState(getSelectedDoor());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBridgePushData(PushDataModel pushData) {

            // Bridge pushes that arrive outside bridge mode also cancel any leftover polling.
            if (!bridgeMode) {
                handler.removeCallbacks(bridgeCountdownRunnable);
                return;
            }

            // A push for a different command is ignored and polling continues, because the awaited
            // result has not arrived yet.
            if (bridgeCmdUid != pushData.getBridgeCmdUid()) {
                return;
            }

            // A matching push carries the result, so further polling is cancelled.
            handler.removeCallbacks(bridgeCountdownRunnable);

            switch (pushData.getPushType()) {
                case BRIDGE_DOOR_LOCK_STATUS:
                    // Only a successful status query is shown. Any other result ends the motion
                    // and disconnects.
                    if (pushData.getBridgeControlResultType() == BridgeControlResultType.SUCCESS) {

                        DoorStateData doorStateData = toDoorStateData(pushData);
                        long timeStamp = pushData.getMsgTime().getTime();

                        showLastCheckStatus(doorStateData, pushData.getBridgeControlResultType(), timeStamp);
                    } else {

                        settleMotionAndDisconnect();
                    }
                    break;

                case BRIDGE_DOOR_LOCK_OPEN:
                case BRIDGE_DOOR_LOCK_CLOSE:
                    switch (pushData.getBridgeControlResultType()) {
                        case SUCCESS:
                            // A SUCCESS whose operation did not succeed ends the action. A real
                            // success falls through into ERR_SAME_STATE, which also shows the
                            // state, since a door already in the requested state counts as done.
                            if (!pushData.isSucceed()) {
                                settleMotionAndDisconnect();
                                return;
                            }
                        case ERR_SAME_STATE:
                            break;
                        // Any other result type ends the motion and returns without updating the
                        // displayed state.
                        default:
                            settleMotionAndDisconnect();
                            return;
                    }

                    DoorStateData doorStateData = toDoorStateData(pushData);
                    // The server's message time is used here, so the shown last-check time
                    // reflects when the bridge reported it.
                    long timeStamp = pushData.getMsgTime().getTime();

                    showLastCheckStatus(doorStateData, pushData.getBridgeControlResultType(), timeStamp);
                    break;
                default:
                    break;
            }
        }
    };
}
