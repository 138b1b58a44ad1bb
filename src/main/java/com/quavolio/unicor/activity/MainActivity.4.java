/*
 * Runs the main door screen: it looks up the header, door list, alarm and menu views, builds door
 * list entries, and routes taps to connect, open, close or disconnect the selected door. The
 * doorUiState field is shared by the click handlers and the connection methods; it decides what a
 * tap on the door does, and each action updates it before posting a refresh runnable to the UI
 * thread. The bridgeMode flag chooses between the BLE path (disconnectBleDoor, openDoorWithBle)
 * and the bridge path (disconnectBridgeDoor and the bridge runnables). Most menu handlers first
 * check connectivity; when offline they show the offline banner and drop the current door
 * connection. initViews has to run before the other methods, because they use the view fields it
 * fills.
 */
package com.quavolio.unicor.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.DoorAlarmData;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.BackPressCloseHandler;
import com.quavolio.unicor.util.LogFile;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import java.util.List;
import java.util.Locale;

/**
 * Activity for the main screen; it works through the selected door returned by getSelectedDoor and
 * through the view fields that initViews sets up.
 */
public class MainActivity extends BaseServiceNotBindActivity {
    /**
     * States of the selected door as the screen shows them; onDoorActionRequested and the click
     * handlers switch on them to decide whether a tap connects, opens, closes or disconnects.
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

    /**
     * Starts at NOT_FOUND, which onDoorActionRequested treats like NOT_CONNECTED, so the first
     * door tap starts a connection.
     */
    protected DoorUiState doorUiState = DoorUiState.NOT_FOUND;
    protected ImageButton topMenuLeftButton;
    protected ImageView backgroundImageView;
    protected FrameLayout contentFrame;
    protected LinearLayout bottomLayout2;
    protected ImageButton exitButton;
    protected ImageButton bridgeModeButton2;

    protected RelativeLayout bottomLayout;
    protected RelativeLayout alarmLayout;
    protected LinearLayout actionButtonLayout;
    protected TextView doorLocationText;

    protected RelativeLayout bridgeLayout;
    protected Button alarmTempUserBtn;
    protected Button alarmRestrictionBtn;
    protected Button accessEventBtn;

    protected Button registerButton;
    protected Button homeBackgroundBtn;

    protected Button doorConfigBtn;

    protected Button notificationButton;
    protected Button alarmButton;
    protected Button adminKeyButton;

    protected ImageView doorImage;
    protected ImageButton doorActionButton;

    protected ImageView alarmUserPauseImg;

    private ImageView alarmBridgeUsingImg;
    private ImageView alarmLowBatteryImg;
    private ImageView alarmDoorOpenImg;
    private TextView doorMessageText;

    // Bitmap 변수
    private Bitmap backgroundBitmap;

    protected BackPressCloseHandler backPressCloseHandler;
    private UserModel userModel;

    private RelativeLayout headerLayout;
    private TextView statusText;
    private RelativeLayout doorActionInfoLayout;
    private ImageView doorMessageImage;
    private ImageView doorIconImage;
    private ImageView actionButtonImage;
    private TextView doorStatusText;
    private ImageView doorStatus01Img;
    private LinearLayout offlineLayout;
    private Button doorConnectPossibleBtn;
    private Button doorUnlockButton;
    private Button connectButton;
    private Button cancelButton;
    private Button alarmOnBtn;

    private Button alarmAutomaticDateTimeBtn;
    private Button doorOpenButton;
    private LinearLayout alarmBridgeUsingLayout;
    private Button alarmGpsOffBtn;
    private Button alarmWifiOffBtn;
    private Button alarmMobileOffBtn;
    private Button alarmBleOffBtn;
    private Button alarmConnectNotPossibleBtn;
    private LinearLayout alarmLowBatteryLayout;
    private Button alarmOffBtn;
    private LinearLayout alarmUserPauseLayout;
    private LinearLayout alarmDoorOpenLayout;

