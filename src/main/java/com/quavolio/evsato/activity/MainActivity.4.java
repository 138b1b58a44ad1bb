package com.quavolio.evsato.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavolio.evsato.WidgetRefreshThread;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.DoorOptions;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.cache.AuthSession;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.dialog.GuideDoorlockTurnOnDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.util.BitmapUtils;
import com.quavolio.evsato.util.EvsaToLog;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;
import java.util.List;

public class MainActivity extends PermissionBaseActivity {

    //region variables
    private UserModel currentUser;

    protected DrawerLayout drawerLayout;
    protected ImageView userPhotoView;
    protected TextView accountText;
    private RelativeLayout navigationHeaderLayout;
    protected ImageView headerImage;
    protected ImageView backgroundImage;

    protected ImageButton qrButton;
    protected ImageButton addDoorButton2;

    /*** drawer layout menu ***/
    protected RelativeLayout navigationLayout;
    protected Button myPageButton;
    protected Button configButton;
    protected Button doorRegisterButton;
    protected Button tempUserKeyButton;
    protected Button bridgeMgtButton;

    protected LinearLayout bottomBarLayout;
    protected Button accessEventButton;
    protected Button thirdActionButton;
    protected Button fourthActionButton;
    protected Button doorConfigButton;
    protected Button sixthActionButton;
    protected Button seventhActionButton;
    protected Button eighthActionButton;

    protected TextView alarmTitleText;

    protected FrameLayout doorLockListLayout;

    /*** main screen layout ***/
    private Button doorConnectNotPossibleButton;
    private Button bridgeModeButton;
    protected Button doorConnectButton;
    private ImageView doorOpenImage2;

    /*** state information ***/
    private Bitmap headerBitmap;
    private Bitmap backgroundBitmap;

    /*** ble and check information ***/
    protected boolean hasPermissions = false;
    private DoorLockBle doorLockBle;
    /**
     * Starts at NOT_FOUND, so the first tap begins a connection.
     */
    protected DoorStatus connectionState = DoorStatus.NOT_FOUND;
    private byte[] eKeyBytes;
    private int connectAttempts;

    private int lastCheckFailCount;

    private long currentDoorId = -1l;

    private DoorOptions doorAlarmState;
    private List<PermissionRelatedDataModel> permissionList;

    private long lastClickTime = 0;
    private boolean bridgeCheckVisible = false;
    private long bridgeRequestId;

    Runnable notAvailableRunnable;
    private Runnable pendingRunnable;

    //endregion

    protected enum DoorStatus {
        /**
         * Lock-control states. LOCKING, OPENING and LOCKED_WAIT mark an operation in flight,
         * during which further taps are ignored.
         */
        NOT_FOUND, NOT_CONNECTED, LOCKING, OPENING, CONNECTING, DISCONNECTING, NOT_AVAILABLE, PAUSING, LOCKED_WAIT, LOCKED, OPENED
    }

    private void applyPermissions(List<PermissionRelatedDataModel> permissions) {
        // hasPermissions is true only for a non-null, non-empty list. Null or empty disconnects
        // the current selection and shows the register view.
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

    private void setBackgroundImage(Bitmap photo, ImageView photoView) {
        if (photo == null) {
            photo = BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background);
        }

        // Re-encodes the bitmap and decodes it with inSampleSize 4, which quarters each side: a
        // 1080x1920 photo becomes 270x480, one sixteenth of the pixels, before the background
        // effect is applied. A null photo falls back to the default background resource first.
        byte[] bytePhoto = BitmapUtils.toByteArray(photo);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        photo = BitmapFactory.decodeByteArray(bytePhoto, 0, bytePhoto.length, options);
        photo = BitmapUtils.toBackgroundBitmap(photo);
        photoView.setImageBitmap(photo);
    }

    private void handleDoorState(DoorStateData doorStateData) {
        // The state field is set before the status view is updated from the same data.
        setLockState(doorStateData);
        updateDoorStatus(doorStateData);
    }

    private void openDoorHistory(Context context) {
        Intent intent = new Intent(context, DoorAccessHistoryActivity.class);
        // currentDoorId starts at -1, so the history screen receives -1 until a door id is stored.
        intent.putExtra("doorId", currentDoorId);
        startActivity(intent);

        // Zero animations make the history screen appear without a transition.
        overridePendingTransition(0, 0);
    }

    private void showDoorStatus(DoorStateData doorStateData, ResultCode resultCode, long time) {
        // The label shows the check time passed in, not the time this method runs.
        String message = getString(R.string.main_door_status_last_check) + " " + formatDoorTime(time);
        bridgeModeButton.setText(message);

        updateLockState(doorStateData, resultCode, time);
        updateDoorStatus(doorStateData);
    }

    private void refreshNavigationHeader() {
        if (currentUser == null) {
            return;
        }
        accountText.setText(currentUser.getAccount());

        String photoUrl = currentUser.getProfileUrl();
        // A null or empty profile URL shows the default photo. A null currentUser leaves the
        // header untouched.
        if (photoUrl == null || photoUrl.equals("")) {
            userPhotoView.setImageResource(R.drawable.comm_def_photo);
        } else {
            Glide.with(getApplicationContext()).load(photoUrl)
                    .apply(RequestOptions.a1()).into(userPhotoView);
        }
    }

