/*
 * Runs the hands-free open flow for Bluetooth door locks, in either smart open or magic touch
 * mode. A start call adds a per-door entry to the static doorList and asks the single shared
 * DoorLockBle to connect. From then on doorLockCallback drives the flow. In control mode it turns
 * on remote RSSI reports. Each door state report is checked against the entry's RSSI threshold,
 * its recent-action guard and the lock's locked and opened state before one unlock or one-touch
 * command is sent. The command result is logged and notified, the lock clock may be set from
 * server time, and the link is closed. The static context, doorLockBle and doorList are shared by
 * every entry point and callback, so a start call must come first.
 */
package com.quavolio.unicor.dooraction;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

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
import com.quavolio.unicor.R;
import com.quavolio.unicor.activity.FirstActivity;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.smart.ESmartOperationMode;
import com.quavolio.unicor.data.smart.SmartEvsaToData;
import com.quavolio.unicor.service.notification.NotificationMsg;
import com.quavolio.unicor.service.sendlog.SendActionLog;
import com.quavolio.unicor.service.smartkeywe.data.SmartEvsaToInfo;
import com.quavolio.unicor.service.smartkeywe.triggerFilter.TriggerFilterService;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.DoorFunction;
import com.quavolio.unicor.util.LogFile;
import com.quavolio.unicor.util.RootTool;
import com.quavolio.unicor.widget.home.EvsaToWidgetLarge;
import com.quavolio.unicor.widget.home.EvsaToWidgetSmall;
import com.quavolio.unicor.widget.home.WidgetDataMgt;
import com.quavolio.unicor.widget.home.data.WidgetData;
import com.quavolio.unicor.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.unicor.widget.home.type.WidgetActionType;
import com.quavolio.unicor.widget.home.type.WidgetDoorStatus;
import com.quavolio.unicor.widget.home.type.WidgetType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.PutDebugMessage;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.token.TokenMgt;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static. One DoorLockBle and one callback serve all tracked doors, so each event
 * is matched back to its entry by BLE MAC through findDoor.
 */
public class SmartEvsaToAction {
    private static final String TAG = "SmartEvsaToAction";

    /**
     * This is the last context passed to a start method or to setOtherLastActionTime. The callback
     * uses it for logs, strings and notifications, so it is null until one of those has run.
     */
    private static Context context;

    /**
     * Created lazily by the first start call and kept from then on. The cancel methods return
     * early while it is still null.
     */
    private static DoorLockBle doorLockBle;

    /**
     * Holds one entry per tracked door. The add methods match entries by door id, while findDoor
     * matches them by MAC with the colons removed.
     */
    private static List<SmartEvsaToDoor> doorList = new ArrayList<>();

    /**
     * Like smartEvsaToStart, but adds a test-mode entry and skips the token refresh. Any entry for
     * the same door is replaced. isSmartEvsaToActive reports false while a test entry is tracked.
     */
    public static void smartEvsaToStartTestMode(Context actContext, PermissionRelatedDataModel permissionRelatedDataModel, SmartEvsaToData smartEvsaToData) {
        // A null model is ignored. Nothing is registered and no connection is made.
        if (permissionRelatedDataModel == null) return;
        // On a rooted device FirstActivity is opened instead, and the door is neither tracked nor
        // connected.
        if (RootTool.isRooted()) {
            actContext.startActivity(new Intent(actContext, FirstActivity.class));
            return;
        }
        // The context must be set before the add method runs, because that method logs through it.
        context = actContext;
        if (!addTestModeDoor(permissionRelatedDataModel, smartEvsaToData)) {
            LogFile.saveLog(context, permissionRelatedDataModel.getBleMacSrc(), "smartEvsaToStartTestMode add = false");
            return;
        }

        // The callback passed here is the one that receives every later event for all doors.
        if (doorLockBle == null) {
            doorLockBle = new DoorLockBle(actContext, doorLockCallback);
            LogFile.saveLog(context, permissionRelatedDataModel.getBleMacSrc(), "doorLockBle Object create");
        }
        // Test mode connects straight away, with no access token refresh.
        connectDoor(actContext, permissionRelatedDataModel);

    }

    /**
     * Registers a normal entry, refreshes the access token when the user signed in through Google,
     * and then connects. The rest of the flow runs in doorLockCallback once the connection state
     * changes.
     */
    public static void smartEvsaToStart(Context actContext, PermissionRelatedDataModel permissionRelatedDataModel, SmartEvsaToData smartEvsaToData) {
        if (permissionRelatedDataModel == null) return;
        if (RootTool.isRooted()) {
            actContext.startActivity(new Intent(actContext, FirstActivity.class));
            return;
        }
        context = actContext;

        // If an entry already exists for this door id, addDoor removes it, disconnects that door
        // and returns false. A second start for the same door therefore ends the running session
        // instead of starting a new one.
        if (!addDoor(permissionRelatedDataModel, smartEvsaToData)) {
            LogFile.saveLog(context, permissionRelatedDataModel.getBleMacSrc(), "smartEvsaToStart add = false");
            return;
        }
        if (doorLockBle == null) {
            doorLockBle = new DoorLockBle(actContext, doorLockCallback);
            LogFile.saveLog(context, permissionRelatedDataModel.getBleMacSrc(), "doorLockBle Object create");
        }
        // The token refresh is only requested for GOOGLE auth. Other auth types go straight to the
        // connect call.
        TokenMgt tokenMgt = new TokenMgt(actContext);
        AuthType authType = tokenMgt.getAuthType();
        if (authType == AuthType.GOOGLE) {
            refreshAccessToken2(actContext);
        }
        connectDoor(actContext, permissionRelatedDataModel);

    }

    /**
     * Ends a normal session for the door named by the model's MAC. Nothing happens before the
     * first start, or when no entry is tracked for that MAC.
     */
    public static void smartEvsaToCancel(PermissionRelatedDataModel permissionRelatedDataModel) {
        if (doorLockBle == null) return;
        if (permissionRelatedDataModel == null) return;
        String ble = permissionRelatedDataModel.getBleMac();
        // The log tag is the MAC with its colons removed. For example, 12:34:56:78:9A:BC gives
        // 123456789ABC.
        String smartEvsaToActionLogTag = permissionRelatedDataModel.getBleMac().replace(":", "");
        SmartEvsaToDoor smartEvsaToActionDoor = findDoor(ble);
        if (smartEvsaToActionDoor == null) {
            LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToCancel smartEvsaToActionDoor == null");
            return;
        }

        // A normal cancel leaves test-mode sessions running. Only smartEvsaToCancelTestMode ends
        // them.
        if (smartEvsaToActionDoor.isTestMode()) {
            LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToCancel testMode == true ");
            return;
        }

        stopDoor(smartEvsaToActionDoor, ble);
    }

