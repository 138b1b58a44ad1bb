/*
 * Runs as an Android service that keeps the signed-in user's door permissions in step with the
 * server, turns push messages into cache, widget and session changes, and drives the door widgets
 * in the notification bar plus a home-screen widget receiver. Server work runs as a callback
 * chain: registerDeviceToken sends device info, then loadMyUserInfo, then loadNfcId, and on an NFC
 * failure loadDoorPermissions; a non-empty permission list reloads the widgets, starts the
 * geofence scanner and calls loadAppConfig, which leads back to registerDeviceToken.
 * Notification-widget button intents reach dispatchWidgetIntent, which picks one of three handlers
 * by the stored widget type. Each handler keeps its own DoorItem list and controller and moves
 * doors through LOCK, Opening and OPEN, and a delayed intent returns them to LOCK. Clients bind
 * through LocalBinder, may register a ServiceListener for permission and bridge results, and call
 * the public methods directly.
 */
package com.quavolio.evsato.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.WidgetRefreshThread;
import com.quavolio.evsato.activity.FirstActivity;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.cache.AuthSession;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.data.settings.SensitivityLevel;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.quavolio.evsato.doorwidget.WidgetDoorLock;
import com.quavolio.evsato.notification.DoorItem;
import com.quavolio.evsato.notification.DoorLockState;
import com.quavolio.evsato.notification.LastDoorWidgetNotification;
import com.quavolio.evsato.notification.NotifyWidget;
import com.quavolio.evsato.notification.ServiceNotifier;
import com.quavolio.evsato.service.activitylog.ActivityLogSender;
import com.quavolio.evsato.service.device.EventCallback;
import com.quavolio.evsato.service.device.GeofenceManager;
import com.quavolio.evsato.service.device.model.LocationRecord;
import com.quavolio.evsato.service.notification.NotificationCodes;
import com.quavolio.evsato.service.notification.NotificationHelper;
import com.quavolio.evsato.service.command.MessageType;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.receiver.BootReceiver;
import com.quavolio.evsato.service.receiver.GpsBleCheckReceiver;
import com.quavolio.evsato.util.AppStateUtils;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.DoorState;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.data.PushTestData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.AppConfigModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.ArrayList;
import java.util.List;

public class KService extends Service {

    /**
     * Number of clients currently bound: onBind adds one, onUnbind subtracts one, and onCreate
     * starts it at zero.
     */
    private int bindCount = 0;

    private long lastDoorId;

    /**
     * Holds the GeofenceManager once startBleService or requestDoorBle creates one;
     * setEventCallback is the only writer.
     */
    private EventCallback eventCallback;

    /**
     * One binder is shared by every bind call, so all clients reach the same service instance
     * through getService.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Callback of a bound client. When set, it receives onRequest for added, updated, removed and
     * activated permissions and onResponse for bridge push types. Its presence alone also makes
     * isServiceNotNeeded keep the service alive. Null means no client wants these events.
     */
    private ServiceListener listener;

    /**
     * Activity log sender. It is built on first use by handleDoorAction or syncDoorKeys with the
     * user id known at that moment, and later calls reuse this instance without passing a new user
     * id.
     */
    private ActivityLogSender keyManager;

    /**
     * Binder for clients in the same process: getService hands back the running instance, so
     * clients can call its public methods directly instead of exchanging messages.
     */
    public class LocalBinder extends Binder {
        public KService getService() {
            return KService.this;
        }
    }

    /**
     * Captured when the instance is constructed, before the constructor replaces the process
     * default, so crashHandler can pass errors on to whatever handler was installed earlier.
     */
    private final Thread.UncaughtExceptionHandler defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Forwards every uncaught exception unchanged to the captured earlier handler, so the process
     * keeps its previous crash behaviour.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = (t, e) -> {
        defaultCrashHandler.uncaughtException(t, e);
    };

    /**
     * Installs crashHandler as the default handler for all threads of the process each time an
     * instance is created.
     */
    public KService() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * Converts one door's server config into DeviceSettings, or returns null for a null config.
     * Flags use 1 for on, so any other value counts as off. Smart-open range, duration,
     * sensitivity and notify go to distance, delay, sensitivity and autoLock. The magic touch
     * range, duration, sensitivity and notify go to maxDistance, openWaitTime, magicSensitivity
     * and keepAlive.
     */
    private DeviceSettings buildDoorConfig(AppConfigForDoorModel appConfig) {
        if (appConfig == null) {
            return null;
        }
        OperationMode mode = OperationMode.NONE;
        // Magic touch is tested second, so it overrides smart open. With both flags at 1 the mode
        // is MAGIC_TOUCH, with only smart open at 1 it is SMART_OPEN, and with neither it stays
        // NONE.
        if (appConfig.getUseSmartOpen() == 1) {
            mode = OperationMode.SMART_OPEN;
        }
        if (appConfig.getUseMagicTouch() == 1) {
            mode = OperationMode.MAGIC_TOUCH;
        }
        int smartOpenSensitivity = appConfig.getSmartOpenSensitivity();
        boolean socNotify = appConfig.getSmartOpenNotify() == 1;
        int magicTouchSensitivity = appConfig.getMagicTouchSensitivity();
        boolean mtNotify = appConfig.getMagicTouchNotify() == 1;

        DeviceSettings settings = new DeviceSettings();
        settings.setKeyId(appConfig.getDoorId());
        settings.setOperationMode(mode);
        settings.setDistance(appConfig.getSmartOpenRage());
        settings.setDelay(appConfig.getSmartOpenDuration());
        // Both sensitivity codes pass through toSensitivity, so any value other than 10, 20, 30,
        // 40 or 50 is stored as NORMAL.
        settings.setSensitivity(toSensitivity(smartOpenSensitivity));
        settings.setAutoLock(socNotify);
        settings.setMaxDistance(appConfig.getMagicTouchRange());
        settings.setOpenWaitTime(appConfig.getMagicTouchDuration());
        settings.setMagicSensitivity(toSensitivity(magicTouchSensitivity));
        settings.setKeepAlive(mtNotify);

        return settings;
    }


