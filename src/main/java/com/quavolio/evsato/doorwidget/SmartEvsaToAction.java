/*
 * Drives hands-free door opening over Bluetooth. Each start call registers a per-door session in a
 * shared static list and connects to the lock, and one lock callback then moves that session
 * through connection, door-state reports and an unlock or one-touch command. On connect, a session
 * may fetch the door's last action time and the server time from the API. On each door-state
 * report, the reported signal strength is compared with the configured threshold before a command
 * is sent. Command results write an activity log entry and show a notification, the link is
 * dropped, and the disconnect handler either removes the session or reconnects it, depending on
 * its flags.
 */
package com.quavolio.evsato.doorwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.quavolio.evsato.activity.FirstActivity;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.data.settings.OperationMode;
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
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.AppStateUtils;
import com.quavolio.evsato.util.DeviceModelUtil;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.widget.home.EvsaToWidgetLarge;
import com.quavolio.evsato.widget.home.EvsaToWidgetSmall;
import com.quavolio.evsato.widget.home.WidgetStore;
import com.quavolio.evsato.widget.home.model.WidgetData;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.DoorState;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetSize;
import com.quavolio.evsato.service.activitylog.ActivityLogSender;
import com.quavolio.evsato.service.notification.NotificationCodes;
import com.quavolio.evsato.service.notification.NotificationHelper;
import com.quavolio.evsato.service.device.model.DoorInfo;
import com.quavolio.evsato.service.device.scan.ProximityScanner;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.PutDebugMessage;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All state is static: the session list, the context and the lock object are shared by every door,
 * and a lookup by Bluetooth address returns the first matching session.
 */
