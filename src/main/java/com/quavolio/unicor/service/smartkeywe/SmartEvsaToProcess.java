/*
 * Drives location-based automatic door opening. It keeps a list of doors with smart open enabled,
 * starts location tracking when activity recognition reports movement, and for each accepted fix
 * decides per door whether the user entered or left its radius. Entering starts the door action
 * through SmartEvsaToAction, after first fetching permissions from the server when no BLE key is
 * held; leaving counts only after five recorded fixes beyond the radius, and then the action is
 * cancelled and a notification shown. The mode field (NORMAL, CONFIRM, CANCEL) decides whether
 * location updates continue, while egressList, smartEvsaToList and actionBootCompleted are shared
 * by every callback. autoOpenDoorProcessApply must run first, because it builds the door list and
 * creates the trigger filter that is consulted while inside a radius.
 */
package com.quavolio.unicor.service.smartkeywe;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.google.android.gms.location.DetectedActivity;
import com.quavolio.unicor.BaseApplication;
import com.quavolio.unicor.R;
import com.quavolio.unicor.activity.FirstActivity;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.data.smart.SmartEvsaToData;
import com.quavolio.unicor.dooraction.SmartEvsaToAction;
import com.quavolio.unicor.service.notification.NotificationMsg;
import com.quavolio.unicor.service.notification.NotificationMsgStatus;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.service.smartkeywe.activity.google.ActivityRecognitionClass;
import com.quavolio.unicor.service.smartkeywe.activity.google.DetectedActivityData;
import com.quavolio.unicor.service.smartkeywe.activity.google.IActivityRecognitionCallback;
import com.quavolio.unicor.service.smartkeywe.data.EgressData;
import com.quavolio.unicor.service.smartkeywe.data.GeofenceState;
import com.quavolio.unicor.service.smartkeywe.data.IngressData;
import com.quavolio.unicor.service.smartkeywe.data.SmartEvsaToDoorInfo;
import com.quavolio.unicor.service.smartkeywe.data.SmartEvsaToInfo;
import com.quavolio.unicor.service.smartkeywe.location.LocationFusedCallback;
import com.quavolio.unicor.service.smartkeywe.location.LocationFusedNew;
import com.quavolio.unicor.service.smartkeywe.location.LocationGPS;
import com.quavolio.unicor.service.smartkeywe.location.LocationGPSCallback;
import com.quavolio.unicor.service.smartkeywe.location.LocationNetwork;
import com.quavolio.unicor.service.smartkeywe.triggerFilter.TriggerFilterService;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.LogFile;
import com.quavolio.unicor.util.RootTool;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements ISmartEvsaToCallbacks, so door-action results arrive through onAutoOpenEvent; the
 * other entry points are the public methods below.
 */
public class SmartEvsaToProcess implements ISmartEvsaToCallbacks {
    private final String TAG = "SmartEvsaToProcess";
    /**
     * Number of out-of-radius samples confirmEgress needs for one door before the door counts as
     * left; with 5, the fifth such sample confirms.
     */
    private final int confirmThreshold = 5;
    /**
     * Activity reports with confidence below 10 never start monitoring, however long ago the last
     * fix was.
     */
    private final int minConfidence = 10;
    /**
     * Pending exit samples for all doors, appended by recordEgress and purged per door by
     * removeEgressForDoor; a non-empty list makes evaluateLocation choose CONFIRM so location
     * updates keep running.
     */
    private List<EgressData> egressList;
    private List<IngressData> ingressList;
    /**
     * Stays null until startMonitoring sets it; both location callbacks and timeoutRunnable read
     * it to decide whether to process a fix, stop a provider or keep waiting.
     */
    ProcessMode mode;

    // 위치서비스 변수
    LocationNetwork networkLocation;
    LocationGPS gpsLocation;
    LocationFusedNew fusedLocation;
    long lastEventTime;
    private TriggerFilterService triggerFilterService;
    private ActivityRecognitionClass activityRecognition;
    private Context context;
    private List<SmartEvsaToInfo> smartEvsaToList;
    /**
     * Set from outside via setActionBootCompleted; while it is true, the next in-radius fix marks
     * the door INGRESS without opening it, and several paths that see the user outside or not
     * ready to scan reset it to false.
     */
    private boolean actionBootCompleted;
    /**
     * Receives updates once startActivityRecognition runs; nothing happens while GPS is off, and
     * only the five movement types listed can start a fused-provider scan.
     */
    IActivityRecognitionCallback activityCallback = new IActivityRecognitionCallback() {
        @Override
        public void onDetectedActivity(DetectedActivityData activityData) {
            String log = String.format(Locale.getDefault(), "Type = %s Confidence = %d",
                    getActivityName(activityData.getType()), activityData.getConfidence());
            DLog.e(log);
            LogFile.saveLogAndView(context, log);

            // checkGpsOff also shows or clears the GPS notification, so it runs on every update,
            // even when the activity type is then ignored.
            if (checkGpsOff()) return;

            switch (activityData.getType()) {
                case DetectedActivity.IN_VEHICLE:
                case DetectedActivity.ON_BICYCLE:
                case DetectedActivity.ON_FOOT:
                case DetectedActivity.WALKING:
                case DetectedActivity.RUNNING:
                    if (shouldTriggerByActivity(activityData)) {
                        startMonitoring("fused", ProcessMode.NORMAL);
                    } else {
                        // Movement that is too soon or too uncertain to justify a scan still
                        // clears the boot flag, so a later in-radius fix can open normally.
                        actionBootCompleted = false;
                    }
                    break;
            }
        }
    };
    /**
     * Limits the GPS-off notification to one showing per off period; checkGpsOff resets it once
     * GPS is back on.
     */
    private boolean gpsOffNotified = false;

    /**
     * @description : smartkeywe 기능을 처리하고 데이터를 관리하는 프로세스 관리 생성자
     */
    public SmartEvsaToProcess(Context context) {
        // Both pending lists start empty, and smartEvsaToList stays null until
        // autoOpenDoorProcessApply runs. The GPS and fused providers are built here but only start
        // in startProvider; networkLocation is not created here, so each use of it is
        // null-checked.
        this.context = context;
        this.actionBootCompleted = false;
        egressList = new ArrayList<>();
        ingressList = new ArrayList<>();
        gpsLocation = new LocationGPS(this.context, gpsCallback);
        fusedLocation = new LocationFusedNew(this.context, fusedCallback);
    }

    /**
     * Returns true while GPS is off and shows the GPS notification only on the first call of each
     * off period; when GPS is on it cancels that notification and rearms the flag.
     */
    private boolean checkGpsOff() {
        if (AppUtils.isGpsOff(context)) {
            String message = context.getString(R.string.notification_gps_ble_msg);
            if (gpsOffNotified == false) {
                NotificationMsgStatus.getInstance(context).viewMsgGPS(message);
                gpsOffNotified = true;
            }
            return true;
        } else {
            NotificationMsgStatus.getInstance(context).cancelGPS();
            gpsOffNotified = false;
            return false;
        }
    }

