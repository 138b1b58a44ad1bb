/*
 * Drives the main door screen: it tracks two pieces of state, a UI state (doorUiState) and an
 * in-progress motion (doorMotionState), and maps them to status text, button drawables and frame
 * animations. Door permission data from PermissionRelatedDataModel passes through a chain of
 * checks: temporary-user key refresh, paused permission, then allowed date, time and weekday. Each
 * check either takes over by setting a blocking state and posting bleDisconnectRunnable, or lets
 * the caller go on to a BLE open. Bridge mode switches between a BLE connection and a bridge
 * connection and decides whether the open button is shown. The Runnable fields are posted on the
 * UI thread or on the shared handler.
 */
package com.quavolio.unicor.activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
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
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.DoorRegisterChoiceDialog;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.BackPressCloseHandler;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Most Runnable and listener fields are package-private or protected and are never assigned here,
 * so whoever runs this code must set them before the methods that post them are called.
 */
public class MainActivity extends BaseServiceNotBindActivity {

    protected BackPressCloseHandler backPressCloseHandler;
    private DoorAlarmData doorAlarmData;
    private TextView statusText;
    private DoorLockBle doorLockBle;
    protected ImageButton topButton;
    protected ImageButton exitButton;
    protected ImageButton bridgeModeButton2;
    protected FrameLayout contentFrame;
    protected LinearLayout bottomLayout2;
    private RelativeLayout doorActionInfoLayout;
    private ImageView doorMessageImage;
    private TextView doorMessageText;
    private TextView doorSubMessageText;
    private ImageView doorStateImage;
    protected ImageView doorImage;
    protected ImageButton doorActionButton;
    protected TextView doorLocationText;
    private Button doorOpenButton;
    private ImageView alarmBridgeUsingImg;
    private Button alarmBleOffBtn;
    private LinearLayout alarmLowBatteryLayout;
    protected ImageButton doorRegisterButton;
    private AnimationDrawable loadingAnimationAlt;
    protected DoorRegisterChoiceDialog doorRegisterDialog;

    /**
     * Screen-level door state, starting at NOT_FOUND; most methods read it to pick drawables and
     * texts, and several overwrite it before posting a Runnable.
     */
    protected DoorUiState doorUiState = DoorUiState.NOT_FOUND;
    /**
     * Motion being animated right now; NONE means the action button is shown and the door
     * animation is hidden.
     */
    private DoorMotionState doorMotionState = DoorMotionState.NONE;

    /**
     * Created when the activity is constructed, so it posts to that thread's looper; it carries
     * the door action reset and bridge countdown tasks, which are cancelled through this same
     * instance.
     */
    private Handler handler = new Handler();
    /**
     * Time of the last accepted tap on a temp-user end dialog, from SystemClock.elapsedRealtime,
     * used to drop taps that come less than 1000 ms apart.
     */
    private long lastClickTime = 0L;
    /**
     * Copied into the alarm data as the bridge link flag; bridgeMode below is the toggle that
     * decides how the door is connected.
     */
    private boolean bridgeUsing = false;
    private boolean bridgeMode = false;
    KService kService = null;
    Runnable notConnectedTask;
    private Runnable doorActionResetTask;
    private Runnable bridgeResultRunnable;
    View.OnClickListener firstChoiceListener;
    View.OnClickListener onSerialRegisterClickListener;
    private List<ImageView> doorImageViews;
    Runnable bleDisconnectRunnable;
    Runnable bridgeSuccessRunnable;
    private Runnable bridgeCountdownRunnable;

