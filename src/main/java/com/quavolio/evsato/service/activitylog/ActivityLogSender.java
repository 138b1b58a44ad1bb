/*
 * Queues door activity logs in a local database and uploads them to the server one row at a time.
 * insertActivityLog checks and stores a row, then starts selectAndSendActivityLog, which reads a
 * row, checks it again, and posts it through either the temporary-door-key request or the regular
 * request. Server replies reach handleSendResult, which deletes a row the server accepted and
 * schedules the next pass one second later, so rows drain in a chain of passes. The fields
 * sending, lastIdx and deleteIdx are shared across these steps: they keep one request in flight
 * and stop a handled row from being posted again. One shared instance holds the context and the
 * current user id, and getInstance overwrites both on every later call.
 */
package com.quavolio.evsato.service.activitylog;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.service.activitylog.database.ActivityLogDb;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.widget.home.EvsaToWidgetLarge;
import com.quavolio.evsato.widget.home.WidgetStore;
import com.quavolio.evsato.widget.home.model.WidgetData;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetSize;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLogForTmpDoorKey;
import com.evsato.sdk.server20.data.PutDoorActivityLogData;
import com.evsato.sdk.server20.data.PutDoorActivityLogForTmpDoorKeyData;
import com.evsato.sdk.server20.type.ResultType;

import org.json.JSONObject;

public class ActivityLogSender {
    /**
     * Static and replaced by each getInstance call; every server call, widget lookup and debug
     * message uses the latest value.
     */
    private static Context appContext;
    private ActivityLogDb logDatabase;
    /**
     * Idx of the row being sent or last handled, or -1 for none; a selected row with the same idx
     * is deleted instead of sent.
     */
    private int lastIdx = -1;
    /**
     * Copied from lastIdx once a row has been handled; a freshly selected row whose idx equals it
     * is not sent.
     */
    private int deleteIdx = -1;
    /**
     * True from the start of a post until a reply arrives, so that only one request is outstanding
     * at a time.
     */
    private boolean sending = false;
    private static ActivityLogSender instance;
    /**
     * Rows stored for any other user id, except the temporary-key marker -1, are deleted without
     * being sent.
     */
    private static long currentUserId;

    private ActivityLogSender(Context context, long userId) {
        appContext = context;
        currentUserId = userId;
        initDatabase(context);
    }