public class SmartEvsaToAction {
    //for Debug
    public static void sendDebugMessage(Context context, long userId, String message){
        ApiServer20.getInstance(context, AppTypeProvider.getAppType()).putDebugMessage(0, 0, userId, message,
                new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object message) {
                        PutDebugMessage.Response response = (PutDebugMessage.Response) message;
                    }

                    @Override
                    public void onFail(String error) {
                    }
                });
    }

    private static final String TAG = SmartEvsaToAction.class.getSimpleName();
    /**
     * Active sessions, at most one per door id: addSession and addTestSession remove any entry
     * with the same door id first, and entries leave on cancel, after a stopped reconnect, or on a
     * disconnect once a state report was handled.
     */
    private static List<DoorSession> sessions = new ArrayList<>();
    /**
     * Set by the start methods and by setLastActionTime; the callback logs and builds
     * notifications through it, so a start call must come before any lock event.
     */
    private static Context context;
    /**
     * Created lazily by the first start call with the shared callback and reused afterwards; the
     * cancel methods return early while it is still null.
     */
    private static DoorLockBle doorLockBle;

    /**
     * Single listener for every door: each event is matched to a session by Bluetooth address, and
     * events for an address with no session are ignored, logged, or answered with a disconnect.
     */
    private static IDoorLockCallback callback = new IDoorLockCallback() {
        @Override
        public void onConnectionStateChange(String macAddress, EConnectionState eConnectionState) {
            DoorSession session = findSessionByMac(macAddress);

            // Addresses are logged with their colons removed.
            String macString = macAddress.replace(":", "");
            AppLogger.log(context, macString, " eConnectionState = " + eConnectionState);
            switch (eConnectionState) {
                case CONNECTED:
                    if (session == null) {
                        break;
                    }
                    // A test session always gets -1, so isRecentAction stays false and the
                    // recent-action stop in processRssiOpen cannot block a test run.
                    if(session.isTestMode()){
                        session.setLastActionTime(-1);
                    } else {
                        // The -1 placed by addSession is what triggers the server lookup; a time
                        // pushed earlier through setLastActionTime skips the request.
                        if (session.getLastActionTime() == -1) {
                            // if lastactiontime is valid, no data query
                            syncLastActionTime(context, macAddress);
                        }
                    }
                    // For type K models the server time is fetched and stored on the session;
                    // processDoorState sends it to the lock with the next state report if the
                    // reply has arrived by then.
                    if(DeviceModelUtil.isTypeK(session.getModel().getDoorLockModel())) {
                        checkServerEnv(context, macAddress);
                    }
                    break;
                case CONNECTING:
                    break;
                case DISCONNECTED:
                    // A session already removed by cancel or stop ends here, so its disconnect
                    // never leads to a reconnect.
                    if (session == null) {
                        AppLogger.log(context, macString, "smartEvsaToActionDoor = null ");
                        return;
                    }

                    // checkFlag is set once a state report was handled, so a disconnect after that
                    // ends the session; a disconnect before any report counts as a dropped link
                    // and reconnects, and reconnectProcess itself drops sessions that are already
                    // stopped.
                    if (session.isCheckFlag()) {
                        // receive doorState
                        AppLogger.log(context, macString, "smartEvsaToActionDoor remove");
                        sessions.remove(session);
                    } else {
                        AppLogger.log(context, macString, "smartEvsaToActionCheckFlag = false");
                        scheduleReconnect(macAddress);
                    }
                    break;
                case CONNECTION_FAIL:
                    // No session check is needed here because reconnectProcess returns on a
                    // missing session.
                    scheduleReconnect(macAddress);
                    break;
                case CONTROL_MODE:
                    // The lock is ready for control; onControlMode either ends a stopped session
                    // or turns on remote signal-strength activation.
                    onControlMode(macAddress);
                    break;
                default:
                    // Every state not listed above ends the session without reconnecting.
                    if (session == null) {
                        AppLogger.log(context, macString, "smartEvsaToActionDoor = null");
                        return;
                    }

                    AppLogger.log(context, macString, "smartEvsaToActionDoor remove");
                    sessions.remove(session);
                    break;
            }
        }

        @Override
        public void onCommandResult(String macAddress, CommandResult commandResult) {
            DoorSession session = findSessionByMac(macAddress);

            // A result for an address with no session is answered only with a disconnect.
            if (session == null) {
                doorLockBle.disconnect(macAddress);
                return;
            }

            EDoorCommand eDoorCommand = commandResult.getDoorCommand();
            ECommandResult eCommandResult = (ECommandResult) commandResult.getResult();
            AppLogger.logVerbose(eDoorCommand + " result = " + eCommandResult);

            String macString;
            String logMessage;
            switch (eDoorCommand) {
                // Clears the stored server time once the lock answers, so later state reports do
                // not send it again; the result value is only logged.
                case DOOR_DATE_TIME_SET:
                    macString = macAddress.replace(":", "");
                    logMessage = eDoorCommand + " result = " + eCommandResult;
                    AppLogger.log(context, macString, logMessage);
                    session.setDateTimeBytes(null);
                break;
                case DOOR_UNLOCK:
                    // Marking the session stopped before the disconnect makes the following
                    // DISCONNECTED event end the session instead of reconnecting: with checkFlag
                    // set it is removed at once, otherwise reconnectProcess sees the stop flag and
                    // removes it.
                    session.setStopped(true);
                    doorUnlockProcess(context, session, eCommandResult, (DoorActionData) commandResult.getData());
                    doorLockBle.disconnect(macAddress);

                    break;
                case DOOR_ONE_TOUCH:
                    // Same order as the unlock case, for the one-touch command sent in modes other
                    // than SMART_OPEN.
                    session.setStopped(true);
                    doorOneTouchProcess(context, session, eCommandResult, (DoorActionData) commandResult.getData());
                    doorLockBle.disconnect(macAddress);

                    break;
            }
        }

        @Override
        public void onReceiveDoorState(String macAddress, DoorStateData doorStateData) {
            processDoorState(macAddress, doorStateData);
        }
    };

    /**
     * Reconnects a session whose link dropped before it finished. A stopped session is removed
     * instead, which is how a stopped session ends when checkFlag was never set.
     */
    private static void reconnectProcess(String macAddress) {
        final String macString = macAddress.replace(":", "");

        DoorSession session = findSessionByMac(macAddress);
        if (session == null) {
            AppLogger.log(context, macString, "reConnectProcess smartEvsaToActionDoor == null");
            return;
        }

        if (session.isStopped()) {
            sessions.remove(session);
            AppLogger.log(context, macString, "reConnectProcess smartEvsaToActionDoor.isStop() = " + session.isStopped() + " isLastActionTimeStop() = " + session.isRecentAction()
                    + " LastActionTime : " + SimpleDateFormat.getDateTimeInstance().format(session.getLastActionTime()));
            return;
        }
        // Reconnects with the session's stored model, so the same address and key are used again.
        connectDoor(context, session.getModel());
    }

    private static void refreshAccessToken(Context context) {
        ApiServer20.getInstance(context, AppTypeProvider.getAppType()).refreshAccessToken();
    }
    private static boolean removeSessionByModel(PermissionRelatedDataModel model) {
        if (sessions == null)
            return false;

        for (DoorSession s : sessions) {
            if (s.getModel() == model) {
                sessions.remove(s);
                // Leaving the loop right after the removal keeps the for-each iterator from
                // advancing over the changed ArrayList, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
        return false;
    }

    /**
     * Asks the server for the door's info and stores its last action time on the session looked up
     * at call time. A failed request or a non-success result stores -1, which isRecentAction
     * treats as no recent action. If the reply comes after the first state report, that report
     * still sees the old value.
     */
    private static void syncLastActionTime(Context context, final String macAddress) {
        final DoorSession session = findSessionByMac(macAddress);
        if (session == null)
            return;
        long doorId = session.getModel().getDoorId();

        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());

        apiServer20.requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object message) {
                RequestDoorInfo.Response response = (RequestDoorInfo.Response) message;

                String macString = macAddress.replace(":","");

                long lastActionTime = -1;
                if (response.getResultType() == ResultType.SUCCESS) {
                    lastActionTime = response.getData().getLastActionTimeLong();
                }

                session.setLastActionTime(lastActionTime);
            }

            @Override
            public void onFail(String error) {
                session.setLastActionTime(-1);
            }
        });
    }

    /**
     * Fetches the server's current time as Base64 text, decodes it to bytes and stores them on the
     * session for processDoorState to send with dateTimeSet. A failure or a non-success result
     * stores null, so nothing is sent.
     */
    private static void checkServerEnv(final Context context, final String macAddress) {

        DoorSession session = findSessionByMac(macAddress);
        if(session == null)
            return;

        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());

        apiServer20.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object message) {
                RequestServerEnv.Response response = (RequestServerEnv.Response) message;

                String macString = macAddress.replace(":","");

                byte[] dateTime = null;
                if (response.getResultType() == ResultType.SUCCESS) {
                    dateTime = Base64.decode(response.getData().getSvrTime(), Base64.DEFAULT);
                    AppLogger.log(context, macString, "serverEnvCheck time = " + EvsaToUtils.bytesToHex(dateTime));
                }

                session.setDateTimeBytes(dateTime);

            }

            @Override
            public void onFail(String error) {
                String macString = macAddress.replace(":","");
                AppLogger.log(context, macString, "serverEnvCheck fail = " + error);
                session.setDateTimeBytes(null);
            }
        });
    }

    /**
     * Connects only after the server-time request finishes: a reply passes the decoded time bytes
     * (null on a non-success result) to the three-argument connect, while a failed request
     * connects with the key alone.
     */
    private static void checkServerEnvAndConnect(final Context context, final String macAddress, final byte[] eKey) {

        ApiServer20 apiServer20 = ApiServer20.getInstance(context, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(context).isSaveLogFile());

        apiServer20.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object message) {
                RequestServerEnv.Response response = (RequestServerEnv.Response) message;

                String macString = macAddress.replace(":","");

                byte[] dateTime = null;
                if (response.getResultType() == ResultType.SUCCESS) {
                    dateTime = Base64.decode(response.getData().getSvrTime(), Base64.DEFAULT);
                    AppLogger.log(context, macString, "serverEnvCheckConnect time = " + EvsaToUtils.bytesToHex(dateTime));
                }

                AppLogger.log(context, macString, "serverEnvCheckConnect connect " );
                doorLockBle.connect(macAddress, eKey, dateTime);
            }

            @Override
            public void onFail(String error) {
                String macString = macAddress.replace(":","");
                AppLogger.log(context, macString, "serverEnvCheckConnect connect fail = " + error);
                doorLockBle.connect(macAddress, eKey);
            }
        });
    }
    /**
     * Lets other code supply a known last action time for a door's session; it also replaces the
     * shared context, and it does nothing when no session matches the address.
     */
    public static void setLastActionTime(Context context, String macAddress, long lastActionTime) {
        SmartEvsaToAction.context = context;
        DoorSession session = findSessionByMac(macAddress);
        if (session == null)
            return;
        session.setLastActionTime(lastActionTime);
    }
    /**
     * A session that was stopped while the link came up is removed and disconnected here, with a
     * server debug line; otherwise the lock is asked to start remote signal-strength activation.
     */
    private static void onControlMode(String macAddress) {
        DoorSession session = findSessionByMac(macAddress);
        if (session == null)
            return;

        if (session.isStopped()) {
            sessions.remove(session);
            doorLockBle.disconnect(macAddress);

            String message = "SmartEvsaToAction " +
                    " DoorId:" + session.getModel().getDoorId() +
                    " OperationMode:" + session.getOperationMode().getOperationMode() +
                    " Stop:" + session.isStopped();

            sendDebugMessage(context, session.getModel().getUserId(), message);

            final String macString = macAddress.replace(":", "");
            AppLogger.log(context, macString, message);

            return;
        }

        doorLockBle.setRemoteRssiActivation(macAddress, true);
    }

    /**
     * Decides whether to open from signal strength, recent activity and lock state, checked in
     * that order.
     */
    private static void processRssiOpen(String macAddress, DoorStateData doorStateData, DoorSession session) {

        final String macString = macAddress.replace(":", "");

        int openRssi = session.getOperationMode().getAdjustedThreshold();

        AppLogger.log(context, macString, "smartEvsaToAction oepnRssi = " + openRssi
                + " remoteRssi = " + doorStateData.getRssi());
        // RSSI values here are negative, so with a threshold of -70 a report of -65 passes, while
        // -80 returns with nothing changed and a later, stronger report can still pass.
        if (doorStateData.getRssi() < openRssi) {
            AppLogger.log(context, macString, "smartEvsaToAction doorStateData.getRssi() < openRssi ");
            return;
        }

        // A door action within the last 120 seconds ends this attempt: activation is turned off
        // and the lock disconnected without setting stopped, and because processDoorState already
        // set checkFlag, that disconnect removes the session.
        if (session.isRecentAction()) {

            doorLockBle.setRemoteRssiActivation(macAddress, false);
            doorLockBle.disconnect(macAddress);

            String message = "SmartEvsaToAction " +
                    " DoorId:" + session.getModel().getDoorId() +
                    " OperationMode:" + session.getOperationMode().getOperationMode() +
                    " lastActionTimeStop:" + session.isRecentAction();

            sendDebugMessage(context, session.getModel().getUserId(), message);

            AppLogger.log(context, macString, "STOP " + message
                    + " LastActionTime : " + SimpleDateFormat.getDateTimeInstance().format(session.getLastActionTime()));
            return;
        }

        // An already unlocked door gets no command. Before any request it ends the attempt like
        // the recent-action case; after a request, the report is ignored while the command result
        // is awaited.
        if (!doorStateData.isLocked()) {
            if (!session.isUnlockRequested()) {
                doorLockBle.setRemoteRssiActivation(macAddress, false);
                doorLockBle.disconnect(macAddress);

                String message = "SmartEvsaToAction " +
                        " DoorId:" + session.getModel().getDoorId() +
                        " OperationMode:" + session.getOperationMode().getOperationMode() +
                        " Locked:" + doorStateData.isLocked() +
                        " Opened:" + doorStateData.isOpened();

                sendDebugMessage(context, session.getModel().getUserId(), message);

                AppLogger.log(context, macString, "STOP " + message);
            }
            return;
        }

        // Once this flag is set, unlocked reports return quietly instead of stopping the session;
        // remote activation is switched off before the command is sent.
        session.setUnlockRequested(true);

        doorLockBle.setRemoteRssiActivation(macAddress, false);

        // SMART_OPEN sends unlock with the configured delay; every other mode sends one-touch with
        // the configured open wait time. Both results come back through onCommandResult.
        if (session.getOperationMode().getOperationMode() == OperationMode.SMART_OPEN) {
            int unlockTime = session.getOperationMode().getDelay();
            doorLockBle.unlock(macAddress, unlockTime);
        } else {
            int openWaitTime = session.getOperationMode().getOpenWaitTime();
            AppLogger.logTrace(" oneTouchAction waitTime = " + openWaitTime);
            AppLogger.log(context, macString, "oneTouchAction waitTime = " + openWaitTime);
            doorLockBle.oneTouch(macAddress, openWaitTime);
        }
    }

    /**
     * Handles each door-state report: it sends any pending server time, marks the session as
     * checked, and then either ends a stopped session or hands over to processRssiOpen.
     */
    private static void processDoorState(String macAddress, DoorStateData doorStateData) {
        String message = "doorStateData locked=" + doorStateData.isLocked()
                + " opened=" + doorStateData.isOpened()
                + " lowBattery=" + doorStateData.isLowBattery()
                + " rssi=" + doorStateData.getRssi();

        final String macString = macAddress.replace(":", "");
        AppLogger.log(context, macString, "smartEvsaToActionProcess " + message);
        // A reading of zero or above is treated as no signal value and is dropped before any
        // session lookup, so it neither sets checkFlag nor sends the time.
        if (doorStateData.getRssi() >= 0) {
            AppLogger.log(context, macString, "smartEvsaToActionProcess doorStateData.getRssi() = 0 skip");
            return;
        }

        DoorSession session = findSessionByMac(macAddress);
        if (session == null) {
            return;
        }

        // The pending server time is sent with every report until the DOOR_DATE_TIME_SET result
        // clears it.
        if (session.getDateTimeBytes() != null) {
            doorLockBle.dateTimeSet(macAddress, session.getDateTimeBytes());
        }

        // From here on, a disconnect removes the session instead of reconnecting.
        session.setCheckFlag(true);

        // stopped is set only when an unlock or one-touch result was handled, so the door is not
        // checked again and the link is dropped.
        if (session.isStopped()) {
            doorLockBle.setRemoteRssiActivation(macAddress, false);
            doorLockBle.disconnect(macAddress);

            String debugMessage = "SmartEvsaToAction " +
                    " DoorId:" + session.getModel().getDoorId() +
                    " OperationMode:" + session.getOperationMode().getOperationMode() +
                    " Stop:" + session.isStopped();

            sendDebugMessage(context, session.getModel().getUserId(), debugMessage);

            AppLogger.log(context, macString, "STOP " + debugMessage);
            return;
        }
        processRssiOpen(macAddress, doorStateData, session);
    }

    /**
     * Cancels a normal session for the model's door; test sessions are left running, and only
     * cancelSmartKeyTestMode ends them.
     */
    public static void cancelSmartKey(PermissionRelatedDataModel model) {
        if (doorLockBle == null || model == null) {
            return;
        }

        String macAddress = model.getBleMac();
        String macString = model.getBleMac().replace(":","");
        DoorSession session = findSessionByMac(macAddress);
        if (session == null) {
            AppLogger.log(context, macString, "smartEvsaToCancel smartEvsaToActionDoor == null");
            return;
        }

        if (session.isTestMode()) {
            AppLogger.log(context, macString, "smartEvsaToCancel testMode == true ");
            return;
        }

        stopSession(session, macAddress);
    }

    /**
     * Ends the session for the model's address whatever its mode.
     */
    public static void cancelSmartKeyTestMode(PermissionRelatedDataModel model) {
        if (doorLockBle == null || model == null) {
            return;
        }

        String macAddress = model.getBleMac();
        String macString = model.getBleMac().replace(":","");

        DoorSession session = findSessionByMac(macAddress);
        if (session == null) {
            AppLogger.log(context, macString, "smartEvsaToCancelTestMode smartEvsaToActionDoor == null");
            return;
        }

        stopSession(session, macAddress);
    }

    /**
     * Starting a door that already has a session acts as a cancel: addSession removes it,
     * disconnects and returns false, so no new connection is made. When the app still needs its
     * first screen, that activity is launched and nothing else happens.
     */
    public static void startSmartKey(Context context, PermissionRelatedDataModel model, DeviceSettings model2) {
        if (model == null) {
            return;
        }
        if (AppStateUtils.needsFirstActivity()) {
            context.startActivity(new Intent(context, FirstActivity.class));
            return;
        }

        SmartEvsaToAction.context = context;

        final boolean add = addSession(model, model2);
        if (add == false) {
            AppLogger.log(SmartEvsaToAction.context, model.getBleMacSrc(), "smartEvsaToStart add = false");
            return;
        }

        // The lock object and its callback are created once here and shared by every later
        // session.
        if (doorLockBle == null) {
            doorLockBle = new DoorLockBle(context, callback);
            AppLogger.log(SmartEvsaToAction.context, model.getBleMacSrc(), "doorLockBle Object create");
        }

        connectDoor(context, model);
    }

    /**
     * Unlike startSmartKey, an existing session for the same door is replaced, and a connection is
     * always attempted.
     */
    public static void startSmartKeyTestMode(Context context, PermissionRelatedDataModel model, DeviceSettings model2) {
        if (model == null) {
            return;
        }
        if (AppStateUtils.needsFirstActivity()) {
            context.startActivity(new Intent(context, FirstActivity.class));
            return;
        }

        SmartEvsaToAction.context = context;

        final boolean add = addTestSession(model, model2);
        if (add == false) {
            AppLogger.log(SmartEvsaToAction.context, model.getBleMacSrc(), "smartEvsaToStartTestMode add = false");
            return;
        }

        if (doorLockBle == null) {
            doorLockBle = new DoorLockBle(context, callback);
            AppLogger.log(SmartEvsaToAction.context, model.getBleMacSrc(), "doorLockBle Object create");
        }

        connectDoor(context, model);
    }

    // #########################################################################
    //  Inner class
    // #########################################################################
    private static class DoorSession {
        /**
         * Door permission data: Bluetooth address, key, ids and names used for matching,
         * connecting, logging and notifications.
         */
        private PermissionRelatedDataModel model;
        /**
         * Per-door settings read by processRssiOpen: operation mode, adjusted RSSI threshold,
         * unlock delay and open wait time.
         */
        private DeviceSettings operationMode;
        private long startTime;
        /**
         * Set when a command is sent; after that, unlocked reports end quietly instead of stopping
         * the session.
         */
        private boolean unlockRequested;
        /**
         * Set when an unlock or one-touch result arrives; reconnect, control-mode and state
         * handling then end the session instead of continuing.
         */
        private boolean stopped;
        /**
         * Epoch milliseconds of the door's last action, or -1 when unknown.
         */
        private long lastActionTime;
        /**
         * Set by processDoorState after a valid report; a disconnect with it set removes the
         * session instead of reconnecting.
         */
        private boolean checkFlag;
        /**
         * Decoded server time waiting to be written to the lock, or null when nothing is pending.
         */
        private byte[] dateTimeBytes;

        /**
         * Test sessions ignore the last action time, survive cancelSmartKey, and make hasSession
         * return false.
         */
        private boolean testMode;

        public PermissionRelatedDataModel getModel() {
            return model;
        }

        long getLastActionTime() {
            return lastActionTime;
        }

        byte[] getDateTimeBytes() {
            return dateTimeBytes;
        }

        public DeviceSettings getOperationMode() {
            return operationMode;
        }

        public long getStartTime() {
            return startTime;
        }

        boolean isUnlockRequested() {
            return unlockRequested;
        }

        // true if the last action was less than 120 seconds away
        boolean isRecentAction() {
            // -1 means unknown and never counts as recent.
            if (lastActionTime == -1)
                return false;

            // Seconds since the last action: 90,000 ms ago gives 90, which is under 120, so the
            // action is recent. The absolute value also treats a time up to 119 s in the future as
            // recent.
            int diffTime = (int) ((System.currentTimeMillis() - lastActionTime) / 1000);
           return Math.abs(diffTime) < 120 ? true : false;
        }

        boolean isCheckFlag() {
            return checkFlag;
        }

        public boolean isStopped() {
            return stopped;
        }

        boolean isTestMode(){return testMode;}

        public void setModel(PermissionRelatedDataModel model) {
            this.model = model;
        }

        void setUnlockRequested(boolean unlockRequested) {
            this.unlockRequested = unlockRequested;
        }

        void setLastActionTime(long lastActionTime) {
            this.lastActionTime = lastActionTime;
        }

        void setDateTimeBytes(byte[] dateTimeBytes) {
            this.dateTimeBytes = dateTimeBytes;
        }

        void setCheckFlag(boolean checkFlag) {
            this.checkFlag = checkFlag;
        }

        public void setOperationMode(DeviceSettings operationMode) {
            this.operationMode = operationMode;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        void setTestMode(boolean testMode){this.testMode = testMode;}

    }


    // #########################################################################
    //  Private
    // #########################################################################

    static void scheduleReconnect(String macAddress) {
        // Runs the reconnect at once on the calling thread, with no delay.
        reconnectProcess(macAddress);
    }

    /**
     * Works as a toggle per door id: an existing session for the same door is removed and
     * disconnected, and false tells the caller not to connect. Returning inside the loop avoids
     * iterating after the removal.
     */
    private static boolean addSession(PermissionRelatedDataModel model, DeviceSettings operationMode) {
        if (sessions == null)
            sessions = new ArrayList<>();

        for (DoorSession session : sessions) {
            if (session.getModel().getDoorId() == model.getDoorId()) {
                sessions.remove(session);
                doorLockBle.disconnect(session.getModel().getBleMac());
                return false;
            }
        }

        DoorSession session = new DoorSession();

        session.setModel(model);
        session.setOperationMode(operationMode);
        session.setStartTime(System.currentTimeMillis());
        session.setUnlockRequested(false);
        session.setStopped(false);
        // -1 makes the CONNECTED handler fetch the time from the server.
        session.setLastActionTime(-1);
        session.setCheckFlag(false);
        session.setTestMode(false);

        sessions.add(session);
        return true;
    }

    /**
     * Replaces any session for the same door and always returns true, so a test run always starts
     * from fresh flags.
     */
    private static boolean addTestSession(PermissionRelatedDataModel model, DeviceSettings operationMode) {
        if (sessions == null)
            sessions = new ArrayList<>();

        for (DoorSession session : sessions) {
            if (session.getModel().getDoorId() == model.getDoorId()) {
                sessions.remove(session);
                break;
            }
        }

        DoorSession session = new DoorSession();

        session.setModel(model);
        session.setOperationMode(operationMode);
        session.setStartTime(System.currentTimeMillis());
        session.setUnlockRequested(false);
        session.setStopped(false);
        session.setLastActionTime(-1);
        session.setCheckFlag(false);
        session.setTestMode(true);

        sessions.add(session);
        return true;
    }

    /**
     * Shows a cancel notice such as "[time]'Front' <cancel text>"; the smart-open text and
     * notification id are the defaults, and MAGIC_TOUCH switches both.
     */
    private static void showCancelMessage (DoorSession session) {
        String date = EvsaToUtils.formatDateTimeMillis(System.currentTimeMillis());
        String cancelStatus = context.getString(R.string.smart_evsato_process_smart_open_msg2);
        int notiId = NotificationCodes.SMART_OPEN_CANCEL;
        if (session.getOperationMode().getOperationMode() == OperationMode.MAGIC_TOUCH) {
            cancelStatus = context.getString(R.string.smart_evsato_process_magic_touch_msg2);
            notiId = NotificationCodes.MAGIC_TOUCH_CANCEL;
        }

        String fullMessage = String.format("[%s]'%s' %s", date, session.getModel().getDoorName(), cancelStatus);

        DoorInfo doorInfo = new DoorInfo();
        doorInfo.setLastAccessTime(System.currentTimeMillis());
        doorInfo.setStatus(fullMessage);
        NotificationHelper.getInstance(context).showEvent(notiId, doorInfo);


        String macAddressString = session.getModel().getBleMac().replace(":", "");
        AppLogger.log(context, macAddressString, "cancelMessageView " + fullMessage);
    }

    /**
     * The cancel notice is skipped when a command already finished or when the recent-action rule
     * would stop the open anyway. Removing the session before disconnecting makes the DISCONNECTED
     * event find no session, so no reconnect follows.
     */
    private static void stopSession(DoorSession session, String macAddress) {
        if (!session.isStopped() && !session.isRecentAction()) {
            showCancelMessage(session);
        }

        sessions.remove(session);
        doorLockBle.disconnect(macAddress);
    }

    /**
     * Widget update
     */
    private static void updateWidgets(Context context, long doorId, DoorState doorState) {

        // Each widget size is updated only when a widget of that size shows this door.
        if (SmartEvsaToAction.hasSmallWidget(context, doorId)) {
            sendSmallWidgetUpdate(context, WidgetActionType.UPDATE_DOOR_STATUS, doorId, doorState);
        }

        if (SmartEvsaToAction.hasLargeWidget(context, doorId)) {
            sendLargeWidgetUpdate(context, WidgetActionType.UPDATE_DOOR_STATUS, doorId, doorState, OperationMode.NONE);
        }

        // An OPEN state is followed by a delayed CLOSE update, so the widgets return to the closed
        // display.
        if (doorState == DoorState.OPEN) {
            updateWidgetDelayed(context, doorId, DoorState.CLOSE);
        }
    }

    private static void updateWidgetDelayed(
            final Context context, final long doorId, final DoorState delayedState) {

        // No timer is posted when no widget shows the door.
        if (!SmartEvsaToAction.hasSmallWidget(context, doorId) && !SmartEvsaToAction.hasLargeWidget(context, doorId))
            return;

        // Posting to the main looper means the delayed broadcast does not depend on the calling
        // thread having a looper.
        Handler handler = new Handler(Looper.getMainLooper());
        // After 7000 ms the delayed state is broadcast to HomeWidgetReceiver as a widget action
        // carrying the door id.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, HomeWidgetReceiver.class);
                intent.setAction("widgetAction");
                intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_DOOR_STATUS));
                intent.putExtra("doorId", doorId);
                intent.putExtra("widgetDoorStatus", DoorState.getValue(delayedState));
                context.sendBroadcast(intent);
            }
        }, 7000);
    }

    /**
     * Converts the stored hex key to bytes and connects with it; every outcome comes back through
     * the shared callback.
     */
    private static void connectDoor(Context context, PermissionRelatedDataModel doorModel) {
        String macAddress = doorModel.getBleMac();
        byte[] eKey = Utils.hexToByteArray(doorModel.getEKey());
        long doorId = doorModel.getDoorId();
        AppLogger.log(context, macAddress.replace(":",""), "doorConnection door = " + doorModel.getDoorName());
        doorLockBle.connect(macAddress, eKey);
    }

    /**
     * A success or jammed result records a magic-touch activity log entry with the same action
     * code; only success shows the open notification.
     */
    private static void doorOneTouchProcess(Context context, DoorSession session, ECommandResult result, DoorActionData data) {
        AppLogger.log(context, session.getModel().getBleMacSrc(), "doorUnLockProcess result = " + result);

        if (result == ECommandResult.SUCCESS || result == ECommandResult.JAMMED) {
            PermissionRelatedDataModel pdm = session.getModel();

            long userId = pdm.getUserId();
            String userName = pdm.getUserName();
            // The action time in milliseconds is wrapped as /Date(ms)/, so 12345 gives
            // "/Date(12345)/"; Locale.US keeps the digits ASCII.
            String dateTime = String.format(Locale.US, "/Date(%d)/", data.getActionTime());
            int action = ActionType.UNLOCKED_MAGIC_TOUCH;
            long doorId = pdm.getDoorId();
            String doorName = pdm.getDoorName();
            String mdSerial = pdm.getBleMacSrc();
            String userLanguage = EvsaToUtils.getLocaleLanguage(context);

            ActivityLogSender sender = ActivityLogSender.getInstance(context, userId);
            // Invalid log parameters are reported to the server, but the entry is still inserted.
            boolean logParam = sender.isValidLogParams(action, mdSerial);
            if (!logParam) {
                sendDebugMessage(context, userId, "SmartEvsaToAction parameterCheck magicTouch "
                        + " action:" + action + " mtMac:" + mdSerial);
            }
            sender.insertActivityLog(userId, userName, dateTime, action,
                    doorId, doorName, mdSerial, userLanguage);

            AppLogger.log(context, session.getModel().getBleMacSrc(), "doorOneTouchProcess saveActivityLogDB " + userId + " " + userName + " " + dateTime + " " + action + " " + doorId + " " + doorName + " " + mdSerial + " " + userLanguage);

            ProximityScanner.recordSeen(mdSerial);

        }

        if (result == ECommandResult.SUCCESS) {
            String date = EvsaToUtils.formatDateTimeMillis(data.getActionTime());
            String doorStatus = SmartEvsaToAction.context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg1);

            String fullMessage = String.format("[%s]'%s' %s", date, session.getModel().getDoorName(), doorStatus);


            DoorInfo doorInfo = new DoorInfo();
            doorInfo.setLastAccessTime(data.getActionTime());
            doorInfo.setStatus(fullMessage);
            NotificationHelper.getInstance(SmartEvsaToAction.context).showEvent(NotificationCodes.MAGIC_TOUCH_OPEN, doorInfo);

            AppLogger.log(context, session.getModel().getBleMac(), "doorOneTouchProcess Notify " );
        }
    }

    /**
     * Same flow as doorOneTouchProcess, except that a jammed result is logged with its own action
     * code.
     */
    private static void doorUnlockProcess(Context context, DoorSession session, ECommandResult result, DoorActionData data) {
        AppLogger.log(context, session.getModel().getBleMacSrc(), "doorUnLockProcess result = " + result);

        if (result == ECommandResult.SUCCESS || result == ECommandResult.JAMMED) {
            PermissionRelatedDataModel pdm = session.getModel();
            // Default code, replaced below according to the result.
            int action = ActionType.UNLOCKED_SMART_OPEN;

            long userId = pdm.getUserId();
            String userName = pdm.getUserName();
            String dateTime = String.format(Locale.US, "/Date(%d)/", data.getActionTime());
            if(result == ECommandResult.SUCCESS)
                action = ActionType.UNLOCKED_SMART_OPEN;
            else if(result == ECommandResult.JAMMED)
                action = ActionType.UNLOCKED_SMART_OPEN_JAMMED;

            long doorId = pdm.getDoorId();
            String doorName = pdm.getDoorName();
            String mdSerial = pdm.getBleMacSrc();
            String userLanguage = EvsaToUtils.getLocaleLanguage(context);

            ActivityLogSender sender = ActivityLogSender.getInstance(context, userId);
            boolean logParam = sender.isValidLogParams(action, mdSerial);
            if (!logParam) {
                sendDebugMessage(context, userId, "SmartEvsaToAction parameterCheck unlock "
                        + " action:" + action + " mtMac:" + mdSerial);
            }
            sender.insertActivityLog(userId, userName, dateTime, action,
                    doorId, doorName, mdSerial, userLanguage);

            AppLogger.log(context, session.getModel().getBleMacSrc(), "doorUnLockProcess saveActivityLogDB " + userId + " " + userName + " " + dateTime + " " + action + " " + doorId + " " + doorName + " " + mdSerial + " " + userLanguage);

            ProximityScanner.recordSeen(mdSerial);
        }

        if (result == ECommandResult.SUCCESS) {
            String date = EvsaToUtils.formatDateTimeMillis(data.getActionTime());
            String doorStatus = SmartEvsaToAction.context.getString(R.string.smart_evsato_process_smart_open_msg1);
            String fullMessage = String.format("[%s]'%s' %s", date, session.getModel().getDoorName(), doorStatus);
            DoorInfo doorInfo = new DoorInfo();
            doorInfo.setLastAccessTime(data.getActionTime());
            doorInfo.setStatus(fullMessage);
            NotificationHelper.getInstance(SmartEvsaToAction.context).showEvent(NotificationCodes.SMART_OPEN, doorInfo);

            AppLogger.log(context, session.getModel().getBleMacSrc(), "doorUnLockProcess Notify " );
        }
    }

    /**
     * Compares addresses with colons removed, so "AA:BB" and "AABB" match. Sessions without an
     * address are skipped, and the first match wins.
     */
    private static DoorSession findSessionByMac(String macAddress) {
        if (macAddress == null) {
            return null;
        }
        final String macString = macAddress.replace(":","");
        if (sessions == null) {
            return null;
        }
        if (sessions.size() <= 0) {
            return null;
        }

        String formatMac = macAddress.replace(":","");

        for (DoorSession s : sessions) {
            if (s.getModel().getBleMac() == null)
                continue;

            if (s.getModel().getBleMac().replace(":","").equals(formatMac))
                return s;
        }

        return null;
    }

    /**
     * True only when there is at least one session and none of them is a test session; a single
     * test session makes the answer false.
     */
    public static boolean hasSession() {
        if (sessions == null)
            return false;

        boolean hasSessions = sessions.size() > 0;
        for (DoorSession s : sessions) {
            if (s.isTestMode()) {
                hasSessions = false;
                break;
            }
        }
        return hasSessions;
    }

    /**
     * Whether a large widget shows the given door
     */
    private static boolean hasLargeWidget(Context context, long doorId) {
        // Loads the stored setting of each placed large widget and returns true at the first one
        // set to this door with the LARGE type; widgets with no stored setting are skipped.
        boolean result = false;
        ComponentName magicTouchWidgetLarge = new ComponentName(context, EvsaToWidgetLarge.class);
        int[] allWidgetLargeIds = AppWidgetManager.getInstance(context).getAppWidgetIds(magicTouchWidgetLarge);

        for (int currentLargeWidgetId : allWidgetLargeIds) {

            WidgetData widgetSetting = WidgetStore.getWidgetData(context, currentLargeWidgetId);
            if (widgetSetting == null)
                continue;

            if (widgetSetting.getDoorId() == doorId && widgetSetting.getWidgetType() == WidgetSize.LARGE) {
                result = true;
                break;
            }
        }

        return result;
    }

    private static boolean hasSmallWidget(Context context, long doorId) {
        // Same search over the placed small widgets, requiring the SMALL type.
        boolean result = false;

        ComponentName magicTouchWidgetSmall = new ComponentName(context, EvsaToWidgetSmall.class);
        int[] allWidgetSmallIds = AppWidgetManager.getInstance(context).getAppWidgetIds(magicTouchWidgetSmall);

        for (int currentSmallWidgetId : allWidgetSmallIds) {

            WidgetData widgetSetting = WidgetStore.getWidgetData(context, currentSmallWidgetId);
            if (widgetSetting != null && widgetSetting.getDoorId() == doorId && widgetSetting.getWidgetType() == WidgetSize.SMALL) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Large Widget Update
     */
    private static void sendLargeWidgetUpdate(Context context, WidgetActionType widgetActionType, long doorId, DoorState doorStatus, OperationMode operationMode) {
        // Broadcasts a standard widget-update intent straight to the large widget class, carrying
        // the action, door id, door state and operation mode as extras.
        Intent w = new Intent(context, EvsaToWidgetLarge.class);
        w.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        w.putExtra("action", WidgetActionType.getValue(widgetActionType));
        w.putExtra("doorId", doorId);
        w.putExtra("doorStatus", DoorState.getValue(doorStatus));
        w.putExtra("smartOperationMode", OperationMode.getValue(operationMode));
        context.sendBroadcast(w);
    }

    /**
     * Small Widget Update
     */
    private static void sendSmallWidgetUpdate(Context context, WidgetActionType widgetActionType, long doorId, DoorState doorStatus) {
        // Same broadcast for the small widget class, without the operation mode.
        Intent w = new Intent(context, EvsaToWidgetSmall.class);
        w.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        w.putExtra("action", WidgetActionType.getValue(widgetActionType));
        w.putExtra("doorId", doorId);
        w.putExtra("doorStatus", DoorState.getValue(doorStatus));
        context.sendBroadcast(w);

    }

}