    /**
     * Moves CONFIRM to CANCEL and stops every provider, but only when both pending lists exist and
     * are empty; in NORMAL or CANCEL it changes nothing.
     */
    private void cancelIfNothingPending() {
        if (ingressList != null && egressList != null
                && ingressList.size() == 0 && egressList.size() == 0) {
            if (mode == ProcessMode.CONFIRM) {
                mode = ProcessMode.CANCEL;
                stopLocationUpdates();
            }
        }
    }

    /**
     * Rebuilds smartEvsaToList from the door infos persisted by saveDoorInfoList, for the case
     * where DoorListData has no list. The same list object is cleared and refilled, so holders of
     * it see the new contents, and doors whose stored data has smart open off are skipped.
     */
    private void loadSmartEvsaToList() {
        List<SmartEvsaToDoorInfo> smartEvsaToDoorInfoList =
                AppInfo.getInstance(context).getSmartEvsaToDoorInfoList();

        if (smartEvsaToList == null) {
            smartEvsaToList = new ArrayList<>();
        }
        smartEvsaToList.clear();

        for (SmartEvsaToDoorInfo info : smartEvsaToDoorInfoList) {
            SmartEvsaToData smartEvsaToData =
                    AppInfo.getInstance(context).getSmartEvsaToData(info.getDoorId());

            String log = String.format(Locale.getDefault(),
                    "[setAutoOpenDoorListProcessBuff] " +
                            "smartEvsaToData = %d, getOperationMode = %s getSmartOpen = %b",
                    smartEvsaToData.getDoorId(), smartEvsaToData.getOperationMode(),
                    smartEvsaToData.getSmartOpen());
            DLog.d(log);

            if (smartEvsaToData.getSmartOpen() == false) {
                continue;
            }

            SmartEvsaToInfo smartEvsaToInfo = new SmartEvsaToInfo();
            smartEvsaToInfo.setData(context, info, smartEvsaToData);
            smartEvsaToList.add(smartEvsaToInfo);

        }
    }

    /**
     * Creates the recognizer once and reuses it; a second call while it exists only calls start()
     * again.
     */
    private void startActivityRecognition() {
        if (activityRecognition == null) {
            activityRecognition = new ActivityRecognitionClass(context, activityCallback);
        }
        activityRecognition.start();
    }

    /**
     * Drops the recognizer after stopping it, so the next start builds a new one.
     */
    private void stopActivityRecognition() {
        if (activityRecognition != null) {
            activityRecognition.stop();
            activityRecognition = null;
        }
    }

    /**
     * Uses only the first door's last fix as the reference for every door; with no fix stored it
     * returns the current time, making the elapsed gap zero. The caller must make sure the list is
     * not empty.
     */
    private long getLastLocationTime() {
        SmartEvsaToInfo smartEvsaToInfo = smartEvsaToList.get(0);
        if (smartEvsaToInfo.getLastLocation() == null) {
            return System.currentTimeMillis();
        } else {
            return smartEvsaToInfo.getLastLocation().getTime();
        }
    }

