package com.quavolio.evsato.widget.home;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.quavolio.evsato.util.BitmapUtils;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.widget.home.model.WidgetData;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.DoorState;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.unicor.R;

import java.io.File;

/**
 * Home screen widget provider that shows one door per widget id. Each widget's door, name and
 * state come from WidgetStore, and taps are sent as broadcasts to HomeWidgetReceiver.
 */
public class EvsaToWidgetSmall extends AppWidgetProvider {

    // 배경 이미지 비트맵 로딩
    private Bitmap getBackgroundBitmap(Context context, String bgImagePath) {
        // Only the file name of the stored path is used. The image is looked up by that name in
        // the app's own image cache, so a path from another directory still matches a cached file
        // of the same name.
        Uri bgUri = Uri.parse(bgImagePath);
        String fileName = new File(bgUri.getPath()).getName();

        Bitmap bgBitmap;

        // 저장된 이미지가 있다면 가져옴
        if (EvsaToUtils.imageFileExists(context, fileName))
            bgBitmap = EvsaToUtils.loadBitmapFromCache(context, fileName);
        else // 기본 배경 이미지 가져옴
            bgBitmap = EvsaToUtils.decodeSampledResource(context.getResources(), R.drawable.main_def_background, 8);

        // Both the cached image and the bundled default go through the same processing, so every
        // background looks alike.
        return BitmapUtils.processBackground(bgBitmap);
    }

