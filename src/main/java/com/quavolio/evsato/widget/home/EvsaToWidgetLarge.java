/*
 * Runs a large home-screen door widget that shows a door name, a smart-mode label, a background
 * image, an open or cancel button and a list of door events. onReceive reads the action, door id,
 * door status and smart-mode extras from each broadcast, chooses which widget instances apply, and
 * passes each one to dispatchAction. That method picks a full redraw, an "unavailable" view, a
 * partial update of one area, or a change to stored state. Per-widget state lives in WidgetStore
 * under the widget id: full redraws read it, and the door-status and smart-mode actions write it
 * next to their partial view change. Button taps go out as broadcasts to HomeWidgetReceiver
 * carrying an action value and the door id.
 */
package com.quavolio.evsato.widget.home;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.util.BitmapUtils;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.widget.home.list.WidgetLargeService;
import com.quavolio.evsato.widget.home.model.DoorLogCache;
import com.quavolio.evsato.widget.home.model.WidgetData;
import com.quavolio.evsato.widget.home.receiver.HomeWidgetReceiver;
import com.quavolio.evsato.widget.home.type.DoorState;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.unicor.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Has no fields, so nothing carries over between broadcasts; every method builds a fresh
 * RemoteViews from the large layout and, where needed, from WidgetStore.
 */
public class EvsaToWidgetLarge extends AppWidgetProvider {

