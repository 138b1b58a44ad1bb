/*
 * Shows and clears two status notifications, one for Bluetooth and one for location, through a
 * single process-wide instance. viewMsgBLE and viewMsgGPS take the channel path on Android O and
 * later and the plain path below it. Each posts under its own fixed id, so a new message replaces
 * the previous one. Tapping either notification opens the system location settings screen, and
 * cancelBLE and cancelGPS remove them by the same ids.
 */
package com.quavolio.unicor.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.quavolio.unicor.R;

public class NotificationMsgStatus {
	/**
	 * Set on the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static NotificationMsgStatus instance = null;

	/**
	 * Separate from the UNICORNCI channel, so users can mute status alerts independently of event
	 * notifications.
	 */
	private static final String notificationChannelIdStatus = "UNICORNCIStatus";

	private Context context;

	/**
	 * Fixed id: posting again with 30001 replaces the Bluetooth notification on screen, and
	 * cancelBLE relies on the same value.
	 */
	private int bleNotificationId = 30001;
	/**
	 * Fixed id for location: viewMsgGPS posts and cancelGPS removes id 30002.
	 */
	private int gpsNotificationId = 30002;

	private NotificationMsgStatus(Context mContext)
	{
		context = mContext;
	}

	/**
	 * 알림 생성
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(int notifiId, String notifyTitle, String notifyTicker, String text_msg) {

		// Pre-O path. Both the Bluetooth and the location notification take the user to the
		// location source settings screen when tapped.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = null;

		builder = new NotificationCompat.Builder(context, null);

		// Auto-cancel is not set, so the notification stays after a tap until cancelBLE or
		// cancelGPS removes it.
		builder.setSmallIcon(R.drawable.notify_small)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.noti_bar_appicon))
				.setTicker(notifyTicker)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(notifyTitle)
				.setContentText(text_msg)
				.setDefaults(Notification.DEFAULT_ALL)
				.setNumber(0)
				.setContentIntent(pendingIntent);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
					.setPriority(Notification.PRIORITY_HIGH)
					.setVisibility(Notification.VISIBILITY_PRIVATE);
		}


		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
		bigStyle.setBigContentTitle(notifyTitle);
		bigStyle.bigText(text_msg);
		builder.setStyle(bigStyle);

		// A missing NotificationManager drops the post silently.
		if(notificationManager != null)
			notificationManager.notify(notifiId, builder.build());
	}

	/**
	 * 알림 생성 안드로이드 오레오
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void showChannelNotification(int notifiId, String notifyTitle, String notifyTicker, String text_msg) {
		// Returns early below O; viewMsgBLE and viewMsgGPS only call this method on O and later.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = null;

		// Posts on UNICORNCIStatus, so sound and light follow that channel's settings rather than
		// setDefaults.
		builder = new NotificationCompat.Builder(context, notificationChannelIdStatus);

		builder.setSmallIcon(R.drawable.notify_small)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.noti_bar_appicon))
				.setTicker(notifyTicker)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(notifyTitle)
				.setContentText(text_msg)
				.setNumber(0)
				.setCategory(NotificationCompat.CATEGORY_MESSAGE)
				.setPriority(Notification.PRIORITY_HIGH)
				.setVisibility(Notification.VISIBILITY_PRIVATE)
				.setVibrate(new long[]{100, 100})
				.setContentIntent(pendingIntent);




		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
		bigStyle.setBigContentTitle(notifyTitle);
		bigStyle.bigText(text_msg);
		builder.setStyle(bigStyle);

		if(notificationManager != null)
			notificationManager.notify(notifiId, builder.build());
	}

	/**
	 * Registers the status channel with the same high importance, green light, vibration pattern
	 * and hidden badge as the event channel.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void createNotificationChannel() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel mNotificationChannel = new NotificationChannel(notificationChannelIdStatus,
				"UNICOR Status Channel", NotificationManager.IMPORTANCE_HIGH);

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
	 * Synchronized lazy creation keeps a single instance even if the first calls race.
	 */
	public static synchronized NotificationMsgStatus getInstance(Context mContext)
	{
		if(instance == null)
			instance = new NotificationMsgStatus(mContext);
		return instance;
	}

	/**
	 * Cancelling an id that is not showing has no effect.
	 */
	public void cancelBLE() {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null)
			notificationManager.cancel(bleNotificationId);
	}

	public void cancelGPS() {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null)
			notificationManager.cancel(gpsNotificationId);
	}

	/**
	 * Deletes only the status channel on O and later; below O it does nothing.
	 */
	public void deleteNotificationChannels() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(mManager != null) {
				mManager.deleteNotificationChannel(notificationChannelIdStatus);
			}
		}
	}

	/**
	 * 알림 생성 블루투스
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void viewMsgBLE(String msg) {
		// The title and ticker are always the fixed text Bluetooth; only the body changes.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			showChannelNotification(bleNotificationId, "Bluetooth", "Bluetooth", msg);
		else
			showNotification(bleNotificationId, "Bluetooth", "Bluetooth", msg);
	}

	/**
	 * 알림 생성 GPS
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void viewMsgGPS(String msg) {
		// Uses id 30002, so it never replaces the Bluetooth notification.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			showChannelNotification(gpsNotificationId, "Location", "Location", msg);
		else
			showNotification(gpsNotificationId, "Location", "Location", msg);
	}
}
