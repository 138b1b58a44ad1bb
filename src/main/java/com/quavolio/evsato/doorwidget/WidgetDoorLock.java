/*
 * Drives one-shot door unlocks from the home widget over Bluetooth LE, keeping a static list of
 * per-door sessions shared by all calls. startDoorLock registers a session and connects, and the
 * lock callback then moves each session along. On control mode it sends the unlock; on the unlock
 * result it logs the action, reports OPEN or CLOSE, optionally pushes server time, then
 * disconnects. Dropped or failed connections are retried until the session is processed or 300
 * seconds old. Each status change goes both to the widget receiver as a broadcast and to KService
 * as a service intent.
 */
package com.quavolio.evsato.doorwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.quavolio.evsato.activity.FirstActivity;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.sdk.doorlock.DoorLockBle;
import com.quavolio.evsato.sdk.doorlock.IDoorLockCallback;
import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.util.Utils;
import com.quavolio.evsato.service.KService;
import com.quavolio.evsato.service.activitylog.ActivityLogSender;
import com.quavolio.evsato.service.device.scan.ProximityScanner;
import com.quavolio.evsato.util.AppStateUtils;
import com.quavolio.evsato.util.DeviceModelUtil;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.DoorState;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class WidgetDoorLock {

    /**
     * Open unlock sessions, created by the first addSession and never reset to null. findSession
     * looks them up by MAC; addSession and removeSession match them by model reference.
     */
    private static List<LockSession> sessions;
    /**
     * Context captured by the startDoorLock call that creates doorLock; every callback-side
     * broadcast and service start uses it, not contexts passed in later calls.
     */
    private static Context appContext;
    /**
     * Single BLE client created lazily in startDoorLock and shared by all sessions; it is null
     * until then, which disconnectDoor checks.
     */
    private static DoorLockBle doorLock;
    /**
     * Callback shared by all doors; each event carries the MAC, which findSession maps back to a
     * session.
     */
    private static IDoorLockCallback doorLockCallback = new IDoorLockCallback() {
        @Override
        public void onCommandResult(String mac, CommandResult commandResult) {
            EDoorCommand doorCommand = commandResult.getDoorCommand();
            ECommandResult commandResultValue = (ECommandResult) commandResult.getResult();
            // Only unlock and date-time-set results are handled. An unlock result with no matching
            // session only disconnects.
            switch (doorCommand) {
                case DOOR_UNLOCK: {
                    LockSession session = findSession(mac);
                    if (session == null) {
                        doorLock.disconnect(mac);
                    } else {
                        // Marking the session processed stops reconnectDoor from retrying and
                        // unlockAfterControlMode from unlocking again.
                        session.setProcessed(true);
                        DoorActionData data = (DoorActionData) commandResult.getData();
                        logUnlockAction(appContext, session.getModel(), commandResultValue, data);
                        // Any result other than SUCCESS, including JAMMED, is shown as CLOSE, even
                        // though a JAMMED result is still logged.
                        final DoorState status = commandResultValue == ECommandResult.SUCCESS? DoorState.OPEN : DoorState.CLOSE;
                        notifyWidgetStatus(appContext, session.getModel(), status);
                        // If fetchServerTime has already stored a time, it is pushed now and
                        // cleared so it is sent only once, and the DOOR_DATE_TIME_SET result then
                        // disconnects. Otherwise the link is closed right away.
                        if (session.getServerTime() != null) {
                            doorLock.dateTimeSet(mac, session.getServerTime());
                            session.setServerTime(null);
                        } else {
                            doorLock.disconnect(mac);
                        }
                    }
                }
                break;
                // Final step of the time push; no session lookup is needed to disconnect.
                case DOOR_DATE_TIME_SET:
                    doorLock.disconnect(mac);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConnectionStateChange(String mac, EConnectionState connectionState) {
            LockSession session = findSession(mac);
            switch (connectionState) {
                // Control mode is where the unlock command is issued; unlockAfterControlMode
                // applies the session and timeout guards.
                case CONTROL_MODE:
                    unlockAfterControlMode(mac);
                    break;
                case CONNECTED:
                    if (session != null) {
                        PermissionRelatedDataModel model = session.getModel();
                        // Only type-K lock models fetch the server time, which the unlock-result
                        // or door-state handler pushes later.
                        if (DeviceModelUtil.isTypeK(model.getDoorLockModel())) {
                            fetchServerTime(appContext, mac);
                        }
                    }
                    break;
                case DISCONNECTED:
                // Both a drop and a failed attempt go through reconnectDoor, which ends the
                // session instead of retrying once it is processed or timed out.
                case CONNECTION_FAIL:
                    reconnectDoor(mac);
                    break;
                case CONNECTING:
                    break;
                // Any other state ends the session: the widget is set to CLOSE and the session is
                // removed without an explicit disconnect.
                default:
                    if (session == null) {
                        return;
                    }
                    notifyWidgetStatus(appContext, session.getModel(), DoorState.CLOSE);
                    removeSession(session.getModel());
                    break;
            }
        }

        @Override
        public void onReceiveDoorState(String mac, DoorStateData doorStateData) {
            LockSession session = findSession(mac);
            if (session == null) {
                return;
            }
            // A door state that arrives before any unlock result marks the session processed and
            // reports CLOSE, so a later control-mode event will not unlock. After that, a pending
            // server time is pushed here as well.
            if (!session.isProcessed()) {
                session.setProcessed(true);
                notifyWidgetStatus(appContext, session.getModel(), DoorState.CLOSE);
            } else if (session.getServerTime() != null) {
                doorLock.dateTimeSet(mac, session.getServerTime());
                session.setServerTime(null);
            }
        }
    };

    /**
     * Ends the widget session for the model's MAC and disconnects it; with no BLE client yet there
     * is nothing to end.
     */
    public static void disconnectDoor(PermissionRelatedDataModel model) {
        if (doorLock == null) {
            return;
        }
        disposeSession(model.getBleMac());
    }

    /**
     * Entry point from the widget. When the app needs a restart, FirstActivity is started instead
     * and no session is made. A second call for the same model object while its session is open
     * returns without connecting again.
     */
    public static void startDoorLock(Context context, PermissionRelatedDataModel model) {
        if (AppStateUtils.needsAppRestart()) {
            Intent intent = new Intent(context, FirstActivity.class);
            context.startActivity(intent);
            return;
        }
        if (!addSession(model)) {
            return;
        }
        // The first call creates the shared client and pins appContext to this context.
        if (doorLock == null) {
            appContext = context;
            doorLock = new DoorLockBle(context, doorLockCallback);
        }
        connectDoor(context, model);
    }

    /**
     * Lazily creates the list, then refuses a model that is already present by reference identity,
     * not by door or MAC; two distinct model objects for the same door each get a session. New
     * sessions start unprocessed, with the current time as the origin of their 300-second limit.
     */
    private static boolean addSession(PermissionRelatedDataModel model) {
        if (sessions == null) {
            sessions = new ArrayList<>();
        }
        Iterator<LockSession> iterator = sessions.iterator();
        while (iterator.hasNext()) {
            LockSession session = iterator.next();
            if (session.getModel() == model) {
                return false;
            }
        }
        LockSession session = new LockSession();
        session.setModel(model);
        session.setTimestamp(System.currentTimeMillis());
        session.setProcessed(false);
        sessions.add(session);
        return true;
    }

    /**
     * Unlike removeSession, this also disconnects the MAC; when no session matches, the link is
     * left as it is.
     */
    private static void disposeSession(String mac) {
        LockSession session = findSession(mac);
        if (session == null) {
            return;
        }
        sessions.remove(session);
        doorLock.disconnect(mac);
    }

    /**
     * Every status change is sent twice: once to the home widget receiver and once to KService.
     */
    private static void notifyWidgetStatus(Context context, PermissionRelatedDataModel model, DoorState status) {
        broadcastWidgetUpdate(context, model.getDoorId(), status);
        notifyServiceAction(context, model, status);
    }

    private static void logUnlockAction(Context context, PermissionRelatedDataModel model, ECommandResult commandResult, DoorActionData doorActionData) {
        // Only successful or jammed unlocks are logged; any other result writes nothing.
        if (commandResult != ECommandResult.SUCCESS && commandResult != ECommandResult.JAMMED) {
            return;
        }
        long userId = model.getUserId();
        String userName = model.getUserName();
        // Locale.US keeps the digits ASCII whatever the device locale, so an action time of 1234
        // becomes "/Date(1234)/".
        String actionTime = String.format(Locale.US, "/Date(%d)/", doorActionData.getActionTime());
        int actionType = commandResult == ECommandResult.SUCCESS ? ActionType.UNLOCKED_WIDGET : ActionType.UNLOCKED_WIDGET_JAMMED;
        long doorId = model.getDoorId();
        String doorName = model.getDoorName();
        String bleMacAddress = model.getBleMacSrc();
        String tzId = EvsaToUtils.getLocaleLanguage(context);
        ActivityLogSender activityLogSender = ActivityLogSender.getInstance(context, userId);
        // A failed parameter check only sends a debug message; the log entry is still inserted.
        if (!activityLogSender.isValidLogParams(actionType, bleMacAddress)) {
            SmartEvsaToAction.sendDebugMessage(context, userId, "WidgetAction parameterCheck unlock " + " action:" + actionType + " mtMac:" + bleMacAddress);
        }
        activityLogSender.insertActivityLog(userId, userName, actionTime, actionType, doorId, doorName, bleMacAddress, tzId);
        // After logging, the MAC returned by getBleMacSrc is reported to the proximity scanner.
        ProximityScanner.recordSeen(bleMacAddress);
    }

    private static void connectDoor(Context context, PermissionRelatedDataModel model) {
        String mac = model.getBleMac();
        // The key is stored as hex and converted to bytes on every connect, including retries.
        byte[] ekey = Utils.hexToByteArray(model.getEKey());
        long doorId = model.getDoorId();
        doorLock.connect(mac, ekey);
    }

    /**
     * Called on a disconnect or a connection failure. A processed session is removed without
     * reconnecting, since its work is done.
     */
    private static void reconnectDoor(String mac) {
        LockSession session = findSession(mac);
        if (session == null) {
            return;
        }
        if (session.isProcessed()) {
            removeSession(session.getModel());
            return;
        }
        // Stop retrying once the session is five minutes old
        long runningTime = System.currentTimeMillis() - session.getTimestamp();
        // Elapsed milliseconds become whole seconds. For example, 299,999 ms gives 299 and another
        // attempt is made, while 300,000 ms gives 300 and ends the session as CLOSE.
        int delay = (int) runningTime / 1000;
        if (delay >= 300) {
            notifyWidgetStatus(appContext, session.getModel(), DoorState.CLOSE);
            removeSession(session.getModel());
            return;
        }
        // Retries immediately with the same MAC and key.
        connectDoor(appContext, session.getModel());
    }

    /**
     * Issues the unlock once the lock reaches control mode, unless the session is gone or already
     * processed. Sessions past 300 seconds are reported as CLOSE and disposed, which also
     * disconnects. OPENING is reported right after the command is sent, before its result arrives.
     */
    private static void unlockAfterControlMode(String mac) {
        LockSession session = findSession(mac);
        if (session == null) {
            return;
        }
        if (session.isProcessed()) {
            return;
        }
        long runningTime = System.currentTimeMillis() - session.getTimestamp();
        int delay = (int) runningTime / 1000;
        if (delay >= 300) {
            notifyWidgetStatus(appContext, session.getModel(), DoorState.CLOSE);
            disposeSession(mac);
            return;
        }
        doorLock.unlock(mac, 0);
        notifyWidgetStatus(appContext, session.getModel(), DoorState.OPENING);
    }

    /**
     * Matches by MAC with colons removed on both sides, so "AA:BB:CC" and "AABBCC" find the same
     * session; the first match wins.
     */
    private static LockSession findSession(String mac) {
        if (sessions == null) {
            return null;
        }
        mac = mac.replace(":", "");
        Iterator<LockSession> iterator = sessions.iterator();
        while (iterator.hasNext()) {
            LockSession session = iterator.next();
            String sessionMac = session.getModel().getBleMac().replace(":", "");
            if (sessionMac.equals(mac)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Removes the first session whose model is this exact object, without disconnecting, and
     * returns whether one was found. Returning right after the remove keeps the iterator from
     * advancing over the modified list.
     */
    private static boolean removeSession(PermissionRelatedDataModel model) {
        if (sessions == null) {
            return false;
        }
        Iterator<LockSession> iterator = sessions.iterator();
        while (iterator.hasNext()) {
            LockSession session = iterator.next();
            if (session.getModel() == model) {
                sessions.remove(session);
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the server environment asynchronously and stores the decoded time on the captured
     * session. A failure or a non-SUCCESS result leaves the time null, so nothing is pushed. The
     * stored value is used only if it arrives before the unlock result or a later door-state event
     * reads it.
     */
    private static void fetchServerTime(Context context, String mac) {
        final LockSession session = findSession(mac);
        if (session == null) {
            return;
        }
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
        apiServer20.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String s) {
                session.setServerTime(null);
            }

            @Override
            public void onSuccess(Object data) {
                RequestServerEnv.Response response = (RequestServerEnv.Response) data;
                byte[] serverTime = null;
                if(response.getResultType() == ResultType.SUCCESS){
                    String base64 = response.getData().getSvrTime();
                    serverTime = Base64.decode(base64, Base64.DEFAULT);
                }
                session.setServerTime(serverTime);
            }
        });
    }

    /**
     * Connect path that first asks the server for its time and then connects with it. A failure
     * connects without a time, and a non-SUCCESS result connects with a null time.
     */
    private static void connectWithServerTime(Context context, final String mac, final byte[] ekey) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());
        apiServer20.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String s) {
                doorLock.connect(mac, ekey);
            }

            @Override
            public void onSuccess(Object data) {
                RequestServerEnv.Response response = (RequestServerEnv.Response) data;
                byte[] dateTime = null;
                if(response.getResultType() == ResultType.SUCCESS){
                    String base64 = response.getData().getSvrTime();
                    dateTime = Base64.decode(base64, Base64.DEFAULT);
                }
                doorLock.connect(mac, ekey, dateTime);
            }
        });
    }

    /**
     * Maps OPEN to "opened", OPENING to "openAction" and every other state, including CLOSE, to
     * "locked", then starts KService with that action and the door id. On API 26 and later,
     * startForegroundService is used because background apps may not call startService there.
     */
    private static void notifyServiceAction(Context context, PermissionRelatedDataModel permissionModel, DoorState status) {
        String action = status == DoorState.OPEN ? "opened" : (status == DoorState.OPENING ? "openAction" : "locked");
        Intent intent = new Intent(context, KService.class);
        intent.setAction("notifyWidgetAction");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", action);
        intent.putExtra("doorId", permissionModel.getDoorId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Sends an explicit broadcast to HomeWidgetReceiver with the update-door-status action, the
     * door id and the value DoorState.getValue gives for the state.
     */
    private static void broadcastWidgetUpdate(Context context, long doorId, DoorState state) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_DOOR_STATUS));
        intent.putExtra("doorId", doorId);
        intent.putExtra("widgetDoorStatus", DoorState.getValue(state));
        context.sendBroadcast(intent);
    }

    /**
     * Per-door unlock state. The model identifies the door and its MAC, and timestamp is the
     * creation time in milliseconds used for the 300-second limit. processed is set once a door
     * state or an unlock result arrives. serverTime holds a decoded server time waiting to be
     * pushed and is cleared after one use.
     */
    private static class LockSession {
        private PermissionRelatedDataModel model;
        private long timestamp;
        private boolean processed;
        private byte[] serverTime;

        public LockSession() {
        }

        public PermissionRelatedDataModel getModel() {
            return model;
        }

        public byte[] getServerTime() {
            return serverTime;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean isProcessed() {
            return processed;
        }

        public void setModel(PermissionRelatedDataModel model) {
            this.model = model;
        }

        public void setServerTime(byte[] serverTime) {
            this.serverTime = serverTime;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setProcessed(boolean processed) {
            this.processed = processed;
        }
    }

}
