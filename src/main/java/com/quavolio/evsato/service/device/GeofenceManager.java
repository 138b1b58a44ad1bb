/*
 * Watches a set of doors as circular geofences and starts the door's proximity action when the
 * user comes within range. Detected movement (walking, driving and so on) triggers a short burst
 * of location tracking, and each accepted fix is checked against every fence through
 * processLocation and checkFence. A fix inside a fence's radius leads to an entry notification and
 * the smart-key start. Fixes outside the radius are kept as samples until five confirm an exit.
 * The state field and a 20-second timeout runnable decide when the location providers stop, and
 * start() must load the fences before any of this has an effect.
 */
package com.quavolio.evsato.service.device;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.google.android.gms.location.DetectedActivity;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.activity.FirstActivity;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.quavolio.evsato.service.device.location.FusedLocationUpdates;
import com.quavolio.evsato.service.device.location.GpsLocationCallback;
import com.quavolio.evsato.service.device.location.GpsLocationProvider;
import com.quavolio.evsato.service.device.location.LocationUpdateListener;
import com.quavolio.evsato.service.device.location.NetworkLocationProvider;
import com.quavolio.evsato.service.device.model.DoorInfo;
import com.quavolio.evsato.service.device.model.DoorState;
import com.quavolio.evsato.service.device.model.LocationRecord;
import com.quavolio.evsato.service.device.model.ZoneRecord;
import com.quavolio.evsato.service.device.model.ZoneSnapshot;
import com.quavolio.evsato.service.device.scan.ProximityScanner;
import com.quavolio.evsato.service.notification.NotificationCodes;
import com.quavolio.evsato.service.notification.NotificationHelper;
import com.quavolio.evsato.service.notification.StatusNotifier;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.smartkeywe.activity.google.ActivityCallback;
import com.quavolio.evsato.service.smartkeywe.activity.google.ActivityData;
import com.quavolio.evsato.service.smartkeywe.activity.google.ActivityRecognitionTracker;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.AppStateUtils;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * [가까워지면 열림] 지오펜스 모니터링 Manager 클래스
 */
public class GeofenceManager implements EventCallback {
    private final String logTag = "SmartEvsaToProcess";

    /**
     * 동일 지오펜스에서 기준거리 밖 측정이 5회 이상이면 이탈로 판정한다.
     */
    private final int minSamples = 5;

    /**
     * 측정정보 저장건수 제한
     */
    private final int sampleLimit = 10;

    /**
     * Activity recognition client. startFusedClient creates it on first use and stopFusedClient
     * sets it back to null, so the next start creates a new tracker.
     */
    ActivityRecognitionTracker locationClient;

    /**
     * Null until startProvider or switchProvider first sets it; the location callbacks and the
     * timeout runnable branch on it.
     */
    TrackingState state;

    /**
     * Cleared together with the samples by clearSamples and tested by checkIdle; only an empty
     * list lets checkIdle go idle.
     */
    private List<ZoneSnapshot> pendingEvents;
    /**
     * Suppression flag set through setBootCompleted. While true, shouldNotify absorbs one entry
     * without firing it. Any outside-radius fix clears it, and so does a movement report that does
     * not call for a refresh.
     */
    private boolean pending;

    /**
     * Activity recognition callback. It does nothing while GPS is disabled; checkLocationSettings
     * then also posts a one-time notification. For moving activities it starts a fused-location
     * burst once isRefreshDue agrees. This path has no foreground check, unlike onFusedUpdate.
     */
    private ActivityCallback locationListener = new ActivityCallback() {
        @Override
        public void onActivityDetected(ActivityData activity) {
            if(checkLocationSettings()) return;
            switch (activity.getType()) {
                case DetectedActivity.IN_VEHICLE:
                case DetectedActivity.ON_BICYCLE:
                case DetectedActivity.ON_FOOT:
                case DetectedActivity.WALKING:
                case DetectedActivity.RUNNING:

                    if (isRefreshDue(activity)) {
                        switchProvider(fusedProviderName, TrackingState.NORMAL);
                    } else pending = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fences that are being watched, one per door whose smart-open setting is enabled. The list is
     * null until start() runs, and every lookup and location check loops over it.
     */
    private List<DoorInfo> fences;

    /**
     * Proximity scanner created lazily by startMonitor. checkFence asks it whether a door's BLE
     * device is nearby, and switchProvider asks it to start a Wi-Fi scan.
     */
    ProximityScanner geofenceMonitor;

    private Context context;

    Handler handler;

    /**
     * 위치값 적용 정확도
     */
    final float accuracyThreshold = 100.0f;

    /**
     * 활성위치수신간격
     * - 1분
     */
    final int intervalMs = 1 * 60 * 1000;

    /**
     * These names are compile-time constants, so startProvider and stopProvider can use them as
     * string switch labels.
     */
    final String fusedProviderName = "fused";
    final String gpsProviderName = "gps";
    final String networkProviderName = "network";

    /**
     * Distance samples taken while a fence is outside its radius, at most one per accepted fix. A
     * non-empty list keeps processLocation in CONFIRM, and that makes the timeout extend tracking.
     */
    private List<ZoneRecord> recentSamples;

    FusedLocationUpdates fusedMonitor;

    /**
     * Drops fixes less accurate than 100 m; a fix of exactly 100 m passes here but is dropped by
     * the GPS callback, which uses >=. In CANCEL it stops the fused provider instead of processing
     * the fix; NORMAL and CONFIRM both forward the fix to onLocation.
     */
    LocationUpdateListener  fusedListener = new LocationUpdateListener() {
        @Override
        public void onLocation(Location location) {
            if (location.getAccuracy() > accuracyThreshold) return;
            switch (state) {
                case CANCEL:
                    fusedMonitor.stop();
                    break;
                case CONFIRM:
                    GeofenceManager.this.onLocation(location);
                    break;
                case NORMAL:
                default:
                    GeofenceManager.this.onLocation(location);
                    break;
            }
        }
    };

    GpsLocationProvider gpsMonitor;
    /**
     * Same handling as the fused callback, but only fixes strictly more accurate than 100 m are
     * accepted.
     */
    GpsLocationCallback gpsListener = new GpsLocationCallback() {
        @Override
        public void onLocation(Location location) {
            if (location.getAccuracy() >= accuracyThreshold) return;
            switch (state) {
                case CANCEL:
                    gpsMonitor.stop();
                    break;
                case CONFIRM:
                    GeofenceManager.this.onLocation(location);
                    break;
                case NORMAL:
                default:
                    GeofenceManager.this.onLocation(location);
                    break;
            }
        }
    };

    NetworkLocationProvider networkMonitor;

    /**
     * 타임아웃 시간
     */
    private final int timeoutMs = 20 * 1000;
    /**
     * Provider most recently started by startProvider; the timeout runnable stops this one.
     */
    private String lastProvider;
    long lastEventTime;
    private Runnable timeoutTask;

    /**
     * NORMAL while a provider burst is running, CONFIRM while outside-radius samples are waiting
     * for exit confirmation, CANCEL once processing found nothing pending and the providers were
     * stopped.
     */
    enum TrackingState {
        NORMAL,
        CONFIRM,
        CANCEL
    }

    public GeofenceManager(Context context) {

        // The no-argument Handler binds to the calling thread's Looper, so the constructor has to
        // run on a thread that has one, such as the main thread.
        handler = new Handler();
        this.context = context;

        pending = false;
        recentSamples = new ArrayList<>();
        pendingEvents = new ArrayList<>();

        gpsMonitor = new GpsLocationProvider(context, gpsListener);

        fusedMonitor = new FusedLocationUpdates(context, fusedListener);


        // Runs timeoutMs after each startProvider. When idle it stops only lastProvider. In
        // CONFIRM it reposts itself, so tracking goes on in 20-second steps (20 s, 40 s, ...)
        // until processLocation leaves CONFIRM.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case NORMAL:
                    case CANCEL:
                        // 유휴상태: 위치측정 중지
                        stopProvider(lastProvider);
                        break;
                    case CONFIRM:
                        // 측정중: 타임아웃 연장
                        handler.postDelayed(timeoutTask, timeoutMs);
                        break;
                }
            }
        };
    }

