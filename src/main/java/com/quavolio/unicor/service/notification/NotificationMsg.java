/*
 * Turns push, geofence, auto-open, magic touch and temporary-permission events into log rows and
 * system notifications through one process-wide instance. viewMsg casts the payload according to
 * the state code and picks a title from string resources. For most codes it then writes a row
 * through saveLog, and it posts only when a non-empty title was chosen. On Android O and later the
 * post goes through showChannelNotification on the UNICORNCI channel, and below O through
 * showNotification. Both check the AppInfo push settings before calling
 * NotificationManager.notify. For CONTROL_DOOR pushes, getDoorActionText and toLogType map the
 * door action code to a title and a log type.
 */
package com.quavolio.unicor.service.notification;

import static com.quavolio.unicor.service.notification.MessageStateCodes.*;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.service.sendlog.sqlite.NotifyLogDBHelper;
import com.quavolio.unicor.service.smartkeywe.data.SmartEvsaToInfo;

public class NotificationMsg {
	/**
	 * Set once by getInstance and never reset, so the first Context passed is kept for the life of
	 * the process.
	 */
	private static NotificationMsg instance = null;

	/**
	 * showChannelNotification, createNotificationChannel and deleteNotificationChannels all use
	 * this channel id, and they must agree for posts to land on the configured channel.
	 */
	private static final String notificationChannelId = "UNICORNCI";

	private final String tag = "NotificationMsg";

	private Context context;

	/* 노티피케이션 아이디 */
	private int notificationId = 10001;

	/* DB 관련 */
	NotifyLogDBHelper dbHelper = null;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private NotificationMsg(Context mContext)
	{
		context = mContext;
	}

