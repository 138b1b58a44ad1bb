/*
 * Runs the home screen. It keeps a selected door id, matches it against the loaded permission
 * list, and drives a DoorLockBle connection whose callbacks are ignored while bridge mode is on.
 * Lifecycle hooks connect and release the selected door: losing window focus disconnects it,
 * regaining focus refreshes its state, and onDestroy disconnects it and reports the door count.
 * Results from child screens, keyed by request code, reset selectedDoorId and rebuild the door
 * list and alarm data. Two near-identical methods show the English or Korean first-run guide and
 * record when it is dismissed.
 */
package com.quavolio.unicor.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.R;
import com.quavolio.unicor.activity.bridge.BridgeRegisterMgtActivity;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.DoorAlarmData;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.DoorRegisterChoiceDialog;
import com.quavolio.unicor.dooraction.SmartEvsaToAction;
import com.quavolio.unicor.util.ActivityMgt;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.BackPressCloseHandler;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import java.util.List;

public class MainActivity extends BaseServiceNotBindActivity {

    protected boolean hasDoors = false;
    protected DoorUiState doorUiState = DoorUiState.NOT_FOUND;
    private DoorMotionState doorMotionState = DoorMotionState.NONE;

    protected RelativeLayout alarmLayout;
    protected RelativeLayout doorRegisterLayout;
    protected DrawerLayout drawerLayout;
    protected FrameLayout contentFrame;
    protected ImageButton doorRegisterButton;
    protected ImageButton bridgeModeButton1;
    protected ImageButton bridgeModeButton2;
    protected BackPressCloseHandler backPressCloseHandler;
    protected LinearLayout bottomLayout1;
    protected ImageView backgroundImageView;

    private View anchorView;
    private RelativeLayout headerLayout;
    private Button alarmWifiOffBtn;
    private Button alarmAutomaticDateTimeBtn;
    private ImageView alarmLowBatteryImg;
    /**
     * Id of the chosen door, or -1 when none is chosen. getSelectedDoor resets it to -1 and falls
     * back to findDefaultDoor when the id is not in permissionList.
     */
    private long selectedDoorId = -1L;
    private UserModel userModel;
    private List<String> adminAccounts;
    private List<PermissionRelatedDataModel> permissionList;
    /**
     * Bound to the thread that builds the activity. toggleBridgeMode removes
     * bridgeCountdownRunnable from it before switching modes.
     */
    private Handler handler = new Handler();
    private Runnable bridgeCountdownRunnable;
    private DoorAlarmData doorAlarmData;
    /**
     * Shared by the door register button and the GPS permission dialog button, so a tap on either
     * within 1000 ms of a tap on the other is also ignored.
     */
    private long lastClickTime = 0L;
    private Button doorOpenButton;
    /**
     * While true, every DoorLockBle callback returns at once. Only toggleBridgeMode flips it.
     */
    private boolean bridgeMode = false;
    private DoorLockBle doorLockBle;
    /**
     * Last focus value acted on. onWindowFocusChanged ignores a call that repeats it, so each
     * connect or disconnect happens once per real focus change.
     */
    private boolean hasWindowFocus = false;
    /**
     * Written to the device on the next door state callback and then cleared, so it is sent at
     * most once.
     */
    private byte[] pendingDateTime; // 업데이트 할 Date Time 데이터
    /**
     * Both bitmaps are recycled and nulled in onDestroy.
     */
    private Bitmap backgroundBitmap;
    private Bitmap headerBitmap;
    /**
     * One-shot flag. The next focus regain clears it and skips refreshDoorState for that turn.
     */
    boolean isDoorAlarmShown;
    private List<ImageView> doorImageViews;

    /**
     * Passed with the serial listener into each new DoorRegisterChoiceDialog built by
     * showDoorRegisterDialog.
     */
    View.OnClickListener firstChoiceListener;
    View.OnClickListener onSerialRegisterClickListener;

    protected DoorRegisterChoiceDialog doorRegisterDialog;

