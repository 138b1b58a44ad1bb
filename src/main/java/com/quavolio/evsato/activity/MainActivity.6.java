package com.quavolio.evsato.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.EvsaToLog;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;
import java.util.Locale;

public class MainActivity extends PermissionBaseActivity {
    protected ImageView backgroundImage;

    protected RelativeLayout doorListOverlayLayout;

    protected FrameLayout doorLockListLayout;

    protected ImageButton addDoorButton2;

    protected ImageButton backButton;

    protected LinearLayout bottomBarLayout;

    protected RelativeLayout navigationLayout;

    private LinearLayout bridgeLayout;

    private ImageView serverConnectFailCloseImage;

    private ImageView actionButtonBackground;

    protected ImageButton doorActionButton;

    protected TextView alarmTitleText;

    protected RelativeLayout alarmLayout;

    private Button alarmDateTimeButton;

    private LinearLayout bridgeUsingLayout;

    private ImageView bridgeImage;

    private Button gpsButton;

    private Button unlockButton;

    private Button bleButton;

    private Button bleOffButton;

    private Button doorConnectNotPossibleButton;

    protected Button doorConnectButton;

    private LinearLayout lowBatteryLayout;

    private ImageView lowBatteryImage;

    private Button alarmOffButton;

    protected Button favoritesButton;

    private LinearLayout doorOpenLayout;

    protected ImageView doorOpenImage;

    private LinearLayout doorOpenLayout2;

    private ImageView doorOpenImage2;

    private Button doorConnectPossibleButton;

    private Button guestButton;

    private Button extraButton;

    private Button favoritesButton2;

    private Button alarmOnButton;

    protected Button accessEventButton;

    protected Button thirdActionButton;

    protected Button fourthActionButton;

    protected Button doorConfigButton;

    protected Button sixthActionButton;

    protected Button seventhActionButton;

    protected Button eighthActionButton;

    View.OnClickListener menuClickListener;

    View.OnClickListener helpClickListener;

    View.OnClickListener alarmClickListener;

    protected LinearLayout contentLayout;

    private boolean bridgeCheckVisible = false;

    KService keyService = null;

    private Bitmap backgroundBitmap;

    private View dimOverlay;

    private TextView titleText;

    protected ImageButton qrButton;

    private RelativeLayout headerLayout;

    private RelativeLayout doorActionInfoLayout;

    private ImageView statusBackground;

    private ImageView doorStatus02Image;

    private TextView connectingText;

    private TextView doorStatusText;

    protected ImageView animationImageView;

    private Button bridgeModeButton;

    BroadcastReceiver stateChangeReceiver;

    /**
     * A new screen starts as NOT_FOUND until a door state is reported.
     */
    protected DoorStatus connectionState = DoorStatus.NOT_FOUND;

    private com.quavolio.evsato.data.DoorOptions doorAlarmState;

    /**
     * Starting at 0 lets the first tap through once the device has been up for more than a second.
     */
    private long lastClickTime = 0L;

    private UserModel currentUser;

    private DoorLockBle doorLockBle;

    private Runnable delayedTask;

    protected enum DoorStatus {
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
        OPENED;
    }

