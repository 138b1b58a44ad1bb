/*
 * Supplies the rows of a widget's scrolling history list. It loads the door log that WidgetDataMgt
 * saved for the door id in the intent, turns each entry into a WidgetLargeHistoryItem and binds
 * those items into RemoteViews rows. The host calls onCreate and later onDataSetChanged, and each
 * call rebuilds the item list from preferences before getCount and getViewAt are used. All rows
 * use one layout and position-based ids.
 */
package com.quavolio.unicor.widget.home.list;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.quavolio.unicor.R;
import com.quavolio.unicor.service.cache.ProfileImageCacheSave;
import com.quavolio.unicor.util.BitmapUtil;
import com.quavolio.unicor.widget.home.WidgetDataMgt;
import com.quavolio.unicor.widget.home.data.WidgetDoorActionLogListData;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WidgetLargeHistoryProvider implements RemoteViewsService.RemoteViewsFactory{

    private Context context;
    private int appWidgetId;
    private int layoutId;
    private long doorId;
    private List<WidgetLargeHistoryItem> items;

    public WidgetLargeHistoryProvider(Context context, Intent intent){
        this.context = context;
        layoutId = R.layout.listview_item_history_log;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // When the extra is missing the id is -1, so the log is read under the key
        // "appWidgetDoorLog-1".
        doorId = intent.getLongExtra("doorId", -1);
    }

    /**
     * Clears and refills the list in place. A missing record or a null log list leaves the list
     * empty, so getCount returns 0 instead of failing.
     */
    private void loadHistory(Context context, long doorId){
        if(items == null)
            items = new ArrayList<>();
        items.clear();

        WidgetDoorActionLogListData actionLogListData = WidgetDataMgt.getWidgetDoorLog(context, doorId);
        if(actionLogListData == null)
            return;

        List<DoorActivityLogModel> historyLogData = actionLogListData.getActionLogData();
        if(historyLogData == null)
            return;

        if(historyLogData.size() > 0) {
            for (DoorActivityLogModel historyLogItem : historyLogData) {
                long seqNo = historyLogItem.getSeq();
                // The cached profile image is rounded once here. A null result is kept as null and
                // replaced by the default photo in getViewAt.
                Bitmap profileBmp = ProfileImageCacheSave.getProfileImageCache(context, historyLogItem.getUserId());
                if(profileBmp != null)
                    profileBmp = BitmapUtil.getRoundedBitmapNoFilter(profileBmp);
                String action = getActionText(context, historyLogItem);
                String userName = historyLogItem.getUserName();
                Date eventDate = historyLogItem.getActTimeDate();
                WidgetLargeHistoryItem historyItem = new WidgetLargeHistoryItem(seqNo, profileBmp, action, userName, eventDate);
                items.add(historyItem);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, which matches hasStableIds returning false, since the list is
        // rebuilt on every data change.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews listView = new RemoteViews(context.getPackageName(), layoutId);
        WidgetLargeHistoryItem item = items.get(position);

        // Only the first row shows the title; INVISIBLE rather than GONE keeps the title's space
        // in the other rows.
        if(position == 0){
            listView.setViewVisibility(R.id.widget_large_log_title_view, View.VISIBLE);
        } else {
            listView.setViewVisibility(R.id.widget_large_log_title_view, View.INVISIBLE);
        }

        if(item != null) {
            // A missing profile image falls back to the default photo, which is decoded and
            // rounded again each time a row is built.
            listView.setImageViewBitmap(R.id.widget_large_log_profile_img, item.getProfileBmp() != null ? item.getProfileBmp() : BitmapUtil.getRoundedBitmapNoFilter(BitmapFactory.decodeResource(context.getResources(), R.drawable.door_access_history_def_photo)));
            listView.setTextViewText(R.id.widget_large_log_name_view, item.getUserName());
            listView.setTextViewText(R.id.widget_large_log_event_view, item.getAction());
            listView.setTextViewText(R.id.widget_large_log_event_date_view, item.getEventDate());
            listView.setTextViewText(R.id.widget_large_log_event_time_view, item.getEventTime());

            // Events from today show only the time; GONE takes the date view out of the layout.
            if (item.isToday())
                listView.setViewVisibility(R.id.widget_large_log_event_date_view, View.GONE);
            else
                listView.setViewVisibility(R.id.widget_large_log_event_date_view, View.VISIBLE);

            // Every row sets its background explicitly. Positions 1, 3, 5 and so on get the tint
            // because position + 1 is even, while 0, 2, 4 and so on get 0, which is fully
            // transparent.
            int backColor = 0;
            if((position + 1) % 2 == 0)
                backColor = Color.parseColor("#1d000000");

            listView.setInt(R.id.view_root_layout, "setBackgroundColor", backColor);
        }

        return listView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
        loadHistory(context, doorId);
    }

    @Override
    public void onDataSetChanged() {
        loadHistory(context, doorId);
    }

    @Override
    public void onDestroy() {
    }

    private String getActionText(Context context, DoorActivityLogModel doorLogItem){

        String actionText = "";
        // Codes 0 to 4 map to string resources; any other code leaves the text empty.
        switch (doorLogItem.getAction()) {
            case 0:
                actionText = context.getString(R.string.door_access_locked);
                break;
            case 1:
                actionText = context.getString(R.string.door_access_opened);
                break;
            case 2:
                actionText = context.getString(R.string.door_access_smart_open);
                break;
            case 3:
                actionText = context.getString(R.string.door_access_widget);
                break;
            case 4:
                actionText = context.getString(R.string.door_access_magic_touch);
                break;
        }

        return actionText;
    }
}