    /**
     * Arms a one-shot wake-up alarm 15 seconds from now that broadcasts the restart action to
     * BootReceiver. Request code 0 with the same explicit intent yields the same PendingIntent, so
     * a second call replaces the pending alarm rather than adding another. Returns quietly if the
     * alarm service is unavailable.
     */
    private void scheduleRestart() {
        Intent intent = new Intent(getApplicationContext(), BootReceiver.class);
        intent.setAction("ACTION.Restart.EvsaToService");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze. From API 19,
        // plain set became inexact, so setExact is used there. Older releases treat set as exact.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (15 * 1000), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (15 * 1000), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (15 * 1000), pendingIntent);
        }
    }


    /**
     * Writes one activity-log entry for the door whose BLE MAC is given. The entry uses that
     * permission's user, door id, door name and MAC, plus the device locale language. Temporary
     * users are logged with user id -1. If isValidLogParams rejects the action or MAC, a debug
     * message is sent but the entry is still inserted. If no permission matches the MAC, or any
     * call throws, the exception is caught and nothing is logged.
     */
    private void handleDoorAction(final String mac, int action, final String actionId) {
        try {
            PermissionRelatedDataModel keyOut = DoorCache.getPermissionByBleMac(mac);
            long userId = keyOut.getUserId();
            String userName = keyOut.getUserName();
            if (keyOut.getUserType() == UserType.getValue(UserType.TEMP_USER)) {
                userId = -1;
            }
            if (keyManager == null) {
                keyManager = ActivityLogSender.getInstance(getApplicationContext(), userId);
            }
            long doorId = keyOut.getDoorId();
            String doorIdUrl = keyOut.getDoorName();
            String doorMac = keyOut.getBleMacSrc();
            String appUid = EvsaToUtils.getLocaleLanguage(getApplicationContext());
            if (!keyManager.isValidLogParams(action, doorMac)) {
                SmartEvsaToAction.sendDebugMessage(this, userId, "KService parameterCheck  action:" + action + " mtMac:" + doorMac);
            }
            keyManager.insertActivityLog(userId, userName, actionId, action, doorId, doorIdUrl, doorMac, appUid);
        } catch (Exception e) {
        }
    }

    /**
     * Notification widget state for widget type 0: the controller drawing the list, the DoorItem
     * list it draws, and the current page. The page starts at 1 and is reset to 1 by each reload
     * command.
     */
    LastDoorWidgetNotification normalDoorController = null;
    List<DoorItem> normalDoors = null;
    int normalPageIndex = 1;

    /**
     * Rebuilds the type 0 widget from DoorCache. The old controller is cancelled and dropped
     * before anything else, so an empty cache leaves none behind. Otherwise each cached permission
     * becomes a DoorItem carrying its list position and LOCK state, and a new controller is
     * created at the given page with the stored colour type. With an empty cache every controller
     * is stopped and the list becomes null, which later open or lock intents treat as no doors.
     */
    private void reloadNormalDoors(int pageIndex) {
        if (normalDoorController != null) {
            normalDoorController.cancel();
            normalDoorController = null;
        }
        if (DoorCache.isEmpty()) {
            stopAllControllers();
            normalDoors = null;
            return;
        }
        // The list object is reused across reloads and only cleared, so the new controller
        // receives the same instance.
        if (normalDoors == null) {
            normalDoors = new ArrayList<>();
        }
        normalDoors.clear();
        List<PermissionRelatedDataModel> model = DoorCache.getPermissions();
        for (int idx = 0; idx < model.size(); idx++) {
            PermissionRelatedDataModel item = model.get(idx);
            DoorItem door = new DoorItem(item, idx);
            door.setState(DoorLockState.LOCK);
            normalDoors.add(door);
        }
        int colorType = UserPrefs.getInstance(getApplicationContext()).getWidgetColorType();
        normalDoorController = new LastDoorWidgetNotification(this, normalDoors, pageIndex, colorType);
        normalDoorController.update(normalDoors);
    }

    /**
     * Widget type 1 state: the helper that shows one door at a time, the full door list, and the
     * door currently on display. handleSmartIntent creates the helper lazily and then reuses it,
     * unlike the other two controllers.
     */
    ServiceNotifier smartOpenHelper = null;
    List<DoorItem> smartDoors = null;
    DoorItem smartDoor = null;

    /**
     * Widget type 2 state, kept the same way as the type 0 fields: controller, its door list, and
     * a page index starting at 1.
     */
    NotifyWidget magicTouchController = null;
    List<DoorItem> magicTouchDoors = null;
    int magicTouchPageIndex = 1;

    /**
     * Same rebuild as reloadNormalDoors, but for the type 2 controller and list. It cancels the
     * old controller; on an empty cache it stops everything and nulls the list; otherwise it
     * recreates every door as LOCK and draws the given page.
     */
    private void reloadMagicTouchDoors(int pageIndex) {
        if (magicTouchController != null) {
            magicTouchController.cancel();
            magicTouchController = null;
        }
        if (DoorCache.isEmpty()) {
            stopAllControllers();
            magicTouchDoors = null;
            return;
        }
        if (magicTouchDoors == null) {
            magicTouchDoors = new ArrayList<>();
        }
        magicTouchDoors.clear();
        List<PermissionRelatedDataModel> model = DoorCache.getPermissions();
        for (int idx = 0; idx < model.size(); idx++) {
            PermissionRelatedDataModel item = model.get(idx);
            DoorItem door = new DoorItem(item, idx);
            door.setState(DoorLockState.LOCK);
            magicTouchDoors.add(door);
        }
        int colorType = UserPrefs.getInstance(getApplicationContext()).getWidgetColorType();
        magicTouchController = new NotifyWidget(this, magicTouchDoors, pageIndex, colorType);
        magicTouchController.update(magicTouchDoors);
    }

    /**
     * Turns a numeric door status into a widget command and routes it through dispatchWidgetIntent
     * like a button press. Statuses 1 to 4 give opened and everything else gives locked. The
     * cancel handlers pass 0, so a cancelled door is sent back to locked.
     */
    private void notifyWidgetDoorStatus(long doorId, int status) {
        String action = "opened";
        if (status >= 1 && status <= 4) {
            action = "opened";
        } else {
            action = "locked";
        }
        Intent intent = new Intent();
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", action);
        intent.putExtra("doorId", doorId);
        dispatchWidgetIntent(intent);
    }

    /**
     * Rebuilds the type 1 door list, reselects the favourite door and shows it with the stored
     * colour. With an empty cache reloadSmartDoors changes nothing, so the previously selected
     * door is shown again.
     */
    private void refreshSmartDoor() {
        reloadSmartDoors();
        int colorType = UserPrefs.getInstance(getApplicationContext()).getWidgetColorType();
        smartOpenHelper.show(smartDoor, colorType);
    }

    /**
     * Boolean form of notifyWidgetDoorStatus: true sends locked and false sends opened for the
     * given door id.
     */
    private void notifyWidgetDoorState(long doorId, boolean locked) {
        final String action = locked ? "locked" : "opened";
        final Intent intent = new Intent();
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", action);
        intent.putExtra("doorId", doorId);
        dispatchWidgetIntent(intent);
    }

    /**
     * Drops one door permission from the cache and clears the stored temp-user auth code. It then
     * stops every widget controller when no doors remain, or otherwise asks the active widget to
     * reload its list.
     */
    private void clearDoorPermission(PermissionRelatedDataModel item) {
        DoorCache.removePermission(getApplicationContext(), item.getDoorId());
        UserPrefs.getInstance(getApplicationContext()).setTempUserAuthCode("");
        if (DoorCache.isEmpty()) {
            stopAllControllers();
        } else {
            String widget_reload_action = "notifyWidgetAction";
            String widget_reload_command = "reload";
            Intent intent = new Intent();
            intent.setAction(widget_reload_action);
            intent.putExtra("action", widget_reload_command);
            dispatchWidgetIntent(intent);
        }
    }

    /**
     * Start-up refresh used for boot, package replacement and the scheduled restart. It reloads
     * the notification widget, then starts or restarts the geofence scanner.
     */
    private void reloadAll() {
        sendReloadWidget();
        startBleService();
    }

    /**
     * Asks the type 1 helper for the door before the given one in smartDoors; returns null when
     * the helper has not been created.
     */
    private DoorItem findPreviousDoor(DoorItem item) {
        if (smartOpenHelper == null) {
            return null;
        }
        return smartOpenHelper.previous(smartDoors, item);
    }

    /**
     * Fetches account-wide app settings and copies them into UserPrefs, with each 1 becoming true.
     * Both the failure and the success callbacks continue with registerDeviceToken, so the chain
     * goes on whether or not the settings arrived.
     */
    private void loadAppConfig() {
        final ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.requestAppConfig(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                registerDeviceToken();
            }

            @Override
            public void onSuccess(Object object) {
                RequestAppConfig.Response response = (RequestAppConfig.Response) object;

                // Only a SUCCESS result updates the stored settings; any other result type keeps
                // the previous values.
                if (response.getResultType() == ResultType.SUCCESS) {

                    AppConfigModel config = response.getData();
                    boolean use_fingerprint = config.getUseFingerprint() == 1 ? true : false;
                    boolean use_noti = config.getUseNoti() == 1 ? true : false;
                    long favDoorId = config.getFavDoorId();
                    boolean use_notibarwidget = config.getUseNotiBarWidget() == 1 ? true : false;
                    int notibarwidget_BackColorType = config.getNotiBarWidgetBackColorType();
                    int notibarwidget_type = config.getNotiBarWidgetType();
                    boolean useAutoAuth = config.getUseSmartNfc() == 1;
                    UserPrefs.getInstance(getApplicationContext()).setUseFingerprint(use_fingerprint);
                    UserPrefs.getInstance(getApplicationContext()).setUseNoti(use_noti);
                    UserPrefs.getInstance(getApplicationContext()).setFavDoorId(favDoorId);
                    UserPrefs.getInstance(getApplicationContext()).setUseNotiBarWidget(use_notibarwidget);
                    UserPrefs.getInstance(getApplicationContext()).setNotiBarWidgetBackColorType(notibarwidget_BackColorType);
                    UserPrefs.getInstance(getApplicationContext()).setNotiBarWidgetType(notibarwidget_type);
                    UserPrefs.getInstance(getApplicationContext()).setUseSmartNfc(useAutoAuth);
                }
                registerDeviceToken();
            }
        });
    }

    /**
     * Returns how long, in milliseconds, to wait for a door. The door list is picked by widget
     * type, with the same manufacturer override as dispatchWidgetIntent. The door matching keyId
     * gives (2 + wait time) seconds, and a wait time of 0 counts as 5. Wait time 3 gives 5000 ms
     * and wait time 0 gives 7000 ms. An unknown type, a null list or no matching door also gives
     * the 7000 ms default.
     */
    private int getDoorTimeout(long keyId) {
        int timeoutMs = 7 * 1000;
        int type = UserPrefs.getInstance(getApplicationContext()).getWidgetType();
        String deviceName = Build.MANUFACTURER;
        if (deviceName.equals("OPPO") || deviceName.equals("HUAWEI") || deviceName.equals("vivo") || deviceName.equals("Xiaomi")) {
            type = 0;
        }
        List<DoorItem> allDoors = null;
        switch (type) {
            case 0:
                allDoors = normalDoors;
                break;
            case 1:
                allDoors = smartDoors;
                break;
            case 2:
                allDoors = magicTouchDoors;
                break;
        }
        if (allDoors == null) {
            return timeoutMs;
        }
        int waitTimes = 5;
        for (DoorItem door : allDoors) {
            if (door.getDoorId() == keyId) {
                if (door.getWaitTime() == 0) {
                    waitTimes = 5;
                } else {
                    waitTimes = door.getWaitTime();
                }
                timeoutMs = (2 + waitTimes) * 1000;
                break;
            }
        }
        return timeoutMs;
    }

    /**
     * Downloads per-door settings and saves each one as DeviceSettings built by buildDoorConfig.
     * It then moves on to loadDoorPermissions, whether the request succeeded, returned another
     * result type or failed.
     */
    private void loadDoorConfigs() {
        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.requestAppConfigForDoorList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                loadDoorPermissions();
            }

            @Override
            public void onSuccess(Object object) {
                RequestAppConfigForDoorList.Response response = (RequestAppConfigForDoorList.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<AppConfigForDoorModel> appConfigs = response.getData();
                    if (appConfigs != null) {
                        for (AppConfigForDoorModel appConfig : appConfigs) {
                            DeviceSettings settings = buildDoorConfig(appConfig);
                            UserPrefs.getInstance(getApplicationContext()).saveDeviceSettings(settings);
                        }
                    }
                }
                loadDoorPermissions();
            }
        });
    }

    /**
     * Asks the type 1 helper for the door after the given one in smartDoors; returns null when the
     * helper has not been created.
     */
    private DoorItem findNextDoor(DoorItem item) {
        if (smartOpenHelper == null) {
            return null;
        }
        return smartOpenHelper.next(smartDoors, item);
    }

    /**
     * Fetches details for one door and merges them into DoorCache on a SUCCESS result. The
     * listener is told ADDED_DOOR_PERMISSION after any response, even a non-success one, but a
     * failed request tells nobody.
     */
    private void loadDoorInfo(Context context, long doorId) {
        ApiServer20 apiServer = ApiServer20.getInstance(context, AppTypeProvider.get());
        apiServer.requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorInfo.Response response = (RequestDoorInfo.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    DoorCache.updateDoorInfo(response.getData());
                }

                if (listener != null) {
                    listener.onRequest(MessageType.ADDED_DOOR_PERMISSION, doorId);
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Maps the server's sensitivity code, in steps of 10 from most to least sensitive, to
     * SensitivityLevel. For example, 20 gives SENSITIVE and 40 gives INSENSITIVE. Any other value,
     * such as 0 or 25, falls back to NORMAL.
     */
    private SensitivityLevel toSensitivity(int value) {
        SensitivityLevel result;
        switch (value) {
            case 10:
                result = SensitivityLevel.VERY_SENSITIVE;
                break;
            case 20:
                result = SensitivityLevel.SENSITIVE;
                break;
            case 30:
                result = SensitivityLevel.NORMAL;
                break;
            case 40:
                result = SensitivityLevel.INSENSITIVE;
                break;
            case 50:
                result = SensitivityLevel.VERY_INSENSITIVE;
                break;
            default:
                result = SensitivityLevel.NORMAL;
                break;
        }
        return result;
    }

    /**
     * Downloads the user's door permissions. Only a SUCCESS result with at least one door changes
     * anything. In that case the stored favourite door id is handed to the cache, the list is
     * saved, the notification widget is reloaded and the scanner started. Then loadAppConfig runs,
     * which leads back through registerDeviceToken and loadMyUserInfo. An empty list, another
     * result type or a failure leaves the cache as it was and ends the chain.
     */
    private void loadDoorPermissions() {
        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> models = response.getData();
                    if (models != null && models.size() > 0) {
                        long favDoorId = UserPrefs.getInstance(getApplicationContext()).getFavDoorId();
                        DoorCache.setFavDoorId(favDoorId);
                        DoorCache.savePermissions(getApplicationContext(), models);
                        sendReloadWidget();
                        startBleService();
                        loadAppConfig();
                    }
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Arms a repeating wake-up alarm that starts now with a 10 second interval and broadcasts the
     * GPS and BLE check action to GpsBleCheckReceiver. Inexact repeating lets the system shift and
     * batch deliveries. Request code 0 with the same intent means a repeat call replaces the
     * earlier alarm.
     */
    private void scheduleGpsBleCheck() {
        Intent intent = new Intent(this, GpsBleCheckReceiver.class);
        intent.setAction("ACTION.gps.and.ble.check");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (10 * 1000), pendingIntent);
    }

    /**
     * Handles a push saying a door was granted. It fetches that door's permission list and keeps
     * only the entry for the pushed user id; if none matches, nothing changes. Otherwise the entry
     * is added to the cache, and the temp-user auth code is cleared when this door is the selected
     * one. Door details are then fetched, which notifies the listener, and a reload command is
     * sent to the notification widget.
     */
    private void onDoorPermissionAdded(final long userId, final long doorId) {
        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> models = response.getData();
                    PermissionRelatedDataModel permission = null;
                    for (PermissionRelatedDataModel model : models) {
                        if (model.getUserId() == userId) {
                            permission = model;
                            break;
                        }
                    }
                    if (permission == null) {
                        return;
                    }

                    DoorCache.addPermission(getApplicationContext(), permission);
                    if (DoorCache.isSelectedDoor(permission.getDoorId())) {
                        UserPrefs.getInstance(getApplicationContext()).setTempUserAuthCode("");
                    }

                    loadDoorInfo(getApplicationContext(), doorId);

                    // dispatchWidgetIntent and the widget handlers read only the action extra and
                    // merely require some intent action. This intent therefore reloads the widget
                    // just as a notifyWidgetAction intent would.
                    String widgetActionStr = "reload";
                    String reloadCommandStr = "reload";

                    Intent intent = new Intent();
                    intent.setAction(widgetActionStr);
                    intent.putExtra("action", reloadCommandStr);
                    dispatchWidgetIntent(intent);
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Sends an explicit broadcast telling HomeWidgetReceiver to drop all home-screen widget data;
     * the notification-bar controllers are not touched.
     */
    private void clearWidgetData() {
        Intent clearWidgetIntent = new Intent(this, HomeWidgetReceiver.class);
        clearWidgetIntent.setAction("widgetAction");
        clearWidgetIntent.putExtra("action", WidgetActionType.getValue(WidgetActionType.CLEAR_ALL_DATA));
        sendBroadcast(clearWidgetIntent);
    }

    /**
     * Handles a push saying a door permission changed. It picks the entry for the user stored in
     * UserStore, not the user id from the push, and returns if there is none. The cache merges the
     * entry and returns the stored record. If that record is now a guest permission, the door is
     * cleared from the home-screen widget. The listener is then told UPDATED_DOOR_PERMISSION.
     */
    private void onDoorPermissionUpdated(final long doorId) {
        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    long userId = UserStore.get(getApplicationContext()).getUserId();
                    List<PermissionRelatedDataModel> models = response.getData();
                    PermissionRelatedDataModel item = null;
                    for (PermissionRelatedDataModel model : models) {
                        if (model.getUserId() == userId) {
                            item = model;
                            break;
                        }
                    }
                    if (item == null) {
                        return;
                    }
                    PermissionRelatedDataModel keyData = DoorCache.updatePermission(getApplicationContext(), item);
                    if (keyData != null && keyData.getUserType() == UserType.getValue(UserType.GUEST)) {
                        clearWidgetDoor(keyData.getDoorId());
                    }
                    if (listener != null) {
                        listener.onRequest(MessageType.UPDATED_DOOR_PERMISSION, doorId);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Sends an explicit broadcast telling the home-screen widget to remove the data of one door
     * id.
     */
    private void clearWidgetDoor(final long doorId) {
        Intent clearWidgetIntent = new Intent(this, HomeWidgetReceiver.class);
        clearWidgetIntent.setAction("widgetAction");
        clearWidgetIntent.putExtra("action", WidgetActionType.getValue(WidgetActionType.CLEAR_DATA));
        clearWidgetIntent.putExtra("doorId", doorId);
        sendBroadcast(clearWidgetIntent);
    }

    /**
     * Lighter permission refresh used after refreshUserInfo. On SUCCESS it saves the returned list
     * as is, whatever its size, and restarts the scanner. It neither reloads widgets nor calls
     * loadAppConfig, so the chain ends here.
     */
    private void loadPermissionsOnly() {
        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> models = response.getData();
                    DoorCache.savePermissions(getApplicationContext(), models);
                    startBleService();
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Sends any WidgetActionType with a door id to HomeWidgetReceiver as an explicit broadcast;
     * the CONTROL_DOOR push uses it to refresh the activity log.
     */
    private void sendWidgetAction(WidgetActionType actionType, long doorId) {
        Intent intent = new Intent(this, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(actionType));
        intent.putExtra("doorId", doorId);
        sendBroadcast(intent);
    }

    /**
     * Checks the session and stores the user. A failed request or a non-SUCCESS result removes all
     * stored API tokens and stops the service. On success the user is saved to UserStore, and its
     * id and name to UserPrefs. Only after that is the account-stop flag checked, so a stopped
     * account is saved and then logged out the same way. Otherwise the chain continues with
     * loadNfcId.
     */
    private void loadMyUserInfo() {
        final ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                apiServer.removeAllToken();
                shutDown();
            }

            @Override
            public void onSuccess(Object object) {
                RequestMyUserInfo.Response response = (RequestMyUserInfo.Response) object;
                if (response.getResultType() != ResultType.SUCCESS) {
                    apiServer.removeAllToken();
                    shutDown();
                    return;
                }
                UserStore.save(getApplicationContext(), response.getData());

                UserPrefs.getInstance(getApplicationContext()).setUserId(response.getData().getUserId());
                UserPrefs.getInstance(getApplicationContext()).setUserName(response.getData().getName());

                if (response.getData().getAccountStop() == 1) {
                    apiServer.removeAllToken();
                    shutDown();
                    return;
                }

                loadNfcId(response.getData().getUserId());
            }
        });
    }

    /**
     * Tells the home-screen widget whether the door with the given BLE MAC is open or closed:
     * locked maps to CLOSE and unlocked to OPEN. A MAC with no cached permission is ignored.
     */
    private void updateWidgetDoorStatus(String ohMac, boolean locked) {
        PermissionRelatedDataModel permission = DoorCache.getPermissionByBleMac(ohMac);
        if (permission == null) {
            return;
        }
        DoorState status = locked ? DoorState.CLOSE : DoorState.OPEN;
        Intent intent = new Intent(this, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_DOOR_STATUS));
        intent.putExtra("doorId", permission.getDoorId());
        intent.putExtra("widgetDoorStatus", DoorState.getValue(status));
        sendBroadcast(intent);
    }

    /**
     * Refreshes the stored user and then the permissions through loadPermissionsOnly. It reads the
     * data from any onSuccess response. On a failed request or a stopped account it stops the
     * service but leaves the API tokens in place.
     */
    private void refreshUserInfo() {
        final ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                shutDown();
            }

            @Override
            public void onSuccess(Object object) {
                RequestMyUserInfo.Response response = (RequestMyUserInfo.Response) object;
                UserStore.save(getApplicationContext(), response.getData());

                UserPrefs.getInstance(getApplicationContext()).setUserId(response.getData().getUserId());
                UserPrefs.getInstance(getApplicationContext()).setUserName(response.getData().getName());
                if (response.getData().getAccountStop() == 1) {
                    shutDown();
                    return;
                }
                loadPermissionsOnly();
            }
        });
    }

    /**
     * Asks the home-screen widget to refresh how it shows the smart operation mode.
     */
    private void updateWidgetSmartMode() {
        Intent intent = new Intent(this, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_SMART_OPERATION_MODE));
        sendBroadcast(intent);
    }

    /**
     * Fetches the user's NFC id and keeps it in AuthSession on SUCCESS. Only the failure callback
     * continues to loadDoorPermissions; a success response of any result type ends the chain here.
     */
    private void loadNfcId(long userId) {
        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.requestNfcId(userId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                loadDoorPermissions();
            }

            @Override
            public void onSuccess(Object object) {
                RequestNfcId.Response response = (RequestNfcId.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    AuthSession.setNfcId(response.getData());
                }
            }
        });
    }

    /**
     * Returns false while a bound client has set a listener, or while the notification widget is
     * enabled. Otherwise, when the scanner is absent or idle, it stops the service and returns
     * true, so calling it can end the service as a side effect.
     */
    private boolean isServiceNotNeeded() {
        if (listener != null) {
            return false;
        }
        boolean needWidget = UserPrefs.getInstance(getApplicationContext()).isNotiBarWidgetEnabled();
        if (!needWidget) {
            if (bleScanner == null || bleScanner.isIdle()) {
                shutDown();
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the server for a temporary door key, using the auth code stored on the door's
     * permission. On SUCCESS, markDoorOpening (which also starts the BLE unlock) runs before the
     * key is saved to the cache. Any other result means temporary use ended: the permission and
     * stored auth code are cleared, the door is removed from the home-screen widget, and a notice
     * is shown. A failed request does nothing.
     */
    private void requestTempDoorKey(DoorItem item) {
        String authCode = item.getPermission().getTempUserAuthCode();
        ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.requestTmpDoorKeyByAuthCode(authCode, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {

                RequestTmpDoorKeyByAuthCode.Response response = (RequestTmpDoorKeyByAuthCode.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {

                    markDoorOpening(item);

                    TmpDoorKeyModel tmpKey = response.getData();
                    DoorCache.saveTempDoorKey(getApplicationContext(), tmpKey);
                } else {
                    clearDoorPermission(item.getPermission());
                    clearWidgetDoor(item.getDoorId());
                    showTempUserEndNotice();
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * True only when the permission's numeric user type converts to TEMP_USER.
     */
    private boolean isTempUser(PermissionRelatedDataModel keyData) {
        UserType userType = UserType.getType(keyData.getUserType());
        return userType == UserType.TEMP_USER;
    }

    /**
     * Decides whether a widget may operate a door. It refuses when the system automatic-time
     * setting is 0; if that setting is missing, the exception is printed and the check goes on. A
     * null permission or a stopped one (permStop 1) is then refused, and every non-guest type is
     * allowed.
     */
    private boolean isAccessAllowed(PermissionRelatedDataModel keyData) {
        int automatic = 0;
        int timeZone = 0;
        try {
            ContentResolver resolver = getContentResolver();
            automatic = Settings.System.getInt(resolver, Settings.System.AUTO_TIME);
            timeZone = Settings.System.getInt(resolver, Settings.System.AUTO_TIME_ZONE);
            if (automatic == 0) {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (keyData == null) {
            return false;
        }
        if (keyData.getPermStop() == 1) {
            return false;
        }
        if (keyData.getUserType() != UserType.getValue(UserType.GUEST)) {
            return true;
        }
        // Guests are limited to their period, daily time window and week days.
        String periodStart = EvsaToUtils.formatMillis(keyData.getPeriodFr(), "yyyyMMdd");
        String periodEnd = EvsaToUtils.formatMillis(keyData.getPeriodTo(), "yyyyMMdd");
        String startTime = EvsaToUtils.getAllowedStartTime(keyData.getAllowedTime());
        String endTime = EvsaToUtils.getAllowedEndTime(keyData.getAllowedTime());
        String days = keyData.getAccessWeek();
        String today = EvsaToUtils.formatMillis(System.currentTimeMillis(), "yyyyMMdd");
        String hourAndMinute = EvsaToUtils.formatMillisWithPattern(System.currentTimeMillis(), "HHmm");
        int nowDays = EvsaToUtils.getDayOfWeek();
        // Dates and times are compared as plain integers. This orders correctly because yyyyMMdd
        // and HHmm are fixed-width with the most significant part first. Both ends are inclusive:
        // with an allowed window of 0900 to 1800, 1800 passes and 1801 fails.
        int intPeriodStart = Integer.valueOf(periodStart);
        int intPeriodEnd = Integer.valueOf(periodEnd);
        int intStartTime = Integer.valueOf(startTime);
        int intEndTime = Integer.valueOf(endTime);
        int intToday = Integer.valueOf(today);
        int intHourAndMinute = Integer.valueOf(hourAndMinute);
        // The week string holds one character per day, and the character at position nowDays - 1
        // must be 1. With days 0111110 and nowDays 2, substring(1, 2) is 1, so that day is
        // allowed.
        if ((intToday >= intPeriodStart && intToday <= intPeriodEnd)
                &&
                (intHourAndMinute >= intStartTime && intHourAndMinute <= intEndTime)
                &&
                days.substring(nowDays - 1, nowDays).equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Shows the push as a system notification through NotificationHelper under the PUSH_DATA code.
     */
    private void notifyPush(PushMessage data) {
        NotificationHelper.getInstance(this).showEvent(NotificationCodes.PUSH_DATA, data);
    }

    /**
     * Filters pushes by user. Login, activation, and added, activated or removed permission pushes
     * are ignored when they name another user. CONTROL_DOOR is ignored when it names this user, so
     * only door actions by other users are handled. With a stored id of 7, a CONTROL_DOOR push for
     * user 7 is dropped and one for user 9 is handled. Every other type, including updated
     * permissions and password reset, is never ignored.
     */
    private boolean shouldIgnorePush(PushMessage pushMsg) {
        switch (pushMsg.getType()) {
            case LOGIN:
            case ACCOUNT_ACTIVATION:
            case ADDED_DOOR_PERMISSION:
            case DOOR_PERMISSION_ACTIVATION:
            case REMOVED_DOOR_PERMISSION:
                return UserPrefs.getInstance(getApplicationContext()).getUserId() != pushMsg.getUserId();
            case CONTROL_DOOR:
                return UserPrefs.getInstance(getApplicationContext()).getUserId() == pushMsg.getUserId();
        }
        return false;
    }

    /**
     * Acts on a push that passed shouldIgnorePush. A login elsewhere, a deactivated account and a
     * password reset each clear the session and open FirstActivity with a reason string.
     * Permission pushes first update the home-screen widget, even when the cache holds no
     * permission list, and only then reach the cache handlers. Door-control pushes with actions 1
     * to 4 go to the scanner and refresh the home widget's activity log. Bridge pushes are only
     * forwarded to a listener, if one is set.
     */
    private void handlePushEvent(PushMessage pushMessage) {
        switch (pushMessage.getType()) {
            case LOGIN:
                clearSessionAndExit("OtherLogin");
                break;
            case ACCOUNT_ACTIVATION:
                if (!pushMessage.isActivated()) {
                    clearSessionAndExit("AccountStop");
                }
                break;
            case ADDED_DOOR_PERMISSION:
            case DOOR_PERMISSION_ACTIVATION:
            case REMOVED_DOOR_PERMISSION:
            case UPDATED_DOOR_PERMISSION:
                handleWidgetPermissionEvent(pushMessage);
                if (DoorCache.getPermissions() == null) {
                    return;
                }
                handlePermissionEvent(pushMessage);
                break;
            case CONTROL_DOOR:
                if (pushMessage.getAction() == 1
                        || pushMessage.getAction() == 2
                        || pushMessage.getAction() == 3
                        || pushMessage.getAction() == 4) {
                    bleScanner.onControlDoor(pushMessage);
                    sendWidgetAction(WidgetActionType.ACTION_LOG_UPDATE, pushMessage.getDoorId());
                }
                break;
            case RESET_PASSWORD:
                clearSessionAndExit("PasswordChange");
                break;

            case BRIDGE_DOOR_LOCK_OPEN:
            case BRIDGE_DOOR_LOCK_CLOSE:
            case BRIDGE_DOOR_LOCK_STATUS:
            case BRIDGE_DOOR_BANK_STATUS:
            case BRIDGE_DOOR_BANK_GET_PASSCODE:
            case BRIDGE_DOOR_BANK_SET_PASSCODE:
            case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
            case BRIDGE_DOOR_BANK_SET_RFID:
            case BRIDGE_DOOR_BANK_REMOVE_RFID:
            case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
            case BRIDGE_SET_OTP_TIME:
            case BRIDGE_DOOR_SET_PASSCODE_OLD:
            case BRIDGE_DOOR_DEVICE_INFO:
            case BRIDGE_DOOR_DEVICE_OTA:
            case BRIDGE_DOOR_DEVICE_RESET:
                if (listener != null) {
                    listener.onResponse(pushMessage);
                }
                break;
        }
    }

    /**
     * Applies an activation push to the cached permission and gets the stored record back; null
     * means the door is not cached and nothing else happens. If the record is now stopped
     * (permStop 1), any BLE link to the door is dropped and its smart key cancelled. The listener
     * is then told DOOR_PERMISSION_ACTIVATION.
     */
    private void onDoorPermissionActivated(final long userId, final long doorId, final boolean status) {
        PermissionRelatedDataModel keyData = DoorCache.setPermissionActivation(userId, doorId, status);
        if (keyData == null) {
            return;
        }
        if (keyData.getPermStop() == 1) {
            WidgetDoorLock.disconnectDoor(keyData);
            SmartEvsaToAction.cancelSmartKey(keyData);
        }

        if (listener != null) {
            listener.onRequest(MessageType.DOOR_PERMISSION_ACTIVATION, doorId);
        }
    }

    /**
     * Starts without an "action" extra are dropped in dispatchWidgetIntent. Unknown action values
     * are ignored.
     */
    private void handleNormalIntent(Intent intent) {
        // Returns for a null intent or one with no intent action, even when the action extra is
        // set.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        // Command values carried in the action extra; all three widget handlers accept the same
        // seven strings.
        final String nestPageCmdStr = "nestPage";
        final String prevPageCmdStr = "prevPage";
        final String openAction = "openAction";
        final String opened = "opened";
        final String cancelCmdStr = "cancelAction";
        final String reloadCmdStr = "reload";
        final String lockCopy = "locked";

        String action = intent.getStringExtra("action");
        switch (action) {
            case nestPageCmdStr:
                nextNormalPage();
                return;
            case prevPageCmdStr:
                prevNormalPage();
                return;
            case openAction:
                openNormalDoorAction(intent);
                return;
            case opened:
                openNormalDoor(intent);
                return;
            case cancelCmdStr:
                cancelNormalAction(intent);
                return;
            // A reload restarts from page 1 before rebuilding the list from the cache.
            case reloadCmdStr:
                normalPageIndex = 1;
                reloadNormalDoors(normalPageIndex);
                return;
            case lockCopy:
                lockNormalDoor(intent);
                return;
        }
    }

    /**
     * Removes a door from the cache only if it is cached; an unknown door id returns without
     * telling the listener.
     */
    private void onDoorPermissionRemoved(final long doorId) {
        PermissionRelatedDataModel keyData = DoorCache.getPermissionByDoorId(doorId);
        if (keyData == null) {
            return;
        }

        DoorCache.removePermission(getApplicationContext(), doorId);

        if (listener != null) {
            listener.onRequest(MessageType.REMOVED_DOOR_PERMISSION, doorId);
        }
    }

    /**
     * Command router for widget type 2. It takes the same commands as the type 0 router but acts
     * on the magic touch list and page index.
     */
    private void handleMagicTouchIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        final String nestPageCmdStr = "nestPage";
        final String prevPageCmdStr = "prevPage";
        final String openAction = "openAction";
        final String opened = "opened";
        final String cancelCmdStr = "cancelAction";
        final String reloadCmdStr = "reload";
        final String lockCopy = "locked";

        String action = intent.getStringExtra("action");
        switch (action) {
            case nestPageCmdStr:
                nextMagicTouchPage();
                return;
            case prevPageCmdStr:
                prevMagicTouchPage();
                return;
            case openAction:
                openMagicTouchAction(intent);
                return;
            case opened:
                openMagicTouchDoor(intent);
                return;
            case cancelCmdStr:
                cancelMagicTouchAction(intent);
                return;
            case reloadCmdStr:
                magicTouchPageIndex = 1;
                reloadMagicTouchDoors(magicTouchPageIndex);
                return;
            case lockCopy:
                lockMagicTouchDoor(intent);
                return;
        }
    }

    /**
     * Records the object that receives device events; startBleService and requestDoorBle pass the
     * GeofenceManager here.
     */
    private void setEventCallback(EventCallback callback) {
        this.eventCallback = callback;
    }

    /**
     * Command router for widget type 1. The helper is created here on first use because
     * reloadSmartDoors, findNextDoor and findPreviousDoor all need it; it is created even for
     * intents that are then rejected. Page commands move the single shown door forward or back
     * instead of changing a page number. Reload rebuilds the list and shows the favourite door
     * again.
     */
    private void handleSmartIntent(Intent intent) {
        if (smartOpenHelper == null) {
            smartOpenHelper = new ServiceNotifier(this);
        }
        if (intent == null || intent.getAction() == null) {
            return;
        }

        final String nestPageCmdStr = "nestPage";
        final String prevPageCmdStr = "prevPage";
        final String openAction = "openAction";
        final String opened = "opened";
        final String cancelCmdStr = "cancelAction";
        final String reloadCmdStr = "reload";
        final String lockCopy = "locked";

        String action = intent.getStringExtra("action");
        switch (action) {
            case nestPageCmdStr:
                nextSmartDoor();
                return;
            case prevPageCmdStr:
                prevSmartDoor();
                return;
            case openAction:
                openSmartAction(intent);
                return;
            case opened:
                openSmartDoor(intent);
                return;
            case cancelCmdStr:
                cancelSmartAction(intent);
                return;
            case reloadCmdStr:
                refreshSmartDoor();
                return;
            case lockCopy:
                lockSmartDoor(intent);
                return;
        }
    }

    /**
     * Rebuilds smartDoors from the cache, with every door in LOCK state and carrying its list
     * position, then selects the favourite door through the helper's findDoor. It needs
     * smartOpenHelper to exist, which handleSmartIntent ensures. With an empty cache it returns at
     * once and keeps the old list and selection, unlike the other two reloads, which stop all
     * controllers.
     */
    private void reloadSmartDoors() {
        if (DoorCache.isEmpty()) {
            return;
        }
        if (smartDoors == null) {
            smartDoors = new ArrayList<>();
        }
        smartDoors.clear();
        List<PermissionRelatedDataModel> permissionRelatedModel = DoorCache.getPermissions();
        for (int index = 0; index < permissionRelatedModel.size(); index++) {
            PermissionRelatedDataModel item = permissionRelatedModel.get(index);
            DoorItem door = new DoorItem(item, index);
            door.setState(DoorLockState.LOCK);
            smartDoors.add(door);
        }
        long favoritesDoorId = UserPrefs.getInstance(getApplicationContext()).getFavDoorId();
        smartDoor = smartOpenHelper.findDoor(smartDoors, favoritesDoorId);
    }

    /**
     * Marks a door as Opening and redraws the widget of the active type, using the same
     * manufacturer override as dispatchWidgetIntent. It then starts the BLE unlock for the door's
     * permission. The controller of that type is expected to exist from an earlier reload. Type 1
     * redraws only the passed item. Types 0 and 2 redraw the whole list, so the item must belong
     * to that list for the change to show.
     */
    private void markDoorOpening(DoorItem item) {
        int type = UserPrefs.getInstance(getApplicationContext()).getWidgetType();
        String deviceName = Build.MANUFACTURER;
        if (deviceName.equals("OPPO") || deviceName.equals("HUAWEI") || deviceName.equals("vivo") || deviceName.equals("Xiaomi")) {
            type = 0;
        }
        item.setState(DoorLockState.Opening);
        switch (type) {
            case 0:
                normalDoorController.update(normalDoors);
                break;
            case 1:
                smartOpenHelper.update(item);
                break;
            case 2:
                magicTouchController.update(magicTouchDoors);
                break;
        }
        WidgetDoorLock.startDoorLock(this, item.getPermission());
    }

    /**
     * Starts a WidgetRefreshThread for this service on a new thread.
     */
    private void startBackgroundTask() {
        new WidgetRefreshThread(this, null).start();
    }

    /**
     * Handles the locked command for type 0: the door with the given id goes back to LOCK and the
     * list is redrawn. A missing door id (-1), no list, or an unknown id changes nothing.
     */
    private void lockNormalDoor(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (normalDoors == null) {
            return;
        }
        for (DoorItem door : normalDoors) {
            if (door.getDoorId() == keyId) {
                door.setState(DoorLockState.LOCK);
                normalDoorController.update(normalDoors);
                break;
            }
        }
    }

    /**
     * Type 2 version of lockNormalDoor, with the same checks.
     */
    private void lockMagicTouchDoor(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (magicTouchDoors == null) {
            return;
        }
        for (DoorItem door : magicTouchDoors) {
            if (door.getDoorId() == keyId) {
                door.setState(DoorLockState.LOCK);
                magicTouchController.update(magicTouchDoors);
                break;
            }
        }
    }

    /**
     * Type 1 version: the matching door's state is updated, but the helper redraws only when that
     * door is the one on display.
     */
    private void lockSmartDoor(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (smartDoors == null) {
            return;
        }
        for (DoorItem door : smartDoors) {
            if (door.getDoorId() == keyId) {
                door.setState(DoorLockState.LOCK);
                if (smartDoor != null && smartDoor.getDoorId() == door.getDoorId()) {
                    smartOpenHelper.update(door);
                }
                break;
            }
        }
    }

    /**
     * Local receiver for scanner start and stop requests; it is created once, registered in
     * onCreate and released in onDestroy.
     */
    private BroadcastReceiver smartKeyReceiver = null;

    private void registerSmartKeyReceiver() {
        if (smartKeyReceiver == null) {
            smartKeyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    // SmartEvsaToReload starts or restarts the scanner. SmartEvsaToStop pauses it
                    // without destroying it, so a later reload resumes the same instance.
                    if (intent.getAction().equals("SmartEvsaToReload")) {
                        startBleService();
                    }
                    if (intent.getAction().equals("SmartEvsaToStop")) {
                        pauseBleService();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("SmartEvsaToReload");
        filter.addAction("SmartEvsaToStop");
        LocalBroadcastManager.getInstance(this).registerReceiver(smartKeyReceiver, filter);
    }

    /**
     * Nulls the field after unregistering, so a later registerSmartKeyReceiver builds a new
     * receiver.
     */
    private void unregisterSmartKeyReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smartKeyReceiver);
        smartKeyReceiver = null;
    }

    /**
     * Moves the type 0 widget one page forward. The stored index is raised first (1 becomes 2),
     * then passed with the current colour type to the controller, and the list is redrawn. Without
     * a controller nothing happens.
     */
    private void nextNormalPage() {
        if (normalDoorController == null) {
            return;
        }
        int colorType = UserPrefs.getInstance(getApplicationContext()).getWidgetColorType();
        int pageIndex = ++normalPageIndex;
        normalDoorController.setPage(pageIndex, colorType);
        normalDoorController.update(normalDoors);
    }

    /**
     * Type 2 version of nextNormalPage; it also requires the door list to exist.
     */
    private void nextMagicTouchPage() {
        if (magicTouchController == null || magicTouchDoors == null) {
            return;
        }
        int colorType = UserPrefs.getInstance(getApplicationContext()).getWidgetColorType();
        int pageIndex = ++magicTouchPageIndex;
        magicTouchController.setPage(pageIndex, colorType);
        magicTouchController.update(magicTouchDoors);
    }

    /**
     * Moves the type 1 selection to the next door reported by the helper and shows it with the
     * current colour type.
     */
    private void nextSmartDoor() {
        smartDoor = findNextDoor(smartDoor);
        int colorType = UserPrefs.getInstance(getApplicationContext()).getWidgetColorType();
        smartOpenHelper.show(smartDoor, colorType);
    }

    /**
     * Moves the type 0 widget one page back. The stored index is lowered first (2 becomes 1)
     * before redrawing.
     */
    private void prevNormalPage() {
        if (normalDoorController == null) {
            return;
        }
        int colorType = UserPrefs.getInstance(getApplicationContext()).getWidgetColorType();
        int pageIndex = --normalPageIndex;
        normalDoorController.setPage(pageIndex, colorType);
        normalDoorController.update(normalDoors);
    }

    /**
     * Type 2 version of prevNormalPage.
     */
    private void prevMagicTouchPage() {
        if (magicTouchController == null || magicTouchDoors == null) {
            return;
        }
        int colorType = UserPrefs.getInstance(getApplicationContext()).getWidgetColorType();
        int pageIndex = --magicTouchPageIndex;
        magicTouchController.setPage(pageIndex, colorType);
        magicTouchController.update(magicTouchDoors);
    }

    /**
     * Moves the type 1 selection to the previous door and shows it.
     */
    private void prevSmartDoor() {
        smartDoor = findPreviousDoor(smartDoor);
        int colorType = UserPrefs.getInstance(getApplicationContext()).getWidgetColorType();
        smartOpenHelper.show(smartDoor, colorType);
    }

    /**
     * Sends a reload command through dispatchWidgetIntent, so whichever widget type is active
     * rebuilds from the cache.
     */
    private void sendReloadWidget() {
        String widget_reload_action = "notifyWidgetAction";
        String widget_reload_command = "reload";

        Intent intent = new Intent();
        intent.setAction(widget_reload_action);
        intent.putExtra("action", widget_reload_command);
        dispatchWidgetIntent(intent);
    }

    /**
     * Marks the door as locked again once its wait time plus two seconds has passed.
     */
    private void scheduleAutoLock(final DoorItem item) {
        // A wait time of 0 is treated as 5 seconds, so the default delay is 7000 ms. A wait time
        // of 3 gives 5000 ms, the same figure getDoorTimeout computes.
        int waitTimes = (item.getWaitTime() == 0) ? 5 : item.getWaitTime();
        waitTimes += 2;
        int delayWork = waitTimes * 1000;
        // Posting to the main looper runs the relock on the main thread, where the other handlers
        // change the widget lists.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String widget_reload_action = "notifyWidgetAction";
                String opened = "locked";

                // The relock travels through dispatchWidgetIntent. It therefore reaches the
                // handler of whichever widget type is active when the delay ends, and is matched
                // by door id.
                Intent intent = new Intent();
                intent.setAction(widget_reload_action);
                intent.putExtra("action", opened);
                intent.putExtra("doorId", item.getDoorId());
                dispatchWidgetIntent(intent);
            }
        }, delayWork);
    }

    /**
     * Handles actions given to onStartCommand. Boot sets a flag on the scanner, which onCreate has
     * already created through startBleService. Package replacement converts stored tokens and
     * then, like boot and the scheduled restart, runs reloadAll. Token refresh and smart-mode
     * change are each handled alone and return. Every other action, including widget button
     * presses, goes to dispatchWidgetIntent.
     */
    private void handleStartIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            bleScanner.setBootCompleted(true);
        }
        String rebootCopy = "ACTION.Restart.EvsaToService";
        if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            convertTokens();
        }
        if (action.equals("refreshDeviceToken")) {
            refreshDeviceToken();
            return;
        }
        if (action.equals("smartEvsaToChange")) {
            startBleService();
            return;
        }
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)
                ||
                action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)
                ||
                action.equals(rebootCopy)) {
            reloadAll();
            return;
        }
        dispatchWidgetIntent(intent);
    }

    /**
     * Handles the opened command for type 2: the matching door becomes OPEN, the list is redrawn
     * and a relock is scheduled.
     */
    private void openMagicTouchDoor(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (magicTouchDoors == null) {
            return;
        }
        for (DoorItem door : magicTouchDoors) {
            if (door.getDoorId() == keyId) {
                door.setState(DoorLockState.OPEN);
                magicTouchController.update(magicTouchDoors);
                scheduleAutoLock(door);
                break;
            }
        }
    }

    /**
     * Applies on API 26 and later, and only when the notification widget is disabled. It creates a
     * minimum-importance channel and makes the service foreground with a plain running notice
     * under id 1. Creating an existing channel id again adds no new channel. If the notification
     * manager is unavailable, the service does not go foreground.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= 26 && !UserPrefs.getInstance(getApplicationContext()).isNotiBarWidgetEnabled()) {
            NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("EvsaToNCIFore", "EvsaTo Notify Widget Channel", NotificationManager.IMPORTANCE_MIN);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(getApplication(), "EvsaToNCIFore");
                builder.setContentText("EvsaTo service is running.");
                builder.setSmallIcon(R.drawable.notify_small);
                startForeground(1, builder.build());
            }
        }
    }

    /**
     * Handles the opened command for type 1. The matching door's state changes, but the redraw and
     * the relock happen only when it is the door on display.
     */
    private void openSmartDoor(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (smartDoors == null) {
            return;
        }
        for (DoorItem door : smartDoors) {
            if (door.getDoorId() == keyId) {
                door.setState(DoorLockState.OPEN);
                if (smartDoor != null && smartDoor.getDoorId() == door.getDoorId()) {
                    smartOpenHelper.update(door);
                    scheduleAutoLock(smartDoor);
                }
                break;
            }
        }
    }

    /**
     * Handles the opened command for type 0: the matching door becomes OPEN, the list is redrawn,
     * and scheduleAutoLock later sends it back to locked.
     */
    private void openNormalDoor(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (normalDoors == null) {
            return;
        }
        for (DoorItem door : normalDoors) {
            if (door.getDoorId() == keyId) {
                door.setState(DoorLockState.OPEN);
                normalDoorController.update(normalDoors);
                scheduleAutoLock(door);
                break;
            }
        }
    }

    /**
     * Only this list widget path checks EvsaToUtils.canOperate and handles temp users. Temp users
     * skip isAccessAllowed and go to the server for a key. The smart and magic touch paths only
     * call isAccessAllowed.
     */
    private void openNormalDoorAction(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (normalDoors == null) {
            return;
        }
        for (DoorItem door : normalDoors) {
            if (door.getDoorId() == keyId) {
                // When canOperate is false the whole call ends, even for a temporary user.
                if (!EvsaToUtils.canOperate(this)) {
                    return;
                }
                if (isTempUser(door.getPermission())) {
                    requestTempDoorKey(door);
                } else if (isAccessAllowed(door.getPermission())) {
                    // Here the widget shows Opening before the BLE unlock starts; the type 1 and
                    // type 2 paths start the unlock first.
                    door.setState(DoorLockState.Opening);
                    normalDoorController.update(normalDoors);
                    WidgetDoorLock.startDoorLock(this, door.getPermission());
                }
                break;
            }
        }
    }

    /**
     * Sets up the service in this order: reset the bind count, show the optional foreground
     * notice, set the app type, register the two local receivers, and start an asynchronous
     * Firebase token fetch. The fetched token is saved and reported only if it changed. The
     * scanner is started last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        bindCount = 0;
        startForegroundNotification();
        BaseApplication.setAppType(AppType.getType(1));
        registerTokenReceiver();
        registerSmartKeyReceiver();
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                saveDeviceToken(newToken);
            }
        });
        startBleService();
    }

    /**
     * Central router for notification-widget commands; it is public, so bound clients can call it
     * directly. When the notification widget is disabled, it stops every controller and drops the
     * intent before looking at the command. An intent without an action extra is dropped. The
     * command then goes to the handler of the stored widget type, and a type outside 0 to 2 is
     * ignored.
     */
    public void dispatchWidgetIntent(Intent intent) {
        UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
        boolean needWidget = userPrefs.isNotiBarWidgetEnabled();
        int type = userPrefs.getWidgetType();
        String deviceName = Build.MANUFACTURER;
        // These vendors always use the basic widget type.
        if (deviceName.equals("OPPO") || deviceName.equals("HUAWEI") || deviceName.equals("vivo") || deviceName.equals("Xiaomi")) {
            type = 0;
        }
        if (!needWidget) {
            stopAllControllers();
            return;
        }
        if (intent.getStringExtra("action") == null) return;
        switch (type) {
            case 0:
                handleNormalIntent(intent);
                break;
            case 1:
                handleSmartIntent(intent);
                break;
            case 2:
                handleMagicTouchIntent(intent);
                break;
        }
    }

    /**
     * Stores the door id a caller last used.
     */
    public void setLastDoorId(long keyId) {
        this.lastDoorId = keyId;
    }

    /**
     * Registers the client callback. Passing null detaches it, after which isServiceNotNeeded may
     * stop the service.
     */
    public void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener.
     */
    public void setServiceListener(ServiceListener listener) {
        setListener(listener);
    }

    /**
     * Starts sending pending activity logs through syncDoorKeys.
     */
    public void start() {
        syncDoorKeys();
    }

    /**
     * Restarts the scanner through startBleService, creating it if needed.
     */
    public void updateGeofence() {
        startBleService();
    }

    /**
     * Posts the localized notice that temporary door use has ended, under the TEMP_USER_END code.
     */
    public void showTempUserEndNotice() {
        String text = getString(R.string.temp_user_door_use_end);
        final NotificationHelper nh = NotificationHelper.getInstance(getApplicationContext());
        nh.showEvent(NotificationCodes.TEMP_USER_END, text);
    }

    /**
     * Asks the API client to convert its stored token data; this runs when the app package is
     * replaced.
     */
    private void convertTokens() {
        ApiServer20.getInstance(this, AppTypeProvider.get()).tokenDataConvert();
    }

    /**
     * Handles openAction for type 2. Only when isAccessAllowed passes does it start the BLE
     * unlock, then mark the door Opening and redraw.
     */
    private void openMagicTouchAction(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (magicTouchDoors == null) {
            return;
        }
        for (DoorItem door : magicTouchDoors) {
            if (door.getDoorId() == keyId) {
                if (isAccessAllowed(door.getPermission())) {
                    WidgetDoorLock.startDoorLock(this, door.getPermission());
                    door.setState(DoorLockState.Opening);
                    magicTouchController.update(magicTouchDoors);
                }
                break;
            }
        }
    }

    /**
     * Sends this device's push token and device info to the server. With no stored token, it first
     * fetches one from Firebase, stores it and calls itself again, this time taking the send path.
     * Only a success listener is attached, so a failed fetch ends the chain. A failed send or a
     * non-SUCCESS result removes all API tokens and stops the service; success continues with
     * loadMyUserInfo.
     */
    private void registerDeviceToken() {
        String token = UserPrefs.getInstance(getApplicationContext()).getDeviceToken();
        if (token.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    UserPrefs.getInstance(getApplicationContext()).setDeviceToken(newToken);
                    registerDeviceToken();
                }
            });
            return;
        }
        String os_version = Build.VERSION.RELEASE;
        String app_version = UserPrefs.getInstance(getApplicationContext()).getAppVersion();
        String device_vendor = Build.MANUFACTURER;
        String device_module = Build.MODEL;

        UpdateAppInfoData data = new UpdateAppInfoData();
        data.setDeviceToken(token);
        data.setOsVer(os_version);
        data.setAppVer(app_version);
        data.settManuf(device_vendor);
        data.settModel(device_module);
        final ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.updateAppInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                apiServer.removeAllToken();
                shutDown();
            }

            @Override
            public void onSuccess(Object object) {
                UpdateAppInfo.Response response = (UpdateAppInfo.Response) object;
                if (response.getResultType() == ResultType.SUCCESS) {
                    loadMyUserInfo();
                } else {
                    apiServer.removeAllToken();
                    shutDown();
                }
            }
        });
    }

    /**
     * Handles openAction for type 1. After isAccessAllowed passes, the unlock starts for any
     * matching door, but the helper redraws only the door on display.
     */
    private void openSmartAction(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (smartDoors == null) {
            return;
        }
        for (DoorItem door : smartDoors) {
            if (door.getDoorId() == keyId) {
                if (isAccessAllowed(door.getPermission())) {
                    WidgetDoorLock.startDoorLock(this, door.getPermission());
                    door.setState(DoorLockState.Opening);
                    if (smartDoor != null && smartDoor.getDoorId() == door.getDoorId()) {
                        smartOpenHelper.update(door);
                    }
                }
                break;
            }
        }
    }

    /**
     * Reports a changed push token with the same device info as registerDeviceToken. A failed
     * request removes all API tokens and stops the service. A response of any result type ends
     * here without further calls.
     */
    private void updateDeviceToken(String token) {
        String os_version = Build.VERSION.RELEASE;
        String app_version = UserPrefs.getInstance(getApplicationContext()).getAppVersion();
        String device_vendor = Build.MANUFACTURER;
        String device_module = Build.MODEL;

        UpdateAppInfoData data = new UpdateAppInfoData();
        data.setDeviceToken(token);
        data.setOsVer(os_version);
        data.setAppVer(app_version);
        data.settManuf(device_vendor);
        data.settModel(device_module);
        final ApiServer20 apiServer = ApiServer20.getInstance(this, AppTypeProvider.get());
        apiServer.setLogSaveFile(UserPrefs.getInstance(getApplicationContext()).getLogSaveFile());
        apiServer.updateAppInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
                apiServer.removeAllToken();
                shutDown();
            }

            @Override
            public void onSuccess(Object object) {
                UpdateAppInfo.Response response = (UpdateAppInfo.Response) object;
            }
        });
    }

    /**
     * Each bind returns the same LocalBinder and raises bindCount.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        bindCount++;
        return binder;
    }

    /**
     * Tears down after super.onDestroy. A restart alarm is armed only if DoorCache still holds
     * doors. Then the scanner is destroyed, the widget controllers cancelled, and both local
     * receivers unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!DoorCache.isEmpty()) {
            scheduleRestart();
        }
        stopBleService();
        stopAllControllers();
        unregisterTokenReceiver();
        unregisterSmartKeyReceiver();
    }

    /**
     * If a logout is pending, tokens are removed, all user data is cleared, and START_NOT_STICKY
     * is returned. Otherwise any start that has an action is handled, and the Logout and destroy
     * actions also return START_NOT_STICKY. Everything else returns START_STICKY, so the system
     * may recreate the service after killing it and call this again with a null intent, which the
     * null check covers.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppStateUtils.isLogoutRequired()) {
            ApiServer20.getInstance(this, AppTypeProvider.get()).removeAllToken();
            logoutAndClear();
            return START_NOT_STICKY;
        }
        if (intent != null && intent.getAction() != null) {
            handleStartIntent(intent);
            String action = intent.getAction();
            String logoutAction = "Logout";
            String destroyAction = "destroy";
            if (action.equals(logoutAction) || action.equals(destroyAction)) {
                return START_NOT_STICKY;
            }
        }
        return START_STICKY;
    }

    /**
     * Lowers bindCount. The inherited result is false, so the system will not call onRebind on
     * later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        bindCount--;
        return super.onUnbind(intent);
    }

    private BroadcastReceiver tokenReceiver = null;

    /**
     * Builds the receiver once and registers it with LocalBroadcastManager, so only broadcasts
     * sent inside this process arrive. NewToken saves a new push token; MessageReceived handles a
     * push.
     */
    private void registerTokenReceiver() {
        if (tokenReceiver == null) {
            tokenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("NewToken")) {
                        onNewToken(intent);
                    }
                    if (intent.getAction().equals("MessageReceived")) {
                        onMessageReceived(intent);
                    }
                }
            };
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction("NewToken");
        filter.addAction("MessageReceived");
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, filter);
    }

    /**
     * Unregisters the push receiver and nulls the field, so registerTokenReceiver creates a fresh
     * one.
     */
    private void unregisterTokenReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        tokenReceiver = null;
    }

    /**
     * Reads the token extra and passes it to saveDeviceToken, which ignores an unchanged token.
     */
    private void onNewToken(Intent intent) {
        String token = intent.getStringExtra("token");
        saveDeviceToken(token);
    }

    /**
     * Pushes are dropped while no user is stored (user id -1). The message arrives as a serialized
     * PushMessage under the pushDataModel extra.
     */
    private void onMessageReceived(Intent intent) {
        if (UserPrefs.getInstance(getApplicationContext()).getUserId() == -1) {
            return;
        }
        PushMessage data = (PushMessage) intent.getSerializableExtra("pushDataModel");
        handlePushMessage(data);
    }

    private void notifyLockedByMac(String bleMac) {
        String command = "locked";
        Intent intent = new Intent();
        intent.setAction(command);
        intent.putExtra("bleMac", bleMac);
        dispatchWidgetIntent(intent);
    }

    /**
     * Handles cancelAction for type 0. It drops the BLE link for the matching door and sends
     * status 0, which notifyWidgetDoorStatus turns into a locked command that lockNormalDoor
     * applies.
     */
    private void cancelNormalAction(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (normalDoors == null) {
            return;
        }
        for (DoorItem door : normalDoors) {
            if (door.getDoorId() == keyId) {
                WidgetDoorLock.disconnectDoor(door.getPermission());
                notifyWidgetDoorStatus(door.getDoorId(), 0);
                break;
            }
        }
    }

    /**
     * Home-screen widget part of permission pushes. Only a removed permission changes anything, by
     * clearing that door from the widget.
     */
    private void handleWidgetPermissionEvent(PushMessage pushMessage) {
        long doorId = pushMessage.getDoorId();
        switch (pushMessage.getType()) {
            case REMOVED_DOOR_PERMISSION:
                clearWidgetDoor(doorId);
                break;
        }
    }

    /**
     * Cache part of permission pushes. Added permissions use the pushed user id, activation passes
     * the pushed activated flag, removal needs only the door id, and updates look up the stored
     * user themselves.
     */
    private void handlePermissionEvent(PushMessage pushMessage) {
        long userId = pushMessage.getUserId();
        long doorId = pushMessage.getDoorId();
        switch (pushMessage.getType()) {
            case ADDED_DOOR_PERMISSION:
                onDoorPermissionAdded(userId, doorId);
                break;
            case DOOR_PERMISSION_ACTIVATION:
                onDoorPermissionActivated(userId, doorId, pushMessage.isActivated());
                break;
            case REMOVED_DOOR_PERMISSION:
                onDoorPermissionRemoved(doorId);
                break;
            case UPDATED_DOOR_PERMISSION:
                onDoorPermissionUpdated(doorId);
                break;
            default:
                break;
        }
    }

    /**
     * Type 2 version of cancelNormalAction.
     */
    private void cancelMagicTouchAction(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (magicTouchDoors == null) {
            return;
        }
        for (DoorItem door : magicTouchDoors) {
            if (door.getDoorId() == keyId) {
                WidgetDoorLock.disconnectDoor(door.getPermission());
                notifyWidgetDoorStatus(door.getDoorId(), 0);
                break;
            }
        }
    }

    /**
     * Stores a push token and reports it to the server only when it differs from the stored one. A
     * null token is stored as none. With stored abc and new abc, nothing happens; with new xyz,
     * xyz is stored and updateDeviceToken is called. Any exception is caught and ignored.
     */
    private void saveDeviceToken(String token) {
        try {
            if (token == null) {
                token = "none";
            }
            String preToken = UserPrefs.getInstance(getApplicationContext()).getDeviceToken();
            if (token.equals(preToken)) {
                return;
            }
            UserPrefs.getInstance(getApplicationContext()).setDeviceToken(token);
            updateDeviceToken(token);
        } catch (Exception e) {
        }
    }

    /**
     * Replies to a push test with the message uid, extra data and device details. Both callbacks
     * are empty, so the result is not checked.
     */
    private void sendPushTestResult(PushMessage pushMessage) {
        PushTestData data = new PushTestData();
        data.setMsgUid(pushMessage.getMsgUid());
        data.setExtData(pushMessage.getExtData());
        data.setOs(0);
        data.setOsVer(Build.VERSION.RELEASE);
        data.setAppVer(UserPrefs.getInstance(KService.this).getAppVersion());
        data.settVendor(Build.MANUFACTURER);
        data.settModel(Build.MODEL);

        ApiServer20 apiServer20 = ApiServer20.getInstance(KService.this, AppTypeProvider.get());
        apiServer20.pushTestResult(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onSuccess(Object object) {
            }
        });
    }

    /**
     * Type 1 version of cancelNormalAction; it disconnects the matching door even when that door
     * is not the one on display.
     */
    private void cancelSmartAction(Intent intent) {
        long keyId = intent.getLongExtra("doorId", -1);
        if (keyId == -1) {
            return;
        }
        if (smartDoors == null) {
            return;
        }
        for (DoorItem door : smartDoors) {
            if (door.getDoorId() == keyId) {
                WidgetDoorLock.disconnectDoor(door.getPermission());
                notifyWidgetDoorStatus(door.getDoorId(), 0);
                break;
            }
        }
    }

    /**
     * Push entry point. A push test gets its reply and nothing else. Otherwise a notification is
     * shown when the user enabled notifications, before shouldIgnorePush runs, so a filtered push
     * still appears as a notification. Only pushes that pass the filter are acted on.
     */
    private void handlePushMessage(PushMessage data) {
        if (data.getType() == MessageType.PUSH_TEST) {
            sendPushTestResult(data);
            return;
        }
        if (UserPrefs.getInstance(getApplicationContext()).isNotiEnabled()) {
            notifyPush(data);
        }
        if (shouldIgnorePush(data)) {
            return;
        }
        handlePushEvent(data);
    }

    /**
     * Sends stored activity logs to the server. Returns when no user is stored; otherwise it first
     * creates the sender with the stored user id if none exists yet.
     */
    public void syncDoorKeys() {
        if (UserStore.get(getApplicationContext()) == null) {
            return;
        }
        if (keyManager == null) {
            long userId = UserPrefs.getInstance(this).getUserId();
            keyManager = ActivityLogSender.getInstance(getApplicationContext(), userId);
        }
        keyManager.selectAndSendActivityLog();
    }

    /**
     * Stops the notification-bar controllers and clears the home-screen widget data.
     */
    public void resetUiState() {
        stopAllControllers();
        clearWidgetData();
    }

    /**
     * Full refresh for a client: reloads the notification widget, restarts the scanner, and asks
     * the home-screen widget to redraw its smart mode.
     */
    public void refreshAll() {
        final Intent intent = new Intent();
        intent.setAction("notifyWidgetAction");
        intent.putExtra("action", "reload");
        dispatchWidgetIntent(intent);
        startBleService();
        updateWidgetSmartMode();
    }

    /**
     * Cancels each controller that exists. The references and door lists are kept: types 0 and 2
     * get new controllers on the next reload, while the type 1 helper is reused.
     */
    public void stopAllControllers() {
        if (normalDoorController != null) {
            normalDoorController.cancel();
        }
        if (smartOpenHelper != null) {
            smartOpenHelper.cancel();
        }
        if (magicTouchController != null) {
            magicTouchController.cancel();
        }
    }

    /**
     * Logs the user out locally. It removes each saved location record by id and then the list,
     * clears the door cache, the stored user and all preferences, stops and clears the widgets,
     * pauses the scanner and stops the service. When onDestroy runs, it destroys the scanner
     * through stopBleService.
     */
    public void logoutAndClear() {
        List<LocationRecord> records = UserPrefs.getInstance(getApplicationContext()).getLocationRecords();
        for (LocationRecord record : records) {
            UserPrefs.getInstance(getApplicationContext()).removeLocationRecord(record.getId());
        }
        UserPrefs.getInstance(getApplicationContext()).clearLocationRecords();
        DoorCache.clear();
        UserStore.save(KService.this, null);
        UserPrefs.getInstance(getApplicationContext()).clear();
        stopAllControllers();
        clearWidgetData();
        pauseBleService();
        shutDown();
    }

    /**
     * Fetches the current Firebase token and saves it, reporting it to the server only if it
     * changed.
     */
    public void refreshDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                saveDeviceToken(newToken);
            }
        });
    }

    /**
     * This clears the same data as logoutAndClear but keeps BLE running, and opens FirstActivity
     * before stopping. FLAG_ACTIVITY_NEW_TASK is needed because a service has no task to start an
     * activity in. The action names the notice FirstActivity shows (null for none).
     */
    public void clearSessionAndExit() {
        clearSessionAndExit(null);
    }

    /**
     * Data is cleared and the widgets reset before FirstActivity is started, and shutDown comes
     * last. A null reason builds an intent with no action.
     */
    public void clearSessionAndExit(String action) {
        List<LocationRecord> records = UserPrefs.getInstance(getApplicationContext()).getLocationRecords();
        for (LocationRecord record : records) {
            UserPrefs.getInstance(getApplicationContext()).removeLocationRecord(record.getId());
        }
        UserPrefs.getInstance(getApplicationContext()).clearLocationRecords();
        DoorCache.clear();
        UserStore.save(KService.this, null);
        UserPrefs.getInstance(getApplicationContext()).clear();
        stopAllControllers();
        clearWidgetData();
        ComponentName comp = new ComponentName(getApplication(), FirstActivity.class);
        Intent mainIntent = new Intent(action);
        mainIntent.setComponent(comp);
        // CLEAR_TOP with SINGLE_TOP reuses a FirstActivity already in the task: activities above
        // it are cleared and this intent is delivered to it instead of creating another instance.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
        shutDown();
    }

    /**
     * Geofence and BLE manager. It is created lazily by startBleService or requestDoorBle,
     * destroyed and set to null by stopBleService, and paused but kept by pauseBleService.
     */
    GeofenceManager bleScanner;

    /**
     * Creates the manager on first use and registers it as the event callback. It calls start on
     * every call, also when the manager already exists.
     */
    public void startBleService() {
        if (bleScanner == null) {
            bleScanner = new GeofenceManager(this);
            setEventCallback(bleScanner);
        }
        bleScanner.start();
    }

    /**
     * stopSelf ends the started state; while clients are still bound, the system keeps the service
     * until they unbind.
     */
    private void shutDown() {
        stopSelf();
    }

    /**
     * Destroys the manager and drops the reference, so the next startBleService builds a new one.
     */
    public void stopBleService() {
        if (bleScanner != null) {
            bleScanner.destroy();
            bleScanner = null;
        }
    }

    /**
     * Pauses the manager but keeps it, so startBleService can start the same instance again; does
     * nothing when there is no manager.
     */
    public void pauseBleService() {
        if (bleScanner == null) {
            return;
        }
        bleScanner.pause();
    }

    /**
     * Passes a door request to the manager, creating it without starting it if needed. An intent
     * without a doorId extra sends -1.
     */
    public void requestDoorBle(Intent intent) {
        if (bleScanner == null) {
            bleScanner = new GeofenceManager(this);
            setEventCallback(bleScanner);
        }
        long doorId = intent.getLongExtra("doorId", -1);
        bleScanner.requestDoor(doorId);
    }
}