    /**
     * Ends the session for this MAC whether or not the entry is in test mode.
     */
    public static void smartEvsaToCancelTestMode(PermissionRelatedDataModel permissionRelatedDataModel) {
        if (doorLockBle == null) return;
        if (permissionRelatedDataModel == null) return;
        String ble = permissionRelatedDataModel.getBleMac();
        String smartEvsaToActionLogTag = permissionRelatedDataModel.getBleMac().replace(":", "");
        SmartEvsaToDoor smartEvsaToActionDoor = findDoor(ble);
        if (smartEvsaToActionDoor == null) {
            LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToCancelTestMode smartEvsaToActionDoor == null");
            return;
        }
        stopDoor(smartEvsaToActionDoor, ble);
    }

    /**
     * The cancel notification is shown only when no command result has arrived yet and no action
     * happened in the last 120 seconds. The entry is removed before the disconnect, so the
     * DISCONNECTED event finds no entry and does not reconnect.
     */
    private static void stopDoor(SmartEvsaToDoor smartEvsaToActionDoor, String ble) {
        if (!smartEvsaToActionDoor.isStop()) {
            if (!smartEvsaToActionDoor.isLastActionTimeStop2()) showCancelMessage(smartEvsaToActionDoor);
        }
        doorList.remove(smartEvsaToActionDoor);
        doorLockBle.disconnect(ble);
    }

    /**
     * Builds a message of the form [time]'door name' text and shows it through NotificationMsg,
     * using the cancel code that matches the entry's mode.
     */
    private static void showCancelMessage(SmartEvsaToDoor smartEvsaToActionDoor) {
        // notification codes: 204 smart open cancel, 304 magic touch cancel
        int type = 204;
        String msg = "[%s]'%s' %s";
        String msg1 = context.getString(R.string.smart_evsato_process_smart_open_msg2);

        // Magic touch switches to its own code and text. Every other mode keeps the smart open
        // pair.
        if (smartEvsaToActionDoor.getData().getOperationMode() == ESmartOperationMode.MAGIC_TOUCH) {
            type = 304;
            msg1 = context.getString(R.string.smart_evsato_process_magic_touch_msg2);
        }
        msg = String.format(msg, AppUtils.convertTimeString(System.currentTimeMillis()), smartEvsaToActionDoor.getModel().getDoorName(), msg1);
        SmartEvsaToInfo smartEvsaToInfo = new SmartEvsaToInfo();
        smartEvsaToInfo.setMessageTime(System.currentTimeMillis());
        smartEvsaToInfo.setMessage(msg);
        NotificationMsg.getInstance(context).viewMsg(type, smartEvsaToInfo);
        String smartEvsaToActionLogTag = smartEvsaToActionDoor.getModel().getBleMac().replace(":", "");
        LogFile.saveLog(context, smartEvsaToActionLogTag, "cancelMessageView " + msg);
    }


    /**
     * Turns the hex eKey into bytes and connects without server time. Both the start methods and
     * reConnect come through here. The outcome arrives in onConnectionStateChange.
     */
    private static void connectDoor(Context actContext, PermissionRelatedDataModel model) {
        String ble = model.getBleMac();
        String smartEvsaToActionLogTag = model.getBleMac().replace(":", "");
        byte[] eKey = Utils.hexToByteArray(model.getEKey());
        LogFile.saveLog(actContext, smartEvsaToActionLogTag, "doorConnection door = " + model.getDoorName());
        doorLockBle.connect(ble, eKey);

    }

