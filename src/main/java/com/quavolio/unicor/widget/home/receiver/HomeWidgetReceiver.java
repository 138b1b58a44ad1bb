/*
 * Handles widget broadcasts whose action is "widgetAction", reading the integer "action" extra as
 * a WidgetActionType. That type selects one step: open a door, cancel an open, refresh a status,
 * refresh the activity log, clear data or refresh the smart mode. Open and cancel first look the
 * door up in DoorListData. When the door is absent, they fetch permissions from the server, store
 * them back into DoorListData and retry from the callback. Results reach the home screen only as
 * ACTION_APPWIDGET_UPDATE broadcasts to EvsaToWidgetSmall and EvsaToWidgetLarge, each sent only
 * when a widget of that size exists. An OPEN status also schedules a delayed CLOSE on the main
 * looper.
 */
package com.quavolio.unicor.widget.home.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.data.smart.ESmartOperationMode;
import com.quavolio.unicor.data.smart.SmartEvsaToData;
import com.quavolio.unicor.dooraction.WidgetAction;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.service.notification.NotificationMsg;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.widget.home.EvsaToWidgetLarge;
import com.quavolio.unicor.widget.home.EvsaToWidgetSmall;
import com.quavolio.unicor.widget.home.WidgetDataMgt;
import com.quavolio.unicor.widget.home.data.WidgetData;
import com.quavolio.unicor.widget.home.type.WidgetActionType;
import com.quavolio.unicor.widget.home.type.WidgetDoorStatus;
import com.quavolio.unicor.widget.home.type.WidgetType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance fields, so every call reads door data from DoorListData and AppInfo, and
 * widget bindings from AppWidgetManager and WidgetDataMgt, at the moment it runs.
 */
public class HomeWidgetReceiver extends BroadcastReceiver {