    protected enum DoorMotionState {
        NONE, CONNECTING, LOCKING, OPENING
    }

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
     * Closes a finished lock or open motion. A LOCKING motion that did not reach LOCKED is shown
     * as OPENED, and an OPENING motion that did not reach OPENED is shown as LOCKED. Only a motion
     * that reached its target stops the loading animation. The motion then resets to NONE.
     */
    private void settleMotionState() {
        switch (doorMotionState) {
            case LOCKING:
                if (doorUiState != DoorUiState.LOCKED)
                    doorUiState = DoorUiState.OPENED;
                else
                    stopLoadingAnimation();
                doorMotionState = DoorMotionState.NONE;
                break;
            case OPENING:
                if (doorUiState != DoorUiState.OPENED)
                    doorUiState = DoorUiState.LOCKED;
                else
                    stopLoadingAnimation();
                doorMotionState = DoorMotionState.NONE;
                break;
            default:
                break;
        }
        // The button refresh runs for every motion state, including NONE and CONNECTING, which the
        // switch leaves unchanged.
        updateDoorButton(doorUiState);
        // While connecting, the door animation stays visible and the action button stays hidden.
        if (!(doorMotionState == DoorMotionState.CONNECTING)) {
            doorImage.setVisibility(View.INVISIBLE);
            doorActionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same settling as settleMotionState, but a CONNECTING motion also falls back to NOT_CONNECTED
     * and posts bridgeSuccessRunnable when one is set. CONNECTING is not reset to NONE, so the
     * door animation stays on screen. Only the button style is refreshed here, not the full button
     * update.
     */
    private void settleMotionAndDisconnect() {
        switch (doorMotionState) {
            case LOCKING:
                if (doorUiState != DoorUiState.LOCKED)
                    doorUiState = DoorUiState.OPENED;
                else
                    stopLoadingAnimation();
                doorMotionState = DoorMotionState.NONE;

                break;
            case OPENING:
                if (doorUiState != DoorUiState.OPENED)
                    doorUiState = DoorUiState.LOCKED;
                else
                    stopLoadingAnimation();
                doorMotionState = DoorMotionState.NONE;
                break;
            case CONNECTING:
                doorUiState = DoorUiState.NOT_CONNECTED;
                if (bridgeSuccessRunnable != null)
                    runOnUiThread(bridgeSuccessRunnable);
                break;
        }
        updateDoorButtonStyle(doorUiState);
        if (!(doorMotionState == DoorMotionState.CONNECTING)) {
            doorImage.setVisibility(View.INVISIBLE);
            doorActionButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindKService() {
        // Bind KService
        Intent i = new Intent(MainActivity.this, KService.class);
        // BIND_AUTO_CREATE starts KService if it is not running; kService stays null until
        // kServiceConnection sets it, so updateWidget does nothing before then.
        bindService(i, kServiceConnection, BIND_AUTO_CREATE);
    }

    private void toggleBridgeMode2() {

        // Cancels any pending bridge countdown first so it cannot fire after the mode has changed.
        handler.removeCallbacks(bridgeCountdownRunnable);
        if (bridgeMode) {
            bridgeMode = false;
            // Leaving bridge mode reconnects the selected door over BLE.
            connectDoorIfPossible(getSelectedDoor());
            bridgeModeButton2.setBackground(getResources().getDrawable(R.drawable.main_top_bridge_mode_off));

        } else {
            bridgeMode = true;
            // Entering bridge mode drops the BLE link before the bridge connection starts, so the
            // two paths do not run at the same time.
            disconnectBleDoor(getSelectedDoor());
            startConnecting(getSelectedDoor());
            bridgeModeButton2.setBackground(getResources().getDrawable(R.drawable.main_top_bridge_mode_on));

        }

        // The open button exists only in bridge mode; GONE also removes its layout space.
        if (bridgeMode) {
            doorOpenButton.setVisibility(View.VISIBLE);
        } else {
            doorOpenButton.setVisibility(View.GONE);
        }
    }

    protected void retryConnection() {
        closeMessageDialog();
    }

    protected void startRegisterAnimation() {
        doorRegisterButton.setBackgroundResource(R.drawable.door_register);
        // The cast requires R.drawable.door_register to inflate as an AnimationDrawable; the
        // reference is kept so stopRegisterAnimation can stop it.
        loadingAnimationAlt = (AnimationDrawable) doorRegisterButton.getBackground();
        loadingAnimationAlt.start();
    }

    protected void stopRegisterAnimation() {
        // Null-safe, so calling stop without a prior start only clears the button background.
        if (loadingAnimationAlt != null) {
            loadingAnimationAlt.stop();
        }
        doorRegisterButton.setBackground(null);
        loadingAnimationAlt = null;
    }

    protected void showRegisterChoiceDialog() {
        // Creates a new dialog on each call with the two listener fields, which must already be
        // set for the choices to respond.
        doorRegisterDialog = new DoorRegisterChoiceDialog(this, firstChoiceListener, onSerialRegisterClickListener);
        doorRegisterDialog.show();
    }

    /**
     * Shows the status view for the current UI state and then always refreshes the motion view and
     * the button. LOCKED_WAIT shares the locked status view, and LOCKING, OPENING and
     * DISCONNECTING leave the status text as it is.
     */
    protected void refreshDoorState() {
        switch (doorUiState) {
            case NOT_FOUND:
                showNotFoundStatus();
                // NOT_FOUND shows briefly: after 1000 ms the not-connected view replaces it, but
                // only if nothing changed the state in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (doorUiState == DoorUiState.NOT_FOUND) {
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
            case LOCKED_WAIT:
            case LOCKED:
                showLockedStatus();
                break;
            case OPENED:
                showUnlockedStatus();
                break;
            case CONNECTING:
                showConnectingStatus();
                break;
            default:
                break;
        }

        updateDoorMotionView(doorUiState);
        updateDoorButton(doorUiState);
    }

    protected void showHomeTitleMessage() {
        // The 1 ms post on the main looper defers the dialog until the current UI work has
        // finished and keeps it on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String noticeMessage = getString(R.string.main_menu_home_title_msg);
                showTypedMessageDialog(noticeMessage, DialogType.INFORMATION, null);
            }
        }, 1);
    }

    private String getDoorAddress(PermissionRelatedDataModel door) {
        String address = "";
        // A door without a location gives an empty address, which showStatusText uses to hide the
        // location line.
        if (door.getLocation() != null) {
            String lang = AppUtils.getLanguageCode(this);
            address = AppUtils.getGeoAddress(this, door.getDoorId(), door.getLocation().getLatitude(), door.getLocation().getLongitude(), lang);
        }
        return address;
    }

    /**
     * Rebuilds every alarm flag from the door model and device settings on each call, reusing one
     * DoorAlarmData instance. Low battery and door open are always reset to false here.
     */
    private void updateAlarmData(PermissionRelatedDataModel door) {
        if (door == null) {
            return;
        }
        if (doorAlarmData == null) {
            doorAlarmData = new DoorAlarmData();
        }
        doorAlarmData.setBridgeLink(bridgeUsing);
        // GPS off is reported only for doors with smart open enabled; for other doors it is forced
        // to false.
        if (AppInfo.getInstance(this).getSmartEvsaToData(door.getDoorId()).getSmartOpen()) {
            doorAlarmData.setGpsOff(AppUtils.isGpsOff(this));
        } else {
            doorAlarmData.setGpsOff(false);
        }
        doorAlarmData.setWifiOff(AppUtils.isWifiOff(this));
        doorAlarmData.setMobileOff(AppUtils.isMobileOff(this));
        doorAlarmData.setBleOff(AppUtils.isBleOff());
        // Any non-empty temp auth code marks a temporary user.
        doorAlarmData.setTempUser(!door.getTempUserAuthCode().equals(""));
        doorAlarmData.setLowBattery(false);
        doorAlarmData.setDoorOpen(false);
        doorAlarmData.setRestrictionUser(door.getUserType() == 2);
        doorAlarmData.setPausePermStop(door.getPermStop() == 1);
        // The two flags read separate bits of doorActLogConfig, and a cleared bit turns the alarm
        // on. For 0x10001 both flags are false; for 0x00001 resAlarm is false and sendAlarm is
        // true.
        doorAlarmData.setResAlarm((door.getDoorActLogConfig() & 0x01) == 0);
        doorAlarmData.setSendAlarm((door.getDoorActLogConfig() & 0x10000) == 0);
        doorAlarmData.setFavorites(isFavoriteDoor(door.getDoorId()));
        doorAlarmData.setSmartOpen(AppInfo.getInstance(getApplicationContext()).isSmartOpen(door.getDoorId()));
        doorAlarmData.setMagicTouch(AppInfo.getInstance(getApplicationContext()).isMagicTouch(door.getDoorId()));
        updateAlarmUi(doorAlarmData);
    }

    /**
     * An index of 0 removes all widgets, and any other value refreshes them; nothing happens until
     * the service is bound.
     */
    private void updateWidget(int index) {
        if (kService == null)
            return;

        if (index == 0) {
            kService.removeWidgetAll();
        } else {
            kService.evsaToNotifyWidgetAndSmartEvsaToLoad();
        }
    }

    private boolean isPermStopped(PermissionRelatedDataModel selectedDoor) {
        return selectedDoor.getPermStop() == 1;
    }

    /**
     * Refreshes the temporary key without opening the door. On a success result it stores the key,
     * reloads the door list and shows the restriction period. Any other result shows the temp-user
     * end dialog. onFail takes no action.
     */
    private void requestTempDoorKey(String tempAuthCode) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(MainActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestTmpDoorKeyByAuthCode(tempAuthCode, new ApiServer20.ICallbackApiServer20() {
            // The result is cast to the temp-key response type, which is the type this request is
            // expected to deliver.
            @Override
            public void onSuccess(Object result) {
                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response) result;
                if (response.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel data = response.getData();
                    DoorListData.setTempDoor(getApplicationContext(), data);
                    initDoorList();

                    showRestrictPeriod();

                } else {
                    showTempUserEndDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ignore repeated taps within one second
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            // Closes the message dialog before the temp user data is cleared.
                            retryConnection();
                            clearTempUser();
                        }
                    });
                }
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    // true when the door may not be used now (no automatic time, outside the allowed period, time or weekday)
    private boolean isOutsideAllowedTime(PermissionRelatedDataModel door) {

        //자동 시간 사용 유무 확인 (안드로이드 Settings 데이터 값 확인)
        try {
            // A zero AUTO_TIME means the clock is set by hand, and every door is then treated as
            // outside its allowed time. If reading the setting throws, the exception is printed
            // and the door checks below still run.
            int is_auto_time = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);
            Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);

            if (is_auto_time == 0)
                return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing door model also counts as not usable.
        if (door == null) {
            return true;
        }


        // Only GUEST and TEMP_USER have limits; every other user type returns false here.
        switch (UserType.getType(door.getUserType())) {
            case GUEST:
                String periodStart = AppUtils.getRestrictDate(door.getPeriodFr(), "yyyyMMdd");
                String periodEnd = AppUtils.getRestrictDate(door.getPeriodTo(), "yyyyMMdd");
                String timeStart = AppUtils.getRestrictAllowedTimeStart(door.getAllowedTime());
                String timeEnd = AppUtils.getRestrictAllowedTimeEnd(door.getAllowedTime());
                String allowedWeek = door.getAccessWeek();
                String currentDay = AppUtils.getRestrictDate(System.currentTimeMillis(), "yyyyMMdd");
                String currentTime = AppUtils.getRestrictTime(System.currentTimeMillis(), "HHmm");
                int today = AppUtils.getDayOfWeek();

                // The period and the daily window are compared as plain numbers. For example, a
                // window 0900 to 1800 parses to 900 and 1800, so a current time of 1805 is
                // outside. Each formatted string must be purely numeric, or Integer.valueOf
                // throws.
                int startDay = Integer.valueOf(periodStart);
                int endDay = Integer.valueOf(periodEnd);
                int startTime = Integer.valueOf(timeStart);
                int endTime = Integer.valueOf(timeEnd);
                int currentDate = Integer.valueOf(currentDay);
                int currentMoment = Integer.valueOf(currentTime);

                // allowedWeek holds one '0' or '1' flag per weekday, and getDayOfWeek is taken as
                // 1-based. For today = 3 the third character is checked, so the string must be at
                // least that long.
                if (currentDate < startDay || currentDate > endDay || currentMoment < startTime || currentMoment > endTime || !allowedWeek.substring(today - 1, today).equals("1")) {
                    return true;
                }
                break;
            // Temporary users have a single minute-accurate window and no daily time window; their
            // start and end reuse the variables declared in the GUEST case.
            case TEMP_USER:
                periodStart = AppUtils.getRestrictDate(door.getPeriodFr(), "yyyyMMddHHmm");
                periodEnd = AppUtils.getRestrictDate(door.getPeriodTo(), "yyyyMMddHHmm");
                allowedWeek = door.getAccessWeek();
                today = AppUtils.getDayOfWeek();
                currentTime = AppUtils.getRestrictDate(System.currentTimeMillis(), "yyyyMMddHHmm");
                // yyyyMMddHHmm has 12 digits, which exceeds the int range, hence Long here.
                long start = Long.valueOf(periodStart);
                long end = Long.valueOf(periodEnd);
                long currentMomentLong = Long.valueOf(currentTime);

                if (currentMomentLong < start || currentMomentLong > end || !allowedWeek.substring(today - 1, today).equals("1")) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    protected void showStatusText(String temp, String address) {
        AppUtils.letterSpacingView(statusText, temp);
        if (address.equals("")) {
            doorLocationText.setVisibility(View.INVISIBLE);
        } else {
            doorLocationText.setVisibility(View.VISIBLE);
            AppUtils.letterSpacingView(doorLocationText, address);
        }
        doorUiState = DoorUiState.NOT_CONNECTED;
        runOnUiThread(notConnectedTask);
    }

    /**
     * The mode is stored in the view tag so click handling can read it back; values other than 0
     * and 1 keep the previous background.
     */
    protected void updateExitButton(int exitMode) {
        exitButton.setTag(exitMode);
        if (exitMode == 0) {
            exitButton.setBackgroundResource(R.drawable.comm_top_door_choice);
        } else if (exitMode == 1) {
            exitButton.setBackgroundResource(R.drawable.comm_top_exit);
        }
    }


    // time only for today, full date and time otherwise
    private String formatDateTime(long timeMillis) {
        // Dates are compared as default-locale date strings, so any time on the current calendar
        // day counts as today.
        String nowDay = SimpleDateFormat.getDateInstance().format(System.currentTimeMillis());
        String restrictDay = SimpleDateFormat.getDateInstance().format(timeMillis);
        if (nowDay.equals(restrictDay)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return sdf.format(timeMillis);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            return sdf.format(timeMillis);
        }
    }


    /**
     * Runs the permission checks in a fixed order: temporary user, paused permission, then allowed
     * time. It returns true when one of them has taken over, so the caller must not start its own
     * open. It returns false for a null model or when none applies.
     */
    private boolean applyDoorModelState(PermissionRelatedDataModel model) {
        if (model == null) {
            return false;
        }

        if (isTempUser(model)) {
            // A temporary user always goes to the server first; the time check for that user
            // happens after the key is refreshed.
            requestTempDoorKeyAndOpen(model.getTempUserAuthCode());
            return true;
        }

        if (isPermStopped(model)) {
            doorUiState = DoorUiState.PAUSING;
            // The UI state is set before the disconnect Runnable is posted, so that Runnable sees
            // PAUSING.
            runOnUiThread(bleDisconnectRunnable);
            return true;
        }

        if (isOutsideAllowedTime(model)) {
            doorUiState = DoorUiState.NOT_AVAILABLE;
            runOnUiThread(bleDisconnectRunnable);
            return true;
        }

        return false;
    }


    // 응답 결과 임시사용자 시간과 현재 시간을 비교하는 로직

    private void requestTempDoorKeyAndOpen(String tempAuthCode) {
        // Same request as requestTempDoorKey, but a success result opens the door instead of
        // reloading the list.
        ApiServer20 apiServer20 = ApiServer20.getInstance(MainActivity.this, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer20.requestTmpDoorKeyByAuthCode(tempAuthCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response) result;
                if (response.getResultType() == ResultType.SUCCESS) {
                    TmpDoorKeyModel data = response.getData();
                    DoorListData.setTempDoor(getApplicationContext(), data);

                    // The time check runs against the currently selected door after the new temp
                    // data is stored, not against the model that started the request.
                    if (isOutsideAllowedTime(getSelectedDoor())) {
                        doorUiState = DoorUiState.NOT_AVAILABLE;
                        runOnUiThread(bleDisconnectRunnable);
                    } else {
                        // Opens over the current doorLockBle instance only when the refreshed
                        // window allows it.
                        openDoorWithBle(doorLockBle, getSelectedDoor());
                    }
                } else {
                    showTempUserEndDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ignore repeated taps within one second
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            retryConnection();
                            clearTempUser();
                        }
                    });
                }
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    /**
     * Shows only the image view whose tag is the same object as the door, compared by reference,
     * and hides all others. A null door leaves every view as it is.
     */
    private void showMatchingDoorIcon(PermissionRelatedDataModel door) {

        if (door == null) {
            return;
        }

        for (ImageView imageView : doorImageViews) {
            // Each view's tag must be a PermissionRelatedDataModel, or this cast throws.
            PermissionRelatedDataModel tag = (PermissionRelatedDataModel) imageView.getTag();
            if (door == tag) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Turns a seven-flag weekday string into a comma-separated list of the weekday resource
     * strings, from the mon resource at index 0 to the sun resource at index 6. For "1010000" the
     * result is the mon and wed strings joined by a comma; all zeros give an empty string. The
     * input needs at least seven characters.
     */
    protected String formatWeekdays(String allowedWeek) {
        String strCurrentWeek = "";
        if (allowedWeek.substring(0, 1).equals("1"))
            strCurrentWeek += getString(R.string.door_user_register_weekday_mon);
        if (allowedWeek.substring(1, 2).equals("1")) {
            if (strCurrentWeek.equals(""))
                strCurrentWeek += getString(R.string.door_user_register_weekday_tue);
            else
                strCurrentWeek += "," + getString(R.string.door_user_register_weekday_tue);
        }
        if (allowedWeek.substring(2, 3).equals("1")) {
            if (strCurrentWeek.equals(""))
                strCurrentWeek += getString(R.string.door_user_register_weekday_wed);
            else
                strCurrentWeek += "," + getString(R.string.door_user_register_weekday_wed);
        }
        if (allowedWeek.substring(3, 4).equals("1")) {
            if (strCurrentWeek.equals(""))
                strCurrentWeek += getString(R.string.door_user_register_weekday_thu);
            else
                strCurrentWeek += "," + getString(R.string.door_user_register_weekday_thu);
        }
        if (allowedWeek.substring(4, 5).equals("1")) {
            if (strCurrentWeek.equals(""))
                strCurrentWeek += getString(R.string.door_user_register_weekday_fri);
            else
                strCurrentWeek += "," + getString(R.string.door_user_register_weekday_fri);
        }
        if (allowedWeek.substring(5, 6).equals("1")) {
            if (strCurrentWeek.equals(""))
                strCurrentWeek += getString(R.string.door_user_register_weekday_sat);
            else
                strCurrentWeek += "," + getString(R.string.door_user_register_weekday_sat);
        }
        if (allowedWeek.substring(6, 7).equals("1")) {
            if (strCurrentWeek.equals(""))
                strCurrentWeek += getString(R.string.door_user_register_weekday_sun);
            else
                strCurrentWeek += "," + getString(R.string.door_user_register_weekday_sun);
        }
        return strCurrentWeek;
    }

    /**
     * LOCKED and OPENED play the action animation once and schedule the reset task after 1500 ms.
     */
    private void updateDoorButtons(DoorUiState uiState) {
        switch (uiState) {
            case LOCKED:
            case OPENED: {
                doorImage.setBackgroundResource(R.drawable.main_door_bridge_action);
                startFrameAnimation(doorImage);
                handler.postDelayed(doorActionResetTask, 1500);
                break;
            }
            case CONNECTING:
            case LOCKING:
            case OPENING: {
                // A new motion cancels any pending reset, so the reset cannot hide the animation
                // mid-motion.
                handler.removeCallbacks(doorActionResetTask);
                switch (uiState) {
                    case CONNECTING:
                        doorImage.setBackgroundResource(R.drawable.main_door_bridge_wait);
                        doorMotionState = DoorMotionState.CONNECTING;
                        doorActionButton.setVisibility(View.INVISIBLE);
                        break;
                    case LOCKING:

                        doorImage.setBackgroundResource(R.drawable.main_door_bridge_wait);
                        doorMotionState = DoorMotionState.LOCKING;
                        doorActionButton.setVisibility(View.INVISIBLE);

                        break;
                    case OPENING:
                        doorImage.setBackgroundResource(R.drawable.main_door_bridge_wait);
                        doorMotionState = DoorMotionState.OPENING;
                        doorActionButton.setVisibility(View.INVISIBLE);
                        break;
                }
                startFrameAnimation(doorImage);
                doorImage.setVisibility(View.VISIBLE);
                break;
            }
            // Any other state returns to the idle view: animation hidden, button shown, motion
            // NONE, and a pending bridge result callback is dropped.
            default:
                doorImage.setVisibility(View.INVISIBLE);
                doorActionButton.setVisibility(View.VISIBLE);
                stopLoadingAnimation();
                doorMotionState = DoorMotionState.NONE;
                handler.removeCallbacks(bridgeResultRunnable);
                break;
        }
    }

    /**
     * Compares the door MAC with each bonded device address using String.equals, so case must
     * match. The first match shows the unpaired confirmation and returns true; with no bonded
     * devices it returns false.
     */
    private boolean isPairedBleDevice(String bleMac) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                DLog.d("isPairing bleMac : " + bleMac + " device : " + device.getAddress());
                if (device.getAddress().equals(bleMac)) {
                    showUnpairedConfirm();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for null or empty input and when JSON parsing or the model constructor throws;
     * callers must handle null.
     */
    private PushDataModel parsePushData(String data) {
        try {
            if (data != null) {
                if (!data.equals("")) {
                    JSONObject jObj = new JSONObject(data);
                    return new PushDataModel(jObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every listed state uses the same default drawable. Only LOCKED and LOCKED_WAIT change the
     * enabled flag, so the other states keep whatever enabled value the button already had.
     */
    private void updateDoorButtonStyle(DoorUiState uiState) {
        switch (uiState) {
            case NOT_FOUND:
            case NOT_CONNECTED:
            case NOT_AVAILABLE:
            case PAUSING:
                doorActionButton.setBackgroundResource(R.drawable.main_door_bridge_default);
                break;
            case LOCKED:
                doorActionButton.setBackgroundResource(R.drawable.main_door_bridge_default);
                doorActionButton.setEnabled(true);
                break;
            case LOCKED_WAIT:
                doorActionButton.setBackgroundResource(R.drawable.main_door_bridge_default);
                doorActionButton.setEnabled(false);
                break;
            case OPENED:
                doorActionButton.setBackgroundResource(R.drawable.main_door_bridge_default);
                break;
            default:
                break;
        }
    }

}