    private void stopMonitor() {
        if (geofenceMonitor != null) geofenceMonitor.stop();
    }

    /**
     * Inclusive distance test against the fence point. Magic-touch fences use getDelay as the
     * radius and the others use getOpenMode. Example: a fix 80 m away is inside with open mode
     * 100, but outside for a magic-touch fence whose delay is 50.
     */
    private boolean isWithinRadius(Location location, DoorInfo fence) {
        float gap = location.distanceTo(fence.getLocation());
        int radius = fence.getOpenMode();
        return gap <= (fence.isMagicTouch() ? fence.getDelay() : radius);
    }

    /**
     * 반경밖 판정 (일반열림/자동열림)
     *
     */
    private void markEgress(DoorInfo fence) {
        // 근접외부상태
        if (fence.loadState() != DoorState.START) notifyExit(fence);
        // 동작핸들 취소
        SmartEvsaToAction.cancelSmartKey(DoorCache.getPermissionByDoorId(fence.getDoorId()));
        // Disable the fence and mark it EGRESS, so later outside fixes return early in recordExit
        // and the exit is not notified twice. The exit notification above is skipped for a fence
        // still in START.
        fence.setDoorMode(DoorInfo.DoorMode.DISABLE);
        fence.setState(DoorState.EGRESS);
    }

    /**
     * Counts this fence's samples whose stored value is strictly greater than the threshold.
     * Samples are added only after isWithinRadius failed with the same threshold, so each normally
     * counts. Any inside fix removes them in checkFence. Five outside fixes with no inside fix
     * between them therefore confirm the exit: the fifth makes the count 5, the fence's samples
     * are dropped, and the method returns true.
     */
    private boolean isConfirmedOutside(long fenceId, float thresholdMeters) {
        int outCount = 0;

        for (ZoneRecord r : recentSamples) {
            if (r.getId() != fenceId) continue;
            if (r.getRadius() > thresholdMeters) outCount++;

            if (outCount < minSamples) continue;

            removeSamplesFor(fenceId);
            return true;
        }
        return false;
    }

    /**
     * Removes every sample of one fence and leaves the other fences' samples in order. It counts
     * the matches first, then removes one per pass, scanning from the start each time; with no
     * matches it returns at once.
     */
    private void removeSamplesFor(long fenceId) {
        // 측정대상 대기값 제거
        int samples = 0;
        for (ZoneRecord r : recentSamples) {
            if (r.getId() != fenceId) continue;
            samples++;
        }

        if (samples == 0) return;

        while (samples > 0) {
            for (int i = 0; i < recentSamples.size(); i++) {
                if (recentSamples.get(i).getId() != fenceId) continue;
                recentSamples.remove(i);
                samples--;
                break;
            }
        }
    }

    ///
    /// 지정중심 위치 모니터링 기동
    ///
    private void startMonitor(Context context) {
        // Reuses the scanner and stops it first, so a restart never leaves two scans running over
        // old and new fence lists.
        if (geofenceMonitor == null) geofenceMonitor = new ProximityScanner(context);
        else geofenceMonitor.stop();

        geofenceMonitor.start(fences);
    }

    /**
     * 위치측정 기동
     */
    private void restart() {
        // Starts activity recognition first, then the BLE proximity scan over the current fences.
        // Location providers are started later, only when movement calls for them.
        startFusedClient();
        startMonitor(context);
    }

    /**
     * 위치측정 중지
     */
    private void stopAll() {
        // Ends activity recognition and the proximity scan only. Location providers already
        // started keep running until their timeout or processLocation stops them.
        stopFusedClient();
        stopMonitor();
    }

    @Nullable
    private DoorInfo findFenceById(long doorId) {
        // Side effect: the matched fence is switched to DISABLE before it is returned. Returns
        // null when no fences are loaded or no door id matches.
        if (fences == null) return null;
        DoorInfo fence = null;
        for (int i = 0; i < fences.size(); i++) {
            if (fences.get(i).getDoorId() != doorId) continue;
            fence = fences.get(i);
            // 모드 변경
            fence.setDoorMode(DoorInfo.DoorMode.DISABLE);
            break;
        }
        return fence;
    }

