/*
 * Posts and removes two standing status notifications, one for Bluetooth and one for location,
 * each under its own fixed ID, so repeated calls replace the current one and the cancel methods
 * remove it. On Oreo and later they go to the "EvsaToNCIStatus" channel, which createStatusChannel
 * registers; earlier platforms get a channel-less notification with default alerts. Both kinds
 * open the system location settings when tapped. Like NotificationHelper, the class is a
 * process-wide singleton that keeps only the first Context passed.
 */
package com.quavolio.evsato.service.notification;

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

import androidx.core.app.NotificationCompat;

import com.quavolio.unicor.R;

public class StatusNotifier {

    private static StatusNotifier instance;
    private Context context;

    /**
     * Fixed IDs, never changed, so notify and cancel for the same status always address the same
     * notification.
     */
    private int bluetoothNotificationId = 30001;
    private int locationNotificationId = 30002;

    private StatusNotifier(Context context) {
        this.context = context;
    }

    public static synchronized StatusNotifier getInstance(Context context) {

        if (instance == null) {
            instance = new StatusNotifier(context);
        }

        return instance;
    }

    public void notifyBluetooth(String content) {
        // The title and ticker are both the fixed word "Bluetooth", so only the content text
        // varies between calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Oreo 이상 버전
            showChannelNotification(bluetoothNotificationId, "Bluetooth", "Bluetooth", content);
        } else {
            // Oreo 미만 버전
            showLegacyNotification(bluetoothNotificationId, "Bluetooth", "Bluetooth", content);
        }
    }

    public void cancelBluetoothNotification() {
        // Cancels by the same fixed ID that notifyBluetooth posts under. Nothing happens if no
        // such notification is showing.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            notificationManager.cancel(bluetoothNotificationId);
        }
    }

    public void notifyLocation(String content) {
        // Same as notifyBluetooth, except that the ID and the fixed title are those of the
        // location status.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Oreo 이상 버전
            showChannelNotification(locationNotificationId, "Location", "Location", content);
        } else {
            // Oreo 미만 버전
            showLegacyNotification(locationNotificationId, "Location", "Location", content);
        }
    }

    public void cancelLocationNotification() {
        // Removes the location status notification by its fixed ID.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            notificationManager.cancel(locationNotificationId);
        }
    }

    public void deleteStatusChannel() {
        // Channels exist only from Oreo on. The ID must match the one that createStatusChannel
        // registers and showChannelNotification posts to.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
            if ( notificationManager != null )
                notificationManager.deleteNotificationChannel("EvsaToNCIStatus");
        }
    }

    /**
     * Pre-Oreo builder for both statuses. No auto-cancel is set, so tapping the notification
     * leaves it in place until a cancel method removes it or the user dismisses it.
     */
    private void showLegacyNotification(int notificationId, String title, String ticker, String message) {

        // The tap target is the location source settings screen for both the Bluetooth and the
        // location status.
        Intent notificationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT gives both statuses one shared PendingIntent,
        // which each call updates in place.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder( context, (String) null);

        builder
                .setSmallIcon(R.drawable.notify_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.noti_bar_appicon))
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setNumber(0)
        ;

        // Category, priority and visibility need Lollipop, so older platforms skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PRIVATE);
        }

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
        bigText.setBigContentTitle(title);
        bigText.bigText(message);

        builder.setStyle(bigText);

        if (notificationManager != null)
            notificationManager.notify(notificationId, builder.build());
    }

    /**
     * This channel is separate from "EvsaToNCI", so its settings can be changed, or the channel
     * deleted, without affecting event notifications.
     */
    private void createStatusChannel() {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

            String name = "EvsaTo Status Channel";

            int importance = NotificationManager.IMPORTANCE_HIGH;

            // This ID must stay equal to the one used by showChannelNotification and
            // deleteStatusChannel.
            NotificationChannel mChannel = new NotificationChannel( "EvsaToNCIStatus", name, importance);

            mChannel.enableLights(true);
            mChannel.setLightColor( Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setLockscreenVisibility( Notification.VISIBILITY_PRIVATE);
            mChannel.setVibrationPattern( new long[]{100, 100});
            mChannel.setShowBadge(false);

            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Oreo-and-later builder for both statuses. It posts to "EvsaToNCIStatus" under the given
     * fixed ID, so it replaces any notification already showing for that status.
     */
    private void showChannelNotification(int notificationId, String title, String ticker, String message) {

        // Guards the channel-based builder when the method is called directly on an older
        // platform.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        Intent notificationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder( context, "EvsaToNCIStatus");

        builder
                .setSmallIcon(R.drawable.notify_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.noti_bar_appicon))
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setNumber(0)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setVibrate(new long[]{100,100});
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
        bigText.setBigContentTitle(title);
        bigText.bigText(message);

        builder.setStyle(bigText);

        // Unlike NotificationHelper, no user preference is checked, so a status notification is
        // posted whenever the system manager is available.
        if (notificationManager == null) return;

        notificationManager.notify(notificationId, builder.build());
    }

}