    @Override
    protected void onDestroy() {
        // Disconnects the selected door before the widget count is updated and the bitmaps are
        // freed, while permissionList is still available to getSelectedDoor.
        disconnectCurrentDoor(getSelectedDoor());
        updateDoorCount();

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            // Setting the field to null after recycle lets the null checks skip an already
            // recycled bitmap if this code runs again.
            backgroundBitmap = null;
        }
        if (headerBitmap != null) {
            headerBitmap.recycle();
            headerBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen changes nothing, whatever the request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                // Without a content URI in the result, it falls back to uploadPhotoFile. Request
                // 1, in contrast, is handled only when data is present.
                if (data == null || data.getData() == null) {
                    uploadPhotoFile();
                } else {
                    handleImageResult(data);
                }
                break;
            case 1:
                if (data != null) {
                    handleImageResult(data);
                }
                break;
            case 100:
                PermissionRelatedDataModel currentDoor =
                        (PermissionRelatedDataModel) data.getSerializableExtra("CurrentDoor");
                // A deleted door clears the selection, so the rebuilt list falls back to the
                // default door through getSelectedDoor.
                if (currentDoor.isDeleted()){
                    selectedDoorId = -1L;
                }
                initDoorList();
                updateAlarmData(getSelectedDoor());
                break;
            case 200:{
                // A result with no action is ignored before any string comparison.
                if (data.getAction() == null)
                    return;

                if (data.getAction().equals("DataChange")){
                    refreshProfileImage();
                    // The image is refreshed before the user model is replaced with the one sent
                    // back.
                    userModel = (UserModel) data.getSerializableExtra("UserModel");
                }
                if (data.getAction().equals("Logout") || data.getAction().equals("WithdrawUser"))
                    logout();
                break;
            }
            case 300:
                // Always switches to the stored favorite door, even when it is already the
                // selected one.
                selectedDoorId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();
                initDoorList();
                updateAlarmData(getSelectedDoor());
                break;
            case 400:
                // Rebuilds only when the favorite differs from the current selection. For example,
                // selected 5 and favorite 5 means no reload.
                if (selectedDoorId != AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId()) {
                    selectedDoorId = AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId();
                    initDoorList();
                    updateAlarmData(getSelectedDoor());
                }
                break;
            case 500:
                // A missing extra gives -1, which makes getSelectedDoor pick the default door.
                selectedDoorId = data.getLongExtra("doorId", -1L);
                initDoorList();
                updateAlarmData(getSelectedDoor());
                break;
            case 600:
                selectedDoorId = data.getLongExtra("doorId", -1L);
                initDoorList();
                updateAlarmData(getSelectedDoor());
                // Same as request 500, but the result comes from the drawer, so the drawer is also
                // closed.
                drawerLayout.closeDrawers();
                break;
            case 700:
                // Result of the bridge registration screen opened by openBridgeRegister.
                showDoorInfo(getSelectedDoor());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to BackPressCloseHandler, which decides whether the activity closes.
        backPressCloseHandler.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DLog.d("Loading intro main onCreate Start");

        setContentView(R.layout.activity_main);

        DLog.d("Loading intro main onCreate removeAll");

        ActivityMgt.getInstance().removeAll(MainActivity.this);

        if (getIntent() != null) {
            // Door id requested by the launching intent, -1 when absent.
            selectedDoorId = getIntent().getLongExtra("doorId", -1L);

        }
        DLog.d("Loading intro main onCreate createDoorLockBle");

        // The BLE object and its callbacks are created before any door list or state work that may
        // use doorLockBle.
        initDoorLockBle();

        DLog.d("Loading intro main onCreate setNavigationView");

        initNavigationMenu();

        DLog.d("Loading intro main onCreate doorRegisterLayoutInti");

        initDoorRegisterLayout();

        DLog.d("Loading intro main onCreate activityInit");

        initViews();

        DLog.d("Loading intro main onCreate setDoorAlarmUiInti");

        hideMenuItems();

        backPressCloseHandler = new BackPressCloseHandler(MainActivity.this);

        userModel = UserData.getUserModel(getApplicationContext());

        // When the list is flagged as loaded but holds nothing, permissions are fetched again.
        // Otherwise the list and profile are built from what is already cached.
        if (DoorListData.isDoorList(this) == true && DoorListData.isEmpty() == true) {

            // The door list is empty: load the door permissions again.
            loadDoorPermissions();
        } else {
            DLog.d("Loading intro main onCreate setDoorListLayoutChange");
            initDoorList();

            DLog.d("Loading intro main onCreate setProfileInfoAndImageCache");
            refreshUserInfo();
        }
        // Opening this screen cancels an active smart EvsaTo process. The user is told, and the
        // stop broadcast is sent.
        if (SmartEvsaToAction.isSmartEvsaToActive()) {
            String message = getString(R.string.smart_evsato_process_smart_evsato_cancel_msg);
            BaseApplication.getInstance().messageDialogShow(this, DialogType.INFORMATION, message, null);
            // The information dialog is shown before the stop broadcast is sent, in the same call.
            sendSmartEvsaToStopBroadcast();
        }

        // Runs on both branches above, after the door list setup.
        DoorListData.setDoorInfoList(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onWindowFocusChanged returns early while contentFrame is visible, so hiding it here lets
        // focus handling work again on return.
        contentFrame.setVisibility(View.GONE);

        unregisterBridgeReceiver();
        // Pairs with bindKService in onResume.
        unbindService(kServiceConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // The photo source dialog opens only when the first two requested permissions are
                // both granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoSourceDialog();
                }
                break;
            case 300:
                // With location granted, the door state is refreshed. If it is denied, a dialog
                // explains why, and its button asks again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshDoorState(getSelectedDoor());
                } else {
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle(getString(R.string.main_gps_permission_title))
                            .setMessage(getString(R.string.main_gps_permission_msg))
                            .setNegativeButton(getString(R.string.main_gps_permission_ok_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Prevent multi-clicks.
                                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                                        return;
                                    }
                                    lastClickTime = SystemClock.elapsedRealtime();

                                    dialog.dismiss();
                                    // Dismissed before asking again, so the system prompt is not
                                    // stacked under this dialog.
                                    requestFineLocationPermission();
                                }
                            }).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerNetworkReceiver();