    private DoorLockBle doorLockBle;
    private DoorAlarmData doorAlarmData;

    /**
     * Created with no arguments, so it is bound to the looper of the thread that constructs the
     * activity; it is used to cancel the pending bridge countdown.
     */
    private Handler handler = new Handler();
    /**
     * Time of the last accepted tap on the temporary-key button, taken from
     * SystemClock.elapsedRealtime; starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0L;

    // Bridge 모드 관련 변수
    private boolean bridgeMode = false;
    /**
     * Set to -1 whenever the bridge connection is dropped.
     */
    private long bridgeCmdUid;
    private View anchorView;
    /**
     * Reset to 0 when the BLE door is disconnected.
     */
    private int bleConnectState;

    /**
     * Decides how to bring the selected door up to date; when the device is offline it only shows
     * the banner and disconnects, and no connection is tried.
     */
    private void refreshDoorState(PermissionRelatedDataModel model) {
        // 서버 연결 되었는지 검사
        if (!AppUtils.isOnline()) {
            offlineLayout.setVisibility(View.VISIBLE);
            disconnectCurrentDoor(getSelectedDoor());
            return;
        }

        // In bridge mode a door already shown as LOCKED only has its status checked; in any other
        // state a new connection is started. Outside bridge mode the choice is left to
        // connectDoorIfPossible.
        if (bridgeMode) {
            if(doorUiState == DoorUiState.LOCKED) {
                checkDoorStatus(model);
            } else {
                startConnecting(model);
            }
        } else {
            connectDoorIfPossible(model);
        }
    }
    /**
     * Holds the selection overlay of each door entry added by addDoorListItem; it must already
     * hold a list before the first entry is added.
     */
    private List<ImageView> doorImageViews ;
    /**
     * The listener fields are read when initViews registers them, so they must be assigned before
     * initViews runs, or those views end up with no listener.
     */
    View.OnClickListener onMenuClickListener;
    View.OnClickListener menuClickListener2;