    /**
     * Returns true when enough time has passed since the last fix for the user to have reached the
     * nearest door. Example: walking, nearest door 2000 m away, last fix 300 s ago; the interval
     * is 240 s, and 300 >= 240, so monitoring starts. A gap of 600 s or more triggers whatever the
     * activity.
     */
    private boolean shouldTriggerByActivity(DetectedActivityData activityData) {
        if (smartEvsaToList == null || smartEvsaToList.size() <= 0) return false;
        if (activityData.getConfidence() < minConfidence) return false;

        long nowTime = System.currentTimeMillis();
        float diffSec = (nowTime - getLastLocationTime()) / 1000;
        long roundSec = Math.round(diffSec);
        if (roundSec >= (600)) {
            return true;
        }
        long interval = getCheckIntervalSeconds(activityData);
        if (roundSec >= interval) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether this fix should be evaluated for the door. The first fix is always accepted
     * and stored. A later fix must be newer than the stored one and differ in latitude or
     * longitude from the point returned by getLocation(); any other fix is only logged.
     */
    private boolean updateLastLocation(Location location, SmartEvsaToInfo smartEvsaToInfo) {
        SimpleDateFormat sdfNow =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String log;
        boolean enabled = false;

        if (smartEvsaToInfo.getLastLocation() == null) {
            enabled = true;
            smartEvsaToInfo.setLastLocation(location);
            log = String.format("[oldLocationTime] door = %s Set door last location time = %s",
                    smartEvsaToInfo.getDoorName(),
                    sdfNow.format(Long.valueOf(smartEvsaToInfo.getLastLocation().getTime())));
            DLog.d(log);
        } else {
            if (location.getTime() > smartEvsaToInfo.getLastLocation().getTime()
                    && (location.getLatitude() != smartEvsaToInfo.getLocation().getLatitude()
                    || location.getLongitude() != smartEvsaToInfo.getLocation().getLongitude())) {
                // 최근에 받은 위치정보보다 최신인경우 업데이트, 이외의 경우 미동작
                enabled = true;
                log = String.format(
                        "[oldLocationTime] door = %s location time = %s  last location time = %s",
                        smartEvsaToInfo.getDoorName(), sdfNow.format(Long.valueOf(location.getTime())),
                        sdfNow.format(Long.valueOf(smartEvsaToInfo.getLastLocation().getTime()))
                );
                DLog.d(log);

                smartEvsaToInfo.setLastLocation(location);
            } else {
                Long sysTime = System.currentTimeMillis();
                Long diffSec = sysTime - smartEvsaToInfo.getLastLocation().getTime();
                log = String.format(Locale.getDefault(),
                        "[oldLocationTime] door = %s now = %s  last location time = %s gap = %d",
                        smartEvsaToInfo.getDoorName(), sdfNow.format(sysTime),
                        sdfNow.format(Long.valueOf(smartEvsaToInfo.getLastLocation().getTime())),
                        diffSec);
                DLog.d(log);
                LogFile.saveLogAndView(context, log);

                // A stored fix time later than the clock gives a negative gap; clearing the stored
                // fix lets the next one be taken as a first fix.
                if (diffSec < 0) {
                    smartEvsaToInfo.setLastLocation(null);
                }
            }
        }
        return enabled;
    }

    /**
     * Inclusive test: a fix exactly on the radius counts as inside. One-touch doors use the magic
     * radius instead of the normal one, and fix accuracy is logged but not used in the decision.
     */
    private boolean isWithinRadius(Location location, SmartEvsaToInfo smartEvsaToInfo) {
        float distance = location.distanceTo(smartEvsaToInfo.getLocation());
        String log = String.format(Locale.getDefault(),
                "[%s] %f %f %s %s %s %d"
                , smartEvsaToInfo.getDoorName(), distance, location.getAccuracy()
                , location.getProvider(), smartEvsaToInfo.getGeofenceState()
                , smartEvsaToInfo.getState(), smartEvsaToInfo.getRadius());
        DLog.d(log);
        LogFile.saveLogAndView(context, log);

        float radius;
        if (smartEvsaToInfo.getOneTouchOpen()) {
            radius = smartEvsaToInfo.getRadiusMagic();
        } else {
            radius = smartEvsaToInfo.getRadius();
        }
        if (distance <= radius) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing or empty BLE key means the door's credentials are not held locally, so permissions
     * are requested and activateDoor runs from the server callback; otherwise the door is
     * activated at once.
     */
    private void startSmartOpen(SmartEvsaToInfo smartEvsaToInfo) {
        String bleKey = smartEvsaToInfo.getBleKeyStr();

        if (bleKey == null || bleKey.equals("")) {
            requestDoorPermission(smartEvsaToInfo.getDoorId());
        } else {
            activateDoor(smartEvsaToInfo);
        }
    }

    /**
     * Stops activity recognition and the trigger filter only; running location providers are left
     * to stopLocationUpdates.
     */
    private void stopAllTriggers() {
        stopActivityRecognition();
        stopTriggerFilter();
    }

    /**
     * Returns true when the door must not be used now. A device clock set manually (AUTO_TIME 0)
     * or null permission data always restricts. A failed settings read is only printed, and the
     * permission checks still run. Only GUEST and TEMP_USER have time rules; other user types are
     * never restricted here.
     */
    private boolean isRestrictedTime(PermissionRelatedDataModel permissionRelatedData) {
        // 데이터가 null인 경우 또는 메뉴얼 시간 설정 할 경우 리턴
        int timeSetting = 0;
        int timezoneSetting = 0;

        try {
            timeSetting = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
            timezoneSetting = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);

            // Checked before the permission data, so a manual clock blocks every door, even for
            // user types without a time rule.
            if (timeSetting == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (permissionRelatedData == null) {
            return true;
        } else {
            switch (UserType.getType(permissionRelatedData.getUserType())) {
                case GUEST:
                    String stringPeriodFr = AppUtils.getRestrictDate(permissionRelatedData.getPeriodFr(), "yyyyMMdd");
                    String stringPeriodTo = AppUtils.getRestrictDate(permissionRelatedData.getPeriodTo(), "yyyyMMdd");
                    String stringAllowedTimeStart = AppUtils.getRestrictAllowedTimeStart(permissionRelatedData.getAllowedTime());
                    String stringAllowedTimeEnd = AppUtils.getRestrictAllowedTimeEnd(permissionRelatedData.getAllowedTime());
                    String stringAllowedWeek = permissionRelatedData.getAccessWeek();
                    String stringNow = AppUtils.getRestrictDate(System.currentTimeMillis(), "yyyyMMdd");
                    String stringTime = AppUtils.getRestrictTime(System.currentTimeMillis(), "HHmm");
                    int today = AppUtils.getDayOfWeek();

                    // Dates become yyyyMMdd integers and times become HHmm integers, so plain
                    // comparison orders them, with both ends inclusive. Example: allowed 0900 to
                    // 1800 and now 1830 gives 1830 > 1800, so access is restricted.
                    int periodFr = Integer.valueOf(stringPeriodFr);
                    int periodTo = Integer.valueOf(stringPeriodTo);
                    int timeStart = Integer.valueOf(stringAllowedTimeStart);
                    int timeEnd = Integer.valueOf(stringAllowedTimeEnd);
                    int nowDay = Integer.valueOf(stringNow);
                    int nowTime = Integer.valueOf(stringTime);

                    // The week string holds one character per day, and the character at position
                    // today-1 must be "1" for today to be allowed.
                    String checkRegisteredDate = stringAllowedWeek.substring(today - 1, today);
                    return (nowDay < periodFr || nowDay > periodTo || nowTime < timeStart || nowTime > timeEnd || !checkRegisteredDate.equals("1"));

                case TEMP_USER:
                    // Temporary users are checked against full yyyyMMddHHmm stamps parsed as long,
                    // because twelve digits exceed the int range, and the same weekday mask
                    // applies.
                    String stringValidTo = AppUtils.getRestrictDate(permissionRelatedData.getPeriodTo(), "yyyyMMddHHmm");
                    String stringValidFrom = AppUtils.getRestrictDate(permissionRelatedData.getPeriodFr(), "yyyyMMddHHmm");
                    String stringRegisteredDays = permissionRelatedData.getAccessWeek();
                    int today1 = AppUtils.getDayOfWeek();
                    String stringNow1 = AppUtils.getRestrictDate(System.currentTimeMillis(), "yyyyMMddHHmm");

                    long valid_to = Long.valueOf(stringValidTo);
                    long valid_from = Long.valueOf(stringValidFrom);
                    long now = Long.valueOf(stringNow1);

                    String checkRegisteredDays = stringRegisteredDays.substring(today1 - 1, today1);
                    return (now < valid_from || now > valid_to || !checkRegisteredDays.equals("1"));

                default:
                    return false;
            }
        }
    }

    /**
     * NORMAL processes fixes and lets the timeout stop the provider; CONFIRM keeps updates alive
     * while exits await confirmation; CANCEL makes the next arriving fix stop its provider.
     */
    enum ProcessMode {
        NORMAL,
        CONFIRM,
        CANCEL;

        private ProcessMode() {
        }
    }

    final float accuracyThreshold = 100; // 미터
    final int updateIntervalMs = 60 * 1000;
    /**
     * Compile-time constants, so they can label the switch cases in startProvider and
     * stopProvider; callers of startMonitoring pass the same literal.
     */
    final String fusedProvider = "fused";
    final String gpsProvider = "gps";
    final String networkProvider = "network";

    /**
     * Fused fixes are evaluated only in NORMAL and CONFIRM; in CANCEL the first fix that arrives
     * stops fused updates instead.
     */
    LocationFusedCallback fusedCallback = new LocationFusedCallback() {
        @Override
        public void onLocation(Location location) {
            SimpleDateFormat.getDateTimeInstance();
            // A fix with accuracy of exactly 100 m passes here but is rejected by the GPS
            // callback, which uses >=.
            if (location.getAccuracy() > accuracyThreshold) return;

            switch (mode) {
                case NORMAL:
                case CONFIRM:
                    processLocation(location);
                    break;
                case CANCEL:
                    fusedLocation.stopLocationUpdate();
                    break;
            }
        }
    };

    /**
     * Same mode handling as the fused callback, applied to the GPS provider.
     */
    LocationGPSCallback gpsCallback = new LocationGPSCallback() {
        @Override
        public void onLocationChangGPS(Location location) {
            SimpleDateFormat.getDateTimeInstance();
            if (location.getAccuracy() >= accuracyThreshold) return;

            switch (mode) {
                case NORMAL:
                case CONFIRM:
                    processLocation(location);
                    break;
                case CANCEL:
                    gpsLocation.stop();
                    break;
            }
        }
    };

    /**
     * 20 s after each provider start, timeoutRunnable decides whether the provider may stop.
     */
    private final int waitTimeoutMs = 20 * 1000;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * this object.
     */
    private Handler handler = new Handler();
    /**
     * Last provider passed to startProvider; the timeout stops only this one.
     */
    String providerName;

    /**
     * In CONFIRM it re-posts itself, so the provider keeps running in 20 s steps until
     * evaluateLocation leaves CONFIRM; in NORMAL or CANCEL it stops providerName's provider once.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            switch (mode) {
                case CANCEL:
                case NORMAL:
                    stopProvider(providerName);
                    break;
                case CONFIRM:
                    handler.postDelayed(timeoutRunnable, waitTimeoutMs);
                    break;
            }
        }
    };

    /**
     * @param location
     * @description : Location Update 이벤트 전달 핸들러 함수
     */
    private void processLocation(Location location) {
        // Every fix that passes a callback's accuracy filter lands here, whichever provider sent
        // it.
        evaluateLocation(location);
    }

    /**
     * Returns true only when this fix completes an exit confirmation. A door already in EGRESS, or
     * still in START, gets no sample and is set to EGRESS, so one exit is counted once and a START
     * door leaves without any notification.
     */
    private boolean recordEgress(Location location, SmartEvsaToInfo smartEvsaToInfo) {
        if (smartEvsaToInfo.getGeofenceState() == GeofenceState.EGRESS
                || smartEvsaToInfo.getGeofenceState() == GeofenceState.START) {
            smartEvsaToInfo.setGeofenceState(GeofenceState.EGRESS);
        } else {
            float distance = location.distanceTo(smartEvsaToInfo.getLocation());
            long locationTime = location.getTime();
            EgressData egressData = new EgressData(smartEvsaToInfo.getDoorId(),
                    smartEvsaToInfo.getDoorName(), distance, locationTime);

            egressList.add(egressData);

            // One-touch doors are confirmed against the magic radius, matching the radius
            // isWithinRadius used for them.
            if (smartEvsaToInfo.getOneTouchOpen()) {
                return confirmEgress(smartEvsaToInfo.getDoorId(), smartEvsaToInfo.getRadiusMagic());
            } else {
                return confirmEgress(smartEvsaToInfo.getDoorId(), smartEvsaToInfo.getRadius());
            }
        }
        return false;
    }

    /**
     * Estimates the seconds needed to reach the nearest door at a speed assumed from the activity
     * type. Example: in a vehicle at 120 km/h with the nearest door 3000 m away,
     * 3000/1000/120*3600 = 90 s; walking or on foot uses 30 km/h, giving 360 s for the same door.
     */
    private long getCheckIntervalSeconds(DetectedActivityData activityData) {
        int speedKmh;
        switch (activityData.getType()) {
            case DetectedActivity.IN_VEHICLE:
                speedKmh = 120;
                break;
            case DetectedActivity.ON_BICYCLE:
            case DetectedActivity.RUNNING:
                speedKmh = 50;
                break;
            default:
                speedKmh = 30;
                break;
        }
        // Nearest distance is the smallest getLastDistance across all doors; the list must hold at
        // least one door, which shouldTriggerByActivity checks first.
        float minDistance = smartEvsaToList.get(0).getLastDistance();
        for (SmartEvsaToInfo info : smartEvsaToList) {
            if (minDistance > info.getLastDistance()) {
                minDistance = info.getLastDistance();
            }
        }
        long seconds = Math.round(minDistance / 1000 / speedKmh * 3600);
        return seconds;
    }

    /**
     * Formats the entered-radius string with the time and door name, stores it and its time on the
     * info for the notification to read, and shows notification code 200.
     */
    private void notifyEntered(SmartEvsaToInfo info) {
        Date now = Calendar.getInstance().getTime();
        String log = String.format(Locale.getDefault(),
                context.getResources().getString(R.string.smart_evsato_radius_in_msg),
                AppUtils.convertTimeString(now), info.getDoorName());
        info.setMessageTime(now.getTime());
        info.setMessage(log);
        DLog.d(log);
        LogFile.saveLogAndView(context, log);
        NotificationMsg.getInstance(context).viewMsg(200, info);
    }

    /**
     * Same as notifyEntered but for leaving the radius, with code 201; it is called only from
     * handleEgress.
     */
    private void notifyLeft(SmartEvsaToInfo info) {
        Date now = Calendar.getInstance().getTime();
        String log = String.format(Locale.getDefault(),
                context.getResources().getString(R.string.smart_evsato_radius_out_msg),
                AppUtils.convertTimeString(now), info.getDoorName());
        DLog.d(log);
        LogFile.saveLogAndView(context, log);
        info.setMessageTime(now.getTime());
        info.setMessage(log);
        NotificationMsg.getInstance(context).viewMsg(201, info);
    }

    /**
     * Returns true when travelled meters divided by the speed exceeds the threshold; a speed of 0
     * is replaced by 1 to avoid dividing by zero. Example: 500 m at 10 gives 50, above a threshold
     * of 40, so the result is true.
     */
    private boolean isAboveLimit(int speedKmh, float travelledMeters, float thresholdMeters) {
        if (speedKmh == 0) speedKmh = 1;
        float impliedSpeed = travelledMeters / speedKmh;
        return !(impliedSpeed <= thresholdMeters);
    }

    /**
     * Stops one provider by key; unknown keys are ignored, and a provider that is null (after
     * destroy, or never created) is skipped.
     */
    private void stopProvider(String name) {
        switch (name) {
            case fusedProvider:
                if (fusedLocation != null) fusedLocation.stopLocationUpdate();
                break;
            case gpsProvider:
                if (gpsLocation != null) gpsLocation.stop();
                break;
            case networkProvider:
                if (networkLocation != null) networkLocation.stop();
                break;
        }
    }

    /**
     * On a rooted device nothing is monitored and FirstActivity opens instead, with
     * FLAG_ACTIVITY_NEW_TASK as required when starting an activity from a non-activity context.
     * Otherwise a Wi-Fi scan starts if the trigger filter exists, the mode is set, and the
     * provider starts a second later.
     */
    private void startMonitoring(String provider, ProcessMode newMode) {
        // 루팅된 기기에서는 위치 감시 대신 첫 화면으로 이동
        if (RootTool.isRooted() == true) {
            Intent firstActivityIntent = new Intent(context, FirstActivity.class);
            firstActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(firstActivityIntent);
        } else {
            if (triggerFilterService != null)
                triggerFilterService.wifiScanStart();

            mode = newMode;
            startProviderDelayed(provider);
        }
    }

    /**
     * Posts to the main looper after 1000 ms, so location requests are made on the main thread
     * whichever thread called startMonitoring.
     */
    private void startProviderDelayed(String provider) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startProvider(provider);
            }
        }, 1000);
    }

    /**
     * Always resets mode to NORMAL, overriding the mode startMonitoring set, then arms the 20 s
     * timeout for this provider.
     */
    private void startProvider(String provider) {
        mode = ProcessMode.NORMAL;
        providerName = provider;

        switch (provider) {
            case fusedProvider:
                if (fusedLocation != null) fusedLocation.startLocationUpdates();
                break;
            case gpsProvider:
                if (gpsLocation != null) gpsLocation.start();
                break;
            case networkProvider:
                if (networkLocation != null) networkLocation.start();
                break;
        }
        handler.postDelayed(timeoutRunnable, waitTimeoutMs);
    }

    /**
     * Completes a confirmed exit: it notifies unless the door was in START, cancels the door
     * action, and marks the door DISABLE/EGRESS, so a later fix inside the radius passes
     * shouldStartSmartOpen and can open it again.
     */
    private void handleEgress(SmartEvsaToInfo smartEvsaToInfo) {
        if (smartEvsaToInfo.getGeofenceState() != GeofenceState.START) {
            notifyLeft(smartEvsaToInfo);
        }
        SmartEvsaToAction.smartEvsaToCancel(DoorListData.getDoorInfo(smartEvsaToInfo.getDoorId()));

        smartEvsaToInfo.setState(SmartEvsaToInfo.SmartOpenState.DISABLE);
        smartEvsaToInfo.setGeofenceState(GeofenceState.EGRESS);

        String log = String.format("door = %s GeofenceState = %s", smartEvsaToInfo.getDoorName(), smartEvsaToInfo.getGeofenceState());
        DLog.d(log);
        LogFile.saveLogAndView(context, log);
    }

    /**
     * Counts this door's samples farther than the radius, in list order; on reaching
     * confirmThreshold it purges all of the door's samples and returns true. Example: radius 100 m
     * and samples at 120, 130, 140 and 150 m give 4, so false; a fifth at 160 m reaches 5, the
     * samples are removed and true is returned.
     */
    private boolean confirmEgress(long doorId, float radius) {
        int confirmCount = 0;
        boolean confirmed = false;

        for (EgressData egress : egressList) {
            if (egress.getDoorId() == doorId
                    && egress.getDistance() > radius) {
                String log = String.format(Locale.getDefault(),
                        "[%s] confirmCnt = %d  distance = %f",
                        egress.getDoorName(), confirmCount + 1, egress.getDistance());
                DLog.d(log);
                LogFile.saveLogAndView(context, log);

                confirmCount++;
                if (confirmCount >= confirmThreshold) {
                    confirmed = true;
                    removeEgressForDoor(doorId);
                    break;
                }
            }
        }
        return confirmed;
    }

    /**
     * Removes the pending timeout first, so a CONFIRM re-post cannot restart the cycle, then stops
     * each provider that exists.
     */
    private void stopLocationUpdates() {
        handler.removeCallbacks(timeoutRunnable);
        if (fusedLocation != null) {
            fusedLocation.stopLocationUpdate();
        }
        if (gpsLocation != null) {
            gpsLocation.stop();
        }
        if (networkLocation != null) {
            networkLocation.stop();
        }
    }

    /**
     * Names appear only in log lines; types not listed log as none.
     */
    private String getActivityName(int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                return "In Vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "On Bicycle";
            case DetectedActivity.ON_FOOT:
                return "On Foot";
            case DetectedActivity.STILL:
                return "Still";
            case DetectedActivity.UNKNOWN:
                return "Unknown";
            case DetectedActivity.TILTING:
                return "Tilting";
            case DetectedActivity.WALKING:
                return "Walking";
            case DetectedActivity.RUNNING:
                return "Running";
            default:
                return "none";
        }
    }

    /**
     * Runs every door against the fix, then picks the next mode: any pending exit sample keeps
     * updates running in CONFIRM, and none stops all providers and sets CANCEL. A fix that finds
     * every door inside its radius therefore ends the scan.
     */
    private void evaluateLocation(Location location) {
        if (smartEvsaToList == null) {
            return;
        }

        for (SmartEvsaToInfo info : smartEvsaToList) {
            checkLocationForDoor(location, info);
        }

        if (egressList.size() > 0) {
            mode = ProcessMode.CONFIRM;
        } else {
            stopLocationUpdates();
            mode = ProcessMode.CANCEL;
        }
    }

    /**
     * TEMP_USER doors are refused by isDoorUsable, so they never auto-open.
     */
    private boolean isTempUser(PermissionRelatedDataModel door) {
        UserType userType = UserType.getType(door.getUserType());
        return userType == UserType.TEMP_USER;
    }

    /**
     * Asks the server for the full permission list; on success it replaces DoorListData's list,
     * then refreshes and activates only the requested door. Failures and non-success results are
     * dropped, leaving the door's state as it was, so the next accepted in-radius fix can retry.
     */
    private void requestDoorPermission(long doorId) {
        String log = String.format(Locale.getDefault(),
                " 1. requestDoorPermissions doorId = %d ", doorId);
        DLog.d(log);
        LogFile.saveLogAndView(context, log);
        ApiServer20 apiServer = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorPermissions.Response response1 = (RequestDoorPermissions.Response) response;
                if (response1.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> doorList = response1.getData();
                    DoorListData.setList(context, doorList);

                    for (PermissionRelatedDataModel doorInfo : doorList) {
                        if (doorId == doorInfo.getDoorId()) {
                            // The response is matched back to the cached info by door id; the
                            // inner break stops at the first match, and the outer break ends the
                            // scan once the requested door has been handled.
                            for (SmartEvsaToInfo info : smartEvsaToList) {
                                if (doorInfo.getDoorId() == info.getDoorId()) {
                                    info.setData(context, doorInfo);
                                    activateDoor(info);

                                    String log = String.format(Locale.getDefault(),
                                            " 2. requestDoorPermissions doorId = %d doorName = %s",
                                            doorInfo.getDoorId(), doorInfo.getDoorName());

                                    DLog.d(log);
                                    LogFile.saveLogAndView(context, log);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFail(String result) {
            }
        });
    }

    /**
     * Per-door decision for one fix; stale or repeated fixes are skipped. Inside the radius the
     * door may open and its exit samples are always purged, so an exit needs all its samples with
     * no inside fix in between. Outside, the boot flag is cleared and the fix is recorded as a
     * possible exit.
     */
    private void checkLocationForDoor(Location location, SmartEvsaToInfo info) {
        if (!updateLastLocation(location, info)) {
            return; // 갱신되지 않은 위치는 이 도어에 대해 무시
        }

        if (isWithinRadius(location, info)) {
            if (shouldStartSmartOpen(info)) {
                // Relies on triggerFilterService created by startTriggerFilter; when
                // checkTriggerFilter returns true for the door's BLE MAC, the door is only marked
                // INGRESS and not opened.
                if (triggerFilterService.checkTriggerFilter(info.getBleMac())) {
                    info.setGeofenceState(GeofenceState.INGRESS);
                } else {
                    startSmartOpen(info);
                }
            }
            removeEgressForDoor(info.getDoorId());
        } else {
            actionBootCompleted = false;
            boolean trigger = recordEgress(location, info);
            if (trigger) {
                String log = String.format(Locale.getDefault(),
                        "[%s] %f %s %s %s %d",
                        info.getDoorName(),
                        location.distanceTo(info.getLocation()),
                        location.getProvider(),
                        info.getGeofenceState(),
                        info.getState(),
                        info.getRadius());
                DLog.d(log);
                LogFile.saveLogAndView(context, log);

                handleEgress(info);
            }
        }
    }

    // 이미 활성화/진입 상태이거나 부팅 직후인 경우 자동 열림을 시작하지 않고 INGRESS로 표시
    private boolean shouldStartSmartOpen(SmartEvsaToInfo info) {
        // Opens only a door that is not ACTIVATE and not in START or INGRESS, while the boot flag
        // is clear. Otherwise the door is marked INGRESS and the flag cleared, so a user already
        // inside keeps INGRESS and the door does not open again until an exit sets EGRESS.
        if (info.getState() != SmartEvsaToInfo.SmartOpenState.ACTIVATE
                && info.getGeofenceState() != GeofenceState.START
                && info.getGeofenceState() != GeofenceState.INGRESS
                && !actionBootCompleted) {
            return true;
        }
        String log = String.format("[%s] openedLocation = %s state = %s geofence = %s actionBootCompleted = %b",
                info.getDoorName(), info.getOpenedLocation(), info.getState(), info.getGeofenceState(),
                actionBootCompleted);
        DLog.d(log);
        LogFile.saveLogAndView(context, log);
        actionBootCompleted = false;
        info.setGeofenceState(GeofenceState.INGRESS);
        return false;
    }

    /**
     * Checks run in order and the first failure is logged and returns false: no data, no network,
     * temporary user, stopped permission, restricted time.
     */
    private boolean isDoorUsable(PermissionRelatedDataModel doorInfo) {
        if (doorInfo == null) {
            LogFile.saveLogAndView(context, "return = false door = null");
            return false;
        }
        if (!AppUtils.isNetworkActivate(context)) {
            LogFile.saveLogAndView(context, "return = false networkActivate = false");
            return false;
        }
        if (isTempUser(doorInfo)) {
            LogFile.saveLogAndView(context, "return = false tempUser = false");
            return false;
        }
        if (isPermStopped(doorInfo)) {
            LogFile.saveLogAndView(context, "return = false stopUser = true");
            return false;
        }
        if (isRestrictedTime(doorInfo)) {
            LogFile.saveLogAndView(context, "return = false restrictTime = true");
            return false;
        }
        return true;
    }

    /**
     * Looks the door up in DoorListData. An unusable door is set to NORMAL/INGRESS, so it is not
     * retried until it leaves and re-enters; a usable one shows the entered notification, starts
     * the door action with its stored settings and becomes ACTIVATE/INGRESS.
     */
    private void activateDoor(SmartEvsaToInfo smartEvsaToInfo) {
        PermissionRelatedDataModel doorInfo = DoorListData.getDoorInfo(smartEvsaToInfo.getDoorId());

        if (doorInfo == null || !isDoorUsable(doorInfo)) {
            smartEvsaToInfo.setState(SmartEvsaToInfo.SmartOpenState.NORMAL);
            smartEvsaToInfo.setGeofenceState(GeofenceState.INGRESS);
            return;
        }

        notifyEntered(smartEvsaToInfo);
        SmartEvsaToData smartEvsaToData = AppInfo.getInstance(context).getSmartEvsaToData(smartEvsaToInfo.getDoorId());
        SmartEvsaToAction.smartEvsaToStart(context, doorInfo, smartEvsaToData);
        smartEvsaToInfo.setState(SmartEvsaToInfo.SmartOpenState.ACTIVATE);
        smartEvsaToInfo.setGeofenceState(GeofenceState.INGRESS);
    }

    /**
     * Called from onAutoOpenEvent to drop pending exit samples once a door action reports back.
     */
    private void resetDoorEgress(long doorId) {
        removeEgressForDoor(doorId);
    }

    /**
     * First counts the door's samples, then removes them one per pass, rescanning from the start
     * after each removal because removing shifts the later indexes; with none found it returns at
     * once.
     */
    private void removeEgressForDoor(long doorId) {
        int checkCnt = 0;

        for (EgressData egress : egressList) {
            if (egress.getDoorId() == doorId) {
                checkCnt++;
            }
        }
        if (checkCnt == 0) return;

        while (checkCnt > 0) {
            for (int i = 0; i < egressList.size(); i++) {
                EgressData egress = egressList.get(i);
                if (egress.getDoorId() == doorId) {
                    egressList.remove(i);
                    checkCnt--;

                    String log = String.format(Locale.getDefault(),
                            "[%s] remove time = %d count = %d checkCnt = %d ",
                            egress.getDoorName(),
                            egress.getTime(),
                            checkCnt,
                            checkCnt
                    );
                    DLog.d(log);
                    LogFile.saveLogAndView(context, log);
                    break;
                }
            }
        }
    }

    /**
     * A permission stop flag of 1 means stopped; any other value allows use.
     */
    private boolean isPermStopped(PermissionRelatedDataModel door) {
        return door.getPermStop() == 1;
    }

    /**
     * @description : 도어 리스트를 반영하고 smartkeywe 감시를 시작 또는 중지하는 함수
     */
    public void autoOpenDoorProcessApply() {
        // A list in DoorListData takes precedence: it is persisted and compared with the current
        // doors, and without it the persisted infos are reloaded. Triggers are stopped before any
        // restart, and with no smart-open door they stay off.
        List<PermissionRelatedDataModel> doorInfoList = DoorListData.getList();

        if (doorInfoList != null) {
            saveDoorInfoList(doorInfoList);
            updateSmartEvsaToList(doorInfoList);
        } else {
            loadSmartEvsaToList();
        }

        if (hasEntries(smartEvsaToList)) {
            stopAllTriggers();
            startMonitors();
        } else {
            stopAllTriggers();
        }
    }

    /**
     * @param doorId
     * @description : smartkeywe 기능 테스트용 강제 업데이트 실행 함수
     */
    public void autoOpenDoorStartTest(long doorId) {
        // Test reset. Every door visited is first set to START. With -1, each is then set
        // NORMAL/NORMAL; otherwise the walk stops at the matching door, which is set
        // NORMAL/NORMAL, earlier doors keep START and later ones are untouched. A START door
        // becomes INGRESS on an in-radius fix without opening, and EGRESS on an outside fix.
        if (smartEvsaToList == null) return;

        for (SmartEvsaToInfo info : smartEvsaToList) {
            info.setGeofenceState(GeofenceState.START);
            if (doorId == -1) {
                info.setState(SmartEvsaToInfo.SmartOpenState.NORMAL);
                info.setGeofenceState(GeofenceState.NORMAL);
            } else {
                if (info.getDoorId() == doorId) {
                    info.setState(SmartEvsaToInfo.SmartOpenState.NORMAL);
                    info.setGeofenceState(GeofenceState.NORMAL);
                    break;
                }
            }
        }
        startMonitoring("fused", ProcessMode.NORMAL);
    }

    /**
     * @description : 트리거를 중지하고 GPS 및 Fused 위치 provider를 정리하는 함수
     */
    public void destroy() {
        // Stops the triggers and nulls the GPS and fused providers so later stop or start calls
        // skip them; since those providers are built only in the constructor, location updates
        // cannot start again afterwards.
        stopAllTriggers();
        if (gpsLocation != null) {
            gpsLocation.stop();
            gpsLocation = null;
        }

        if (fusedLocation != null) {
            fusedLocation.stopLocationUpdate();
            fusedLocation = null;
        }
    }

    /**
     * @param activity
     * @description : smartkeywe 기능 중 activity 관련 데이터를 처리하는 함수 - [Activity Recognition]
     * - [구글api-detectedActivity]
     */
    public void detectedActivityRecognition(DetectedActivityData activity) {
        // Ignored while the app is in the foreground; unlike activityCallback, this path does not
        // check whether GPS is off.
        if (BaseApplication.getInstance().isForeground()) {
            return;
        }

        switch (activity.getType()) {
            case DetectedActivity.IN_VEHICLE:
            case DetectedActivity.ON_BICYCLE:
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
            case DetectedActivity.RUNNING:
                if (shouldTriggerByActivity(activity)) {
                    startMonitoring("fused", ProcessMode.NORMAL);
                } else {
                    actionBootCompleted = false;
                }
                break;
        }

    }

    /**
     * True both before the first apply and when no door has smart open enabled.
     */
    public boolean isSmartEvsaToEmpty() {
        return smartEvsaToList == null || smartEvsaToList.isEmpty();
    }

    /**
     * @param doorId
     * @description : smartkeywe 기능 Stop 확인
     */
    public boolean onAutoOpenCheckStop(long doorId) {
        // Returns false for a door not in the list, so nothing is cancelled; findInfoByDoorId has
        // already set the found entry to DISABLE.
        SmartEvsaToInfo smartEvsaToInfo = findInfoByDoorId(doorId);
        if (smartEvsaToInfo == null) {
            return false;
        }

        DLog.d("[SmartOpenTest] doorId = " + smartEvsaToInfo.getDoorId()
                + " state = " + smartEvsaToInfo.getState());
        smartEvsaToInfo.setState(SmartEvsaToInfo.SmartOpenState.DISABLE);

        PermissionRelatedDataModel doorInfo = DoorListData.getDoorInfo(doorId);
        SmartEvsaToAction.smartEvsaToCancel(doorInfo);
        return true;
    }

    /**
     * @description : smartkeywe 기능 test 시 stop 하는 함수
     */
    public void onAutoOpenCheckStopAll() {
        // Disables and cancels every door and stops the triggers; location providers already
        // running are left to the mode and the timeout.
        if (smartEvsaToList == null) return;

        for (SmartEvsaToInfo info : smartEvsaToList) {
            info.setState(SmartEvsaToInfo.SmartOpenState.DISABLE);
            PermissionRelatedDataModel doorInfo = DoorListData.getDoorInfo(info.getDoorId());
            SmartEvsaToAction.smartEvsaToCancel(doorInfo);
        }
        stopAllTriggers();
    }

    /**
     * @param requestType
     * @param object
     * @description : smartkeywe 기능의 상태값 변화에 따라 정의된 함수 호출 및 메시지 처리
     */
    @Override
    public void onAutoOpenEvent(int requestType, Object object) {
        // For the six listed codes, object must be a String BLE MAC. The matching door's action is
        // cancelled, it becomes INGRESS/DISABLE and the last viewed door, loses its exit samples,
        // and gets a notification under the same code with a code-specific message. 206 does the
        // same bookkeeping without cancel or notification; any other code passes object straight
        // to the notification.
        switch (requestType) {
            case 202:
            case 204:
            case 205:
            case 302:
            case 304:
            case 305: {
                // A MAC not in the list returns early with nothing changed.
                SmartEvsaToInfo smartEvsaToInfo = findInfoByBleMac((String) object);
                if (smartEvsaToInfo == null) return;
                long nowTime = System.currentTimeMillis();
                smartEvsaToInfo.setMessageTime(nowTime);

                SmartEvsaToAction.smartEvsaToCancel(DoorListData.getDoorInfo(smartEvsaToInfo.getDoorId()));
                smartEvsaToInfo.setGeofenceState(GeofenceState.INGRESS);
                smartEvsaToInfo.setState(SmartEvsaToInfo.SmartOpenState.DISABLE);
                AppInfo.getInstance(context).setLastViewDoorId(smartEvsaToInfo.getDoorId());
                resetDoorEgress(smartEvsaToInfo.getDoorId());

                String message = "";
                switch (requestType) {
                    case 202:
                        message = context.getResources().getString(R.string.smart_evsato_process_smart_open_msg1);
                        break;
                    case 302:
                        message = context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg1);
                        break;
                    case 204:
                        message = context.getResources().getString(R.string.smart_evsato_process_smart_open_msg2);
                        break;
                    case 205:
                        message = context.getResources().getString(R.string.smart_evsato_process_smart_open_msg3);
                        break;
                    case 304:
                        message = context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg2);
                        break;
                    case 305:
                        message = context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg3);
                        break;
                    default:
                        break;
                }

                String log = String.format("[%s]'%s' %s",
                        AppUtils.convertTimeString(nowTime), smartEvsaToInfo.getDoorName(), message);
                smartEvsaToInfo.setMessage(log);
                NotificationMsg.getInstance(context).viewMsg(requestType, smartEvsaToInfo);
                break;
            }
            case 206: {
                SmartEvsaToInfo smartEvsaToInfo = findInfoByBleMac((String) object);
                if (smartEvsaToInfo == null) return;

                smartEvsaToInfo.setGeofenceState(GeofenceState.INGRESS);
                smartEvsaToInfo.setState(SmartEvsaToInfo.SmartOpenState.DISABLE);
                AppInfo.getInstance(context).setLastViewDoorId(smartEvsaToInfo.getDoorId());
                resetDoorEgress(smartEvsaToInfo.getDoorId());
                break;
            }
            default: {
                NotificationMsg.getInstance(context).viewMsg(requestType, object);
                break;
            }
        }
    }

    /**
     * Returns the entry with this door id, or null; as a side effect the found entry's state is
     * set to DISABLE before it is returned.
     */
    @Nullable
    private SmartEvsaToInfo findInfoByDoorId(long doorId) {
        if (smartEvsaToList == null) return null;

        SmartEvsaToInfo info = null;
        for (int i = 0; i < smartEvsaToList.size(); i++) {
            SmartEvsaToInfo tempInfo = smartEvsaToList.get(i);
            if (tempInfo.getDoorId() == doorId) {
                tempInfo.setState(SmartEvsaToInfo.SmartOpenState.DISABLE);
                info = tempInfo;
                break;
            }
        }
        return info;
    }

    /**
     * Same lookup by BLE MAC, also setting DISABLE on the match; null entries are skipped, and a
     * null MAC or null list returns null.
     */
    private SmartEvsaToInfo findInfoByBleMac(String bleMac) {
        if (smartEvsaToList == null) return null;
        if (bleMac == null) return null;

        SmartEvsaToInfo info = null;

        for (int i = 0; i < smartEvsaToList.size(); i++) {
            SmartEvsaToInfo tempInfo = smartEvsaToList.get(i);
            if (tempInfo != null) {
                if (tempInfo.getBleMac().equals(bleMac)) {
                    tempInfo.setState(SmartEvsaToInfo.SmartOpenState.DISABLE);
                    info = tempInfo;
                    break;
                }
            }
        }
        return info;
    }

    private void stopTriggerFilter() {
        if (triggerFilterService != null) {
            triggerFilterService.stop();
        }
    }

    /**
     * The filter is created once and reused; each start hands it the current smartEvsaToList.
     */
    private void startTriggerFilter(Context context) {
        if (triggerFilterService == null) {
            triggerFilterService = new TriggerFilterService(context);
        }
        triggerFilterService.start(smartEvsaToList);
    }

    /**
     * Persists id, name and coordinates of smart-open doors, so loadSmartEvsaToList can rebuild
     * the list when DoorListData has none; doors with smart open off are left out.
     */
    private void saveDoorInfoList(List<PermissionRelatedDataModel> doorList) {
        if (doorList == null) return;

        List<SmartEvsaToDoorInfo> smartEvsaToDoorInfoList = new ArrayList<>();
        for (PermissionRelatedDataModel info : doorList) {
            SmartEvsaToData smartEvsaToData = AppInfo.getInstance(context).getSmartEvsaToData(info.getDoorId());

            if (smartEvsaToData.getSmartOpen() == false) {
                continue;
            }

            SmartEvsaToDoorInfo skeyInfo = new SmartEvsaToDoorInfo();
            skeyInfo.setDoorId(smartEvsaToData.getDoorId());
            skeyInfo.setDoorName(info.getDoorName());

            skeyInfo.setLocLat(Double.valueOf(info.getLocLat()));
            skeyInfo.setLocLong(Double.valueOf(info.getLocLong()));
            smartEvsaToDoorInfoList.add(skeyInfo);
        }
        AppInfo.getInstance(context).setSmartEvsaToDoorInfoList(smartEvsaToDoorInfoList);
    }

    /**
     * When the doors differ, the list is replaced with fresh entries and pending samples are
     * cleared, so every door's runtime state starts over; when unchanged, the existing entries and
     * their states are kept.
     */
    private void updateSmartEvsaToList(List<PermissionRelatedDataModel> doorInfoList) {
        if (!isSmartEvsaToChanged(context, smartEvsaToList, doorInfoList)) {
            if (smartEvsaToList == null) {
                DLog.d("[smartEvsaToChange] 1-1. smartEvsaToList = null");
            } else {
                DLog.d("[smartEvsaToChange] 1-1. smartEvsaToList.size() = " + smartEvsaToList.size());
            }
            return;
        }

        if (smartEvsaToList == null) {
            DLog.d("[smartEvsaToChange] 1-2. smartEvsaToList = null");
        } else {
            DLog.d("[smartEvsaToChange] 1-2. smartEvsaToList.size() = " + smartEvsaToList.size());
        }
        smartEvsaToList = buildSmartEvsaToList(doorInfoList);
        clearPending();

        if (smartEvsaToList == null) {
            DLog.d("[smartEvsaToChange] 1-3. smartEvsaToList = null");
        } else {
            DLog.d("[smartEvsaToChange] 1-3. smartEvsaToList.size() = " + smartEvsaToList.size());
        }
    }


    /**
     * Run whenever the door list is replaced, so exit counting starts over for the new entries.
     */
    private void clearPending() {
        if (ingressList != null) {
            ingressList.clear();
        }
        if (egressList != null) {
            egressList.clear();
        }
    }

    /**
     * If the new list is null or yields no smart-open doors, the old list is cleared and false is
     * returned. Because oldList is the field's own list when it is non-null, this empties
     * smartEvsaToList in place.
     */
    private boolean isSmartEvsaToChanged(Context context, List<SmartEvsaToInfo> oldList,
                                        List<PermissionRelatedDataModel> newDoorList) {

        // Reassigning the parameter does not touch the field, so a null field stays null.
        if (oldList == null) {
            oldList = new ArrayList<>();
        }
        if (newDoorList == null) {
            // 기존 도어리스트 삭제 옵션
            oldList.clear();
            return false;
        }

        // Built with the same smart-open filter as buildSmartEvsaToList; it is used only for this
        // comparison and then discarded.
        List<SmartEvsaToInfo> newList = new ArrayList<>();
        for (PermissionRelatedDataModel newDoor : newDoorList) {
            SmartEvsaToData smartEvsaToData = AppInfo.getInstance(this.context)
                    .getSmartEvsaToData(newDoor.getDoorId());

            if (smartEvsaToData.getSmartOpen() == false) {
                continue;
            }

            SmartEvsaToInfo newInfo = new SmartEvsaToInfo();
            newInfo.setData(context, newDoor, smartEvsaToData);
            newList.add(newInfo);
        }

        if (newList.size() == 0) {
            // 기존 도어리스트 삭제 옵션
            oldList.clear();
            return false;
        }

        // A different count always means a change. With equal counts, a change means some new
        // door id is missing from the old list, or some door with a matching id differs in
        // location, radius, open time, magic radius, wait time or one-touch flag.
        if (newList.size() != oldList.size()) {
            return true;
        }

        boolean exists = false;
        boolean changed = false;

        // Each new door must find its id in the old list; a missing id returns true at once,
        // otherwise the result depends on whether any matched pair differed.
        for (SmartEvsaToInfo newInfo : newList) {
            exists = false;
            for (SmartEvsaToInfo oldInfo : oldList) {
                if (newInfo.getDoorId() == oldInfo.getDoorId()) {
                    exists = true;

                    if (!(newInfo.getLocLat() == oldInfo.getLocLat()
                            && newInfo.getLocLong() == oldInfo.getLocLong()
                            && newInfo.getRadius() == oldInfo.getRadius()
                            && newInfo.getOpenTime() == oldInfo.getOpenTime()
                            && newInfo.getRadiusMagic() == oldInfo.getRadiusMagic()
                            && newInfo.getWaitTime() == oldInfo.getWaitTime()
                            && newInfo.getOneTouchOpen() == oldInfo.getOneTouchOpen())) {
                        changed = true;
                    }
                }
            }
            if (exists == false) {
                return true;
            }
        }

        if (exists == false || changed == true)
            return true;
        else
            return false;
    }


    // services의 auto open 제어 객체 리스트 생성
    private List<SmartEvsaToInfo> buildSmartEvsaToList(List<PermissionRelatedDataModel> doorInfoList) {
        // Creates fresh entries, so state held by the previous entries is not carried over.
        List<SmartEvsaToInfo> returnList = new ArrayList<>();

        for (PermissionRelatedDataModel info : doorInfoList) {
            SmartEvsaToData smartEvsaToData =
                    AppInfo.getInstance(context).getSmartEvsaToData(info.getDoorId());

            if (smartEvsaToData.getSmartOpen() == false) {
                continue;
            }

            SmartEvsaToInfo smartEvsaToInfo = new SmartEvsaToInfo();
            smartEvsaToInfo.setData(context, info, smartEvsaToData);
            returnList.add(smartEvsaToInfo);
        }

        return returnList;
    }

    /**
     * Starts the two wake-up sources; the trigger filter created here is needed by
     * checkLocationForDoor when a fix falls inside a radius.
     */
    private void startMonitors() {
        startActivityRecognition();
        startTriggerFilter(context);
    }

    /**
     * Set true to keep the next in-radius fix from opening a door; see shouldStartSmartOpen for
     * how it is cleared.
     */
    public void setActionBootCompleted(boolean actionBootCompleted) {
        this.actionBootCompleted = actionBootCompleted;
    }

    /**
     * Handles a push for a door: the entry is disabled and the push time is recorded as the last
     * action from another source for its BLE MAC. Returns false when the door is not in the list.
     */
    public boolean smartEvsaToStopDataSet(PushDataModel data) {
        SmartEvsaToInfo smartEvsaToInfo = findInfoByDoorId(data.getDoorId());

        if (smartEvsaToInfo == null) return false;
        smartEvsaToInfo.setState(SmartEvsaToInfo.SmartOpenState.DISABLE);
        String bleMac = smartEvsaToInfo.getBleMac();
        long pushTime = data.getMsgTime().getTime();
        SmartEvsaToAction.setOtherLastActionTime(context, bleMac, pushTime);
        return true;
    }

    private boolean hasEntries(List<SmartEvsaToInfo> list) {
        if (list == null) return false;
        return list.size() > 0;
    }

}
