/*
 * Drives a home-widget door unlock over BLE from tap to disconnect, keeping one pending entry per
 * requested door in a static list. widgetOpenStart refuses rooted devices, adds the entry, creates
 * one shared DoorLockBle on first use and connects with the door's hex key. The shared callback
 * then moves each entry along. On CONTROL_MODE it sends the unlock. On the unlock result it logs
 * the action, reports OPEN or CLOSE, then either pushes a fetched server time or disconnects. On a
 * dropped or failed link it reconnects until five minutes have passed since the tap. Each status
 * change goes both to the widget receiver as a broadcast and to the app service.
 */
package com.quavolio.unicor.dooraction;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.quavolio.unicor.activity.FirstActivity;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.service.KService;
import com.quavolio.unicor.service.sendlog.SendActionLog;
import com.quavolio.unicor.service.smartkeywe.triggerFilter.TriggerFilterService;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.DoorFunction;
import com.quavolio.unicor.util.RootTool;
import com.quavolio.unicor.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.unicor.widget.home.type.WidgetActionType;
import com.quavolio.unicor.widget.home.type.WidgetDoorStatus;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WidgetAction {

    /**
     * Captured on the first widgetOpenStart call and reused by every callback, since the BLE
     * callback receives only an address.
     */
    private static Context context;
    /**
     * Created once on the first open request; widgetOpenCancel does nothing while this is still
     * null.
     */
    private static DoorLockBle doorLockBle = null;
    /**
     * Pending doors, one entry per model object; created lazily by addEntry and looked up by BLE
     * address.
     */
    private static List<WidgetEntry> entries = null;


    private static class WidgetEntry {
        private PermissionRelatedDataModel model;

        /**
         * Wall-clock time of the tap in milliseconds; retryUnlock and retryConnect measure the
         * five-minute limit from it.
         */
        private long timestamp;

        /**
         * Set once an unlock result or a door-state report has arrived; after that, a dropped link
         * ends the entry instead of reconnecting.
         */
        private boolean unlocking;

        /**
         * Decoded server time waiting to be written to the lock; it is cleared as soon as it is
         * sent, so it goes out only once.
         */
        private byte[] serverTime;

        public WidgetEntry() {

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

        public boolean isUnlocking() {
            return unlocking;
        }

        public void setModel(PermissionRelatedDataModel model) {
            this.model = model;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setUnlocking(boolean unlocking) {
            this.unlocking = unlocking;
        }

        public void setServerTime(byte[] serverTime) {
            this.serverTime = serverTime;
        }
    }

    private static IDoorLockCallback doorLockCallback = new IDoorLockCallback() {
        @Override
        public void onCommandResult(String mac, CommandResult result) {

            EDoorCommand command = result.getDoorCommand();
            ECommandResult result1 = (ECommandResult) result.getResult();

            DLog.d(command + " result = " + result1);

            switch (command) {
                case DOOR_UNLOCK:
                    // An unlock result for a door that is no longer pending, for example after a
                    // cancel, just closes the link.
                    WidgetEntry entry = findEntry(mac);

                    if (entry == null) {
                        doorLockBle.disconnect(mac);
                        return;
                    }

                    entry.setUnlocking(true);

                    DoorActionData actionData = (DoorActionData) result.getData();
                    saveUnlockLog(context, entry.getModel(), result1, actionData);

                    // Any result other than SUCCESS, including JAMMED, shows as CLOSE on the
                    // widget, although saveUnlockLog still records a jammed unlock.
                    WidgetDoorStatus status = result1 == ECommandResult.SUCCESS ? WidgetDoorStatus.OPEN : WidgetDoorStatus.CLOSE;
                    notifyDoorStatus(context, entry.getModel(), status);

                    // The link stays open only when a server time is pending; the
                    // DOOR_DATE_TIME_SET result then closes it.
                    if (entry.getServerTime() != null) {
                        doorLockBle.dateTimeSet(mac, entry.getServerTime());
                        entry.setServerTime(null);
                    } else {
                        doorLockBle.disconnect(mac);
                    }
                    break;

                case DOOR_DATE_TIME_SET:
                    doorLockBle.disconnect(mac);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onConnectionStateChange(String mac, EConnectionState connectionState) {

            WidgetEntry entry = findEntry(mac);

            switch (connectionState) {
                case CONNECTED:
                    // Only doors whose lock model uses OTP fetch the server time. The request is
                    // asynchronous, so the time is stored on the entry and sent later from the
                    // unlock-result or door-state handler.
                    if (entry != null && DoorFunction.isUseOtp(entry.getModel().getDoorLockModel())) {
                        syncServerTime(context, mac);
                    }
                    break;

                case CONTROL_MODE:
                    // Reaching control mode is the point where the unlock command is sent.
                    retryUnlock(mac);
                    break;

                case CONNECTION_FAIL:
                case DISCONNECTED:
                    // Failed and dropped links share one path: reconnect within the time limit,
                    // otherwise give up.
                    retryConnect(mac);
                    break;

                case CONNECTING:
                    break;

                default:
                    // Any other state ends the attempt: the widget shows CLOSE and the entry is
                    // dropped without a disconnect call.
                    if (entry == null) {
                        return;
                    }

                    notifyDoorStatus(context, entry.getModel(), WidgetDoorStatus.CLOSE);
                    removeEntryByModel(entry.getModel());
                    break;
            }

        }

        @Override
        public void onReceiveDoorState(String mac, DoorStateData doorStateData) {
            WidgetEntry entry = findEntry(mac);

            if (entry == null) {
                return;
            }

            // A door-state report that arrives before any unlock result marks the entry as
            // unlocking and shows CLOSE; later reports only flush a pending server time.
            if (entry.isUnlocking() == false) {
                entry.setUnlocking(true);
                notifyDoorStatus(context, entry.getModel(), WidgetDoorStatus.CLOSE);
            } else {
                if (entry.getServerTime() != null) {
                    doorLockBle.dateTimeSet(mac, entry.getServerTime());
                    entry.setServerTime(null);
                    DLog.d("Widget DateTime set send ");
                }
            }
        }
    };


    /**
     * 위젯 열림 취소 처리
     * 대기목록에 남아있때 제거
     *
     * @param model
     */
    public static void widgetOpenCancel(PermissionRelatedDataModel model) {
        // Nothing has connected before the first open request, so there is nothing to cancel.
        if (doorLockBle == null) {
            return;
        }

        // Removing the entry also disconnects the lock, and later callbacks for that address find
        // no entry.
        removeEntry(model.getBleMac());
    }


    /**
     * 위젯이 열림을 요청 한다.
     *
     * @param context
     * @param model
     */
    public static void widgetOpenStart(Context context, PermissionRelatedDataModel model) {
        // 루팅 체크
        if (RootTool.isRooted()) {
            // 루팅이면 기본 화면으로 보낸다.
            Intent intent = new Intent(context, FirstActivity.class);
            context.startActivity(intent);

            return;
        }

        // 대기 리스트에 추가 한다.
        if (!addEntry(model)) {
            // 이미 대기 리스트 있음
            return;
        }

        // Reached only when addEntry accepted a new entry, so a repeat tap for a pending model
        // never starts a second connection. The BLE helper is built once with this call's context,
        // which every later callback reuses.
        if (doorLockBle == null) {
            WidgetAction.context = context;

            doorLockBle = new DoorLockBle(context, doorLockCallback);
        }


        connectDoorLock(context, model);
    }


    /**
     * 대기 리스트에 있으면 제거 한다.
     *
     * @param model
     */
    private static boolean removeEntryByModel(PermissionRelatedDataModel model) {
        // Compares by object identity and removes only the first match. Unlike removeEntry it
        // issues no disconnect, which suits callers that run after the link has already dropped or
        // failed.
        if (entries == null) {
            return false;
        }

        for (WidgetEntry entry : entries) {
            if (entry.getModel() == model) {
                entries.remove(entry);

                return true;
            }
        }

        return false;
    }


    private static void connectDoorLock(Context context, PermissionRelatedDataModel model) {
        String bleMac = model.getBleMac();
        // The model keeps its key as a hex string, which is converted to raw bytes for the connect
        // call.
        byte[] eKey = Utils.hexToByteArray(model.getEKey());

        doorLockBle.connect(bleMac, eKey);
    }


    private static void connectWithServerTime(Context context, final String bleMac, final byte[] eKey) {
        ApiServer20 api = ApiServer20.getInstance(context, KAppInfo.getAppType());

        boolean saveLog = AppInfo.getInstance(context).isSaveLogFile();
        api.setLogSaveFile(saveLog);
        api.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestServerEnv.Response response = (RequestServerEnv.Response) object;
                byte[] serverTime = null;

                if (response.getResultType() == ResultType.SUCCESS) {
                    serverTime = Base64.decode(response.getData().getSvrTime(), Base64.DEFAULT);
                }

                doorLockBle.connect(bleMac, eKey, serverTime);
            }

            @Override
            public void onFail(String errorMsg) {
                // 서버 시간 동기화 실패
                doorLockBle.connect(bleMac, eKey);
            }
        });
    }


    private static void retryUnlock(String bleMac) {
        WidgetEntry entry = findEntry(bleMac);

        if (entry == null) {
            return;
        }

        // Stops a second unlock command once a result or door state has been received for this
        // entry.
        if (entry.isUnlocking()) {
            return;
        }

        // Seconds since the tap: a request made 120,000 ms ago gives 120 and the unlock is sent;
        // at 300,000 ms it reaches 300 and the attempt is abandoned with a disconnect.
        int elapsed = (int) (System.currentTimeMillis() - entry.getTimestamp()) / 1000;

        if (elapsed >= 300) {
            notifyDoorStatus(context, entry.getModel(), WidgetDoorStatus.CLOSE);
            removeEntry(bleMac);
            return;
        }

        doorLockBle.unlock(bleMac, 0);

        notifyDoorStatus(context, entry.getModel(), WidgetDoorStatus.OPENING);
    }

    private static void retryConnect(String bleMac) {
        WidgetEntry entry = findEntry(bleMac);

        if (entry == null) {
            return;
        }

        // After an unlock, a dropped link is the normal end, so the entry is simply removed.
        if (entry.isUnlocking()) {
            removeEntryByModel(entry.getModel());
            return;
        }

        int elapsed = (int) (System.currentTimeMillis() - entry.getTimestamp()) / 1000;

        if (elapsed >= 300) {
            notifyDoorStatus(context, entry.getModel(), WidgetDoorStatus.CLOSE);
            removeEntryByModel(entry.getModel());
            return;
        }

        // Reconnects with the original key. The timestamp is not reset, so the five-minute limit
        // still counts from the first tap.
        connectDoorLock(context, entry.getModel());
    }

    /**
     * Each widget status change goes out on both channels, the home-widget broadcast first and
     * then the service intent.
     */
    private static void notifyDoorStatus(Context context, PermissionRelatedDataModel model, WidgetDoorStatus status) {
        broadcastDoorStatus(context, model.getDoorId(), status);

        sendWidgetStatusService(context, model, status);
    }


    /**
     * Returns false without adding anything when the same model object is already pending; a
     * different object for the same door would still be added. A new entry starts with the current
     * time and unlocking set to false.
     */
    private static boolean addEntry(PermissionRelatedDataModel model) {
        //도어 대기 목록 생성
        if (entries == null) {
            entries = new ArrayList<>();
        }

        // 이미 동일 리스트 있나 체크 한다.
        for (WidgetEntry entry : entries) {
            if (entry.getModel() == model) {
                // 이미 대기 리스트에 있음
                return false;
            }
        }

        // 리스트에 추가 한다.
        WidgetEntry entry = new WidgetEntry();

        entry.setModel(model);
        entry.setTimestamp(System.currentTimeMillis());
        entry.setUnlocking(false);

        entries.add(entry);

        return true;
    }

    /**
     * Unlike removeEntryByModel, this finds the entry by address and also disconnects the lock; an
     * unknown address is ignored and no disconnect is sent.
     */
    private static void removeEntry(String bleMac) {
        WidgetEntry entry = findEntry(bleMac);

        if (entry == null) {
            return;
        }

        // 대기 목록에서 삭제 한다.
        entries.remove(entry);

        // MT 연결 해체 한다.
        doorLockBle.disconnect(bleMac);
    }


    private static WidgetEntry findEntry(String bleMac) {
        if (entries == null) {
            return null;
        }

        // Colons are stripped on both sides, so "12:34" and "1234" match; apart from that the
        // comparison is exact, so letter case must agree.
        String targetMac = bleMac.replace(":", "");

        for (WidgetEntry entry : entries) {
            PermissionRelatedDataModel model = entry.getModel();
            String mac = model.getBleMac().replace(":", "");

            if (mac.equals(targetMac)) {
                return entry;
            }
        }

        return null;
    }

    private static void saveUnlockLog(Context context, PermissionRelatedDataModel model, ECommandResult result, DoorActionData actionData) {
        // Only SUCCESS and JAMMED results are logged; other outcomes leave no action log.
        if (result != ECommandResult.SUCCESS && result != ECommandResult.JAMMED) {
            return;
        }

        long userId = model.getUserId();
        String userName = model.getUserName();
        // Wraps the action time as "/Date(n)/": an action time of 1500 becomes "/Date(1500)/".
        String rawActionTime = String.format(Locale.US, "/Date(%d)/", actionData.getActionTime());
        int action = result == ECommandResult.SUCCESS ? ActionType.UNLOCKED_WIDGET : ActionType.UNLOCKED_WIDGET_JAMMED;
        long doorId = model.getDoorId();
        String doorName = model.getDoorName();
        String bleMac = model.getBleMacSrc();
        String language = AppUtils.getLanguageCode(context);

        SendActionLog sendActionLog = SendActionLog.getInstance(context, userId);

        // A failed parameter check only records a debug message; the log row is still saved below.
        if (sendActionLog.parameterCheck(action, bleMac) == false) {
            SmartEvsaToAction.putDebugMessage(context, userId, "WidgetAction parameterCheck unlock  action:" + action + " mtMac:" + bleMac);
        }

        sendActionLog.saveActivityLogDB(userId, userName, rawActionTime, action, doorId, doorName, bleMac, language);

        // Records the door's open time under the same address that was written to the log.
        TriggerFilterService.setLastDoorOpenTime(bleMac);
    }


    private static void broadcastDoorStatus(Context context, long doorId, WidgetDoorStatus status) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");

        // The receiver reads "action", "doorId" and "widgetDoorStatus"; the action and the status
        // are sent as their mapped values.
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.UPDATE_DOOR_STATUS));
        intent.putExtra("doorId", doorId);
        intent.putExtra("widgetDoorStatus", WidgetDoorStatus.getValue(status));

        context.sendBroadcast(intent);
    }

    private static void sendWidgetStatusService(Context context, PermissionRelatedDataModel model, WidgetDoorStatus status) {
        // OPEN maps to "opened", OPENING to "openAction", and every other status, including CLOSE,
        // to "locked".
        String action = status == WidgetDoorStatus.OPEN ? "opened" : status == WidgetDoorStatus.OPENING ? "openAction" : "locked";

        Intent intent = new Intent(context, KService.class);
        intent.setAction("notifyWidgetAction");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", action);
        intent.putExtra("doorId", model.getDoorId());

        // From Android 8.0 (API 26) a background service start needs startForegroundService;
        // earlier versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }


    /**
     * Fetches the server time for the entry asynchronously and stores it there. A non-success
     * response or a failed request leaves it null, so no time is written to the lock.
     */
    private static void syncServerTime(Context context, String bleMac) {
        final WidgetEntry entry = findEntry(bleMac);

        if (entry == null) {
            return;
        }

        ApiServer20 api = ApiServer20.getInstance(context, KAppInfo.getAppType());
        boolean saveLog = AppInfo.getInstance(context).isSaveLogFile();

        api.setLogSaveFile(saveLog);

        api.requestServerEnv(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestServerEnv.Response response = (RequestServerEnv.Response) object;
                byte[] serverTime = null;

                if (response.getResultType() == ResultType.SUCCESS) {
                    // The time arrives Base64-encoded and is decoded into the raw bytes that are
                    // later passed to dateTimeSet.
                    serverTime = Base64.decode(response.getData().getSvrTime(), Base64.DEFAULT);
                }

                entry.setServerTime(serverTime);
            }

            @Override
            public void onFail(String errorMsg) {
                entry.setServerTime(null);
            }
        });
    }

}
