/*
 * Stores door lock and unlock events in a local database and uploads them to the server one row at
 * a time. saveActivityLogDB validates and inserts a row, then starts a pass.
 * activityLogSelectAndSend reads one row and sends it through either the user endpoint or the
 * temporary-key endpoint. Each server reply runs handleSendResult, which deletes or marks the row
 * and schedules the next pass one second later. mSending keeps a single upload in flight, and
 * mLastIdx and mDeleteIdx carry the previous row's outcome into the next pass; a successful upload
 * also refreshes any large home widget showing that door.
 */
package com.quavolio.unicor.service.sendlog;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.dooraction.SmartEvsaToAction;
import com.quavolio.unicor.service.sendlog.sqlite.ActivityLogDBHelper;
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.LogFile;
import com.quavolio.unicor.widget.home.EvsaToWidgetLarge;
import com.quavolio.unicor.widget.home.WidgetDataMgt;
import com.quavolio.unicor.widget.home.data.WidgetData;
import com.quavolio.unicor.widget.home.type.WidgetActionType;
import com.quavolio.unicor.widget.home.type.WidgetType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLogForTmpDoorKey;
import com.evsato.sdk.server20.data.PutDoorActivityLogData;
import com.evsato.sdk.server20.data.PutDoorActivityLogForTmpDoorKeyData;
import com.evsato.sdk.server20.type.ResultType;

import java.util.Locale;

import org.json.JSONObject;

public class SendActionLog
{
    private static SendActionLog mInstance;
    /**
     * Static, so the one instance always uses the context and user id given to the most recent
     * getInstance call, and every pass filters rows against that user id.
     */
    private static Context mContext;
    private static long mCurrentUserId;
    /**
     * idx of the row most recently picked for sending, or -1 when none is held; if the next
     * selected row has the same idx, that row is treated as already handled.
     */
    private int mLastIdx = -1;
    /**
     * idx last marked as handled or deleted; a freshly picked row with this idx is not sent.
     */
    private int mDeleteIdx = -1;
    /**
     * True from the start of an upload until its reply arrives, so any pass started in between
     * returns at once.
     */
    private boolean mSending = false;
    private ActivityLogDBHelper mActivityLogDbHelper;

    private SendActionLog(Context context, long userId){
        mContext = context;
        mCurrentUserId = userId;
        initDbHelper(context);
    }

    /**
     * Fetches the shared helper only when no helper is held yet.
     */
    private void initDbHelper(Context context) {
        if (mActivityLogDbHelper == null) {
            mActivityLogDbHelper = ActivityLogDBHelper.getInstance(context);
        }
    }

    private boolean isLoggableAction(int action) {
        return (action == ActionType.LOCKED
                || action == ActionType.LOCKED_JAMMED
                || action == ActionType.UNLOCKED
                || action == ActionType.UNLOCKED_JAMMED
                || action == ActionType.UNLOCKED_MAGIC_TOUCH
                || action == ActionType.UNLOCKED_SMART_OPEN
                || action == ActionType.UNLOCKED_SMART_OPEN_JAMMED
                || action == ActionType.UNLOCKED_WIDGET
                || action == ActionType.UNLOCKED_WIDGET_JAMMED);
    }

    /**
     * True only for one of the listed lock or unlock actions combined with a non-null, non-empty
     * mac string; any other action value is refused.
     */
    public boolean parameterCheck(int action, String mtMac) {
        if (isLoggableAction(action)) {
            if (mtMac != null && !mtMac.equals("")) {
                return true;
            }
        }

        return false;
    }

    /**
     * A refused row is never stored and only produces a debug message, and an insert that throws
     * is caught the same way; both return without starting a pass. After a stored insert, the row
     * is logged and a pass starts, but if an upload is in flight that pass returns at once and the
     * row waits for the chain of scheduled passes.
     */
    public void saveActivityLogDB(long userId, String userName, String actionTime, int action, long doorId, String doorName, String btMac, String language) {
        try {
            if (parameterCheck(action, btMac)) {
                mActivityLogDbHelper.insert(userId, userName, actionTime, action, doorId, doorName, btMac, language);
            } else {
                SmartEvsaToAction.putDebugMessage(mContext, mCurrentUserId, "parameterCheck Fail " + action + " " + btMac);
                return;
            }
        } catch (Exception e) {
            SmartEvsaToAction.putDebugMessage(mContext, mCurrentUserId, "Insert Fail " + userId + " " + userName + " " + actionTime + " " + action + " " + doorName + " " + btMac + " " + language);
            return;
        }
        DLog.d(String.format(Locale.getDefault(), "SendActionLog : [insert] userId = %d actTime = %s action = %d doorId = %d doorName = %s btMac = %s language = %s", userId, actionTime, action, doorId, doorName, btMac, language));
        LogFile.saveLog(mContext, btMac, String.format(Locale.getDefault(), "SendActionLog : [insert] userId = %d actTime = %s action = %d doorId = %d doorName = %s btMac = %s language = %s", userId, actionTime, action, doorId, doorName, btMac, language));
        activityLogSelectAndSend();
    }

