/*
 * Runs the main door screen: it picks which of the user's doors to show, opens doors either
 * directly over BLE or through a server bridge, and turns door state and alarm flags into view
 * visibility. Door lists flow through setDoorList into findDefaultDoor, and door action results
 * flow through onDoorActionResult into the shared doorAlarmData and an action log. Bridge requests
 * share bridgeCmdUid and bridgeCountdownTime: a request stores the command id, posts
 * bridgeCountdownRunnable, and requestBridgeResult2 polls until a result arrives or the countdown
 * runs out. Picked or captured images are read, rotated and resized, then uploaded for the current
 * door.
 */
package com.quavolio.unicor.activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.unicor.ProfileCacheThread;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.DoorAlarmData;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dooraction.SmartEvsaToAction;
import com.quavolio.unicor.service.push.data.BridgeControlResultType;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.service.sendlog.SendActionLog;
import com.quavolio.unicor.service.smartkeywe.triggerFilter.TriggerFilterService;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.BackPressCloseHandler;
import com.quavolio.unicor.util.BitmapUtil;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.MobileService.RequestDoorOpenByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorStatusByBridge;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseServiceNotBindActivity {
    protected FrameLayout contentFrame;
    protected LinearLayout actionButtonLayout;
    private RelativeLayout headerLayout;
    protected RelativeLayout bridgeLayout;
    protected RelativeLayout alarmLayout;
    protected ImageButton menuButton;
    protected ImageButton doorActionButton;
    protected ImageButton bridgeModeButton2;
    protected TextView doorLocationText;
    protected TextView accountText;
    private Button alarmOnBtn;
    private Button alarmOffBtn;
    protected Button alarmTempUserBtn;
    protected Button alarmRestrictionBtn;
    /**
     * Set only by setDoorList: true when the permission list is non-null and has at least one
     * entry.
     */
    protected boolean hasDoors = false;
    protected BackPressCloseHandler backPressCloseHandler;
    private LinearLayout offlineLayout;

    private UserModel userModel;
    private List<PermissionRelatedDataModel> permissionList;
    private TextView statusText;
    private Button connectButton;
    private Button cancelButton;
    private Button doorUnlockButton;
    private Button doorOpenButton;

    private ImageView alarmBridgeUsingImg;
    private LinearLayout alarmBridgeUsingLayout;
    private Button alarmAutomaticDateTimeBtn;

    private Button alarmGpsOffBtn;
    private Button alarmWifiOffBtn;
    private Button alarmMobileOffBtn;
    private Button alarmBleOffBtn;
    private LinearLayout alarmLowBatteryLayout;
    private ImageView alarmLowBatteryImg;
    protected ImageView alarmUserPauseImg;
    private LinearLayout alarmUserPauseLayout;
    private LinearLayout alarmDoorOpenLayout;
    private ImageView alarmDoorOpenImg;
    private DoorAlarmData doorAlarmData;

    /**
     * -1 means no door is selected; findDefaultDoor only matches on it when it is above -1, and
     * openAccessHistory passes it on as is.
     */
    private long selectedDoorId = -1;
    /**
     * Created when the activity is constructed and used only to post the bridge countdown after
     * closeDelayMs.
     */
    private Handler handler = new Handler();
    private View anchorView;

    /**
     * bridgeUsing shows the bridge alarm row, while bridgeMode picks its text and image and also
     * routes openDoorWithBle to the bridge request instead of BLE.
     */
    private boolean bridgeUsing = false;
    private boolean bridgeMode = false;
    /**
     * Together with closeDelayMs this sets the bridge wait: the countdown runnable is posted after
     * 6000 ms, and bridgeCountdownTime starts at 20000 - 6000 = 14000.
     */
    private int bridgeTimeoutMs = 20000;
    private int closeDelayMs = 6 * 1000;
    /**
     * -1 means no bridge command is pending; otherwise it holds the id returned by the server and
     * later passed to requestBridgeResult2.
     */
    private long bridgeCmdUid;
    /**
     * While this is above zero, a result that is not yet a success makes requestBridgeResult2
     * return without ending the open, so polling can go on.
     */
    private int bridgeCountdownTime;
    private Runnable bridgeCountdownRunnable;
    /**
     * Vertical layout that wraps its content in both directions.
     */
    private LinearLayout createLinearLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        return layout;
    }

    /**
     * Shows a fixed information dialog with no dismiss callback.
     */
    protected void showTempUserMessage(String stName){
        String msg = getString(R.string.main_alarm_temp_user_msg);
        showMessageDialog(msg, DialogType.INFORMATION, null);
    }

    /**
     * The default door is made current before the lock list is set, so the list is built with a
     * current door already chosen.
     */
    private void setDoorList(List<PermissionRelatedDataModel> permissionList){
        hasDoors = (permissionList != null && permissionList.size() > 0);

        if(hasDoors){
            DLog.d("Loading intro main onCreate setDoorListLayoutChange setLayout changeCurrentDoor");
            changeCurrentDoor(findDefaultDoor(permissionList));
            DLog.d("Loading intro main onCreate setDoorListLayoutChange setLayout setDoorLockList");
            setDoorLockList(permissionList);
        }else{
            // With no doors, whatever door is current is disconnected and the empty state is shown
            // without the no-door-pick overlay.
            disconnectCurrentDoor(getCurrentDoor());
            showDoorListEmpty(false);
        }
    }

    private void onDoorActionResult(PermissionRelatedDataModel model, ECommandResult eCommandResult, DoorActionData data){
        // State is refreshed before the result is checked, so failed commands still update the UI;
        // updateDoorState2 ignores a null state.
        updateDoorState(data.getDoorStateData());

        updateDoorState2(data.getDoorStateData());

        // Only SUCCESS and JAMMED are logged, as UNLOCKED and UNLOCKED_JAMMED respectively.
        if(eCommandResult==ECommandResult.SUCCESS || eCommandResult==ECommandResult.JAMMED){
            long userId = model.getUserId();
            String userNm = model.getUserName();
            // Locale.US keeps the digits ASCII; an action time of 1700000000000 ms gives
            // "/Date(1700000000000)/".
            String actionTime = String.format(Locale.US, "/Date(%d)/", data.getActionTime());
            int actionType = eCommandResult==ECommandResult.SUCCESS ? ActionType.UNLOCKED : ActionType.UNLOCKED_JAMMED;
            long doorId = model.getDoorId();
            String doorNm = model.getDoorName();
            String bleMacSrc = model.getBleMacSrc();
            String language = AppUtils.getLanguageCode(getApplicationContext());

            SendActionLog sendActionLog = SendActionLog.getInstance(this, userId);
            boolean parameterCheck = sendActionLog.parameterCheck(actionType, bleMacSrc);
            // A failed parameter check only records a debug message; the activity log is still
            // saved below.
            if(!parameterCheck){
                SmartEvsaToAction.putDebugMessage(MainActivity.this, userId, "MainActivity parameterCheck unlock  action:" + actionType + " mtMac:" + bleMacSrc);
            }
            sendActionLog.saveActivityLogDB(userId, userNm, actionTime, actionType, doorId, doorNm, bleMacSrc, language);

            // Records the open time against the lock's BLE MAC for the trigger filter.
            TriggerFilterService.setLastDoorOpenTime(bleMacSrc);
        }
    }

    private void loadProfile(long userId) {
        // Shows the account at once if a user model is already loaded, while the cache thread is
        // started for the given id in every case.
        if(userModel != null){
            accountText.setText(userModel.getAccount());
        }

        ProfileCacheThread profileCacheThread = new ProfileCacheThread(this, null, userId);
        profileCacheThread.start();
    }

    /**
     * The parameter shadows the field of the same name; every alarm view is set to VISIBLE or GONE
     * from its flag, so calling this again fully resets the row.
     */
    protected void updateAlarmUi(DoorAlarmData doorAlarmData) {
        alarmAutomaticDateTimeBtn.setVisibility(isAutoTimeEnabled()?View.VISIBLE:View.GONE);
        alarmBridgeUsingLayout.setVisibility(bridgeUsing? View.VISIBLE:View.GONE);

        TextView bridgeUsingText = findViewById(R.id.main_alarm_bridge_using_text);
        bridgeUsingText.setText(bridgeMode ? getString(R.string.main_alarm_bridge_mode) : getString(R.string.main_alarm_bridge_using_title));

        if(bridgeUsing) {
            if(!bridgeMode) {
                alarmBridgeUsingImg.setBackgroundResource(R.drawable.main_alarm_bridge_ani);
                // The background was set on the line above, so this cast gets an
                // AnimationDrawable; stop then start restarts it from its first frame.
                AnimationDrawable macAni = (AnimationDrawable) alarmBridgeUsingImg.getBackground();
                macAni.stop();
                macAni.start();
            } else {
                alarmBridgeUsingImg.setBackgroundResource(R.drawable.main_alarm_bridge);
            }
        }
        alarmGpsOffBtn.setVisibility(doorAlarmData.isGpsOff()? View.VISIBLE:View.GONE);
        alarmWifiOffBtn.setVisibility(doorAlarmData.isWifiOff()? View.VISIBLE:View.GONE);
        alarmMobileOffBtn.setVisibility(doorAlarmData.isMobileOff()? View.VISIBLE:View.GONE);
        alarmBleOffBtn.setVisibility(doorAlarmData.isBleOff()? View.VISIBLE:View.GONE);
        alarmTempUserBtn.setVisibility(doorAlarmData.isTempUser()? View.VISIBLE:View.GONE);
        // alarmOffBtn and alarmOnBtn are complementary: on shows only when both send and receive
        // alarms are set, off shows in every other case.
        alarmOffBtn.setVisibility(doorAlarmData.isSendAlarm() && doorAlarmData.isResAlarm()? View.GONE:View.VISIBLE);
        alarmRestrictionBtn.setVisibility(doorAlarmData.isRestrictionUser()? View.VISIBLE:View.GONE);

        doorUnlockButton.setVisibility(doorAlarmData.isSmartOpen() ? View.VISIBLE : View.GONE);
        connectButton.setVisibility(doorAlarmData.isMagicTouch() ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(doorAlarmData.isFavorites() ? View.VISIBLE : View.GONE);

        alarmOnBtn.setVisibility(doorAlarmData.isSendAlarm() && doorAlarmData.isResAlarm()? View.VISIBLE:View.GONE);

        alarmLowBatteryLayout.setVisibility(doorAlarmData.isLowBattery()? View.VISIBLE:View.GONE);
        alarmLowBatteryImg.setVisibility(doorAlarmData.isLowBattery()? View.VISIBLE:View.GONE);

        if(doorAlarmData.isLowBattery()) {
            // Relies on the layout giving this image an AnimationDrawable background; any other
            // drawable would make the cast throw.
            AnimationDrawable macAni = (AnimationDrawable) alarmLowBatteryImg.getBackground();
            macAni.stop();
            macAni.start();
        }

        alarmUserPauseLayout.setVisibility(doorAlarmData.isPausePermStop()? View.VISIBLE:View.GONE);
        alarmUserPauseImg.setVisibility(doorAlarmData.isPausePermStop()? View.VISIBLE:View.GONE);

        if(doorAlarmData.isPausePermStop()) {
            AnimationDrawable macAni = (AnimationDrawable) alarmUserPauseImg.getBackground();
            macAni.stop();
            macAni.start();
        }

        alarmDoorOpenLayout.setVisibility(doorAlarmData.isDoorOpen()? View.VISIBLE:View.GONE);
        alarmDoorOpenImg.setVisibility(doorAlarmData.isDoorOpen()? View.VISIBLE:View.GONE);
        if(doorAlarmData.isDoorOpen()) {
            AnimationDrawable macAni = (AnimationDrawable) alarmDoorOpenImg.getBackground();
            macAni.stop();
            macAni.start();
        }
    }

    /**
     * Copies only low battery and door-open from the lock state into the shared alarm data,
     * creating it on first use, then redraws the alarm row.
     */
    private void updateDoorState2(DoorStateData doorStateData) {
        if(doorStateData == null)
            return;

        if(doorAlarmData == null)
            doorAlarmData = new DoorAlarmData();

        doorAlarmData.setLowBattery(doorStateData.isLowBattery());
        doorAlarmData.setDoorOpen(doorStateData.isOpened());

        refreshAlarmUi();
    }

    /**
     * Relative layout that wraps its content in both directions.
     */
    private RelativeLayout createRelativeLayout(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        return relativeLayout;
    }

    /**
     * The camera returns a thumbnail bitmap under the "data" extra; nothing is uploaded without
     * extras or a current door.
     */
    private void handleCameraResult(Intent returnedIntent) {
        Bundle bundle = returnedIntent.getExtras();
        if(bundle == null)
            return;

        Bitmap bitmap = (Bitmap) bundle.get("data");

        if(getCurrentDoor() == null)
            return;

        byte[] data = BitmapUtil.bitmapToByteArray(bitmap);
        // The image is compressed to bytes and then resized with argument 0 before upload for the
        // current door's user and door ids.
        byte[] resizedData = AppUtils.getResizeBitmap(data, 0);
        long userId = getCurrentDoor().getUserId();
        long doorId = getCurrentDoor().getDoorId();
        uploadDoorImage(userId, doorId, resizedData);
    }

    private void openDoorWithBle(DoorLockBle doorLockBle, PermissionRelatedDataModel model) {
        // When offline, the offline banner is shown and the current door disconnected, so neither
        // open path is tried.
        if(!AppUtils.isOnline()){
            offlineLayout.setVisibility(View.VISIBLE);
            disconnectCurrentDoor(getCurrentDoor());
            return;
        }

        // In bridge mode the BLE handle is not used; the server is asked to open the door instead.
        if(bridgeMode)
            requestDoorOpenByBridge(model);
        else
            performDoorAction(doorLockBle, model);
    }

    private void handleImageResult(Intent returnedIntent) {
        byte[] data;

        Uri selectedImage = returnedIntent.getData();
        if(selectedImage == null)
            return;

        // URIs from the photos content provider are copied to a file so EXIF rotation can be read;
        // other URIs go through readImageFromGallery.
        if (selectedImage.toString().startsWith("content://com.google.android.apps.photos.content")) {
            data = readImageFromPhotos(selectedImage);
        } else {
            data = readImageFromGallery(selectedImage);
        }

        // The image is read before this check, so a missing current door discards data already
        // decoded.
        if(getCurrentDoor() == null)
            return;

        long userId = getCurrentDoor().getUserId();
        long doorId = getCurrentDoor().getDoorId();
        uploadDoorImage(userId, doorId, data);
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor, the column
     * is absent (index -1) or there are no rows.
     */
    protected String getPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(contentUri,  proj, null, null, null);
            int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The index test short-circuits, so a null cursor (index -1) is never dereferenced.
            return columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        } finally {
            // The cursor is closed in finally, including when getString or moveToFirst throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Polls the server once for the outcome of a bridge command; every path that ends the open
     * posts doorOpenEnd to the UI thread.
     */
    private void requestBridgeResult2(long cmdUid){
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestBridgeResult(cmdUid, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                bridgeCmdUid = -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doorOpenEnd();
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                RequestBridgeResult.Response response = (RequestBridgeResult.Response) obj;
                DLog.d("requestBridgeResult result = " + response.getResultType());
                switch(response.getResultType()) {
                    case SUCCESS:
                        DLog.d("requestBridgeResult data = " + response.getData());
                        PushDataModel pushDataModel = parsePushData(response.getData());
                        if(pushDataModel != null) {
                            // A successful bridge control clears the pending id, shows the state
                            // with the push message time, and zeroes the countdown so later polls
                            // stop waiting.
                            if(pushDataModel.getBridgeControlResultType() == BridgeControlResultType.SUCCESS) {
                                bridgeCmdUid = -1;
                                DoorStateData doorStateData = toDoorStateData(pushDataModel);
                                long actionTime = pushDataModel.getMsgTime().getTime();
                                showLastCheckStatus(doorStateData, pushDataModel.getBridgeControlResultType(), actionTime);

                                bridgeCountdownTime = 0;
                            } else {
                                // Not yet done and time remains: return with the id still set, so
                                // a later poll can ask again.
                                if(bridgeCountdownTime > 0)
                                    return;

                                bridgeCmdUid = -1;
                                // Countdown spent: the button shows the last-check label plus the
                                // current time before the open is ended.
                                String lastCheckDate = getString(R.string.main_door_status_last_check) + " " + formatDateTime(System.currentTimeMillis());
                                doorOpenButton.setText(lastCheckDate);

                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doorOpenEnd();
                                    }
                                });
                            }
                        } else {
                            if(bridgeCountdownTime > 0)
                                return;

                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doorOpenEnd();
                                }
                            });
                        }
                        break;
                    // Any other result type ends the open at once, whatever the countdown.
                    default:
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doorOpenEnd();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * When set, checkDoorStatus runs it on the UI thread before each bridge status request.
     */
    Runnable bridgeSuccessRunnable;

    /**
     * Returns the image as rotated, downscaled bytes, or null when the stream cannot be opened,
     * EXIF cannot be read, or any step throws.
     */
    protected byte[] readImageFromPhotos(Uri contentUri) {
        byte[] data = null;

        try {
            InputStream in = getContentResolver().openInputStream(contentUri);
            if (in != null) {
                ContextWrapper cw = new ContextWrapper(this);
                // The copy goes to a fixed file in the app's private "imageDir" directory so
                // ExifInterface can read it by path.
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File file = new File(directory, "DoorHomeBackImg.png");

                copyStreamToFile(in, file);
                String filePath = file.getPath();

                // 회전 정보 읽기
                ExifInterface exif = null;

                try {
                    exif = new ExifInterface(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (exif == null)
                    return data;

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // EXIF orientation becomes degrees, the file is decoded resized with factor 4,
                // then rotated by those degrees so the image is upright.
                int exifDegree = exifOrientationToDegrees(orientation);
                Bitmap resultBitmap = AppUtils.getResizeFileImage(filePath, 4);
                data = BitmapUtil.bitmapToByteArray(BitmapUtil.rotateImage(resultBitmap, exifDegree));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Asks the server to read the door state through its bridge; the returned command id is then
     * polled via the countdown.
     */
    private void requestDoorStatusByBridge2(PermissionRelatedDataModel model){
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestDoorStatusByBridge(model.getDoorId(), new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                bridgeCmdUid = -1;
                // Failure clears the pending id and disconnects the door this request was made
                // for.
                disconnectCurrentDoor(model);
            }

            @Override
            public void onSuccess(Object obj) {
                RequestDoorStatusByBridge.Response response = (RequestDoorStatusByBridge.Response) obj;
                if(response.getResultType() == ResultType.SUCCESS) {
                    bridgeCmdUid = response.getData();
                    // The countdown is posted after 6000 ms and starts at 14000 ms, so a command
                    // is waited on for the full bridgeTimeoutMs.
                    handler.postDelayed(bridgeCountdownRunnable, closeDelayMs);
                    bridgeCountdownTime = bridgeTimeoutMs - closeDelayMs;
                } else {
                    bridgeCmdUid = -1;
                    disconnectCurrentDoor(model);
                }
            }
        });
    }

    /**
     * Alarm data is refreshed for every non-null door, but the server is asked only when the
     * stored status is not up to date.
     */
    private void checkDoorStatus(PermissionRelatedDataModel model) {
        if(model == null)
            return;

        updateAlarmData(model);

        if(isDoorStatusUpToDate(model))
            return;

        // The button shows a checking label until the status result replaces it.
        doorOpenButton.setText(R.string.main_door_status_last_checking);
        if(bridgeSuccessRunnable != null)
            MainActivity.this.runOnUiThread(bridgeSuccessRunnable);
        requestDoorStatusByBridge2(model);
    }

    /**
     * Asks the server to open the door through its bridge; results are handled exactly as for the
     * status request.
     */
    private void requestDoorOpenByBridge2(PermissionRelatedDataModel model){
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        apiServer20.requestDoorOpenByBridge(model.getDoorId(), 0, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                bridgeCmdUid = -1;
                disconnectCurrentDoor(model);
            }

            @Override
            public void onSuccess(Object obj) {
                RequestDoorOpenByBridge.Response response = (RequestDoorOpenByBridge.Response) obj;
                if(response.getResultType() == ResultType.SUCCESS) {
                    bridgeCmdUid = response.getData();
                    handler.postDelayed(bridgeCountdownRunnable, closeDelayMs);
                    bridgeCountdownTime = bridgeTimeoutMs - closeDelayMs;
                } else {
                    bridgeCmdUid = -1;
                    disconnectCurrentDoor(model);
                }
            }
        });

    }


    /**
     * Shows the no-door state: default header colour, the register title in the status text, and
     * the bridge layout in place of the door controls.
     */
    protected void showDoorListEmpty(boolean isNoDoorPick) {
        anchorView.setBackgroundColor(ContextCompat.getColor(this, R.color.def_main_color));
        headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.def_main_color));
        AppUtils.letterSpacingView(statusText, getString(R.string.door_register_menu_title));
        bridgeLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps these views' space, so the layout does not shift when
        // doors appear.
        doorActionButton.setVisibility(View.INVISIBLE);
        actionButtonLayout.setVisibility(View.INVISIBLE);
        contentFrame.setVisibility(View.INVISIBLE);
        alarmLayout.setVisibility(View.INVISIBLE);
        bridgeModeButton2.setVisibility(View.INVISIBLE);

        showNoDoorPick(isNoDoorPick);
    }

    /**
     * Runs only when the empty state is showing, since it keys on the bridge layout being visible;
     * otherwise it leaves the screen as it is.
     */
    protected void showDoorListContent(String stName, String doorLocation, boolean isNoDoorPick) {
        if(bridgeLayout.getVisibility() != View.VISIBLE)
            return;

        anchorView.setBackgroundColor(Color.TRANSPARENT);
        headerLayout.setBackgroundColor(Color.TRANSPARENT);
        statusText.setText(stName);
        doorLocationText.setText(doorLocation);
        bridgeLayout.setVisibility(View.GONE);
        doorActionButton.setVisibility(View.VISIBLE);
        alarmLayout.setVisibility(View.VISIBLE);
        actionButtonLayout.setVisibility(View.VISIBLE);
        bridgeModeButton2.setVisibility(View.INVISIBLE);

        showNoDoorPick(isNoDoorPick);
    }


    /**
     * The resource string must take four arguments in the order btime, etime, sdate, edate, or
     * String.format throws.
     */
    protected void showRestrictionMessage(String btime, String etime, String sdate, String edate){
        String msg = getString(R.string.main_alarm_restriction_msg);
        msg = String.format(msg, btime, etime, sdate, edate);
        showMessageDialog(msg, DialogType.INFORMATION, null);
    }

    /**
     * Passes the selected door id, which may be -1, as the "doorId" extra and switches with no
     * transition animation.
     */
    private void openAccessHistory(Context context) {
        Intent i = new Intent(context, DoorAccessHistoryActivity.class);
        i.putExtra("doorId", selectedDoorId);

        startActivity(i);
        overridePendingTransition(0, 0);
    }

    /**
     * 서버에서 받은 도어 리스트
     * 저장된 즐겨찾기 도어
     * 화면에 가장 처음 나타내는 도어를 결정
     */
    private PermissionRelatedDataModel findDefaultDoor(List<PermissionRelatedDataModel> doorList) {
        // Priority is the selected door, then the saved favorite, then the first door; e.g. ids
        // [5, 8, 9] with nothing selected and favorite 9 give door 9, and without that favorite
        // door 5. A null or empty list gives null.
        if(doorList != null && doorList.size() > 0) {
            AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
            long favoritesDoorId = appInfo.getFavoritesDoorId();

            int numId = -1;
            for(PermissionRelatedDataModel model: doorList) {
                // The selected id is matched only when one is set, so a favorite id of -1 is never
                // matched here.
                if(selectedDoorId > -1 && model.getDoorId() == selectedDoorId) {
                    numId = doorList.indexOf(model);
                    break;
                }
            }

            if(numId == -1) {
                for(PermissionRelatedDataModel model: doorList) {
                    if(model.getDoorId() == favoritesDoorId) {
                        numId = doorList.indexOf(model);
                        break;
                    }
                }
            }

            if(numId == -1)
                return doorList.get(0);
            else
                return doorList.get(numId);
        }

        return null;
    }

    /**
     * True when the saved favorite id equals the given door id.
     */
    private boolean isFavoriteDoor(long doorId) {
        return AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId() == doorId;
    }

    /**
     * 등록된 도어 아이콘 생성
     */
    private ImageView createDoorIcon(Context context, PermissionRelatedDataModel model, int imgResource, View.OnClickListener onClickListener) {
        // Icons are 60 dp square; the model is stored as the tag so the click listener can tell
        // which door was tapped.
        int iconPix = Math.round(AppUtils.pxFromDp(context, 60.0F));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconPix, iconPix);

        ImageView imageView = new ImageView(context);
        imageView.setTag(model);

        if(model.getDoorBgUrl() == null || model.getDoorBgUrl().equals(""))
        {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // With no background URL the default image is decoded at 1/16 width and height, so
            // 1/256 of the pixels, then rounded.
            opt.inSampleSize = 16;
            Bitmap bitmap = BitmapUtil.getRoundedBitmapNoFilter(BitmapFactory.decodeResource(getResources(), imgResource, opt));
            imageView.setImageBitmap(bitmap);
        }
        else
        {
            String url = model.getDoorBgUrl();
            // A locally stored copy is used when present; otherwise the image is loaded from the
            // URL into this view.
            Bitmap bitmap = loadFileImage(url);
            if(bitmap == null) {
                loadImageFromUrl(url, imageView);
            } else {
                showRoundedBitmap(bitmap, imageView);
            }
        }

        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(onClickListener);

        return imageView;
    }


    /**
     * 선택된 도어 아이콘 효과 생성
     */
    private ImageView createChoiceLayer(Context context, PermissionRelatedDataModel model) {
        // The highlight starts GONE and carries the door model as its tag, so the selected door's
        // layer can be found and shown.
        ImageView imgChoiceLayer = new ImageView(context);
        imgChoiceLayer.setImageResource(R.drawable.main_door_choice_layer);
        imgChoiceLayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        imgChoiceLayer.setVisibility(View.GONE);
        imgChoiceLayer.setTag(model);

        return imgChoiceLayer;
    }

    /**
     * 도어 이름 표시 텍스트
     */
    private TextView createDoorNameText(Context context, String stName) {
        TextView textView;

        // Width matches the 60 dp icon so the name sits under it; one line with an end ellipsis
        // keeps long names from wrapping.
        int iconPix = Math.round(AppUtils.pxFromDp(context, 60.0F));
        int textMarginTop = Math.round(AppUtils.pxFromDp(context, 4.0F));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconPix, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, textMarginTop, 0, 0);

        textView = new TextView(context);
        textView.setText(stName);
        textView.setMaxLines(1);
        textView.setAllCaps(false);
        textView.setTextColor(Color.parseColor("#222222"));
        textView.setTextSize(10.0F);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setLayoutParams(layoutParams);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        return textView;
    }

}
