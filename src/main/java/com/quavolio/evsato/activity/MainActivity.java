/*
 * Runs the home screen for one selected door lock: it reads the permission list from DoorCache,
 * picks a door (the current id, else the last used one, else the first) and fills the header,
 * background, door strip, alarm icons and bottom menu for it. A tap on the action button either
 * drives the lock directly over DoorLockBle, or, while bridgeCheckVisible is set, sends open,
 * close or status requests through ApiServer20 and then polls for the answer with pendingRunnable.
 * Both paths write connectionState and pendingAction. Two renderers turn that state into views:
 * handleStateChange with updateDoorButtonState for the BLE path, and handleDoorState with
 * updateBridgeButtonState for the bridge path. KService is bound in onResume and unbound in
 * onStop, and its listener feeds permission pushes and bridge push answers back into the same
 * state. A system-state receiver, registered over the same span, keeps the Wi-Fi, mobile data,
 * Bluetooth and GPS alarms current.
 */
package com.quavolio.evsato.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.WidgetRefreshThread;
import com.quavolio.evsato.activity.bridge.BridgeRegisterMgtActivity;
import com.quavolio.evsato.bridge.BridgeUsingDialog;
import com.quavolio.evsato.cache.AuthSession;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.DoorOptions;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.DoorRegisterChoiceDialog;
import com.quavolio.evsato.dialog.GuideDoorlockTurnOnDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.TermsAcceptDialog;
import com.quavolio.evsato.dialog3.PromotionDialogFragment;
import com.quavolio.evsato.dialog3.UpgradeDialogFragment;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.ServiceListener;
import com.quavolio.evsato.service.activitylog.ActivityLogSender;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.service.device.scan.ProximityScanner;
import com.quavolio.evsato.util.ActivityStack;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.BitmapUtils;
import com.quavolio.evsato.util.DeviceModelUtil;
import com.quavolio.evsato.util.DoubleBackExitHelper;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.MobileService.RequestDoorCloseByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorOpenByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestDoorStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.image.ImageUploadResponse;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.json.JSONObject;

/**
 * 메인 액티비티
 * <p>
 * Main door screen. It tracks the selected door and its permission list, and the state of a
 * pending bridge lock or open request. It reacts to events from KService and to bridge push
 * messages.
 * <p>
 * It drives the selected lock over DoorLockBle, checks the user's permission before acting, and
 * manages the door list, background and first-run guide.
 * <p>
 * Home screen for the selected door. It shows the door's state and alarm icons, and it ties the
 * EvsaTo service binding and state receiver to the activity lifecycle.
 */
public class MainActivity extends PermissionBaseActivity {

    /**
     * Records which in-progress action is being animated; statuses without their own case reset it
     * to NONE.
     * The action awaiting a door result; startLoadingAnimation reads it to decide on polling.
     * 수행중인 동작 상태
     */
    protected enum PendingAction {
        NONE,           // 도어락 동작 없음
        CONNECTING,     // 도어락 접속 중
        LOCKING,        // 도어 잠그는 중
        OPENING,        // 도어 여는 중
    }

    /**
     * Only CONNECTING, LOCKING and OPENING start an animation in the button-state updates.
     * Display state of the selected door. PAUSING is used when the permission is stopped, and
     * NOT_AVAILABLE when outside the allowed period.
     * Door state as shown in the UI; dispatchModelByState acts on only part of it.
     * 홈화면 상태에 따른 문 상태 enum 타입
     * Lock-control states. LOCKING, OPENING and LOCKED_WAIT mark an operation in flight, during
     * which further taps are ignored.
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

    private Button alarmDateTimeButton;
    private Button alarmOnButton;
    private LinearLayout lowBatteryLayout;
    private ImageView lowBatteryImage;
    private Button alarmOffButton;
    private Button gpsButton;
    private Button alarmMobileOffButton;
    private Button doorConnectPossibleButton;
    private Button doorConnectNotPossibleButton;
    protected Button myPageButton;
    protected ImageButton addDoorButton;
    protected RelativeLayout alarmLayout;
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
    private LinearLayout alarmUserPauseLayout;
    protected Button alarmRestrictionButton;
    private ImageView alarmUserPauseImage;
    protected Button bridgeMgtButton;
    private Button alarmWifiOffButton;
    protected Button alarmMagicTouchButton;
    private Button lowBatteryCheckButton;
    protected Button tempUserKeyButton;
    private Button tempUserHelpButton;
    protected Button alarmSmartOpenButton;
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
    /**
     * Door permissions last read from DoorCache; getSelectedPermission searches it for
     * currentDoorId. It is assigned by reloadPermissions and by an UPDATED_DOOR_PERMISSION push
     * for another door. While it is null, getSelectedPermission returns null, and most door
     * actions return without doing anything.
     */
    private List<PermissionRelatedDataModel> permissionList;
    protected Button fourthActionButton;
    /**
     * Alarm flags for the selected door. applyDoorSettings and updateDoorStatus create it on first
     * use, and updateAlarmViews reads every flag from it. The system-state receiver skips its
     * update while it is still null.
     */
    private DoorOptions doorAlarmState;
    protected Button sixthActionButton;
    private Bitmap backgroundBitmap; // 액티비티 종료시 백그라운드 이미지 recycle를 위해
    protected Button seventhActionButton;
    private Bitmap userPhotoBitmap;
    protected RelativeLayout navigationHeaderLayout;
    private AnimationDrawable loadingAnimation; // 도어락 Connect,Open,Lock, 이미지 변경 애니메이션
    private TextView titleText;
    /**
     * Created in onCreate before any view is set up. Its callbacks reach the handlers in
     * initDoorLockBle, which drop all of them while bridge mode is on.
     */
    private DoorLockBle doorLockBle;
    private RelativeLayout doorListOverlayLayout;
    /**
     * Server time bytes waiting to be written to the lock. loadServerTime fills it in CONTROL_MODE
     * for type K locks, and the next onReceiveDoorState sends it with dateTimeSet and clears it.
     * connectBle also clears it, so bytes from an earlier connection are never sent. The local of
     * the same name inside connectBle is a separate variable that holds the decoded key.
     */
    private byte[] eKeyBytes;
    protected ImageButton qrButton;
    /**
     * Connection tries counted after CONNECTION_FAIL. With MAX_RETRY_CNT 3, the first and second
     * failures each start a new connect, and the third falls through to show NOT_CONNECTED: one
     * connect plus two retries. connectBle, disconnectDoor and handleBleAction reset it to 0.
     */
    private int connectAttempts;
    protected ImageButton backButton;
    protected ImageButton bridgeAccessButton;
    /**
     * -1 means no bridge request is pending. pendingRunnable only sends a status query while this
     * is zero or above.
     * -1 while no bridge status request is outstanding.
     * Reset to -1 together with the pending runnable in handleNullModelDisconnect.
     * Stays 0 until assigned elsewhere.
     */
    private long bridgeRequestId;
    private View dimOverlay;
    private String capturedImagePath;
    protected ImageView mainDoorImage;
    BroadcastReceiver broadcastReceiver;
    protected FrameLayout doorLockListLayout;
    protected LinearLayout contentLayout;
    /**
     * Milliseconds of bridge polling left. A successful bridge request sets it to lockTimeout
     * minus pollInterval, and each pendingRunnable run takes pollStep off. While it is still above
     * 0, requestBridge waits for the next poll instead of giving up on a non-success answer. A
     * bridge success sets it to 0 so polling ends.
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
    /**
     * 도어 개폐 액션 버튼(애니메이션용)
     */
    protected ImageView animationImageView;
    protected ImageButton doorActionButton;
    protected TextView pageTitle;
    protected RelativeLayout menuLayout;

    protected boolean hasPermissions = false;
    /**
     * Starts at NOT_FOUND, so the first tap begins a connection.
     * Starts at NOT_FOUND, so until a status arrives a dispatch goes down the bridge-connecting
     * path.
     * A new screen starts as NOT_FOUND until a door state is reported.
     * Starts as NOT_FOUND until the first state update.
     */
    protected DoorStatus connectionState = DoorStatus.NOT_FOUND;
    /**
     * Set by updateDoorButtonState and updateBridgeButtonState when a connect, lock or open
     * starts. Cleared by resetLockState, updateLockState or any non-transitional state. It decides
     * whether a LOCKED or OPENED report hides the animation at once, or leaves it for the timeout
     * runnable to settle.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * -1 means no door is chosen. getSelectedPermission sets it back to -1 when the chosen door
     * has left the list.
     * -1 until a door has been shown.
     */
    private long currentDoorId = -1L;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * posted runnables run there.
     * Created during field initialization, so it is bound to the thread that builds the activity.
     */
    private Handler handler = new Handler();
    /**
     * One timestamp shared by every debounced listener, so a tap on any of them within 1000 ms of
     * another is dropped.
     * Starting at 0 lets the first tap through once the device has been up for more than a second.
     * One clock for every debounced dialog button in this activity. A click on one dialog also
     * blocks clicks on the others for 1000 ms.
     */
    private long lastClickTime = 0L;
    private boolean bridgeAccess2 = false;
    /**
     * While true, every DoorLockBle callback is dropped and disconnects go through
     * handleNullModelDisconnect.
     * Selects the static bridge icon, the "bridge mode" title and the turn-off confirmation,
     * instead of the animated icon and the info message.
     */
    private boolean bridgeCheckVisible = false;
    /**
     * Bridge polling times in milliseconds. The first check waits pollInterval, then one follows
     * every pollStep until lockTimeout is used up. With 20000, 6000 and 2000, checks go out at 6,
     * 8, 10, 12, 14, 16 and 18 s, seven in all.
     * Timeouts are in milliseconds. lockTimeout is replaced by the per-door value for users with
     * bridge access.
     */
    private int lockTimeout = 20000;
    private int pollInterval = 6000;
    private int pollStep = 2000;
    /**
     * Last focus value handled by onWindowFocusChanged, so a repeated callback with the same value
     * does nothing.
     */
    private boolean windowFocused = false;
    KService keyService = null; //스마트키 백그라운드 서비스 클래스

    /**
     * Holds the bound KService while the binding is up. keyService is null until
     * onServiceConnected, and the helpers that call into it check for null first.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            keyService = ((KService.LocalBinder) binder).getService();
            // The listener is set before the queued activity logs are sent, so pushes arriving
            // meanwhile already reach this activity.
            keyService.setListener(serviceListener);
            keyService.syncDoorKeys();
            // restartKeyService calls pauseBleService on the now-bound service. onResume also
            // calls refreshKeyService, but that call does nothing while the binding is still
            // pending, so this call is the one that takes effect after a fresh bind.
            restartKeyService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is cleared before the reference is dropped, so a service that keeps
            // running stops calling into this activity.
            keyService.setListener(null);
            keyService = null;
        }
    };

    ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void onRequest(com.quavolio.evsato.service.command.MessageType type, long doorId) {
            // Reacts to permission pushes from KService. Each permission case rereads DoorCache.
            // The door screen is redrawn only while this window has focus, so a push that arrives
            // under a dialog or another activity changes the data but not the views.
            switch (type) {
                case ADDED_DOOR_PERMISSION:
                    // A newly added door becomes the selected one, because reloadPermissions and
                    // getSelectedPermission then find it by this id.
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
                    // A change to a door that is not on screen refreshes only the list and the
                    // strip. The shown door, its link and its animation are left as they are.
                    permissionList = getPermissionModels();
                    refreshDoorList(getPermissionModels());
                    break;
                // Activation and removal both reload everything. When the selected door was
                // removed, getSelectedPermission falls back to the last used door or the first
                // one.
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
        public void onResponse(PushMessage message) {
            // Push answers matter only in bridge mode. Outside it, any queued poll is cancelled
            // and the message is dropped.
            if (!bridgeCheckVisible) {
                handler.removeCallbacks(pendingRunnable);
                return;
            }
            // Ignore answers that belong to another bridge request
            if (bridgeRequestId != message.getBridgeCmdUid()) {
                return;
            }
            // A matching answer ends polling here, so no later pendingRunnable run sends another
            // query for this request.
            handler.removeCallbacks(pendingRunnable);
            switch (message.getMessageType()) {
                case BRIDGE_DOOR_LOCK_STATUS:
                    // A status answer is shown only on SUCCESS; any other bridge result reverts
                    // the pending action through resetLockState.
                    if (message.getBridgeResult() == ResultCode.SUCCESS) {
                        DoorStateData data = toDoorStateData(message);
                        long time = message.getMsgTime().getTime();
                        showDoorStatus(data, message.getBridgeResult(), time);
                        break;
                    }
                    resetLockState();
                    break;
                case BRIDGE_DOOR_LOCK_OPEN:
                case BRIDGE_DOOR_LOCK_CLOSE:
                    switch (message.getBridgeResult()) {
                        case SUCCESS:
                            // A success whose succeed flag is false counts as a failure.
                            // ERR_SAME_STATE falls through and is shown like a success.
                            if (!message.isSucceed()) {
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
                    // Reached for SUCCESS with the succeed flag set and for ERR_SAME_STATE.
                    // showLockResult and showUnlockResult turn the non-SUCCESS code into the
                    // already-locked or already-unlocked icon.
                    DoorStateData data = toDoorStateData(message);
                    long time = message.getMsgTime().getTime();
                    showDoorStatus(data, message.getBridgeResult(), time);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Request codes for startActivityForResult. onActivityResult matches the literal values 100 to
     * 700, which equal these, and several callers pass the literals directly, so a change here
     * must be made in those places too.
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

            // Without internet, the server-failure banner is shown, the door link is dropped in
            // the current mode, and the tap goes no further. The help, user, background and config
            // buttons open with the same guard.
            if (!EvsaToUtils.isInternetReachable()) {
                bridgeLayout.setVisibility(View.VISIBLE);
                disconnectByMode(getSelectedPermission());
                return;
            }

            if (view.getId() == R.id.top_menu_left_button) {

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
                // Both help buttons open fixed links from string resources through openUrl;
                // neither depends on the selected door.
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
            // The view id alone picks the message in showAlarmMessage, so one listener serves
            // every alarm icon.
            showAlarmMessage(view.getId());
        }
    };

    /**
     * showConnectionMessage sets NOT_CONNECTED and posts this, so the BLE renderer shows the
     * disconnected screen for a newly shown door.
     */
    Runnable connectionLostAction = new Runnable() {
        @Override
        public void run() {
            handleStateChange();
        }
    };