    /**
     * The first call builds the instance and its helper; later calls keep both but overwrite the
     * static context and user id.
     */
    public static SendActionLog getInstance(Context context, long userId) {
        if (mInstance == null) {
            mInstance = new SendActionLog(context, userId);
        } else {
            mContext = context;
            mCurrentUserId = userId;
        }
        return mInstance;
    }

    public void activityLogSelectAndSend() {
        try {
            // Only one upload runs at a time; its reply handler schedules the next pass.
            if (mSending) {
                return;
            }
            // The helper returns one row as JSON; null ends the pass with nothing sent.
            JSONObject json = mActivityLogDbHelper.select();

            if (json == null) {
                return;
            }

            long cursorIdx = json.getInt("idx");

            // Matching idx means the previous pick is still in the table. For example, row 5 was
            // sent, refused and kept, so select returns 5 again and it is deleted here. This
            // branch sends nothing and schedules no further pass, so any later rows wait for the
            // next call.
            if (mLastIdx == cursorIdx) {
                SmartEvsaToAction.putDebugMessage(mContext, mCurrentUserId, "activityLogSelectAndSend mLastIdx == idx :" + cursorIdx + " mLastIdx : " + mLastIdx + " mDeleteIdx : " + mDeleteIdx);
                mActivityLogDbHelper.delete(mLastIdx);
                SmartEvsaToAction.putDebugMessage(mContext, mCurrentUserId, "activityLogSelectAndSend row count : " + mActivityLogDbHelper.getCount());
            } else {
                // Recorded before any check, so even a row dropped below counts as the last pick.
                mLastIdx = json.getInt("idx");
                long userId = json.getLong("userId");
                String userName = json.getString("userName");
                String actTime = json.getString("actTime");
                int action = json.getInt("action");
                long doorId = json.getInt("doorId");
                String doorName = json.getString("doorName");
                String btMac = json.getString("mtMac");
                String nation = json.getString("language");

                // A row that fails the check is deleted and marked, and the pass ends with no send
                // and no rescheduled pass.
                if (!parameterCheck(action, btMac)) {
                    SmartEvsaToAction.putDebugMessage(mContext, mCurrentUserId, "parameterCheck error" + " userId:" + userId + " action:" + action + " mtMac:" + btMac);
                    mActivityLogDbHelper.delete(mLastIdx);
                    mDeleteIdx = mLastIdx;
                    return;
                }

                // Stored values 201 and 301 are sent as UNLOCKED_SMART_OPEN_JAMMED and
                // UNLOCKED_WIDGET_JAMMED; because this runs after parameterCheck, it only rewrites
                // values that check already accepted.
                if (action == 201) {
                    action = ActionType.UNLOCKED_SMART_OPEN_JAMMED;
                } else if (action == 301) {
                    action = ActionType.UNLOCKED_WIDGET_JAMMED;
                }

                // A row whose idx was last marked as handled is skipped with only a debug message,
                // and no pass is scheduled.
                if (mLastIdx != mDeleteIdx) {
                    // userId -1 marks a log made with a temporary door key
                    if (userId != -1) {
                        // Rows recorded for any other user are deleted rather than sent, so after
                        // getInstance switches users, the earlier user's stored rows are dropped
                        // as they come up.
                        if (mCurrentUserId == userId) {
                            queueActivityLog(actTime, action, userName, doorId, doorName, btMac);
                            DLog.d(String.format(Locale.getDefault(), "SendActionLog : [putActivityLog] lastIdx = %d userId = %d actTime = %s action = %d doorId = %d doorName = %s btMac = %s language = %s", mLastIdx, userId, actTime, action, doorId, doorName, btMac, nation));
                            LogFile.saveLog(mContext, btMac, String.format(Locale.getDefault(), "SendActionLog : [putActivityLog] lastIdx = %d userId = %d actTime = %s action = %d doorId = %d doorName = %s btMac = %s language = %s", mLastIdx, userId, actTime, action, doorId, doorName, btMac, nation));
                        } else {
                            SmartEvsaToAction.putDebugMessage(mContext, mCurrentUserId, "mCurrentUserId != userId : " + userId);
                            mActivityLogDbHelper.delete(mLastIdx);
                            mDeleteIdx = mLastIdx;
                        }
                    } else {
                        // On the temporary-key path, the stored userName is sent as the key's
                        // name.
                        queueTmpDoorKeyActivityLog(actTime, action, userName, doorId, doorName, btMac);
                        DLog.d(String.format(Locale.getDefault(), "SendActionLog : [putActivityLog] lastIdx = %d userId = %d actTime = %s action = %d doorId = %d doorName = %s btMac = %s language = %s", mLastIdx, userId, actTime, action, doorId, doorName, btMac, nation));
                        LogFile.saveLog(mContext, btMac, String.format(Locale.getDefault(), "SendActionLog : [putActivityLog] lastIdx = %d userId = %d actTime = %s action = %d doorId = %d doorName = %s btMac = %s language = %s", mLastIdx, userId, actTime, action, doorId, doorName, btMac, nation));
                    }
                } else {
                    SmartEvsaToAction.putDebugMessage(mContext, mCurrentUserId, "activityLogSelectAndSend mLastIdx == mDeleteIdx : " + mLastIdx);
                }
            }

        } catch (Exception e) {
            // Any JSON or database error ends the pass here without scheduling another one.
            e.printStackTrace();
        }
    }