    private PendingIntent createCancelIntent(Context context, int appWidgetId, long doorId) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.DOOR_WIDGET_OPEN_CANCEL));
        intent.putExtra("doorId", doorId);
        // The request code is 200000 + appWidgetId, which gives each widget its own cancel
        // PendingIntent. Intents that differ only in extras would otherwise share one
        // PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its doorId. For example, widget 7
        // gets 200007.
        return PendingIntent.getBroadcast(context, 200000 + appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createOpenIntent(Context context, int appWidgetId, long doorId) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.DOOR_WIDGET_OPEN));
        intent.putExtra("doorId", doorId);
        // Open intents use the 100000 range, so they stay separate from cancel intents. For
        // example, widget 7 gets 100007 to open and 200007 to cancel.
        return PendingIntent.getBroadcast(context, 100000 + appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 위젯 업데이트 메서드
     * @param context : Context
     * @param appWidgetManager : AppWidgetManager
     * @param appWidgetId : int
     */
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A widget with no stored data is drawn disabled instead of left blank, so its lock icon
        // cannot send an action.
        WidgetData widgetData = WidgetStore.getWidgetData(context, appWidgetId);

        if (widgetData != null)
            renderWidget(context, appWidgetManager, appWidgetId, widgetData);
        else
            renderEmptyWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * 스몰 EvsaTo 위젯 렌더링 메서드
     * RemoteViews를 이용하여 위젯을 렌더링한다.
     * @param context : Context
     * @param appWidgetManager : AppWidgetManager
     * @param appWidgetId : int (앱 위젯 아이디)
     * @param widgetData : 위젯 데이터 (doorId, 도어이름, 백그라운드 이미지 path 등)
     */
    private void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WidgetData widgetData) {
        long doorId = widgetData.getDoorId();
        String doorName = widgetData.getDoorName();
        DoorState doorState = widgetData.getDoorStatus();
        Bitmap bgBitmap = getBackgroundBitmap(context, widgetData.getBackgroundImagePath());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_small_layout);
        remoteViews.setImageViewBitmap(R.id.widget_small_background_img, bgBitmap);
        remoteViews.setTextViewText(R.id.widget_small_door_name, doorName);
        // 위젯 미사용 상태일때 안보이게 하는 처리를 해제한다.
        remoteViews.setViewVisibility(R.id.widget_small_action_img, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_small_can_not_use, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_small_preparing, View.GONE);
        // doorState must not be null, because switching on a null enum throws
        // NullPointerException. OPEN and OPENING both bind the cancel action, and only CLOSE binds
        // open. The progress view shows only while OPENING.
        switch (doorState) {
            case OPEN:
                remoteViews.setImageViewResource(R.id.widget_small_action_img, R.drawable.widget_ico_open);
                remoteViews.setOnClickPendingIntent(R.id.widget_small_action_img, createCancelIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.GONE);
                break;
            case OPENING:
                remoteViews.setImageViewResource(R.id.widget_small_action_img, R.drawable.widget_ico_lock);
                remoteViews.setOnClickPendingIntent(R.id.widget_small_action_img, createCancelIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.VISIBLE);
                break;
            case CLOSE:
                remoteViews.setImageViewResource(R.id.widget_small_action_img, R.drawable.widget_ico_lock);
                remoteViews.setOnClickPendingIntent(R.id.widget_small_action_img, createOpenIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.GONE);
                break;
        }
        // A launcher re-applies an update with the same layout onto the shown views, so every view
        // that the empty widget changed is set back above.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * EvsaTo 위젯 자물쇠 아이콘 클릭을 막기 위한 비어 있는 위젯 렌더링 메서드
     * RemoteViews를 이용하여 위젯을 렌더링한다.
     * @param context : Context
     * @param appWidgetManager : AppWidgetManager
     * @param appWidgetId : int (앱 위젯 아이디)
     */
    private void renderEmptyWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Background and icon are set as processed bitmaps, so the disabled look matches the
        // processing used for a configured widget.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_small_layout);
        remoteViews.setViewVisibility(R.id.widget_small_can_not_use, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_small_preparing, View.GONE);
        remoteViews.setTextColor(R.id.widget_small_door_name, Color.GRAY);
        remoteViews.setImageViewBitmap(R.id.widget_small_background_img, getBackgroundBitmap(context, ""));
        remoteViews.setImageViewBitmap(R.id.widget_small_action_img, BitmapUtils.processIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_ico_lock)));
        // A null intent removes any earlier tap handler, so a disabled widget cannot trigger open
        // or cancel.
        remoteViews.setOnClickPendingIntent(R.id.widget_small_action_img, null);
        remoteViews.setViewVisibility(R.id.widget_small_progress, View.GONE);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * 파라미터로 받은 액션을 수행한다.
     * 등록된 앱 위젯으로부터 요청이 왔을 때 실제로 작업을 수행해주는 역할을 한다.
     * @param context : Context
     * @param appWidgetManager : AppWidgetManager
     * @param action : WidgetActionType
     * @param appWidgetId : int, (앱 위젯 아이디)
     * @param doorId : long
     * @param doorState : DoorState
     */
    private void handleAction(Context context, AppWidgetManager appWidgetManager, WidgetActionType action, int appWidgetId, final long doorId, DoorState doorState) {
        // CLEAR_DATA draws the disabled widget before removing the stored data. UPDATE_DOOR_STATUS
        // draws first and then saves the state, so a later onUpdate redraws the same state. Other
        // action types do nothing here.
        switch (action) {
            case SET_WIDGET:
                updateWidget(context, appWidgetManager, appWidgetId);
                break;
            case CLEAR_DATA:
                renderEmptyWidget(context, appWidgetManager, appWidgetId);
                WidgetStore.clearWidgetData(context, appWidgetId);
                break;
            case UPDATE_DOOR_STATUS:
                renderDoorStatus(context, appWidgetManager, appWidgetId, doorId, doorState);
                WidgetStore.updateDoorStatus(context, appWidgetId, doorState);
                break;
        }
    }

    /**
     * 넘어온 상태값에 따라 위젯을 렌더링 해주는 메서드
     * @param context : Context
     * @param appWidgetManager : AppWidgetManager
     * @param appWidgetId : int (앱 위젯 아이디)
     * @param doorId : long
     * @param doorState : DoorState
     */
    private void renderDoorStatus(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long doorId, DoorState doorState) {
        // Only the action icon, its click intent and the progress view are set here. Background
        // and door name are not set, unlike in renderWidget.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_small_layout);
        switch (doorState) {
            case OPEN:
                remoteViews.setImageViewResource(R.id.widget_small_action_img, R.drawable.widget_ico_open);
                remoteViews.setOnClickPendingIntent(R.id.widget_small_action_img, createCancelIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.GONE);
                break;
            case OPENING:
                remoteViews.setImageViewResource(R.id.widget_small_action_img, R.drawable.widget_ico_lock);
                remoteViews.setOnClickPendingIntent(R.id.widget_small_action_img, createCancelIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.VISIBLE);
                break;
            case CLOSE:
                remoteViews.setImageViewResource(R.id.widget_small_action_img, R.drawable.widget_ico_lock);
                remoteViews.setOnClickPendingIntent(R.id.widget_small_action_img, createOpenIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.GONE);
                break;
        }
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * 삭제된 위젯들의 저장된 위젯 정보 삭제
     * @param context : Context
     * @param appWidgetIds : int[] (앱 위젯 아이디들)
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Stored JSON is removed for each deleted id, so entries do not remain for widgets that
        // are no longer placed.
        for (int i = 0; i < appWidgetIds.length; i++) {
            WidgetStore.clearWidgetData(context, appWidgetIds[i]);
        }
    }

    /**
     * 위젯 액션 요청을 받아 해당 도어의 위젯에 수행한다.
     * @param context : Context
     * @param intent : 파라미터가 있는 Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive handles the standard widget broadcasts (update, delete) first. Custom
        // extras are read afterwards, and a missing extra reads as -1.
        super.onReceive(context, intent);
        if (intent == null)
            return;

        // 파라미터들을 가져옴.
        int actionParam = intent.getIntExtra("action", -1);
        long doorId = intent.getLongExtra("doorId", -1L);
        int doorStatusParam = intent.getIntExtra("doorStatus", -1);
        WidgetActionType action = WidgetActionType.getType(actionParam);
        DoorState doorState = DoorState.getType(doorStatusParam);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // getClass() limits the lookup to instances of this provider class.
        ComponentName thisAppWidget = new ComponentName(context, getClass());
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        // CLEAR_ALL_DATA clears every instance of this provider whatever doorId was sent.
        if (action == WidgetActionType.CLEAR_ALL_DATA) {
            for (int appWidgetId : appWidgetIds) {
                handleAction(context, appWidgetManager, WidgetActionType.CLEAR_DATA, appWidgetId, doorId, doorState);
            }

        } else {
            // Other actions go only to the first widget whose stored doorId matches. The break
            // stops the loop there, so a second widget showing the same door is not updated.
            for (int appWidgetId : appWidgetIds) {
                final WidgetData widgetData = WidgetStore.getWidgetData(context, appWidgetId);
                if (widgetData != null) {
                    if (widgetData.getDoorId() == doorId) {
                        handleAction(context, appWidgetManager, action, appWidgetId, doorId, doorState);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 앱 위젯 업데이트 - 위젯이 적용되어 있는 모든 스크린의 앱 위젯을 업데이트 한다.
     * @param context : Context
     * @param appWidgetManager : AppWidgetManager
     * @param appWidgetIds : int[] (앱 위젯 아이디들)
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each id is redrawn from stored data, so this also restores widgets after the host
        // recreates them.
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }
}