    /**
     * Uses only the file name from the stored path's URI. If EvsaToUtils.imageFileExists reports
     * that name, the file is decoded from the app-private "imageDir" directory; otherwise the
     * default background drawable is decoded. BitmapFactory returns null when decoding fails, and
     * that null is passed on to setImageViewBitmap.
     */
    private Bitmap loadBackgroundBitmap(Context context, String backgroundImagePath) {
        Uri uri = Uri.parse(backgroundImagePath);
        File file = new File(uri.getPath());
        String filename = file.getName();
        boolean isOriginalFile = EvsaToUtils.imageFileExists(context, filename);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so a 2000x1600 image becomes 500x400,
        // which keeps the bitmap sent to the widget host small.
        options.inSampleSize = 4;
        // False means full pixel data is decoded, not just the image dimensions.
        options.inJustDecodeBounds = false;
        if (isOriginalFile) {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            return BitmapFactory.decodeFile(directory.getAbsolutePath() + "/" + filename, options);
        }
        else {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.main_def_background, options);
        }
    }

    /**
     * Each tap builder adds its own offset to the widget id: 110000 for open, 210000 for cancel,
     * 310000 for log reload. Widget 7 therefore gets request codes 110007, 210007 and 310007. The
     * intents share a component and action and differ only in extras, which PendingIntent matching
     * ignores, so the request code is what keeps them apart. FLAG_UPDATE_CURRENT writes the newest
     * door id into an existing match.
     */
    private PendingIntent createOpenCancelPendingIntent(Context context, int appWidgetId, long doorId) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.DOOR_WIDGET_OPEN_CANCEL));
        intent.putExtra("doorId", doorId);
        return PendingIntent.getBroadcast(context, appWidgetId + 210000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createOpenPendingIntent(Context context, int appWidgetId, long doorId) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.DOOR_WIDGET_OPEN));
        intent.putExtra("doorId", doorId);
        return PendingIntent.getBroadcast(context, appWidgetId + 110000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createLogCallPendingIntent(Context context, int appWidgetId, long doorId) {
        Intent intent = new Intent(context, HomeWidgetReceiver.class);
        intent.setAction("widgetAction");
        intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.ACTION_LOG_CALL));
        intent.putExtra("doorId", doorId);
        return PendingIntent.getBroadcast(context, appWidgetId + 310000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns "none" when there is no cached log for the widget's door. Otherwise it formats both
     * now and the cache time with the default locale's date-only format. If the two strings are
     * equal, only the time is shown; if not, date and time are shown. For example, a cache written
     * at 23:50 and read at 00:10 the next day yields different dates, so the full date and time
     * are shown.
     */
    private String getUpdateTimeText(Context context, WidgetData widgetData) {
        DoorLogCache doorLogCache = WidgetStore.getDoorLog(context, widgetData.getDoorId());
        if (doorLogCache == null) {
            return "none";
        } else {
            DateFormat dateFormat = SimpleDateFormat.getDateInstance();
            String dateString = dateFormat.format(Long.valueOf(System.currentTimeMillis()));
            String doorLogCacheDateString = dateFormat.format(Long.valueOf(doorLogCache.getUpdateTimeMillis()));
            if (dateString.equals(doorLogCacheDateString)) {
                return doorLogCache.getFormattedTime();
            } else {
                return doorLogCache.getFormattedDateTime();
            }
        }
    }

    /**
     * Refreshes only the history area with a partial update, reversing what showUpdatingState
     * shows: the "updated" label returns, the updating text and spinner are hidden, and the reload
     * tap is bound again. Does nothing when the widget has no stored data.
     */
    private void updateActionLogWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        WidgetData widgetData = WidgetStore.getWidgetData(context, appWidgetId);
        // With %b a non-null object prints true and null prints false, so this log shows only
        // whether data exists.
        AppLogger.logVerbose(String.format(Locale.getDefault(),
                "Large updateAppWidgetActionLogUpdate appWidgetId = %d widgetData = %b",
                appWidgetId, widgetData));
        if (widgetData == null) {
            return;
        }
        long doorId = widgetData.getDoorId();
        String updateTime = getUpdateTimeText(context, widgetData);
        AppLogger.logVerbose(String.format(Locale.getDefault(),
                "Large updateAppWidgetActionLogUpdate appWidgetId = %d widgetData = %b updateTime = %s",
                appWidgetId, widgetData, updateTime));

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_large_layout);

        // The label is the localized "updated" message, a space, and the text from
        // getUpdateTimeText.
        remoteViews.setTextViewText(R.id.widget_large_event_reload_btn, String.format(Locale.getDefault(), "%s %s", context.getString(R.string.widget_large_updated_msg), updateTime));
        remoteViews.setViewVisibility(R.id.widget_large_history_update_time_view, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_event_reload_btn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_progress_reload, View.INVISIBLE);
        remoteViews.setOnClickPendingIntent(R.id.widget_large_event_reload_btn, createLogCallPendingIntent(context, appWidgetId, doorId));
        Intent listIntent = new Intent(context, WidgetLargeService.class);
        listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        listIntent.putExtra("doorId", widgetData.getDoorId());
        // Putting the intent's own URI form into its data makes the extras count in intent
        // comparison. Without this, widgets with different ids or doors could be served by one
        // shared list factory.
        listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_large_event_list_view, listIntent);
        remoteViews.setEmptyView(R.id.widget_large_event_list_view, R.id.widget_large_action_empty_view);
        // Makes the list's RemoteViewsService factory reload its data, so the event list shows the
        // new log.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_large_event_list_view);
        // A partial update merges only these changes into the widget's current views, so the door
        // name, background and button stay as they were.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Used by onUpdate and SET_WIDGET: it draws a full view from stored data, or shows the
     * unavailable view when the widget id has nothing stored.
     */
    private void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
        WidgetData widgetData = WidgetStore.getWidgetData(context, appWidgetId);
        if (widgetData != null) {
            updateWidgetWithData(context, appWidgetManager, appWidgetId, widgetData);
        } else {
            showUnavailableWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Builds the whole widget and sends it with updateAppWidget, which replaces the previous view
     * entirely. Anything the view must show has to be set here, including hiding the "can not use"
     * and "preparing" panels that showUnavailableWidget may have turned on. The history part
     * repeats updateActionLogWidget step for step, so the two should change together.
     */
    private void updateWidgetWithData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WidgetData widgetData) {
        long doorId = widgetData.getDoorId();
        String doorName = widgetData.getDoorName();
        DoorState doorState = widgetData.getDoorStatus();
        String updateTime = getUpdateTimeText(context, widgetData);
        OperationMode smartMode = widgetData.getSmartOperationMode();
        String smartEvsaTo = "";
        // Only SMART_OPEN and MAGIC_TOUCH get a label; any other mode leaves the empty string,
        // which hides the label further down.
        switch (smartMode) {
            case SMART_OPEN: {
                smartEvsaTo = context.getString(R.string.door_config_smart_open);
                break;
            }
            case MAGIC_TOUCH: {
                smartEvsaTo = context.getString(R.string.door_config_magic_touch);
                break;
            }
            default: {
                break;
            }
        }
        // Decoded on every full redraw; there is no cached bitmap.
        Bitmap bitmap = loadBackgroundBitmap(context, widgetData.getBackgroundImagePath());
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_large_layout);

        remoteViews.setViewVisibility(R.id.widget_large_can_not_use, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_preparing, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_event_list_view, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_door_open_btn, View.VISIBLE);
        remoteViews.setImageViewBitmap(R.id.widget_large_background_img, bitmap);
        remoteViews.setTextViewText(R.id.widget_large_door_name, doorName);
        remoteViews.setTextViewText(R.id.widget_large_smart_evsato, smartEvsaTo);

        if (smartEvsaTo.equals("")) {
            // INVISIBLE keeps the label's space in the layout, so other views do not shift when
            // there is no mode.
            remoteViews.setViewVisibility(R.id.widget_large_smart_evsato, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_large_smart_evsato, View.VISIBLE);
        }

        // OPEN and CLOSE bind the button to an open request and hide the action spinner; OPENING
        // binds it to cancel and shows the spinner. Other states set no tap action and leave the
        // spinner as the layout defines it. updateDoorButton uses the same mapping, so keep the
        // two in step.
        switch (doorState) {
            case OPEN: {
                remoteViews.setOnClickPendingIntent(R.id.widget_large_door_open_btn, createOpenPendingIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_large_progress_action, View.GONE);
                break;
            }
            case OPENING: {
                remoteViews.setOnClickPendingIntent(R.id.widget_large_door_open_btn, createOpenCancelPendingIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_large_progress_action, View.VISIBLE);
                break;
            }
            case CLOSE: {
                remoteViews.setOnClickPendingIntent(R.id.widget_large_door_open_btn, createOpenPendingIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_large_progress_action, View.GONE);
                break;
            }
            default: {
                break;
            }
        }

        remoteViews.setTextViewText(R.id.widget_large_event_reload_btn, String.format(Locale.getDefault(), "%s %s", context.getString(R.string.widget_large_updated_msg), updateTime));
        remoteViews.setViewVisibility(R.id.widget_large_history_update_time_view, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_event_reload_btn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_progress_reload, View.INVISIBLE);
        remoteViews.setOnClickPendingIntent(R.id.widget_large_event_reload_btn, createLogCallPendingIntent(context, appWidgetId, doorId));
        Intent listIntent = new Intent(context, WidgetLargeService.class);
        listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        listIntent.putExtra("doorId", widgetData.getDoorId());
        listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_large_event_list_view, listIntent);
        remoteViews.setEmptyView(R.id.widget_large_event_list_view, R.id.widget_large_action_empty_view);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_large_event_list_view);
        // Full replacement, unlike the partial updates used for single-area changes.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

    }

    /**
     * Replaces the whole widget with the "can not use" view. It hides the list, the history time,
     * both buttons and both spinners, grays the texts, and draws the default background and a logo
     * passed through BitmapUtils.convertLogo. It reads nothing from WidgetStore, so it works after
     * the data has been cleared.
     */
    private void showUnavailableWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_large_layout);

        remoteViews.setViewVisibility(R.id.widget_large_can_not_use, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_preparing, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_event_list_view, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_history_update_time_view, View.INVISIBLE);
        remoteViews.setImageViewBitmap(R.id.widget_large_background_img, loadBackgroundBitmap(context, ""));
        remoteViews.setImageViewBitmap(R.id.widget_large_logo, BitmapUtils.convertLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_logo)));
        remoteViews.setTextColor(R.id.widget_large_door_name, Color.GRAY);
        remoteViews.setTextColor(R.id.widget_large_smart_evsato, Color.GRAY);
        remoteViews.setTextColor(R.id.widget_large_history_update_time_view, Color.GRAY);
        // Null handlers remove any earlier tap action, so taps on the hidden buttons send nothing.
        remoteViews.setOnClickPendingIntent(R.id.widget_large_door_open_btn,null);
        remoteViews.setOnClickPendingIntent(R.id.widget_large_event_reload_btn, null);
        remoteViews.setViewVisibility(R.id.widget_large_door_open_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_event_reload_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_progress_action, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_large_progress_reload, View.GONE);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Handles one action for one widget id. The door-status and smart-mode branches save the new
     * value in WidgetStore because a later full redraw through refreshWidget reads the store and
     * would otherwise bring back the old state. The partial view methods called here do not read
     * the store, so the order of save and draw within a branch does not change the result.
     * CLEAR_DATA draws the unavailable view and then removes the stored data.
     */
    private void dispatchAction(Context context, AppWidgetManager appWidgetManager, WidgetActionType actionType, int appWidgetId, long doorId, DoorState doorState, OperationMode smartType) {
        switch (actionType) {
            case SET_WIDGET:
                refreshWidget(context, appWidgetManager, appWidgetId);
                break;
            case CLEAR_DATA: {
                showUnavailableWidget(context, appWidgetManager, appWidgetId);
                WidgetStore.clearWidgetData(context, appWidgetId);
                break;
            }
            case ACTION_LOG_UPDATE: {
                updateActionLogWidget(context, appWidgetManager, appWidgetId);
                break;
            }
            case ACTION_LOG_WAIT: {
                showUpdatingState(context, appWidgetManager, appWidgetId);
                break;
            }
            case UPDATE_DOOR_STATUS: {
                updateDoorButton(context, appWidgetManager, appWidgetId, doorId, doorState);
                WidgetStore.updateDoorStatus(context, appWidgetId, doorState);
                break;
            }
            case UPDATE_SMART_OPERATION_MODE: {
                WidgetStore.updateSmartOperationMode(context, appWidgetId, smartType);
                updateSmartOperationMode(context, appWidgetManager, appWidgetId, smartType);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Partial update that changes only the button's tap action and the spinners, leaving the rest
     * of the widget as drawn.
     */
    private void updateDoorButton(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long doorId, DoorState doorState) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_large_layout);
        switch (doorState) {
            case OPEN: {
                remoteViews.setOnClickPendingIntent(R.id.widget_large_door_open_btn, createOpenPendingIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_small_progress, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_large_progress_action, View.GONE);
                break;
            }
            case OPENING: {
                remoteViews.setOnClickPendingIntent(R.id.widget_large_door_open_btn, createOpenCancelPendingIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_large_progress_action, View.VISIBLE);
                break;
            }
            case CLOSE: {
                remoteViews.setOnClickPendingIntent(R.id.widget_large_door_open_btn, createOpenPendingIntent(context, appWidgetId, doorId));
                remoteViews.setViewVisibility(R.id.widget_large_progress_action, View.GONE);
                break;
            }
            default: {
                break;
            }
        }
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Partial update of the smart-mode label only, using the same mode-to-text mapping as the full
     * redraw.
     */
    private void updateSmartOperationMode(Context context, AppWidgetManager appWidgetManager, int appWidgetId, OperationMode operationMode) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_large_layout);
        String smartEvsaTo = "";
        switch (operationMode) {
            case SMART_OPEN: {
                smartEvsaTo = context.getString(R.string.door_config_smart_open);
                break;
            }
            case MAGIC_TOUCH: {
                smartEvsaTo = context.getString(R.string.door_config_magic_touch);
                break;
            }
            default: {
                break;
            }
        }
        remoteViews.setTextViewText(R.id.widget_large_smart_evsato, smartEvsaTo);

        if (smartEvsaTo.equals("")) {
            remoteViews.setViewVisibility(R.id.widget_large_smart_evsato, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_large_smart_evsato, View.VISIBLE);
        }
        AppLogger.logVerbose(String.format(Locale.getDefault(), "Large updateAppWidgetUpdateSmartOperationMode appWidgetId = %d smartOperationMode = %s", appWidgetId, operationMode));
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Triggered by ACTION_LOG_WAIT: it swaps the reload button for its spinner and shows the
     * updating message until updateActionLogWidget restores the label.
     */
    private void showUpdatingState(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_evsato_large_layout);

        remoteViews.setViewVisibility(R.id.widget_large_event_reload_btn, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_large_progress_reload, View.VISIBLE);
        remoteViews.setTextViewText(R.id.widget_large_history_update_time_view, context.getString(R.string.widget_large_updating_msg));
        remoteViews.setViewVisibility(R.id.widget_large_history_update_time_view, View.VISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Removes stored data for each deleted widget id, so later broadcasts find no data for those
     * ids.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for(int i =0 ;i<appWidgetIds.length; i++){
            WidgetStore.clearWidgetData(context, appWidgetIds[i]);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first routes the framework's widget broadcasts to onUpdate and onDeleted;
        // after that, every intent still goes through the custom handling below.
        super.onReceive(context, intent);

        if (intent == null) {
            return;
        }

        // Missing extras read as -1 and are passed to the getType lookups as they are.
        int actionInt = intent.getIntExtra("action", -1);
        long doorId = intent.getLongExtra("doorId", -1);
        int doorStateInt = intent.getIntExtra("doorStatus", -1);
        int smartTypeInt = intent.getIntExtra("smartOperationMode", -1);

        WidgetActionType actionType = WidgetActionType.getType(actionInt);
        DoorState doorState = DoorState.getType(doorStateInt);
        OperationMode smartType = OperationMode.getType(smartTypeInt);

        intent.getAction();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, getClass());
        // Lists every placed instance of this provider, whichever widget sent or caused the
        // broadcast.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // The two "all" actions are sent to every instance as their single-widget forms, without
        // checking the door id.
        if (actionType == WidgetActionType.CLEAR_ALL_DATA) {
            for (int appWidgetId : appWidgetIds) {
                dispatchAction(context, appWidgetManager, WidgetActionType.CLEAR_DATA, appWidgetId, doorId, doorState, smartType);
            }
        }
        else if (actionType == WidgetActionType.ACTION_LOG_UPDATE_ALL) {
            for (int appWidgetId : appWidgetIds) {
                dispatchAction(context, appWidgetManager, WidgetActionType.ACTION_LOG_UPDATE, appWidgetId, doorId, doorState, smartType);
            }
        }
        else {
            // Only widgets bound to the door named in the intent handle the action
            for (int appWidgetId : appWidgetIds) {
                WidgetData widgetData = WidgetStore.getWidgetData(context, appWidgetId);
                // Widgets with no stored data are skipped, so an unconfigured instance never gets
                // door-specific updates.
                if (widgetData == null) {
                    continue;
                }
                long widgetDoorId = widgetData.getDoorId();
                // With doorId 5 in the intent and widgets bound to doors 5 and 8, only the first
                // is updated. A missing doorId extra reads as -1 and matches only a widget stored
                // with -1.
                if (widgetDoorId == doorId) {
                    dispatchAction(context, appWidgetManager, actionType, appWidgetId, doorId, doorState, smartType);

                }
            }
        }
    }

    /**
     * Ignores the ids passed in and fully redraws every instance of this provider through
     * refreshWidget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        ComponentName thisWidget = new ComponentName(context, getClass());
        int[] appWidgetIdsAll = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int i = 0; i < appWidgetIdsAll.length; i++) {
            refreshWidget(context, appWidgetManager, appWidgetIdsAll[i]);
        }
    }
}