	/**
	 * 노티피케이션 생성
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(String notifyTitle, String notifyTicker, String text_msg, int pushServerType, PushDataModel pushData) {

		// Pre-O path: builds a notification with no channel id that opens IntroActivity as a
		// launcher entry. It then uses the AppInfo push settings and the state code to decide
		// whether to post it.
		String packageName = context.getPackageName();
		ComponentName cName = new ComponentName(packageName, packageName + ".activity.IntroActivity");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(cName);

		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, which is updated in place rather than duplicated, and all of them launch
		// the same activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = null;

		// A null channel id is accepted because viewMsg only calls this method below Android O,
		// where channels do not exist.
		builder = new NotificationCompat.Builder(context, null);

		// DEFAULT_ALL asks for the system sound, vibration and light, and auto-cancel removes the
		// notification when it is tapped.
		builder.setSmallIcon(R.drawable.notify_small)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.noti_bar_appicon))
				.setTicker(notifyTicker)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(notifyTitle)
				.setContentText(text_msg)
				.setDefaults(Notification.DEFAULT_ALL)
				.setNumber(0)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// PRIVATE visibility hides the message text on a secure lock screen; these settings are
		// applied only from Lollipop on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
					.setPriority(Notification.PRIORITY_HIGH)
					.setVisibility(Notification.VISIBILITY_PRIVATE);
		}


		// The big text style lets long bodies, such as the timestamped push text from viewMsg,
		// expand beyond one line.
		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
		bigStyle.setBigContentTitle(notifyTitle);
		bigStyle.bigText(text_msg);
		builder.setStyle(bigStyle);

		// The builder is prepared before this check, so a missing service simply drops the
		// notification without error.
		if(notificationManager == null) return;

		// Three outcomes: push service and location push both on posts every code under a fresh
		// id. Push service on without location push posts under the current id. Push service off
		// posts only LOGIN pushes and geofence or auto-open events.
		if (AppInfo.getInstance(context).getPushServiceUse()) {
			if(AppInfo.getInstance(context).getAutoOpenLocationPush()) {
				// Incrementing first gives 10002, then 10003 and so on, so each notification stays
				// beside the earlier ones instead of replacing them.
				notificationId++;
				notificationManager.notify(notificationId, builder.build());
			} else {
				// Both branches post under the current id, so with this setting every state code,
				// including TEMP_USER_END, replaces whichever notification last used that id.
				switch (pushServerType) {
					case PUSH_DATA: case MAGIC_TOUCH_OPEN: case GEO_FENCE_IN: case GEO_FENCE_OUT: case AUTO_OPEN:
						notificationManager.notify(notificationId, builder.build());
						break;
					default:
						notificationManager.notify(notificationId, builder.build());
						break;
				}
			}
		} else {
			switch (pushServerType) {
				case PUSH_DATA:
					// pushData is non-null here because viewMsg passes PUSH_DATA as the state code
					// only after casting the payload to PushDataModel.
					switch (pushData.getPushType()) {
						case LOGIN:
							notificationManager.notify(notificationId, builder.build());
							break;
						default:
							break;
					}
					break;
				// MAGIC_TOUCH_OPEN and TEMP_USER_END have no case here, so they are not posted
				// while the push service setting is off.
				case GEO_FENCE_IN: case GEO_FENCE_OUT: case AUTO_OPEN:
					notificationManager.notify(notificationId, builder.build());
					break;
			}
		}
	}

	/**
	 * Android O and later path: builds the same content as showNotification but on the UNICORNCI
	 * channel, then applies the AppInfo filtering. It returns early below O.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void showChannelNotification(String notifyTitle, String notifyTicker, String text_msg, int pushServerType, PushDataModel pushData) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		String packageName = context.getPackageName();
		ComponentName cName = new ComponentName(packageName, packageName + ".activity.IntroActivity");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(cName);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = null;

		// On O and later the channel's importance and settings govern sound and lights, which is
		// why setDefaults is not called here.
		builder = new NotificationCompat.Builder(context, notificationChannelId);

		builder.setSmallIcon(R.drawable.notify_small)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.noti_bar_appicon))
				.setTicker(notifyTicker)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(notifyTitle)
				.setContentText(text_msg)
				.setNumber(0)
				.setAutoCancel(true)
				.setCategory(NotificationCompat.CATEGORY_MESSAGE)
				.setPriority(Notification.PRIORITY_HIGH)
				.setVisibility(Notification.VISIBILITY_PRIVATE)
				.setVibrate(new long[]{100, 100})
				.setContentIntent(pendingIntent);




		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
		bigStyle.setBigContentTitle(notifyTitle);
		bigStyle.bigText(text_msg);
		builder.setStyle(bigStyle);

		if(notificationManager == null) return;

		if (AppInfo.getInstance(context).getPushServiceUse()) {
			if(AppInfo.getInstance(context).getAutoOpenLocationPush()) {
				// Same id scheme as the pre-O path: a fresh id for each post keeps earlier
				// notifications visible.
				notificationId++;
				notificationManager.notify(notificationId, builder.build());
			} else {
				/* PUSH_DATA, MAGIC_TOUCH_OPEN, GEO_FENCE_IN, GEO_FENCE_OUT, AUTO_OPEN 이거나 알림 설정한 경우에만 알림길에 띄운다. */
				switch (pushServerType) {
					// Codes outside these five, such as TEMP_USER_END, match no case and are not
					// posted.
					case PUSH_DATA: case MAGIC_TOUCH_OPEN: case GEO_FENCE_IN: case GEO_FENCE_OUT: case AUTO_OPEN:
						notificationManager.notify(notificationId, builder.build());
						break;
				}
			}
		} else {
			switch (pushServerType) {
				case PUSH_DATA:
					switch (pushData.getPushType()) {
						case LOGIN:
							notificationManager.notify(notificationId, builder.build());
							break;
						default:
							break;
					}
					break;
				case GEO_FENCE_IN: case GEO_FENCE_OUT: case AUTO_OPEN:
					notificationManager.notify(notificationId, builder.build());
					break;
			}
		}
	}

	/**
	 * Registers the UNICORNCI channel with high importance, a green light, a short vibration
	 * pattern and no badge. On O and later a channel must exist before posts on it are shown.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void createNotificationChannel() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Users see this name in the app's notification settings.
		NotificationChannel mNotificationChannel = new NotificationChannel(notificationChannelId,
				"UNICOR Notify Channel", NotificationManager.IMPORTANCE_HIGH);

		mNotificationChannel.enableLights(true);
		mNotificationChannel.setLightColor(Color.GREEN);
		mNotificationChannel.enableVibration(true);
		mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		mNotificationChannel.setVibrationPattern(new long[]{ 100, 100 });
		mNotificationChannel.setShowBadge(false);

		if(mNotificationManager != null) {
			mNotificationManager.createNotificationChannel(mNotificationChannel);
		}
	}

	/**
	 * Lazily creates the single instance, and synchronized prevents two threads from constructing
	 * two. Later calls ignore their context argument.
	 */
	public static synchronized NotificationMsg getInstance(Context context)
	{
		if(instance == null)
			instance = new NotificationMsg(context);
		return instance;
	}

	/**
	 * On O and later this removes the UNICORNCI channel together with any settings the user chose
	 * for it; below O it does nothing.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void deleteNotificationChannels() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(mManager != null) {
				mManager.deleteNotificationChannel(notificationChannelId);
			}
		}
	}

	/**
	 * 노티피케이션 로직 부분
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void viewMsg(int pushServerType, Object data) {
		// The type of data depends on pushServerType. It is a PushDataModel for PUSH_DATA, a
		// SmartEvsaToInfo for magic-touch, geofence and auto-open codes, and a String for
		// GEO_FENCE_START/STOP and TEMP_USER_END. A mismatch throws ClassCastException.
		String notifyTitle = "";
		String notifyTicker = "";
		String msg = "";
		PushDataModel pushData = null;
		// Passed to the show methods as their state code. It stays -1 for GEO_FENCE_START and
		// GEO_FENCE_STOP, which never reach them because their title stays empty.
		int stateCode = -1;

		// Most cases set the title, message and state code and log the event. The cancel and
		// timeout cases log with an empty title and return, so they never post.
		switch (pushServerType) {
			/* PUSH */
			case PUSH_DATA:
				pushData = (PushDataModel) data;
				// A push type not listed here leaves the title empty, so that push is neither
				// logged nor posted.
				switch (pushData.getPushType()) {
					case LOGIN:
						notifyTitle = context.getResources().getString(R.string.notification_title_login);
						notifyTicker = notifyTitle;
						// Account-related pushes are stored with log type 1. Door events use
						// toLogType, and smart-key events use 0.
						saveLog(1, pushData.getMsgTime().getTime(), notifyTitle, pushData.getMsgString());
						break;
					case ACCOUNT_ACTIVATION:
						notifyTitle = context.getResources().getString(R.string.notification_title_account);
						notifyTicker = notifyTitle;
						saveLog(1, pushData.getMsgTime().getTime(), notifyTitle, pushData.getMsgString());
						break;
					case CONTROL_DOOR:
						// An unknown action code gives an empty title, so the event is still
						// logged but viewMsg posts nothing.
						notifyTitle = getDoorActionText(pushData.getActionCode());
						notifyTicker = notifyTitle;
						saveLog(toLogType(pushData.getActionCode()), pushData.getMsgTime().getTime(), notifyTitle, pushData.getMsgString());
						break;
					case RESET_PASSWORD:
						notifyTitle = context.getResources().getString(R.string.notification_title_password);
						notifyTicker = notifyTitle;
						saveLog(1, pushData.getMsgTime().getTime(), notifyTitle, pushData.getMsgString());
						break;
					case ADDED_DOOR_PERMISSION:
					case UPDATED_DOOR_PERMISSION:
					case DOOR_PERMISSION_ACTIVATION:
						notifyTitle = context.getResources().getString(R.string.notification_title_doorlock_permission);
						notifyTicker = notifyTitle;
						saveLog(1, pushData.getMsgTime().getTime(), notifyTitle, pushData.getMsgString());
						break;
					case REMOVED_DOOR_PERMISSION:
						notifyTitle = context.getResources().getString(R.string.notification_title_doorlock_permission);
						notifyTicker = notifyTitle;
						saveLog(1, pushData.getMsgTime().getTime(), notifyTitle, pushData.getMsgString());
						break;
					case NOTICE:
						notifyTitle = context.getResources().getString(R.string.notification_title_notice);
						notifyTicker = notifyTitle;
						saveLog(1, pushData.getMsgTime().getTime(), notifyTitle, pushData.getMsgString());
						break;
				}

				// Example: a time string 10:30 and the text Door opened produce the body [10:30]
				// Door opened.
				msg = "[" + pushData.getMsgTimeStr() + "] " + pushData.getMsgString();
				stateCode = PUSH_DATA;
				break;
			/* MAGIC TOUCH */
			case MAGIC_TOUCH_OPEN:
				notifyTitle = context.getResources().getString(R.string.notification_title_magic_touch);
				notifyTicker = notifyTitle;

				SmartEvsaToInfo magicData = (SmartEvsaToInfo) data;
				msg = magicData.getMessage();
				stateCode = MAGIC_TOUCH_OPEN;
				// Magic touch, geofence and auto-open events are logged before any filtering, so
				// they appear in the log even when no notification is shown.
				saveLog(0, magicData.getMessageTime(), notifyTitle, magicData.getMessage());
				break;
			/* 매직 터치 취소 및 타임아웃 */
			case MAGIC_TOUCH_OPEN_CANCEL:
			case MAGIC_TOUCH_OPEN_TIME_OUT:
				SmartEvsaToInfo info = (SmartEvsaToInfo) data;
				// The event is logged with an empty title, and the return skips the posting step
				// below.
				saveLog(0, info.getMessageTime(), "", info.getMessage());
				return;
			/* GEO_Fencing */
			case GEO_FENCE_IN:
				notifyTitle = context.getResources().getString(R.string.notification_title_radious_in);
				notifyTicker = notifyTitle;

				msg = ((SmartEvsaToInfo) data).getMessage();
				stateCode = GEO_FENCE_IN;
				saveLog(0, ((SmartEvsaToInfo) data).getMessageTime(), notifyTitle, ((SmartEvsaToInfo) data).getMessage());
				// The row is saved first, so with the radius alarm off the event stays in the log
				// but is not shown.
				if(!((SmartEvsaToInfo) data).isRadiusAlarm()) return;
				break;
			case GEO_FENCE_OUT:
				notifyTitle = context.getResources().getString(R.string.notification_title_radious_out);
				notifyTicker = notifyTitle;

				msg = ((SmartEvsaToInfo) data).getMessage();
				stateCode = GEO_FENCE_OUT;
				saveLog(0, ((SmartEvsaToInfo) data).getMessageTime(), notifyTitle, ((SmartEvsaToInfo) data).getMessage());
				if(!((SmartEvsaToInfo) data).isRadiusAlarm()) return;
				break;
			/* AUTO OPEN */
			case AUTO_OPEN:
				notifyTitle = context.getResources().getString(R.string.notification_title_smart_open);
				notifyTicker = notifyTitle;

				msg = ((SmartEvsaToInfo) data).getMessage();
				stateCode = AUTO_OPEN;
				saveLog(0, ((SmartEvsaToInfo) data).getMessageTime(), notifyTitle, ((SmartEvsaToInfo) data).getMessage());
				break;
			/* AUTO OPEN OTHER USE CANCEL */
			case AUTO_OPEN_OTHER_USE_CANCEL:
			case AUTO_OPEN_TIME_OUT:
				// Reuses the info variable declared in the magic touch case, which is in scope
				// across the whole switch.
				info = (SmartEvsaToInfo) data;
				saveLog(0, info.getMessageTime(), "", info.getMessage());
				return;
			/* GEO FENCING TEXT ONLY */
			case GEO_FENCE_START:
				// Only the message is set, and with the title left empty these codes are neither
				// logged nor posted.
				msg = (String) data;
				break;
			case GEO_FENCE_STOP:
				msg = (String) data;
				break;
			/* 임시 권한 종료 */
			case TEMP_USER_END:
				// There is no saveLog call here, so ending a temporary permission may be posted
				// but is never written to the log.
				notifyTitle = context.getResources().getString(R.string.notification_title_temp_user_title);

				msg = (String) data;
				notifyTicker = notifyTitle;
				stateCode = TEMP_USER_END;
				break;
		}


		// An empty title is the single signal that nothing should be posted.
		if (!notifyTitle.equals("")) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				showChannelNotification(notifyTitle, notifyTicker, msg, stateCode, pushData);
			} else {
				showNotification(notifyTitle, notifyTicker, msg, stateCode, pushData);
			}
		}
	}

	/**
	 * 알림 텍스트 매핑
	 */
	private String getDoorActionText(int code) {
		// Any code not listed keeps the empty string, which viewMsg treats as do not post.
		String result = "";

		// Codes 0 to 4 match the DoorAction constants. The 100, 10000 and 20000 groups select the
		// jammed, bridge and third-party resources; for example, 10101 selects
		// door_access_opened_bridge_jammed.
		switch (code) {
			case 0:
				result = context.getResources().getString(R.string.door_access_locked);
				break;
			case 1:
				result = context.getResources().getString(R.string.door_access_opened);
				break;
			case 2:
				result = context.getResources().getString(R.string.door_access_smart_open);
				break;
			case 3:
				result = context.getResources().getString(R.string.door_access_widget);
				break;
			case 4:
				result = context.getResources().getString(R.string.door_access_magic_touch);
				break;
			/* 브릿지 */
			case 10000:
				result = context.getResources().getString(R.string.door_access_locked_bridge);
				break;
			case 10001:
				result = context.getResources().getString(R.string.door_access_opened_bridge);
				break;
			case 10100:
				result = context.getResources().getString(R.string.door_access_locked_bridge_jammed);
				break;
			case 10101:
				result = context.getResources().getString(R.string.door_access_opened_bridge_jammed);
				break;
			/* 제 3자 */
			case 20000:
				result = context.getResources().getString(R.string.door_access_locked_third_party);
				break;
			case 20001:
				result = context.getResources().getString(R.string.door_access_opened_third_party);
				break;
			case 20100:
				result = context.getResources().getString(R.string.door_access_locked_third_party_jammed);
				break;
			case 20101:
				result = context.getResources().getString(R.string.door_access_opened_third_party_jammed);
				break;
			/* 걸림 */
			case 100:
				result = context.getResources().getString(R.string.door_access_locked_jammed);
				break;
			case 101:
				result = context.getResources().getString(R.string.door_access_opened_jammed);
				break;
			case 102:
				result = context.getResources().getString(R.string.door_access_smart_open_jammed);
				break;
			case 103:
				result = context.getResources().getString(R.string.door_access_widget_jammed);
				break;
		}
		return result;
	}

	/**
	 * Lazily obtains the helper and trims stored logs, then inserts a row tagged with the user id
	 * that AppInfo holds at that moment.
	 */
	private void saveLog(int logType, long msgTime, String logTitle, String logContents) {
		if(dbHelper == null) dbHelper = NotifyLogDBHelper.getInstance(context);

		//== log 정리한다. ==
		dbHelper.deleteLimit();
		long userId = AppInfo.getInstance(context).getUserId();


		dbHelper.insert(userId, logType, msgTime, logTitle, logContents);
	}

	/**
	 * Shares the lazily created helper with saveLog, so either method may be the first to create
	 * it.
	 */
	private int getLogCount() {
		if(dbHelper == null) dbHelper = NotifyLogDBHelper.getInstance(context);

		return dbHelper.getCount();
	}

	/**
	 * DB에서 사용할 데이터로 변환
	 */
	private int toLogType(int doorActionCode) {
		// The default of 0 covers every code not listed, so only 2, 4 and 102 map to log type 2.
		// For example, action 4 gives 2 and action 10001 gives 0.
		int result = 0;

		switch (doorActionCode) {
			case 0:
			case 1:
				result = 0;
				break;
			case 2:
			case 4:
			case 102:
				result = 2;
				break;
			case 3:
				result = 0;
				break;
			/* 제 3자 */
			case 20000:
			case 20001:
			case 20100:
			case 20101:
			/* 브릿지 */
			case 10000:
			case 10001:
			case 10100:
			case 10101:
			/* 걸림 */
			case 100:
			case 101:
			case 103:
				result = 0;
				break;
		}

		return result;
	}
}
