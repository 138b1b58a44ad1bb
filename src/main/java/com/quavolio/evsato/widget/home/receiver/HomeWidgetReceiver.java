/*
 * Handles "widgetAction" broadcasts that drive the home-screen door widgets. It reads an integer
 * action code, a door id and an optional door status from the intent extras, then dispatches to a
 * handler. The handlers look up the door's permission in DoorCache, fetching the full permission
 * list from the server first when the door is missing. They decide whether the door may be opened,
 * start or cancel the lock through WidgetDoorLock, and push each change to the small and large
 * widget providers as explicit ACTION_APPWIDGET_UPDATE broadcasts. Server replies arrive through
 * ApiServer20 callbacks. Shown state, door logs and smart-mode settings live in DoorCache,
 * WidgetStore and UserPrefs.
 */
package com.quavolio.evsato.widget.home.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.doorwidget.WidgetDoorLock;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.notification.NotificationCodes;
import com.quavolio.evsato.service.notification.NotificationHelper;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.widget.home.EvsaToWidgetLarge;
import com.quavolio.evsato.widget.home.EvsaToWidgetSmall;
import com.quavolio.evsato.widget.home.WidgetStore;
import com.quavolio.evsato.widget.home.model.WidgetData;
import com.quavolio.evsato.widget.home.type.DoorState;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetSize;
import com.quavolio.unicor.R;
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
 * Holds no instance state besides the action constant, so each broadcast is handled only from its
 * extras and the shared caches and preferences.
 */
public class HomeWidgetReceiver extends BroadcastReceiver {

    /**
     * The only intent action onReceive accepts. scheduleDoorStatusUpdate builds intents with it
     * too, but hands them straight to handleWidgetIntent instead of broadcasting them.
     */
    public static final String WIDGET_ACTION = "widgetAction";

    /**
     * 임시 사용자 도어 키 발급
     */
    private void requestTmpDoorKey(final Context context, final PermissionRelatedDataModel permissionRelatedDataModel) {
        // The auth code stored in the cached permission is what the server exchanges for a
        // temporary door key.
        String tempUserAuthCode = permissionRelatedDataModel.getTempUserAuthCode();
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
        // isDoorOpenable returns false right after starting this request, so openDoorIfAllowed
        // shows CLOSE. A successful response here then sets OPENING again and starts the lock.
        apiServer20.requestTmpDoorKeyByAuthCode(tempUserAuthCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object resultObject) {
                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response) resultObject;
                if (response.getResultType() == ResultType.SUCCESS) {
                    updateDoorStatus(context, permissionRelatedDataModel.getDoorId(), DoorState.OPENING);
                    // The lock is started with the permission model passed in, before the newly
                    // issued key is written to DoorCache on the next lines.
                    WidgetDoorLock.startDoorLock(context, permissionRelatedDataModel);
                    TmpDoorKeyModel tmpDoorKeyModel = response.getData();
                    DoorCache.addOrUpdateTempPermission(context, tmpDoorKeyModel);
                } else {
                    // A non-success result clears this door from the widgets and posts the
                    // temporary-user end notification.
                    notifyWidgets(context, WidgetActionType.CLEAR_DATA, permissionRelatedDataModel.getDoorId());
                    notifyTempUserDoorEnd(context);
                }
            }

