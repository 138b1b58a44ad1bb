/*
 * Shows a door's access log as a paged, pull-to-refresh list. The door id comes from a deep-link
 * query parameter or an intent extra. The first page covers the last 90 days, and each response
 * becomes AccessHistory items held in one list that the HistoryAdapter also reads. Scrolling to
 * the bottom asks for entries before the oldest shown sequence number, while a swipe-refresh
 * replaces the whole list. A generation counter lets that replacement cancel the effect of page
 * requests still in flight.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavolio.evsato.WidgetRefreshThread;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.door.AccessHistory;
import com.quavolio.evsato.door.HistoryAdapter;
import com.quavolio.evsato.service.image.ProfileImageManager;
import com.quavolio.evsato.service.notificationlog.NotificationLogViewActivity;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.model.DoorActivityLogModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DoorAccessHistoryActivity extends PermissionCheckActivity {

    private RecyclerView historyListView;
    private HistoryAdapter adapter;

    /**
     * Same list instance the adapter is built with in initViews, so it is changed in place and
     * followed by notifyDataSetChanged rather than reassigned.
     */
    protected List<AccessHistory> accessLogList;
    protected SwipeRefreshLayout refreshLayout;
    protected ImageView backgroundImageView;
    private TextView emptyView;

    /**
     * Number of entries asked for per request, both for the newest page and for every further
     * page.
     */
    private final int pageSize = 10;
    private boolean isLoadingPage = false; // true while a further page request is pending
    private int listGeneration = 0; // bumped whenever the whole list is replaced
    /**
     * Time of the last accepted back-button click, from elapsedRealtime, used to ignore repeat
     * clicks within one second.
     */
    private long lastBackClickTime;

    private void initViews() {
        ImageButton backButton = findViewById(R.id.top_menu_left_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click less than 1000 ms after an accepted one returns without finishing, so a
                // double tap does not act twice.
                if (SystemClock.elapsedRealtime() - lastBackClickTime < 1000){
                    return;
                }
                lastBackClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });
        backgroundImageView = findViewById(R.id.top_menu_background_img);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);

        accessLogList = new ArrayList<>();
        adapter = new HistoryAdapter(this, accessLogList);
        historyListView = findViewById(R.id.door_access_history_list);
        historyListView.setLayoutManager(new LinearLayoutManager(this));
        historyListView.setAdapter(adapter);

        historyListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Reached the bottom of the list: fetch the next page
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false only when the list cannot move further down,
                    // so the last item is in view. The isLoadingPage check keeps another idle
                    // event from sending a second request for the same page.
                    if (!recyclerView.canScrollVertically(1) && !isLoadingPage) {
                        loadMoreLogs(doorId);
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the newest page, which replaces the list on success. The spinner is
                // hidden right away rather than when the response arrives.
                loadLatestLogs(doorId);
                refreshLayout.setRefreshing(false);
            }
        });

        emptyView = findViewById(R.id.door_access_history_is_empty);
    }

    /**
     * Maps the log's numeric action code to a display string through the switch below. A code with
     * no case leaves the result as an empty string.
     */
    private String describeAction(DoorActivityLogModel data) {
        String imageMessage = "";
        switch (data.getAction()) {
            case 0:
                imageMessage = getString(R.string.door_access_locked);
                break;
            case 1:
                imageMessage = getString(R.string.door_access_opened);
                break;
            case 2:
                imageMessage = getString(R.string.door_access_smart_open);
                break;
            case 3:
                imageMessage = getString(R.string.door_access_widget);
                break;
            case 4:
                imageMessage = getString(R.string.door_access_magic_touch);
                break;
            case 10000:
                imageMessage = getString(R.string.door_access_locked_bridge);
                break;
            case 10001:
                imageMessage = getString(R.string.door_access_opened_bridge);
                break;
            case 20000:
                imageMessage = getString(R.string.door_access_locked_third_party);
                break;
            case 20001:
                imageMessage = getString(R.string.door_access_opened_third_party);
                break;
            case 100:
                imageMessage = getString(R.string.door_access_locked_jammed);
                break;
            case 101:
                imageMessage = getString(R.string.door_access_opened_jammed);
                break;
            case 102:
                imageMessage = getString(R.string.door_access_smart_open_jammed);
                break;
            case 103:
                imageMessage = getString(R.string.door_access_widget_jammed);
                break;
            case 10100:
                imageMessage = getString(R.string.door_access_locked_bridge_jammed);
                break;
            case 10101:
                imageMessage = getString(R.string.door_access_opened_bridge_jammed);
                break;
            case 20100:
                imageMessage = getString(R.string.door_access_locked_third_party_jammed);
                break;
            case 20101:
                imageMessage = getString(R.string.door_access_opened_third_party_jammed);
                break;
        }
        return imageMessage;
    }

    /**
     * Builds one AccessHistory per log, keeping their order: the sequence number as id, the cached
     * profile bitmap and profile URL looked up by user id, the action text, the user name and the
     * action time.
     */
    private List<AccessHistory> convertToItems(List<DoorActivityLogModel> doorLogs) {
        List<AccessHistory> items = new ArrayList<>();
        for (DoorActivityLogModel data : doorLogs) {
            long id = data.getSeq();
            Bitmap userImage = ProfileImageManager.loadCachedBitmap(this, data.getUserId());
            String message = describeAction(data);
            String from = data.getUserName();
            Date date = data.getActTimeDate();
            String url = DoorCache.getProfileUrl(data.getUserId());
            items.add(new AccessHistory(id, userImage, message, from, date, url));
        }
        return items;
    }

    /**
     * True when the date is earlier than exactly 90 days before now, with the current time of day
     * kept. Example: called at noon, an entry from 91 days ago is expired and one from 89 days ago
     * is not.
     */
    private boolean isExpired(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -90);
        Date baseDate = calendar.getTime();
        return baseDate.after(date);
    }

    private void loadLatestLogs(long doorId) {
        // The window runs from the start of the day 90 days back to the end of today, matching the
        // 90-day cutoff used by isExpired.
        String startTime = EvsaToUtils.getDayStartDotNetDate(-90);
        String endTime = EvsaToUtils.getDayEndDotNetDate(0);

        RequestDoorActivityLogData requestData = new RequestDoorActivityLogData();
        requestData.setDoorId(doorId);
        requestData.setQueryCount(pageSize);
        requestData.setStartTime(startTime);
        requestData.setEndTime(endTime);
        ApiServer20 api20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        api20.requestDoorActivityLog(requestData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                RequestDoorActivityLog.Response response = (RequestDoorActivityLog.Response) result;
                // Only a SUCCESS result replaces the list. Other result types and failures leave
                // the current entries as they are.
                if (response.getResultType() == ResultType.SUCCESS) {
                    replaceLogs(response.getData());
                }
            }

            @Override
            public void onFail(String errorMessage) {

            }
        });
    }

    private void loadMoreLogs(long doorId) {
        // Paging continues from the oldest shown entry, so with nothing shown there is no anchor
        // and no request is sent.
        if (accessLogList == null || accessLogList.size() <= 0) {
            return;
        }

        int lastItemIdx = accessLogList.size() - 1;
        AccessHistory lastItem = accessLogList.get(lastItemIdx);
        // Once the oldest entry is past the 90-day window, every entry of an older page would be
        // filtered out, so no request is sent.
        if (isExpired(lastItem.getDate())) {
            return;
        }

        // The last entry's sequence number is sent as seqNumTo to bound the next page.
        long seqNumTo = lastItem.getId();
        RequestDoorActivityLogData requestData = new RequestDoorActivityLogData();
        requestData.setDoorId(doorId);
        requestData.setQueryCount(pageSize);
        requestData.setSeqNumTo(seqNumTo);
        isLoadingPage = true;
        // Captures the list generation so the callbacks can tell whether replaceLogs ran while the
        // request was pending. Example: the generation is 3 when the page is requested, a refresh
        // bumps it to 4, and the page response then sees 3 != 4 and is dropped instead of
        // appending stale entries.
        final int generation = listGeneration;
        ApiServer20 api20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        api20.requestDoorActivityLog(requestData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                // The flag is cleared only for the current generation. replaceLogs has already
                // cleared it otherwise, and a newer page request may have set it again since.
                if (generation == listGeneration) {
                    isLoadingPage = false;
                }
                showAlertDialog(errorMessage, MessageType.WARRING, null);
            }

            @Override
            public void onSuccess(Object result) {
                if (generation != listGeneration) {
                    return;
                }
                isLoadingPage = false;
                RequestDoorActivityLog.Response response = (RequestDoorActivityLog.Response) result;
                if (response.getResultType() == ResultType.SUCCESS) {
                    List<AccessHistory> items = convertToItems(response.getData());
                    for (AccessHistory item : items) {
                        // Entries older than the 90-day cutoff are skipped one by one, so a page
                        // can add fewer than pageSize items, or none.
                        if (isExpired(item.getDate())) continue;
                        accessLogList.add(item);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Replaces the whole list with the given logs and shows the empty-state view when none came
     * back. Bumping the generation first makes any pending page response ignore itself. Resetting
     * isLoadingPage lets scrolling request a page from the new list at once. Items are built the
     * same way as in convertToItems.
     */
    private void replaceLogs(List<DoorActivityLogModel> doorActivityList) {
        listGeneration++;
        isLoadingPage = false;
        accessLogList.clear();
        for(DoorActivityLogModel data : doorActivityList) {
            long id = data.getSeq();
            Bitmap userImage = ProfileImageManager.loadCachedBitmap(this, data.getUserId());
            String message = describeAction(data);
            String from = data.getUserName();
            Date date = data.getActTimeDate();
            String url = DoorCache.getProfileUrl(data.getUserId());
            AccessHistory item = new AccessHistory(id, userImage, message, from, date, url);
            accessLogList.add(item);
        }
        adapter.notifyDataSetChanged();

        // Only this full replacement toggles the empty view; appended pages never change it.
        if(accessLogList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void startDoorTask(long doorId) {
        WidgetRefreshThread refreshThread = new WidgetRefreshThread(this, null, doorId);
        refreshThread.start();
    }

    private long doorId;

    private long lastTapTime = 0;
    private int tapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_access_history);


        initViews();

        Intent intent = getIntent();
        // A VIEW intent carries the id as a doorId query parameter; any other start passes it as a
        // long extra.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            Uri uri = intent.getData();
            String param;

            try {
                // A missing or empty parameter gives -1. So does one that Long.valueOf cannot
                // parse, because its NumberFormatException lands in the catch.
                if (uri.getQueryParameter("doorId") != null) {

                    param = uri.getQueryParameter("doorId");

                    if (param == null || param.equals(""))
                        doorId = -1L;
                    else
                        doorId = Long.valueOf(param);
                } else
                    doorId = -1L;
            } catch (Exception ignored) {
                doorId = -1L;
            }
        } else {
            doorId = getIntent().getLongExtra("doorId", -1L);
        }
        // -1 means no door was given, so no logs are requested.
        if (doorId > -1L) {
            loadLatestLogs(doorId);
        }

        // The background image comes from the door's cached permission entry, when one exists for
        // this id.
        if (DoorCache.getPermissionByDoorId(doorId) != null) {
            EvsaToUtils.setImageFromFile(this, DoorCache.getPermissionByDoorId(doorId).getDoorBgUrl(), backgroundImageView);
        }

        // Also stores the id in the parent activity's doorId field.
        super.doorId = doorId;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Five quick taps open the notification log viewer
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The one-second window is measured from the first tap, because counted taps do not
            // update lastTapTime. A tap outside the window restarts the count at 0, so the first
            // tap counts as zero and taps two to six bring it to 5. After that, each further tap
            // inside the same second starts the viewer again.
            if (System.currentTimeMillis() <= lastTapTime + 1000) {
                ++tapCount;

                if (tapCount >= 5) {
                    Intent i = new Intent(getApplicationContext(), NotificationLogViewActivity.class);
                    startActivity(i);
                }
            } else {
                lastTapTime = System.currentTimeMillis();
                tapCount = 0;
            }
        }
        return super.onTouchEvent(event);
    }
}
