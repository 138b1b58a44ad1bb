/*
 * Stores per-widget settings and per-door activity logs as Gson JSON strings in preferences.
 * Widget records are keyed by "appWidget" plus the widget id, so id 42 gives "appWidget42", and
 * door logs by "appWidgetDoorLog" plus the door id. The update methods build or change a
 * WidgetData and always write the whole object back, while getWidgetData and getWidgetDoorLog
 * parse the strings again and return null when the stored value is empty. Logs are kept per door
 * rather than per widget, so every widget showing one door reads the same log. Status and mode
 * updates only change an existing record, so updateAppWidgetData or updateAppWidgetDataHistory
 * must create it first.
 */
package com.quavolio.unicor.widget.home;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavolio.unicor.data.smart.ESmartOperationMode;
import com.quavolio.unicor.util.PreferencesUtil;
import com.quavolio.unicor.widget.home.data.WidgetData;
import com.quavolio.unicor.widget.home.data.WidgetDoorActionLogListData;
import com.quavolio.unicor.widget.home.type.WidgetDoorStatus;
import com.quavolio.unicor.widget.home.type.WidgetType;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WidgetDataMgt {


    /**
     * An empty stored value returns null; otherwise Gson rebuilds the object, matching JSON keys
     * to the names in WidgetData's SerializedName annotations.
     */
    public static WidgetData getWidgetData(Context context, int appWidgetId) {
        String appWidgetKey = "appWidget" + appWidgetId;
        String value = PreferencesUtil.getPreferencesString(context, appWidgetKey);
        if(value.equals("")){
            return null;
        }

        Type type = new TypeToken<WidgetData>(){}.getType();
        WidgetData widgetData = new Gson().fromJson(value, type);
        return widgetData;
    }

    /**
     * Reads what updateWidgetActionLog saved for this door, with the same null-on-empty rule as
     * getWidgetData.
     */
    public static WidgetDoorActionLogListData getWidgetDoorLog(Context context, long doorId) {
        String recordedDoorLogKey = "appWidgetDoorLog" + doorId;
        String value = PreferencesUtil.getPreferencesString(context, recordedDoorLogKey);
        if(value.equals("")){
            return null;
        }

        Type type = new TypeToken<WidgetDoorActionLogListData>(){}.getType();
        WidgetDoorActionLogListData actionLogListData = new Gson().fromJson(value, type);
        return actionLogListData;
    }

    /**
     * Removes only the widget record; the door log stays because it is keyed by door, not by
     * widget.
     */
    public static void removeAppWidgetData(Context context, int appWidgetId) {
        String appWidgetKey = "appWidget" + appWidgetId;
        PreferencesUtil.removePreferencesData(context, appWidgetKey);
    }


    public static void removeAppWidgetDataAll(Context context){

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Every id returned for this app's widget providers has its record removed. An empty
        // array does nothing.
        for(AppWidgetProviderInfo providerInfo : appWidgetManager.getInstalledProviders()){
            // The installed providers include other apps' widgets; skipping them limits
            // getAppWidgetIds to this package's own providers.
            if(!providerInfo.provider.getPackageName().equals(context.getPackageName()))
                continue;
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(providerInfo.provider);

            for(int appWidgetId : appWidgetIds){
                removeAppWidgetData(context, appWidgetId);
            }
        }
    }


    /**
     * Replaces any existing record: the status restarts at CLOSE and the smart operation mode
     * stays unset, so a mode saved earlier is lost.
     */
    public static void updateAppWidgetData(Context context, WidgetType widgetType, int appWidgetId, long userId, long doorId, String doorName, String backGroupImagePath) {

        WidgetData widgetData = new WidgetData();
        widgetData.setWidgetType(widgetType);
        widgetData.setUserId(userId);
        widgetData.setDoorId(doorId);
        widgetData.setDoorName(doorName);
        widgetData.setBackGroupImagePath(backGroupImagePath);
        widgetData.setWidgetDoorStatus(WidgetDoorStatus.CLOSE);

        String widgetJsonData = new Gson().toJson(widgetData);
        String appWidgetKey = "appWidget" + appWidgetId;
        PreferencesUtil.setPreferencesString(context, appWidgetKey, widgetJsonData);
    }

    /**
     * The same full overwrite as updateAppWidgetData, except that it also stores the given smart
     * operation mode.
     */
    public static void updateAppWidgetDataHistory(Context context, WidgetType widgetType, ESmartOperationMode smartOperationMode, int appWidgetId, long userId, long doorId, String doorName, String backGroupImagePath) {

        WidgetData widgetData = new WidgetData();
        widgetData.setWidgetType(widgetType);
        widgetData.setUserId(userId);
        widgetData.setDoorId(doorId);
        widgetData.setDoorName(doorName);
        widgetData.setBackGroupImagePath(backGroupImagePath);
        widgetData.setWidgetDoorStatus(WidgetDoorStatus.CLOSE);
        widgetData.setSmartOperationMode(smartOperationMode);

        String widgetJsonData = new Gson().toJson(widgetData);
        String appWidgetKey = "appWidget" + appWidgetId;
        PreferencesUtil.setPreferencesString(context, appWidgetKey, widgetJsonData);
    }



    /**
     * Read-modify-write: loads the record, changes only the status and saves the whole object
     * again. It does nothing if the widget has no record.
     */
    public static void updateAppWidgetDoorStatus(Context context, int appWidgetId, WidgetDoorStatus widgetDoorStatus) {

        WidgetData widgetData = getWidgetData(context, appWidgetId);
        if(widgetData == null)
            return;

        widgetData.setWidgetDoorStatus(widgetDoorStatus);
        String widgetJsonData = new Gson().toJson(widgetData);
        String appWidgetKey = "appWidget" + appWidgetId;
        PreferencesUtil.setPreferencesString(context, appWidgetKey, widgetJsonData);
    }


    /**
     * Like updateAppWidgetDoorStatus, this changes only the mode of an existing record and does
     * nothing when there is none.
     */
    public static void updateAppWidgetSmartOperationMode(Context context, int appWidgetId, ESmartOperationMode smartOperationMode){

        WidgetData widgetData = getWidgetData(context, appWidgetId);
        if(widgetData == null)
            return;

        widgetData.setSmartOperationMode(smartOperationMode);
        String widgetJsonData = new Gson().toJson(widgetData);
        String appWidgetKey = "appWidget" + appWidgetId;
        PreferencesUtil.setPreferencesString(context, appWidgetKey, widgetJsonData);
    }



    /**
     * Returns false for a null list or when copying, serializing or saving throws, and true once
     * saved. An empty list is still saved and stamped with the current time.
     */
    public static boolean updateWidgetActionLog(Context context, long doorId, List<DoorActivityLogModel> logList) {
        if(logList == null)
            return false;

        try {
            List<DoorActivityLogModel> actionLogData = new ArrayList<>();
            actionLogData.addAll(logList);

            String recordedDoorLogKey = "appWidgetDoorLog" + doorId;
            WidgetDoorActionLogListData actionLogListData = new WidgetDoorActionLogListData();
            actionLogListData.setActionLogData(actionLogData);
            actionLogListData.setUpdateTimeMillis(System.currentTimeMillis());
            String value = new Gson().toJson(actionLogListData);
            PreferencesUtil.setPreferencesString(context, recordedDoorLogKey, value);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
