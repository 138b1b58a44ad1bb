/*
 * Keeps each home-screen widget's settings and each door's activity log as Gson JSON strings in
 * preferences through PrefHelper, keyed by "appWidget" plus the widget id and "appWidgetDoorLog"
 * plus the door id. Every write serializes a whole object and replaces the stored string, so a
 * field update is a read-modify-write: load with getWidgetData, change one field, write it all
 * back. A saved widget always starts in the CLOSE door state, and clearing removes only widget
 * keys, never door logs.
 */
package com.quavolio.evsato.widget.home;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.util.PrefHelper;
import com.quavolio.evsato.widget.home.model.DoorLogCache;
import com.quavolio.evsato.widget.home.model.WidgetData;
import com.quavolio.evsato.widget.home.type.DoorState;
import com.quavolio.evsato.widget.home.type.WidgetSize;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WidgetStore {

    /**
     * 앱위젯 ID별 데이터를 Json형태로 저장하기 때문에
     * 해당 appWidgetID의 Json을 찾아서 WidgetData객체로 리턴한다.
     * @param context
     * @param appWidgetId
     * @return
     */
    public static WidgetData getWidgetData(Context context, int appWidgetId) {
        // The key is "appWidget" followed by the decimal id, e.g. id 42 reads "appWidget42"; every
        // writer and remover below builds the same key, so changing the format in one place leaves
        // saved data unreachable.
        String json = PrefHelper.getString(context, "appWidget" + appWidgetId);

        // A stored empty string counts as no data, so callers get null instead of an object with
        // default fields.
        if (json.equals("")) return null;

        // Gson matches JSON keys to fields by their @SerializedName names, so a key that does not
        // match comes back as null or zero.
        Type type = new TypeToken<WidgetData>() {
        }.getType();
        WidgetData tempData = (WidgetData) new Gson().fromJson(json, type);

        return tempData;
    }

    /**
     * doorID별 데이터를 Json형태로 저장하기 때문에
     * 해당 doorID의 Json을 찾아서 DoorLogCache객체로 리턴한다.
     * @param context
     * @param doorId
     * @return
     */
    public static DoorLogCache getDoorLog(Context context, long doorId) {
        // Door logs use a separate prefix, e.g. door 7 reads "appWidgetDoorLog7"; because only
        // digits follow each prefix, the two key families do not collide.
        String json = PrefHelper.getString(context, "appWidgetDoorLog" + doorId);

        if (json.equals("")) return null;

        Type type = new TypeToken<DoorLogCache>() {
        }.getType();
        DoorLogCache tempData = (DoorLogCache) new Gson().fromJson(json, type);

        return tempData;
    }

    /**
     * 해당 appWidgetID의 데이터 제거
     * @param context
     * @param appWidgetId
     */
    public static void clearWidgetData(Context context, int appWidgetId) {
        PrefHelper.remove(context, "appWidget" + appWidgetId);
    }

    /**
     * 모든 위젯 데이터 제거
     * @param context
     */
    public static void clearAllWidgetData(Context context) {

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Scans every installed provider on the device and keeps only those from this app's
        // package, so every widget provider of this app is covered, not just one class.
        for (AppWidgetProviderInfo info : appWidgetManager.getInstalledProviders()) {
            final ComponentName thisAppWidget = info.provider;
            if (!context.getPackageName().equals(thisAppWidget.getPackageName())) continue;
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

            //세팅되어 있는 모든 위젯 정보를 제거
            for (int appWidgetId : appWidgetIds) {
                // Only widget settings are removed; door log entries under "appWidgetDoorLog" stay
                // in preferences.
                PrefHelper.remove(context, "appWidget" + appWidgetId);
            }
        }
    }

    /**
     * 새로운 appWidgetId에 대해 WidgetData json 생성
     * @param context
     * @param widgetSize
     * @param appWidgetId
     * @param userId
     * @param doorId
     * @param doorName
     * @param backgroundImagePath
     */
    public static void saveNewWidgetData(Context context,
                                         WidgetSize widgetSize,
                                         int appWidgetId,
                                         long userId,
                                         long doorId,
                                         String doorName,
                                         String backgroundImagePath) {
        // Builds a fresh object and overwrites the whole entry, so earlier fields for this id are
        // lost; smartOperationMode is left unset here, unlike saveWidgetDataWithMode.
        final WidgetData widgetData = new WidgetData();
        widgetData.setWidgetType(widgetSize);
        widgetData.setUserId(userId);
        widgetData.setDoorId(doorId);
        widgetData.setDoorName(doorName);
        widgetData.setBackgroundImagePath(backgroundImagePath);
        // A newly saved widget shows the closed state until a door status update arrives.
        widgetData.setDoorStatus(DoorState.CLOSE);

        final Gson jsonConverter = new Gson();
        final String json = jsonConverter.toJson(widgetData);

        PrefHelper.putString(context, "appWidget" + appWidgetId, json);
    }

    /**
     * Same as saveNewWidgetData but also records the operation mode in the new entry.
     */
    public static void saveWidgetDataWithMode(Context context,
                                              WidgetSize widgetSize,
                                              OperationMode smartOpMode,
                                              int appWidgetId,
                                              long userId,
                                              long doorId,
                                              String doorName,
                                              String backgroundImagePath) {
        final WidgetData widgetData = new WidgetData();
        widgetData.setWidgetType(widgetSize);
        widgetData.setUserId(userId);
        widgetData.setDoorId(doorId);
        widgetData.setDoorName(doorName);
        widgetData.setBackgroundImagePath(backgroundImagePath);
        widgetData.setDoorStatus(DoorState.CLOSE);
        widgetData.setSmartOperationMode(smartOpMode);

        final Gson jsonConverter = new Gson();
        final String json = jsonConverter.toJson(widgetData);

        PrefHelper.putString(context, "appWidget" + appWidgetId, json);
    }

    /**
     * 해당 appWidgetId에 대한 doorStatus 업데이트
     * @param context
     * @param appWidgetId
     * @param doorState
     */
    public static void updateDoorStatus(Context context, int appWidgetId, DoorState doorState) {
        WidgetData widgetData = WidgetStore.getWidgetData(context, appWidgetId);
        // With no saved entry the update is dropped instead of creating a partial entry that would
        // lack the door id and name.
        if (widgetData == null) return;

        widgetData.setDoorStatus(doorState);
        final Gson jsonConverter = new Gson();
        final String json = jsonConverter.toJson(widgetData);

        PrefHelper.putString(context, "appWidget" + appWidgetId, json);
    }

    /**
     * 해당 appWidgetId에 대한 (스마트 오픈용) Mode 업데이트
     * @param context
     * @param appWidgetId
     * @param smartOpMode
     */
    public static void updateSmartOperationMode(Context context, int appWidgetId, OperationMode smartOpMode) {
        WidgetData widgetData = WidgetStore.getWidgetData(context, appWidgetId);
        if (widgetData == null) return;

        widgetData.setSmartOperationMode(smartOpMode);
        final Gson jsonConverter = new Gson();
        final String json = jsonConverter.toJson(widgetData);

        PrefHelper.putString(context, "appWidget" + appWidgetId, json);
    }
    /**
     * 해당 doorId의 액션 로그 목록을 저장 시각과 함께 Json으로 저장한다.
     *
     * @param context
     * @param doorId
     * @param data
     * @return 저장 성공 여부
     */
    public static boolean saveDoorLog(Context context, long doorId, List<DoorActivityLogModel> data) {
        // Null input reports failure without touching the stored log; an empty list is saved as an
        // empty log.
        if (data == null) return false;
        try {
            // The list is copied into a new ArrayList before serializing, so later changes to the
            // caller's list do not alter what is written.
            List<DoorActivityLogModel> dataList = new ArrayList<>();
            dataList.addAll(data);

            DoorLogCache cache = new DoorLogCache();
            cache.setActionLogData(dataList);
            // The save time is stamped here, and DoorLogCache formats it for display.
            cache.setUpdateTimeMillis(System.currentTimeMillis());

            final Gson jsonConverter = new Gson();
            final String json = jsonConverter.toJson(cache);

            PrefHelper.putString(context, "appWidgetDoorLog" + doorId, json);
            return true;
        } catch (Exception ignored) {
        }
        // Any exception from copying, serializing or storing ends here as a false result.
        return false;
    }
}