            // A transport failure changes nothing, so the widgets keep the CLOSE status already
            // set by openDoorIfAllowed.
            @Override
            public void onFail(String errorMessage) {
            }
        });
    }

    /**
     * 도어 사용시간 확인.
     */
    private boolean isAccessAllowed(Context context, PermissionRelatedDataModel permissionRelatedDataModel) {
        // Access is refused whenever the system AUTO_TIME setting reads 0. A
        // SettingNotFoundException is only printed, and the remaining checks still run.
        try {
            ContentResolver cr = context.getContentResolver();
            int auto_time = android.provider.Settings.System.getInt(cr, Settings.System.AUTO_TIME);
            int auto_time_zone = android.provider.Settings.System.getInt(cr, Settings.System.AUTO_TIME_ZONE);
            if (auto_time == 0) {
                return false;   //< Automatic date & time 설정 off
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // The null check comes after the settings read, so a null model still returns false.
        if (permissionRelatedDataModel == null) {
            return false;
        }

        // A permStop value of 1 blocks the door for every user type.
        if (permissionRelatedDataModel.getPermStop() == 1) {
            return false;
        }

        // Every user type other than GUEST is allowed here without period, time-of-day or weekday
        // checks. isDoorOpenable has already routed temporary users elsewhere.
        if (permissionRelatedDataModel.getUserType() != UserType.getValue(UserType.GUEST)) {
            return true;
        }

        // yyyyMMdd strings parsed as ints compare in calendar order because the year is the most
        // significant part. The same holds for HHmm: a window of 930 to 1800 admits a current time
        // of 1205 (12:05) but not 1801. Both bounds are inclusive.
        String startPeriod = EvsaToUtils.formatMillis(permissionRelatedDataModel.getPeriodFr(), "yyyyMMdd");
        String endPeriod = EvsaToUtils.formatMillis(permissionRelatedDataModel.getPeriodTo(), "yyyyMMdd");
        // The start and end of the allowed time are taken from one allowedTime string by two
        // EvsaToUtils helpers. Integer.valueOf below throws NumberFormatException if either part
        // is not plain digits.
        String startTime = EvsaToUtils.getStartPartDigits(permissionRelatedDataModel.getAllowedTime());
        String endTime = EvsaToUtils.getDayPartDigits(permissionRelatedDataModel.getAllowedTime());
        String validWeek = permissionRelatedDataModel.getAccessWeek();

        String nowDate = EvsaToUtils.formatMillis(System.currentTimeMillis(), "yyyyMMdd");
        String nowTime = EvsaToUtils.formatMillisWithPattern(System.currentTimeMillis(), "HHmm");

        // accessWeek is read one character per weekday. For a dayOfWeek of 3, substring(2, 3)
        // picks the third character, and the day passes only if that character is "1".
        int dayOfWeek = EvsaToUtils.getDayOfWeek();
        int iStartPeriod = Integer.valueOf(startPeriod);
        int iEndPeriod = Integer.valueOf(endPeriod);
        int iStartTime = Integer.valueOf(startTime);
        int iEndTime = Integer.valueOf(endTime);
        int iNowDate = Integer.valueOf(nowDate);
        int iNowTime = Integer.valueOf(nowTime);

        return iNowDate >= iStartPeriod && iNowDate <= iEndPeriod &&
                iNowTime >= iStartTime && iNowTime <= iEndTime &&
                validWeek.substring(dayOfWeek - 1, dayOfWeek).equals("1");
    }

    private void handleWidgetIntent(Context context, Intent intent) {
        // A missing "action" extra ends handling before any lookup is made.
        int actionValue = intent.getIntExtra("action", -1);
        if (actionValue == -1) {
            return;
        }

        WidgetActionType action = WidgetActionType.getType(actionValue);
        // doorId and widgetDoorStatus both default to -1 when absent. Only UPDATE_DOOR_STATUS
        // rejects a missing status.
        long doorId = intent.getLongExtra("doorId", -1);
        int statusValue = intent.getIntExtra("widgetDoorStatus", -1);

        switch (action) {
            case DOOR_WIDGET_OPEN:
                // The widget shows OPENING straight away, even while permissions are still being
                // fetched; a door that turns out not to be allowed goes back to CLOSE. Only an
                // OPEN state schedules the automatic CLOSE.
                updateDoorStatus(context, doorId, DoorState.OPENING);
                // A cached permission goes straight to the access check. A missing one first
                // triggers a server fetch, and the check runs in that callback.
                PermissionRelatedDataModel permissionRelatedDataModel = DoorCache.getPermissionByDoorId(doorId);
                if (permissionRelatedDataModel == null) {
                    requestDoorPermissionsForOpen(context, doorId);
                } else {
                    openDoorIfAllowed(context, doorId);
                }
                break;

            case DOOR_WIDGET_OPEN_CANCEL:
                // If the permission is not cached, it is fetched and cancelOpenDoor runs in the
                // callback, which sends CLOSE again.
                PermissionRelatedDataModel widgetPermissionRelatedDataModel = DoorCache.getPermissionByDoorId(doorId);
                if (widgetPermissionRelatedDataModel == null) {
                    requestDoorPermissionsForCancel(context, doorId);
                } else {
                    cancelOpenDoor(context, doorId);
                }
                // CLOSE is shown at once on both paths, without waiting for any server reply.
                updateDoorStatus(context, doorId, DoorState.CLOSE);
                break;

            case UPDATE_DOOR_STATUS:
                // A status-update request without a valid widgetDoorStatus is ignored.
                if (statusValue == -1) {
                    return;
                }
                DoorState doorState = DoorState.getType(statusValue);
                updateDoorStatus(context, doorId, doorState);
                break;

            // The large widget first shows its waiting state, then the log request runs.
            case ACTION_LOG_CALL:
                logActionCall(context, doorId);
                fetchDoorActivityLog(context, doorId);
                break;

            case ACTION_LOG_UPDATE:
                fetchDoorActivityLog(context, doorId);
                break;

            // Forwards the action unchanged, and only to the large provider, when a large widget
            // shows this door.
            case ACTION_LOG_UPDATE_ALL:
                if(!hasLargeWidgetForDoor(context, doorId)) return;

                sendLargeWidgetUpdate(context, action, doorId, DoorState.CLOSE, OperationMode.NONE);
                break;

            case CLEAR_DATA:
                clearDoorData(context, doorId);
                break;

            // Translated to a plain CLEAR_DATA and sent only to the large provider.
            case CLEAR_DATA_LARGE:
                if(!hasLargeWidgetForDoor(context, doorId)) return;

                sendLargeWidgetUpdate(context, WidgetActionType.CLEAR_DATA, doorId, DoorState.CLOSE, OperationMode.NONE);
                break;

            case CLEAR_ALL_DATA:
                clearAllData(context);
                break;

            case UPDATE_SMART_OPERATION_MODE:
                updateAllSmartOperationModes(context);
                break;

            default:
                break;
        }
    }

    /**
     * The permission is read again from the cache, and the method does nothing if it has gone.
     */
    private void openDoor(Context context, long doorId){
        PermissionRelatedDataModel permissionRelatedDataModel = DoorCache.getPermissionByDoorId(doorId);
        if(permissionRelatedDataModel == null) return;

        updateDoorStatus(context, doorId, DoorState.OPENING);
        WidgetDoorLock.startDoorLock(context, permissionRelatedDataModel);
    }

    /**
     * The widgets show CLOSE before the lock connection for this door is dropped.
     */
    private void cancelOpenDoor(Context context, long doorId) {
        PermissionRelatedDataModel permissionRelatedDataModel = DoorCache.getPermissionByDoorId(doorId);
        if(permissionRelatedDataModel == null) return;

        updateDoorStatus(context, doorId, DoorState.CLOSE);
        WidgetDoorLock.disconnectDoor(permissionRelatedDataModel);
    }

    /**
     * A refused door goes back from the OPENING status that handleWidgetIntent set to CLOSE.
     */
    private void openDoorIfAllowed(Context context, long doorId){
        boolean isDoorAccessAllowed = isDoorOpenable(context, doorId);
        if (isDoorAccessAllowed) {
            openDoor(context, doorId);
        } else {
            updateDoorStatus(context, doorId, DoorState.CLOSE);
        }
    }

    /**
     * Only the large widget has a waiting state for the activity log.
     */
    private void logActionCall(Context context, long doorId){
        if(hasLargeWidgetForDoor(context, doorId)){
            sendLargeWidgetUpdate(context, WidgetActionType.ACTION_LOG_WAIT, doorId, DoorState.CLOSE, OperationMode.NONE);
        }
    }

    /**
     * The mode travels in the smartOperationMode extra; the door status extra is CLOSE for this
     * action.
     */
    private void updateSmartOperationMode(Context context, long doorId, OperationMode smartOperationMode){
        if(hasLargeWidgetForDoor(context, doorId)) {
            sendLargeWidgetUpdate(context, WidgetActionType.UPDATE_SMART_OPERATION_MODE, doorId, DoorState.CLOSE, smartOperationMode);
        }
    }

    /**
     * Each provider is updated only if one of its widgets is bound to this door.
     */
    private void updateDoorStatus(Context context, long doorId, DoorState doorState){
        if (hasSmallWidgetForDoor(context, doorId)) {
            sendSmallWidgetUpdate(context, WidgetActionType.UPDATE_DOOR_STATUS, doorId, doorState);
        }
        if (hasLargeWidgetForDoor(context, doorId)) {
            sendLargeWidgetUpdate(context, WidgetActionType.UPDATE_DOOR_STATUS, doorId, doorState, OperationMode.NONE);
        }
        // Only OPEN schedules a follow-up, so a door shown OPEN returns to CLOSE 7000 ms later.
        // OPENING and CLOSE schedule nothing.
        if(doorState == DoorState.OPEN) {
            scheduleDoorStatusUpdate(context, doorId, DoorState.CLOSE);
        }
    }

    /**
     * Sends the action with a CLOSE status to every provider that shows this door. Callers use it
     * for clearing and for log refreshes.
     */
    private void notifyWidgets(Context context, WidgetActionType action, long doorId){
        if(hasSmallWidgetForDoor(context, doorId)){
            sendSmallWidgetUpdate(context, action, doorId, DoorState.CLOSE);
        }
        if(hasLargeWidgetForDoor(context, doorId)){
            sendLargeWidgetUpdate(context, action, doorId, DoorState.CLOSE, OperationMode.NONE);
        }
    }

    private void scheduleDoorStatusUpdate(Context context, long doorId, DoorState doorState){
        // With no widget showing the door, no delayed update is posted.
        if(!hasSmallWidgetForDoor(context, doorId) && !hasLargeWidgetForDoor(context, doorId)) return;

        // The main-looper Handler runs the update on the main thread after 7 * 1000 ms.
        Handler delayHandler = new Handler(Looper.getMainLooper());
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-enters handleWidgetIntent as an UPDATE_DOOR_STATUS request, so widget
                // presence is checked again at that time. Because updateDoorStatus passes CLOSE
                // here, the re-entry schedules nothing further.
                Intent widgetIntent = new Intent(WIDGET_ACTION);
                widgetIntent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_DOOR_STATUS));
                widgetIntent.putExtra("doorId", doorId);
                widgetIntent.putExtra("widgetDoorStatus", DoorState.getValue(doorState));
                handleWidgetIntent(context, widgetIntent);

                int delayMillis = 7 * 1000;
                String message = String.format(Locale.getDefault(), "[Alarm] doorId = %d, doorStatus = %s, delayMillis = %d, currentTime = %s,  registerTime = %s ",
                        doorId,
                        doorState,
                        delayMillis,
                        SimpleDateFormat.getDateTimeInstance().format(System.currentTimeMillis()),
                        SimpleDateFormat.getDateTimeInstance().format(System.currentTimeMillis() + 7000L));
            }
        }, 7 * 1000);
    }

    /**
     * A doorId of -1 is sent with CLEAR_ALL_DATA because the action applies to every door. Stored
     * widget data is cleared after both broadcasts are sent.
     */
    private void clearAllData(Context context){
        if (hasSmallWidgets(context)) {
            sendSmallWidgetUpdate(context, WidgetActionType.CLEAR_ALL_DATA, -1, DoorState.CLOSE);
        }
        if(hasLargeWidgets(context)) {
            sendLargeWidgetUpdate(context, WidgetActionType.CLEAR_ALL_DATA, -1, DoorState.CLOSE, OperationMode.NONE);
        }
        WidgetStore.clearAllWidgetData(context);
    }

    /**
     * The small provider gets the clear only when it shows this door. The large provider gets it
     * whenever any large widget exists.
     */
    private void clearDoorData(Context context, long doorId){
        if(hasSmallWidgetForDoor(context, doorId)){
            sendSmallWidgetUpdate(context, WidgetActionType.CLEAR_DATA, doorId, DoorState.CLOSE);
        }
        if(hasLargeWidgets(context)) {
            sendLargeWidgetUpdate(context, WidgetActionType.CLEAR_DATA, doorId, DoorState.CLOSE, OperationMode.NONE);
        }
    }

    /**
     * Has side effects besides its result: a missing permission clears the door from the widgets,
     * and a temporary user starts a key request. Both cases, and no network, return false.
     */
    private boolean isDoorOpenable(Context context, long doorId){
        PermissionRelatedDataModel permissionRelatedDataModel = DoorCache.getPermissionByDoorId(doorId);
        if(permissionRelatedDataModel == null){
            //도어 허가정보가 없으면 위젯 정보 삭제
            notifyWidgets(context, WidgetActionType.CLEAR_DATA, doorId);
            return false;
        }

        boolean isNetworkConnected = EvsaToUtils.isNetworkConnected(context);
        if (!isNetworkConnected) {
            return false;
        }

        boolean isTempUser = isTempUser(permissionRelatedDataModel);
        // The temporary-key outcome arrives later through requestTmpDoorKey's callback, so false
        // is returned now.
        if (isTempUser) {
            requestTmpDoorKey(context, permissionRelatedDataModel);
            return false;
        }

        boolean isDoorAccessAllowed = isAccessAllowed(context, permissionRelatedDataModel);
        return isDoorAccessAllowed;
    }

    private boolean isTempUser(PermissionRelatedDataModel permissionRelatedDataModel) {
        // The stored int user type is mapped back to the enum before comparing.
        return UserType.getType(permissionRelatedDataModel.getUserType()) == UserType.TEMP_USER;
    }

    /**
     * 큰 위젯이 하나라도 있는지 확인한다.
     */
    private boolean hasLargeWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // An empty id array means no large widget is placed on any home screen.
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, EvsaToWidgetLarge.class));
        return widgetIds.length > 0;
    }

    /**
     * 해당 위젯의 올바른 도어와 타입을 확인한다.
     */
    private boolean hasLargeWidgetForDoor(Context context, long doorId) {
        boolean hasWidgetFlag = false;
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, EvsaToWidgetLarge.class));
        // A widget counts only if WidgetStore holds data for it with this door id and the LARGE
        // size. Widgets without stored data are skipped, and the first match ends the loop.
        for (int appWidgetId : widgetIds) {
            WidgetData widgetData = WidgetStore.getWidgetData(context, appWidgetId);
            if (widgetData == null || widgetData.getDoorId() != doorId || widgetData.getWidgetType() != WidgetSize.LARGE) {
                continue;
            }
            hasWidgetFlag = true;
            break;
        }
        return hasWidgetFlag;
    }

    private boolean hasSmallWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Same check as hasLargeWidgets, for the small provider.
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, EvsaToWidgetSmall.class));
        return widgetIds.length > 0;
    }

    /**
     * 해당 위젯의 올바른 도어와 타입을 확인한다.
     */
    private boolean hasSmallWidgetForDoor(Context context, long doorId) {
        boolean hasWidgetFlag = false;
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, EvsaToWidgetSmall.class));
        // Same matching rule as hasLargeWidgetForDoor, requiring the SMALL size.
        for (int appWidgetId : widgetIds) {
            WidgetData widgetData = WidgetStore.getWidgetData(context, appWidgetId);
            if (widgetData == null || widgetData.getDoorId() != doorId || widgetData.getWidgetType() != WidgetSize.SMALL) {
                continue;
            }
            hasWidgetFlag = true;
            break;
        }
        return hasWidgetFlag;
    }

    private void refreshService(Context context) {
        // peekService returns a binder only for a service that is already running and does not
        // start it. When it returns null, nothing is stopped.
        KService.LocalBinder kServiceBinder = (KService.LocalBinder)peekService(context, new Intent(context, KService.class));
        if(kServiceBinder != null) {
            kServiceBinder.getService().stopAllControllers();
        }
    }

    private void reloadService(Context context){
        // The reload intent is passed straight to the running service's dispatchWidgetIntent
        // instead of being broadcast.
        KService.LocalBinder kServiceBinder = (KService.LocalBinder)peekService(context, new Intent(context, KService.class));
        if(kServiceBinder != null) {
            Intent intent = new Intent("notifyWidgetAction");
            intent.putExtra("action", "reload");
            kServiceBinder.getService().dispatchWidgetIntent(intent);
        }
    }

    private void sendLargeWidgetUpdate(Context context, WidgetActionType action, long doorId, DoorState doorState, OperationMode smartOperationMode) {
        // The intent is explicit to the large provider class. Its status key is "doorStatus", not
        // the "widgetDoorStatus" key this receiver reads.
        Intent intent = new Intent(context, EvsaToWidgetLarge.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra("action", WidgetActionType.getValue(action));
        intent.putExtra("doorId", doorId);
        intent.putExtra("doorStatus", DoorState.getValue(doorState));
        intent.putExtra("smartOperationMode", OperationMode.getValue(smartOperationMode));
        context.sendBroadcast(intent);
    }

    private void sendSmallWidgetUpdate(Context context, WidgetActionType action, long doorId, DoorState doorState) {
        // Same as the large variant without the smart-mode extra, addressed to the small provider.
        Intent intent = new Intent(context, EvsaToWidgetSmall.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra("action", WidgetActionType.getValue(action));
        intent.putExtra("doorId", doorId);
        intent.putExtra("doorStatus", DoorState.getValue(doorState));
        context.sendBroadcast(intent);
    }

    private void removeDoorAccess(Context context, PermissionRelatedDataModel permissionRelatedDataModel) {
        // Clear DoorCache
        DoorCache.removePermission(context, permissionRelatedDataModel.getDoorId());
        // Clear temp user auth code
        UserPrefs userPrefs = UserPrefs.getInstance(context);
        // The temporary-user auth code is reset to an empty string along with the cached
        // permission.
        userPrefs.setTempUserAuthCode("");

        // When no permissions remain, every controller in the service is stopped. Otherwise the
        // service is asked to reload.
        if (DoorCache.isPermissionsEmpty()) {
            refreshService(context);
        } else {
            reloadService(context);
        }
    }

    private void fetchDoorActivityLog(Context context, long doorId){
        // The log is fetched only when a large widget shows this door, because only that widget
        // has a log view.
        if(!hasLargeWidgetForDoor(context, doorId)) return;

        // Day offsets -90 and 0 set the query window, and the request asks for 10 entries.
        String startDateTime = EvsaToUtils.getDayStartDotNetDate(-90);
        String endDateTime = EvsaToUtils.getDayEndDotNetDate(0);
        RequestDoorActivityLogData doorActivityLogData = new RequestDoorActivityLogData();
        doorActivityLogData.setDoorId(doorId);
        doorActivityLogData.setQueryCount(10);
        doorActivityLogData.setStartTime(startDateTime);
        doorActivityLogData.setEndTime(endDateTime);
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
        apiServer20.requestDoorActivityLog(doorActivityLogData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorActivityLog.Response response = (RequestDoorActivityLog.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // The log is saved to WidgetStore first, so the widgets notified with
                    // ACTION_LOG_UPDATE can read it from there.
                    WidgetStore.saveDoorLog(context, doorId, response.getData());
                    notifyWidgets(context, WidgetActionType.ACTION_LOG_UPDATE, doorId);
                }
            }

            @Override
            public void onFail(String errorMessage) {

            }
        });
    }

    private void requestDoorPermissionsForOpen(final Context context, final long doorId) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
        // The whole permission list is requested, not just this door's permission.
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // After saving, the open check is repeated. If the door is still absent,
                    // isDoorOpenable clears it from the widgets.
                    DoorCache.savePermissions(context, response.getData());
                    openDoorIfAllowed(context, doorId);
                } else {
                    // A non-success reply or a failed call sets CLOSE, so the widget does not stay
                    // on OPENING.
                    updateDoorStatus(context, doorId, DoorState.CLOSE);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                updateDoorStatus(context, doorId, DoorState.CLOSE);
            }
        });
    }

    private void requestDoorPermissionsForCancel(final Context context, final long doorId) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
        // Only a successful reply leads to cancelOpenDoor. handleWidgetIntent has already sent
        // CLOSE, so a failure needs nothing more.
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    DoorCache.savePermissions(context, response.getData());
                    cancelOpenDoor(context, doorId);
                }
            }

            @Override
            public void onFail(String errorMessage) {
            }
        });
    }

    public void notifyTempUserDoorEnd(Context context) {
        // The text is a string resource, posted under the TEMP_USER_END notification code.
        String contentText = context.getString(R.string.temp_user_door_use_end);
        NotificationHelper.getInstance(context).showEvent(NotificationCodes.TEMP_USER_END, contentText);
    }

    public void updateAllSmartOperationModes(Context context){
        // With no cached permission list, nothing is sent.
        List<PermissionRelatedDataModel> permissionRelatedDataModelList = DoorCache.getPermissions();
        if(permissionRelatedDataModelList == null) return;

        for (int i = 0; i < permissionRelatedDataModelList.size(); i++) {
            PermissionRelatedDataModel permissionRelatedDataModel = permissionRelatedDataModelList.get(i);
            // A door whose smart-open config is missing or disabled gets OperationMode.NONE. Only
            // doors shown on a large widget actually receive an update.
            DeviceSettings deviceSettings = UserPrefs.getInstance(context).getDoorSmartOpenConfig(permissionRelatedDataModel.getDoorId());
            if(deviceSettings != null && deviceSettings.isEnabled()){
                updateSmartOperationMode(context, permissionRelatedDataModel.getDoorId(), deviceSettings.getOperationMode());
            } else {
                updateSmartOperationMode(context, permissionRelatedDataModel.getDoorId(), OperationMode.NONE);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents, intents without an action and any other action are ignored.
        if(intent == null || intent.getAction() == null || !intent.getAction().equals(WIDGET_ACTION)) return;

        handleWidgetIntent(context, intent);
    }
}
