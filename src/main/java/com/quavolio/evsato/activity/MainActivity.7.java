package com.quavolio.evsato.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.dialog.DoorRegisterChoiceDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.bridge.BridgeUsingDialog;
import com.quavolio.evsato.dialog3.UpgradeDialogFragment;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.command.ResultCode;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.quavolio.evsato.util.ActivityStack;
import com.quavolio.evsato.util.DeviceModelUtil;
import com.quavolio.evsato.util.DoubleBackExitHelper;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.image.ImageUploadResponse;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;
import java.util.List;
import java.util.Locale;

public class MainActivity extends PermissionBaseActivity {
    private LinearLayout bridgeUsingLayout;
    private Button gpsButton;
    private Button unlockButton;
    private Button bleButton;
    private Button bleOffButton;
    private Button doorConnectNotPossibleButton;
    protected Button doorConnectButton;
    protected ImageButton addDoorButton;
    private LinearLayout lowBatteryLayout;
    private AnimationDrawable addDoorAnimation;
    private ImageView lowBatteryImage;
    protected RelativeLayout doorListOverlayLayout;
    private Button alarmOffButton;
    protected DoorRegisterChoiceDialog actionDialog;
    protected Button favoritesButton;
    protected DrawerLayout drawerLayout;
    private LinearLayout doorOpenLayout;
    protected ImageView doorOpenImage;
    private LinearLayout doorOpenLayout2;
    private ImageView doorOpenImage2;
    private Button doorConnectPossibleButton;
    private Button guestButton;
    private Button extraButton;
    private Button favoritesButton2;
    private Button alarmOnButton;
    protected LinearLayout bottomBarLayout;
    BridgeUsingDialog infoDialog;
    protected DoubleBackExitHelper backPressHandler;
    private UserModel currentUser;
    private List<PermissionRelatedDataModel> permissionList;
    private com.quavolio.evsato.data.DoorOptions doorAlarmState;
    // 액티비티 종료시 백그라운드 이미지 recycle를 위해
    private Bitmap backgroundBitmap;
    private Bitmap headerBitmap;
    private TextView titleText;
    private RelativeLayout headerLayout;
    protected ImageButton addDoorButton2;
    protected ImageButton backButton;
    private View dimOverlay;
    protected ImageView doorImageView;
    private ImageView statusBackground;
    private ImageView doorStatus02Image;
    private TextView connectingText;
    private TextView doorStatusText;
    private ImageView actionButtonBackground;
    /** 도어 개폐 액션 버튼(애니메이션용) */
    protected ImageView animationImageView;
    protected ImageButton doorActionButton;
    protected TextView alarmTitleText;
    protected RelativeLayout alarmLayout;
    /**
     * Starts as NOT_FOUND until the first state update.
     */
    protected DoorStatus connectionState = DoorStatus.NOT_FOUND;
    private PendingAction pendingAction = PendingAction.NONE;
    private long currentDoorId = -1L;
    /**
     * Created during field initialization, so it is bound to the thread that builds the activity.
     */
    private Handler handler = new Handler();
    private boolean bridgeAccess = false;
    private boolean bridgeCheckVisible = false;
    KService keyService = null;
    Runnable connectionLostAction;
    View.OnClickListener actionClickListener;
    View.OnClickListener cancelClickListener;
    private Runnable delayedRunnable;