    /**
     * Lock state maps to LOCKED or OPENED. The view update is posted to the UI thread, so this may
     * be called from a BLE or network callback.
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

    private void registerStateReceiver() {
        // The receiver object is created once and reused. The filter is rebuilt and registered on
        // every call.
        if (stateChangeReceiver == null) {
            stateChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Nothing is updated until doorAlarmState exists. Wake follows the system only
                    // if the door's own setting allows it. With no selected door, the wake flag
                    // keeps its last value.
                    if (doorAlarmState != null) {
                        doorAlarmState.setBleEnabled(EvsaToUtils.isBleEnabled(context));
                        doorAlarmState.setSmartOpen(EvsaToUtils.isSmartOpenEnabled(context));
                        doorAlarmState.setTouchEnabled(EvsaToUtils.isTouchEnabled());
                        if (getSelectedPermission() != null) {
                            if (UserPrefs.getInstance(context).getDoorSettings(getSelectedPermission().getDoorId()).isWakeEnabled()) {
                                doorAlarmState.setWakeEnabled(EvsaToUtils.isWakeEnabled(context));
                            } else {
                                doorAlarmState.setWakeEnabled(false);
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

    View.OnClickListener drawerMenuClickListener;

    private void initNavigationMenu() {
        drawerLayout = (DrawerLayout) findViewById(R.id.view_root_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The header is refreshed each time the drawer opens, so account and photo reflect
                // the latest currentUser.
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
                // Request codes 200 (my page) and 400 (app config) identify which screen returned
                // a result.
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
                startActivityForResult(intent, 400);
                drawerLayout.closeDrawers();
            }
        });

        // These buttons receive whatever drawerMenuClickListener holds at this moment. If it is
        // still null, they get no click listener.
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
    private void onConnectionStateChanged(EConnectionState state) {
        // CONNECTED maps to CONNECTING as well. The lock state is only known once setLockState
        // turns it into LOCKED or OPENED. EConnectionState values without a case leave
        // connectionState unchanged.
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
        // Door settings are applied on the calling thread, while the view update above is posted
        // to the UI thread.
        if (connectionState == DoorStatus.NOT_CONNECTED) {
            applyDoorSettings(getSelectedPermission());
        }
    }
    //endregion

    //region logout function.
    private void logout2() {
        // Temporary permissions and the temp-user auth code are cleared first, so neither path can
        // reuse them.
        DoorCache.removeTempPermissions(this);
        UserPrefs.getInstance(getApplicationContext()).setTempUserAuthCode("");

        // The tag must hold an Integer. The cast unboxes it, so a missing tag throws. Tag 0
        // reloads permissions in place. Any other value returns to FirstActivity and finishes this
        // screen.
        int authType = (int) addDoorButton2.getTag();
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
        // Same mapping as setLockState, but the posted UI step shows the bridge result and check
        // time instead.
        if (doorStateData.isLocked()) {
            connectionState = DoorStatus.LOCKED;
        } else {
            connectionState = DoorStatus.OPENED;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBridgeResult(resultCode, time);
            }
        });
    }

    private void requestBridge(long doorId) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.requestBridgeResult(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestBridgeResult.Response result = (RequestBridgeResult.Response) data;
                // A SUCCESS result only means the server answered. The bridge's own result inside
                // the parsed push message decides whether the door state is shown.
                switch (result.getResultType()) {
                    case SUCCESS:

                        PushMessage pushMessage = parseDoorLockInfo(result.getData());

                        if (pushMessage != null) {
                            if (pushMessage.getBridgeResult() == ResultCode.SUCCESS) {
                                // -1 marks that no bridge request is pending. Each path that
                                // finishes a request clears it.
                                bridgeRequestId = -1;

                                DoorStateData doorState = toDoorStateData(pushMessage);
                                long time = pushMessage.getMsgTime().getTime();
                                showDoorStatus(doorState, pushMessage.getBridgeResult(), time);

                                lastCheckFailCount = 0;
                            } else {
                                // While lastCheckFailCount is above zero, a failed bridge result
                                // is dropped here, before bridgeRequestId is cleared and before
                                // the label and lock view are touched.
                                if (lastCheckFailCount > 0) {
                                    return;
                                }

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
                            // An unparsable message takes the same guard but leaves
                            // bridgeRequestId as it was, unlike the bridge-failure branch.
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
                    // Any other result type resets the lock view but leaves bridgeRequestId
                    // unchanged. Only onFail and the message branches clear it.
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

    private void startDoorSyncFor(long doorId) {
        if (currentUser != null) {
            accountText.setText(currentUser.getAccount());
        }

        // A null door id syncs every door (see startDoorSync). This variant limits the refresh to
        // one door.
        WidgetRefreshThread widgetRefreshThread = new WidgetRefreshThread(
                this, null, doorId);
        widgetRefreshThread.start();
    }

    private void refreshDoorView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAlarmViews(doorAlarmState);
            }
        });
    }

    private void loadDoorPermissions() {
        // The session is cleared before the request, so callbacks always run against a fresh
        // session.
        clearSession();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestDoorPermissions.Response result = (RequestDoorPermissions.Response) data;
                if (result.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> permissions = result.getData();
                    DoorCache.savePermissions(getApplicationContext(), permissions);

                    // A non-empty temp-user auth code hands off to requestKeyAndFinish. The early
                    // return skips both reloadPermissions and clearAppState.
                    String cacheToken = UserPrefs.getInstance(getApplicationContext()).getTempUserAuthCode();
                    if (cacheToken != null && !cacheToken.equals("")) {
                        requestKeyAndFinish(cacheToken);
                        return;
                    }
                }
                // Reached on a non-success result too, so the screen reloads from whatever
                // DoorCache already holds.
                reloadPermissions();
                clearAppState();
            }

            @Override
            public void onFail(String message) {
                // A network failure only clears app state and keeps the cached permissions.
                clearAppState();
            }
        });
    }

    private void applyUserTypeLayout() {
        PermissionRelatedDataModel model = getSelectedPermission();
        if (model == null) {
            return;
        }

        // Only user types 0 to 3 change the layout. Any other value leaves the previous visibility
        // in place. Each bottomBarLayout weightSum equals the number of bottom buttons made
        // visible: 4, 4, 2 and 3.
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
            // Unlike type 0, this case leaves navigationLayout at its previous visibility.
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

                doorRegisterButton.setVisibility(View.VISIBLE);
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

                // For type 3 the drawer, QR button and register entry only appear when the server
                // reports a token check. Otherwise top icon 1 is used and all three are hidden.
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
        PermissionRelatedDataModel item = (PermissionRelatedDataModel) v.getTag();
        showDoorInfo(item);
        // The selection is read back after showDoorInfo rather than using the tapped item
        // directly. The view's tag must hold a PermissionRelatedDataModel.
        PermissionRelatedDataModel model = getSelectedPermission();
        refreshDoorState(model);
        doorLockListLayout.setVisibility(View.GONE);
        // The bridge button's visibility follows bridgeCheckVisible each time the list closes.
        bridgeModeButton.setVisibility(bridgeCheckVisible ? View.VISIBLE : View.GONE);
    }
    //endregion

    private void fetchNfcId(long doorID) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.requestNfcId(doorID, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestNfcId.Response result = (RequestNfcId.Response) data;
                if (result.getResultType() == ResultType.SUCCESS) {
                    String nfcId = result.getData();
                    // Only a successful response replaces the session token. A failure keeps the
                    // previous token.
                    AuthSession.setSessionToken(nfcId);
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Runs the next BLE step for the selected door, based on connectionState. Returns without
     * effect when either argument is null.
     */
    private void handleBleAction(DoorLockBle ble, PermissionRelatedDataModel model) {
        if (ble == null || model == null) {
            return;
        }

        String deviceBle = model.getBleMac();
        // This local key, decoded from the permission's hex eKey, shadows the field of the same
        // name. The field set by loadServerTime is not what goes to connect here.
        byte[] eKeyBytes = Utils.hexToByteArray(model.getEKey());
        long doorId = model.getDoorId();

        EvsaToLog.logVerbose("deviceBle = " + deviceBle);
        switch (connectionState) {
            // Any state with no link (re)starts a connection and resets connectAttempts, including
            // a tap while already CONNECTING.
            case NOT_FOUND:
            case NOT_CONNECTED:
            case CONNECTING:
                connectAttempts = 0;
                doorLockBle.connect(deviceBle, eKeyBytes);
                break;
            // While a lock or unlock is in flight, taps are ignored so a second command is not
            // sent on top of the first.
            case LOCKING:
                break;
            case OPENING:
                break;
            case LOCKED_WAIT:
                break;
            // connectionState is set to OPENING before the UI runnable is posted, so the UI shows
            // the pending state rather than LOCKED.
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
            // The state becomes NOT_CONNECTED before disconnect is called. NOT_AVAILABLE and
            // PAUSING match no case and do nothing.
            case DISCONNECTING:
                connectionState = DoorStatus.NOT_CONNECTED;
                runOnUiThread(notAvailableRunnable);
                ble.disconnect(model.getBleMac());
                break;
        }
    }

    private void loadServerTime() {
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        // The log-file flag is applied before the request, so this call is logged under the
        // current setting.
        apiServer20.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                RequestServerEnv.Response result = (RequestServerEnv.Response) data;
                if (result.getResultType() == ResultType.SUCCESS) {
                    String serverTime = result.getData().getSvrTime();
                    // The server time arrives Base64-encoded and is stored decoded in eKeyBytes. A
                    // non-success result keeps the previous bytes.
                    eKeyBytes = Base64.decode(serverTime, Base64.DEFAULT);
                    EvsaToLog.logTrace("mSvrTime = " + EvsaToUtils.bytesToString(eKeyBytes));
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }
}