    private void initDatabase(Context context) {
        if (logDatabase == null) {
            logDatabase = ActivityLogDb.getInstance(context);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, which must exist; the pass runs on that
     * thread about 1000 ms later.
     */
    private void scheduleSelectAndSend() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectAndSendActivityLog();
            }
        }, 1000);
    }

    /**
     * Later calls keep the queue state and database but take the new context and user id, so the
     * latest caller's user decides which rows get sent.
     */
    public static ActivityLogSender getInstance(Context context, long userId) {
        if (instance == null) {
            instance = new ActivityLogSender(context, userId);
        } else {
            appContext = context;
            currentUserId = userId;
        }
        return instance;
    }

    /**
     * True for exactly the nine lock and unlock action constants listed; any other code fails
     * validation and is never stored or sent.
     */
    private boolean isUnlockAction(int action) {
        return (action == ActionType.LOCKED ||
                action == ActionType.LOCKED_JAMMED ||
                action == ActionType.UNLOCKED ||
                action == ActionType.UNLOCKED_JAMMED ||
                action == ActionType.UNLOCKED_MAGIC_TOUCH ||
                action == ActionType.UNLOCKED_SMART_OPEN ||
                action == ActionType.UNLOCKED_SMART_OPEN_JAMMED ||
                action == ActionType.UNLOCKED_WIDGET ||
                action == ActionType.UNLOCKED_WIDGET_JAMMED);
    }

    /**
     * Looks up every placed large widget and returns true at the first one whose stored data has
     * this door and the LARGE size; no widgets, or none with data, gives false.
     */
    private boolean hasLargeWidgetForDoor(long doorId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, EvsaToWidgetLarge.class));

        for (int id : ids) {
            WidgetData widgetData = WidgetStore.getWidgetData(appContext, id);
            if (widgetData != null && widgetData.getDoorId() == doorId && widgetData.getWidgetType() == WidgetSize.LARGE) {
                return true;
            }
        }
        return false;
    }

    private void sendTmpDoorKeyActivityLog(String actTime, int action, String tmpDoorKeyName, long doorId, String doorName, String btMac) {

        PutDoorActivityLogForTmpDoorKeyData data = new PutDoorActivityLogForTmpDoorKeyData();
        data.setActTime(actTime);
        data.setAction(action);
        data.setTmpDoorKeyName(tmpDoorKeyName);
        data.setDoorId(doorId);
        data.setDoorName(doorName);
        data.setBtMac(btMac);

        postTmpDoorKeyActivityLog(data);
    }

    /**
     * sending is set before the asynchronous call; a reply of SUCCESS deletes the row and may
     * refresh a widget, and any other result code goes to handleSendResult(false).
     */
    private void postTmpDoorKeyActivityLog(final PutDoorActivityLogForTmpDoorKeyData data) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(appContext, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(appContext).isSaveLogFile());
        sending = true;
        apiServer20.putDoorActivityLogForTmpDoorKey(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                PutDoorActivityLogForTmpDoorKey.Response response = (PutDoorActivityLogForTmpDoorKey.Response) result;
                String message = "SendActionLog : [putDoorActivityLogForTmpDoorKey] result = " + response.getResultType();
                AppLogger.d(appContext, data.getBtMac(), message);

                if (response.getResultType() == ResultType.SUCCESS) {
                    handleSendResult(true);
                    broadcastLogUpdate(data.getDoorId());
                } else {
                    handleSendResult(false);
                }
            }

            @Override
            public void onFail(String failMsg) {
                String message = "SendActionLog : [putDoorActivityLogForTmpDoorKey] failMsg = " + failMsg;
                AppLogger.d(appContext, data.getBtMac(), message);
                // Unsent (no answer): the row stays for the next pass, which a later call starts.
                sending = false;
                lastIdx = -1;
            }
        });
    }

    private void sendDoorActivityLog(String actTime, int action, String userName,
                                     long doorId, String doorName, String btMac) {

        PutDoorActivityLogData data = new PutDoorActivityLogData();
        data.setActTime(actTime);
        data.setAction(action);
        data.setUserName(userName);
        data.setDoorId(doorId);
        data.setDoorName(doorName);
        data.setBtMac(btMac);

        postDoorActivityLog(data);
    }

    /**
     * doorId is captured as a final local so the callback can pass it to broadcastLogUpdate.
     */
    private void postDoorActivityLog(final PutDoorActivityLogData data) {
        final long doorId = data.getDoorId();

        ApiServer20 apiServer20 = ApiServer20.getInstance(appContext, AppTypeProvider.getAppType());
        apiServer20.setLogSaveFile(UserPrefs.getInstance(appContext).isSaveLogFile());
        sending = true;
        apiServer20.putDoorActivityLog(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {

                PutDoorActivityLog.Response response = (PutDoorActivityLog.Response) result;

                if (response.getResultType() == ResultType.SUCCESS) {
                    handleSendResult(true);
                    broadcastLogUpdate(doorId);
                } else {
                    handleSendResult(false);
                }
            }

            @Override
            public void onFail(String failMsg) {
                // Unsent (no answer): the row stays for the next pass, which a later call starts.
                sending = false;
                lastIdx = -1;
            }
        });
    }

    private void closeDatabase() {
        if (logDatabase != null) {
            logDatabase.close();
            logDatabase = null;
        }
    }

    /**
     * On success the sent row is deleted; if the delete throws, lastIdx becomes -1 and the row is
     * posted again on a later pass. On a non-success reply the row stays, but deleteIdx below
     * takes its idx: for example, row 7 is rejected, deleteIdx = 7, and the next pass selects row
     * 7, finds lastIdx == 7 and deletes it without resending.
     */
    private void handleSendResult(boolean success) {
        sending = false;
        if (success) {
            try {
                logDatabase.deleteLog(lastIdx);
            } catch (Exception e) {
                SmartEvsaToAction.sendDebugMessage(appContext, UserStore.loadUser(appContext).getUserId(),
                        "resultActivityLog delete fail mLastIdx :" + lastIdx);
                lastIdx = -1;
            }
        } else {
            SmartEvsaToAction.sendDebugMessage(appContext, UserStore.loadUser(appContext).getUserId(),
                    "resultActivityLog mLastIdx :" + lastIdx);
        }

        // Marks the handled row before the next pass is scheduled, so that pass can recognise it.
        deleteIdx = lastIdx;
        scheduleSelectAndSend();
    }

    /**
     * Notifies only when a large widget shows this door, through a local broadcast carrying the
     * log-update action and the door id.
     */
    private void broadcastLogUpdate(long doorId) {
        if (!hasLargeWidgetForDoor(doorId)) {
            return;
        }
        Intent intent = new Intent("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.ACTION_LOG_UPDATE));
        intent.putExtra("doorId", doorId);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public void selectAndSendActivityLog() {
        try {
            // Returns while a request is outstanding; the pass that handleSendResult schedules
            // picks up the queue afterwards.
            if (sending) {
                return;
            }
            JSONObject jsonObject = logDatabase.selectLog();
            if (jsonObject == null) {
                return;
            }

            final long idx = jsonObject.getInt("idx");

            // The row just handled came back, for example after a non-success reply; it is deleted
            // and the pass returns without scheduling, so the chain waits for the next call.
            if (lastIdx == idx) {
                SmartEvsaToAction.sendDebugMessage(appContext, currentUserId, "activityLogSelectAndSend mLastIdx == idx :" + idx +
                        " mLastIdx : " + lastIdx + " mDeleteIdx : " + deleteIdx);
                logDatabase.deleteLog(lastIdx);
                SmartEvsaToAction.sendDebugMessage(appContext, currentUserId, "activityLogSelectAndSend row count : " + logDatabase.getCount());
                return;
            }
            lastIdx = jsonObject.getInt("idx");

            final long userId = jsonObject.getLong("userId");
            final String userName = jsonObject.getString("userName");
            final String actTime = jsonObject.getString("actTime");
            int action = jsonObject.getInt("action");
            final long doorId = jsonObject.getInt("doorId");
            final String doorName = jsonObject.getString("doorName");
            final String mtMac = jsonObject.getString("mtMac");
            // The value is discarded; the call only throws when the key is absent, which ends the
            // pass in the catch before anything is sent.
            jsonObject.getString("language");

            // Rows that fail the check are deleted and marked handled; no next pass is scheduled
            // here.
            if (!isValidLogParams(action, mtMac)) {
                SmartEvsaToAction.sendDebugMessage(appContext, currentUserId, "parameterCheck error userId:" + userId + " action:" + action + " mtMac:" + mtMac);
                logDatabase.deleteLog(lastIdx);
                deleteIdx = lastIdx;
                return;
            }

            // Raw codes 201 and 301 are replaced by the jammed smart-open and widget constants
            // before sending; other codes pass through unchanged.
            switch (action) {
                case 201:
                    action = ActionType.UNLOCKED_SMART_OPEN_JAMMED;
                    break;
                case 301:
                    action = ActionType.UNLOCKED_WIDGET_JAMMED;
                    break;
            }

            // Stops a row already marked handled from being posted a second time.
            if (lastIdx == deleteIdx) {
                SmartEvsaToAction.sendDebugMessage(appContext, currentUserId, "activityLogSelectAndSend mLastIdx == mDeleteIdx : " + lastIdx);
                return;
            }

            // userId -1 marks a log written with a temporary door key
            if (userId == -1) {
                sendTmpDoorKeyActivityLog(actTime, action, userName, doorId, doorName, mtMac);
                return;
            }

            // Only rows of the user given to getInstance are sent; rows of another user are
            // deleted and marked handled.
            if (currentUserId == userId) {
                sendDoorActivityLog(actTime, action, userName, doorId, doorName, mtMac);
            } else {
                SmartEvsaToAction.sendDebugMessage(appContext, currentUserId, "mCurrentUserId != userId : " + userId);
                logDatabase.deleteLog(lastIdx);
                deleteIdx = lastIdx;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Valid means one of the nine lock or unlock actions plus a non-null, non-empty mac; called
     * both before storing and before sending.
     */
    public boolean isValidLogParams(int action, String mtMac) {
        return isUnlockAction(action) && mtMac != null && !mtMac.equals("");
    }

    /**
     * Invalid rows are dropped with a debug message and never stored; a failed insert returns
     * without starting a pass, and a successful one starts a pass at once, which returns
     * immediately while a request is outstanding.
     */
    public void insertActivityLog(long userId, String actTime, String userName,
                                  int action, long doorId, String doorName, String mtMac, String language) {
        try {
            if (!isValidLogParams(action, mtMac)) {
                SmartEvsaToAction.sendDebugMessage(appContext, currentUserId, "parameterCheck Fail " + action + " " + mtMac);
                return;
            }
            logDatabase.insertLog(userId, actTime, userName, action, doorId, doorName, mtMac, language);
        } catch (Exception e) {
            SmartEvsaToAction.sendDebugMessage(appContext, currentUserId, "Insert Fail " + userId + " " + actTime + " " + userName + " " + action + " " + doorName + " " + mtMac + " " + language);
            return;
        }
        selectAndSendActivityLog();
    }
}