    protected enum PendingAction { NONE, CONNECTING, LOCKING, OPENING }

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
        OPENED
    }

    /**
     * Uploads bytes as the door background and picks the new background from the returned URL. An
     * empty URL gives the default drawable and clears saved data for id/originId. Non-null bytes
     * are decoded directly. Otherwise the image is loaded from the URL.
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

                    // The selected door model takes the new URL, including an empty one, before
                    // the list is refreshed from permissionList.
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
                        // A null result falls back to an asynchronous load with no target view, so
                        // the background is not set here.
                        if (bitmap == null) {
                            loadDoorImage(imageUrl, null);
                        } else {
                            setBackgroundBitmap(bitmap);
                        }
                        refreshDoorList(permissionList);
                    }
                    showHomeTitleMessage();
                }
                // clearAppState runs after every response, successful or not, and also on failure.
                clearAppState();
            }

            @Override
            public void onFail(final String message) {
                clearAppState();
            }
        });
    }

    /**
     * Rebuilds doorAlarmState from the selected permission, per-door prefs and device settings,
     * then pushes it to the views. A null permission leaves the previous state and views
     * untouched.
     */
    private void applyDoorSettings(PermissionRelatedDataModel selectedPermission) {
        if (selectedPermission == null) {
            return;
        }

        if (doorAlarmState == null) {
            doorAlarmState = new com.quavolio.evsato.data.DoorOptions();
        }

        doorAlarmState.setPinEnabled(bridgeAccess);

        // Wake is considered only when smart-open config is enabled for this door; otherwise it is
        // forced off.
        if (com.quavolio.evsato.data.UserPrefs.getInstance(this).getDoorSmartOpenConfig(selectedPermission.getDoorId()).isEnabled()) {
            doorAlarmState.setWakeEnabled(EvsaToUtils.isGpsDisabled(this));
        } else {
            doorAlarmState.setWakeEnabled(false);
        }

        doorAlarmState.setBleEnabled(EvsaToUtils.isWifiDisabled(this));

        doorAlarmState.setSmartOpen(EvsaToUtils.isMobileDataDisabled(this));

        doorAlarmState.setTouchEnabled(EvsaToUtils.isBluetoothDisabled());

        // 임시키 인증 코드가 있으면 임시 사용자
        boolean tempKey = !selectedPermission.getTempUserAuthCode().equals("");
        doorAlarmState.setRingEnabled(tempKey);

        doorAlarmState.setVibrateEnabled(false);

        doorAlarmState.setAlarmOnOpen(false);

        // User type code 2 turns on radius smart-open, which below also forces silent mode and
        // sound off.
        boolean auto = (selectedPermission.getUserType() == 2);
        doorAlarmState.setRadiusAlarmSmartOpen(auto);

        int permStop = selectedPermission.getPermStop();
        doorAlarmState.setNotifyEnabled(permStop == 1);

        // Bit 0 (mask 0x00001) clear turns the magic-touch radius alarm on, and bit 16 (mask
        // 0x10000, not bit 4) clear turns lock on. For example, 0x10001 gives both false, 0x00000
        // gives both true, and 0x00001 gives magic-touch false and lock true.
        doorAlarmState.setRadiusAlarmMagicTouch((selectedPermission.getDoorActLogConfig() & 0x00001) == 0x00000);

        doorAlarmState.setLockEnabled((selectedPermission.getDoorActLogConfig() & 0x10000) == 0x00000);

        doorAlarmState.setFingerprintRequired(isCurrentUser(selectedPermission.getDoorId()));

        // With radius smart-open on, the per-door smart-open and magic-touch prefs are ignored.
        if (doorAlarmState.isRadiusAlarmSmartOpen()) {
            doorAlarmState.setSilentMode(false);
            doorAlarmState.setSoundEnabled(false);
        } else {
            doorAlarmState.setSilentMode(com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).isSmartOpenDoor(selectedPermission.getDoorId()));
            doorAlarmState.setSoundEnabled(com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).isMagicTouchDoor(selectedPermission.getDoorId()));
        }

        // UI 업데이트는 메인 스레드에서만 수행해야 하므로 Runnable 사용
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAlarmViews(doorAlarmState);
            }
        });
    }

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
     * Returns an empty string when the door has no location; otherwise a cached geocoded address
     * in the app's locale language.
     */
    private String buildLocationText(PermissionRelatedDataModel permissionData) {
        String applicationFormat = "";

        if (permissionData.getLocation() != null) {
            String localeLanguage = EvsaToUtils.getLocaleLanguage(this);

            applicationFormat = EvsaToUtils.getGeoAddressCached(this, permissionData.getDoorId(), permissionData.getLocation().getLatitude(), permissionData.getLocation().getLongitude(), localeLanguage);
        }
        return applicationFormat;
    }

    /**
     * Overwrites the selected permission in place with the temporary key's fields. Does nothing
     * when no door is selected.
     */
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
        // Every position of the seven-character week mask is set to 1.
        selectedPermission.setAccessWeek("1111111");
        selectedPermission.setPeriodFr(Long.valueOf(tmpDoorKey.getPeriodFr()));
        selectedPermission.setPeriodTo(Long.valueOf(tmpDoorKey.getPeriodTo()));
        selectedPermission.setTempUserAuthCode(tmpDoorKey.getAuthCode());
    }

    private void hideAllButtons() {
        bridgeUsingLayout.setVisibility(View.GONE);
        gpsButton.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
        bleButton.setVisibility(View.GONE);
        bleOffButton.setVisibility(View.GONE);
        doorConnectNotPossibleButton.setVisibility(View.GONE);
        doorConnectButton.setVisibility(View.GONE);
        lowBatteryLayout.setVisibility(View.GONE);
        lowBatteryImage.setVisibility(View.GONE);
        alarmOffButton.setVisibility(View.GONE);
        favoritesButton.setVisibility(View.GONE);
        doorOpenLayout.setVisibility(View.GONE);
        doorOpenImage.setVisibility(View.GONE);
        doorOpenLayout2.setVisibility(View.GONE);
        doorOpenImage2.setVisibility(View.GONE);
        doorConnectPossibleButton.setVisibility(View.GONE);
        guestButton.setVisibility(View.GONE);
        extraButton.setVisibility(View.GONE);
        favoritesButton2.setVisibility(View.GONE);
        alarmOnButton.setVisibility(View.GONE);
    }

    /**
     * The guide is shown only while the stored view count is under 3, and never when the
     * permission cache is null.
     */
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
        // The assignment sits inside the condition, so the loop stops at the first matching door
        // and isTypeC keeps that result. An empty list leaves it false.
        for(PermissionRelatedDataModel entity : permissionRelatedDataModels) {
            if(isTypeC = DeviceModelUtil.isTypeC(entity.getDoorLockModel())) {
                break;
            }
        }

        if(isTypeC)
            UpgradeDialogFragment.newInstance().H2(z(), "upgradeView");
    }

    private void loadDoorImage(String imageUrl, ImageView imageView) {
        ImageLoadTask task = new ImageLoadTask();
        task.setTarget(imageUrl, imageView);
        task.execute(imageUrl);
    }

    /**
     * Settles a pending lock or open. If the door did not reach the target state, the state is set
     * to the opposite one: LOCKING without LOCKED becomes OPENED, and OPENING without OPENED
     * becomes LOCKED. The loading animation stops only on success.
     */
    private void updateLockState() {
        switch (pendingAction) {
            case LOCKING:
                if (connectionState != DoorStatus.LOCKED) {
                    connectionState = DoorStatus.OPENED;
                } else {
                    stopLoadingAnimation();
                }
                // Only LOCKING and OPENING clear the pending action; NONE and CONNECTING are left
                // as they are.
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

        // While CONNECTING is pending, the animation view stays visible and the action button is
        // not restored.
        if (pendingAction != PendingAction.CONNECTING) {
            animationImageView.setVisibility(View.INVISIBLE);
            doorActionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tag carries the permission model so the door can be read back from the view. The view
     * starts GONE.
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
     * bridgeCheckVisible selects the bridge "checking" visuals over the plain connecting ones.
     * Either way the action button stays enabled.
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
     * Reads the DATA column of the first row. The cursor is closed in finally even when reading
     * throws.
     */
    protected String getPathFromUri(Uri contentUri) {
        String resultPath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(contentUri, filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            resultPath = cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultPath;
    }

    /**
     * An empty subtitle hides the subtitle view. The state is always forced to NOT_CONNECTED and
     * connectionLostAction is run on the UI thread.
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

    protected void handleStateChange() {
        // connectionState 변경 후 나타나야 할 버튼들을 정리해서 보여주기.
        switch (connectionState) {
            case NOT_FOUND:
                showNotFoundStatus();
                // The recheck after 1000 ms shows not-connected only if the state is still
                // NOT_FOUND, so any state change in between wins. new Handler() binds to the
                // calling thread's looper, so this must be called from a looper thread.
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
            // LOCKED_WAIT shares the LOCKED view. LOCKING, OPENING and DISCONNECTING draw no
            // status here but still update the door button and motion icon.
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
     * Differs from handleStateChange: OPENED and LOCKED show a result with the formatted door
     * timestamp, and LOCKING and OPENING show progress. LOCKED_WAIT, NOT_FOUND's sibling
     * DISCONNECTING and others draw nothing, and the bridge button and icon are updated instead.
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
     * The tag always takes iconType, but values other than 0 or 1 keep the previous background.
     */
    protected void setTopIcon(int iconType) {
        addDoorButton2.setTag(iconType);
        if (iconType == 0) {
            addDoorButton2.setBackgroundResource(R.drawable.comm_top_door_choice);
        } else if (iconType == 1) {
            addDoorButton2.setBackgroundResource(R.drawable.comm_top_exit);
        }
    }

    /**
     * Three handlers: the first toggles bridge mode, the second toggles it and marks the state
     * LOCKED, and the third only dismisses. All of them dismiss through the field assigned here.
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

    protected void showHomeTitleMessage() {
        // Posting to the main looper lets callers on any thread show the dialog, and the 1 ms
        // delay runs it after the current message.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = getString(R.string.main_menu_home_title_msg);
                showAlertDialog(message, MessageType.INFORMATION, null);
            }
        }, 1L);
    }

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
        // Locale.US keeps the format's number handling independent of the device locale.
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

    /**
     * Safe to call when never started; the background is cleared either way.
     */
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
     * Does nothing unless the door list overlay is shown. Otherwise it hides the overlay, makes
     * the dim and header fully transparent, and restores the main controls.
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
     * Every result other than RESULT_OK is dropped before the request code is looked at.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 0:
                // A result with a content URI is a picked image; no data or no URI means the
                // captured image is used instead.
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
                // A deleted door resets currentDoorId to -1 before the permissions are reloaded.
                if (data1.isDeleted()) {
                    currentDoorId = -1L;
                }
                reloadPermissions();
                applyDoorSettings(getSelectedPermission());
                break;

            case 200:
                // A result with no action is ignored. Logout and WithdrawUser both stop the
                // service and finish.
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
                currentDoorId = com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).getFavoritesDoorId();
                reloadPermissions();
                applyDoorSettings(getSelectedPermission());
                break;

            case 400:
                // The permissions are reloaded only when the stored favorite differs from the
                // current door.
                if (currentDoorId != com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).getFavoritesDoorId()) {
                    currentDoorId = com.quavolio.evsato.data.UserPrefs.getInstance(getApplicationContext()).getFavoritesDoorId();
                    reloadPermissions();
                    applyDoorSettings(getSelectedPermission());
                }
                break;

            case 500:
                // A missing extra yields -1.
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
                drawerLayout.h();
                break;

            case 700:
                showDoorInfo(getSelectedPermission());
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        backPressHandler.onBackPressed(keyService);
    }

    /**
     * The disconnect runs first, while the selected door can still be looked up. The bitmaps are
     * recycled and nulled so the native pixel memory is freed once.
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

        // Without auto-login, the service session and all API tokens are cleared before the
        // activity is torn down.
        if (com.quavolio.evsato.data.UserPrefs.getInstance(this).isAutoLogin() == false) {
            keyService.logoutAndClear();
            ApiServer20.getInstance().removeAllToken();
        }
        
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Leaves this as the only activity on the stack.
        ActivityStack.getInstance().finishAllExcept(this);

        if (getIntent() != null) {
            // With no doorId extra, currentDoorId stays -1.
            currentDoorId = getIntent().getLongExtra("doorId", -1L);
        }

        initDoorLockBle();
        initNavigationMenu();
        initRegisterViews();
        initViews();
        // This must follow the init calls, since it dereferences every bound button and layout
        // field.
        hideAllButtons();
        backPressHandler = new DoubleBackExitHelper(this);

        currentUser = UserStore.loadUser(getApplicationContext());

        // A cached door-list flag with an empty permission cache loads permissions; otherwise the
        // cached ones are reused.
        if (DoorCache.hasDoorList(this) && DoorCache.isPermissionsEmpty()) {
            loadDoorPermissions();
        } else {
            reloadPermissions();
        }

        // An open SmartEvsaTo session is cancelled: the user is told and the stop broadcast is
        // sent.
        if (SmartEvsaToAction.hasSession()) {
            String msg = getString(R.string.smart_evsato_process_smart_evsato_cancel_msg);
            BaseApplication.getInstance().showMessageDialog(MainActivity.this, MessageType.INFORMATION, msg, null);
            sendStopServiceBroadcast();
        }

        // The delayed refresh is skipped entirely when no user is stored.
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

}