    /**
     * The only intent action onReceive accepts. The delayed status update also builds its intent
     * with it, but hands that intent straight to handleWidgetAction instead of broadcasting it.
     */
    public static final String HOME_WIDGET_ACTION = "widgetAction";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent, a null action or any other action string is dropped without a response.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(HOME_WIDGET_ACTION)) {
            handleWidgetAction(context, intent);
        }
    }

    // 임시 사용자 - 기간 만료 메시지
    public void showTempUserDoorUseEnd(Context context) {
        // Called when the server refuses a temporary user's door key in requestTempDoorKey; the
        // text comes from the app's string resources.
        String msg = context.getString(R.string.temp_user_door_use_end);
        NotificationMsg.getInstance(context).viewMsg(600, msg);
    }

    /**
     * 스마트 열림 현재 설정 적용
     *
     * @param context the android context
     */
    public void widgetActionSmartOperationModeUpdate(Context context) {
        // With no cached door list there is nothing to refresh, so no broadcast is sent.
        List<PermissionRelatedDataModel> doorListData = DoorListData.getList();
        if (doorListData == null) {
            return;
        }

        // 위젯별 모두 업데이트
        for (int i = 0; i < doorListData.size(); i++) {
            PermissionRelatedDataModel data = doorListData.get(i);
            SmartEvsaToData smartEvsaToData = AppInfo.getInstance(context).getSmartEvsaToData(data.getDoorId());
            // A door with no stored smart settings, or with smart open turned off, is sent
            // ESmartOperationMode.NONE. That way every door in the list gets a mode value, not
            // only doors with smart open enabled.
            if (smartEvsaToData != null && smartEvsaToData.getSmartOpen()) {
                updateSmartOperationMode(context, data.getDoorId(), smartEvsaToData.getOperationMode());
            } else {
                updateSmartOperationMode(context, data.getDoorId(), ESmartOperationMode.NONE);
            }
        }
    }

    /**
     * 도어 상태를 지연 후 업데이트
     *
     * @param context  the android context
     * @param doorId   the door id
     * @param doorStatus the {@link WidgetDoorStatus}
     */
    private void updateDoorStatusDelayed(final Context context, final long doorId, final WidgetDoorStatus doorStatus) {
        // Nothing is scheduled when neither widget size is bound to this door, because the later
        // update would find no widget to broadcast to.
        if (!hasSmallWidgetForDoor(context, doorId) && !hasLargeWidgetForDoor(context, doorId)) {
            return;
        }

        // The CLOSE arrives this many milliseconds after the OPEN; for example an OPEN shown now
        // is replaced roughly 7000 ms later.
        int delayMillis = 7000;
        // The Runnable is posted to the main looper's Handler and not kept anywhere, so it cannot
        // be cancelled from this class. Its CLOSE is applied even if another status was shown in
        // between.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rebuilds an UPDATE_DOOR_STATUS intent with the same extra keys
                // handleWidgetAction reads, so the status makes a round trip through
                // WidgetDoorStatus.getValue and getType.
                Intent actionIntent = new Intent(HOME_WIDGET_ACTION);
                actionIntent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_DOOR_STATUS));
                actionIntent.putExtra("doorId", doorId);
                actionIntent.putExtra("widgetDoorStatus", WidgetDoorStatus.getValue(doorStatus));
                handleWidgetAction(context, actionIntent);

                String.format(Locale.getDefault(), "[Alarm] doorId = %d, doorStatus = %s, delayMillis = %d, currentTime = %s,  registerTime = %s ", doorId, doorStatus, delayMillis, SimpleDateFormat.getDateTimeInstance().format(System.currentTimeMillis()), SimpleDateFormat.getDateTimeInstance().format(System.currentTimeMillis() + delayMillis));
            }
        }, delayMillis);
    }


    /**
     * Decodes the extras: "action" picks the case, and "doorId" and "widgetDoorStatus" fall back
     * to -1 when absent. Only a missing action returns early; a missing door id is passed on as
     * -1.
     */
    private void handleWidgetAction(Context context, Intent intent) {
        int actionValue = intent.getIntExtra("action", -1);
        if (actionValue == -1) {
            return;
        }

        // The switch has no default branch. A type with no case here, such as ACTION_LOG_WAIT,
        // which this class only sends, does nothing.
        WidgetActionType actionType = WidgetActionType.getType(actionValue);
        long doorId = intent.getLongExtra("doorId", -1);
        int widgetDoorStatusValue = intent.getIntExtra("widgetDoorStatus", -1);

        switch (actionType) {
            case DOOR_WIDGET_OPEN:
                // OPENING is shown before any permission check or network call. openDoorIfAllowed
                // and the fetch callbacks set CLOSE again when opening does not go ahead.
                updateDoorStatus(context, doorId, WidgetDoorStatus.OPENING);
                // When the cached list has no entry for this id, the permissions are fetched first
                // and the open is retried from the callback.
                if (DoorListData.getDoorInfo(doorId) == null) {
                    fetchPermissionsThenOpen(context, doorId);
                } else {
                    openDoorIfAllowed(context, doorId);
                }
                break;
            case DOOR_WIDGET_OPEN_CANCEL:
                if (DoorListData.getDoorInfo(doorId) == null) {
                    fetchPermissionsThenCancel(context, doorId);
                } else {
                    cancelOpeningDoor(context, doorId);
                }
                // CLOSE is sent at once, before fetchPermissionsThenCancel's request completes.
                // When the door was cached, cancelOpeningDoor has already sent CLOSE, so the
                // widgets receive it twice.
                updateDoorStatus(context, doorId, WidgetDoorStatus.CLOSE);
                break;
            case UPDATE_DOOR_STATUS:
                // A status update with no status value is dropped; otherwise getType turns the
                // integer back into the enum.
                if (widgetDoorStatusValue == -1) {
                    return;
                }
                WidgetDoorStatus widgetDoorStatus = WidgetDoorStatus.getType(widgetDoorStatusValue);
                updateDoorStatus(context, doorId, widgetDoorStatus);
                break;
            case ACTION_LOG_CALL:
                // 동작 로그 설정시 - 대기 표시
                sendActionLogWait(context, doorId);
                // 로그 업데이트
                updateDoorActivityLog(context, doorId);
                break;
            case ACTION_LOG_UPDATE:
                // 로그 업데이트
                updateDoorActivityLog(context, doorId);
                break;
            case ACTION_LOG_UPDATE_ALL:
                // 로그 업데이트
                if (hasLargeWidgetForDoor(context, doorId)) {
                    // Only the large widget takes this action, and the action type is forwarded
                    // unchanged with CLOSE and NONE as the status and mode extras.
                    sendLargeWidgetUpdate(context, actionType, doorId, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
                }
                break;
            case CLEAR_DATA:
                // Clears this door's widgets but leaves the stored widget data in place, unlike
                // CLEAR_ALL_DATA.
                clearDoorWidgets(context, doorId);
                break;
            case CLEAR_DATA_LARGE:
                if (hasLargeWidgetForDoor(context, doorId)) {
                    // Sent to the large widget as plain CLEAR_DATA, so small widgets for the same
                    // door keep their content.
                    sendLargeWidgetUpdate(context, WidgetActionType.CLEAR_DATA, doorId, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
                }
                break;
            case CLEAR_ALL_DATA:
                clearAllWidgets(context);
                break;
            case UPDATE_SMART_OPERATION_MODE:
                // The door id extra is not used here; every door in the cached list is refreshed.
                widgetActionSmartOperationModeUpdate(context);
                break;
        }
    }

    /**
     * 열림 권한이 있으면 열림 동작
     *
     * @param context  the android context
     * @param doorId the door id
     */
    private void openDoorIfAllowed(Context context, long doorId) {
        // 열림 가능 확인 - 만료기간 등
        if (checkDoorPermission(context, doorId)) {
            // startOpeningDoor reads the door again and sends OPENING once more before handing the
            // model to WidgetAction.widgetOpenStart.
            startOpeningDoor(context, doorId);
        } else {
            // Covers every false result of checkDoorPermission, including the temporary-user case,
            // whose key request may later set OPENING again.
            updateDoorStatus(context, doorId, WidgetDoorStatus.CLOSE);
        }
    }

    /**
     * 열림 동작(open) - 위젯
     *
     * @param context  the android context
     * @param doorId the door id
     */
    private void startOpeningDoor(Context context, long doorId) {
        // A missing door sends nothing, leaving the widget in whatever status it already shows.
        PermissionRelatedDataModel door = DoorListData.getDoorInfo(doorId);
        if (door == null) {
            return;
        }
        updateDoorStatus(context, doorId, WidgetDoorStatus.OPENING);
        WidgetAction.widgetOpenStart(context, door);
    }

    /**
     * 열림 취소 동작 - 위젯
     *
     * @param context  the android context
     * @param doorId the door id
     */
    private void cancelOpeningDoor(Context context, long doorId) {
        // With no cached door neither CLOSE nor the cancel is sent from here. The
        // handleWidgetAction path still sends CLOSE afterwards.
        PermissionRelatedDataModel door = DoorListData.getDoorInfo(doorId);
        if (door == null) {
            return;
        }
        updateDoorStatus(context, doorId, WidgetDoorStatus.CLOSE);
        WidgetAction.widgetOpenCancel(door);
    }

    /**
     * 열림 권한 확인
     *
     * @param context  the android context
     * @param doorId the door id
     * @return the boolean
     */
    private boolean checkDoorPermission(Context context, long doorId) {
        // 도어 리스트에서 도어를 검색
        PermissionRelatedDataModel data = DoorListData.getDoorInfo(doorId);
        // Checks run in a fixed order: door exists, network is active, user type, then period
        // validity. A temporary user therefore never reaches isPermissionValid.
        if (data == null) {
            // 도어가 없음 - 위젯 초기화
            sendWidgetUpdate(context, WidgetActionType.CLEAR_DATA, doorId);
            return false;
        }
        // 네트워크 연결 확인
        if (!AppUtils.isNetworkActivate(context)) {
            // With no active network the check fails without any message, and the caller returns
            // the widget to CLOSE.
            return false;
        }

        // A temporary user is never opened inside this call. The key request starts and false is
        // returned, so openDoorIfAllowed sends CLOSE now; a successful key response later sets
        // OPENING and opens the door itself.
        if (isTempUser(data)) {
            //임시 사용자 권한 확인
            requestTempDoorKey(context, data);
            return false;
        }

        // 유효 기간, 허용 시간 체크
        if (!isPermissionValid(context, data)) {
            return false;
        }

        return true;
    }

    /**
     * 도어 리스트 업데이트 후 열림 동작
     *
     * @param context  the android context
     * @param doorId the door id
     */
    private void fetchPermissionsThenOpen(final Context context, final long doorId) {
        // Gets the shared API client for the app type and applies the current log-to-file setting
        // before each request, as every server call in this class does.
        ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) obj;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> responseData = response.getData();
                    // The whole cached list is replaced by the server's list, then
                    // openDoorIfAllowed runs the full check. A door still missing from the new
                    // list is cleared from the widgets by checkDoorPermission.
                    DoorListData.setList(context, responseData);

                    openDoorIfAllowed(context, doorId);
                } else {
                    // A non-success result, like a failed request below, returns the widget to
                    // CLOSE, since OPENING was already shown.
                    updateDoorStatus(context, doorId, WidgetDoorStatus.CLOSE);
                }
            }

            @Override
            public void onFail(String msg) {
                updateDoorStatus(context, doorId, WidgetDoorStatus.CLOSE);
            }
        });
    }

    /**
     * 도어 리스트 업데이트 후 열림 취소 동작
     *
     * @param context  the android context
     * @param doorId the door id
     */
    private void fetchPermissionsThenCancel(final Context context, final long doorId) {
        ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) obj;
                // Only a successful response updates the list and sends the cancel. On any other
                // result or a failure nothing more happens here, because handleWidgetAction has
                // already sent CLOSE.
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> responseData = response.getData();
                    DoorListData.setList(context, responseData);

                    cancelOpeningDoor(context, doorId);
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * 만료된 권한 제거
     *
     * @param context   the android context
     * @param doorModel the door model
     */
    private void removeDoorAccess(Context context, PermissionRelatedDataModel doorModel) {
        DoorListData.removeDoor(context, doorModel.getDoorId());
        AppInfo.getInstance(context).setTempUserAuthCode("");

        //리스트가 완전히 비었을 경우 서비스에 위젯 destroy 알림
        if (DoorListData.isEmpty()) {
            notifyServiceWidgetDestroy(context);
        } else {
            notifyServiceWidgetReload(context);
        }
    }

    /**
     * 임시 사용자 여부
     *
     * @param doorModel the door model
     * @return the boolean
     */
    private boolean isTempUser(PermissionRelatedDataModel doorModel) {
        // Converts the raw user-type integer through UserType.getType and compares the result with
        // TEMP_USER.
        return UserType.getType(doorModel.getUserType()) == UserType.TEMP_USER;
    }

    /**
     * 권한 유효성 검사
     *
     * @param context   the android context
     * @param doorModel the door model
     * @return the boolean
     */
    private boolean isPermissionValid(Context context, PermissionRelatedDataModel doorModel) {
        // 자동설정 여부 확인
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Reads the automatic-time setting so that a manually set clock fails the check, since
            // the window below is measured against the device clock.
            int isAuto = android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.AUTO_TIME); //값 1(자동) O, 0(수동) X
            android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.AUTO_TIME_ZONE);

            // Only an explicit 0 fails. If the setting is missing, the exception is printed and
            // the remaining checks still run.
            if (isAuto == 0) {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (doorModel == null) {
            return false;
        }
        // 권한 중지 상태 확인
        if (doorModel.getPermStop() == 1) {
            return false;
        }
        // 게스트 체크
        if (doorModel.getUserType() != UserType.getValue(UserType.GUEST)) {
            // Any user type other than GUEST passes once the clock and suspension checks pass;
            // only guests are held to period, hours and weekdays.
            return true;
        }

        // Dates are formatted as yyyyMMdd and times as HHmm, so after parsing to integers plain
        // numeric order matches time order. A later day always gives a larger yyyyMMdd number, and
        // "0930" parses to 930, which is below 1800.
        String startDateTemp = AppUtils.getRestrictDate(doorModel.getPeriodFr(), "yyyyMMdd");
        String endDateTemp = AppUtils.getRestrictDate(doorModel.getPeriodTo(), "yyyyMMdd");
        String startTimeTemp = AppUtils.getRestrictAllowedTimeStart(doorModel.getAllowedTime());
        String endTimeTemp = AppUtils.getRestrictAllowedTimeEnd(doorModel.getAllowedTime());
        String restrictDaysTemp = doorModel.getAccessWeek();

        String currentDate = AppUtils.getRestrictDate(System.currentTimeMillis(), "yyyyMMdd");
        String currentTime = AppUtils.getRestrictTime(System.currentTimeMillis(), "HHmm");
        int currentDayWeekday = AppUtils.getDayOfWeek();

        int startDate = Integer.valueOf(startDateTemp);
        int endDate = Integer.valueOf(endDateTemp);
        int startTime = Integer.valueOf(startTimeTemp);
        int endTime = Integer.valueOf(endTimeTemp);
        int tempCurrentDate = Integer.valueOf(currentDate);
        int tempCurrentTime = Integer.valueOf(currentTime);

        // Both ends of the period are inclusive: the current day may equal the start or the end
        // date.
        if (tempCurrentDate < startDate || tempCurrentDate > endDate) {
            return false;
        }
        // Also inclusive at HHmm precision: with a start of 0900 and an end of 1800, 18:00 passes
        // and 18:01 (1801) fails.
        if (tempCurrentTime < startTime || tempCurrentTime > endTime) {
            return false;
        }
        // 요일 제한 확인
        if (!restrictDaysTemp.substring(currentDayWeekday - 1, currentDayWeekday).equals("1")) {
            return false;
        }
        return true;
    }

    /**
     * 임시 도어 키 업데이트
     *
     * @param context  the android context
     * @param doorModel the door model
     */
    private void requestTempDoorKey(final Context context, final PermissionRelatedDataModel doorModel) {
        // The auth code stored on the door model is sent to the server in exchange for a temporary
        // door key.
        String authCode = doorModel.getTempUserAuthCode();
        ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response) obj;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // On success the door is opened at once with the cached model, and only
                    // afterwards is the returned key stored through DoorListData.setTempDoor.
                    updateDoorStatus(context, doorModel.getDoorId(), WidgetDoorStatus.OPENING);
                    WidgetAction.widgetOpenStart(context, doorModel);
                    TmpDoorKeyModel responseData = response.getData();
                    DoorListData.setTempDoor(context, responseData);

                } else {
                    // 만료 시간이 지났음 - 위젯 초기화, 메시지 표시
                    sendWidgetUpdate(context, WidgetActionType.CLEAR_DATA, doorModel.getDoorId());
                    showTempUserDoorUseEnd(context);
                }
            }

            // A failed request sends nothing, so the widget keeps the CLOSE that openDoorIfAllowed
            // already set.
            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * 액션 로그를 업데이트
     *
     * @param context  the android context
     * @param doorId the door id
     */
    private void updateDoorActivityLog(final Context context, final long doorId) {
        // Only large widgets show the log, so no request is made unless a large widget is bound to
        // this door.
        if (!hasLargeWidgetForDoor(context, doorId)) {
            return;
        }

        // The query range comes from AppUtils.getStartTime(-90) and getEndTime(0), and the request
        // asks for 10 entries for this door.
        String startTime = AppUtils.getStartTime(-90);
        String endTime = AppUtils.getEndTime(0);

        RequestDoorActivityLogData requestData = new RequestDoorActivityLogData();
        requestData.setDoorId(doorId);
        requestData.setQueryCount(10);
        requestData.setStartTime(startTime);
        requestData.setEndTime(endTime);

        ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer.requestDoorActivityLog(requestData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                RequestDoorActivityLog.Response response = (RequestDoorActivityLog.Response) obj;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // The entries are stored through WidgetDataMgt first, then ACTION_LOG_UPDATE
                    // is broadcast to the door's widgets.
                    WidgetDataMgt.updateWidgetActionLog(context, doorId, response.getData());

                    // 로그 업데이트
                    sendWidgetUpdate(context, WidgetActionType.ACTION_LOG_UPDATE, doorId);
                }

            }

            // A failed request sends nothing, so a large widget that was put into ACTION_LOG_WAIT
            // stays in that state.
            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * 도어 위젯 상태 업데이트
     *
     * @param context    the android context
     * @param doorId     the door id
     * @param doorStatus the door status
     */
    private void updateDoorStatus(Context context, long doorId, WidgetDoorStatus doorStatus) {
        // Small and large widgets are checked separately. A door may have either, both or neither,
        // and each bound size gets its own broadcast.
        if (hasSmallWidgetForDoor(context, doorId)) {
            sendSmallWidgetUpdate(context, WidgetActionType.UPDATE_DOOR_STATUS, doorId, doorStatus);
        }

        if (hasLargeWidgetForDoor(context, doorId)) {
            sendLargeWidgetUpdate(context, WidgetActionType.UPDATE_DOOR_STATUS, doorId, doorStatus, ESmartOperationMode.NONE);
        }

        // Only OPEN schedules the automatic CLOSE. That CLOSE comes back through
        // handleWidgetAction into this method, and because it is not OPEN it schedules nothing
        // further.
        if (doorStatus == WidgetDoorStatus.OPEN) {
            // 위젯 업데이트를 지연하여 처리
            WidgetDoorStatus widgetDoorStatus = WidgetDoorStatus.CLOSE;
            updateDoorStatusDelayed(context, doorId, widgetDoorStatus);
        }
    }

    /**
     * 스마트 열림 상태 업데이트
     *
     * @param context           the android context
     * @param doorId            the door id
     * @param smartOperationMode the smart operation mode
     */
    private void updateSmartOperationMode(Context context, long doorId, ESmartOperationMode smartOperationMode) {
        // Only large widgets show the smart mode; the status extra sent with it is CLOSE.
        if (hasLargeWidgetForDoor(context, doorId)) {
            sendLargeWidgetUpdate(context, WidgetActionType.UPDATE_SMART_OPERATION_MODE, doorId, WidgetDoorStatus.CLOSE, smartOperationMode);
        }
    }


    /**
     * 도어 위젯 초기화
     *
     * @param context    the android context
     * @param actionType the action type
     * @param doorId     the door id
     */
    private void sendWidgetUpdate(Context context, WidgetActionType actionType, long doorId) {
        // Both sizes receive the same action type with a CLOSE status; in this class it carries
        // CLEAR_DATA or ACTION_LOG_UPDATE.
        if (hasSmallWidgetForDoor(context, doorId)) {
            sendSmallWidgetUpdate(context, actionType, doorId, WidgetDoorStatus.CLOSE);
        }

        if (hasLargeWidgetForDoor(context, doorId)) {
            sendLargeWidgetUpdate(context, actionType, doorId, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
        }
    }

    /**
     * 도어 위젯 중 동작 로그 대기 표시
     *
     * @param context  the android context
     * @param doorId the door id
     */
    private void sendActionLogWait(Context context, long doorId) {
        // Tells only the large widget to show its waiting state before the log request in
        // updateDoorActivityLog goes out.
        if (hasLargeWidgetForDoor(context, doorId)) {
            sendLargeWidgetUpdate(context, WidgetActionType.ACTION_LOG_WAIT, doorId, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
        }
    }

    /**
     * 스몰 위젯 업데이트 요청
     *
     * @param context    the android context
     * @param actionType the action type
     * @param doorId     the door id
     * @param doorStatus the door status
     */
    private void sendSmallWidgetUpdate(Context context, WidgetActionType actionType, long doorId, WidgetDoorStatus doorStatus) {
        // An explicit intent aimed at EvsaToWidgetSmall with the standard widget-update action.
        // Enum extras are sent as integers via getValue, and the status key here is "doorStatus",
        // not the incoming "widgetDoorStatus".
        Intent intent = new Intent(context, EvsaToWidgetSmall.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra("action", WidgetActionType.getValue(actionType));
        intent.putExtra("doorId", doorId);
        intent.putExtra("doorStatus", WidgetDoorStatus.getValue(doorStatus));
        context.sendBroadcast(intent);
    }

    /**
     * 라지 위젯 업데이트 요청
     *
     * @param context           the android context
     * @param actionType        the action type
     * @param doorId            the door id
     * @param doorStatus        the door status
     * @param smartOperationMode the smart operation mode
     */
    private void sendLargeWidgetUpdate(Context context, WidgetActionType actionType, long doorId, WidgetDoorStatus doorStatus, ESmartOperationMode smartOperationMode) {
        // Carries the same extras as the small update plus "smartOperationMode", converted through
        // ESmartOperationMode.getValue.
        Intent intent = new Intent(context, EvsaToWidgetLarge.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra("action", WidgetActionType.getValue(actionType));
        intent.putExtra("doorId", doorId);
        intent.putExtra("doorStatus", WidgetDoorStatus.getValue(doorStatus));
        intent.putExtra("smartOperationMode", ESmartOperationMode.getValue(smartOperationMode));
        context.sendBroadcast(intent);
    }

    /**
     * 모든 위젯 초기화
     *
     * @param context the android context
     */
    private void clearAllWidgets(Context context) {
        // 모든 도어 위젯 업데이트
        if (hasSmallWidgets(context)) {
            // Door id -1 is sent because the clear applies to every widget of that size. Both
            // broadcasts go out before WidgetDataMgt's stored data is removed.
            sendSmallWidgetUpdate(context, WidgetActionType.CLEAR_ALL_DATA, -1, WidgetDoorStatus.CLOSE);
        }

        if (hasLargeWidgets(context)) {
            sendLargeWidgetUpdate(context, WidgetActionType.CLEAR_ALL_DATA, -1, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
        }

        // 위젯 데이터 모두 삭제
        WidgetDataMgt.removeAppWidgetDataAll(context);
    }

    /**
     * The small broadcast is sent only when a small widget is bound to this door. The large
     * broadcast is sent whenever any large widget exists.
     */
    private void clearDoorWidgets(Context context, long doorId) {
        // 도어 위젯 업데이트
        if (hasSmallWidgetForDoor(context, doorId)) {
            sendSmallWidgetUpdate(context, WidgetActionType.CLEAR_DATA, doorId, WidgetDoorStatus.CLOSE);
        }

        if (hasLargeWidgets(context)) {
            sendLargeWidgetUpdate(context, WidgetActionType.CLEAR_DATA, doorId, WidgetDoorStatus.CLOSE, ESmartOperationMode.NONE);
        }
    }

    /**
     * Walks every instance of the small provider, loads its stored WidgetData and stops at the
     * first one bound to this door with type SMALL. Instances with no stored data are skipped, and
     * no instances at all gives false.
     */
    private boolean hasSmallWidgetForDoor(Context context, long doorId) {
        boolean hasWidget = false;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComp = new ComponentName(context, EvsaToWidgetSmall.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComp);
        for (int wId : widgetIds) {
            WidgetData widgetData = WidgetDataMgt.getWidgetData(context, wId);
            if (widgetData != null && widgetData.getDoorId() == doorId && widgetData.getWidgetType() == WidgetType.SMALL) {
                hasWidget = true;
                break;
            }
        }
        return hasWidget;
    }

    /**
     * Same scan as hasSmallWidgetForDoor, over the large provider's instances and requiring type
     * LARGE.
     */
    private boolean hasLargeWidgetForDoor(Context context, long doorId) {
        boolean hasWidget = false;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComp = new ComponentName(context, EvsaToWidgetLarge.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComp);
        for (int wId : widgetIds) {
            WidgetData widgetData = WidgetDataMgt.getWidgetData(context, wId);
            if (widgetData != null && widgetData.getDoorId() == doorId && widgetData.getWidgetType() == WidgetType.LARGE) {
                hasWidget = true;
                break;
            }
        }
        return hasWidget;
    }

    /**
     * 스몰 위젯 존재 여부 체크
     *
     * @param context the android context
     * @return the boolean
     */
    private boolean hasSmallWidgets(Context context) {
        // Counts placed instances only; which door each is bound to is not checked.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComp = new ComponentName(context, EvsaToWidgetSmall.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComp);
        return widgetIds.length > 0;
    }

    /**
     * 라지 위젯 존재 여부 체크
     *
     * @param context the android context
     * @return the boolean
     */
    private boolean hasLargeWidgets(Context context) {
        // Like hasSmallWidgets: true when at least one large widget is placed, regardless of its
        // door.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComp = new ComponentName(context, EvsaToWidgetLarge.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComp);
        return widgetIds.length > 0;
    }

    /**
     * 서비스의 위젯 destroy 이벤트 알림
     *
     * @param context the android context
     */
    private void notifyServiceWidgetDestroy(Context context) {
        Intent service = new Intent(context, KService.class);
        //서비스 연결해 보고 binder null 아니면 인터페이스 메서드 수행
        KService.KServiceBinder binder = (KService.KServiceBinder) peekService(context, service);

        if (binder != null) {
            binder.getService().evsaToNotifyWidgetDestroy();
        }
    }

    /**
     * 서비스의 위젯 리로드 이벤트 알림
     *
     * @param context the android context
     */
    private void notifyServiceWidgetReload(Context context) {
        Intent service = new Intent(context, KService.class);
        //서비스 연결해 보고 binder null 아니면 인터페이스 메서드 수행
        KService.KServiceBinder binder = (KService.KServiceBinder) peekService(context, service);

        if (binder != null) {
            binder.getService().evsaToNotifyWidgetProcess(new Intent("notifyWidgetAction").putExtra("action", "reload"));
        }
    }

}