    /**
     * Copies one row's fields into the temporary-key request and starts the upload at once;
     * nothing is held in memory.
     */
    private void queueTmpDoorKeyActivityLog(String actionTime, int action, String tmpDoorKeyName, long doorId, String doorName, String btMac) {
        PutDoorActivityLogForTmpDoorKeyData activityLog = new PutDoorActivityLogForTmpDoorKeyData();
        activityLog.setActTime(actionTime);
        activityLog.setAction(action);
        activityLog.setTmpDoorKeyName(tmpDoorKeyName);
        activityLog.setDoorId(doorId);
        activityLog.setDoorName(doorName);
        activityLog.setBtMac(btMac);

        sendTmpDoorKeyActivityLog(activityLog);
    }

    /**
     * Copies one row's fields into the user request and starts the upload at once.
     */
    private void queueActivityLog(String actionTime, int action, String userName, long doorId, String doorName, String btMac) {
        PutDoorActivityLogData activityLog = new PutDoorActivityLogData();
        activityLog.setActTime(actionTime);
        activityLog.setAction(action);
        activityLog.setUserName(userName);
        activityLog.setDoorId(doorId);
        activityLog.setDoorName(doorName);
        activityLog.setBtMac(btMac);

        sendActivityLog(activityLog);
    }

    /**
     * Broadcasts a log-update action with the door id, but only when some large widget shows that
     * door.
     */
    private void updateWidgetsForDoor(long doorId) {
        if (!hasLargeWidgetForDoor(doorId)) {
            return;
        }

        Intent widgetUpdateIntet = new Intent("widgetAction");
        widgetUpdateIntet.putExtra("action", WidgetActionType.getValue(WidgetActionType.ACTION_LOG_UPDATE));
        widgetUpdateIntet.putExtra("doorId", doorId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(widgetUpdateIntet);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this needs a thread that
     * has one; the pass then runs on that thread 1000 ms later.
     */
    private void scheduleSelectAndSend() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activityLogSelectAndSend();
            }
        }, 1000);
    }

    /**
     * Closes the helper and clears the field, so no closed helper stays held.
     */
    private void closeDbHelper() {
        if (mActivityLogDbHelper != null) {
            mActivityLogDbHelper.close();
            mActivityLogDbHelper = null;
        }
    }

    /**
     * Scans every placed EvsaToWidgetLarge and stops at the first one whose stored data names this
     * door with type LARGE. Widgets without stored data are skipped, and with no widgets placed
     * the result is false.
     */
    private boolean hasLargeWidgetForDoor(long doorId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        int[] appWidgets = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, EvsaToWidgetLarge.class));
        boolean exists = false;
        DLog.d("appWidgets = " + appWidgets.length);
        for (int appWidgetId : appWidgets) {
            WidgetData widgetData = WidgetDataMgt.getWidgetData(mContext, appWidgetId);

            if (widgetData == null) {
                continue;
            }

            long widgetDoorId = widgetData.getDoorId();

            if (widgetDoorId == doorId && widgetData.getWidgetType() == WidgetType.LARGE) {
                DLog.d("appWidgetId = " + appWidgetId + " appWidgetType = " + widgetData.getWidgetType());
                exists = true;
                break;
            }
        }

        return exists;
    }

    /**
     * Success deletes the sent row. A refused row is kept, but mDeleteIdx is still set, so the next
     * pass sees the same idx and deletes it. A delete that throws resets mLastIdx and then
     * mDeleteIdx to -1, so that row is sent again.
     */
    private void handleSendResult(boolean success) {
        // Cleared first so the pass scheduled at the end is not turned away by the in-flight
        // check.
        mSending = false;
        if (success) {
            try {
                mActivityLogDbHelper.delete(mLastIdx);
            } catch (Exception e) {
                SmartEvsaToAction.putDebugMessage(mContext, UserData.getUserModel(mContext).getUserId(), "resultActivityLog delete fail mLastIdx :" + mLastIdx);
                mLastIdx = -1;
            }
        } else {
            SmartEvsaToAction.putDebugMessage(mContext, UserData.getUserModel(mContext).getUserId(), "resultActivityLog mLastIdx :" + mLastIdx);
        }

        DLog.d(String.format(Locale.getDefault(), "SendActionLog : [delete] lastIdx = %d ,mDeleteIdx = %d", mLastIdx, mDeleteIdx));
        // Marks the row just handled, whether it was sent, refused, or reset to -1 after a failed
        // delete.
        mDeleteIdx = mLastIdx;
        // Every reply schedules the next pass, which either sends the next row or drops a kept
        // one.
        scheduleSelectAndSend();
    }

    private void sendActivityLog(PutDoorActivityLogData activityLog) {
        // Captured before the call, for the widget refresh after a successful reply.
        final long doorId = activityLog.getDoorId();
        ApiServer20 apiServer20 = ApiServer20.getInstance(mContext, KAppInfo.getAppType());
        // The SDK's log-file mode is set from the app setting before each upload.
        boolean saveLogFileMode = AppInfo.getInstance(mContext).isSaveLogFile();
        apiServer20.setLogSaveFile(saveLogFileMode);
        // Set before the call so that any pass started while the reply is pending returns at once.
        mSending = true;
        apiServer20.putDoorActivityLog(activityLog, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                PutDoorActivityLog.Response response = (PutDoorActivityLog.Response) data;
                DLog.d("SendActionLog : [putDoorActivityLog] result = " + response.getResultType());
                LogFile.saveLog(mContext, activityLog.getBtMac(), "SendActionLog : [putDoorActivityLog] result = " + response.getResultType());
                // The row is deleted and the next pass is scheduled before the widget broadcast
                // goes out.
                if (response.getResultType() == ResultType.SUCCESS) {
                    handleSendResult(true);
                    updateWidgetsForDoor(doorId);
                } else {
                    handleSendResult(false);
                }
            }

            @Override
            public void onFail(String msg) {
                DLog.d("SendActionLog : [putDoorActivityLog] failMsg = " + msg);
                LogFile.saveLog(mContext, activityLog.getBtMac(), "SendActionLog : [putDoorActivityLog] failMsg = " + msg);
                // Unsent (no answer): the row stays for the next pass, which a later call starts.
                mSending = false;
                mLastIdx = -1;
            }
        });
    }

    private void sendTmpDoorKeyActivityLog(PutDoorActivityLogForTmpDoorKeyData activityLog) {
        ApiServer20 apiServer20 = ApiServer20.getInstance(mContext, KAppInfo.getAppType());
        boolean saveLogFileMode = AppInfo.getInstance(mContext).isSaveLogFile();
        apiServer20.setLogSaveFile(saveLogFileMode);
        mSending = true;
        apiServer20.putDoorActivityLogForTmpDoorKey(activityLog, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object data) {
                PutDoorActivityLogForTmpDoorKey.Response response = (PutDoorActivityLogForTmpDoorKey.Response) data;
                LogFile.saveLog(mContext, activityLog.getBtMac(), "SendActionLog : [putDoorActivityLogForTmpDoorKey] result = " + response.getResultType());
                if (response.getResultType() == ResultType.SUCCESS) {
                    handleSendResult(true);
                    // On this path the door id is read from the request object inside the
                    // callback.
                    updateWidgetsForDoor(activityLog.getDoorId());
                } else {
                    handleSendResult(false);
                }
            }

            @Override
            public void onFail(String msg) {
                LogFile.saveLog(mContext, activityLog.getBtMac(), "SendActionLog : [putDoorActivityLogForTmpDoorKey] failMsg = " + msg);
                // Unsent (no answer): the row stays for the next pass, which a later call starts.
                mSending = false;
                mLastIdx = -1;
            }
        });
    }
}