        // Binding here and unbinding in onPause keeps the service tied to the foreground period.
        bindKService();

        DLog.d("Loading intro main onResume");
    }

    private void toggleBridgeMode() {
        // Cancels any pending bridge countdown first, so it cannot fire after the mode has
        // changed.
        handler.removeCallbacks(bridgeCountdownRunnable);

        Drawable drawable;
        // Leaving bridge mode reconnects the door over BLE; entering it drops BLE. For example,
        // off to on sets bridgeMode true, disconnects, shows the "on" icon and makes
        // doorOpenButton visible.
        if (bridgeMode) {
            bridgeMode = false;
            connectDoorIfPossible(getSelectedDoor());
            drawable = getResources().getDrawable(R.drawable.main_top_bridge_mode_off);
        } else {
            bridgeMode = true;
            disconnectBleDoor(getSelectedDoor());
            drawable = getResources().getDrawable(R.drawable.main_top_bridge_mode_on);
        }
        bridgeModeButton2.setBackground(drawable);
        // The open button exists only in bridge mode.
        doorOpenButton.setVisibility(bridgeMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // The language sync runs on every focus call, before any of the early returns below.
        if (userModel != null){
            String language = userModel.getLanguage();
            String deviceCode = AppUtils.getLanguageCode(this);

            // A stored language that differs from the device's code is replaced with the device's
            // code.
            if (!language.equals(deviceCode))
                updateUserLanguage(deviceCode);
        }

        // No BLE connect or disconnect happens while contentFrame is showing.
        if (contentFrame.getVisibility() == View.VISIBLE) {
            return;
        }

        if (hasWindowFocus == hasFocus) { // 값이 중복되면 리턴
            return;
        }
        hasWindowFocus = hasFocus;
        if (hasFocus == false) { // 다른 화면으로 이동했을 때
            // Losing focus releases the BLE link. For example, focus going false then true gives
            // disconnect, then refreshDoorState.
            disconnectCurrentDoor(getSelectedDoor());
        } else { // 해당 화면으로 복귀했을 때
            // While the register layout shows, focus regain triggers no door refresh.
            if (doorRegisterLayout.getVisibility() == View.VISIBLE) {
            } else {
                if (isDoorAlarmShown) {
                    isDoorAlarmShown = false;
                    return;
                }
                // Reached only when hasFocus is true, the register layout is hidden and no alarm
                // flag is pending.
                refreshDoorState(getSelectedDoor());
            }
        }
    }

    private void openBridgeRegister() {
        Intent intent = new Intent(this, BridgeRegisterMgtActivity.class);
        // Request code 700 sends the result to showDoorInfo in onActivityResult.
        startActivityForResult(intent, 700);
    }

    private void initDoorLockBle() {
        doorLockBle = new DoorLockBle(getApplicationContext(), new IDoorLockCallback() {
            // 연결 상태 변경 수신부
            @Override
            public void onConnectionStateChange(String deviceId, EConnectionState connectionState) {
                // Connection events are dropped in bridge mode, so BLE state cannot override the
                // bridge UI.
                if (bridgeMode) {
                    return;
                }
                handleConnectionState(deviceId, connectionState);
            }

            @Override
            public void onReceiveDoorState(String deviceId, DoorStateData doorStateData) {
                if (bridgeMode) {
                    return;
                }
                handleDoorState(deviceId, doorStateData);
                // The pending date time is written only after the device has reported its state,
                // then cleared so it is written only once.
                if (pendingDateTime != null) {
                    doorLockBle.dateTimeSet(deviceId, pendingDateTime);
                    pendingDateTime = null;
                }
            }

            @Override
            public void onCommandResult(String deviceId, CommandResult result) {
                if (bridgeMode) {
                    return;
                }
                handleCommandResult(deviceId, result);
            }
        });
    }

    private void showDoorAlarm() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. doorAlarmData is read when the runnable runs, not when it
                // is posted.
                updateAlarmUi(doorAlarmData);
            }
        });
    }

    private void hideGuideImages() {
        // Hides each guide image in doorImageViews; the list must be set before this is called.
        for (ImageView doorImageView : doorImageViews) {
            doorImageView.setVisibility(View.GONE);
        }
    }

    private void showDoorRegisterDialog() {
        // A new dialog is built each time and kept in doorRegisterDialog, replacing the earlier
        // reference.
        doorRegisterDialog = new DoorRegisterChoiceDialog(MainActivity.this, firstChoiceListener, onSerialRegisterClickListener);
        doorRegisterDialog.show();
    }

    private void initDoorRegisterLayout() {
        doorRegisterButton = (ImageButton) findViewById(R.id.door_register_img);
        doorRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent multi-clicks.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showDoorRegisterDialog();
            }
        });

        doorRegisterLayout = (RelativeLayout) findViewById(R.id.door_register_layout);
    }

    private void updateDoorCount() {
        // A null list is reported to the widget as zero doors.
        if (getDoorList() == null) {
            updateWidget(0);
            return;
        }
        updateWidget(getDoorList().size());
    }

    private PermissionRelatedDataModel getSelectedDoor() {
        // With no permission list loaded, there is no door to return.
        if (permissionList == null) {
            return null;
        }

        PermissionRelatedDataModel selectedDoor = null;
        // Linear search by id. The first door with a matching id wins.
        for (PermissionRelatedDataModel door : permissionList) {
            if (door.getDoorId() == selectedDoorId) {
                selectedDoor = door;
                break;
            }
        }

        // An id not found in the list is reset to -1, and the default door is used. For example,
        // id 7 missing gives -1 and findDefaultDoor(permissionList).
        if (selectedDoor == null) {
            selectedDoorId = -1L;
            selectedDoor = findDefaultDoor(permissionList);
        }

        return selectedDoor;
    }

    private List<PermissionRelatedDataModel> getDoorList() {
        return DoorListData.getList();
    }

    // Returns true when the automatic date/time setting is turned off.
    private boolean isAutoTimeDisabled() {
        boolean disabled = false;

        try {
            ContentResolver contentResolver = getContentResolver();
            // Reads the system auto-time flag. A value of 0 means automatic time is off.
            int autoTimeEnabled = Settings.System.getInt(contentResolver, "auto_time");
            Settings.System.getInt(contentResolver, "auto_time_zone");
            disabled = autoTimeEnabled == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return disabled;
    }

    private boolean isAdminAccount() {

        adminAccounts.add("account1@mail.example");
        adminAccounts.add("account2@mail.example");
        adminAccounts.add("account3@mail.example");
        adminAccounts.add("account4@mail.example");
        // The account string is compared exactly and case-sensitively against each entry of
        // adminAccounts.
        String account = userModel.getAccount();
        boolean isAdminAccount = false;
        // Stops at the first match. With no match, or an empty list, the result stays false.
        for (String adminAccount : adminAccounts) {
            if (account.equals(adminAccount)) {
                isAdminAccount = true;
                break;
            } else {
                isAdminAccount = false;
            }
        }
        if (isAdminAccount) {
            return true;
        }
        return false;
    }

    /**
     * Applies one visibility value to the guide layouts, the four English guide images and the
     * five tips, then places tips one to four across the width.
     */
    private void setEnglishGuideVisibility(int visibility_base) {

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        RelativeLayout mainGuideMenuLayout = (RelativeLayout) findViewById(R.id.main_guide_menu_layout);
        RelativeLayout mainGuideActionLayout = (RelativeLayout) findViewById(R.id.main_guide_action_layout);
        LinearLayout mainGuideBottomCircleLayout = (LinearLayout) findViewById(R.id.main_guide_bottom_circle_layout);

        ImageView mainGuide1 = (ImageView) findViewById(R.id.main_guide_eng_01_img);
        ImageView mainGuide2 = (ImageView) findViewById(R.id.main_guide_eng_02_img);
        ImageView mainGuide3 = (ImageView) findViewById(R.id.main_guide_eng_03_img);
        ImageView mainGuide4 = (ImageView) findViewById(R.id.main_guide_eng_04_img);

        ImageView mainGuideEngTip01 = (ImageView) findViewById(R.id.main_guide_eng_tip01);
        ImageView mainGuideEngTip02 = (ImageView) findViewById(R.id.main_guide_eng_tip02);
        ImageView mainGuideEngTip03 = (ImageView) findViewById(R.id.main_guide_eng_tip03);
        ImageView mainGuideEngTip04 = (ImageView) findViewById(R.id.main_guide_eng_tip04);
        ImageView mainGuideEngTip05 = (ImageView) findViewById(R.id.main_guide_eng_tip05);

        Button mainGuideClearBtn = (Button) findViewById(R.id.main_guide_clear_btn);
        mainGuideClearBtn.setVisibility(visibility_base);
        mainGuideClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal hides the layouts, the tips and the button itself with INVISIBLE, so
                // their space stays in the layout. The four guide images keep their state.
                mainGuideMenuLayout.setVisibility(View.INVISIBLE);
                mainGuideActionLayout.setVisibility(View.INVISIBLE);
                mainGuideBottomCircleLayout.setVisibility(View.INVISIBLE);
                mainGuideEngTip01.setVisibility(View.INVISIBLE);
                mainGuideEngTip02.setVisibility(View.INVISIBLE);
                mainGuideEngTip03.setVisibility(View.INVISIBLE);
                mainGuideEngTip04.setVisibility(View.INVISIBLE);
                mainGuideEngTip05.setVisibility(View.INVISIBLE);

                view.setVisibility(View.INVISIBLE);

                // Recording the guide as shown is the only lasting effect of the clear button.
                AppInfo.getInstance(view.getContext()).setMainGuideShowed(true);
            }
        });

        mainGuideMenuLayout.setVisibility(visibility_base);
        mainGuideActionLayout.setVisibility(visibility_base);
        mainGuideBottomCircleLayout.setVisibility(visibility_base);
        mainGuide1.setVisibility(visibility_base);
        mainGuide2.setVisibility(visibility_base);
        mainGuide3.setVisibility(visibility_base);
        mainGuide4.setVisibility(visibility_base);
        mainGuideEngTip01.setVisibility(visibility_base);
        mainGuideEngTip02.setVisibility(visibility_base);
        mainGuideEngTip03.setVisibility(visibility_base);
        mainGuideEngTip04.setVisibility(visibility_base);
        mainGuideEngTip05.setVisibility(visibility_base);

        // Copying the current layout params keeps the tip's size while the start margin and ABOVE
        // rule are added.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(mainGuideEngTip01.getLayoutParams());
        // Tips one to four start at 4, 18, 50 and 75 percent of the screen width, above the bottom
        // circle row. On a 1080 px screen that is 43, 194, 540 and 810 px. Tip five keeps its
        // layout position.
        params1.setMarginStart((int)Math.round(screenWidth*0.04));
        params1.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        mainGuideEngTip01.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(mainGuideEngTip02.getLayoutParams());
        params2.setMarginStart((int)Math.round(screenWidth*0.18));
        params2.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        mainGuideEngTip02.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(mainGuideEngTip03.getLayoutParams());
        params3.setMarginStart((int)Math.round(screenWidth*0.5));
        params3.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        mainGuideEngTip03.setLayoutParams(params3);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(mainGuideEngTip04.getLayoutParams());
        params4.setMarginStart((int)Math.round(screenWidth*0.75));
        params4.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        mainGuideEngTip04.setLayoutParams(params4);
    }

    /**
     * Mirrors setEnglishGuideVisibility with the Korean images and tips. The same clear button
     * gets a new listener that hides the Korean tips.
     */
    private void setKoreanGuideVisibility(int visibility_base) {

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        RelativeLayout mainGuideMenuLayout = (RelativeLayout) findViewById(R.id.main_guide_menu_layout);
        RelativeLayout mainGuideActionLayout = (RelativeLayout) findViewById(R.id.main_guide_action_layout);
        LinearLayout mainGuideBottomCircleLayout = (LinearLayout) findViewById(R.id.main_guide_bottom_circle_layout);

        ImageView mainGuide1 = (ImageView) findViewById(R.id.main_guide_kor_01_img);
        ImageView mainGuide2 = (ImageView) findViewById(R.id.main_guide_kor_02_img);
        ImageView mainGuide3 = (ImageView) findViewById(R.id.main_guide_kor_03_img);
        ImageView mainGuide4 = (ImageView) findViewById(R.id.main_guide_kor_04_img);

        ImageView mainGuideKorTip01 = (ImageView) findViewById(R.id.main_guide_kor_tip01);
        ImageView mainGuideKorTip02 = (ImageView) findViewById(R.id.main_guide_kor_tip02);
        ImageView mainGuideKorTip03 = (ImageView) findViewById(R.id.main_guide_kor_tip03);
        ImageView mainGuideKorTip04 = (ImageView) findViewById(R.id.main_guide_kor_tip04);
        ImageView mainGuideKorTip05 = (ImageView) findViewById(R.id.main_guide_kor_tip05);

        Button mainGuideClearBtn = (Button) findViewById(R.id.main_guide_clear_btn);
        mainGuideClearBtn.setVisibility(visibility_base);
        mainGuideClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainGuideMenuLayout.setVisibility(View.INVISIBLE);
                mainGuideActionLayout.setVisibility(View.INVISIBLE);
                mainGuideBottomCircleLayout.setVisibility(View.INVISIBLE);
                mainGuideKorTip01.setVisibility(View.INVISIBLE);
                mainGuideKorTip02.setVisibility(View.INVISIBLE);
                mainGuideKorTip03.setVisibility(View.INVISIBLE);
                mainGuideKorTip04.setVisibility(View.INVISIBLE);
                mainGuideKorTip05.setVisibility(View.INVISIBLE);

                view.setVisibility(View.INVISIBLE);

                // The same shown flag is set as in the English guide, so dismissing either one
                // marks the guide as seen.
                AppInfo.getInstance(view.getContext()).setMainGuideShowed(true);
            }
        });

        mainGuideMenuLayout.setVisibility(visibility_base);
        mainGuideActionLayout.setVisibility(visibility_base);
        mainGuideBottomCircleLayout.setVisibility(visibility_base);
        mainGuide1.setVisibility(visibility_base);
        mainGuide2.setVisibility(visibility_base);
        mainGuide3.setVisibility(visibility_base);
        mainGuide4.setVisibility(visibility_base);
        mainGuideKorTip01.setVisibility(visibility_base);
        mainGuideKorTip02.setVisibility(visibility_base);
        mainGuideKorTip03.setVisibility(visibility_base);
        mainGuideKorTip04.setVisibility(visibility_base);
        mainGuideKorTip05.setVisibility(visibility_base);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(mainGuideKorTip01.getLayoutParams());
        // Uses the same width ratios as the English tips. For example, a 720 px screen gives start
        // margins of 29, 130, 360 and 540 px.
        params1.setMarginStart((int)Math.round(screenWidth*0.04));
        params1.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        mainGuideKorTip01.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(mainGuideKorTip02.getLayoutParams());
        params2.setMarginStart((int)Math.round(screenWidth*0.18));
        params2.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        mainGuideKorTip02.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(mainGuideKorTip03.getLayoutParams());
        params3.setMarginStart((int)Math.round(screenWidth*0.5));
        params3.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        mainGuideKorTip03.setLayoutParams(params3);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(mainGuideKorTip04.getLayoutParams());
        params4.setMarginStart((int)Math.round(screenWidth*0.75));
        params4.addRule(RelativeLayout.ABOVE, R.id.main_guide_bottom_circle_layout);
        mainGuideKorTip04.setLayoutParams(params4);
    }
}