    private static void connectWithServerEnv(Context actContext, final String ble, final byte[] eKey) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(actContext, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(actContext).isSaveLogFile());
        apiServer20.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                RequestServerEnv.Response response = (RequestServerEnv.Response) obj;
                String smartEvsaToActionLogTag = ble.replace(":", "");
                byte[] serverTime = null;
                if (response.getResultType() == ResultType.SUCCESS) {
                    serverTime = Base64.decode(response.getData().getSvrTime(), Base64.DEFAULT);
                    LogFile.saveLog(actContext, smartEvsaToActionLogTag, "serverEnvCheckConnect time = " + AppUtils.byteArrayToHexString(serverTime));
                }
                LogFile.saveLog(actContext, smartEvsaToActionLogTag, "serverEnvCheckConnect connect ");
                doorLockBle.connect(ble, eKey, serverTime);
            }

            @Override
            public void onFail(String e) {
                String smartEvsaToActionLogTag = ble.replace(":", "");
                LogFile.saveLog(actContext, smartEvsaToActionLogTag, "serverEnvCheckConnect connect fail = " + e);
                doorLockBle.connect(ble, eKey);
            }
        });
    }

    /**
     * Returns true only when at least one entry is tracked and none of them is in test mode. For
     * example, two normal entries give true, one normal and one test entry give false, and an
     * empty list gives false.
     */
    public static boolean isSmartEvsaToActive() {
        if (doorList == null) return false;
        boolean active = (doorList.size() > 0);
        for (SmartEvsaToDoor smartEvsaToDoor : doorList) {
            if (smartEvsaToDoor.isTestMode()) {
                active = false;
                break;
            }
        }
        return active;
    }


    /**
     * Receives events for every connection. Each handler first looks up the entry for the event's
     * MAC, because several doors can be in progress at once.
     */
    private static IDoorLockCallback doorLockCallback = new IDoorLockCallback() {

        @Override
        public void onConnectionStateChange(String ble, EConnectionState mtEConnectionState) {
            // This can be null once the entry has been removed. The CONTROL_MODE and
            // CONNECTION_FAIL paths do their own lookup and handle null there.
            SmartEvsaToDoor smartEvsaToActionDoor = findDoor(ble);

            String smartEvsaToActionLogTag = ble.replace(":", "");
            LogFile.saveLog(context, smartEvsaToActionLogTag, " eConnectionState = " + mtEConnectionState);
            DLog.d(" eConnectionState = " + mtEConnectionState);

            switch (mtEConnectionState) {
                // processControlMode either enables RSSI reports, which start the state checks, or
                // ends an entry that already got its command result.
                case CONTROL_MODE:
                    processControlMode(ble);
                    break;

                case CONNECTED:
                    if (smartEvsaToActionDoor == null) {
                        LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionDoor = null");
                        break;
                    }
                    // A test entry resets its last action time to -1, so the 120-second guard
                    // never blocks it. A normal entry asks the server for the time only while it
                    // is still -1, that is on first connect or after a failed fetch. This avoids a
                    // new query on each reconnect.
                    if (smartEvsaToActionDoor.isTestMode()) {
                        smartEvsaToActionDoor.setLastActionTime(-1);
                    } else if (smartEvsaToActionDoor.getLastActionTime() == -1) {
                        checkLastActionTime(context, ble);
                    }

                    // For OTP locks the server time is fetched now and stored on the entry. It is
                    // written to the lock only after the unlock or one-touch result.
                    if (DoorFunction.isUseOtp(smartEvsaToActionDoor.getModel().getDoorLockModel())) {
                        checkServerEnv(context, ble);
                    }
                    break;

                case CONNECTION_FAIL:
                    // reConnect tries again unless the entry is already stopped or gone.
                    reConnect(ble);
                    break;
                case CONNECTING:
                    break;
                case DISCONNECTED:
                    // When no entry is found, for example after stopDoor removed it, nothing more
                    // happens.
                    if (smartEvsaToActionDoor == null) {
                        LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionDoor = null ");
                        DLog.e("smartEvsaToActionDoor = null ");
                        return;
                    }
                    // The remove flag is set by the first valid door state report. After that a
                    // disconnect drops the entry. Before it, the link is re-established so that
                    // the door can still be reached.
                    if (smartEvsaToActionDoor.isRemove()) {
                        LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionDoor remove");
                        DLog.v("smartEvsaToActionDoor remove");
                        doorList.remove(smartEvsaToActionDoor);
                    } else {
                        LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionCheckFlag = false");
                        DLog.e("smartEvsaToActionCheckFlag = false");
                        reConnect(ble);
                    }
                    break;
                default:
                    // Any state not handled above drops the entry without trying to reconnect.
                    if (smartEvsaToActionDoor == null) {
                        LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionDoor = null");
                        return;
                    }
                    LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionDoor remove");
                    DLog.v("smartEvsaToActionDoor remove");
                    doorList.remove(smartEvsaToActionDoor);
                    break;
            }
        }

        @Override
        public void onCommandResult(String ble, CommandResult commandResult) {
            SmartEvsaToDoor smartEvsaToActionDoor = findDoor(ble);
            // A result for a MAC that is no longer tracked only closes the link.
            if (smartEvsaToActionDoor == null) {
                doorLockBle.disconnect(ble);
                return;
            }

            EDoorCommand eDoorCommand = commandResult.getDoorCommand();
            ECommandResult eCommandResult = (ECommandResult) commandResult.getResult();
            DLog.d(eDoorCommand + " result = " + eCommandResult);
            switch (eDoorCommand) {
                case DOOR_UNLOCK:
                    // The entry is marked stopped before the result is handled. Any later control
                    // mode, door state or reconnect event then ends the entry instead of sending
                    // another command.
                    smartEvsaToActionDoor.setStop(true);
                    processUnlock(context, smartEvsaToActionDoor, eCommandResult, (DoorActionData) commandResult.getData());
                    // When server time was fetched, it is written to the lock and cleared, and the
                    // DOOR_DATE_TIME_SET result then closes the link. Without server time the link
                    // is closed at once.
                    if (smartEvsaToActionDoor.getServerTime() != null) {
                        doorLockBle.dateTimeSet(ble, smartEvsaToActionDoor.getServerTime());
                        smartEvsaToActionDoor.setServerTime(null);
                    } else {
                        doorLockBle.disconnect(ble);
                    }
                    break;
                case DOOR_ONE_TOUCH:
                    smartEvsaToActionDoor.setStop(true);
                    processOneTouch(context, smartEvsaToActionDoor, eCommandResult, (DoorActionData) commandResult.getData());
                    if (smartEvsaToActionDoor.getServerTime() != null) {
                        doorLockBle.dateTimeSet(ble, smartEvsaToActionDoor.getServerTime());
                        smartEvsaToActionDoor.setServerTime(null);
                    } else {
                        doorLockBle.disconnect(ble);
                    }
                    break;

                // The time-set result is only logged. Closing the link here ends the session.
                case DOOR_DATE_TIME_SET:
                    String tag = ble.replace(":", "");
                    String msg = eDoorCommand + " result = " + eCommandResult;
                    LogFile.saveLog(context, tag, msg);
                    doorLockBle.disconnect(ble);
                    break;
            }
        }

        @Override
        public void onReceiveDoorState(String ble, DoorStateData doorStateData) {
            String log = "doorStateData locked=" + doorStateData.isLocked() + " opened=" + doorStateData.isOpened() + " " +
                    "lowBattery=" + doorStateData.isLowBattery() + " rssi=" + doorStateData.getRssi();
            String smartEvsaToActionLogTag = ble.replace(":", "");
            LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionProcess " + log);
            processDoorState(ble, doorStateData);
        }
    };

    /**
     * SUCCESS and JAMMED both save an activity log entry and record the open time for the trigger
     * filter. Only SUCCESS shows the user notification.
     */
    private static void processUnlock(Context actContext, SmartEvsaToDoor smartEvsaToActionDoor, ECommandResult eCommandResult, DoorActionData doorActionData) {
        LogFile.saveLog(actContext, smartEvsaToActionDoor.getModel().getBleMacSrc(), "doorUnLockProcess result = " + eCommandResult);
        if (eCommandResult == ECommandResult.SUCCESS || eCommandResult == ECommandResult.JAMMED) {
            PermissionRelatedDataModel model = smartEvsaToActionDoor.getModel();
            long userId = model.getUserId();
            String userName = model.getUserName();
            // The action time is wrapped as /Date(ms)/, so an action time of 1234 gives
            // /Date(1234)/. Locale.US keeps the digits ASCII.
            String actionTime = String.format(Locale.US, "/Date(%d)/", doorActionData.getActionTime());
            // A jammed result is logged with its own action type, so the log tells a clean open
            // from a jammed one.
            int action = (eCommandResult == ECommandResult.SUCCESS) ? ActionType.UNLOCKED_SMART_OPEN : ActionType.UNLOCKED_SMART_OPEN_JAMMED;
            long doorId = model.getDoorId();
            String doorName = model.getDoorName();
            String mtMac = model.getBleMacSrc();
            String msgDetail = AppUtils.getLanguageCode(actContext);
            SendActionLog sendActionLog = SendActionLog.getInstance(actContext, userId);
            // A failed parameter check only sends a debug message to the server. The activity log
            // is still saved below.
            boolean result = sendActionLog.parameterCheck(action, mtMac);
            if (result == false)

                putDebugMessage(actContext, userId, "SmartEvsaToAction parameterCheck unlock "
                        + " action:" + action
                        + " mtMac:" + mtMac
                );

            sendActionLog.saveActivityLogDB(userId, userName, actionTime, action, doorId, doorName, mtMac, msgDetail);
            LogFile.saveLog(actContext, smartEvsaToActionDoor.getModel().getBleMacSrc(), "doorUnLockProcess saveActivityLogDB " + userId + " " + userName + " " + actionTime + " " + action + " " + doorId + " " + doorName + " " + mtMac + " " + msgDetail);
            // Stores this MAC's last open time in TriggerFilterService, which lives outside this
            // class.
            TriggerFilterService.setLastDoorOpenTime(mtMac);
        }

        if (eCommandResult == ECommandResult.SUCCESS) {
            // The time shown in the notification comes from the lock's action data, not from the
            // phone clock.
            String actionTime = AppUtils.convertTimeString(doorActionData.getActionTime());
            String msg = context.getString(R.string.smart_evsato_process_smart_open_msg1);
            msg = String.format("[%s]'%s' %s", actionTime, smartEvsaToActionDoor.getModel().getDoorName(), msg);
            SmartEvsaToInfo smartEvsaToInfo = new SmartEvsaToInfo();
            smartEvsaToInfo.setMessageTime(doorActionData.getActionTime());
            smartEvsaToInfo.setMessage(msg);
            // notification code 202: smart open
            NotificationMsg.getInstance(context).viewMsg(202, smartEvsaToInfo);
            LogFile.saveLog(actContext, smartEvsaToActionDoor.getModel().getBleMacSrc(), "doorUnLockProcess Notify ");
        }
    }

    private static void processDoorState(String device, DoorStateData doorStateData) {
        String smartEvsaToActionLogTag = device.replace(":", "");
        // Reports with an RSSI of zero or above are ignored. For example, 0 is skipped while -60
        // goes on to the checks.
        if (doorStateData.getRssi() >= 0) {
            LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionProcess doorStateData.getRssi() = 0 skip");
            return;
        }
        SmartEvsaToDoor smartEvsaToActionDoor = findDoor(device);
        if (smartEvsaToActionDoor == null) {
            LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionProcess smartEvsaToActionDoor = null");
            return;
        }
        // From the first valid report on, a disconnect drops this entry instead of reconnecting.
        smartEvsaToActionDoor.setRemove(true);
        // An entry whose command result already arrived turns off RSSI reports, disconnects and
        // reports the stop to the server as a debug message.
        if (smartEvsaToActionDoor.isStop()) {
            doorLockBle.setRemoteRssiActivation(device, false);
            doorLockBle.disconnect(device);
            String message = "SmartEvsaToAction  DoorId:" + smartEvsaToActionDoor.getModel().getDoorId() + " OperationMode:" + smartEvsaToActionDoor.getData().getOperationMode() + " Stop:" + smartEvsaToActionDoor.isStop();
            putDebugMessage(context, smartEvsaToActionDoor.getModel().getUserId(), message);
            LogFile.saveLog(context, smartEvsaToActionLogTag, "STOP " + message);
        } else {
            handleDoorState(device, doorStateData, smartEvsaToActionDoor);
        }
    }

    /**
     * Decides, in order, whether to wait, stop or send the command. A report must reach the RSSI
     * threshold and pass the recent-action guard, and the lock must be locked and closed.
     */
    private static void handleDoorState(String device, DoorStateData doorStateData, SmartEvsaToDoor smartEvsaToActionDoor) {
        String smartEvsaToActionLogTag = device.replace(":", "");
        int openRssi = smartEvsaToActionDoor.getData().getOpenRssi();
        LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToAction oepnRssi = " + openRssi + " remoteRssi = " + doorStateData.getRssi());
        // A weaker signal waits for the next report. For example, with openRssi -70 a report of
        // -80 returns here, while -65 goes on.
        if (doorStateData.getRssi() < openRssi) {
            LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToAction doorStateData.getRssi() < openRssi ");
            return;
        }

        // A door used within the last 120 seconds, by this flow or any action noted through
        // setOtherLastActionTime, is not opened again. The session ends instead.
        if (smartEvsaToActionDoor.isLastActionTimeStop2()) {
            doorLockBle.setRemoteRssiActivation(device, false);
            doorLockBle.disconnect(device);
            String msg = "SmartEvsaToAction  DoorId:" + smartEvsaToActionDoor.getModel().getDoorId() + " OperationMode:" + smartEvsaToActionDoor.getData().getOperationMode() + " lastActionTimeStop:" + smartEvsaToActionDoor.isLastActionTimeStop2();
            putDebugMessage(context, smartEvsaToActionDoor.getModel().getUserId(), msg);
            LogFile.saveLog(context, smartEvsaToActionLogTag, "STOP " + msg + " LastActionTime : " + SimpleDateFormat.getDateTimeInstance().format(smartEvsaToActionDoor.getLastActionTime()));
            return;
        }

        // An unlocked or opened door is never sent a command. Before a command has been sent this
        // ends the session. After one has been sent, the report is ignored.
        if (!doorStateData.isLocked() || doorStateData.isOpened()) {
            if (!smartEvsaToActionDoor.isCheckFlag()) {
                doorLockBle.setRemoteRssiActivation(device, false);
                doorLockBle.disconnect(device);
                String msg = "SmartEvsaToAction  DoorId:" + smartEvsaToActionDoor.getModel().getDoorId() + " OperationMode:" + smartEvsaToActionDoor.getData().getOperationMode() + " Locked:" + doorStateData.isLocked() + " Opened:" + doorStateData.isOpened();
                putDebugMessage(context, smartEvsaToActionDoor.getModel().getUserId(), msg);
                LogFile.saveLog(context, smartEvsaToActionLogTag, "STOP " + msg);
            }
            return;
        }

        // checkFlag is set and RSSI reports are turned off before the command is sent. Later
        // reports then neither send a second command nor take the stop path above.
        smartEvsaToActionDoor.setCheckFlag(true);
        doorLockBle.setRemoteRssiActivation(device, false);
        // SMART_OPEN unlocks with openTime. Every other mode sends a one-touch command with
        // waitTime.
        if (smartEvsaToActionDoor.getData().getOperationMode() == ESmartOperationMode.SMART_OPEN) {
            int openTime = smartEvsaToActionDoor.getData().getOpenTime();
            DLog.v(" unlockAction openTime = " + openTime);
            LogFile.saveLog(context, smartEvsaToActionLogTag, "unlockAction openTime = " + openTime);
            doorLockBle.unlock(device, openTime);
        } else {
            int waitTime = smartEvsaToActionDoor.getData().getWaitTime();
            DLog.v(" oneTouchAction waitTime = " + waitTime);
            LogFile.saveLog(context, smartEvsaToActionLogTag, "oneTouchAction waitTime = " + waitTime);
            doorLockBle.oneTouch(device, waitTime);
        }
    }

    /**
     * Works like processUnlock, but both SUCCESS and JAMMED are logged as UNLOCKED_MAGIC_TOUCH,
     * and the notification uses the magic touch code.
     */
    private static void processOneTouch(Context actContext, SmartEvsaToDoor smartEvsaToActionDoor, ECommandResult eCommandResult, DoorActionData doorActionData) {
        LogFile.saveLog(actContext, smartEvsaToActionDoor.getModel().getBleMacSrc(), "doorUnLockProcess result = " + eCommandResult);
        if (eCommandResult == ECommandResult.SUCCESS || eCommandResult == ECommandResult.JAMMED) {
            PermissionRelatedDataModel model = smartEvsaToActionDoor.getModel();
            long userId = model.getUserId();
            String userName = model.getUserName();

            String actionTime = String.format(Locale.US, "/Date(%d)/", doorActionData.getActionTime());
            int action = ActionType.UNLOCKED_MAGIC_TOUCH;
            long doorId = model.getDoorId();
            String doorName = model.getDoorName();
            String mtMac = model.getBleMacSrc();
            String msgDetail = AppUtils.getLanguageCode(actContext);
            SendActionLog sendActionLog = SendActionLog.getInstance(actContext, userId);
            // As with unlock, a failed parameter check only adds a debug message and does not stop
            // the log save.
            boolean result = sendActionLog.parameterCheck(action, mtMac);
            if (result == false)
                putDebugMessage(actContext, userId, "SmartEvsaToAction parameterCheck magicTouch "
                        + " action:" + action
                        + " mtMac:" + mtMac

                );


            sendActionLog.saveActivityLogDB(userId, userName, actionTime, action, doorId, doorName, mtMac, msgDetail);
            LogFile.saveLog(actContext, smartEvsaToActionDoor.getModel().getBleMacSrc(), "doorOneTouchProcess saveActivityLogDB " + userId + " " + userName + " " + actionTime + " " + action + " " + doorId + " " + doorName + " " + mtMac + " " + msgDetail);
            TriggerFilterService.setLastDoorOpenTime(mtMac);
        }

        if (eCommandResult == ECommandResult.SUCCESS) {
            String actionTime = AppUtils.convertTimeString(doorActionData.getActionTime());
            String msg = context.getResources().getString(R.string.smart_evsato_process_magic_touch_msg1);
            msg = String.format("[%s]'%s' %s", actionTime, smartEvsaToActionDoor.getModel().getDoorName(), msg);
            SmartEvsaToInfo smartEvsaToInfo = new SmartEvsaToInfo();
            smartEvsaToInfo.setMessageTime(doorActionData.getActionTime());
            smartEvsaToInfo.setMessage(msg);
            // notification code 302: magic touch
            NotificationMsg.getInstance(context).viewMsg(302, smartEvsaToInfo);
            LogFile.saveLog(actContext, smartEvsaToActionDoor.getModel().getBleMac(), "doorOneTouchProcess Notify ");
        }
    }

    /**
     * Adds a fresh normal entry unless one for the same door id already exists. In that case the
     * old entry is removed, its link is closed, and false is returned, so nothing new is started.
     */
    private static boolean addDoor(PermissionRelatedDataModel permissionRelatedDataModel, SmartEvsaToData smartEvsaToData) {
        if (doorList == null) doorList = new ArrayList<>();
        for (SmartEvsaToDoor smartEvsaToActionDoor : doorList) {
            if (smartEvsaToActionDoor.getModel().getDoorId() == permissionRelatedDataModel.getDoorId()) {
                // The loop must end right after remove, as it does through the return. Going on
                // with a for-each over an ArrayList after remove throws
                // ConcurrentModificationException.
                doorList.remove(smartEvsaToActionDoor);
                // An entry can only exist after a start call has created doorLockBle, so it is not
                // null here.
                doorLockBle.disconnect(smartEvsaToActionDoor.getModel().getBleMac());
                LogFile.saveLog(context, permissionRelatedDataModel.getBleMacSrc(), "SmartEvsaToActionDoor addSmartEvsaToActionDoor false");
                return false;
            }
        }
        SmartEvsaToDoor smartEvsaToActionDoor = new SmartEvsaToDoor();
        smartEvsaToActionDoor.setModel(permissionRelatedDataModel);
        smartEvsaToActionDoor.setData(smartEvsaToData);
        smartEvsaToActionDoor.setRegisterTime(System.currentTimeMillis());
        smartEvsaToActionDoor.setCheckFlag(false);
        smartEvsaToActionDoor.setStop(false);
        // -1 means the last action time is unknown. isLastActionTimeStop2 treats it as no recent
        // action, and CONNECTED fetches it for normal entries.
        smartEvsaToActionDoor.setLastActionTime(-1);
        smartEvsaToActionDoor.setRemove(false);
        smartEvsaToActionDoor.setTestMode(false);
        doorList.add(smartEvsaToActionDoor);
        LogFile.saveLog(context, permissionRelatedDataModel.getBleMacSrc(), "SmartEvsaToActionDoor addSmartEvsaToActionDoor add count = " + doorList.size());
        return true;
    }


    /**
     * Swaps any entry for the same door id for a new test-mode one without closing the old link,
     * then adds the new entry. It returns true on every path.
     */
    private static boolean addTestModeDoor(PermissionRelatedDataModel permissionRelatedDataModel, SmartEvsaToData smartEvsaToData) {
        if (doorList == null) doorList = new ArrayList<>();
        for (SmartEvsaToDoor smartEvsaToActionDoor : doorList) {
            if (smartEvsaToActionDoor.getModel().getDoorId() == permissionRelatedDataModel.getDoorId()) {
                doorList.remove(smartEvsaToActionDoor);
                LogFile.saveLog(context, permissionRelatedDataModel.getBleMacSrc(), "SmartEvsaToActionDoor addSmartEvsaToActionDoorTestMode false");
                // The break is what makes the remove above safe inside the for-each.
                break;
            }
        }
        SmartEvsaToDoor smartEvsaToActionDoor = new SmartEvsaToDoor();
        smartEvsaToActionDoor.setModel(permissionRelatedDataModel);
        smartEvsaToActionDoor.setData(smartEvsaToData);
        smartEvsaToActionDoor.setRegisterTime(System.currentTimeMillis());
        smartEvsaToActionDoor.setCheckFlag(false);
        smartEvsaToActionDoor.setStop(false);
        smartEvsaToActionDoor.setLastActionTime(-1);
        smartEvsaToActionDoor.setRemove(false);
        smartEvsaToActionDoor.setTestMode(true);
        doorList.add(smartEvsaToActionDoor);
        LogFile.saveLog(context, permissionRelatedDataModel.getBleMacSrc(), "SmartEvsaToActionDoor addSmartEvsaToActionDoorTestMode add count = " + doorList.size());
        return true;
    }

    private static boolean removeDoor(PermissionRelatedDataModel permissionRelatedDataModel) {
        if (doorList == null) return false;
        for (SmartEvsaToDoor smartEvsaToActionDoor : doorList) {
            if (smartEvsaToActionDoor.getModel() == permissionRelatedDataModel) {
                doorList.remove(smartEvsaToActionDoor);
                break;
            }
        }

        return false;
    }

    private static void updateWidgetDoorStatus(Context actContext, long doorId, WidgetDoorStatus doorStatus) {
        if (hasSmallWidget(actContext, doorId)) {
            sendSmallWidgetUpdate(actContext, WidgetActionType.UPDATE_DOOR_STATUS, doorId, doorStatus);
        }
        if (hasLargeWidget(actContext, doorId)) {
            sendLargeWidgetUpdate(actContext, WidgetActionType.UPDATE_DOOR_STATUS, doorId, doorStatus, ESmartOperationMode.NONE);
        }
        // an opened door is shown as closed again after a delay
        if (doorStatus == WidgetDoorStatus.OPEN) {
            sendDelayedWidgetDoorStatus(actContext, doorId, WidgetDoorStatus.CLOSE);
        }
    }

    private static void sendDelayedWidgetDoorStatus(final Context actContext, final long doorId, final WidgetDoorStatus doorStatus) {
        if (!hasSmallWidget(actContext, doorId) && !hasLargeWidget(actContext, doorId)) return;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(actContext, HomeWidgetReceiver.class);
                intent.setAction("widgetAction");
                intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_DOOR_STATUS));
                intent.putExtra("doorId", doorId);
                intent.putExtra("widgetDoorStatus", WidgetDoorStatus.getValue(doorStatus));
                actContext.sendBroadcast(intent);
                DLog.d(String.format(Locale.getDefault(),
                        "[Alarm] doorId = %d, doorStatus = %s, delayMillis = %d, currentTime = %s,  registerTime = %s ",
                        doorId, doorStatus, 7000,
                        SimpleDateFormat.getDateTimeInstance().format(System.currentTimeMillis()),
                        SimpleDateFormat.getDateTimeInstance().format(System.currentTimeMillis() + 7000L)));
            }
        }, 7000L);
    }

    private static void sendSmallWidgetUpdate(Context actContext, WidgetActionType actionType, long doorId, WidgetDoorStatus doorStatus) {
        Intent intent = new Intent(actContext, EvsaToWidgetSmall.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra("action", WidgetActionType.getValue(actionType));
        intent.putExtra("doorId", doorId);
        intent.putExtra("doorStatus", WidgetDoorStatus.getValue(doorStatus));
        actContext.sendBroadcast(intent);
    }

    private static void sendLargeWidgetUpdate(Context actContext, WidgetActionType actionType, long doorId, WidgetDoorStatus doorStatus, ESmartOperationMode smartOperationMode) {
        Intent intent = new Intent(actContext, EvsaToWidgetLarge.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra("action", WidgetActionType.getValue(actionType));
        intent.putExtra("doorId", doorId);
        intent.putExtra("doorStatus", WidgetDoorStatus.getValue(doorStatus));
        intent.putExtra("smartOperationMode", ESmartOperationMode.getValue(smartOperationMode));
        actContext.sendBroadcast(intent);
    }

    private static boolean hasSmallWidget(Context actContext, long doorId) {
        int[] appWidgetIds = AppWidgetManager.getInstance(actContext).getAppWidgetIds(new ComponentName(actContext, EvsaToWidgetSmall.class));
        DLog.d("appWidgets = " + appWidgetIds.length);
        boolean found = false;
        for (int appWidgetId : appWidgetIds) {
            WidgetData widgetData = WidgetDataMgt.getWidgetData(actContext, appWidgetId);
            if (widgetData != null && widgetData.getDoorId() == doorId && widgetData.getWidgetType() == WidgetType.SMALL) {
                DLog.d("appWidgetId = " + appWidgetId + " appWidgetType = " + widgetData.getWidgetType());
                found = true;
                break;
            }
        }
        return found;
    }

    private static boolean hasLargeWidget(Context actContext, long doorId) {
        int[] appWidgetIds = AppWidgetManager.getInstance(actContext).getAppWidgetIds(new ComponentName(actContext, EvsaToWidgetLarge.class));
        DLog.d("appWidgets = " + appWidgetIds.length);
        boolean found = false;
        for (int appWidgetId : appWidgetIds) {
            WidgetData widgetData = WidgetDataMgt.getWidgetData(actContext, appWidgetId);
            if (widgetData != null && widgetData.getDoorId() == doorId && widgetData.getWidgetType() == WidgetType.LARGE) {
                DLog.d("appWidgetId = " + appWidgetId + " appWidgetType = " + widgetData.getWidgetType());
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * A stopped entry has had its command result, so it is dropped. Any other entry connects again
     * with its stored model. This repeats on each failure or disconnect until the entry is
     * stopped, removed or flagged remove.
     */
    private static void reConnect(String ble) {
        String smartEvsaToActionLogTag = ble.replace(":", "");
        SmartEvsaToDoor smartEvsaToActionDoor = findDoor(ble);
        if (smartEvsaToActionDoor == null) {
            LogFile.saveLog(context, smartEvsaToActionLogTag, "reConnectProcess smartEvsaToActionDoor == null");
            return;
        }
        if (smartEvsaToActionDoor.isStop()) {
            doorList.remove(smartEvsaToActionDoor);
            LogFile.saveLog(context, smartEvsaToActionLogTag, "reConnectProcess smartEvsaToActionDoor.isStop() = " + smartEvsaToActionDoor.isStop() + " isLastActionTimeStop() = " + smartEvsaToActionDoor.isLastActionTimeStop2() + " LastActionTime : " + SimpleDateFormat.getDateTimeInstance().format(smartEvsaToActionDoor.getLastActionTime()));
        } else {
            DLog.v("reConnectProcess deviceMac = " + smartEvsaToActionDoor.getModel().getBleMac());
            LogFile.saveLog(context, smartEvsaToActionLogTag, "reConnectProcess doorConnection = " + smartEvsaToActionDoor.getModel().getBleMac());
            connectDoor(context, smartEvsaToActionDoor.getModel());
        }
    }


    /**
     * Compares MACs with colons stripped on both sides, so AA:BB:CC matches AABBCC. It returns the
     * first match, or null for a null MAC or an empty list. Entries whose MAC is null are skipped.
     */
    private static SmartEvsaToDoor findDoor(String ble) {
        if (ble == null) return null;
        String smartEvsaToActionLogTag = ble.replace(":", "");
        if (doorList == null) {
            LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionDoorList = null");
            return null;
        }

        if (doorList.size() <= 0) {
            LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionDoorList.size() = " + doorList.size());
            return null;
        }

        ble = ble.replace(":", "");
        for (SmartEvsaToDoor smartEvsaToActionDoor : doorList) {
            if (smartEvsaToActionDoor.getModel().getBleMac() == null) {
                LogFile.saveLog(context, smartEvsaToActionLogTag, "smartEvsaToActionDoor.getDoor().getBleMac() = null");
                continue;
            }
            String bleMac = smartEvsaToActionDoor.getModel().getBleMac().replace(":", "");

            if (bleMac.equals(ble)) return smartEvsaToActionDoor;
        }
        return null;
    }

    /**
     * Asks the server for its environment and stores the decoded server time on the entry. A
     * non-success result or a failure stores null, so no time-set command follows the action. The
     * callback writes to the entry captured here, even if that entry has since been removed from
     * the list.
     */
    private static void checkServerEnv(Context context, final String ble) {
        SmartEvsaToDoor smartEvsaToActionDoor = findDoor(ble);
        if (smartEvsaToActionDoor == null) return;
        final Context actContext = context;
        ApiServer20 apiServer20 = ApiServer20.getInstance(actContext, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                RequestServerEnv.Response response = (RequestServerEnv.Response) obj;
                String smartEvsaToActionLogTag = ble.replace(":", "");
                byte[] serverTime = null;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // The Base64 svrTime is decoded into bytes that are later passed to
                    // dateTimeSet unchanged.
                    serverTime = Base64.decode(response.getData().getSvrTime(), Base64.DEFAULT);
                    LogFile.saveLog(actContext, smartEvsaToActionLogTag, "serverEnvCheck time = " + AppUtils.byteArrayToHexString(serverTime));
                }
                smartEvsaToActionDoor.setServerTime(serverTime);
            }

            @Override
            public void onFail(String e) {
                String smartEvsaToActionLogTag = ble.replace(":", "");
                LogFile.saveLog(actContext, smartEvsaToActionLogTag, "serverEnvCheck fail = " + e);
                smartEvsaToActionDoor.setServerTime(null);
            }
        });
    }

    /**
     * Lets other code record a door action, with time in epoch milliseconds, so the 120-second
     * guard stops a smart action right after it. It also sets the shared context. Nothing happens
     * if the MAC is not tracked.
     */
    public static void setOtherLastActionTime(Context context, String ble, long time) {
        SmartEvsaToAction.context = context;
        SmartEvsaToDoor smartEvsaToActionDoor = findDoor(ble);
        if (smartEvsaToActionDoor == null) return;
        smartEvsaToActionDoor.setLastActionTime(time);
        String smartEvsaToActionLogTag = smartEvsaToActionDoor.getModel().getBleMacSrc().replace(":", "");
        LogFile.saveLog(context, smartEvsaToActionLogTag, "lastActionTime = " + SimpleDateFormat.getDateTimeInstance().format(time));
        DLog.d("doorName = " + smartEvsaToActionDoor.getModel().getDoorName() + "ble = " + smartEvsaToActionDoor.getModel().getBleMac() + "lastActionTime = " + SimpleDateFormat.getDateTimeInstance().format(time));
    }

    /**
     * Fetches the door's last action time from the server. A success stores it, while a
     * non-success result or a failure leaves -1, so the guard does not block and the next
     * CONNECTED asks again.
     */
    private static void checkLastActionTime(Context context, final String ble) {
        SmartEvsaToDoor smartEvsaToActionDoor = findDoor(ble);
        if (smartEvsaToActionDoor == null) return;
        final Context actContext = context;
        long doorId = smartEvsaToActionDoor.getModel().getDoorId();
        ApiServer20 apiServer20 = ApiServer20.getInstance(actContext, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());
        apiServer20.requestDoorInfo(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                RequestDoorInfo.Response response = (RequestDoorInfo.Response) obj;
                String smartEvsaToActionLogTag = ble.replace(":", "");

                long lastActionTime = -1;
                if (response.getResultType() == ResultType.SUCCESS) {
                    lastActionTime = response.getData().getLastActionTimeLong();
                    DLog.d("lastActionTime time = " + SimpleDateFormat.getDateTimeInstance().format(lastActionTime));
                    LogFile.saveLog(actContext, smartEvsaToActionLogTag, "lastActionTime time = " + SimpleDateFormat.getDateTimeInstance().format(lastActionTime));
                }
                smartEvsaToActionDoor.setLastActionTime(lastActionTime);
            }

            @Override
            public void onFail(String e) {
                String smartEvsaToActionLogTag = ble.replace(":", "");
                LogFile.saveLog(actContext, smartEvsaToActionLogTag, "lastActionTime check fail = " + e);
                smartEvsaToActionDoor.setLastActionTime(-1);
            }
        });
    }

    /**
     * Asks ApiServer20 to refresh the access token. The start method that calls this does not wait
     * for the refresh and connects right after.
     */
    private static void refreshAccessToken2(Context mContext) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(mContext, KAppInfo.getAppType());
        apiServer20.refreshAccessToken();
    }


    /**
     * Per-door session state. The flags move only forward within a session: checkFlag when a
     * command is about to be sent, removeFlag on the first valid state report, stop when a command
     * result arrives.
     */
    private static class SmartEvsaToDoor {
        private PermissionRelatedDataModel model;
        private SmartEvsaToData data;
        private long registerTime;
        /**
         * Once true, unlocked or opened reports are ignored instead of ending the session.
         */
        private boolean checkFlag;
        /**
         * Once true, control mode, state reports and reconnects end the session instead of acting.
         */
        private boolean stop;
        /**
         * Last known action time in epoch milliseconds, or -1 when it is unknown.
         */
        private long lastActionTime;
        /**
         * When true, a disconnect drops the entry instead of reconnecting.
         */
        private boolean removeFlag;
        /**
         * Server time bytes for OTP locks. A non-null value makes the command result send a
         * time-set before disconnecting.
         */
        private byte[] serverTime;
        /**
         * Test entries skip the recent-action guard, survive smartEvsaToCancel and make
         * isSmartEvsaToActive return false.
         */
        private boolean testMode;

        public PermissionRelatedDataModel getModel() {
            return model;
        }

        public void setRegisterTime(long registerTime) {
            this.registerTime = registerTime;
        }

        public void setStop(boolean stop) {
            this.stop = stop;
        }

        public SmartEvsaToData getData() {
            return data;
        }

        public long getRegisterTime() {
            return registerTime;
        }

        boolean isCheckFlag() {
            return checkFlag;
        }

        // true while the last action on the door is less than 120 seconds old
        boolean isLastActionTimeStop2() {
            if (lastActionTime == -1) return false;
            // The gap is in whole seconds. An action 60 s ago gives 60, which is below 120, so the
            // method returns true. An action 200 s ago gives false. Because of abs, a time up to
            // 120 s in the future also returns true.
            long diff = Math.abs((System.currentTimeMillis() - lastActionTime) / 1000);
            return (diff < 120);
        }

        boolean isRemove() {
            return removeFlag;
        }

        public boolean isStop() {
            return stop;
        }

        boolean isTestMode() {
            return testMode;
        }

        public void setModel(PermissionRelatedDataModel model) {
            this.model = model;
        }

        long getLastActionTime() {
            return lastActionTime;
        }

        byte[] getServerTime() {
            return serverTime;
        }

        void setTestMode(boolean testMode) {
            this.testMode = testMode;
        }

        public void setData(SmartEvsaToData data) {
            this.data = data;
        }

        void setRemove(boolean removeFlag) {
            this.removeFlag = removeFlag;
        }

        void setCheckFlag(boolean checkFlag) {
            this.checkFlag = checkFlag;
        }

        void setLastActionTime(long lastActionTime) {
            this.lastActionTime = lastActionTime;
        }

        void setServerTime(byte[] serverTime) {
            this.serverTime = serverTime;
        }

    }

    /**
     * Sends a text to the server as a debug message for this user. The result and any failure are
     * only written to the debug log, and the caller is never told.
     */
    public static void putDebugMessage(Context context, long userId, String mgs) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.putDebugMessage(0, 0, userId, mgs, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object obj) {
                PutDebugMessage.Response response = (PutDebugMessage.Response) obj;
                DLog.d("putDebugMessage result = " + response.getResultType());
            }

            @Override
            public void onFail(String e) {
                DLog.d("putDebugMessage fail = " + e);
            }
        });
    }

    /**
     * A stopped entry is dropped, disconnected and reported to the server. Any other entry turns
     * on remote RSSI reports, which lead to onReceiveDoorState and the open decision.
     */
    private static void processControlMode(String device) {
        SmartEvsaToDoor smartEvsaToActionDoor = findDoor(device);
        if (smartEvsaToActionDoor == null) return;
        if (smartEvsaToActionDoor.isStop()) {
            doorList.remove(smartEvsaToActionDoor);
            doorLockBle.disconnect(device);
            String message = "SmartEvsaToAction  DoorId:" + smartEvsaToActionDoor.getModel().getDoorId() + " OperationMode:" + smartEvsaToActionDoor.getData().getOperationMode() + " Stop:" + smartEvsaToActionDoor.isStop();
            putDebugMessage(context, smartEvsaToActionDoor.getModel().getUserId(), message);
            String smartEvsaToActionLogTag = device.replace(":", "");
            LogFile.saveLog(context, smartEvsaToActionLogTag, message);
        } else {
            doorLockBle.setRemoteRssiActivation(device, true);
        }
    }

}