    /**
     * Builds one door entry (icon, selection overlay, name and a divider) on the calling thread,
     * then attaches it to the list on the UI thread.
     */
    private void addDoorListItem(PermissionRelatedDataModel doorModel) {
        // linear layout
        final LinearLayout doorLinearLayout = createLinearLayout(this);

        // RE layout
        RelativeLayout reLayoutButton = createRelativeLayout(this);

        // Image view
        ImageView doorLockImageView = createDoorIcon(this, doorModel, R.drawable.main_def_background, doorItemClickListener);
        // The icon carries its door model as its tag, so the shared doorItemClickListener can tell
        // which door was tapped.
        doorLockImageView.setTag(doorModel);

        ImageView doorUISelectImageView = createChoiceLayer(this, doorModel);
        doorImageViews.add(doorUISelectImageView);

        TextView doorLockLabel = createDoorNameText(this, doorModel.getDoorName());

        final ImageView doorLockTextLineView = createDividerView(this);

        // The overlay is added after the icon, so the RelativeLayout draws it on top of the icon.
        reLayoutButton.addView(doorLockImageView);
        reLayoutButton.addView(doorUISelectImageView);

        doorLinearLayout.addView(reLayoutButton);
        doorLinearLayout.addView(doorLockLabel);

        // Views may only be attached to the visible layout on the UI thread, so the finished entry
        // and its divider are posted there; they are added in that order, which puts each divider
        // below its door.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomLayout2.addView(doorLinearLayout);
                bottomLayout2.addView(doorLockTextLineView);
            }
        });
    }

    View.OnClickListener doorItemClickListener;
    View.OnClickListener alarmClickListener;

    /**
     * Drops the BLE link to the door. Nothing changes, the state included, when the device has no
     * Bluetooth adapter or no door is given.
     */
    private void disconnectBleDoor(PermissionRelatedDataModel model) {
        BluetoothAdapter bluetoothAdapter =BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null)
            return;

        if(model == null )
            return;

        String macAddress = model.getBleMac();
        // State is reset before the refresh runnable is posted, so the UI refresh sees
        // NOT_CONNECTED.
        bleConnectState = 0;
        doorUiState = DoorUiState.NOT_CONNECTED;
        runOnUiThread(bleDisconnectRunnable);
        doorLockBle.disconnect(macAddress);
        
    }
    Runnable bleDisconnectRunnable;
    /**
     * Drops the bridge connection. The command id is cleared and the countdown is cancelled even
     * when the model is null; the state and the button text change only when there is a model.
     */
    private void disconnectBridgeDoor(PermissionRelatedDataModel model) {
        bridgeCmdUid = -1;
        handler.removeCallbacks(bridgeCountdownRunnable);
        if(model == null )
            return;
        doorUiState = DoorUiState.NOT_CONNECTED;
        if (bridgeSuccessRunnable != null)
            runOnUiThread(bridgeSuccessRunnable);
        // The bridge status button goes back to its last-check label once the connection has been
        // dropped.
        doorOpenButton.setText(R.string.main_door_status_last_check);
    }
    Runnable bridgeSuccessRunnable;
    private Runnable bridgeCountdownRunnable;
    /**
     * Sends the disconnect down the bridge or the BLE path, depending on the current bridgeMode.
     */
    private void disconnectCurrentDoor(PermissionRelatedDataModel model)
    {
        if(bridgeMode) {
            disconnectBridgeDoor(model);
        } else {
            disconnectBleDoor(model);
        }
    }
    /**
     * Maps a tap on the door action to a request based on doorUiState; a null model does nothing.
     */
    private void onDoorActionRequested(PermissionRelatedDataModel model) {
        if(model == null){
            return;
        }

        switch (doorUiState) {
            case NOT_CONNECTED:
            case NOT_FOUND:
            case CONNECTING:
                startConnecting(model);
                break;
            case OPENED:
                // The state moves to LOCKING only after the close request is sent, and the refresh
                // is posted after that, so the UI shows the pending state.
                requestDoorClose(model);
                doorUiState = DoorUiState.LOCKING;
                if (bridgeSuccessRunnable != null)
                    runOnUiThread(bridgeSuccessRunnable);
                break;
            case LOCKED:
                requestDoorOpenByBridge2(model);
                doorUiState = DoorUiState.OPENING;
                if (bridgeSuccessRunnable != null)
                    runOnUiThread(bridgeSuccessRunnable);
                break;
            case DISCONNECTING:
                disconnectBridgeDoor(model);
                break;
            // LOCKING, OPENING, PAUSING, LOCKED_WAIT and NOT_AVAILABLE do nothing, so repeated
            // taps while a request is pending are ignored.
            default:
                break;
        }
    }

    /**
     * Sends the new language code to the server; the local userModel takes the code only in
     * onSuccess, so when the call fails the local language stays as it was.
     */
    private void updateUserLanguage(final String nLanguageCode) {
        UpdateMyUserInfoData updateMyUserInfo = new UpdateMyUserInfoData();
        updateMyUserInfo.setLanguageCode(nLanguageCode);
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        // File logging of the API client follows the app's save-log setting on each call.
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.updateMyUserInfo(updateMyUserInfo, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object objValue) {
                UpdateMyUserInfo.Response response = (UpdateMyUserInfo.Response) objValue;
                userModel.setLanguage(nLanguageCode);
            }
            @Override
            public void onFail(String log) {
            }
        });
    }
    /**
     * Picks the main background: the default drawable when there is no door or its URL is null or
     * empty, otherwise the locally stored image for that URL, and failing that a load from the
     * URL.
     */
    private void loadDoorBackground(PermissionRelatedDataModel model)
    {
        if(model == null)
        {
            showBackground(BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background));
            return;
        }

        String backgroundUrl = model.getDoorBgUrl();
        if(backgroundUrl == null || backgroundUrl.equals(""))
        {
            showBackground(BitmapFactory.decodeResource(getResources(), R.drawable.main_def_background));
        }
        else
        {
            Bitmap bitmap = loadFileImage(backgroundUrl);
            if(bitmap == null)
            {
                // No locally stored image could be decoded, so loading is handed to
                // loadImageFromUrl with no target view.
                this.loadImageFromUrl(backgroundUrl, (ImageView) null);
            }
            else
            {
                showBackground(bitmap);
            }
        }
    }

    private void initViews() {
        // 상단 바
        topMenuLeftButton = findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(onMenuClickListener);

        headerLayout = findViewById(R.id.top_menu_bar);
        statusText = findViewById(R.id.top_menu_title);

        bridgeModeButton2 = findViewById(R.id.top_menu_right_bridge_button);
        bridgeModeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBridgeMode2();
            }
        });

        exitButton = findViewById(R.id.top_menu_right_button);
        exitButton.setOnClickListener(onMenuClickListener);
        anchorView = findViewById(R.id.top_margin_view);

        //////////////////////
        // Main views//////
        //////////////////////
        // 배경 화면
        backgroundImageView = findViewById(R.id.main_background_img);

        // 도어 리스트 스크롤 화면
        contentFrame = findViewById(R.id.main_doorlock_list);
        // The door list starts hidden; the exit button's listener shows and hides it later.
        contentFrame.setVisibility(View.GONE);
        // 도어 리스트 레이어
        bottomLayout2 = findViewById(R.id.main_doorlock_list_items_layout);
        // Clears entries from any earlier build, so the list can be rebuilt by addDoorListItem
        // without duplicates.
        bottomLayout2.removeAllViews();
        doorActionInfoLayout = findViewById(R.id.door_action_info_layout);
        doorStatus01Img = findViewById(R.id.main_door_status_01_img);
        doorMessageImage = findViewById(R.id.main_door_status_02_img);
        doorMessageText =  findViewById(R.id.main_door_status_02_text);
        doorStatusText = findViewById(R.id.main_door_status_text);
        actionButtonImage = findViewById(R.id.main_door_action_view_img);
        doorImage = findViewById(R.id.main_door_motion_img);
        doorActionButton = findViewById(R.id.main_door_action_btn);
        // 도어록 명 레이어
        doorLocationText = findViewById(R.id.main_door_location_text);

        /////////////////////////
        ////Main Alarm Layout////
        /////////////////////////
        alarmLayout = (RelativeLayout)findViewById(R.id.main_alarm_layout);
        // 자동 설정 날짜 시간 설정 버튼
        alarmAutomaticDateTimeBtn = (Button)findViewById(R.id.main_alarm_automatic_date_time_btn);
        // UI 도어 상태 상시 확인 버튼
        doorOpenButton = (Button) findViewById(R.id.main_door_bridge_status_check_btn);
        // Visibility follows bridgeMode as it is when initViews runs.
        doorOpenButton.setVisibility(bridgeMode ? View.VISIBLE : View.GONE);
        doorOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A status check reconnects only from a settled state (not connected, locked or
                // opened), so it cannot start a second connection while one is under way.
                if(doorUiState == DoorUiState.NOT_CONNECTED || doorUiState == DoorUiState.LOCKED || doorUiState == DoorUiState.OPENED) {
                    startConnecting(getSelectedDoor());
                }
            }
        });
        alarmBridgeUsingLayout = (LinearLayout)findViewById(R.id.main_alarm_bridge_using_layout);
        alarmBridgeUsingImg = (ImageView)findViewById(R.id.main_alarm_bridge_using_img);
        alarmBridgeUsingImg.setBackgroundResource(R.drawable.main_alarm_bridge_ani); // 배경 이미지 등록

        alarmLowBatteryLayout = (LinearLayout)findViewById(R.id.main_alarm_low_battery_layout);
        alarmLowBatteryImg = (ImageView)findViewById(R.id.main_alarm_low_battery_img);
        alarmLowBatteryImg.setBackgroundResource(R.drawable.main_alarm_ico_low_battery_ani); // 배경 이미지 등록

        // GPS/WiFi/Mobile/Ble 상태
        alarmGpsOffBtn = (Button)findViewById(R.id.main_alarm_gps_off_btn);
        alarmWifiOffBtn = (Button)findViewById(R.id.main_alarm_wifi_off_btn);
        alarmMobileOffBtn = (Button)findViewById(R.id.main_alarm_mobile_off_btn);
        alarmBleOffBtn = (Button)findViewById(R.id.main_alarm_ble_off_btn);
        alarmConnectNotPossibleBtn = (Button) findViewById(R.id.main_alarm_door_connect_not_possible_btn);
        alarmTempUserBtn = (Button)findViewById(R.id.main_alarm_temp_user_btn);

        // This looks up the same low-battery views again and re-applies the same animation
        // background.
        alarmLowBatteryLayout = (LinearLayout)findViewById(R.id.main_alarm_low_battery_layout);
        alarmLowBatteryImg = (ImageView)findViewById(R.id.main_alarm_low_battery_img);
        alarmLowBatteryImg.setBackgroundResource(R.drawable.main_alarm_ico_low_battery_ani); // 배경 이미지 등록
        alarmOffBtn = (Button)findViewById(R.id.main_alarm_off_btn);
        alarmRestrictionBtn = (Button)findViewById(R.id.main_alarm_restriction_btn);

        // 사용중지
        alarmUserPauseLayout = (LinearLayout)findViewById(R.id.main_alarm_user_pause_layout);
        alarmUserPauseImg = (ImageView)findViewById(R.id.main_alarm_user_pause_img);
        alarmUserPauseImg.setBackgroundResource(R.drawable.main_alarm_ico_user_pause_ani); // 배경 이미지 등록

        // 도어 열림 설정
        alarmDoorOpenLayout = (LinearLayout)findViewById(R.id.main_alarm_door_open_layout);
        alarmDoorOpenImg = (ImageView)findViewById(R.id.main_alarm_door_open_img);
        alarmDoorOpenImg.setBackgroundResource(R.drawable.main_alarm_ico_door_open_ani); // 배경 이미지 등록

        doorConnectPossibleBtn = (Button)findViewById(R.id.main_alarm_door_connect_possible_btn);
        doorUnlockButton = (Button)findViewById(R.id.main_alarm_smart_open_btn);
        connectButton = (Button)findViewById(R.id.main_alarm_magic_touch_btn);
        cancelButton = (Button)findViewById(R.id.main_alarm_favorites_btn);
        alarmOnBtn = (Button)findViewById(R.id.main_alarm_on_btn);

        // Set Listener
        alarmAutomaticDateTimeBtn.setOnClickListener(alarmClickListener);
        alarmBridgeUsingImg.setOnClickListener(alarmClickListener);
        alarmGpsOffBtn.setOnClickListener(alarmClickListener);
        alarmWifiOffBtn.setOnClickListener(alarmClickListener);
        alarmMobileOffBtn.setOnClickListener(alarmClickListener);
        alarmBleOffBtn.setOnClickListener(alarmClickListener);
        alarmLowBatteryImg.setOnClickListener(alarmClickListener);
        alarmConnectNotPossibleBtn.setOnClickListener(alarmClickListener);
        alarmTempUserBtn.setOnClickListener(alarmClickListener);
        alarmOffBtn.setOnClickListener(alarmClickListener);
        alarmUserPauseImg.setOnClickListener(alarmClickListener);

        alarmDoorOpenImg.setOnClickListener(alarmClickListener);
        doorConnectPossibleBtn.setOnClickListener(alarmClickListener);
        doorUnlockButton.setOnClickListener(alarmClickListener);
        connectButton.setOnClickListener(alarmClickListener);
        cancelButton.setOnClickListener(alarmClickListener);
        alarmOnBtn.setOnClickListener(alarmClickListener);

        //////////////////////////
        ////Main left button  Layout////
        //////////////////////////
        actionButtonLayout = (LinearLayout)findViewById(R.id.main_menu_layout);
        // 접속 기록
        accessEventBtn = (Button)findViewById(R.id.main_menu_access_event_btn);
        // 이용자 관리
        registerButton = (Button)findViewById(R.id.main_menu_user_mgt_btn);
        // 배경 설정
        homeBackgroundBtn = (Button)findViewById(R.id.main_menu_home_background_btn);
        // 도어 설정
        doorConfigBtn = (Button)findViewById(R.id.main_menu_door_config_btn);

        notificationButton = (Button)findViewById(R.id.main_menu_temp_user_period_btn);

        alarmButton = (Button)findViewById(R.id.main_menu_temp_user_help_btn);
        alarmButton.setOnClickListener(menuClickListener2);
        adminKeyButton = (Button)findViewById(R.id.main_menu_evsato_btn);
        adminKeyButton.setOnClickListener(menuClickListener2);

        //////////////////////////
        ////Main Bottom View////
        //////////////////////////
        bottomLayout= (RelativeLayout)findViewById(R.id.main_navigation_layout);
        offlineLayout = (LinearLayout)findViewById(R.id.guide_server_connect_fail_layout);
        bridgeLayout = (RelativeLayout)findViewById(R.id.door_register_layout);
        doorIconImage =  (ImageView)findViewById(R.id.guide_server_connect_fail_close);
        // The close icon only hides the offline banner; it does not retry the connection.
        doorIconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineLayout.setVisibility(View.GONE);
            }
        });
        // A view holds a single click listener, so this one replaces the onMenuClickListener
        // registered on the exit button above.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline()) {
                    offlineLayout.setVisibility(View.VISIBLE);
                    disconnectCurrentDoor(getSelectedDoor());
                    return;
                }
                // When the door list is open, the button closes it and refreshes the door, unless
                // the register layout is showing.
                if (contentFrame.getVisibility() == View.VISIBLE) {
                    contentFrame.setVisibility(View.GONE);
                    if(bridgeLayout.getVisibility() != View.VISIBLE){
                        refreshDoorState(getSelectedDoor());
                    }
                } else {
                    // With the list closed, the tag decides the action: 0 opens the door list and
                    // drops the current connection (unless the register layout is showing); any
                    // other value logs out.
                    if ((((Integer) v.getTag()).intValue() == 0)) {
                        contentFrame.setVisibility(View.VISIBLE);
                        if(bridgeLayout.getVisibility() != View.VISIBLE){
                            disconnectCurrentDoor(getSelectedDoor());
                        }
                    } else {
                        logout();
                    }
                }
            }
        });

        // 사용자 버튼 클릭 이벤트 핸들러
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!AppUtils.isOnline()) {
                    offlineLayout.setVisibility(View.VISIBLE);
                    disconnectCurrentDoor(getSelectedDoor());
                    return;
                }
                Intent intent = new Intent(v.getContext(), DoorUserMgtActivity.class);
                intent.putExtra("CurrentDoor", getSelectedDoor());
                intent.putExtra("UserModel", userModel);
                // Request code 300 tells the result callback that the user management screen is
                // returning.
                startActivityForResultNoAnimation(intent, 300);
            }
        });

        // 배경 설정
        homeBackgroundBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (!AppUtils.isOnline()) {
                    offlineLayout.setVisibility(View.VISIBLE);
                    disconnectCurrentDoor(getSelectedDoor());
                    return;
                }
                showPhotoSourceDialog();
            }
        });

        // 도어록 설정
        doorConfigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline()) {
                    offlineLayout.setVisibility(View.VISIBLE);
                    disconnectCurrentDoor(getSelectedDoor());
                    return;
                }

                Intent intent = new Intent(v.getContext(), DoorLockConfigActivity.class);
                intent.putExtra("CurrentDoor", getSelectedDoor());
                intent.putExtra("DoorAlarmData", doorAlarmData);
                // The bridge flag is passed only for admin accounts, so other users' config
                // screens get no BridgeMode extra.
                if (isAdminAccount())
                    intent.putExtra("BridgeMode", bridgeMode);

                startActivityForResultNoAnimation(intent, 100);
            }
        });
        notificationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Debounce: a tap within 1000 ms of the last accepted one is dropped. For example,
                // with lastClickTime at 50000 a tap at 50700 returns early, and a tap at 51000
                // goes through and becomes the new lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                PermissionRelatedDataModel selectedDoor = getSelectedDoor();
                if (selectedDoor == null) return;
                String authCode = selectedDoor.getTempUserAuthCode();

                requestTempDoorKey(authCode);
            }
        });

        doorImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v)
            {
                LogFile.saveLogAndView(MainActivity.this, "mDoorMotionImg click");

                // The motion image acts only while connecting; the state goes to DISCONNECTING
                // first, so a second tap on the image is ignored.
                if(doorUiState == DoorUiState.CONNECTING){
                    doorUiState = DoorUiState.DISCONNECTING;
                    AppUtils.startVibrator(v.getContext());
                    // When applyDoorModelState returns true the door state has been handled from
                    // the model, and no BLE open is sent.
                    if (applyDoorModelState(getSelectedDoor()))
                        return;
                    openDoorWithBle(doorLockBle, getSelectedDoor());
                }
            }
        });
        doorActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                LogFile.saveLogAndView(MainActivity.this, "mDoorActionBtn click");
                AppUtils.startVibrator(v.getContext());
                // Unlike the motion image, this button does not check doorUiState first; each tap
                // vibrates and tries the same apply-then-open sequence.
                if (applyDoorModelState(getSelectedDoor()))
                    return;
                openDoorWithBle(doorLockBle, getSelectedDoor());
            }
        });

        accessEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!AppUtils.isOnline()) {
                    offlineLayout.setVisibility(View.VISIBLE);
                    disconnectCurrentDoor(getSelectedDoor());
                    return;
                }
                openAccessHistory(v.getContext());
            }
        });
        // This replaces the shared alarmClickListener set earlier on the pause icon, so a tap
        // shows the pause message for the selected door's user.
        alarmUserPauseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectedDoor() == null)
                    return;
                showUserPauseMessage(getSelectedDoor().getUserName());
            }
        });

        alarmRestrictionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectedDoor() == null)
                    return;

                String user_name = getSelectedDoor().getUserName();
                String period = String.format("%s ~ %s", AppUtils.getRestrictDate(getSelectedDoor().getPeriodFr(), "yyyy-MM-dd"), AppUtils.getRestrictDate(getSelectedDoor().getPeriodTo(), "yyyy-MM-dd"));
                String days = formatWeekdays(getSelectedDoor().getAccessWeek());
                // The allowed time is padded to eight digits and split into HH:MM pairs. For
                // example, 9001800 becomes "09001800" and then "09:00 ~ 18:00". Only the first
                // eight characters are used.
                String time = String.format(Locale.getDefault(), "%08d", Integer.valueOf(getSelectedDoor().getAllowedTime()));
                time = time.substring(0, 2) + ":" + time.substring(2, 4) + " ~ " + time.substring(4, 6) + ":" + time.substring(6, 8);
                showRestrictionMessage(user_name, period, days, time);
            }
        });

        // This replaces the shared alarm listener registered on the same button above, so a tap
        // shows the temporary-user message with the selected door's user name.
        alarmTempUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectedDoor() == null)
                    return;

                String name = getSelectedDoor().getUserName();
                showTempUserMessage(name);
            }
        });
    }

}