    /**
     * Posted 1500 ms after a bridge LOCKED or OPENED animation starts. It hides that one-shot
     * animation and brings the action button back. updateBridgeButtonState removes it whenever a
     * new wait animation starts, so it cannot hide that newer animation.
     */
    private Runnable bridgeActionTimeout = new Runnable() {
        @Override
        public void run() {
            animationImageView.setVisibility(View.INVISIBLE);
            doorActionButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Timeout for a lock or open, posted by startLoadingAnimation when the animation starts. When
     * it fires, the action is settled from connectionState: through resetLockState in bridge mode,
     * or through updateLockState in BLE mode. A non-transitional state in either button updater
     * removes it first.
     */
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

            // A 500 ms window on the shared lastClickTime, shorter than the 1000 ms used by the
            // dialog buttons, so a quick second tap on any drawer item is dropped.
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
            // The drawer closes after every tap that passed the time check, whichever item was
            // tapped.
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

            // The key screen opens only once every term in the dialog is accepted. Otherwise the
            // tap is still recorded for the time check but has no other effect.
            if (termsAcceptDialog.isAllAccepted()) {
                termsAcceptDialog.dismiss();
                Intent intent = new Intent(view.getContext(), TempUserKeyRegisterActivity.class);
                intent.setAction("ResultCall");
                // Code 600 brings the new door id back to onActivityResult, which then selects
                // that door.
                startActivityForResult(intent, sixthCode);
            }
        }
    };

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // QR registration, and serial registration in the next listener, both return with code
            // 500 and a doorId extra that onActivityResult selects. The dialog field is set to
            // null after dismissing, so showImageOptionsDialog and showActionDialog always build a
            // fresh dialog.
            Intent intent = new Intent(view.getContext(), DoorRegisterQRScanActivity.class);
            intent.putExtra("UserModel", currentUser);
            startActivityForResult(intent, fifthCode);
            overridePendingTransition(0, 0);
            actionDialog.dismiss();
            actionDialog = null;
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same result handling as the QR path; only the entry screen differs.
            Intent intent = new Intent(view.getContext(), DoorRegisterSerialActivity.class);
            intent.putExtra("UserModel", currentUser);
            startActivityForResult(intent, fifthCode);
            overridePendingTransition(0, 0);
            actionDialog.dismiss();
            actionDialog = null;
        }
    };

    /**
     * One choice overlay per door in the strip, each tagged with its permission model. Selecting a
     * door shows the overlay whose tag matches and hides the rest.
     */
    private List<ImageView> doorImages = new ArrayList<>();

    View.OnClickListener doorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Tags are compared by reference. The clicked thumbnail and its overlay carry the same
            // model object from addDoorListItem, so the overlay of the tapped door stays visible.
            for (ImageView door : doorImages) {

                if (view.getTag() == door.getTag()) {
                    door.setVisibility(View.VISIBLE);
                    continue;
                }
                door.setVisibility(View.GONE);
            }

            // The clicked thumbnail is made visible whatever the loop did; then the door is shown
            // and its link refreshed.
            view.setVisibility(View.VISIBLE);

            onDoorItemSelected(view);
        }
    };

    /**
     * Renders connectionState through the BLE path. Callers set PAUSING, NOT_AVAILABLE,
     * NOT_CONNECTED, OPENING or LOCKING just before posting it.
     */
    Runnable notAvailableRunnable = new Runnable() {
        @Override
        public void run() {
            handleStateChange();
        }
    };

    /**
     * Renders whatever connectionState holds through the bridge path, with a SUCCESS code and the
     * current time, so a LOCKED or OPENED state shows the plain locked or unlocked icon rather
     * than an already-state icon.
     */
    Runnable connectFailedTask = new Runnable() {
        @Override
        public void run() {
            handleDoorState(ResultCode.SUCCESS, System.currentTimeMillis());
        }
    };

    final int indexFirst = 0;
    final int indexSecond = 1;

    // Polls the bridge for the pending request until the remaining time runs out
    private Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            // A request id of -1 means the request failed or has already ended. The countdown
            // still runs, but no query goes out.
            if (bridgeRequestId > -1L) {
                requestBridge(bridgeRequestId);
            }

            // With the default 20000 ms lockTimeout and 6000 ms pollInterval, the budget starts at
            // 14000. The runs leave 12000, 10000 and so on down to 0; at 0 the last run still
            // sends its query but does not post again.
            lastCheckFailCount = lastCheckFailCount - pollStep;

            // Stops at zero or below. onResponse can end polling earlier by removing the
            // callback.
            if (lastCheckFailCount > 0) {
                handler.postDelayed(pendingRunnable, pollStep);
            }
        }
    };

    /**
     * Reverts a bridge action that got no usable answer. A lock that did not end in LOCKED shows
     * OPENED again, and an open that did not end in OPENED shows LOCKED again. When the state
     * already matches the goal, only the animation stops. A check that was still connecting falls
     * back to NOT_CONNECTED.
     */
    private void resetLockState() {
        switch (pendingAction) {
            case LOCKING:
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
            case CONNECTING:
                connectionState = DoorStatus.NOT_CONNECTED;
                // connectFailedTask renders NOT_CONNECTED through the bridge path. When this runs
                // on the UI thread, updateBridgeButtonState's default branch inside that task
                // hides the wait animation and sets pendingAction back to NONE before the check
                // below.
                runOnUiThread(connectFailedTask);
                break;
            default:
                break;
        }
        updateDoorBridgeIcon(connectionState);
        // Skipped while a connect is still pending, so its wait animation is not hidden; lock and
        // open outcomes always bring the action button back.
        if (pendingAction != PendingAction.CONNECTING) {
            animationImageView.setVisibility(View.INVISIBLE);
            doorActionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the permission whose door id equals currentDoorId, or null when there is no list. If
     * that door is gone, the id is reset to -1 and selectPermission picks the last used door, else
     * the first. The fallback's id is stored only when showDoorInfo later shows it. An empty list
     * also gives null.
     */
    private PermissionRelatedDataModel getSelectedPermission() {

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

        if (selectedPermission == null) {
            currentDoorId = -1L;
            selectedPermission = selectPermission(permissionList);
        }

        return selectedPermission;
    }

    /**
     * Rereads DoorCache into permissionList before applyPermissions runs, so getSelectedPermission
     * inside it already sees the new list. Then the bound service gets refreshAll and
     * startBleService. An exception anywhere is printed and dropped, and the steps after it are
     * skipped.
     */
    private void reloadPermissions() {
        try {
            applyPermissions(permissionList = getPermissionModels());
            refreshKService();
            restartBleService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindKService() {
        // BIND_AUTO_CREATE creates KService if it is not running. onResume binds on every resume
        // and onStop unbinds, so onServiceConnected runs again each time this screen returns.
        bindService(new Intent(this, KService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // Prefers the current door, then the last used door, then the first one
    private PermissionRelatedDataModel selectPermission(List<PermissionRelatedDataModel> list) {
        // Example: for doors 5, 9 and 12, with currentDoorId -1 and 9 stored as the last door,
        // door 9's model comes back. With a stored last door of 40, door 5's model comes back. A
        // null or empty list gives null.
        if (list != null && list.size() > 0) {
            long lastDoorId = UserPrefs.getInstance(getApplicationContext()).getLastDoorId();
            int index = -1;
            for (PermissionRelatedDataModel permission : list) {
                if (currentDoorId > -1L && permission.getDoorId() == currentDoorId) {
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

    /**
     * Rebuilds the door strip from scratch, then marks the selected door. The list must not be
     * null; each entry is built by addDoorListItem.
     */
    private void refreshDoorList(List<PermissionRelatedDataModel> list) {
        contentLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            addDoorListItem(list.get(i));
        }
        selectDoorItem(getSelectedPermission());
    }

    /**
     * Asks the server to lock the door through its bridge. On a failed call or a non-success
     * result, the request id is cleared and the link is dropped in the current mode. On success,
     * the returned id is kept for polling, the first poll waits pollInterval, and the polling
     * budget starts at lockTimeout minus pollInterval.
     */
    private void requestBridgeClose(PermissionRelatedDataModel permission) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestDoorCloseByBridge(permission.getDoorId(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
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
                bridgeRequestId = response.getData();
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

    /**
     * Used by handleStateChange for both LOCKED and LOCKED_WAIT. The status icon replaces the
     * connecting text, and the button stays enabled for the next tap.
     */
    private void showLockedState() {
        statusBackground.setBackgroundResource(R.drawable.main_door_status_locked);
        doorStatus02Image.setBackgroundResource(R.drawable.main_door_msg_locked);
        EvsaToUtils.setText(doorStatusText, getString(R.string.main_door_status_locked));
        actionButtonBackground.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorStatus02Image.setVisibility(View.VISIBLE);
        connectingText.setVisibility(View.INVISIBLE);
    }

    /**
     * Same flow as requestBridgeClose, for an open request; the success path starts the same
     * polling.
     */
    private void requestBridgeOpen(PermissionRelatedDataModel permission) {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType())
                .requestDoorOpenByBridge(permission.getDoorId(), 0, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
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
                bridgeRequestId = response.getData();
                handler.postDelayed(pendingRunnable, pollInterval);
                lastCheckFailCount = lockTimeout - pollInterval;
            }
        });
    }

    /**
     * Builds a 60 dp square, circle-cropped door thumbnail tagged with its permission model. With
     * no background URL, the given drawable id is loaded instead. Glide runs with the application
     * context, so the load is not tied to this activity's lifecycle.
     */
    private ImageView createDoorImageView(Context context, PermissionRelatedDataModel permissionRelatedDataModel, int id, View.OnClickListener c) {
        int imageSize = Math.round(EvsaToUtils.dpToPx(context, 60.0F));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize,
                imageSize);
        ImageView imageView = new ImageView(context);
        imageView.setTag(permissionRelatedDataModel);
        if (permissionRelatedDataModel.getDoorBgUrl() == null || permissionRelatedDataModel.getDoorBgUrl().equals("")) {
            Glide.with(getApplicationContext())
                    .load(id)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView);
        } else {
            String doorImageUrl = permissionRelatedDataModel.getDoorBgUrl();
            Glide.with(getApplicationContext())
                    .load(doorImageUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView);
        }
        imageView.setLayoutParams(params);


        imageView.setOnClickListener(c);
        return imageView;
    }

    /**
     * Bridge view for a lock in flight: the status icon is hidden and the text view shows LOCKING
     * in its place, while the button stays enabled.
     */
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

    /**
     * Bridge result view for an open. SUCCESS shows the unlocked icon; any other code that reaches
     * here, such as ERR_SAME_STATE from a push answer, shows the already-unlocked icon.
     * Background, text and button are the same in both cases.
     */
    private void showUnlockResult(ResultCode resultCode, String msg) {
        int res01;
        //Status
        res01 = R.drawable.main_door_status_bridge; //배경
        //Icon
        int statusIconId;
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

    /**
     * Mirror of showUnlockResult for a lock: SUCCESS gives the locked icon, and any other code
     * gives the already-locked icon.
     */
    private void showLockResult(ResultCode resultCode, String msg) {
        int res01;
        //Status
        res01 = R.drawable.main_door_status_bridge; // 배경
        //Icon
        int statusIconId;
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

    /**
     * True when the selected door may use a bridge. showDoorInfo sets it from DoorCache, and only
     * while the bridge menu is visible and the user is not temporary, paused or a guest. It drives
     * the bridge alarm and the bridge flag in doorAlarmState.
     */
    private boolean bridgeAccess = false;

    /**
     * Switches modes without a status check on entry. Entering sets the flag before disconnecting,
     * so the disconnect's BLE callbacks are already ignored. Leaving clears the flag before
     * starting BLE, so the new connection's callbacks are handled. The bridge info and confirm
     * dialogs call it.
     */
    private void toggleBridgeModeOnly() {
        // Any poll for an earlier bridge request is cancelled first, so switching modes never
        // leaves a query running.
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
        // The bridge status button exists only in bridge mode, and the top-bar button image shows
        // which mode is on.
        int bridgeModeVisibility = bridgeCheckVisible ? View.VISIBLE : View.GONE;
        bridgeModeButton.setVisibility(bridgeModeVisibility);
    }

    /**
     * Top-bar toggle. Same as toggleBridgeModeOnly, except that entering bridge mode also starts a
     * bridge status check for the selected door.
     */
    private void toggleBridgeMode() {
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
            startBridgeConnecting(getSelectedPermission());
            modeImage = getResources().getDrawable(R.drawable.main_top_bridge_mode_on);
        }
        backButton.setBackground(modeImage);
        int bridgeModeVisibility = bridgeCheckVisible ? View.VISIBLE : View.GONE;
        bridgeModeButton.setVisibility(bridgeModeVisibility);
    }

    /**
     * Returns with code 700, where onActivityResult shows the door again so bridge access is read
     * anew.
     */
    private void openBridgeRegister() {
        Intent intent = new Intent(MainActivity.this,
                BridgeRegisterMgtActivity.class);
        startActivityForResult(intent, 700);
    }

    // Loads a previously saved door image, named after the last path segment of the url
    private Bitmap loadBitmapFromUri(String url) {
        // Returns null when no file is saved under that name, and the callers then download the
        // image. savePhotoFile saves under the same last path segment, so the two agree on file
        // names.
        Uri uri = Uri.parse(url);
        String fileName = new File(uri.getPath()).getName();
        if (EvsaToUtils.hasSavedImage(this, fileName)) {
            return EvsaToUtils.loadSavedImage(this, fileName);
        }
        return null;
    }

    private List<PermissionRelatedDataModel> getPermissionModels() {
        return DoorCache.getPermissions();
    }

    /**
     * Refreshes the link to the given door when focus returns, a door is chosen, the list closes
     * or location permission is granted. Offline, the banner is shown and the link dropped. In
     * bridge mode, a LOCKED state goes through refreshDoorStatus and any other state starts a new
     * bridge check. In BLE mode, a connection is started.
     */
    private void refreshDoorState(PermissionRelatedDataModel permissionRelatedDataModel) {
        if(!EvsaToUtils.isInternetReachable()) {
            bridgeLayout.setVisibility(View.VISIBLE);
            PermissionRelatedDataModel permissionRelatedDataModel1 =
                    getSelectedPermission();
            disconnectByMode(permissionRelatedDataModel1);
            return;
        }

        if (bridgeCheckVisible) {
            if(connectionState == DoorStatus.LOCKED) {
                refreshDoorStatus(permissionRelatedDataModel);
            } else {
                startBridgeConnecting(permissionRelatedDataModel);
            }
        } else {
            startBleConnection(permissionRelatedDataModel);
        }
    }

    /**
     * Bridge-mode counterpart of updateDoorButtonState. LOCKED and OPENED play the bridge action
     * animation once and hide it after 1.5 s. Connect, lock and open show the wait animation and
     * record the pending action, first removing that 1.5 s timeout so it cannot hide the new
     * animation. Every other state hides the animation, clears the pending action and removes the
     * BLE timeout.
     */
    private void updateBridgeButtonState(DoorStatus doorStatus) {
        switch (doorStatus) {
            case LOCKED:
            case OPENED:
                animationImageView.setBackgroundResource(R.drawable.main_door_bridge_action);
                startImageAnimation(animationImageView);
                handler.postDelayed(bridgeActionTimeout, 1500L);
                break;
            case CONNECTING:
            case LOCKING:
            case OPENING:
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
                pendingAction = PendingAction.NONE;
                handler.removeCallbacks(pollRunnable);
                break;
        }
    }

    private boolean isPermissionListEmpty() {
        return false;
    }

    /**
     * Starts a BLE connection to the door. applyDoorSettings runs first, so the alarms match this
     * door even when a later check stops the connection. The access checks run before the pairing
     * check, so a paused, out-of-period or temporary user never reaches the unpair prompt from
     * here.
     */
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

    /**
     * Starts a bridge status check. It sets CONNECTING and renders it through the bridge path,
     * which starts the wait animation and records a pending connect, then sends the request.
     * Access restrictions stop it the same way as in BLE mode, after the alarms are refreshed.
     */
    private void startBridgeConnecting(PermissionRelatedDataModel permissionRelatedDataModel) {
        if (permissionRelatedDataModel == null) {
            return;
        }

        applyDoorSettings(permissionRelatedDataModel);

        if (applyAccessRestriction(permissionRelatedDataModel)) {
            return;
        }
        bridgeModeButton.setText(R.string.main_door_status_last_checking);

        connectionState = DoorStatus.CONNECTING;

        runOnUiThread(connectFailedTask);

        requestBridgeDoorStatus(permissionRelatedDataModel);
    }

    /**
     * True when the lock's MAC is paired with the phone; in that case the unpair prompt is also
     * shown. Addresses are compared with equals, so letter case must match.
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

    /**
     * Same request flow as requestBridgeClose, for a door status query. The answer comes back by
     * push in onResponse or through polling in requestBridge.
     */
    private void requestBridgeDoorStatus(final PermissionRelatedDataModel permissionRelatedDataModel) {
        ApiServer20.getInstance(MainActivity.this, AppTypeProvider.getAppType())
                .requestDoorStatusByBridge(
                        permissionRelatedDataModel.getDoorId(),
                        new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onFail(String message) {
                        bridgeRequestId = -1;
                        disconnectByMode(permissionRelatedDataModel);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        RequestDoorStatusByBridge.Response response = (RequestDoorStatusByBridge.Response) obj;

                        if (response.getResultType() != ResultType.SUCCESS) {
                            bridgeRequestId = -1;
                            disconnectByMode(permissionRelatedDataModel);
                            return;
                        }

                        bridgeRequestId = response.getData();

                        handler.postDelayed(pendingRunnable, pollInterval);
                        lastCheckFailCount = lockTimeout - pollInterval;
                    }
                });
    }

    /**
     * Connects to the lock with its key decoded from hex. The outcome arrives later through
     * onConnectionStateChange, and the retry count starts again at 0.
     */
    private void connectBle(PermissionRelatedDataModel permissionRelatedDataModel) {
        // Clears the pending server-time field, not the local key declared below.
        eKeyBytes = null;

        connectAttempts = 0;

        String bleMac = permissionRelatedDataModel.getBleMac();
        String eKey = permissionRelatedDataModel.getEKey();
        byte[] eKeyBytes = Utils.hexToByteArray(eKey);
        final long connectDoorId = permissionRelatedDataModel.getDoorId();

        AppLogger.logVerbose("deviceBle = " + bleMac);

        doorLockBle.connect(bleMac, eKeyBytes);

    }

    /**
     * True only when doorId equals the door id stored as favorite in UserPrefs.
     */
    private boolean isFavoriteDoor(long doorId) {
        UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
        return userPrefs.getFavoritesDoorId() == doorId;
    }

    // Returns true when the automatic time setting is turned off
    private boolean isAutoTimeDisabled() {
        boolean autoTime = false;
        boolean autoTimezone = false;
        try {
            ContentResolver resolver = getContentResolver();
            // getInt throws SettingNotFoundException when the value is missing; that lands in the
            // catch and returns false, so no date-time alarm is shown. Only the auto time value
            // decides the result.
            autoTime = Settings.System.getInt(resolver, Settings.System.AUTO_TIME) != 0;
            autoTimezone = Settings.System.getInt(resolver, Settings.System.AUTO_TIME_ZONE) != 0;
            return !autoTime;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the locked, opened and low-battery flags are taken from the push message. The result
     * feeds the same display methods that BLE door states use.
     */
    private DoorStateData toDoorStateData(PushMessage message) {
        DoorStateData doorStateData = new DoorStateData();

        doorStateData.setLocked(message.isLocked());
        doorStateData.setOpened(message.isOpened());
        doorStateData.setLowBattery(message.isNeedBattChange());

        return doorStateData;
    }

    /**
     * BLE-mode button updater. A LOCKED or OPENED report hides the animation unless that state is
     * the goal of the pending action; then pollRunnable settles it. Connect, lock and open pick
     * their animation, record the pending action and start it. Any other state hides the
     * animation, clears the pending action and removes pollRunnable.
     */
    private void updateDoorButtonState(DoorStatus doorStatus) {
        switch (doorStatus) {
            case LOCKED:
                // Example: during a lock, a LOCKED report leaves the locking animation running.
                // pollRunnable then calls updateLockState, which stops it and restores the button.
                if (pendingAction != PendingAction.LOCKING) {
                    animationImageView.setVisibility(View.INVISIBLE);
                    doorActionButton.setVisibility(View.VISIBLE);
                }
                break;
            case OPENED:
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
                // The background chosen above must be an AnimationDrawable, because
                // startLoadingAnimation casts it. For lock and open, that method also schedules
                // pollRunnable.
                startLoadingAnimation(animationImageView);
                animationImageView.setVisibility(View.VISIBLE);
                break;
            default:
                animationImageView.setVisibility(View.INVISIBLE);
                doorActionButton.setVisibility(View.VISIBLE);
                stopLoadingAnimation();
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
    /**
     * Door name label as wide as the thumbnail (60 dp): one line, ellipsis at the end, 4 dp top
     * margin, centered small dark text.
     */
    private TextView createLabelView(Context context, String text) {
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
    /**
     * Handles lock and unlock results for the selected door only. Results for any other MAC, or
     * when no door is selected, are ignored, and other commands fall through the switch.
     */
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
        AppLogger.logVerbose("DoorCommand " + eDoorCommand + " result = " + eCommandResult);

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

    /**
     * The action stays enabled, so a tap can start a connection through handleBleAction or a check
     * through dispatchModelByState.
     */
    private void showNotFoundStatus() {
        int iconResId = R.drawable.main_door_msg_not_found;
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

    /**
     * Paused permission: the action button is disabled and shows the unavailable background.
     */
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

    /**
     * Outside the allowed period, or with automatic time off: the same disabled button as the
     * paused view.
     */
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

    /**
     * Bridge mode uses the bridge background, BLE mode the plain not-connected one. The button
     * stays enabled, so a tap starts a new check or connection.
     */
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
     * Makes the given door the shown one. It stores its id, starts a widget refresh for it, loads
     * its background and leaves the register view if it is open. It then decides bridge access,
     * turns bridge mode off, fills the alarms, title and location, resets the state to
     * NOT_CONNECTED and applies the menu layout for the user type. A null model changes nothing.
     */
    private void showDoorInfo(PermissionRelatedDataModel permissionRelatedDataModel) {
        if(permissionRelatedDataModel == null) {
            return;
        }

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
            // Reached only while the bridge menu is visible and for users who are not temporary,
            // paused or guests; every other user gets false.
            bridgeAccess = DoorCache.hasBridge(permissionRelatedDataModel.getDoorId());
            // The chained assignment also resets the polling budget to this door's timeout.
            lastCheckFailCount = lockTimeout = DoorCache.getConnectTimeout(permissionRelatedDataModel.getDoorId());
        } else {
            bridgeAccess = false;
        }

        // Showing any door leaves bridge mode, so a newly shown door always starts over BLE with
        // the mode toggle hidden.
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
        // A zero latitude or longitude counts as unset: a location of (37.5, 0.0) shows the
        // not-set text instead of a looked-up address.
        boolean validLatLng = true;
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

        // The header got buildLocationText, which looks up any non-null location, while this
        // message uses the checked location string.
        showConnectionMessage(permissionRelatedDataModel.getDoorName(), locationString);

        applyUserTypeLayout();

        showGuideIfNeeded();
    }


    private static final int MAX_RETRY_CNT = 3;
    protected ImageButton topMenuRightButton;

    /**
     * True when the door must not be used now. Guests pass only inside their date range, inside
     * their daily allowed time and on an allowed weekday. Temporary users pass only inside their
     * minute-exact range and on an allowed weekday. Other user types are always allowed, and a
     * null model never is.
     */
    private boolean isOutsideAccessPeriod(PermissionRelatedDataModel model) {
        // The key is treated as unusable while automatic time is turned off.
        try{
            int securityStatus = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);
            int securityStatus1 = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
            if(securityStatus == 0){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (model == null) {
            return true;
        }
        switch (UserType.getType(model.getUserType())) {
            case GUEST:
                // Dates compare as yyyyMMdd integers and times as HHmm integers, with both ends
                // inclusive. With allowed digits 0900 and 1800, a current time of 1830 gives 1830
                // > 1800, so the door is unusable.
                String periodFr = com.quavolio.evsato.util.EvsaToUtils.formatMillis(model.getPeriodFr(), "yyyyMMdd");
                String periodTo = com.quavolio.evsato.util.EvsaToUtils.formatMillis(model.getPeriodTo(), "yyyyMMdd");
                String startTime = com.quavolio.evsato.util.EvsaToUtils.getDayStartDigits(model.getAllowedTime());
                String endTime = com.quavolio.evsato.util.EvsaToUtils.getDayPartDigits(model.getAllowedTime());
                String accessWeek = model.getAccessWeek();
                String currentDate = com.quavolio.evsato.util.EvsaToUtils.formatMillis(System.currentTimeMillis(), "yyyyMMdd");
                String currentTime = com.quavolio.evsato.util.EvsaToUtils.formatMillisWithPattern(System.currentTimeMillis(), "HHmm");
                int currentWeek = com.quavolio.evsato.util.EvsaToUtils.getDayOfWeek();
                int periodStart = Integer.valueOf(periodFr);
                int periodEnd = Integer.valueOf(periodTo);
                int allowStart = Integer.valueOf(startTime);
                int allowEnd = Integer.valueOf(endTime);
                int currentDateInt = Integer.valueOf(currentDate);
                int currentTimeInt = Integer.valueOf(currentTime);
                if(currentDateInt < periodStart || currentDateInt > periodEnd||currentTimeInt < allowStart || currentTimeInt > allowEnd){
                    return true;
                }
                // accessWeek holds one character per weekday, read at position getDayOfWeek minus
                // 1. With "1111100" and a day value of 6, the character is 0 and access is
                // refused.
                String accessWeekChar = accessWeek.substring(currentWeek-1, currentWeek);
                if(!accessWeekChar.equals("1")){
                    return true;
                }
                return false;

            case TEMP_USER:
                // Temporary keys compare yyyyMMddHHmm as long, because a 12-digit value exceeds
                // the int maximum of 2147483647.
                String periodFrT = com.quavolio.evsato.util.EvsaToUtils.formatMillis(model.getPeriodFr(), "yyyyMMddHHmm");
                String periodToT = com.quavolio.evsato.util.EvsaToUtils.formatMillis(model.getPeriodTo(), "yyyyMMddHHmm");
                String accessWeekT = model.getAccessWeek();
                int currentWeekT = com.quavolio.evsato.util.EvsaToUtils.getDayOfWeek();
                String currentDateTimeT = com.quavolio.evsato.util.EvsaToUtils.formatMillis(System.currentTimeMillis(), "yyyyMMddHHmm");
                long periodStartT = Long.valueOf(periodFrT);
                long periodEndT = Long.valueOf(periodToT);
                long currentDateTimeLongT = Long.valueOf(currentDateTimeT);
                if(currentDateTimeLongT < periodStartT || currentDateTimeLongT > periodEndT){
                    return true;
                }
                String accessWeekCharT = accessWeekT.substring(currentWeekT-1, currentWeekT);
                if(!accessWeekCharT.equals("1")){
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    /**
     * True means doors exist: the door chooser button shows and the no-door texts hide. False does
     * the opposite.
     */
    private void setNoDoorViewVisible(boolean mode) {
        TextView noDoorTitle;        noDoorTitle = (TextView) findViewById(R.id.door_register_none_title);
        TextView noDoorMsg;        noDoorMsg = (TextView) findViewById(R.id.door_register_none_msg);

        if (mode) {
            topMenuRightButton.setVisibility(View.VISIBLE);
            noDoorTitle.setVisibility(View.INVISIBLE);
            noDoorMsg.setVisibility(View.INVISIBLE);
        } else {
            topMenuRightButton.setVisibility(View.GONE);
            noDoorTitle.setVisibility(View.VISIBLE);
            noDoorMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles BLE connection changes for the selected door only. A failure retries up to the limit
     * without redrawing, so the screen does not flash not-connected between tries. Control mode on
     * a type K lock fetches server time for the next door state. Registration mode registers the
     * door's key when there is one. Every other path ends in showConnectionState.
     */
    private void onConnectionStateChanged(String mac, EConnectionState state) {
        final PermissionRelatedDataModel doorLockModel;
        doorLockModel=getSelectedPermission();

        if (doorLockModel == null) {
            return;
        }
        final String connectedMac = doorLockModel.getBleMac();
        final byte[] eKey = Utils.hexToByteArray(doorLockModel.getEKey());
        doorLockModel.getDoorId();

        if (!connectedMac.equals(mac)){
            return;
        }

        switch (state) {
            case CONNECTION_FAIL:
                // Pre-increment: failures 1 and 2 reconnect and return, and failure 3 is shown.
                if (++connectAttempts < MAX_RETRY_CNT) {
                    doorLockBle.connect(connectedMac, eKey);
                    return;
                }
                break;
            case CONTROL_MODE:
                if (DeviceModelUtil.isTypeK(doorLockModel.getDoorLockModel())) {
                    loadServerTime();
                }
                break;
            case REGISTRATION_MODE:
                if (eKey != null && eKey.length > 0) {
                    doorLockBle.register(connectedMac, eKey);
                }
                break;
        }
        showConnectionState(state);
    }

    /**
     * Returns true when the caller must stop. A temporary user always gets true here, since
     * requestKeyAndConnect refreshes the key and then acts through applyModelToDoor itself.
     * Otherwise a paused permission sets PAUSING and a time outside the allowed period sets
     * NOT_AVAILABLE, both rendered through the BLE path. A null model returns false.
     */
    private boolean applyAccessRestriction(PermissionRelatedDataModel model) {
        if (model == null) {
            return false;
        }
        if (isTempUser(model)) {
            requestKeyAndConnect(model.getTempUserAuthCode());
            return true;
        }
        if (isPermissionStopped(model)) {
            connectionState = DoorStatus.PAUSING;
            runOnUiThread(notAvailableRunnable);
            return true;
        }
        if (isOutsideAccessPeriod(model)) {
            connectionState = DoorStatus.NOT_AVAILABLE;
            runOnUiThread(notAvailableRunnable);
            return true;
        }
        return false;
    }



    /**
     * Turns the bridge result text into a PushMessage. Null or empty text and any parse error give
     * null, which requestBridge treats like an unfinished answer.
     */
    private PushMessage parseDoorLockInfo(String doorLockInfoStr) {
        try {
            if( doorLockInfoStr != null && !doorLockInfoStr.equals("") ) {
                JSONObject doorLockInfo = new JSONObject(doorLockInfoStr);
                return new PushMessage(doorLockInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isPermissionStopped(PermissionRelatedDataModel model) {
        // A permStop of 1 means paused; applyDoorSettings uses the same test for the pause alarm.
        return model.getPermStop() == 1;
    }

    /**
     * Creates the BLE client whose callbacks drive this screen in BLE mode. Every callback is
     * dropped while bridgeCheckVisible is set, so a late BLE event cannot overwrite a bridge
     * result.
     */
    private void initDoorLockBle() {
        doorLockBle = new DoorLockBle(getApplicationContext(), new IDoorLockCallback() {
            @Override
            public void onCommandResult(String mac, CommandResult result) {
                if (bridgeCheckVisible) {
                    return;
                }
                handleCommandResult(mac, result);
            }

            @Override
            public void onConnectionStateChange(String mac, EConnectionState state) {
                if (bridgeCheckVisible) {
                    return;
                }
                onConnectionStateChanged(mac, state);
            }

            @Override
            public void onReceiveDoorState(String mac, DoorStateData doorStateData) {
                if (bridgeCheckVisible) {
                    return;
                }
                onDoorStateReceived(mac, doorStateData);
                // The state is handled before the pending server time is sent, and the bytes are
                // cleared after one use so later state reports do not send them again.
                if (eKeyBytes != null) {
                    doorLockBle.dateTimeSet(mac, eKeyBytes);
                    eKeyBytes = null;
                }
            }
        });
    }

    private boolean isTempUser(PermissionRelatedDataModel model) {
        return UserType.getType(model.getUserType()) == UserType.TEMP_USER;
    }
    /**
     * Bridge view for an open in flight, the counterpart of showLockingStatus.
     */
    private void showUnlockingState() {
        statusBackground.setBackgroundResource(R.drawable.main_door_status_bridge);
        connectingText.setText("UNLOCKING");
        String unlockingText = getString(R.string.main_door_status_unlocking);
        com.quavolio.evsato.util.EvsaToUtils.setTextViewSpaced(doorStatusText, unlockingText);
        actionButtonBackground.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorStatus02Image.setVisibility(View.INVISIBLE);
        connectingText.setVisibility(View.VISIBLE);

    }


    /**
     * Adds one entry to the door strip: a thumbnail stacked with its hidden choice overlay in a
     * RelativeLayout, the name label below it, then a divider. Both images carry the same model
     * object as their tag, which doorClickListener and selectDoorItem rely on. The overlay joins
     * doorImages at once, while the views are attached through runOnUiThread.
     */
    private void addDoorListItem(PermissionRelatedDataModel doorLockModel) {
        LinearLayout mLayout;        mLayout = createVerticalLayout(this);
        RelativeLayout rLayout;        rLayout = createRelativeLayout(this);
        ImageView backgroundView;        backgroundView = createDoorImageView(this, doorLockModel, R.drawable.main_def_background, doorClickListener);
        backgroundView.setTag(doorLockModel);
        ImageView doorChoiceView;        doorChoiceView = createDoorChoiceView(this, doorLockModel);
        doorImages.add(doorChoiceView);
        TextView lbView;        lbView = createLabelView(this, doorLockModel.getDoorName());
        ImageView divider;        divider = createDivider(this);

        rLayout.addView(backgroundView);
        rLayout.addView(doorChoiceView);
        mLayout.addView(rLayout);
        mLayout.addView(lbView);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentLayout.addView(mLayout);
                contentLayout.addView(divider);
            }
        });
    }


    /**
     * Calls clearSessionAndExit on the service when it is bound, then closes this screen.
     */
    private void stopServiceAndFinish() {
        if (keyService != null) {
            keyService.clearSessionAndExit();
        }
        finish();

    }

    /**
     * Shows the first-run guide until its clear button stores the shown flag. The Korean images
     * are used for a ko locale, and the English ones for every other locale.
     */
    private void showGuideIfNeeded(){
        if( !com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).isMainGuideShowed() ){
            String localeLanguage = com.quavolio.evsato.util.EvsaToUtils.getLocaleLanguage(getApplicationContext());
            if( localeLanguage.equals("ko") ){
                showKoreanGuide(View.VISIBLE);
            } else{
                showEnglishGuide(View.VISIBLE);
            }
        }
    }

    /**
     * Drops the BLE link. A device without a Bluetooth adapter, or a null model, returns at once.
     * Otherwise the retry count resets and NOT_CONNECTED is shown before the disconnect is sent.
     */
    private void disconnectDoor(PermissionRelatedDataModel doorLockModel) {

        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bleAdapter == null){
            return;
        }

        if (doorLockModel == null) {
            return;
        }
        String doorMac = doorLockModel.getBleMac();
        connectAttempts = 0;
        connectionState = DoorStatus.NOT_CONNECTED;
        runOnUiThread(notAvailableRunnable);
        doorLockBle.disconnect(doorMac);
    }

    /**
     * Formats a door time for the bridge status button. When the default date format gives the
     * same text for today and for the door time, only HH:mm is used, so a check at 14:05 today
     * reads 14:05. Any other day adds the full year-month-day.
     */
    private String formatDoorTime(long doorLogTime) {
        SimpleDateFormat sdf;
        long currentTime = System.currentTimeMillis();
        String currentDate = SimpleDateFormat.getDateInstance().format(currentTime); //오늘날짜
        String dataTime;
        String doorLogDate = SimpleDateFormat.getDateInstance().format(doorLogTime);
        if (currentDate.equals(doorLogDate)) {
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        }
        dataTime = sdf.format(doorLogTime);
        return dataTime;
    }

    /**
     * Shows or hides the English guide overlay, using mode as the visibility for every part. The
     * first four tips sit above the bottom circles at 4, 18, 50 and 75 percent of the screen width
     * from the start edge; on a 1080 px wide screen that is 43, 194, 540 and 810 px. The fifth tip
     * keeps its layout position.
     */
    private void showEnglishGuide(int mode) {
        DisplayMetrics dp = getApplicationContext().getResources().getDisplayMetrics();
        int width = dp.widthPixels;
        int height = dp.heightPixels;

        final RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.main_guide_menu_layout);
        final RelativeLayout actionLayout = (RelativeLayout) findViewById(R.id.main_guide_action_layout);
        final LinearLayout bottomCircleLayout = (LinearLayout) findViewById(R.id.main_guide_bottom_circle_layout);
        ImageView guideImage1 = (ImageView) findViewById(R.id.main_guide_eng_01_img);
        ImageView guideImage2 = (ImageView) findViewById(R.id.main_guide_eng_02_img);
        ImageView guideImage3 = (ImageView) findViewById(R.id.main_guide_eng_03_img);
        ImageView guideImage4 = (ImageView) findViewById(R.id.main_guide_eng_04_img);
        final ImageView tips1 = (ImageView)findViewById(R.id.main_guide_eng_tip01);
        final ImageView tips2 = (ImageView)findViewById(R.id.main_guide_eng_tip02);
        final ImageView tips3 = (ImageView)findViewById(R.id.main_guide_eng_tip03);
        final ImageView tips4 = (ImageView)findViewById(R.id.main_guide_eng_tip04);
        final ImageView tips5 = (ImageView)findViewById(R.id.main_guide_eng_tip05);

        Button clear = (Button) findViewById(R.id.main_guide_clear_btn);
        clear.setVisibility(mode);
        // Clearing hides the overlay parts and stores the flag, so showGuideIfNeeded does not show
        // the guide again.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuLayout.setVisibility(View.INVISIBLE);
                actionLayout.setVisibility(View.INVISIBLE);
                bottomCircleLayout.setVisibility(View.INVISIBLE);
                tips1.setVisibility(View.INVISIBLE);
                tips2.setVisibility(View.INVISIBLE);
                tips3.setVisibility(View.INVISIBLE);
                tips4.setVisibility(View.INVISIBLE);
                tips5.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);

                com.quavolio.evsato.data.UserPrefs.getInstance(view.getContext()).setMainGuideShowed(true);
            }
        });

        menuLayout.setVisibility(mode);
        actionLayout.setVisibility(mode);
        bottomCircleLayout.setVisibility(mode);
        guideImage1.setVisibility(mode);
        guideImage2.setVisibility(mode);
        guideImage3.setVisibility(mode);
        guideImage4.setVisibility(mode);
        tips1.setVisibility(mode);
        tips2.setVisibility(mode);
        tips3.setVisibility(mode);
        tips4.setVisibility(mode);
        tips5.setVisibility(mode);

        RelativeLayout.LayoutParams tips1Params = new RelativeLayout.LayoutParams(tips1.getLayoutParams());
        tips1Params.setMarginStart((int) Math.round(width * 0.04));
        tips1Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips1.setLayoutParams(tips1Params);

        RelativeLayout.LayoutParams tips2Params = new RelativeLayout.LayoutParams(tips2.getLayoutParams());
        tips2Params.setMarginStart((int) Math.round(width * 0.18));
        tips2Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips2.setLayoutParams(tips2Params);

        RelativeLayout.LayoutParams tips3Params = new RelativeLayout.LayoutParams(tips3.getLayoutParams());
        tips3Params.setMarginStart((int) Math.round(width * 0.5));
        tips3Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips3.setLayoutParams(tips3Params);

        RelativeLayout.LayoutParams tips4Params = new RelativeLayout.LayoutParams(tips4.getLayoutParams());
        tips4Params.setMarginStart((int) Math.round(width * 0.75));
        tips4Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips4.setLayoutParams(tips4Params);

    }

    /**
     * Ends bridge work. The request id and any queued poll are cleared even for a null model. With
     * a model, it also shows NOT_CONNECTED through the bridge path and resets the status button to
     * its last-check text.
     */
    private void handleNullModelDisconnect(PermissionRelatedDataModel model) {
        bridgeRequestId = -1;
        handler.removeCallbacks(pendingRunnable);

        if (model == null) {
            return;
        }
        connectionState = DoorStatus.NOT_CONNECTED;
        runOnUiThread(connectFailedTask);
        bridgeModeButton.setText(R.string.main_door_status_last_check);
    }
    /**
     * Calls refreshAll on the bound service; does nothing before the binding is up.
     */
    private void refreshKService(){
        if (keyService == null) {
            return;
        }
        keyService.refreshAll();
    }

    /**
     * Korean twin of showEnglishGuide: the same parts, clear button and tip positions, using the
     * Korean image ids.
     */
    private void showKoreanGuide(int mode) {
        DisplayMetrics dp = getApplicationContext().getResources().getDisplayMetrics();
        int width = dp.widthPixels;
        int height = dp.heightPixels;

        final RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.main_guide_menu_layout);
        final RelativeLayout actionLayout = (RelativeLayout) findViewById(R.id.main_guide_action_layout);
        final LinearLayout bottomCircleLayout = (LinearLayout) findViewById(R.id.main_guide_bottom_circle_layout);
        ImageView guideImage1 = (ImageView) findViewById(R.id.main_guide_kor_01_img);
        ImageView guideImage2 = (ImageView) findViewById(R.id.main_guide_kor_02_img);
        ImageView guideImage3 = (ImageView) findViewById(R.id.main_guide_kor_03_img);
        ImageView guideImage4 = (ImageView) findViewById(R.id.main_guide_kor_04_img);
        final ImageView tips1 = (ImageView)findViewById(R.id.main_guide_kor_tip01);
        final ImageView tips2 = (ImageView)findViewById(R.id.main_guide_kor_tip02);
        final ImageView tips3 = (ImageView)findViewById(R.id.main_guide_kor_tip03);
        final ImageView tips4 = (ImageView)findViewById(R.id.main_guide_kor_tip04);
        final ImageView tips5 = (ImageView)findViewById(R.id.main_guide_kor_tip05);

        Button clear = (Button) findViewById(R.id.main_guide_clear_btn);
        clear.setVisibility(mode);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuLayout.setVisibility(View.INVISIBLE);
                actionLayout.setVisibility(View.INVISIBLE);
                bottomCircleLayout.setVisibility(View.INVISIBLE);
                tips1.setVisibility(View.INVISIBLE);
                tips2.setVisibility(View.INVISIBLE);
                tips3.setVisibility(View.INVISIBLE);
                tips4.setVisibility(View.INVISIBLE);
                tips5.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);

                com.quavolio.evsato.data.UserPrefs.getInstance(view.getContext()).setMainGuideShowed(true);
            }
        });

        menuLayout.setVisibility(mode);
        actionLayout.setVisibility(mode);
        bottomCircleLayout.setVisibility(mode);
        guideImage1.setVisibility(mode);
        guideImage2.setVisibility(mode);
        guideImage3.setVisibility(mode);
        guideImage4.setVisibility(mode);
        tips1.setVisibility(mode);
        tips2.setVisibility(mode);
        tips3.setVisibility(mode);
        tips4.setVisibility(mode);
        tips5.setVisibility(mode);

        RelativeLayout.LayoutParams tips1Params = new RelativeLayout.LayoutParams(tips1.getLayoutParams());
        tips1Params.setMarginStart((int) Math.round(width * 0.04));
        tips1Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips1.setLayoutParams(tips1Params);

        RelativeLayout.LayoutParams tips2Params = new RelativeLayout.LayoutParams(tips2.getLayoutParams());
        tips2Params.setMarginStart((int) Math.round(width * 0.18));
        tips2Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips2.setLayoutParams(tips2Params);

        RelativeLayout.LayoutParams tips3Params = new RelativeLayout.LayoutParams(tips3.getLayoutParams());
        tips3Params.setMarginStart((int) Math.round(width * 0.5));
        tips3Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips3.setLayoutParams(tips3Params);

        RelativeLayout.LayoutParams tips4Params = new RelativeLayout.LayoutParams(tips4.getLayoutParams());
        tips4Params.setMarginStart((int) Math.round(width * 0.75));
        tips4Params.addRule(RelativeLayout.ABOVE , R.id.main_guide_bottom_circle_layout);
        tips4.setLayoutParams(tips4Params);

    }

    /**
     * Drops the link the current mode uses: bridge polling in bridge mode, the BLE connection
     * otherwise.
     */
    private void disconnectByMode(PermissionRelatedDataModel doorLockModel){
        if (bridgeCheckVisible) {
            handleNullModelDisconnect(doorLockModel);
        } else {
            disconnectDoor(doorLockModel);
        }
    }

    /**
     * Shows the promotion only while the stored count is below 3, and only if at least one door is
     * not a type C lock. The count itself is not changed here.
     */
    private void showPromotionIfNeeded(){

        List<PermissionRelatedDataModel> doorLockModelList = DoorCache.getPermissions();

        if( doorLockModelList == null ){
            return;
        }

        int promotionShowCount = com.quavolio.evsato.data.UserPrefs.getInstance(this).getPromotionViewCnt();
        if( promotionShowCount >= 3 ){
            return;
        }

        // Shown only when at least one door is not of type C.
        boolean showEnable = false;
        for(PermissionRelatedDataModel model : doorLockModelList){
            if( DeviceModelUtil.isTypeC(model.getDoorLockModel()) ){
                continue;
            }
            showEnable = true;
            break;
        }

        if( showEnable ){
            PromotionDialogFragment promotionView = PromotionDialogFragment.newInstance();
            promotionView.show(getSupportFragmentManager(), "promotionView");
        }
    }

    /**
     * Picks the screen background. Without a model or URL, the default drawable is used. If a file
     * named after the URL is saved, that file is used. Otherwise a download sets the background
     * and saves the file when it finishes.
     */
    private void loadDoorBackground(PermissionRelatedDataModel model) {
        final String urlStr;
        if (model == null) {
            setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background));
            return;
        }
        urlStr = model.getDoorBgUrl();
        if (urlStr == null || urlStr.equals("")) {
            setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background));
            return;
        }

        Bitmap bitmap = loadBitmapFromUri(urlStr);
        if (bitmap == null) {
            loadDoorImage(urlStr, null);
        } else {
            setBackgroundBitmap(bitmap);
        }
    }

    /**
     * Shows the bitmap full screen, plus a header crop of its full width and the top 23.5 percent
     * of its height: a height of 1920 px gives Math.round(451.2) = 451 rows. A null bitmap, such
     * as a failed download, leaves the current background.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        backgroundBitmap = bitmap;
        backgroundImage.setImageBitmap(bitmap);
        int width = backgroundBitmap.getWidth();
        int height = backgroundBitmap.getHeight();
        int widthOffset = Math.round(height * 0.235f);
        headerBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, width, widthOffset);
        headerImage.setImageBitmap(headerBitmap);
    }



    /**
     * Applies a BLE door state for the selected door only; reports from other locks are ignored.
     */
    private void onDoorStateReceived(String mac, DoorStateData doorStateData) {
        PermissionRelatedDataModel doorLockModel = getSelectedPermission();
        if(doorLockModel==null){
            return;}
        String doorLockModelMac = doorLockModel.getBleMac();

        if (!doorLockModelMac.equals(mac)) {
            return;
        }
        handleDoorState(doorStateData);
        updateDoorStatus(doorStateData);
    }


    //region variables

    /*** drawer layout menu ***/
    protected Button accessEventButton;
    protected Button eighthActionButton;

    protected TextView alarmTitleText;

    /*** main screen layout ***/
    protected Button alarmTempUserButton;
    private ImageView alarmDoorOpenImage;

    /*** state information ***/
    private Bitmap headerBitmap;

    //endregion


    private void applyPermissions(List<PermissionRelatedDataModel> permissions) {
        // With doors, shows the chosen one and rebuilds the strip. Without any, drops the link and
        // shows the register view with the door chooser hidden.
        hasPermissions = permissions != null && permissions.size() > 0;
        if (hasPermissions) {
            PermissionRelatedDataModel selected = selectPermission(permissions);
            showDoorInfo(selected);
            refreshDoorList(permissions);
        } else {
            disconnectByMode(getSelectedPermission());
            showRegisterView(false);
        }
    }

    /**
     * Shows a reduced copy in the given view. The bitmap is encoded to bytes and decoded again at
     * inSampleSize 4, about a quarter of the width and height, so 2000 x 1600 becomes 500 x 400
     * before toBackgroundBitmap. A null bitmap uses the default background.
     */
    private void setBackgroundImage(Bitmap photo, ImageView photoView) {
        if (photo == null) {
            photo = BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
        }

        byte[] bytePhoto = BitmapUtils.toByteArray(photo);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        photo = BitmapFactory.decodeByteArray(bytePhoto, 0, bytePhoto.length, options);
        photo = BitmapUtils.toBackgroundBitmap(photo);
        photoView.setImageBitmap(photo);
    }

    /**
     * BLE path: sets LOCKED or OPENED and renders it, then updates the battery and door-open
     * alarms.
     */
    private void handleDoorState(DoorStateData doorStateData) {
        setLockState(doorStateData);
        updateDoorStatus(doorStateData);
    }

    /**
     * Passes currentDoorId, so the history shown is for the door on screen.
     */
    private void openDoorHistory(Context context) {
        Intent intent = new Intent(context, DoorAccessHistoryActivity.class);
        intent.putExtra("doorId", currentDoorId);
        startActivity(intent);

        overridePendingTransition(0, 0);
    }

    /**
     * Bridge path for a result. It stamps the status button with the last-check time, then sets
     * and renders the lock state and updates the battery and door-open alarms.
     */
    private void showDoorStatus(DoorStateData doorStateData, ResultCode resultCode, long time) {
        String message = getString(R.string.main_door_status_last_check) + " " + formatDoorTime(time);
        bridgeModeButton.setText(message);

        updateLockState(doorStateData, resultCode, time);
        updateDoorStatus(doorStateData);
    }

    /**
     * Refreshes the drawer header with the account and photo; the default photo is used when no
     * URL is set. Runs when the drawer opens and after a profile change.
     */
    private void refreshNavigationHeader() {
        if (currentUser == null) {
            return;
        }
        accountText.setText(currentUser.getAccount());

        String photoUrl = currentUser.getProfileUrl();
        if (photoUrl == null || photoUrl.equals("")) {
            userPhotoView.setImageResource(R.drawable.comm_def_photo);
        } else {
            Glide.with(getApplicationContext()).load(photoUrl)
                    .apply(RequestOptions.circleCropTransform()).into(userPhotoView);
        }
    }

    /**
     * Only the locked flag decides: locked gives LOCKED, anything else OPENED, whatever the opened
     * flag says. Rendering goes through the BLE path on the UI thread.
     */
    private void setLockState(DoorStateData state) {
        if (state.isLocked()) {
            connectionState = DoorStatus.LOCKED;
        } else {
            connectionState = DoorStatus.OPENED;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleStateChange();
            }
        });
    }

    //region state receiver
    BroadcastReceiver stateChangeReceiver;

    /**
     * Registers for Bluetooth, connectivity, Wi-Fi and GPS changes. unregisterStateReceiver sets
     * the field to null in onStop, so each onResume builds and registers a new receiver object.
     */
    private void registerStateReceiver() {
        if (stateChangeReceiver == null) {
            stateChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Nothing is updated until doorAlarmState exists. The GPS-off flag follows the
                    // system only if smart open is set for the door. With no selected door, the
                    // GPS-off flag keeps its last value.
                    if (doorAlarmState != null) {
                        doorAlarmState.setWifiOff(EvsaToUtils.isWifiDisabled(context));
                        doorAlarmState.setMobileOff(EvsaToUtils.isMobileDataDisabled(context));
                        doorAlarmState.setBleOff(EvsaToUtils.isBluetoothDisabled());
                        if (getSelectedPermission() != null) {
                            if (UserPrefs.getInstance(context).getDoorSmartOpenConfig(getSelectedPermission().getDoorId()).isEnabled()) {
                                doorAlarmState.setGpsOff(EvsaToUtils.isGpsDisabled(context));
                            } else {
                                doorAlarmState.setGpsOff(false);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAlarmViews(doorAlarmState);
                            }
                        });
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("android.location.GPS_ENABLED_CHANGE");
        this.registerReceiver(stateChangeReceiver, filter);
    }
    //endregion


    private void initNavigationMenu() {
        // Wires the drawer and its menu buttons. Opening the drawer refreshes the header from
        // currentUser.
        drawerLayout = (DrawerLayout) findViewById(R.id.view_root_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                refreshNavigationHeader();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        userPhotoView = (ImageView) findViewById(R.id.navigation_user_photo);
        accountText = (TextView) findViewById(R.id.navigation_account_text);
        headerImage = (ImageView) findViewById(R.id.navigation_background_img);
        navigationHeaderLayout = (RelativeLayout) findViewById(R.id.navigation_header_top_layout);

        // navigation menu buttons
        doorRegisterButton = (Button) findViewById(R.id.navigation_menu_door_register_btn);
        doorRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registering a door first drops the current link, then shows the register view,
                // clears the strip marks and shows the lock power-on guide.
                disconnectByMode(getSelectedPermission());
                showRegisterView(hasPermissions);
                hideAllDoorImages();

                new GuideDoorlockTurnOnDialog(MainActivity.this, null).show();
                drawerLayout.closeDrawers();
            }
        });

        bridgeMgtButton = (Button) findViewById(R.id.navigation_menu_bridge_mgt_btn);
        bridgeMgtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bridge management is not supported on Android 4.4.4
                if (Build.VERSION.RELEASE.equals("4.4.4")) {
                    String message = getString(R.string.bridge_register_mgt_not_supported);
                    showMessageDialog(message, MessageType.WARRING, null);
                } else {
                    openBridgeRegister();
                    drawerLayout.closeDrawers();
                }
            }
        });
        // Making this menu visible is what lets showDoorInfo consider bridge access, since that
        // check reads this button's visibility.
        bridgeMgtButton.setVisibility(View.VISIBLE);

        tempUserKeyButton = (Button) findViewById(R.id.navigation_menu_temp_user_key_btn);
        tempUserKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ignore repeated clicks within 500 ms
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openTempUserKeyRegister();
                drawerLayout.closeDrawers();
            }
        });

        myPageButton = (Button) findViewById(R.id.navigation_menu_my_page_btn);
        myPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(view.getContext(), MyPageActivity.class);
                intent.putExtra("UserModel", currentUser);
                // Code 200 returns profile changes or a logout to onActivityResult.
                startActivityForResultNoAnimation(intent, 200);
                drawerLayout.closeDrawers();
            }
        });

        configButton = (Button) findViewById(R.id.navigation_menu_config_btn);
        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(view.getContext(), AppConfigActivity.class);
                // Code 400: onActivityResult reloads only when the favorite door changed.
                startActivityForResult(intent, 400);
                drawerLayout.closeDrawers();
            }
        });

        // These links share drawerMenuClickListener, which tells them apart by view id.
        Button myWebsiteButton1 = findViewById(R.id.navigation_menu_my_notices_btn);
        myWebsiteButton1.setOnClickListener(drawerMenuClickListener);

        Button myWebsiteButton2 = findViewById(R.id.navigation_menu_my_website_btn);
        myWebsiteButton2.setOnClickListener(drawerMenuClickListener);

        Button myHelpButton = findViewById(R.id.navigation_menu_my_help_btn);
        myHelpButton.setOnClickListener(drawerMenuClickListener);

        ImageButton mailButton = (ImageButton) findViewById(R.id.navigation_mail_btn);
        mailButton.setOnClickListener(drawerMenuClickListener);
        ImageButton blogButton = (ImageButton) findViewById(R.id.navigation_blog_btn);
        blogButton.setOnClickListener(drawerMenuClickListener);
        ImageButton facebookButton = (ImageButton) findViewById(R.id.navigation_facebook_btn);
        facebookButton.setOnClickListener(drawerMenuClickListener);
        ImageButton instagramButton = (ImageButton) findViewById(R.id.navigation_instagram_btn);
        instagramButton.setOnClickListener(drawerMenuClickListener);
    }

    //region ble function
    private void showConnectionState(EConnectionState state) {
        // Maps a BLE connection state onto connectionState and renders it. CONNECTED and
        // CONTROL_MODE still show CONNECTING, because the lock state arrives later through
        // onReceiveDoorState. States not listed keep the previous value but are drawn again. A
        // NOT_CONNECTED result also refreshes the alarms, so a switched-off radio shows at once.
        switch (state) {
            case CONNECTING:
            case CONTROL_MODE:
                connectionState = DoorStatus.CONNECTING;
                break;
            case DISCONNECTED:
            case CONNECTION_FAIL:
                connectionState = DoorStatus.NOT_CONNECTED;
                break;
            case CONNECTED: {
                connectionState = DoorStatus.CONNECTING;
                break;
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleStateChange();
            }
        });
        if (connectionState == DoorStatus.NOT_CONNECTED) {
            applyDoorSettings(getSelectedPermission());
        }
    }
    //endregion

    //region logout function.
    private void logout2() {
        // Removes temporary keys and the stored auth code. With the door chooser icon (tag 0), the
        // remaining doors are reloaded. With any other tag, the app returns to FirstActivity and
        // this screen closes.
        DoorCache.removeTempPermissions(this);
        UserPrefs.getInstance(getApplicationContext()).setTempUserAuthCode("");

        int authType = (int) topMenuRightButton.getTag();
        if (authType == 0) {
            reloadPermissions();
        } else {
            Intent intent = new Intent(this, FirstActivity.class);
            startActivity(intent);
            finish();
        }
    }
    //endregion

    //region door sync service function
    private void startDoorSync() {
        if (currentUser != null) {
            accountText.setText(currentUser.getAccount());
        }

        WidgetRefreshThread widgetRefreshThread = new WidgetRefreshThread(
                this, null, null);
        widgetRefreshThread.start();
    }
    //endregion

    private void updateLockState(final DoorStateData doorStateData, final ResultCode resultCode, final long time) {
        // Bridge counterpart of setLockState. The locked flag picks LOCKED or OPENED, and the view
        // is drawn through handleDoorState with the result code and time.
        if (doorStateData.isLocked()) {
            connectionState = DoorStatus.LOCKED;
        } else {
            connectionState = DoorStatus.OPENED;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleDoorState(resultCode, time);
            }
        });
    }

    /**
     * Asks for the outcome of a bridge request; pendingRunnable passes the bridge request id as
     * doorId. A bridge SUCCESS shows the state and ends polling. A failed or unreadable answer
     * waits for the next poll while budget remains, and once the budget is used up the pending
     * action is reverted. A non-success server result or a failed call reverts at once.
     */
    private void requestBridge(long doorId) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.requestBridgeResult(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestBridgeResult.Response result = (RequestBridgeResult.Response) data;
                switch (result.getResultType()) {
                    case SUCCESS:

                        PushMessage pushMessage = parseDoorLockInfo(result.getData());

                        if (pushMessage != null) {
                            if (pushMessage.getBridgeResult() == ResultCode.SUCCESS) {
                                bridgeRequestId = -1;

                                DoorStateData doorState = toDoorStateData(pushMessage);
                                long time = pushMessage.getMsgTime().getTime();
                                showDoorStatus(doorState, pushMessage.getBridgeResult(), time);

                                // The budget drops to 0 after pendingRunnable has already posted
                                // itself again. That last run sends nothing, because the id is -1,
                                // and leaves -2000, which stops the loop.
                                lastCheckFailCount = 0;
                            } else {
                                if (lastCheckFailCount > 0) {
                                    return;
                                }

                                // The budget is spent: the request is dropped, and the status
                                // button shows the time of this last check.
                                bridgeRequestId = -1;

                                String message = getString(R.string.main_door_status_last_check) + " " + formatDoorTime(System.currentTimeMillis());
                                bridgeModeButton.setText(message);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetLockState();
                                    }
                                });
                            }
                        } else {
                            if (lastCheckFailCount > 0) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetLockState();
                                }
                            });
                        }

                        break;
                    default:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetLockState();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onFail(String message) {
                bridgeRequestId = -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetLockState();
                    }
                });
            }
        });
    }

    /**
     * Starts a WidgetRefreshThread for this door each time a door is shown, and refreshes the
     * drawer account text.
     */
    private void startDoorSyncFor(long doorId) {
        if (currentUser != null) {
            accountText.setText(currentUser.getAccount());
        }

        WidgetRefreshThread widgetRefreshThread = new WidgetRefreshThread(
                this, null, doorId);
        widgetRefreshThread.start();
    }

    /**
     * Redraws the alarms on the UI thread; doorAlarmState must already exist.
     */
    private void refreshDoorView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAlarmViews(doorAlarmState);
            }
        });
    }

    /**
     * Fetches permissions from the server and stores them in DoorCache. When a temporary auth code
     * is stored, requestKeyAndFinish refreshes that key and does the reload and clearAppState
     * itself. Otherwise, including after a non-success result, the screen is reloaded from the
     * cache.
     */
    private void loadDoorPermissions() {
        // The progress is shown before the request; every callback below hides it with
        // clearAppState.
        logoutAndRestart();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestDoorPermissions.Response result = (RequestDoorPermissions.Response) data;
                if (result.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> permissions = result.getData();
                    DoorCache.savePermissions(getApplicationContext(), permissions);

                    String cacheToken = UserPrefs.getInstance(getApplicationContext()).getTempUserAuthCode();
                    if (cacheToken != null && !cacheToken.equals("")) {
                        requestKeyAndFinish(cacheToken);
                        return;
                    }
                }
                reloadPermissions();
                clearAppState();
            }

            @Override
            public void onFail(String message) {
                clearAppState();
            }
        });
    }

    /**
     * Lays out the bottom bar and top buttons by the selected door's numeric user type. Types 0
     * and 1 get four buttons (history, users, background, door config) and the drawer. Type 2
     * keeps background and door config. Type 3 gets the period, help and website buttons, plus the
     * drawer only while the server token check passes. Other values leave the layout as it was.
     */
    private void applyUserTypeLayout() {
        PermissionRelatedDataModel model = getSelectedPermission();
        if (model == null) {
            return;
        }

        switch (model.getUserType()) {
            case 0:
                bottomBarLayout.setWeightSum(4);

                alarmTitleText.setVisibility(View.VISIBLE);

                accessEventButton.setVisibility(View.VISIBLE);
                thirdActionButton.setVisibility(View.VISIBLE);
                fourthActionButton.setVisibility(View.VISIBLE);
                doorConfigButton.setVisibility(View.VISIBLE);

                sixthActionButton.setVisibility(View.GONE);
                seventhActionButton.setVisibility(View.GONE);
                eighthActionButton.setVisibility(View.GONE);

                navigationLayout.setVisibility(View.VISIBLE);
                qrButton.setVisibility(View.VISIBLE);
                doorRegisterButton.setVisibility(View.VISIBLE);
                setTopIcon(0);

                break;
            case 1:
                bottomBarLayout.setWeightSum(4);

                alarmTitleText.setVisibility(View.VISIBLE);

                accessEventButton.setVisibility(View.VISIBLE);
                thirdActionButton.setVisibility(View.VISIBLE);
                fourthActionButton.setVisibility(View.VISIBLE);
                doorConfigButton.setVisibility(View.VISIBLE);

                sixthActionButton.setVisibility(View.GONE);
                seventhActionButton.setVisibility(View.GONE);
                eighthActionButton.setVisibility(View.GONE);

                navigationLayout.setVisibility(View.VISIBLE);
                qrButton.setVisibility(View.VISIBLE);
                doorRegisterButton.setVisibility(View.VISIBLE);
                setTopIcon(0);

                break;
            case 2:
                bottomBarLayout.setWeightSum(2);

                alarmTitleText.setVisibility(View.VISIBLE);

                accessEventButton.setVisibility(View.GONE);
                thirdActionButton.setVisibility(View.GONE);
                fourthActionButton.setVisibility(View.VISIBLE);
                doorConfigButton.setVisibility(View.VISIBLE);

                sixthActionButton.setVisibility(View.GONE);
                seventhActionButton.setVisibility(View.GONE);
                eighthActionButton.setVisibility(View.GONE);

                doorRegisterButton.setVisibility(View.GONE);
                qrButton.setVisibility(View.VISIBLE);
                doorRegisterButton.setVisibility(View.VISIBLE);
                setTopIcon(0);

                break;
            case 3:
                bottomBarLayout.setWeightSum(3);

                alarmTitleText.setVisibility(View.INVISIBLE);

                accessEventButton.setVisibility(View.GONE);
                thirdActionButton.setVisibility(View.GONE);
                fourthActionButton.setVisibility(View.GONE);
                doorConfigButton.setVisibility(View.GONE);

                sixthActionButton.setVisibility(View.VISIBLE);
                seventhActionButton.setVisibility(View.VISIBLE);
                eighthActionButton.setVisibility(View.VISIBLE);

                // Without a token, the top-right button becomes the exit icon (tag 1), which the
                // top-bar listener and logout2 read.
                if (ApiServer20.getInstance(this, AppTypeProvider.getAppType()).isTokenCheck()) {
                    setTopIcon(0);
                    qrButton.setVisibility(View.VISIBLE);
                    doorRegisterButton.setVisibility(View.VISIBLE);
                    navigationLayout.setVisibility(View.VISIBLE);
                } else {
                    setTopIcon(1);
                    qrButton.setVisibility(View.GONE);
                    doorRegisterButton.setVisibility(View.GONE);
                    navigationLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    //region door list view function.
    private void onDoorItemSelected(View v) {
        // Shows the tapped door and refreshes its link, closes the list and hides the bridge
        // status button. showDoorInfo has just left bridge mode, so the refresh always goes over
        // BLE.
        PermissionRelatedDataModel item = (PermissionRelatedDataModel) v.getTag();
        showDoorInfo(item);
        PermissionRelatedDataModel model = getSelectedPermission();
        refreshDoorState(model);
        doorLockListLayout.setVisibility(View.GONE);
        bridgeModeButton.setVisibility(bridgeCheckVisible ? View.VISIBLE : View.GONE);
    }
    //endregion

    private void fetchNfcId(long doorID) {
        // onCreate passes the user's id here. On success, the returned value is stored with
        // AuthSession.setSessionToken; failures are ignored.
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.requestNfcId(doorID, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestNfcId.Response result = (RequestNfcId.Response) data;
                if (result.getResultType() == ResultType.SUCCESS) {
                    String nfcId = result.getData();
                    AuthSession.setSessionToken(nfcId);
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * BLE-mode tap handler. With no link, or while still connecting, a tap starts a fresh
     * connection. While a lock, an open or a lock wait is running, the tap is ignored. LOCKED
     * sends unlock and OPENED sends lock, each shown as its transitional state. DISCONNECTING, set
     * by a tap on the connect animation, drops the link. PAUSING and NOT_AVAILABLE do nothing.
     */
    private void handleBleAction(DoorLockBle ble, PermissionRelatedDataModel model) {
        if (ble == null || model == null) {
            return;
        }

        String deviceBle = model.getBleMac();
        byte[] eKeyBytes = Utils.hexToByteArray(model.getEKey());
        long doorId = model.getDoorId();

        AppLogger.logVerbose("deviceBle = " + deviceBle);
        switch (connectionState) {
            case NOT_FOUND:
            case NOT_CONNECTED:
            case CONNECTING:
                connectAttempts = 0;
                doorLockBle.connect(deviceBle, eKeyBytes);
                break;
            case LOCKING:
                break;
            case OPENING:
                break;
            case LOCKED_WAIT:
                break;
            case LOCKED:
                ble.unlock(model.getBleMac(), 0);
                connectionState = DoorStatus.OPENING;
                runOnUiThread(notAvailableRunnable);
                break;
            case OPENED:
                ble.lock(model.getBleMac());
                connectionState = DoorStatus.LOCKING;
                runOnUiThread(notAvailableRunnable);
                break;
            case DISCONNECTING:
                connectionState = DoorStatus.NOT_CONNECTED;
                runOnUiThread(notAvailableRunnable);
                ble.disconnect(model.getBleMac());
                break;
        }
    }

    /**
     * Fetches server time for a type K lock. The Base64-decoded bytes wait in eKeyBytes until the
     * next door state report writes them to the lock. A failure leaves nothing to write.
     */
    private void loadServerTime() {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestServerEnv.Response result = (RequestServerEnv.Response) data;
                if (result.getResultType() == ResultType.SUCCESS) {
                    String serverTime = result.getData().getSvrTime();
                    eKeyBytes = Base64.decode(serverTime, Base64.DEFAULT);
                    AppLogger.logTrace("mSvrTime = " + EvsaToUtils.bytesToString(eKeyBytes));
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }
    /**
     * Set when the unpair prompt sends the user to Bluetooth settings, so the first focus gain
     * after returning skips the reconnect.
     */
    boolean returnedFromBluetoothSettings;
    /**
     * Bridge-mode tap handler. No state yet, not connected, or still connecting start a status
     * check. LOCKED sends an open and OPENED a close, each shown at once as its transitional
     * state. DISCONNECTING ends the pending bridge request. Every other state is ignored.
     */
    private void dispatchModelByState(PermissionRelatedDataModel selectedModel) {

        if (selectedModel == null) return;

        switch (connectionState) {
            case NOT_FOUND:
            case NOT_CONNECTED:
            case CONNECTING:
                startBridgeConnecting(selectedModel);
                break;
            case LOCKED:
                requestBridgeOpen(selectedModel);
                connectionState = DoorStatus.OPENING;
                this.runOnUiThread(connectFailedTask);
                break;
            case OPENED:
                requestBridgeClose(selectedModel);
                connectionState = DoorStatus.LOCKING;
                this.runOnUiThread(connectFailedTask);
                break;
            case DISCONNECTING:
                handleNullModelDisconnect(selectedModel);
                break;
        }
    }

    /**
     * Temporary-user path of applyAccessRestriction. A fresh key is stored in DoorCache, the
     * period is checked on the selected door, and only then is the tap carried out through
     * applyModelToDoor. An ended key shows the end message, whose button reloads the view and logs
     * out. A failed call does nothing.
     */
    private void requestKeyAndConnect(String authCode) {

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel model = res.getData();
                    DoorCache.addOrUpdateTempPermission(getApplicationContext(), model);

                    // 임시비번의 경우 사용 기간 제한 여부 검사
                    if (isOutsideAccessPeriod(getSelectedPermission())) {
                        connectionState = DoorStatus.NOT_AVAILABLE;
                        runOnUiThread(notAvailableRunnable);
                        return;
                    }
                    applyModelToDoor(doorLockBle, getSelectedPermission());
                } else {
                    showTempUserEndMessage(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shares lastClickTime with the other debounced handlers, so the end
                            // message cannot trigger twice within a second.
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            reloadMainView();
                            logout2();
                        }
                    });
                }
            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    /**
     * Carries out a tap in the current mode after the internet check. Offline, the banner shows
     * and the link is dropped instead.
     */
    private void applyModelToDoor(DoorLockBle doorLockBle, PermissionRelatedDataModel selectedModel) {

        if (!EvsaToUtils.isInternetReachable()) {
            //인터넷 접속 가능 여부 리턴
            bridgeLayout.setVisibility(View.VISIBLE);

            disconnectByMode(getSelectedPermission());
            return;
        }

        if (bridgeCheckVisible == false) {
            handleBleAction(doorLockBle, selectedModel);
        } else {
            dispatchModelByState(selectedModel);
        }
    }



    /**
     * Refreshes the temporary key, then shows its period from the reloaded permission. An ended
     * key gets the same end message as in requestKeyAndConnect.
     */
    private void requestKeyAndShowPeriod(String authCode) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel model = res.getData();
                    DoorCache.addOrUpdateTempPermission(getApplicationContext(), model);
                    // 사용기간 조회
                    reloadPermissions();
                    showPermissionPeriod();
                } else {
                    showTempUserEndMessage(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            reloadMainView();
                            logout2();
                        }
                    });
                }
            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    /**
     * Marks the strip entry whose overlay tag is this exact model object. Identity is used, so the
     * strip must have been built from the same objects as permissionList.
     */
    private void selectDoorItem(PermissionRelatedDataModel selectedModel) {
        if (selectedModel == null) return;

        for(ImageView imageView : doorImages) {
            if(selectedModel == (PermissionRelatedDataModel) imageView.getTag()) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used by loadDoorPermissions. It stores the refreshed key when one is granted, then reloads
     * and calls clearAppState whatever the result; a failed call only calls clearAppState.
     */
    private void requestKeyAndFinish(String authCode) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer20.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestTmpDoorKeyByAuthCode.Response res = (RequestTmpDoorKeyByAuthCode.Response) object;
                if (res.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel model = res.getData();
                    DoorCache.addOrUpdateTempPermission(getApplicationContext(), model);
                }

                reloadPermissions();
                clearAppState();
            }

            @Override
            public void onFail(String s) {
                clearAppState();
            }
        });
    }

    /**
     * Shows the temporary key's period as start ~ end, both to the minute.
     */
    private void showPermissionPeriod() {
        if (getSelectedPermission() == null) return;
        showTempUserPeriodDetail(String.format("%s ~ %s",
                EvsaToUtils.formatMillis(getSelectedPermission().getPeriodFr(), "yyyy-MM-dd HH:mm"),
                EvsaToUtils.formatMillis(getSelectedPermission().getPeriodTo(), "yyyy-MM-dd HH:mm")));
    }

    /**
     * Hides every selection mark; the drawer's register button uses it when the register view
     * opens.
     */
    private void hideAllDoorImages() {
        for (ImageView imageView : doorImages) {
            imageView.setVisibility(View.GONE);
        }
    }

    // 사용자의 도어 이미지 백그라운드 이미지/파일 경로 삭제
    private void clearSavedKeyData(long userId, long doorId) {
        // The stored URL and path are cleared only when the file was deleted, so a failed delete
        // keeps both.
        UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
        String path = userPrefs.getDoorBackFilePath(userId, doorId);
        if (EvsaToUtils.deleteImageFile(this, path)) {
            userPrefs.saveDoorBackUrl(userId, doorId, "");
            userPrefs.saveDoorBackFilePath(userId, doorId, "");
        }
    }

    /**
     * Calls startBleService on the bound service; skipped before binding.
     */
    private void restartBleService() {
        if (keyService == null) return;

        keyService.startBleService();
    }

    /**
     * Handles a lock result. A changed door state is shown through the BLE path. SUCCESS and
     * JAMMED each add an activity log entry, with the action time written as /Date(ms)/, so an
     * action time of 1234 gives /Date(1234)/. When isValidLogParams returns false, a debug message
     * is sent as well, and the entry is still inserted.
     */
    private void recordLockResult(PermissionRelatedDataModel selectedModel, ECommandResult command, DoorActionData action) {
        boolean isChanged = action.getDoorStateData().isChanged();
        AppLogger.logTrace(
                String.format(Locale.getDefault(),
                        "[%s] %s cmd=%s  %s %s %d\n locked=%b opened=%b lowBattery=%b isChange=%b rssi=%d\n",
                        SimpleDateFormat.getTimeInstance().format(System.currentTimeMillis()),
                        selectedModel.getBleMac(),
                        EDoorCommand.DOOR_LOCK,
                        command,
                        SimpleDateFormat.getDateTimeInstance().format(action.getActionTime()),
                        action.getDuration(),
                        action.getDoorStateData().isLocked(),
                        action.getDoorStateData().isOpened(),
                        action.getDoorStateData().isLowBattery(),
                        isChanged,
                        action.getDoorStateData().getRssi()));

        if (isChanged) {
            setLockState(action.getDoorStateData());

            updateDoorStatus(action.getDoorStateData());
        }

        // 성공 또는 JAMMED 인 경우만 로그 기록
        if (command == ECommandResult.SUCCESS || command == ECommandResult.JAMMED) {
            long userId = selectedModel.getUserId();
            String userName = selectedModel.getUserName();
            String applyDate = String.format(Locale.US, "/Date(%d)/", action.getActionTime());

            int action1 = command == ECommandResult.SUCCESS ? ActionType.LOCKED : ActionType.LOCKED_JAMMED;
            long doorId = selectedModel.getDoorId();
            String doorLockName = selectedModel.getDoorName();
            String mtMac = selectedModel.getBleMacSrc();
            String localeLanguage = EvsaToUtils.getLocaleLanguage(getApplicationContext());
            ActivityLogSender sender = ActivityLogSender.getInstance(this, userId);
            if (!sender.isValidLogParams(action1, mtMac)) {

                //파라미터 체크해서 로그 내용이 없으면 전송함
                SmartEvsaToAction.sendDebugMessage(this,
                        selectedModel.getUserId(),
                        "MainActivity parameterCheck lock " + " action:" + action1 + " mtMac:" + mtMac
                );
            }
            sender.insertActivityLog(userId, userName, applyDate, action1, doorId, doorLockName, mtMac, localeLanguage);
        }
    }

    // Uri를 해석해서 만든 파일명으로 이미지 파일 존재 검사
    private void savePhotoForDoor(long userId, long doorId, String path, Bitmap b) {
        Uri uri = Uri.parse(path);
        File file = new File(uri.getPath());
        String name = file.getName();

        if (EvsaToUtils.imageFileExists(this, name)) {
            // 같은 이름의 파일이 있으면 기존 파일을 유지한다.
            return;
        }

        EvsaToUtils.saveBitmapFile(this, b, name);
    }

    /**
     * Reaches only receivers registered with LocalBroadcastManager for the action
     * "SmartEvsaToStop".
     */
    private void sendStopServiceBroadcast() {
        Intent stopIntent = new Intent(getApplicationContext(), KService.class);
        stopIntent.setAction("SmartEvsaToStop");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(stopIntent);
    }

    // Uri를 해석해서 만든 파일명으로 이미지 파일 존재 검사
    private void savePhotoFile(String path, Bitmap b) {
        // The name is the last path segment of the URL, the same name loadBitmapFromUri looks for;
        // a URL path ending in bg/abc.png saves as abc.png.
        Uri uri = Uri.parse(path);
        File file = new File(uri.getPath());
        String name = file.getName();

        if (EvsaToUtils.imageFileExists(this, name)) {
            // 같은 이름의 파일이 있으면 기존 파일을 유지한다.
            return;
        }

        EvsaToUtils.saveBitmapFile(this, b, name);
    }

    /**
     * Calls pauseBleService on the bound service; onServiceConnected calls it once the binding is
     * ready.
     */
    private void restartKeyService() {
        if (keyService == null) {
            return;
        }

        keyService.pauseBleService();
    }

    /**
     * Request code 1 returns the picked image to onActivityResult.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(intent, 1);
    }

    /**
     * Stops the running frame animation and clears the view's background, so the next updater sets
     * a fresh one.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }

        animationImageView.setBackground(null);
    }

    /**
     * Starts the camera with an output file in the external Pictures/imageSample folder, named
     * tmp_ plus the current milliseconds. The path is kept in capturedImagePath for
     * handleCapturedImage, and the content URI comes from this app's FileProvider. From API 24,
     * both URIs are granted read and write to the two named camera packages. Request code 0
     * returns the photo to onActivityResult.
     */
    private void launchCameraCapture() {
        String filename = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        String storage = Environment.getExternalStorageDirectory().getPath();
        File tempFile = new File(storage + "/Pictures", "imageSample");
        File saveFile = new File(tempFile, filename);
        if(!tempFile.exists()) {
            tempFile.mkdirs();
        }
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName()  + ".provider", saveFile);
        capturedImagePath = saveFile.getPath();

        if (Build.VERSION.SDK_INT >= 24) {
            grantUriPermission("com.android.camera", Uri.parse(capturedImagePath), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission("com.android.camera", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", Uri.parse(capturedImagePath), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 20, the camera is told to write to that URI; at 19 and below no output location
        // is given.
        if (Build.VERSION.SDK_INT > 19) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Same call as restartKeyService. onResume uses it, and it does nothing until the binding is
     * up.
     */
    private void refreshKeyService() {
        if (keyService == null) {
            return;
        }

        keyService.pauseBleService();
    }

    /**
     * Same dialog as showActionDialog; the add-door image opens it.
     */
    private void showImageOptionsDialog() {
        actionDialog = new DoorRegisterChoiceDialog(this, actionClickListener, cancelClickListener);
        actionDialog.show();
    }

    /**
     * Reads a picked image and uploads it as the door background. URIs with the photos content
     * prefix go through loadDoorHomeBackImage, which first copies the stream to a private file.
     * Other URIs are read from their path, with Exif rotation. Without a selected door, nothing is
     * uploaded.
     */
    private void handlePickedImage(Intent pickedImageIntent) {

        byte[] tabletImageBytes = null;
        Uri imageUri = pickedImageIntent.getData();
        if (imageUri == null) {
            return;
        }

        // google photo 콘텐츠는 별도로 읽음
        String uri = imageUri.toString();
        if (uri.startsWith("content://com.google.android.apps.photos.content")) {
            tabletImageBytes =  loadDoorHomeBackImage(imageUri);
        } else {
            tabletImageBytes = readRotatedImageBytes(imageUri);
        }
        if (getSelectedPermission() == null) return;

        uploadDoorImage(getSelectedPermission().getUserId(), getSelectedPermission().getDoorId(), tabletImageBytes);
    }

    private void showDateTimeRestrictionDialog() {
        // 시간체크
        DialogInterface.OnClickListener btnDateOKListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                //dateTimeSettings
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };

        DialogInterface.OnClickListener btnDateCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();
            }
        };

        new AlertDialog.Builder(MainActivity.this)
                .setTitle(getString(R.string.main_restrict_user_time_check_msg))
                .setNeutralButton(getString(R.string.main_restrict_user_time_check_send), btnDateOKListener)
                .setNegativeButton(getString(R.string.main_restrict_user_time_check_cancel), btnDateCancelListener)
                .show();
    }

    /**
     * Reads the photo taken by launchCameraCapture. The first decode reads only the bounds, and
     * the second decodes at a quarter of each side. The bitmap is rotated by its Exif orientation
     * and uploaded for the selected door. An Exif read error is printed, and nothing is uploaded.
     */
    private void handleCapturedImage() {
        try {            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(capturedImagePath, options);
            options.inSampleSize = 4; options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(capturedImagePath, options);

            ExifInterface exif = new ExifInterface((capturedImagePath));
            //1. 회전 각도 저장
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = exifToDegrees(exifOrientation);

            //2.적용 각도
            bitmap = BitmapUtils.rotateBitmap(bitmap, degrees);
            if (getSelectedPermission() == null) return;
            byte[] tabletImageBytes = BitmapUtils.bitmapToBytes(bitmap);
            uploadDoorImage(getSelectedPermission().getUserId(), getSelectedPermission().getDoorId(), tabletImageBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 600 selects the door of the new key in onActivityResult.
     */
    private void openTempUserKeyRegister() {
        Intent couponIntent = new Intent(getApplicationContext(), TempUserKeyRegisterActivity.class);
        couponIntent.setAction("ResultCall");
        startActivityForResult(couponIntent, 600);
    }

    /**
     * Wires the add-door image to the QR or serial choice dialog, with the shared 1-second tap
     * window.
     */
    private void initRegisterViews() {
        addDoorButton = (ImageButton) findViewById(R.id.door_register_img);
        addDoorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showImageOptionsDialog();
            }
        });
        doorListOverlayLayout = (RelativeLayout) findViewById(R.id.door_register_layout);
    }

    private void handleThumbnailIntent(Intent thumbnailIntent) {
        Bundle extras = thumbnailIntent.getExtras();
        if (extras == null) {
            return;
        }
        Bitmap bitmap = (Bitmap) extras.get("data");

        if (getSelectedPermission() == null) return;
        byte[] tabletImageBytes = BitmapUtils.bitmapToBytes(bitmap);
        byte[] uploadedBytes = EvsaToUtils.downscaleImageBytes(tabletImageBytes, 0);
        uploadDoorImage(getSelectedPermission().getUserId(), getSelectedPermission().getDoorId(), uploadedBytes);
    }


    private void removeBluetoothBond(BluetoothDevice bleDevice) {
        try {
            Method m = bleDevice.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(bleDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the frame animation set by updateDoorButtonState. Only a lock or an open schedules
     * pollRunnable; a connect waits for the connection callbacks to end it.
     */
    private void startLoadingAnimation(ImageView animationImageView1) {
        loadingAnimation = (AnimationDrawable) animationImageView1.getBackground();
        loadingAnimation.start();

        // 연결 중이 아니고 F 타입 모델이 아닌 경우 1600, 그 외 2700
        int delay = 2700;
        if (pendingAction != PendingAction.CONNECTING && getSelectedPermission() != null
                && !DeviceModelUtil.isTypeF(getSelectedPermission().getDoorLockModel())) {
            delay = 1600;
        }

        switch (pendingAction) {
            case LOCKING:
            case OPENING:
                handler.postDelayed(pollRunnable, delay);
                break;
            case CONNECTING:
                break;
        }
    }

    /**
     * Asks the user to unpair the lock. The button opens Bluetooth settings when some app handles
     * them, and sets the flag so the next focus gain skips one reconnect; then clearUserData runs.
     */
    private void showUnpairedConfirmDialog() {

        showAlertDialog(getString(R.string.main_register_unpaired_confirm_msg),
                MessageType.WARRING,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }

                        returnedFromBluetoothSettings = true;
                        clearUserData();
                    }
                });
    }

    /**
     * Unlock twin of recordLockResult. A SUCCESS or JAMMED unlock is also recorded with
     * ProximityScanner.recordSeen for the door's MAC.
     */
    private void recordUnlockResult(PermissionRelatedDataModel selectedModel, ECommandResult command, DoorActionData action) {
        boolean isChanged = action.getDoorStateData().isChanged();
        AppLogger.logTrace(
                String.format(Locale.getDefault(),
                        "[%s] %s cmd=%s  %s %s %d\n locked=%b opened=%b lowBattery=%b isChange=%b rssi=%d\n",
                        SimpleDateFormat.getTimeInstance().format(System.currentTimeMillis()),
                        selectedModel.getBleMac(),
                        EDoorCommand.DOOR_UNLOCK,
                        command,
                        SimpleDateFormat.getDateTimeInstance().format(action.getActionTime()),
                        action.getDuration(),
                        action.getDoorStateData().isLocked(),
                        action.getDoorStateData().isOpened(),
                        action.getDoorStateData().isLowBattery(),
                        isChanged,
                        action.getDoorStateData().getRssi()));

        if (isChanged) {
            setLockState(action.getDoorStateData());
            updateDoorStatus(action.getDoorStateData());
        }

        // 성공 또는 JAMMED 인 경우만 로그 기록
        if (command == ECommandResult.SUCCESS
                || command == ECommandResult.JAMMED) {

            long userId = selectedModel.getUserId();
            String userName = selectedModel.getUserName();
            String applyDate = String.format(Locale.US, "/Date(%d)/", action.getActionTime());

            int action1 = command == ECommandResult.SUCCESS ? ActionType.UNLOCKED : ActionType.UNLOCKED_JAMMED;
            long doorId = selectedModel.getDoorId();
            String doorLockName = selectedModel.getDoorName();
            String mtMac = selectedModel.getBleMacSrc();
            String localeLanguage = EvsaToUtils.getLocaleLanguage(getApplicationContext());
            ActivityLogSender sender = ActivityLogSender.getInstance(this, userId);
            if (!sender.isValidLogParams(action1, mtMac)) {

                //파라미터 체크해서 로그 내용이 없으면 전송함
                SmartEvsaToAction.sendDebugMessage(this,
                        selectedModel.getUserId(),
                        "MainActivity parameterCheck unlock " + " action:" + action1 + " mtMac:" + mtMac
                );
            }
            sender.insertActivityLog(userId, userName, applyDate, action1, doorId, doorLockName, mtMac, localeLanguage);

            ProximityScanner.recordSeen(mtMac);
        }
    }

    /**
     * Bridge-path animation start. Unlike startLoadingAnimation, no timeout is scheduled; bridge
     * answers, the polling budget or bridgeActionTimeout end it.
     */
    private void startImageAnimation(ImageView animationImageView1) {
        loadingAnimation = (AnimationDrawable) animationImageView1.getBackground();
        loadingAnimation.start();
    }


    /**
     * Bridge path: refreshes the alarms, checks access, shows the checking text and the current
     * state, then dispatches on connectionState.
     */
    private void refreshDoorStatus(PermissionRelatedDataModel selectedModel) {
        if (selectedModel == null) return;

        applyDoorSettings(selectedModel);

        if (applyAccessRestriction(selectedModel)) {
            return;
        }

        bridgeModeButton.setText(R.string.main_door_status_last_checking);
        this.runOnUiThread(connectFailedTask);

        dispatchModelByState(selectedModel);
    }

    private ImageView serverConnectFailCloseImage;

    private LinearLayout alarmDoorOpenLayout;

    private Button alarmFavoritesButton;

    private Runnable delayedTask;

    /**
     * BLE-mode button image by state. States not listed (connecting, locking, opening,
     * disconnecting) keep the current image under the animation. Here, only LOCKED enables the
     * button and only LOCKED_WAIT disables it.
     */
    private void updateDoorMotionIcon(DoorStatus doorStatus) {
        switch (doorStatus) {
            case NOT_FOUND:
            case NOT_CONNECTED:
                doorActionButton.setBackgroundResource(R.drawable.main_door_motion_default);
                break;
            case NOT_AVAILABLE:
                doorActionButton.setBackgroundResource(R.drawable.main_door_motion_default);
                break;
            case LOCKED:
                doorActionButton.setBackgroundResource(R.drawable.main_door_locking_13);
                doorActionButton.setEnabled(true);
                break;
            case OPENED:
                doorActionButton.setBackgroundResource(R.drawable.main_door_opening_13);
                break;
            case PAUSING:
                doorActionButton.setBackgroundResource(R.drawable.main_door_motion_default);
                break;
            case LOCKED_WAIT:
                doorActionButton.setBackgroundResource(R.drawable.main_door_locking_13);
                doorActionButton.setEnabled(false);
                break;
        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered; that is printed only in debug
     * builds, and the field is cleared either way.
     */
    private void unregisterStateReceiver() {
        if (stateChangeReceiver != null) {
            try {
                unregisterReceiver(stateChangeReceiver);
            } catch (Exception exception) {
                if (BaseApplication.isDebuggable)
                    exception.printStackTrace();
            }
            stateChangeReceiver = null;
        }
    }

    /**
     * 0 calls resetUiState; any other value, such as the door count from syncServiceWithDoorList,
     * calls refreshAll.
     */
    private void setServiceMode(int mode) {
        if (keyService == null) return;
        if (mode == 0) {
            keyService.resetUiState();
        } else {
            keyService.refreshAll();
        }
    }

    /**
     * Bridge-mode button image: every listed state uses the same image, and only LOCKED and
     * LOCKED_WAIT change whether the button is enabled.
     */
    private void updateDoorBridgeIcon(DoorStatus doorStatus) {
        switch (doorStatus) {
            case NOT_FOUND:
            case NOT_CONNECTED:
                doorActionButton.setBackgroundResource(R.drawable.main_door_bridge_default);
                break;
            case NOT_AVAILABLE:
                doorActionButton.setBackgroundResource(R.drawable.main_door_bridge_default);
                break;
            case LOCKED:
                doorActionButton.setBackgroundResource(R.drawable.main_door_bridge_default);
                doorActionButton.setEnabled(true);
                break;
            case OPENED:
                doorActionButton.setBackgroundResource(R.drawable.main_door_bridge_default);
                break;
            case PAUSING:
                doorActionButton.setBackgroundResource(R.drawable.main_door_bridge_default);
                break;
            case LOCKED_WAIT:
                doorActionButton.setBackgroundResource(R.drawable.main_door_bridge_default);
                doorActionButton.setEnabled(false);
                break;
        }
    }

    /**
     * Sends the device token, OS and app versions and the device maker and model to the server.
     * Without a stored token, it fetches one from Firebase, stores it and calls itself again, so
     * the upload runs once the token exists. The server's answer is not acted on.
     */
    private void uploadAppInfo() {
        final String deviceToken = UserPrefs.getInstance(this.getApplicationContext()).getDeviceToken();
        if (deviceToken.equals("")) {
            // No stored token yet: fetch it, store it and upload again
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult rVar) {
                    UserPrefs.getInstance(MainActivity.this.getApplicationContext()).setDeviceToken(rVar.getToken());
                    MainActivity.this.uploadAppInfo();
                }
            });
            return;
        }
        AppLogger.logVerbose("DeviceToken = " + deviceToken);
        String osver = Build.VERSION.RELEASE;
        String appver = UserPrefs.getInstance(this.getApplicationContext()).getVersionName();
        String manufacture = Build.MANUFACTURER;
        String model = Build.MODEL;
        UpdateAppInfoData data = new UpdateAppInfoData();
        data.setDeviceToken(deviceToken);
        data.setOsVer(osver);
        data.setAppVer(appver);
        data.settManuf(manufacture);
        data.settModel(model);
        ApiServer20 server20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        server20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        server20.updateAppInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                UpdateAppInfo.Response response = (UpdateAppInfo.Response) obj;
                ResultType resultType = response.getResultType();
                ResultType resultType2 = ResultType.SUCCESS;
            }

            @Override
            public void onFail(String str) {
            }
        });
    }

    /**
     * Looks up the home views and attaches their listeners. Several views get a listener twice;
     * the later one replaces the earlier, as the inline notes say.
     */
    private void initViews() {
        this.qrButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        this.qrButton.setOnClickListener(this.menuClickListener);
        this.headerLayout = (RelativeLayout) findViewById(R.id.top_menu_bar);
        this.titleText = (TextView) findViewById(R.id.top_menu_title);
        // This top-bar button toggles bridge mode, and its image shows the current mode.
        this.backButton = (ImageButton) findViewById(R.id.top_menu_right_bridge_button);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.toggleBridgeMode();
            }
        });
        this.topMenuRightButton = (ImageButton) findViewById(R.id.top_menu_right_button);
        this.topMenuRightButton.setOnClickListener(this.menuClickListener);
        this.dimOverlay = findViewById(R.id.top_margin_view);
        this.backgroundImage = (ImageView) findViewById(R.id.main_background_img);
        this.doorLockListLayout = (FrameLayout) findViewById(R.id.main_doorlock_list);
        this.doorLockListLayout.setVisibility(View.GONE);
        this.contentLayout = (LinearLayout) findViewById(R.id.main_doorlock_list_items_layout);
        this.contentLayout.removeAllViews();
        this.doorActionInfoLayout = (RelativeLayout) findViewById(R.id.door_action_info_layout);
        this.statusBackground = (ImageView) findViewById(R.id.main_door_status_01_img);
        this.doorStatus02Image = (ImageView) findViewById(R.id.main_door_status_02_img);
        this.connectingText = (TextView) findViewById(R.id.main_door_status_02_text);
        this.doorStatusText = (TextView) findViewById(R.id.main_door_status_text);
        this.actionButtonBackground = (ImageView) findViewById(R.id.main_door_action_view_img);
        this.animationImageView = (ImageView) findViewById(R.id.main_door_motion_img);
        this.doorActionButton = (ImageButton) findViewById(R.id.main_door_action_btn);
        this.alarmTitleText = (TextView) findViewById(R.id.main_door_location_text);
        this.alarmLayout = (RelativeLayout) findViewById(R.id.main_alarm_layout);
        this.alarmDateTimeButton = (Button) findViewById(R.id.main_alarm_automatic_date_time_btn);
        this.bridgeModeButton = (Button) findViewById(R.id.main_door_bridge_status_check_btn);
        this.bridgeModeButton.setVisibility(this.bridgeCheckVisible ? View.VISIBLE : View.GONE);
        // The status button rechecks only from NOT_CONNECTED, LOCKED or OPENED, so a tap while a
        // check is running starts no second request.
        this.bridgeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.connectionState == DoorStatus.NOT_CONNECTED
                        || MainActivity.this.connectionState == DoorStatus.LOCKED
                        || MainActivity.this.connectionState == DoorStatus.OPENED) {
                    MainActivity.this.startBridgeConnecting(MainActivity.this.getSelectedPermission());
                }
            }
        });
        this.bridgeUsingLayout = (LinearLayout) findViewById(R.id.main_alarm_bridge_using_layout);
        this.bridgeImage = (ImageView) findViewById(R.id.main_alarm_bridge_using_img);
        this.bridgeImage.setBackgroundResource(R.drawable.main_alarm_bridge_ani);
        this.lowBatteryLayout = (LinearLayout) findViewById(R.id.main_alarm_low_battery_layout);
        this.lowBatteryImage = (ImageView) findViewById(R.id.main_alarm_low_battery_img);
        this.lowBatteryImage.setBackgroundResource(R.drawable.main_alarm_ico_low_battery_ani);
        this.gpsButton = (Button) findViewById(R.id.main_alarm_gps_off_btn);
        this.alarmWifiOffButton = (Button) findViewById(R.id.main_alarm_wifi_off_btn);
        this.alarmMobileOffButton = (Button) findViewById(R.id.main_alarm_mobile_off_btn);
        this.bleOffButton = (Button) findViewById(R.id.main_alarm_ble_off_btn);
        this.doorConnectNotPossibleButton = (Button) findViewById(R.id.main_alarm_door_connect_not_possible_btn);
        this.alarmTempUserButton = (Button) findViewById(R.id.main_alarm_temp_user_btn);
        this.lowBatteryLayout = (LinearLayout) findViewById(R.id.main_alarm_low_battery_layout);
        this.lowBatteryImage = (ImageView) findViewById(R.id.main_alarm_low_battery_img);
        this.lowBatteryImage.setBackgroundResource(R.drawable.main_alarm_ico_low_battery_ani);
        this.alarmOffButton = (Button) findViewById(R.id.main_alarm_off_btn);
        this.alarmRestrictionButton = (Button) findViewById(R.id.main_alarm_restriction_btn);
        this.alarmUserPauseLayout = (LinearLayout) findViewById(R.id.main_alarm_user_pause_layout);
        this.alarmUserPauseImage = (ImageView) findViewById(R.id.main_alarm_user_pause_img);
        this.alarmUserPauseImage.setBackgroundResource(R.drawable.main_alarm_ico_user_pause_ani);
        this.alarmDoorOpenLayout = (LinearLayout) findViewById(R.id.main_alarm_door_open_layout);
        this.alarmDoorOpenImage = (ImageView) findViewById(R.id.main_alarm_door_open_img);
        this.alarmDoorOpenImage.setBackgroundResource(R.drawable.main_alarm_ico_door_open_ani);
        this.doorConnectPossibleButton = (Button) findViewById(R.id.main_alarm_door_connect_possible_btn);
        this.alarmSmartOpenButton = (Button) findViewById(R.id.main_alarm_smart_open_btn);
        this.alarmMagicTouchButton = (Button) findViewById(R.id.main_alarm_magic_touch_btn);
        this.alarmFavoritesButton = (Button) findViewById(R.id.main_alarm_favorites_btn);
        this.alarmOnButton = (Button) findViewById(R.id.main_alarm_on_btn);
        this.alarmDateTimeButton.setOnClickListener(this.alarmClickListener);
        this.bridgeImage.setOnClickListener(this.alarmClickListener);
        this.gpsButton.setOnClickListener(this.alarmClickListener);
        this.alarmWifiOffButton.setOnClickListener(this.alarmClickListener);
        this.alarmMobileOffButton.setOnClickListener(this.alarmClickListener);
        this.bleOffButton.setOnClickListener(this.alarmClickListener);
        this.lowBatteryImage.setOnClickListener(this.alarmClickListener);
        this.doorConnectNotPossibleButton.setOnClickListener(this.alarmClickListener);
        this.alarmTempUserButton.setOnClickListener(this.alarmClickListener);
        this.alarmOffButton.setOnClickListener(this.alarmClickListener);
        this.alarmUserPauseImage.setOnClickListener(this.alarmClickListener);
        this.alarmDoorOpenImage.setOnClickListener(this.alarmClickListener);
        this.doorConnectPossibleButton.setOnClickListener(this.alarmClickListener);
        this.alarmSmartOpenButton.setOnClickListener(this.alarmClickListener);
        this.alarmMagicTouchButton.setOnClickListener(this.alarmClickListener);
        this.alarmFavoritesButton.setOnClickListener(this.alarmClickListener);
        this.alarmOnButton.setOnClickListener(this.alarmClickListener);
        this.bottomBarLayout = (LinearLayout) findViewById(R.id.main_menu_layout);
        this.accessEventButton = (Button) findViewById(R.id.main_menu_access_event_btn);
        this.thirdActionButton = (Button) findViewById(R.id.main_menu_user_mgt_btn);
        this.fourthActionButton = (Button) findViewById(R.id.main_menu_home_background_btn);
        this.doorConfigButton = (Button) findViewById(R.id.main_menu_door_config_btn);
        this.sixthActionButton = (Button) findViewById(R.id.main_menu_temp_user_period_btn);
        this.seventhActionButton = (Button) findViewById(R.id.main_menu_temp_user_help_btn);
        this.seventhActionButton.setOnClickListener(this.helpClickListener);
        this.eighthActionButton = (Button) findViewById(R.id.main_menu_evsato_btn);
        this.eighthActionButton.setOnClickListener(this.helpClickListener);
        this.navigationLayout = (RelativeLayout) findViewById(R.id.main_navigation_layout);
        // Server-failure banner shown by the offline checks; its close image hides it again.
        this.bridgeLayout = (LinearLayout) findViewById(R.id.guide_server_connect_fail_layout);
        this.serverConnectFailCloseImage = (ImageView) findViewById(R.id.guide_server_connect_fail_close);
        this.serverConnectFailCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.bridgeLayout.setVisibility(View.GONE);
            }
        });
        // A view keeps only its last click listener, so this replaces the menuClickListener given
        // to topMenuRightButton above.
        this.topMenuRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, the banner shows and the link drops, whatever the list state.
                if (!EvsaToUtils.isInternetReachable()) {
                    MainActivity.this.bridgeLayout.setVisibility(View.VISIBLE);
                    MainActivity.this.disconnectByMode(MainActivity.this.getSelectedPermission());
                } else if (MainActivity.this.doorLockListLayout.getVisibility() == View.VISIBLE) {
                    // Closing the list refreshes the link, unless the register view covers the
                    // screen.
                    MainActivity.this.doorLockListLayout.setVisibility(View.GONE);
                    if (MainActivity.this.doorListOverlayLayout.getVisibility() != View.VISIBLE)
                        MainActivity.this.refreshDoorState(MainActivity.this.getSelectedPermission());
                } else if ((Integer) MainActivity.this.topMenuRightButton.getTag() == 0) {
                    // Opening the list drops the link while a door is shown. With the exit icon
                    // (tag 1), the else branch clears the service session and closes the screen.
                    MainActivity.this.doorLockListLayout.setVisibility(View.VISIBLE);
                    if (MainActivity.this.doorListOverlayLayout.getVisibility() != View.VISIBLE)
                        MainActivity.this.disconnectByMode(MainActivity.this.getSelectedPermission());
                } else {
                    MainActivity.this.stopServiceAndFinish();
                }
            }
        });

        this.accessEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.openDoorHistory(view.getContext());
            }
        });
        this.thirdActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EvsaToUtils.isInternetReachable()) {
                    MainActivity.this.bridgeLayout.setVisibility(View.VISIBLE);
                    MainActivity.this.disconnectByMode(MainActivity.this.getSelectedPermission());
                    return;
                }
                Intent intent = new Intent(view.getContext(), DoorUserMgtActivity.class);
                intent.putExtra("CurrentDoor", MainActivity.this.getSelectedPermission());
                intent.putExtra("UserModel", MainActivity.this.currentUser);
                // Code 300: onActivityResult then selects the favorite door.
                MainActivity.this.startActivityForResultNoAnimation(intent, 300);
            }
        });

        this.fourthActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EvsaToUtils.isInternetReachable()) {
                    MainActivity.this.bridgeLayout.setVisibility(View.VISIBLE);
                    MainActivity.this.disconnectByMode(MainActivity.this.getSelectedPermission());
                    return;
                }
                MainActivity.this.showPhotoSourceDialog();
            }
        });
        this.doorConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EvsaToUtils.isInternetReachable()) {
                    MainActivity.this.bridgeLayout.setVisibility(View.VISIBLE);
                    MainActivity.this.disconnectByMode(MainActivity.this.getSelectedPermission());
                    return;
                }
                Intent intent = new Intent(view.getContext(), DoorLockConfigActivity.class);
                intent.putExtra("CurrentDoor", MainActivity.this.getSelectedPermission());
                intent.putExtra("DoorAlarmData", MainActivity.this.doorAlarmState);
                // Code 100: a deleted door makes onActivityResult drop the selection and fall
                // back.
                MainActivity.this.startActivityForResultNoAnimation(intent, 100);
            }
        });
        this.sixthActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - MainActivity.this.lastClickTime < 1000L)
                    return;
                MainActivity.this.lastClickTime = SystemClock.elapsedRealtime();
                PermissionRelatedDataModel permissionRelatedDataModel = MainActivity.this.getSelectedPermission();
                if (permissionRelatedDataModel == null)
                    return;
                MainActivity.this.requestKeyAndShowPeriod(permissionRelatedDataModel.getTempUserAuthCode());
            }
        });
        this.animationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.logTrace("mDoorMotionImg click");
                // A tap on the connect animation cancels it. The state becomes DISCONNECTING,
                // which handleBleAction or dispatchModelByState turns into a disconnect.
                if (MainActivity.this.connectionState == DoorStatus.CONNECTING) {
                    MainActivity.this.connectionState = DoorStatus.DISCONNECTING;
                    EvsaToUtils.vibrateDevice(view.getContext());
                    if (MainActivity.this.applyAccessRestriction(MainActivity.this.getSelectedPermission()))
                        return;
                    MainActivity.this.applyModelToDoor(MainActivity.this.doorLockBle, MainActivity.this.getSelectedPermission());
                }
            }
        });
        this.doorActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.logTrace("mDoorActionBtn click");
                EvsaToUtils.vibrateDevice(view.getContext());
                if (MainActivity.this.applyAccessRestriction(MainActivity.this.getSelectedPermission()))
                    return;
                MainActivity.this.applyModelToDoor(MainActivity.this.doorLockBle, MainActivity.this.getSelectedPermission());
            }
        });
        // This replaces the alarmClickListener set on alarmUserPauseImage above, so taps open the
        // user pause alarm instead.
        this.alarmUserPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.getSelectedPermission() == null)
                    return;
                MainActivity.this.showUserPauseAlarm(MainActivity.this.getSelectedPermission().getUserName());
            }
        });
        this.alarmRestrictionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.getSelectedPermission() == null)
                    return;
                String userName = MainActivity.this.getSelectedPermission().getUserName();
                String period = String.format("%s ~ %s", EvsaToUtils.formatMillis(MainActivity.this.getSelectedPermission().getPeriodFr(), "yyyy-MM-dd"), EvsaToUtils.formatMillis(MainActivity.this.getSelectedPermission().getPeriodTo(), "yyyy-MM-dd"));
                String weekday = MainActivity.this.formatWeekdays(MainActivity.this.getSelectedPermission().getAccessWeek());
                // Allowed time is packed as HHmmHHmm (start and end)
                String time = String.format(Locale.US, "%08d", Integer.valueOf(MainActivity.this.getSelectedPermission().getAllowedTime()));
                // Example: an allowed time of 9001800 pads to 09001800 and reads 09:00 ~ 18:00.
                String time2 = time.substring(0, 2) + ":" + time.substring(2, 4) + " ~ " + time.substring(4, 6) + ":" + time.substring(6, 8);
                MainActivity.this.showRestrictionAlarm(userName, period, weekday, time2);
            }
        });
        // This replaces the alarmClickListener set on alarmTempUserButton above.
        this.alarmTempUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.showTempUserAlarm();
            }
        });
    }

    /**
     * Passes the door count to setServiceMode when the app leaves the foreground; a missing list
     * counts as 0.
     */
    private void syncServiceWithDoorList() {
        if (getPermissionModels() == null) {
            setServiceMode(0);
            return;
        }
        setServiceMode(getPermissionModels().size());
    }

    /**
     * Updates only the low-battery and door-open flags, keeps the rest, and redraws the alarms.
     */
    private void updateDoorStatus(DoorStateData data) {
        if (data == null) return;
        if (doorAlarmState == null)
            doorAlarmState = new com.quavolio.evsato.data.DoorOptions();
        doorAlarmState.setLowBattery(data.isLowBattery());
        doorAlarmState.setDoorOpen(data.isOpened());
        refreshDoorView();
    }
    protected ImageView doorImageView;
    private Runnable delayedRunnable;

    /**
     * Uploads the door background. The selected model takes the new URL before any branch, so the
     * rebuilt strip shows the new image. An empty URL restores the default background and deletes
     * the saved file. Uploaded bytes are decoded, saved under the URL's name and shown. With no
     * bytes, the saved or downloaded image is used. Both callbacks end in clearAppState.
     */
    private void uploadDoorImage(long id, long originId, byte[] bytes) {
        logoutAndRestart();
        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer.setLogSaveFile(com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer.updateDoorImage(id, originId, bytes, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(final Object object) {
                ImageUploadResponse response = (ImageUploadResponse) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    String imageUrl = response.getData();

                    if (getSelectedPermission() != null) {
                        getSelectedPermission().setDoorBgUrl(imageUrl);
                    }
                    if (imageUrl.equals("")) {
                        clearSavedKeyData(id, originId);
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
                        setBackgroundBitmap(bitmap);
                        refreshDoorList(permissionList);
                    } else if (bytes != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        savePhotoFile(imageUrl, bitmap);
                        setBackgroundBitmap(bitmap);
                        refreshDoorList(permissionList);
                    } else {
                        Bitmap bitmap = loadBitmapFromUri(imageUrl);
                        if (bitmap == null) {
                            loadDoorImage(imageUrl, null);
                        } else {
                            setBackgroundBitmap(bitmap);
                        }
                        refreshDoorList(permissionList);
                    }
                    showHomeTitleMessage();
                }
                clearAppState();
            }

            @Override
            public void onFail(final String message) {
                clearAppState();
            }
        });
    }

    /**
     * Fills doorAlarmState from the door's permission and the phone's current radios, then redraws
     * the alarms on the UI thread. Low battery and door open start false until a door state
     * arrives.
     */
    private void applyDoorSettings(PermissionRelatedDataModel selectedPermission) {
        if (selectedPermission == null) {
            return;
        }

        if (doorAlarmState == null) {
            doorAlarmState = new com.quavolio.evsato.data.DoorOptions();
        }

        doorAlarmState.setBridgeLink(bridgeAccess);

        // GPS-off is considered only when smart-open config is enabled for this door; otherwise it
        // is forced off.
        if (com.quavolio.evsato.data.UserPrefs.getInstance(this).getDoorSmartOpenConfig(selectedPermission.getDoorId()).isEnabled()) {
            doorAlarmState.setGpsOff(EvsaToUtils.isGpsDisabled(this));
        } else {
            doorAlarmState.setGpsOff(false);
        }

        doorAlarmState.setWifiOff(EvsaToUtils.isWifiDisabled(this));

        doorAlarmState.setMobileOff(EvsaToUtils.isMobileDataDisabled(this));

        doorAlarmState.setBleOff(EvsaToUtils.isBluetoothDisabled());

        // 임시키 인증 코드가 있으면 임시 사용자
        boolean tempKey = !selectedPermission.getTempUserAuthCode().equals("");
        doorAlarmState.setTempUser(tempKey);

        doorAlarmState.setLowBattery(false);

        doorAlarmState.setDoorOpen(false);

        // User type 2 sets the restriction flag, which also turns smart open and magic touch off
        // below.
        boolean auto = (selectedPermission.getUserType() == 2);
        doorAlarmState.setRestrictionUser(auto);

        int permStop = selectedPermission.getPermStop();
        doorAlarmState.setPausePermStop(permStop == 1);

        // A clear bit turns that alarm flag on. A config of 0 sets both flags and shows the
        // alarm-on icon; 0x10001 clears both and shows the alarm-off icon, as does any value with
        // either bit set.
        doorAlarmState.setResAlarm((selectedPermission.getDoorActLogConfig() & 0x00001) == 0x00000);

        doorAlarmState.setSendAlarm((selectedPermission.getDoorActLogConfig() & 0x10000) == 0x00000);

        doorAlarmState.setFavorites(isFavoriteDoor(selectedPermission.getDoorId()));

        if (doorAlarmState.isRestrictionUser()) {
            doorAlarmState.setSmartOpen(false);
            doorAlarmState.setMagicTouch(false);
        } else {
            doorAlarmState.setSmartOpen(com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).isSmartOpenDoor(selectedPermission.getDoorId()));
            doorAlarmState.setMagicTouch(com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).isMagicTouchDoor(selectedPermission.getDoorId()));
        }

        // UI 업데이트는 메인 스레드에서만 수행해야 하므로 Runnable 사용
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAlarmViews(doorAlarmState);
            }
        });
    }

    /**
     * Sends the phone's language to the server. On success the user model takes it, so
     * onWindowFocusChanged stops sending it.
     */
    private void updateLanguage(String language) {
        UpdateMyUserInfoData request = new UpdateMyUserInfoData();
        request.setLanguageCode(language);

        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer.setLogSaveFile(com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());

        apiServer.updateMyUserInfo(request, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {

                UpdateMyUserInfo.Response response = (UpdateMyUserInfo.Response) object;
                currentUser.setLanguage(language);
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Address text for the header, looked up for any non-null location; empty otherwise.
     */
    private String buildLocationText(PermissionRelatedDataModel permissionData) {
        String applicationFormat = "";

        if (permissionData.getLocation() != null) {
            String localeLanguage = EvsaToUtils.getLocaleLanguage(this);

            applicationFormat = EvsaToUtils.getGeoAddressCached(this, permissionData.getDoorId(), permissionData.getLocation().getLatitude(), permissionData.getLocation().getLongitude(), localeLanguage);
        }
        return applicationFormat;
    }

    private void fillFromTempDoorKey(TmpDoorKeyModel tmpDoorKey) {
        PermissionRelatedDataModel selectedPermission = getSelectedPermission();
        if (selectedPermission == null) {
            return;
        }
        
        selectedPermission.setDoorId(tmpDoorKey.getDoorId());
        selectedPermission.setBleMac(tmpDoorKey.geteBleMac());
        selectedPermission.setEKey(tmpDoorKey.geteKey());
        selectedPermission.setModuleDesc(tmpDoorKey.getModuleDesc());
        selectedPermission.setDoorName(tmpDoorKey.getDoorName());
        selectedPermission.setUserId(tmpDoorKey.getTmpDoorKeyId());
        selectedPermission.setUserName(tmpDoorKey.getTmpDoorKeyName());
        selectedPermission.setUserType(UserType.getValue(UserType.TEMP_USER));
        selectedPermission.setAccessWeek("1111111");
        selectedPermission.setPeriodFr(Long.valueOf(tmpDoorKey.getPeriodFr()));
        selectedPermission.setPeriodTo(Long.valueOf(tmpDoorKey.getPeriodTo()));
        selectedPermission.setTempUserAuthCode(tmpDoorKey.getAuthCode());
    }

    /**
     * Hides every alarm view before data is loaded; updateAlarmViews shows the right ones later.
     */
    private void hideAllButtons() {
        bridgeUsingLayout.setVisibility(View.GONE);
        gpsButton.setVisibility(View.GONE);
        alarmWifiOffButton.setVisibility(View.GONE);
        alarmMobileOffButton.setVisibility(View.GONE);
        bleOffButton.setVisibility(View.GONE);
        doorConnectNotPossibleButton.setVisibility(View.GONE);
        alarmTempUserButton.setVisibility(View.GONE);
        lowBatteryLayout.setVisibility(View.GONE);
        lowBatteryImage.setVisibility(View.GONE);
        alarmOffButton.setVisibility(View.GONE);
        alarmRestrictionButton.setVisibility(View.GONE);
        alarmUserPauseLayout.setVisibility(View.GONE);
        alarmUserPauseImage.setVisibility(View.GONE);
        alarmDoorOpenLayout.setVisibility(View.GONE);
        alarmDoorOpenImage.setVisibility(View.GONE);
        doorConnectPossibleButton.setVisibility(View.GONE);
        alarmSmartOpenButton.setVisibility(View.GONE);
        alarmMagicTouchButton.setVisibility(View.GONE);
        alarmFavoritesButton.setVisibility(View.GONE);
        alarmOnButton.setVisibility(View.GONE);
    }

    private void showUpgradeViewIfNeeded() {
        List<PermissionRelatedDataModel> permissionRelatedDataModels = DoorCache.getPermissions();
        
        if (permissionRelatedDataModels == null) return;

        // 안내 화면은 3번 미만으로 표시된 경우에만 띄운다
        int cnt = com.quavolio.evsato.data.UserPrefs.getInstance(this).getUpgradeViewCnt();
        if(cnt >= 3) {
            return;
        }

        // 도어 중 하나라도 해당 모델이면 표시
        boolean isTypeC = false;
        for(PermissionRelatedDataModel entity : permissionRelatedDataModels) {
            // The assignment keeps the result for the last door checked, so the loop ends true at
            // the first type C lock and false when there is none.
            if(isTypeC = DeviceModelUtil.isTypeC(entity.getDoorLockModel())) {
                break;
            }
        }

        if(isTypeC)
            UpgradeDialogFragment.newInstance().show(getSupportFragmentManager(), "upgradeView");
    }

    /**
     * Starts a new download task on each call; a null view means the screen background is the
     * target.
     */
    private void loadDoorImage(String imageUrl, ImageView imageView) {
        ImageLoadTask task = new ImageLoadTask();
        task.setTarget(imageUrl, imageView);
        task.execute(imageUrl);
    }

    /**
     * BLE-mode timeout for a lock or open. A lock whose state is not LOCKED shows OPENED again,
     * and an open not ending in OPENED shows LOCKED. When the goal was reached, only the animation
     * stops. A pending connect is left alone.
     */
    private void updateLockState() {
        switch (pendingAction) {
            case LOCKING:
                // Example: pendingAction LOCKING with connectionState still LOCKING becomes
                // OPENED, and the action button returns.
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
        }

        updateDoorMotionIcon(connectionState);

        if (pendingAction != PendingAction.CONNECTING) {
            animationImageView.setVisibility(View.INVISIBLE);
            doorActionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden overlay that marks the selected door, tagged with the same model object as its
     * thumbnail.
     */
    private ImageView createDoorChoiceView(Context context, PermissionRelatedDataModel permissionRelatedDataModel) {
        ImageView doorChoiceImage = new ImageView(context);
        doorChoiceImage.setImageResource(R.drawable.main_door_choice_layer);
        doorChoiceImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        doorChoiceImage.setVisibility(View.GONE);
        doorChoiceImage.setTag(permissionRelatedDataModel);
        return doorChoiceImage;
    }

    /**
     * Connecting view: bridge mode says the status is being checked, and BLE mode that it is
     * connecting.
     */
    private void showConnectingStatus() {
        if (bridgeCheckVisible) {
            statusBackground.setBackgroundResource(R.drawable.main_door_status_bridge);
            doorStatus02Image.setBackgroundResource(R.drawable.main_door_msg_checking_status);
            EvsaToUtils.setTextViewSpaced(doorStatusText, getString(R.string.main_door_status_checking));
        } else {
            statusBackground.setBackgroundResource(R.drawable.main_door_status_connecting);
            doorStatus02Image.setBackgroundResource(R.drawable.main_door_msg_connecting);
            EvsaToUtils.setTextViewSpaced(doorStatusText, getString(R.string.main_door_status_connecting));
        }
        
        actionButtonBackground.setBackgroundResource(R.drawable.main_door_action_button);
        doorActionButton.setEnabled(true);
        doorStatus02Image.setVisibility(View.VISIBLE);
        connectingText.setVisibility(View.INVISIBLE);
    }

    protected void reloadMainView() {
        clearUserData();
    }

    /**
     * Sets the door title and location; an empty location hides that line. Every door shown starts
     * as NOT_CONNECTED.
     */
    protected void showConnectionMessage(String message, String subtitle) {
        EvsaToUtils.setTextViewSpaced(titleText, message);

        if (subtitle.equals("")) {
            alarmTitleText.setVisibility(View.INVISIBLE);
        } else {
            alarmTitleText.setVisibility(View.VISIBLE);
            EvsaToUtils.setTextViewSpaced(alarmTitleText, subtitle);
        }
        
        connectionState = DoorStatus.NOT_CONNECTED;
        runOnUiThread(connectionLostAction);
    }

    /**
     * BLE-mode renderer for connectionState. NOT_FOUND shows the not-found view and, if the state
     * is unchanged after one second, the not-connected view. Lock, open and disconnect in progress
     * have no view of their own here; the button updater shows their animation.
     */
    protected void handleStateChange() {
        // connectionState 변경 후 나타나야 할 버튼들을 정리해서 보여주기.
        switch (connectionState) {
            case NOT_FOUND:
                showNotFoundStatus();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 다시 확인
                        if (connectionState == DoorStatus.NOT_FOUND) {
                            showNotConnectedStatus();
                        }
                    }
                }, 1000);
                break;
            case NOT_CONNECTED:
                showNotConnectedStatus();
                break;
            case NOT_AVAILABLE:
                showNotAvailableStatus();
                break;
            case PAUSING:
                showPausingStatus();
                break;
            case OPENED:
                showUnlockedStatus();
                break;
            case LOCKED:
            case LOCKED_WAIT:
                showLockedState();
                break;
            case CONNECTING:
                showConnectingStatus();
                break;
            default:
                break;
        }

        updateDoorButtonState(connectionState);
        updateDoorMotionIcon(connectionState);
    }

    /**
     * Bridge-mode renderer. LOCKED and OPENED show a result view for the code, lock and open in
     * progress show their text views, and then the button updater and bridge icon follow.
     */
    protected void handleDoorState(ResultCode resultCode, long bleTimestamp) {
        // connectionState 변경 후 나타나야 할 버튼들을 정리해서 보여주기.
        switch (connectionState) {
            case NOT_FOUND:
                showNotFoundStatus();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 다시 확인
                        if (connectionState == DoorStatus.NOT_FOUND) {
                            showNotConnectedStatus();
                        }
                    }
                }, 1000);
                break;
            case NOT_CONNECTED:
                showNotConnectedStatus();
                break;
            case NOT_AVAILABLE:
                showNotAvailableStatus();
                break;
            case PAUSING:
                showPausingStatus();
                break;
            case OPENED:
                showUnlockResult(resultCode, formatDoorTime(bleTimestamp));
                break;
            case LOCKED:
                showLockResult(resultCode, formatDoorTime(bleTimestamp));
                break;
            case LOCKING:
                showLockingStatus();
                break;
            case OPENING:
                showUnlockingState();
                break;
            case CONNECTING:
                showConnectingStatus();
                break;
        }

        updateBridgeButtonState(connectionState);
        updateDoorBridgeIcon(connectionState);
    }

    /**
     * Stores the icon type as the button's tag: 0 is the door chooser, 1 the exit icon. The
     * top-bar listener and logout2 read that tag.
     */
    protected void setTopIcon(int iconType) {
        topMenuRightButton.setTag(iconType);
        if (iconType == 0) {
            topMenuRightButton.setBackgroundResource(R.drawable.comm_top_door_choice);
        } else if (iconType == 1) {
            topMenuRightButton.setBackgroundResource(R.drawable.comm_top_exit);
        }
    }

    /**
     * Explains bridge mode with three buttons. The first two both call toggleBridgeModeOnly, which
     * from here enters bridge mode. The second also sets LOCKED, so the next tap goes straight to
     * an open request in dispatchModelByState. The third only closes the dialog.
     */
    protected void showInfoDialog(String title) {
        infoDialog = new BridgeUsingDialog(this, MessageType.INFORMATION, title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBridgeModeOnly();
                infoDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBridgeModeOnly();
                connectionState = DoorStatus.LOCKED;
                infoDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });
        infoDialog.show();
    }

    /**
     * Posted with a 1 ms delay on the main looper, so the dialog shows after the current callback
     * has returned.
     */
    protected void showHomeTitleMessage() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.main_menu_home_title_msg);
                showAlertDialog(message, MessageType.INFORMATION, null);
            }
        }, 1L);
    }

    /**
     * Posted to the UI thread, since server callbacks call it.
     */
    protected void showTempUserEndMessage(final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.temp_user_door_use_end);
                showAlertDialog(message, MessageType.INFORMATION, listener);
            }
        });
    }

    protected void showTempUserPeriodDetail(String period) {
        String message = String.format(Locale.US, getString(R.string.main_menu_temp_user_period_detail_msg), period);
        showAlertDialog(message, MessageType.INFORMATION, null);
    }

    protected void startDoorRegisterAnimation() {
        // 이미지 변경
        addDoorButton.setBackgroundResource(R.drawable.door_register);
        // 애니메이션 시작
        addDoorAnimation = (AnimationDrawable)addDoorButton.getBackground();
        addDoorAnimation.start();
    }

    protected void stopDoorRegisterAnimation() {
        if (addDoorAnimation != null) {
            addDoorAnimation.stop();
        }
        // 배경 이미지 제거
        addDoorButton.setBackground(null);
        addDoorAnimation = null;
    }

    protected void showActionDialog() {
        actionDialog = new DoorRegisterChoiceDialog(this, actionClickListener, cancelClickListener);
        actionDialog.show();
    }

    /**
     * Leaves the register view. It runs only while that view is showing, then clears the header
     * tint, sets the door title and location, and shows the door controls. The flag is passed on
     * to setNoDoorViewVisible.
     */
    protected void setHeaderText(String title, String body, boolean isNoDoorViewVisible) {
        if (doorListOverlayLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        int alphaValue = 0; // 투명
        dimOverlay.setBackgroundColor(Color.argb(alphaValue, 0, 0, 0));
        headerLayout.setBackgroundColor(Color.argb(alphaValue, 0, 0, 0));
        // List 레이아웃 사라지게 하기
        titleText.setText(title);
        alarmTitleText.setText(body);
        doorListOverlayLayout.setVisibility(View.GONE);
        doorActionButton.setVisibility(View.VISIBLE);
        alarmLayout.setVisibility(View.VISIBLE);
        bottomBarLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);

        setNoDoorViewVisible(isNoDoorViewVisible);
    }

    /**
     * Handles results of the screens started here; anything but RESULT_OK is ignored. Camera and
     * gallery (0, 1) upload a background. Door config, user management, app config, registration
     * and temporary key (100 to 600) reload and select a door; my page (200) instead updates the
     * profile or logs out. Bridge management (700) shows the door again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 0:
                // Some camera apps return the image URI in data; without one, the file at
                // capturedImagePath is read.
                if (data != null && data.getData() != null) {
                    handlePickedImage(data);
                } else {
                    handleCapturedImage();
                }
                break;

            case 1:
                if (data != null) {
                    handlePickedImage(data);
                }
                break;

            case 100:
                PermissionRelatedDataModel data1 = (PermissionRelatedDataModel) data.getSerializableExtra("CurrentDoor");
                // A deleted door clears the selection, so getSelectedPermission falls back to the
                // last used door or the first one.
                if (data1.isDeleted()) {
                    currentDoorId = -1L;
                }
                reloadPermissions();
                applyDoorSettings(getSelectedPermission());
                break;

            case 200:
                if (data.getAction() == null) {
                    return;
                }
                // 데이터가 변경된 경우
                if (data.getAction().equals("DataChange")) {
                    currentUser = (UserModel) data.getSerializableExtra("UserModel");
                    refreshNavigationHeader();
                }
                if (data.getAction().equals("Logout") || data.getAction().equals("WithdrawUser")) {
                    stopServiceAndFinish();
                }
                break;

            case 300:
                // After user management, the favorite door becomes the selected one.
                currentDoorId = com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).getFavoritesDoorId();
                reloadPermissions();
                applyDoorSettings(getSelectedPermission());
                break;

            case 400:
                if (currentDoorId != com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).getFavoritesDoorId()) {
                    currentDoorId = com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).getFavoritesDoorId();
                    reloadPermissions();
                    applyDoorSettings(getSelectedPermission());
                }
                break;

            // A new door from registration becomes selected. When no id came back, -1 falls back
            // the same way as a deleted door.
            case 500:
                long doorIdChange = data.getLongExtra("doorId", -1L);
                currentDoorId = doorIdChange;
                reloadPermissions();
                applyDoorSettings(getSelectedPermission());
                break;

            case 600:
                long doorIdUse = data.getLongExtra("doorId", -1L);
                currentDoorId = doorIdUse;
                reloadPermissions();
                applyDoorSettings(getSelectedPermission());
                drawerLayout.closeDrawers();
                break;

            case 700:
                showDoorInfo(getSelectedPermission());
                break;

            default:
                break;
        }
    }

    /**
     * Back handling goes to DoubleBackExitHelper together with the bound service, which may be
     * null.
     */
    @Override
    public void onBackPressed() {
        backPressHandler.onBackPressed(keyService);
    }

    /**
     * Drops the link and frees both bitmaps. Without auto login, it also calls logoutAndClear on
     * the service and removes all server tokens.
     */
    @Override
    protected void onDestroy() {
        disconnectByMode(getSelectedPermission());

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if(headerBitmap != null) {
            headerBitmap.recycle();
            headerBitmap = null;
        }

        if (com.quavolio.evsato.data.UserPrefs.getInstance(this).isAutoLogin() == false) {
            if (keyService != null) {
                keyService.logoutAndClear();
            }
            ApiServer20.getInstance().removeAllToken();
        }
        
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every other activity in ActivityStack is finished, so this screen is the only one left
        // there.
        ActivityStack.getInstance().finishAllExcept(this);

        if (getIntent() != null) {
            currentDoorId = getIntent().getLongExtra("doorId", -1L);
        }

        // The BLE client must exist before views and permissions are set up, because loading
        // permissions can already call disconnectDoor.
        initDoorLockBle();
        initNavigationMenu();
        initRegisterViews();
        initViews();
        hideAllButtons();
        backPressHandler = new DoubleBackExitHelper(this);

        currentUser = UserStore.loadUser(getApplicationContext());

        // When DoorCache.hasDoorList is true but the permission list is empty, permissions are
        // fetched from the server; otherwise the screen is built from the cache.
        if (DoorCache.hasDoorList(this) && DoorCache.isPermissionsEmpty()) {
            loadDoorPermissions();
        } else {
            reloadPermissions();
        }
        showPromotionIfNeeded();
        showUpgradeViewIfNeeded();

        // An open SmartEvsaTo session is cancelled: the user is told and the stop broadcast is
        // sent.
        if (SmartEvsaToAction.hasSession()) {
            String msg = getString(R.string.smart_evsato_process_smart_evsato_cancel_msg);
            BaseApplication.getInstance().showMessageDialog(MainActivity.this, MessageType.INFORMATION, msg, null);
            sendStopServiceBroadcast();
        }

        if (currentUser != null) {
            // 권한조회 및 프로필 조회를 위해 딜레이 발생
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DoorCache.refreshPermissions(getApplicationContext());
                    uploadAppInfo();
                    fetchNfcId(currentUser.getUserId());
                }
            }, 100L);
        }
    }


    // 각종 TextView / Layout
    protected TextView doorNameText;

    final int defaultTabIndex = 0;

    @Override
    protected void onPause() {
        super.onPause();

        // The door list closes whenever the screen pauses.
        doorLockListLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Both requested permissions must be granted before the photo dialog opens again.
            case 200: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    showPhotoSourceDialog();
                }

                return;
            }

            case 300: {
                // With location granted, the door link is refreshed; otherwise a dialog offers to
                // ask again through ensureLocationPermissions.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionRelatedDataModel permission = getSelectedPermission();

                    refreshDoorState(permission);
                } else {
                    // 앱설정 이동 이벤트핸들러
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle(getString(R.string.main_gps_permission_title))
                            .setMessage(getString(R.string.main_gps_permission_msg))
                            .setPositiveButton(getString(R.string.main_gps_permission_ok_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // 클릭 후 1초정도 막아준다.
                                    long clickTime = SystemClock.elapsedRealtime();
                                    if (clickTime - lastClickTime < 1000L) {
                                        return;
                                    }

                                    lastClickTime = SystemClock.elapsedRealtime();

                                    dialogInterface.dismiss();

                                    ensureLocationPermissions();
                                }
                            })
                            .show();
                }

                return;
            }

            default:
                return;
        }
    }

    /**
     * The receiver and the service binding are set up on every resume and removed in onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 메시지 수신용 리시버 등록
        registerStateReceiver();

        //EvsaTo Service 초기화
        bindKService();

        refreshKeyService();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The door count is passed to the service only when the whole app is in the background.
        if (!BaseApplication.getInstance().isInForeground()) {
            syncServiceWithDoorList();
        }

        // unbindService throws when nothing is bound; that error, like a receiver error, is
        // printed and ignored.
        try {
            // 점금해제 메시지 수신용 리시버 해제
            unregisterStateReceiver();

            // 서비스 초기화
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 창의 포커스가 바뀔 때 호출된다.
     * 시스템 팝업이 떴다가 사라질 때도 호출되므로 코드에서는 유효성 체크가 필요하다.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 언어가 변경되었는지 확인 후 변경 업데이트
        if (currentUser != null) {
            // Runs on every focus change, before the checks below, and sends the language while it
            // differs, until updateLanguage succeeds.
            String userLocale = currentUser.getLanguage();
            String currentLocale = EvsaToUtils.getLocaleLanguage(this);

            if (!userLocale.equals(currentLocale)) {
                updateLanguage(currentLocale);
            }
        }

        // While the door list is open, focus changes are ignored and windowFocused is not updated.
        if (doorLockListLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (windowFocused == hasFocus) {
            return;
        }

        windowFocused = hasFocus;

        // Gaining focus refreshes the link unless the register view is showing. Losing it, as when
        // a dialog appears, drops the link.
        if (windowFocused) {
            if (doorListOverlayLayout.getVisibility() != View.VISIBLE) {
                // 설정화면에서 돌아온 경우 한 번은 건너뛴다.
                if (returnedFromBluetoothSettings) {
                    returnedFromBluetoothSettings = false;
                    return;
                }

                PermissionRelatedDataModel permission = getSelectedPermission();
                refreshDoorState(permission);
            }
        } else {
            PermissionRelatedDataModel permission = getSelectedPermission();

            disconnectByMode(permission);
        }
    }

    /**
     * Shows the register view over the door screen with the main-color header. The flag shows the
     * door chooser button when doors already exist.
     */
    protected void showRegisterView(boolean isInitialize) {
        int backgroundColor = ContextCompat.getColor(this, R.color.def_main_color);
        dimOverlay.setBackgroundColor(backgroundColor);
        headerLayout.setBackgroundColor(backgroundColor);
        // Door Register Instruction View 를 보여준다.
        com.quavolio.evsato.util.EvsaToUtils.setTextViewSpaced(titleText, getString(R.string.door_register_menu_title));

        doorListOverlayLayout.setVisibility(View.VISIBLE);
        doorActionButton.setVisibility(View.INVISIBLE);
        bottomBarLayout.setVisibility(View.INVISIBLE);
        doorLockListLayout.setVisibility(View.INVISIBLE);
        alarmLayout.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);

        setNoDoorViewVisible(isInitialize);
    }

    protected void startActivityNoAnimation(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    protected void startActivityForResultNoAnimation(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    // 알람에 따라서 처리
    protected void showAlarmMessage(int viewId) {

        // Picks a message by view id and shows it; an id with no message shows nothing. The
        // date-time alarm's button also opens date settings. The bridge alarm instead asks to
        // leave bridge mode when it is on, or explains bridge mode through showInfoDialog when it
        // is off.
        String message = "";
        View.OnClickListener onClickListener = null;

        // 디바이스의 날짜 시간이 자동이 아닐경우
        if (viewId == R.id.main_alarm_automatic_date_time_btn) {
            message = getString(R.string.main_restrict_user_time_check_msg);

            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 설정화면 호출
                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    clearUserData();
                }
            };
        }

        // 브릿지모드일 경우
        if (viewId == R.id.main_alarm_bridge_using_img) {
            // Bridge Mode 확인창을 띄워준다.
            if (bridgeCheckVisible) {
                showConfirmDialog(getString(R.string.main_alarm_bridge_mode_off_msg), MessageType.INFORMATION
                        , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleBridgeModeOnly();

                        resetApp();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetApp();
                    }
                });

                return;
            }

            String bridgeUsingMessage = getString(R.string.main_alarm_bridge_mode_on_msg);
            showInfoDialog(bridgeUsingMessage);

            return;
        }

        // gps off 버튼의 경우
        if (viewId == R.id.main_alarm_gps_off_btn) {
            message = getString(R.string.main_alarm_gps_off_msg);
        }

        // wifi off 버튼의 경우
        if (viewId == R.id.main_alarm_wifi_off_btn) {
            message = getString(R.string.main_alarm_wifi_off_msg);
        }

        // 셀룰러 off 버튼의 경우
        if (viewId == R.id.main_alarm_mobile_off_btn) {
            message = getString(R.string.main_alarm_cellular_off_msg);
        }

        // 블루투스가 off 일경우
        if (viewId == R.id.main_alarm_ble_off_btn) {
            message = getString(R.string.main_alarm_bluetooth_off_msg);
        }

        // 개폐상태확인 불가능 버튼의 경우
        if (viewId == R.id.main_alarm_door_connect_not_possible_btn) {
            message = getString(R.string.main_alarm_connect_not_possible_msg);
        }

        // 배터리가 부족할 경우
        if (viewId == R.id.main_alarm_low_battery_img) {
            message = getString(R.string.main_alarm_low_battery_msg);
        }

        // 문이 열려 있을 경우
        if (viewId == R.id.main_alarm_door_open_img) {
            message = getString(R.string.main_alarm_door_open_msg);
        }

        // alarm off일경우
        if (viewId == R.id.main_alarm_off_btn) {
            message = getString(R.string.main_alarm_off_msg);
        }

        // alarm 도어에 접속 가능 상태
        if (viewId == R.id.main_alarm_door_connect_possible_btn) {
            message = getString(R.string.main_alarm_connect_possible_msg);
        }

        // smart open 버튼의 경우
        if (viewId == R.id.main_alarm_smart_open_btn) {
            message = getString(R.string.main_alarm_smart_open_msg);
        }

        // magic touch 버튼의 경우
        if (viewId == R.id.main_alarm_magic_touch_btn) {
            message = getString(R.string.main_alarm_magic_touch_msg);
        }

        // magic touch 버튼의 경우
        if (viewId == R.id.main_alarm_magic_touch_btn) {
            message = getString(R.string.main_alarm_magic_touch_msg);
        }

        // 즐겨찾기 버튼인 경우
        if (viewId == R.id.main_alarm_favorites_btn) {
            message = getString(R.string.main_alarm_favorites_msg);
        }

        // alarm on일경우
        if (viewId == R.id.main_alarm_on_btn) {
            message = getString(R.string.main_alarm_on_msg);
        }

        if (message.equals("")) {
            return;
        }

        showAlertDialog(message, MessageType.INFORMATION, onClickListener);
    }

    /**
     * Turns a seven-character weekday mask into comma-joined day names, reading position 0 with
     * the Monday string through position 6 with the Sunday string. Example: "1010100" gives the
     * Monday, Wednesday and Friday names joined by commas.
     */
    protected String formatWeekdays(String weeks) {

        String dayOfWeek = "";

        if (weeks.substring(0, 1).equals("1")) {
            dayOfWeek = getString(R.string.door_user_register_weekday_mon);
        }

        if (weeks.substring(1, 2).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_tue);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_tue);
            }
        }

        if (weeks.substring(2, 3).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_wed);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_wed);
            }
        }

        if (weeks.substring(3, 4).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_thu);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_thu);
            }
        }

        if (weeks.substring(4, 5).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_fri);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_fri);
            }
        }

        if (weeks.substring(5, 6).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_sat);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_sat);
            }
        }

        if (weeks.substring(6, 7).equals("1")) {
            if (dayOfWeek.equals("")) {
                dayOfWeek = getString(R.string.door_user_register_weekday_sun);
            } else {
                dayOfWeek += "," + getString(R.string.door_user_register_weekday_sun);
            }
        }

        return dayOfWeek;

    }

    /**
     * Formats the restriction message with its four values in order; initViews passes user name,
     * period, weekdays and time.
     */
    protected void showRestrictionAlarm(String startDate, String endDate, String startTime, String endTime) {
        // 사용자 제한 알람
        String message = String.format(getString(R.string.main_alarm_restriction_msg), startDate, endDate, startTime, endTime);
        showAlertDialog(message, MessageType.INFORMATION, null);
    }

    /**
     * 알람 상태에 따라 기능별로 알람 UI의 표시/비표시를 업데이트한다.
     */
    protected void updateAlarmViews(DoorOptions doorOptions) {
        // 사용자 자동 시간 설정 알람
        alarmDateTimeButton.setVisibility((isAutoTimeDisabled()) ? View.VISIBLE : View.GONE);

        // 브릿지 사용 가능 알람
        bridgeUsingLayout.setVisibility((bridgeAccess) ? View.VISIBLE : View.GONE);
        // Each flag maps straight to a visibility. Alarm off and alarm on use opposite results of
        // the same test, so exactly one is visible. The date-time alarm reads the setting live,
        // and the bridge alarm uses the bridgeAccess field. The bridge alarm animates while a
        // bridge is available outside bridge mode and is static in it. Animations are stopped and
        // started again, so each update replays them.
        TextView alarmTitleText = (TextView) findViewById(R.id.main_alarm_bridge_using_text);
        alarmTitleText.setText(getString((bridgeCheckVisible) ? R.string.main_alarm_bridge_mode : R.string.main_alarm_bridge_using_title));

        if (bridgeAccess) {
            if (!bridgeCheckVisible) {
                bridgeImage.setBackgroundResource(R.drawable.main_alarm_bridge_ani);

                AnimationDrawable frame = (AnimationDrawable) bridgeImage.getBackground();
                frame.stop();
                frame.start();
            } else {
                bridgeImage.setBackgroundResource(R.drawable.main_alarm_bridge);
            }
        }

        // GPS OFF 알람
        gpsButton.setVisibility((doorOptions.isGpsOff()) ? View.VISIBLE : View.GONE);

        alarmWifiOffButton.setVisibility((doorOptions.isWifiOff()) ? View.VISIBLE : View.GONE);

        alarmMobileOffButton.setVisibility((doorOptions.isMobileOff()) ? View.VISIBLE : View.GONE);

        bleOffButton.setVisibility((doorOptions.isBleOff()) ? View.VISIBLE : View.GONE);

        alarmTempUserButton.setVisibility((doorOptions.isTempUser()) ? View.VISIBLE : View.GONE);

        // alarmOff알람 처리
        alarmOffButton.setVisibility((doorOptions.isResAlarm() && doorOptions.isSendAlarm()) ? View.GONE : View.VISIBLE);

        alarmRestrictionButton.setVisibility((doorOptions.isRestrictionUser()) ? View.VISIBLE : View.GONE);

        alarmSmartOpenButton.setVisibility((doorOptions.isSmartOpen()) ? View.VISIBLE : View.GONE);

        alarmMagicTouchButton.setVisibility((doorOptions.isMagicTouch()) ? View.VISIBLE : View.GONE);

        // SetFavorites 알람
        alarmFavoritesButton.setVisibility((doorOptions.isFavorites()) ? View.VISIBLE : View.GONE);

        // alarmOn 알람처리
        alarmOnButton.setVisibility((doorOptions.isResAlarm() && doorOptions.isSendAlarm()) ? View.VISIBLE : View.GONE);

        // 저전력 알람
        lowBatteryLayout.setVisibility((doorOptions.isLowBattery()) ? View.VISIBLE : View.GONE);
        lowBatteryImage.setVisibility((doorOptions.isLowBattery()) ? View.VISIBLE : View.GONE);

        // 저전력 알람 애니메이션
        if (doorOptions.isLowBattery()) {
            AnimationDrawable frame = (AnimationDrawable) lowBatteryImage.getBackground();
            frame.stop();
            frame.start();
        }

        alarmUserPauseLayout.setVisibility((doorOptions.isPausePermStop()) ? View.VISIBLE : View.GONE);
        alarmUserPauseImage.setVisibility((doorOptions.isPausePermStop()) ? View.VISIBLE : View.GONE);

        if (doorOptions.isPausePermStop()) {
            AnimationDrawable frame = (AnimationDrawable) alarmUserPauseImage.getBackground();
            frame.stop();
            frame.start();
        }

        alarmDoorOpenLayout.setVisibility((doorOptions.isDoorOpen()) ? View.VISIBLE : View.GONE);
        alarmDoorOpenImage.setVisibility((doorOptions.isDoorOpen()) ? View.VISIBLE : View.GONE);

        if (doorOptions.isDoorOpen()) {
            AnimationDrawable frame = (AnimationDrawable) alarmDoorOpenImage.getBackground();
            frame.stop();
            frame.start();
        }
    }

    protected void showTempUserAlarm() {
        // 임시사용자
        String message = getString(R.string.main_alarm_temp_user_msg);
        showAlertDialog(message, MessageType.INFORMATION, null);
    }

    protected void showUserPauseAlarm(String userName) {
        // 사용자 일시정지
        String message = String.format(getString(R.string.main_alarm_user_pause_msg), userName);
        showAlertDialog(message, MessageType.INFORMATION, null);
    }

    /**
     * Downloads an image URL off the UI thread, then sets it as the screen background or into the
     * given view, and saves it under the URL's file name.
     */
    private class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
        long startTime, endTime;
        ImageView imageView = null;
        String url;

        /**
         * An IOException while connecting or reading gives a null bitmap.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;

            try {
                URL url = new URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        private Bitmap createDefaultBitmap() {
            return BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null view means the screen background. The file is saved only when a bitmap was
            // decoded.
            if (imageView == null) {
                setBackgroundBitmap(bitmap);
            } else {
                setBackgroundImage(bitmap, imageView);
            }

            if (bitmap != null) {
                savePhotoFile(url, bitmap);
            }
        }

        public void setTarget(String url, ImageView imageView) {
            this.imageView = imageView;
            this.url = url;
        }
    }

    /**
     * Returns null when no file path or Exif can be read for the image. The decoded bitmap is rotated
     * so its pixels are upright, because the orientation tag is lost once it is re-encoded to
     * bytes.
     */
    protected byte[] readRotatedImageBytes(Uri uri) {
        // The path comes from getPathFromUri; the image is decoded with factor 4, rotated by its
        // Exif angle and encoded back to bytes.
        String imagePath = EvsaToUtils.getPathFromUri(this, uri);
        if (imagePath == null) {
            return null;
        }

        // Exif 정보를 읽는다
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif == null) {
            return null;
        }

        int newOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION
                , ExifInterface.ORIENTATION_NORMAL);
        int exifToDegrees = exifToDegrees(newOrientation);

        Bitmap loadBitmap = com.quavolio.evsato.util.EvsaToUtils.decodeScaledBitmap(imagePath, 4);
        Bitmap rotated = BitmapUtils.rotate(loadBitmap, exifToDegrees);

        return BitmapUtils.toByteArray(rotated);
    }

    /**
     * 도어화면 상단 배경 이미지 설정 시 이미지 Rotation 적용을 위해 처리
     *
     * @param uri
     * @return
     */
    protected byte[] loadDoorHomeBackImage(Uri uri) {
        // Copies the picked stream to DoorHomeBackImg.png in the app-private imageDir, replacing
        // any earlier copy, so Exif can be read from a file path. It then decodes, rotates and
        // encodes like readRotatedImageBytes. Any exception gives null.
        try {
            InputStream input = getContentResolver().openInputStream(uri);

            if (input != null) {
                // 앱 내부 imageDir 에 고정된 파일명으로 복사
                ContextWrapper cw = new ContextWrapper(this);
                File baseDir = cw.getDir("imageDir", MODE_PRIVATE);
                File file = new File(baseDir, "DoorHomeBackImg.png");

                copyStreamToFile(input, file);

                String imagePath = file.getPath();

                // Exif 정보를 읽는다
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (exif == null) {
                    return null;
                }

                // 이미지 Rotation Degree
                int newOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION
                        , ExifInterface.ORIENTATION_NORMAL);
                int exifToDegrees = exifToDegrees(newOrientation);

                Bitmap loadBitmap = com.quavolio.evsato.util.EvsaToUtils.decodeScaledBitmap(imagePath, 4);

                Bitmap rotated = BitmapUtils.rotate(loadBitmap, exifToDegrees);

                return BitmapUtils.toByteArray(rotated);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 카메라 / 갤러리 / 기본 이미지 중 선택하는 다이얼로그를 띄운다.
     */
    protected void showPhotoSourceDialog() {
        // Nothing is shown until requestCameraPermissions returns true. The default button uploads
        // null bytes for the selected door, so the server's answer decides the resulting image.
        // All three buttons share the 1-second tap window.
        if (!requestCameraPermissions()) {
            return;
        }

        DialogInterface.OnClickListener cameraClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 클릭 후 1초정도 막아준다.
                long clickTime = SystemClock.elapsedRealtime();
                if (clickTime - lastClickTime < 1000L) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                launchCameraCapture();
            }
        };

        DialogInterface.OnClickListener galleryClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 클릭 후 1초정도 막아준다.
                long clickTime = SystemClock.elapsedRealtime();
                if (clickTime - lastClickTime < 1000L) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                pickImageFromGallery();
            }
        };

        DialogInterface.OnClickListener defaultClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 클릭 후 1초정도 막아준다.
                long clickTime = SystemClock.elapsedRealtime();
                if (clickTime - lastClickTime < 1000L) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                // 선택된 디바이스가 없을경우
                PermissionRelatedDataModel pdm = getSelectedPermission();
                if (pdm == null) {
                    return;
                }

                // 해당 화면을 기본 이미지로 변경함
                long userId = pdm.getUserId();
                long doorId = pdm.getDoorId();
                uploadDoorImage(userId, doorId, null);

                dialogInterface.dismiss();
            }
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.photo_upload_title))
                .setPositiveButton(getString(R.string.photo_button_camera_title), cameraClickListener)
                .setNeutralButton(getString(R.string.photo_button_gallery_title), galleryClickListener)
                .setNegativeButton(getString(R.string.photo_button_default_title), defaultClickListener);

        alertDialogBuilder.show();
    }

    /**
     * Copies with a 4 KB buffer. try-with-resources closes both streams even on failure, and a
     * failed copy is only printed, leaving whatever part was written.
     */
    void copyStreamToFile(InputStream inputStream, File outputFile) {
        try (InputStream in = inputStream) {
            try (OutputStream out = new FileOutputStream(outputFile)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exif Orientation to Degrees
     *
     * @param exifOrientation
     * @return
     */
    public int exifToDegrees(int exifOrientation) {
        // Mirrored and transposed orientations, like any other value, give 0, so such images are
        // not flipped.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }
}