    /**
     * LOCKED enables the action button and LOCKED_WAIT disables it. Other states leave it as it
     * was. LOCKING, OPENING, CONNECTING and DISCONNECTING change nothing here.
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
     * Clearing the field makes a repeat call do nothing. unregisterReceiver throws when the
     * receiver is not registered, and that exception only prints a stack trace in debuggable
     * builds.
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
     * Nothing happens while keyService is null. Only 0 selects resetUiState, and every other
     * value, negative included, selects refreshAll.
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
     * Every handled state uses the same bridge drawable, so only the enabled flag differs between
     * LOCKED and LOCKED_WAIT. Unhandled states change nothing.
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
     * With an empty stored token, the method returns at once and runs again from the success
     * callback once a token is stored. No retry is made if the fetch does not succeed.
     */
    private void uploadAppInfo() {
        final String deviceToken = UserPrefs.getInstance(this.getApplicationContext()).getDeviceToken();
        if (deviceToken.equals("")) {
            // No stored token yet: fetch it, store it and upload again
            FirebaseInstanceId.m().n().j(this, new f.a.a.b.n.h_2<com.google.firebase.iid.r>() {
                @Override
                public void onSuccess(com.google.firebase.iid.r rVar) {
                    UserPrefs.getInstance(MainActivity.this.getApplicationContext()).setDeviceToken(rVar.a());
                    // The second call finds the stored token and goes on to the upload.
                    MainActivity.this.uploadAppInfo();
                }
            });
            return;
        }
        EvsaToLog.logVerbose("DeviceToken = " + deviceToken);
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
        // Log saving follows the user preference and is set before the request.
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
     * menuClickListener, helpClickListener and alarmClickListener are read when setOnClickListener
     * is called. They must be assigned before this runs, because assigning them later does not
     * reach these views.
     */
    private void initViews() {
        this.qrButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        this.qrButton.setOnClickListener(this.menuClickListener);
        this.headerLayout = (RelativeLayout) findViewById(R.id.top_menu_bar);
        this.titleText = (TextView) findViewById(R.id.top_menu_title);
        this.backButton = (ImageButton) findViewById(R.id.top_menu_right_bridge_button);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.toggleBridgeMode();
            }
        });
        this.addDoorButton2 = (ImageButton) findViewById(R.id.top_menu_right_button);
        this.addDoorButton2.setOnClickListener(this.menuClickListener);
        this.dimOverlay = findViewById(R.id.top_margin_view);
        this.backgroundImage = (ImageView) findViewById(R.id.main_background_img);
        this.doorLockListLayout = (FrameLayout) findViewById(R.id.main_doorlock_list);
        // The door list starts hidden, and its items are cleared so they are built from empty.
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
        // Visibility is fixed from bridgeCheckVisible when the views are set up. Later changes to
        // the flag are not applied here.
        this.bridgeModeButton.setVisibility(this.bridgeCheckVisible ? View.VISIBLE : View.GONE);
        this.bridgeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bridge connecting starts only from NOT_CONNECTED, LOCKED or OPENED. Taps in any
                // other state are ignored.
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
        this.unlockButton = (Button) findViewById(R.id.main_alarm_wifi_off_btn);
        this.bleButton = (Button) findViewById(R.id.main_alarm_mobile_off_btn);
        this.bleOffButton = (Button) findViewById(R.id.main_alarm_ble_off_btn);
        this.doorConnectNotPossibleButton = (Button) findViewById(R.id.main_alarm_door_connect_not_possible_btn);
        this.doorConnectButton = (Button) findViewById(R.id.main_alarm_temp_user_btn);
        this.lowBatteryLayout = (LinearLayout) findViewById(R.id.main_alarm_low_battery_layout);
        this.lowBatteryImage = (ImageView) findViewById(R.id.main_alarm_low_battery_img);
        this.lowBatteryImage.setBackgroundResource(R.drawable.main_alarm_ico_low_battery_ani);
        this.alarmOffButton = (Button) findViewById(R.id.main_alarm_off_btn);
        this.favoritesButton = (Button) findViewById(R.id.main_alarm_restriction_btn);
        this.doorOpenLayout = (LinearLayout) findViewById(R.id.main_alarm_user_pause_layout);
        this.doorOpenImage = (ImageView) findViewById(R.id.main_alarm_user_pause_img);
        this.doorOpenImage.setBackgroundResource(R.drawable.main_alarm_ico_user_pause_ani);
        this.doorOpenLayout2 = (LinearLayout) findViewById(R.id.main_alarm_door_open_layout);
        this.doorOpenImage2 = (ImageView) findViewById(R.id.main_alarm_door_open_img);
        this.doorOpenImage2.setBackgroundResource(R.drawable.main_alarm_ico_door_open_ani);
        this.doorConnectPossibleButton = (Button) findViewById(R.id.main_alarm_door_connect_possible_btn);
        this.guestButton = (Button) findViewById(R.id.main_alarm_smart_open_btn);
        this.extraButton = (Button) findViewById(R.id.main_alarm_magic_touch_btn);
        this.favoritesButton2 = (Button) findViewById(R.id.main_alarm_favorites_btn);
        this.alarmOnButton = (Button) findViewById(R.id.main_alarm_on_btn);
        this.alarmDateTimeButton.setOnClickListener(this.alarmClickListener);
        this.bridgeImage.setOnClickListener(this.alarmClickListener);
        this.gpsButton.setOnClickListener(this.alarmClickListener);
        this.unlockButton.setOnClickListener(this.alarmClickListener);
        this.bleButton.setOnClickListener(this.alarmClickListener);
        this.bleOffButton.setOnClickListener(this.alarmClickListener);
        this.lowBatteryImage.setOnClickListener(this.alarmClickListener);
        this.doorConnectNotPossibleButton.setOnClickListener(this.alarmClickListener);
        this.doorConnectButton.setOnClickListener(this.alarmClickListener);
        this.alarmOffButton.setOnClickListener(this.alarmClickListener);
        this.doorOpenImage.setOnClickListener(this.alarmClickListener);
        this.doorOpenImage2.setOnClickListener(this.alarmClickListener);
        this.doorConnectPossibleButton.setOnClickListener(this.alarmClickListener);
        this.guestButton.setOnClickListener(this.alarmClickListener);
        this.extraButton.setOnClickListener(this.alarmClickListener);
        this.favoritesButton2.setOnClickListener(this.alarmClickListener);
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
        this.bridgeLayout = (LinearLayout) findViewById(R.id.guide_server_connect_fail_layout);
        this.serverConnectFailCloseImage = (ImageView) findViewById(R.id.guide_server_connect_fail_close);
        this.serverConnectFailCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.bridgeLayout.setVisibility(View.GONE);
            }
        });
        // A view keeps only its last click listener, so this replaces the menuClickListener given
        // to addDoorButton2 above.
        this.addDoorButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offline check runs before the list toggle. It shows the server connection
                // guide and drops the door connection for the selected permission.
                if (!EvsaToUtils.isInternetReachable()) {
                    MainActivity.this.bridgeLayout.setVisibility(View.VISIBLE);
                    MainActivity.this.disconnectByMode(MainActivity.this.getSelectedPermission());
                } else if (MainActivity.this.doorLockListLayout.getVisibility() == View.VISIBLE) {
                    MainActivity.this.doorLockListLayout.setVisibility(View.GONE);
                    if (MainActivity.this.doorListOverlayLayout.getVisibility() != View.VISIBLE)
                        MainActivity.this.refreshDoorState(MainActivity.this.getSelectedPermission());
                } else if ((Integer) MainActivity.this.addDoorButton2.getTag() == 0) {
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
                // Same offline handling as the top right button. Nothing is opened without a
                // network connection.
                if (!EvsaToUtils.isInternetReachable()) {
                    MainActivity.this.bridgeLayout.setVisibility(View.VISIBLE);
                    MainActivity.this.disconnectByMode(MainActivity.this.getSelectedPermission());
                    return;
                }
                Intent intent = new Intent(view.getContext(), DoorUserMgtActivity.class);
                intent.putExtra("CurrentDoor", MainActivity.this.getSelectedPermission());
                intent.putExtra("UserModel", MainActivity.this.currentUser);
                // Request code 300 marks this result when the user screen returns. The door config
                // screen uses 100.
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
                // doorAlarmState stays null until the first updateDoorStatus call with data, so
                // the config screen may receive null.
                intent.putExtra("DoorAlarmData", MainActivity.this.doorAlarmState);
                MainActivity.this.startActivityForResultNoAnimation(intent, 100);
            }
        });
        this.sixthActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - MainActivity.this.lastClickTime < 1000L)
                    return;
                // The time is taken only from taps that pass the check. elapsedRealtime does not
                // jump when the wall clock is changed.
                MainActivity.this.lastClickTime = SystemClock.elapsedRealtime();
                PermissionRelatedDataModel permissionRelatedDataModel = MainActivity.this.getSelectedPermission();
                // A tap with no selected door still starts the one second window.
                if (permissionRelatedDataModel == null)
                    return;
                MainActivity.this.requestKeyAndShowPeriod(permissionRelatedDataModel.getTempUserAuthCode());
            }
        });
        this.animationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.logTrace(MainActivity.this, "mDoorMotionImg click");
                // Only a tap during CONNECTING does anything. The state switches to DISCONNECTING
                // first, so a second tap is ignored even if the restriction check below stops this
                // one.
                if (MainActivity.this.connectionState == DoorStatus.CONNECTING) {
                    MainActivity.this.connectionState = DoorStatus.DISCONNECTING;
                    EvsaToUtils.vibrateDevice(view.getContext());
                    // A true result ends the tap without calling applyModelToDoor.
                    if (MainActivity.this.applyAccessRestriction(MainActivity.this.getSelectedPermission()))
                        return;
                    MainActivity.this.applyModelToDoor(MainActivity.this.doorLockBle, MainActivity.this.getSelectedPermission());
                }
            }
        });
        this.doorActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.logTrace(MainActivity.this, "mDoorActionBtn click");
                // The vibration comes before the restriction check, so a blocked tap still
                // vibrates.
                EvsaToUtils.vibrateDevice(view.getContext());
                if (MainActivity.this.applyAccessRestriction(MainActivity.this.getSelectedPermission()))
                    return;
                MainActivity.this.applyModelToDoor(MainActivity.this.doorLockBle, MainActivity.this.getSelectedPermission());
            }
        });
        // This replaces the alarmClickListener set on doorOpenImage above, so taps open the user
        // pause alarm instead.
        this.doorOpenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected permission is looked up again for every field, so each read
                // reflects the current selection.
                if (MainActivity.this.getSelectedPermission() == null)
                    return;
                MainActivity.this.showUserPauseAlarm(MainActivity.this.getSelectedPermission().getUserName());
            }
        });
        this.favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.getSelectedPermission() == null)
                    return;
                String userName = MainActivity.this.getSelectedPermission().getUserName();
                // Both period ends are millisecond values shown as yyyy-MM-dd.
                String period = String.format("%s ~ %s", EvsaToUtils.formatMillis(MainActivity.this.getSelectedPermission().getPeriodFr(), "yyyy-MM-dd"), EvsaToUtils.formatMillis(MainActivity.this.getSelectedPermission().getPeriodTo(), "yyyy-MM-dd"));
                String weekday = MainActivity.this.formatWeekdays(MainActivity.this.getSelectedPermission().getAccessWeek());
                // Allowed time is packed as HHmmHHmm (start and end)
                String time = String.format(Locale.US, "%08d", Integer.valueOf(MainActivity.this.getSelectedPermission().getAllowedTime()));
                // Worked example: "09001800" is cut at 0-2, 2-4, 4-6 and 6-8 and shown as "09:00 ~
                // 18:00".
                String time2 = time.substring(0, 2) + ":" + time.substring(2, 4) + " ~ " + time.substring(4, 6) + ":" + time.substring(6, 8);
                MainActivity.this.showRestrictionAlarm(userName, period, weekday, time2);
            }
        });
        // This replaces the alarmClickListener set on doorConnectButton above.
        this.doorConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.showTempUserAlarm();
            }
        });
    }

    /**
     * A null door list counts as empty. Zero doors resets the service UI state, and any other
     * count refreshes it.
     */
    private void syncServiceWithDoorList() {
        if (getPermissionModels() == null) {
            setServiceMode(0);
            return;
        }
        setServiceMode(getPermissionModels().size());
    }

    /**
     * Null data is ignored and keeps the previous options. The options object is created once and
     * then updated in place.
     */
    private void updateDoorStatus(DoorStateData data) {
        if (data == null) return;
        if (doorAlarmState == null)
            doorAlarmState = new com.quavolio.evsato.data.DoorOptions();
        // The low battery flag is stored through setVibrateEnabled, and the opened flag through
        // setAlarmOnOpen.
        doorAlarmState.setVibrateEnabled(data.isLowBattery());
        doorAlarmState.setAlarmOnOpen(data.isOpened());
        refreshDoorView();
    }

}
