/*
 * Serves the large home widget's access-history list as RemoteViews rows. Each load reads the
 * cached door log for the door id given in the launch intent. It turns each log entry into a
 * HistoryLogItem with a label, name, time and cached profile picture. getViewAt then builds one
 * row per item. It shows the title only on the first row, hides the date for today's entries and
 * gives every other row a tinted background. The item list is built by onCreate and rebuilt by
 * onDataSetChanged, so getCount and getViewAt depend on one of these having run first.
 */
package com.quavolio.evsato.widget.home.list;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.quavolio.evsato.service.image.ProfileImageManager;
import com.quavolio.evsato.util.BitmapUtils;
import com.quavolio.evsato.util.AppLogger;
import com.quavolio.evsato.widget.home.WidgetStore;
import com.quavolio.evsato.widget.home.model.DoorLogCache;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LargeHistoryRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private long doorId;
    private int appWidgetId;
    private int layoutId;
    private List<HistoryLogItem> items;

    public LargeHistoryRemoteViewsFactory(Context context, Intent intent) {

        this.context = context;
        layoutId = R.layout.listview_item_history_log;

        // A missing extra leaves INVALID_APPWIDGET_ID here and -1 for the door id, and the -1 is
        // then used as the cache key.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        doorId = intent.getLongExtra("doorId", -1L);
    }

    /**
     * Maps the log's numeric action code to a localized label for codes 0 to 4. Any other code
     * yields an empty string, so the row still renders with a blank event text.
     */
    private String actionText(Context context, DoorActivityLogModel item) {

        String val = "";

        switch (item.getAction()) {
            case 0:
                val = context.getString(R.string.door_access_locked);
                break;
            case 1:
                val = context.getString(R.string.door_access_opened);
                break;
            case 2:
                val = context.getString(R.string.door_access_smart_open);
                break;
            case 3:
                val = context.getString(R.string.door_access_widget);
                break;
            case 4:
                val = context.getString(R.string.door_access_magic_touch);
                break;
        }

        return val;
    }

    /**
     * 저장된 출입 이력을 가져와서 리스트에 설정
     */
    private void loadItems(Context context, long doorId) {

        if (items == null) {
            items = new ArrayList<HistoryLogItem>();
        }

        // The list is cleared before every reload, so a refresh replaces the rows rather than
        // appending to them. A missing cache or log leaves the list empty, and getCount then
        // returns 0.
        items.clear();

        DoorLogCache logCache = WidgetStore.getDoorLog(context, doorId);

        // With %b, a non-null cache logs as true and a missing one as false, so this line records
        // whether any cache was found.
        AppLogger.logVerbose(String.format(Locale.getDefault(),
                "Large WidgetLargeHistoryProvider loadItems mAppWidgetId = %d mDoorId = %d widgetDoorActionLogListData = %b",
                appWidgetId, this.doorId, logCache));

        if (logCache == null) {
            return;
        }

        List<DoorActivityLogModel> logItems = logCache.getActionLogData();
        if (logItems == null) {
            return;
        }

        if (logItems.size() > 0) {

            for (DoorActivityLogModel one : logItems) {

                long seq = one.getSeq();
                // Only an already cached bitmap is used here. When none exists the item stores
                // null, and getViewAt substitutes the default photo at render time.
                Bitmap profileImage = ProfileImageManager.loadCachedBitmap(context, one.getUserId());
                if (profileImage != null) {
                    profileImage = BitmapUtils.toProfileBitmap(profileImage);
                }
                String event = actionText(context, one);
                String userName = one.getUserName();
                Date actTime = one.getActTimeDate();
                HistoryLogItem logItem = new HistoryLogItem(seq, profileImage, event, userName, actTime);
                items.add(logItem);
            }
        }
    }

    /**
     * The first load happens here, which creates the list that getCount reads afterwards.
     */
    @Override
    public void onCreate() {

        loadItems(context, doorId);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {

        // Reads the list filled by loadItems and counts every log entry, including those whose
        // action code gave an empty label.
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int index) {

        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);
        final HistoryLogItem item = items.get(index);
        Bitmap profileImage = null;

        // INVISIBLE, not GONE, keeps the title's space on the other rows, so all rows share the
        // same height.
        if (index == 0) {
            view.setViewVisibility(R.id.widget_large_log_title_view, View.VISIBLE);
        } else {
            view.setViewVisibility(R.id.widget_large_log_title_view, View.INVISIBLE);
        }

        if (item != null) {
            profileImage = item.getProfileImage();
            // Decodes and shapes the default photo on every row that lacks a cached image.
            if (profileImage == null) {
                profileImage = BitmapUtils.toProfileBitmap(
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.door_access_history_def_photo));
            }
            view.setImageViewBitmap(R.id.widget_large_log_profile_img, profileImage);
            view.setTextViewText(R.id.widget_large_log_name_view, item.getUserName());
            view.setTextViewText(R.id.widget_large_log_event_view, item.getEvent());
            view.setTextViewText(R.id.widget_large_log_event_date_view, item.getDateText());
            view.setTextViewText(R.id.widget_large_log_event_time_view, item.getTimeText());

            // Today's entries show only the time; older entries also show the date.
            if (item.isToday()) {
                view.setViewVisibility(R.id.widget_large_log_event_date_view, View.GONE);
            } else {
                view.setViewVisibility(R.id.widget_large_log_event_date_view, View.VISIBLE);
            }

            // Tints alternate rows: index 0 gives (0+1)%2 = 1 and stays transparent, and index 1
            // gives 2%2 = 0 and gets the tint.
            int backgroundColor = (index + 1) % 2 == 0 ? Color.parseColor("#1d000000") : Color.TRANSPARENT;
            view.setInt(R.id.view_root_layout, "setBackgroundColor", backgroundColor);


        }

        return view;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, and hasStableIds reports false, because rows shift
        // after each reload.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Called on a refresh; it reloads from the cache using the same door id captured at
     * construction.
     */
    @Override
    public void onDataSetChanged() {
        loadItems(context, doorId);
    }
}