    private DoorInfo findFenceByName(String name) {
        // Matches the given string against each fence's BLE MAC, skips null entries and, like
        // findFenceById, disables the fence it returns.
        if (fences == null || name == null) return null;
        DoorInfo fence = null;
        for (int i = 0; i < fences.size(); i++) {
            if (fences.get(i) == null) continue;
            if (!fences.get(i).getBleMac().equals(name)) continue;

            fence = fences.get(i);
            // 모드 변경
            fence.setDoorMode(DoorInfo.DoorMode.DISABLE);
            break;
        }
        return fence;
    }

    private String activityName(int type) {
        // Readable label for an activity type; types not listed give "none".
        String name = "none";
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                name = "In Vehicle";
                break;
            case DetectedActivity.ON_BICYCLE:
                name = "On Bicycle";
                break;
            case DetectedActivity.ON_FOOT:
                name = "On Foot";
                break;
            case DetectedActivity.RUNNING:
                name = "Running";
                break;
            case DetectedActivity.STILL:
                name = "Still";
                break;
            case DetectedActivity.TILTING:
                name = "Tilting";
                break;
            case DetectedActivity.UNKNOWN:
                name = "Unknown";
                break;
            case DetectedActivity.WALKING:
                name = "Walking";
                break;
        }
        return name;
    }

    private long calcRetryDelay(ActivityData activityData) {
        // Estimates how long, in seconds, the user needs to reach the nearest fence. Assumed
        // speeds are 120 km/h in a vehicle, 50 km/h on a bicycle or running, and 30 km/h
        // otherwise, including walking. Example: nearest fence 2000 m away on foot gives 2/30*3600
        // = 240 s; in a vehicle it gives 60 s. The fence list must not be empty, which
        // isRefreshDue checks first.
        long secDelay = 0;
        float avgSpeedKph = 30;
        switch (activityData.getType()) {
            case DetectedActivity.IN_VEHICLE:
                avgSpeedKph = 120;
                break;
            case DetectedActivity.ON_BICYCLE:
            case DetectedActivity.RUNNING:
                avgSpeedKph = 50;
                break;
            default:
                break;
        }
        // 가장 가까운 근접등록기준 거리
        float distance = fences.get(0).getDistance();
        for (DoorInfo fence : fences) {
            if (distance > fence.getDistance()) {
                distance = fence.getDistance();
            }
        }

        secDelay = Math.round((distance / 1000) / avgSpeedKph * 3600);
        return secDelay;
    }

    private long lastFixTime() {
        // Uses the first fence's last accepted fix as the time of the last location. With no fix
        // yet it returns the current time, so the elapsed time works out to about zero.
        DoorInfo doorInfo = fences.get(0);
        // 위치값이 없는 경우
        if (doorInfo.loadLastLocation() == null) {
            return System.currentTimeMillis();
        }
        return doorInfo.loadLastLocation().getTime();
    }

    private List<DoorInfo> buildFences(List<PermissionRelatedDataModel> models) {
        // Keeps only doors whose smart-open setting is enabled, so disabled doors never become
        // fences.
        List<DoorInfo> doors = new ArrayList<>();

        for (PermissionRelatedDataModel door : models) {
            DeviceSettings userPref = UserPrefs.getInstance(context).getDoorSmartOpenConfig(door.getDoorId());
            if (!userPref.isEnabled()) continue;

            DoorInfo fence = new DoorInfo();
            fence.initFromPermissionWithSettings(context, door, userPref);
            doors.add(fence);
        }

        return doors;
    }

    private boolean isRefreshDue(ActivityData activityData) {
        // Decides whether a location burst is worth starting. It returns false with no fences or
        // with activity confidence under 10. It returns true once 600 s have passed since the last
        // fix, or once the elapsed time reaches the travel estimate. Example: last fix 300 s ago,
        // walking, nearest fence 2000 m (estimate 240 s) gives true; 100 s ago gives false.
        if (fences == null || fences.size() <= 0) return false;

        final int recognizedAccuracy = 10; // 10%
        final int refreshLimit = 10 * 60; // 10분
        if (activityData.getConfidence() < recognizedAccuracy) return false;
        // 마지막 위치수신 후 지난 시간
        float elapsedSec = ((System.currentTimeMillis() - lastFixTime()) / 1000.0f);
        if (Math.round(elapsedSec) >= refreshLimit) return true;

        // 활동상태에 따른 새로고침 필요여부 판단
        long secDelay = calcRetryDelay(activityData);
        if (Math.round(elapsedSec) >= secDelay) return true;

        return false;
    }

    private boolean isDoorUsable(PermissionRelatedDataModel door) {
        // The checks run in order and the first failure decides: null door, no network, temporary
        // user, stopped permission, then time restriction. Only that failure's message is logged.
        boolean enabled = true;

        String logMsg = "";

        if (door == null) {
            logMsg = "return = false door = null";
            enabled = false;
        } else if (!EvsaToUtils.isNetworkConnected(context)) {
            logMsg = "return = false networkActivate = false";
            enabled = false;
        } else if (isTempUser(door)) {
            logMsg = "return = false tempUser = false";
            enabled = false;
        } else if (isStopped(door)) {
            logMsg = "return = false stopUser = true";
            enabled = false;
        } else if (isOutsideRestrictTime(door)) {
            logMsg = "return = false restrictTime = true";
            enabled = false;
        }

        if (!enabled) AppLogger.log(context, logMsg);

        return enabled;
    }

    private boolean notifiedGps = false;
    /**
     * Returns true while GPS is disabled. The notification is posted once and not repeated until
     * GPS comes back on, at which point it is cancelled and the flag reset. The cancel call runs
     * on every check while GPS is on.
     */
    private boolean checkLocationSettings() {
        if (EvsaToUtils.isGpsDisabled(context)) {
            String message = context.getString(R.string.notification_gps_ble_msg);
            if (!notifiedGps) {
                StatusNotifier.getInstance(context).notifyLocation(message);
                notifiedGps = true;
            }
            return true;
        }

        StatusNotifier.getInstance(context).cancelLocationNotification();
        notifiedGps = false;
        return false;
    }

    private boolean isOutsideRestrictTime(PermissionRelatedDataModel doorData) {
        // When automatic date and time is off the door counts as restricted, since the device
        // clock cannot be relied on. An exception while reading the setting is printed and the
        // checks go on.
        try {
            // 자동 날짜/시간이 꺼져 있으면 제한시간으로 판정
            int isAutoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
            int isAutoTimeZone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);

            if (isAutoTime == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (doorData == null) {
            return true;
        }

        // Only GUEST and TEMP_USER are time-limited; every other user type falls through to false,
        // meaning not restricted.
        UserType userType = UserType.getType(doorData.getUserType());

        // 기간제, 시간제 사용자의 권한인 경우 해당 허용 시간을 체크
        // 시작일자, 종료일자, 시작시간, 종료시간, 요일입력으로 제한시간에 대한 접근가능여부에 대한 판별
        // 규칙(Rule)의 최소 단위는 설정의 분 단위로 한다
        boolean restrictTime = false;
        switch (userType) {
            // Dates compare as yyyyMMdd integers and times of day as HHmm integers, with inclusive
            // bounds. Example: allowed window 0900 to 1800 with the time now 1805 gives 1805 >
            // 1800, so restricted. The access-week string must hold "1" at position dayOfWeek - 1.
            case GUEST: { // 기간제
                String periodFrom = EvsaToUtils.formatMillis(doorData.getPeriodFr(), "yyyyMMdd");
                String periodTo = EvsaToUtils.formatMillis(doorData.getPeriodTo(), "yyyyMMdd");
                String allowedStart = EvsaToUtils.getAllowedStartTime(doorData.getAllowedTime());
                String allowedEnd = EvsaToUtils.getAllowedEndTime(doorData.getAllowedTime());
                String accessWeeks = doorData.getAccessWeek();
                String nowDate = EvsaToUtils.formatMillis(System.currentTimeMillis(), "yyyyMMdd");
                String nowTime = EvsaToUtils.formatMillisWithPattern(System.currentTimeMillis(), "HHmm");
                int dayOfWeek = EvsaToUtils.getDayOfWeek();
                int start = Integer.valueOf(periodFrom);
                int end = Integer.valueOf(periodTo);
                int allowedFrom = Integer.valueOf(allowedStart);
                int allowedTo = Integer.valueOf(allowedEnd);
                int today = Integer.valueOf(nowDate);
                int now = Integer.valueOf(nowTime);
                restrictTime = (today < start || today > end) ||
                        (now < allowedFrom || now > allowedTo) ||
                        (!accessWeeks.substring(dayOfWeek - 1, dayOfWeek).equals("1"));
            }
            break;
            // Start and end compare down to the minute as yyyyMMddHHmm values. These have 12
            // digits, which does not fit in an int, so longs are used.
            case TEMP_USER: { // 시간제
                String periodFrom = EvsaToUtils.formatMillis(doorData.getPeriodFr(), "yyyyMMddHHmm");
                String periodTo = EvsaToUtils.formatMillis(doorData.getPeriodTo(), "yyyyMMddHHmm");
                String accessWeeks = doorData.getAccessWeek();
                int dayOfWeek = EvsaToUtils.getDayOfWeek();
                String nowDate = EvsaToUtils.formatMillis(System.currentTimeMillis(), "yyyyMMddHHmm");
                long start = Long.valueOf(periodFrom);
                long end = Long.valueOf(periodTo);
                long now = Long.valueOf(nowDate);
                restrictTime = (now < start || now > end) || (!accessWeeks.substring(dayOfWeek - 1, dayOfWeek).equals("1"));
            }
            break;
            default:
                break;
        }
        return restrictTime;
    }

    private boolean isStopped(PermissionRelatedDataModel doorData) {
        // A permission-stop value of exactly 1 means stopped; any other value means active.
        return doorData.getPermStop() == 1 ? true : false;
    }

    private boolean isTempUser(PermissionRelatedDataModel doorData) {
        if (UserType.getType(doorData.getUserType()) == UserType.TEMP_USER)
            return true;
        else return false;
    }

    // ///////////////////////////////////////////////////////////////////////
    // 이벤트 처리
    // ///////////////////////////////////////////////////////////////////////

    /**
     * 위치값 저장 및 지오펜스 근접여부 판단
     *
     * @param location android.location.Location
     */
    private void onLocation(Location location) {
        // Single entry point for accepted fixes from both location callbacks.
        processLocation(location);
    }

    private void checkIdle() {
        if (pendingEvents == null) return;
        if (recentSamples == null) return;
        // Goes idle only from CONFIRM and only when nothing is waiting in either list; the
        // providers are then stopped.
        if ((pendingEvents.size() == 0) && (recentSamples.size() == 0) && state == TrackingState.CONFIRM) {
            // Idle 상태
            state = TrackingState.CANCEL;

            stopProviders();
        }
    }

    /**
     * Sets the state to NORMAL before starting anything, so a fix arriving right away is processed
     * rather than treated as CANCEL. An unknown provider name starts nothing, but the timeout is
     * posted anyway.
     */
    private void startProvider(String provider) {

        // 상태 = 일반상태
        state = TrackingState.NORMAL;

        lastProvider = provider;

        switch (provider) {
            case gpsProviderName:
                if (gpsMonitor != null) gpsMonitor.start();
                break;
            case fusedProviderName:
                if (fusedMonitor != null) fusedMonitor.start();
                break;
            case networkProviderName:
                if (networkMonitor != null) networkMonitor.start();
                break;
        }

        handler.postDelayed(timeoutTask, timeoutMs);
    }

    /**
     * 문 권한 리스트를 수신하여 저장한다.
     *
     * @param doorId
     */
    private void requestDoorPermission(long doorId) {
        // Asynchronous refresh of all door permissions, used when a fence has no encryption key.
        // On success the whole list is cached, and only the requested door's fence is
        // re-initialised and sent to handleInside. Failure is ignored, so the entry is simply not
        // acted on.
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
        apiServer20.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) result;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> doors = response.getData();
                    // 권한 저장
                    DoorCache.savePermissions(context, doors);

                    for (PermissionRelatedDataModel door : doors) {
                        if (doorId != door.getDoorId()) continue;

                        for (DoorInfo fence : fences) {
                            if (door.getDoorId() != fence.getDoorId()) continue;
                            fence.initFromPermission(context, door);
                            // 근접반응
                            handleInside(fence);
                            break;
                        }
                        break;
                    }
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * The fence list is rebuilt only when hasFenceChanges reports a difference, which avoids
     * endless re-creation. Samples are cleared because they refer to the old fences. Note that
     * hasFenceChanges may already have emptied the list in place when no door is enabled.
     */
    private void applyPermissions(List<PermissionRelatedDataModel> models) {
        if (!hasFenceChanges(context, fences, models)) return;

        fences = buildFences(models);

        clearSamples();
    }

    private void loadFencesFromDb() {
        // Fallback used by start() when the permission cache is empty. It rebuilds the fences in
        // the same list instance from stored records, again skipping doors whose setting is off.
        List<LocationRecord> dbFences = UserPrefs.getInstance(context).getDoorInfoList();

        if (fences == null) fences = new ArrayList<>();
        fences.clear();

        for (LocationRecord dbData : dbFences) {
            DeviceSettings userPref = UserPrefs.getInstance(context).getDoorSmartOpenConfig(dbData.getId());
            if (!userPref.isEnabled()) continue;
            DoorInfo fence = new DoorInfo();
            fence.initFromRecord(context, dbData, userPref);
            fences.add(fence);
        }
    }

    private void saveDoors(List<PermissionRelatedDataModel> models) {
        // Stores the enabled doors for loadFencesFromDb. The record id is taken from the setting's
        // key id, not the door id. Double.valueOf throws NumberFormatException on a non-numeric
        // coordinate string.
        if (models == null) return;

        List<LocationRecord> dbDatas = new ArrayList<>();

        for (PermissionRelatedDataModel door : models) {
            DeviceSettings userPref = UserPrefs.getInstance(context).getDoorSmartOpenConfig(door.getDoorId());
            if (!userPref.isEnabled()) continue;
            LocationRecord dbData = new LocationRecord();

            dbData.setId(userPref.getKeyId());
            dbData.setName(door.getDoorName());
            dbData.setLat(Double.valueOf(door.getLocLat()));
            dbData.setLng(Double.valueOf(door.getLocLong()));

            dbDatas.add(dbData);
        }

        UserPrefs.getInstance(context).saveDoorInfoList(dbDatas);
    }

    /**
     * 활동 인식 시작
     */
    private void startFusedClient() {
        // Lazily creates the tracker with locationListener as its callback, then starts it.
        if (locationClient == null) {
            locationClient = new ActivityRecognitionTracker(context, locationListener);
        }

        locationClient.start();
    }

    private void delayedStart(final String provider) {
        // Waits one second on the main looper before starting the provider, and then runs on that
        // looper whatever thread called it.
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startProvider(provider);
                    }
                }, 1000);
    }

    private void switchProvider(String provider, TrackingState targetState) {
        // When a login is needed the app's first screen is opened instead and no tracking starts.
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
        if (AppStateUtils.isLoginRequired()) {
            Intent intent = new Intent(context, FirstActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        if (geofenceMonitor != null) geofenceMonitor.startWifiScan();

        // This value holds only until the delayed start, because startProvider always sets NORMAL.
        state = targetState;

        delayedStart(provider);
    }

    private void stopFusedClient() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * Entry action for a fence that is inside its radius. If the cached permission passes
     * isDoorUsable, it notifies, starts the smart-key action and sets ACTIVATE. In every case the
     * fence ends in INGRESS, so shouldNotify blocks a second attempt until the fence leaves or
     * requestDoor resets it.
     */
    private void handleInside(DoorInfo fence) {
        // 디바이스 동작 시작
        PermissionRelatedDataModel door = DoorCache.getPermissionByDoorId(fence.getDoorId());
        if (door != null) {
            // 문 사용가능여부확인
            if (isDoorUsable(door)) {
                // 진입 알림
                notifyEntry(fence);
                // 근접 시작
                DeviceSettings userPref = UserPrefs.getInstance(context).getDoorSmartOpenConfig(fence.getDoorId());
                SmartEvsaToAction.startSmartKey(context, door, userPref);
                // 모드 전환
                fence.setDoorMode(DoorInfo.DoorMode.ACTIVATE);
                // 상태 전환
                fence.setState(DoorState.INGRESS);
                return;
            }
        }

        // 모드 전환
        fence.setDoorMode(DoorInfo.DoorMode.NORMAL);
        // 상태 전환
        fence.setState(DoorState.INGRESS);
    }

    /**
     * Removes every pending timeout before stopping the three providers, so a stale timeout cannot
     * fire on a provider started later.
     */
    private void stopProviders() {
        handler.removeCallbacks(timeoutTask);
        if (fusedMonitor != null) fusedMonitor.stop();
        if (gpsMonitor != null) gpsMonitor.stop();
        if (networkMonitor != null) networkMonitor.stop();
    }

    // ///////////////////////////////////////////////////////////////////////
    // 내부 함수
    // ///////////////////////////////////////////////////////////////////////

    /**
     * 지도 정보 위치정보가 동일할때 false 반환하여 무한 재생성 되지 않게 처리
     * @param context
     * @param oldFenceList
     * @param newfenceList
     * @return
     */
    private boolean hasFenceChanges(Context context, List<DoorInfo> oldFenceList, List<PermissionRelatedDataModel> newfenceList) {

        // When the new list is null or holds no enabled doors, the passed list is cleared in place
        // and no change is reported; if it was the fences field, that leaves it empty. A different
        // count means a change. With equal counts, a change is reported when a new door id is missing from the old list,
        // or when a shared door differs in coordinates, open mode, retry count, delay, timeout or
        // magic-touch flag. Coordinates are compared exactly.
        if (oldFenceList == null) {
            // Reassigning the parameter does not touch the fences field; a null field stays null.
            oldFenceList = new ArrayList<>();
        }

        if (newfenceList == null) {
            oldFenceList.clear();
            return false;
        }

        List<DoorInfo> newFences = new ArrayList<>();
        for (PermissionRelatedDataModel door : newfenceList) {
            DeviceSettings userPref = UserPrefs.getInstance(this.context).getDoorSmartOpenConfig(door.getDoorId());
            if (!userPref.isEnabled()) continue;
            DoorInfo fence = new DoorInfo();
            fence.initFromPermissionWithSettings(context, door, userPref);
            newFences.add(fence);
        }

        // 아이템 객체가 존재하지 않을때 false 반환. (즉 변경사항이 없으므로 재생성 안함)
        if (newFences.size() == 0) {
            oldFenceList.clear();
            return false;
        }

        // 리스트 사이즈가 다를때는 true (즉 변경사항이 있으므로 재생성 함)
        if (newFences.size() != oldFenceList.size()) {
            return true;
        }

        // Example: old ids {1, 2} and new ids {1, 3} have the same size, but door 3 is missing
        // from the old list, so the method returns true. Same ids with door 2's open mode changed
        // from 100 to 150 also returns true.
        boolean hasFoundFence = false;
        boolean hasModifiedFence = false;
        for (DoorInfo newFence : newFences) {
            hasFoundFence = false;
            for (DoorInfo oldFence : oldFenceList) {
                if (newFence.getDoorId() == oldFence.getDoorId()) {
                    hasFoundFence = true;

                    // 값이 변경된 경우 재생성 대상으로 표시
                    if (newFence.getLat() != oldFence.getLat() ||
                        newFence.getLng() != oldFence.getLng() ||
                        newFence.getOpenMode() != oldFence.getOpenMode() ||
                        newFence.getRetryCount() != oldFence.getRetryCount() ||
                        newFence.getDelay() != oldFence.getDelay() ||
                        newFence.getTimeout() != oldFence.getTimeout() ||
                        newFence.isMagicTouch() != oldFence.isMagicTouch()) {
                        hasModifiedFence = true;
                    }
                }
            }
            // Returns as soon as one new door has no old counterpart.
            if (!hasFoundFence) return true;
        }

        if (!hasFoundFence || hasModifiedFence) return true;
        return false;
    }

    /**
     * Stops one provider by name without touching the timeout. The timeout runnable uses this with
     * lastProvider.
     */
    private void stopProvider(String provider) {
        switch (provider) {
            case gpsProviderName:
                if (gpsMonitor != null) gpsMonitor.stop();
                break;
            case fusedProviderName:
                if (fusedMonitor != null) fusedMonitor.stop();
                break;
            case networkProviderName:
                if (networkMonitor != null) networkMonitor.stop();
                break;
        }
    }


    /**
     * 위치값으로 지오펜스 진입/이탈을 판정한다.
     *
     * @param fence
     */
    private void checkFence(Location location, DoorInfo fence) {
        // 마지막 위치정보 갱신
        if (!updateLastLocation(location, fence)) {
            // 갱신되지 않은 값. 미처리
            return;
        }

        // 현재 위치에서 설정된 지오펜스까지의 거리
        if (isWithinRadius(location, fence)) {
            // 반경내 판정: 일반열림/자동열림
            if (shouldNotify(fence)) {
                // 진입 유틸 실행여부
                if (geofenceMonitor.isNearby(fence.getBleMac())) {
                    // 위치기기 신호 인식됨
                    fence.setState(DoorState.INGRESS);
                } else {
                    // 근접반응
                    handleFenceEntry(fence);
                }
            }
            // 측정대상 대기값 제거
            removeSamplesFor(fence.getDoorId());

            // Returning here skips the exit path, so a fence that is inside never gets an outside
            // sample from this fix.
            return;
        }
        // 반경밖
        pending = false;

        // 이탈판정여부
        if (recordExit(location, fence)) {
            // Exit is confirmed only after five outside samples, so one inaccurate fix does not
            // end the proximity state.
            markEgress(fence);
        }
    }

    /**
     * 진입 상태 기록(로컬) 후 사용자 알림
     *
     * @param fence DoorInfo
     */
    private void notifyEntry(DoorInfo fence) {
        // One timestamp serves the message, the last access time and the notification, so all
        // three match.
        Date logDateTime = Calendar.getInstance().getTime();
        // 출입이벤트 메시지 생성
        String message = String.format(Locale.getDefault(), context.getResources().getString(R.string.smart_evsato_radius_in_msg),
                EvsaToUtils.formatDateTime(logDateTime), fence.getName());

        fence.setLastAccessTime(logDateTime.getTime());
        // 상태값 설정
        fence.setStatus(message);
        // 반경 진입 알림
        NotificationHelper.getInstance(context).showEvent(NotificationCodes.RADIUS_IN, fence);
    }

    /**
     * 반경이탈기록(로컬) 후 사용자 알림
     *
     * @param fence DoorInfo
     */
    private void notifyExit(DoorInfo fence) {
        // Same order as notifyEntry, with the exit message and the RADIUS_OUT code.
        Date logDateTime = Calendar.getInstance().getTime();
        // 출입이벤트 메시지 생성
        String message = String.format(Locale.getDefault(), context.getResources().getString(R.string.smart_evsato_radius_out_msg),
                EvsaToUtils.formatDateTime(logDateTime), fence.getName());

        fence.setLastAccessTime(logDateTime.getTime());
        // 상태값 설정
        fence.setStatus(message);

        // 반경 이탈 알림
        NotificationHelper.getInstance(context).showEvent(NotificationCodes.RADIUS_OUT, fence);
    }

    /**
     * 지오펜스 근접반응 처리
     *
     * @param fence
     */
    private void handleFenceEntry(DoorInfo fence) {
        // A missing or empty key defers entry until the permission refresh in
        // requestDoorPermission finishes; handleInside then runs from that callback.
        String encryptionKey = fence.getEKey();
        // encryption Key가 없는 경우 권한 정보를 다시 요청
        if (encryptionKey == null || encryptionKey.equals("")) {
            requestDoorPermission(fence.getDoorId());
        } else {
            // 근접반응
            handleInside(fence);
        }
    }

    private void processLocation(Location location) {
        // Nothing is processed before start() has loaded fences.
        if (fences == null) return;
        // 활성화된 지오펜스 갱신
        for (DoorInfo fence : fences) {
            checkFence(location, fence);
        }

        // Any sample left after all fences were checked means an exit is unconfirmed, so tracking
        // continues. Otherwise the providers stop at once and the state becomes CANCEL, which
        // makes late fixes stop their provider.
        if (recentSamples.size() > 0) {
            // 측정중인값 존재시
            state = TrackingState.CONFIRM;
        } else {
            stopProviders();

            state = TrackingState.CANCEL;
        }
    }

    private boolean hasItems(List<DoorInfo> fences) {
        if (fences == null) return false;

        return (fences.size() > 0) ? true : false;
    }

    /**
     * 반경밖 판정
     * 측정값을 기록하고, 동일 지오펜스에서 기준거리 밖 측정이 5회 이상이면 이탈처리
     *
     * @param fence
     * @return
     */
    private boolean recordExit(Location location, DoorInfo fence) {
        // 반경이탈
        DoorState state = fence.loadState();
        // Fences already in EGRESS, or still in START, move to EGRESS without a sample or
        // notification. That is how START fences leave quietly.
        if (state == DoorState.EGRESS || fence.loadState() == DoorState.START) {
            fence.setState(DoorState.EGRESS);
            return false;
        }

        // 거리계산구간
        float distance = location.distanceTo(fence.getLocation());

        /*
         * 측정대상값 추가
         */
        long timestamp = location.getTime();
        // At most one sample per fence per accepted fix, timestamped with the fix time rather than
        // the processing time.
        ZoneRecord s = new ZoneRecord(
                fence.getDoorId(),
                fence.getName(),
                distance,
                timestamp
        );
        // 리스트에 추가
        recentSamples.add(s);

        /*
         *  지오펜스 모드에 따른 이탈판정
         */
        return fence.isMagicTouch()
                ? isConfirmedOutside(fence.getDoorId(), fence.getDelay())
                : isConfirmedOutside(fence.getDoorId(), fence.getOpenMode());
    }

    /**
     * 반경내 판정
     * 자동열림 활성, 시작/진입 상태, 유예 중이 아닌 경우에만 진입 처리한다.
     *
     * @param fence
     * @return
     */
    private boolean shouldNotify(DoorInfo fence) {
        // An entry fires only when the fence is not already active, not in START or INGRESS, and
        // no suppression is pending. Any blocked case clears pending and marks the fence INGRESS,
        // so START fences also pass into INGRESS without a notification.
        if (fence.getDoorMode() != DoorInfo.DoorMode.ACTIVATE
                && fence.loadState() != DoorState.START
                && fence.loadState() != DoorState.INGRESS
                && !pending) {
            return true;
        }

        pending = false;
        fence.setState(DoorState.INGRESS);
        return false;
    }

    private void clearSamples() {
        // Null checks allow calls whatever state the lists are in; the constructor creates both
        // lists.
        if (pendingEvents != null) pendingEvents.clear();
        if (recentSamples != null) recentSamples.clear();
    }

    private void removeSamples(long doorId) {
        // 측정대상 대기값 제거
        removeSamplesFor(doorId);
    }

    private boolean updateLastLocation(Location location, DoorInfo fence) {
        // Only a newer fix whose coordinates differ from the fence point used for distance checks
        // is accepted. An older or same-time fix is rejected, so a fence is not judged twice on
        // the same data.
        if (fence.loadLastLocation() == null) {
            // 신규
            fence.setLastLocation(location);
            return true;
        }

        if ((location.getTime() > fence.loadLastLocation().getTime())
                && (
                (location.getLatitude() != fence.getLocation().getLatitude()) ||
                        (location.getLongitude() != fence.getLocation().getLongitude())
        )
                ) {
            fence.setLastLocation(location);
            return true;
        }

        // If the stored fix is timestamped in the future, for example after the device clock was
        // moved back, it is cleared so the next fix is accepted as a new one.
        long elapsed = System.currentTimeMillis() - fence.loadLastLocation().getTime();
        if (elapsed < 0) {
            // 마지막 수신시간이 미래이면 값을 초기화한다.
            fence.setLastLocation(null);
        }

        return false;
    }

    // ///////////////////////////////////////////////////////////////////////
    // 공개 함수
    // ///////////////////////////////////////////////////////////////////////

    /**
     * 해제 처리
     */
    public void destroy() {
        // stopAll does not stop the location providers, so they are stopped here and their
        // references dropped.
        stopAll();
        if (gpsMonitor != null) {
            gpsMonitor.stop();
            gpsMonitor = null;
        }
        if (fusedMonitor != null) {
            fusedMonitor.stop();
            fusedMonitor = null;
        }
    }

    /**
     * 활동 인식 결과처리
     *
     * @param activityData 결과 데이터
     */
    public void onFusedUpdate(ActivityData activityData) {
        // Movement reports are ignored while the app is in the foreground. Otherwise the same
        // rules as locationListener apply, minus the GPS-setting check.
        if (BaseApplication.getInstance().isInForeground()) {
            return;
        }

        switch (activityData.getType()) {
            case DetectedActivity.IN_VEHICLE:
            case DetectedActivity.ON_BICYCLE:
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
            case DetectedActivity.RUNNING:

                if (isRefreshDue(activityData)) {
                    switchProvider(fusedProviderName, TrackingState.NORMAL);
                } else {
                    pending = false;
                }
                break;
            default:
                break;
        }
    }

    public boolean isIdle() {
        // True before start() has run and whenever no enabled door is loaded.
        return (fences == null || fences.isEmpty());
    }


    /**
     * 이벤트 처리
     *
     * @param eventType: 이벤트유형
     * @param param
     */
    @Override
    public void onEvent(int eventType, Object param) {
        // The smart-open and magic-touch result codes carry the door's BLE MAC string as param;
        // any other type makes the cast throw. An unknown MAC returns without a notification.
        switch (eventType) {
            case NotificationCodes.SMART_OPEN:
            case NotificationCodes.SMART_OPEN_CANCEL:
            case NotificationCodes.SMART_OPEN_FAIL:
            case NotificationCodes.MAGIC_TOUCH_OPEN:
            case NotificationCodes.MAGIC_TOUCH_CANCEL:
            case NotificationCodes.MAGIC_TOUCH_FAIL:
                DoorInfo fence = findFenceByName((String) param);

                if (fence == null) return;
                // 마지막 접근 시간 변경
                long lastAccessTime = System.currentTimeMillis();
                // The fence is marked INGRESS and disabled, so continued presence at the same door
                // does not start another action.
                fence.setLastAccessTime(lastAccessTime);

                // 동작핸들 취소
                SmartEvsaToAction.cancelSmartKey(DoorCache.getPermissionByDoorId(fence.getDoorId()));
                // 모드 전환
                fence.setState(DoorState.INGRESS);
                fence.setDoorMode(DoorInfo.DoorMode.DISABLE);

                UserPrefs.getInstance(context).setLastViewDoorId(fence.getDoorId());
                removeSamples(fence.getDoorId());

                String actionMsg = "";
                switch (eventType) {
                    case NotificationCodes.SMART_OPEN:
                        actionMsg = context.getResources().getString(R.string.smart_evsato_process_smart_open_msg1);
                        break;
                    case NotificationCodes.SMART_OPEN_CANCEL:
                        actionMsg = context.getResources().getString(R.string.smart_evsato_process_smart_open_msg2);
                        break;
                    case NotificationCodes.SMART_OPEN_FAIL:
                        actionMsg = context.getResources().getString(R.string.smart_evsato_process_smart_open_msg3);
                        break;
                    case NotificationCodes.MAGIC_TOUCH_OPEN:
                        actionMsg = context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg1);
                        break;
                    case NotificationCodes.MAGIC_TOUCH_CANCEL:
                        actionMsg = context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg2);
                        break;
                    case NotificationCodes.MAGIC_TOUCH_FAIL:
                        actionMsg = context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg3);
                        break;
                }
                // Status line built as "[time]'door name' result message".
                fence.setStatus(String.format("[%s]'%s' %s", EvsaToUtils.formatDateTimeMillis(lastAccessTime), fence.getName(), actionMsg));

                NotificationHelper.getInstance(context).showEvent(eventType, fence);
                break;
            case 206:
                // Code 206 gives the same INGRESS/DISABLE reset and sample removal, without
                // updating the access time or notifying.
                fence = findFenceByName((String) param);
                if (fence == null) return;

                fence.setState(DoorState.INGRESS);
                fence.setDoorMode(DoorInfo.DoorMode.DISABLE);

                UserPrefs.getInstance(context).setLastViewDoorId(fence.getDoorId());
                removeSamples(fence.getDoorId());

                break;
            default:
                // 기본 이벤트 유형은 알림처리
                NotificationHelper.getInstance(context).showEvent(eventType, param);
                break;
        }
    }

    public boolean disableFence(long doorId) {
        // Returns false when the id is unknown. The lookup itself already disables the fence.
        DoorInfo fence = findFenceById(doorId);
        if (fence == null) return false;

        fence.setDoorMode(DoorInfo.DoorMode.DISABLE);

        SmartEvsaToAction.cancelSmartKey(DoorCache.getPermissionByDoorId(doorId));
        return true;
    }

    public void pause() {
        // Disables every fence and cancels its action before stopping activity recognition and
        // scanning. Location providers already started are left to their timeout.
        if (fences == null) return;

        // 모드 전환
        for (DoorInfo fence : fences) {
            fence.setDoorMode(DoorInfo.DoorMode.DISABLE);
            // 동작핸들 취소
            SmartEvsaToAction.cancelSmartKey(DoorCache.getPermissionByDoorId(fence.getDoorId()));
        }

        stopAll();
    }

    /**
     * 이벤트 유예 처리
     *
     * @param value 유예시작/해제
     */
    public void setBootCompleted(boolean value) {
        // While true, the next in-radius result for a fence is absorbed by shouldNotify instead of
        // firing an entry.
        pending = value;
    }

    /**
     * 푸시 메시지 수신 시 해당 도어를 비활성화하고 마지막 동작 시간을 설정한다.
     *
     * @param pushMessage
     */
    public boolean onControlDoor(PushMessage pushMessage) {
        // 대상 반경정보
        DoorInfo matchedFence = findFenceById(pushMessage.getDoorId());
        // Returns false when no loaded fence has this door id; the lookup disables a matched
        // fence.
        if (matchedFence == null) return false;

        // 동작상태 변경
        matchedFence.setDoorMode(DoorInfo.DoorMode.DISABLE);

        // 메시지 시간을 마지막 동작 시간으로 설정한다.
        String bleMac = matchedFence.getBleMac();
        // The local variable hides the field of the same name; only the push message time is
        // recorded, against the door's BLE MAC.
        long lastEventTime = pushMessage.getMsgTime().getTime();

        SmartEvsaToAction.setLastActionTime(context, bleMac, lastEventTime);

        return true;
    }

    public void start() {
        // 퍼미션 정보 확인
        List<PermissionRelatedDataModel> changedPerm = DoorCache.getPermissions();
        // The cached permissions are written to storage and applied when present. Otherwise the
        // fences come from the copy stored by an earlier saveDoors.
        if (changedPerm != null) {
            // 전체 퍼미션 저장
            saveDoors(changedPerm);
            // 퍼미션 리스트 변경여부 확인후 처리
            applyPermissions(changedPerm);
        } else {
            // 저장된 퍼미션 정보 로드
            loadFencesFromDb();
        }

        // Monitoring always restarts from a stopped state, so repeated start() calls do not stack
        // scanners or trackers.
        if (hasItems(fences)) {
            stopAll();
            restart();
        } else stopAll();
    }

    public void requestDoor(long doorId) {
        if (fences == null) return;

        // Each visited fence is first set to START. With doorId -1 every fence is reset to NORMAL.
        // Otherwise only the matching fence is reset, and the loop stops there. Example: fences
        // [A, B, C] with B requested leaves A in START, B NORMAL and C unchanged.
        for (DoorInfo fence : fences) {
            fence.setState(DoorState.START);
            if (doorId == -1) {
                fence.setDoorMode(DoorInfo.DoorMode.NORMAL);
                fence.setState(DoorState.NORMAL);
            } else {
                if (fence.getDoorId() == doorId) {
                    fence.setDoorMode(DoorInfo.DoorMode.NORMAL);
                    fence.setState(DoorState.NORMAL);
                    break;
                }
            }
        }

        // Starts a fused-location burst straight away without waiting for a movement report.
        switchProvider(fusedProviderName, TrackingState.NORMAL);
    }


    // ///////////////////////////////////////////////////////////////////////
    // 정확도 관련
    // ///////////////////////////////////////////////////////////////////////

    private boolean isAccuracyExceeded(int historyCount, float totalPrecision, float threshold) {
        // A count of zero is treated as one to avoid dividing by zero. Example: total precision
        // 300 over 2 fixes averages 150, which exceeds a threshold of 100, so the result is true.
        if (historyCount == 0) historyCount = 1;
        float averagePrecision = (totalPrecision / historyCount);
        return !(averagePrecision <= threshold);
    }
}
