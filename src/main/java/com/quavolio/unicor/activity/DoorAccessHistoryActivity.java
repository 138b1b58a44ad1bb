/*
 * Shows a door's access log as a list: it loads a first page from the last 90 days, then appends
 * further pages when the user scrolls to the end. The door id comes from a VIEW deep link's doorId
 * query parameter or from an intent extra, with -1 meaning none. findPermissionModel replaces the
 * whole list through showActivityLogs, while openMainWithDoor appends entries requested from the
 * last shown seq number. Both share historyItems, isLoadingPage and listGeneration, so a page
 * response that arrives after a refresh is dropped. A quick burst of taps on the screen opens a
 * notification log screen.
 */
package com.quavolio.unicor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavolio.unicor.ProfileCacheThread;
import com.quavolio.unicor.R;
import com.quavolio.unicor.adapter.HistoryListAdapter;
import com.quavolio.unicor.adapter.HistoryListItem;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.service.cache.ProfileImageCacheSave;
import com.quavolio.unicor.service.notificationlog.NotificationLogViewActivity;
import com.quavolio.unicor.util.AppUtils;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.model.DoorActivityLogModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoorAccessHistoryActivity extends BaseActivity {

	protected ImageView topBackgroundImage;

	/**
	 * Pull-to-refresh reloads the first page through findPermissionModel.
	 */
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected ListView historyListView;
	/**
	 * Backing list owned by historyAdapter; it is mutated in place and the adapter is then
	 * notified, so it must never be reassigned after initViews.
	 */
	protected List<HistoryListItem> historyItems;
	protected HistoryListAdapter historyAdapter;

	/**
	 * The id of the door whose log is shown; -1 when the intent gave none or it could not be
	 * parsed.
	 */
	private long doorId;

	private TextView emptyMessageView; // 엑세스 기록 표시 없는 경우 메시지 배경

	/**
	 * Number of entries asked for by both the first-page and the next-page requests.
	 */
	private final int pageSize = 10;
	
	private long lastTapTime = 0;// log 화면으로 이동하기위한 값
	
	private int tapCount = 0; // 탭 카운트를 추적하는 변수

	private boolean isListEnd = false; // 스크롤 끝에 도달했는지 확인하는 변수

	private boolean isLoadingPage = false; // true while a further page request is pending

	/**
	 * Paging callbacks capture this value and ignore their result if it has changed. For example,
	 * a page request captures 3, a refresh then moves it to 4, and the late page response compares
	 * 3 with 4 and returns without appending.
	 */
	private int listGeneration = 0; // bumped whenever the whole list is replaced

	/**
	 * Last accepted back-button click, measured in elapsedRealtime milliseconds.
	 */
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door_access_history);

		initViews();
		
		Intent intent = getIntent();

		// For a deep link such as ?doorId=42 the id is 42. A missing or empty parameter, a null
		// Uri (NullPointerException) or a non-numeric value (NumberFormatException) all end as -1
		// through the branches or the catch.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			try {
				if (uri.getQueryParameter("doorId") != null) {
					String doorIdStr = uri.getQueryParameter("doorId");
					if (doorIdStr != null && !doorIdStr.equals(""))
						doorId = Long.valueOf(doorIdStr);
					else
						doorId = -1L;
				} else {
					doorId = -1L;
				}
			} catch (Exception e) {
				doorId = -1L;
			}
		}else {
			doorId = getIntent().getLongExtra("doorId", -1L);
		}

		// Zero counts as a valid id; only the -1 sentinel skips loading.
		if (doorId > -1L) {
			findPermissionModel(doorId);
		}

		// The header background is set only when door info is known locally; otherwise the
		// layout's default image stays.
		if (DoorListData.getDoorInfo(doorId) != null) {
			AppUtils.setTopMenuBackground(this, DoorListData.getDoorInfo(doorId).getDoorBgUrl(), topBackgroundImage);
		}

		// Stores the id in currentDoorId, a field this class does not declare.
		currentDoorId = doorId;
	}

	private void initViews() {

		ImageButton leftBtn = (ImageButton) findViewById(R.id.top_menu_left_button);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mis-clicking prevention, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				finish();
			}
		});

		topBackgroundImage = (ImageView) findViewById(R.id.top_menu_background_img);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

		historyListView = (ListView) findViewById(R.id.door_access_history_list);
		historyItems = new ArrayList<HistoryListItem>();
		historyAdapter = new HistoryListAdapter(this, R.layout.door_access_history_item, historyItems);
		historyListView.setAdapter(historyAdapter);

		// PullToRefresh
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 새로고침 애니메이션 종료
				findPermissionModel(doorId);
				// The pull spinner is stopped at once because findPermissionModel shows its own
				// progress indicator while the request runs.
				swipeRefreshLayout.setRefreshing(false);
			}
		});
		// ListView 스크롤 이벤트 리스너 추가
		historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 스크롤이 끝에 도달했는지 확인
				isListEnd = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 스크롤이 멈추었을 때 로딩을 시작하고, 목록의 끝에 도달한 경우에만 로딩
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isListEnd && !isLoadingPage) {
					// Each idle stop at the end, with no page request pending, asks for the next
					// pageSize entries after the last one shown.
					openMainWithDoor(doorId);
				}
			}
		});

		emptyMessageView = (TextView)findViewById(R.id.door_access_history_is_empty);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so taps on the list
		// rows do not count here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Check if the tap is within a certain time frame (1 second in this example)
			if (System.currentTimeMillis() <= lastTapTime + 1000) {
				tapCount++;

				if (tapCount >= 5) {
					// Perform your action here after 5 taps
					Intent intent = new Intent(getApplicationContext(),
							NotificationLogViewActivity.class);

					startActivity(intent);

				}
			} else {
				// Reset the tap count if the time frame is exceeded
				lastTapTime = System.currentTimeMillis();
				tapCount = 0;
			}
		}

		return super.onTouchEvent(event);
	}

	private void preloadProfileCache(long doorId)
	{
		ProfileCacheThread profileCacheThread = new ProfileCacheThread(this, null, doorId);
        profileCacheThread.start();
	}

	private void openMainWithDoor(long doorId)
	{
		// The last shown item's seq number anchors the next page request.
		int lastIndex = historyItems.size() -1;
		long seqNumTo = historyItems.get(lastIndex).getSeqNo();
		RequestDoorActivityLogData data = new RequestDoorActivityLogData();
		data.setDoorId(doorId);
		data.setQueryCount(pageSize);
		data.setSeqNumTo(seqNumTo);
		// Set before sending, so further idle-at-end scroll events do not start duplicate requests
		// until a callback clears it.
		isLoadingPage = true;
		final int generation = listGeneration;

		ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorActivityLog(data, new ApiServer20.ICallbackApiServer20() {

			@Override
			public void onFail(String message)
			{
				// A stale failure leaves the flag alone, because showActivityLogs has already
				// reset it and a newer request may be pending; the warning is still shown.
				if (generation == listGeneration) {
					isLoadingPage = false;
				}
				showMessageDialog(message, DialogType.WARRING, null);
			}

			@Override
			public void onSuccess(Object response)
			{
				if (generation != listGeneration) {
					return;
				}
				isLoadingPage = false;
				List<HistoryListItem> items;
				RequestDoorActivityLog.Response apiResponse = (RequestDoorActivityLog.Response) response;
				// A non-SUCCESS result adds nothing, but isLoadingPage is already cleared, so the
				// next scroll to the end retries.
				if (apiResponse.getResultType() == ResultType.SUCCESS) {
					items = convertToHistoryItems(apiResponse.getData());

					for (HistoryListItem item : items) {
						historyItems.add(item);
					}
					historyAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void findPermissionModel(long doorId) {
		// 로딩 표시
		showProgress();
		// The window runs from 90 days back to today; unlike next-page requests, only this first
		// request sends start and end times.
		String startTime = AppUtils.getStartTime(-90);// 3달
		String endTime = AppUtils.getEndTime(0); // 오늘

		RequestDoorActivityLogData data = new RequestDoorActivityLogData();
		data.setDoorId(doorId);
		data.setQueryCount(pageSize);
		data.setStartTime(startTime);
		data.setEndTime(endTime);

		ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorActivityLog(data, new ApiServer20.ICallbackApiServer20() {
			@Override
			public void onFail(String message) {
				// 로딩 표시 제거
				hideProgress();
			}

			@Override
			public void onSuccess(Object response) {
				RequestDoorActivityLog.Response apiResponse = (RequestDoorActivityLog.Response) response;
				if (apiResponse.getResultType() == ResultType.SUCCESS) {
					showActivityLogs(apiResponse.getData());
				}
				// 로딩 표시 제거
				hideProgress();
			}
		});
	}

	private void showActivityLogs(List<DoorActivityLogModel> activityLogs) { // 실제 출입 기록을 화면에 출력
		// Bumping the generation here makes any page request still in flight discard its result
		// instead of appending to the new list.
		listGeneration++;
		// Cleared so that paging can start again on the fresh list, even if an older page request
		// never answers.
		isLoadingPage = false;
		historyItems.clear();

		for (DoorActivityLogModel activityLogModel : activityLogs) {
			long seq = activityLogModel.getSeq();
			Bitmap bitmap = ProfileImageCacheSave.getProfileImageCache(this, activityLogModel.getUserId());
			String action = getActionText(activityLogModel);
			String userName = activityLogModel.getUserName();
			Date actTimeDate = activityLogModel.getActTimeDate();
			HistoryListItem item = new HistoryListItem(seq, bitmap, action, userName, actTimeDate);
			historyItems.add(item);
		}

		// notifyDataSetInvalidated is used because the whole content was replaced, not just
		// extended.
		historyAdapter.notifyDataSetInvalidated();

		if(historyItems.size()<=0){
			emptyMessageView.setVisibility(View.VISIBLE);
		}else{
			emptyMessageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same mapping as showActivityLogs, but into a new list, leaving historyItems untouched so the
	 * caller appends the result.
	 */
	private List<HistoryListItem> convertToHistoryItems(List<DoorActivityLogModel> logs) {
		List<HistoryListItem> items = new ArrayList<>();

		for (DoorActivityLogModel log : logs) {
			long seq = log.getSeq();
			Bitmap bitmap = ProfileImageCacheSave.getProfileImageCache(this, log.getUserId());
			String action = getActionText(log);
			String userName = log.getUserName();
			Date actTimeDate = log.getActTimeDate();
			HistoryListItem item = new HistoryListItem(seq, bitmap, action, userName, actTimeDate);
			items.add(item);
		}

		return items;
	}



	// maps the action code of a log entry to its display text; unknown codes give ""
	private String getActionText(DoorActivityLogModel activityLogModel) {
		String action = "";
		switch (activityLogModel.getAction()) {
			case 0:
				action = getString(R.string.door_access_locked);
				break;

			case 1:
				action = getString(R.string.door_access_opened);
				break;

			case 2:
				action = getString(R.string.door_access_smart_open);
				break;

			case 3:
				action = getString(R.string.door_access_widget);
				break;

			case 4:
				action = getString(R.string.door_access_magic_touch);
				break;

			case 10000:
				action = getString(R.string.door_access_locked_bridge);
				break;

			case 10001:
				action = getString(R.string.door_access_opened_bridge);
				break;

			case 20000:
				action = getString(R.string.door_access_locked_third_party);
				break;

			case 20001:
				action = getString(R.string.door_access_opened_third_party);
				break;

			case 10100:
				action = getString(R.string.door_access_locked_bridge_jammed);
				break;

			case 10101:
				action = getString(R.string.door_access_opened_bridge_jammed);
				break;

			case 100:
				action = getString(R.string.door_access_locked_jammed);
				break;

			case 101:
				action = getString(R.string.door_access_opened_jammed);
				break;

			case 102:
				action = getString(R.string.door_access_smart_open_jammed);
				break;

			case 103:
				action = getString(R.string.door_access_widget_jammed);
				break;

			case 20100:
				action = getString(R.string.door_access_locked_third_party_jammed);
				break;

			case 20101:
				action = getString(R.string.door_access_opened_third_party_jammed);
				break;
		}

		return action;
	}

}
