/*
 * Turns app events into activity-log entries and, for some of them, system notifications.
 * showEvent is the entry point: it switches on an event code, casts the payload to the type that
 * code carries, builds a title and message, and writes the log through logEvent. It then hands off
 * to the Oreo or pre-Oreo show method, which reads UserPrefs to decide whether to post and under
 * which ID. The class is a process-wide singleton, so notificationId and the lazily fetched log
 * database are shared by every caller.
 */
package com.quavolio.evsato.service.notification;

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

import androidx.core.app.NotificationCompat;

import com.quavolio.evsato.activity.IntroActivity;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.sdk.doorlock.type.ActionType;
import com.quavolio.evsato.service.activitylog.database.NotifyLogDb;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.service.device.model.DoorInfo;
import com.quavolio.unicor.R;

public class NotificationHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process, so only the
     * first Context passed is ever stored.
     */
    private static NotificationHelper instance = null;

    private final String notificationTag = "NotificationMsg";
    /**
     * Current notification ID. In multi mode (auto-open location push) each post pre-increments
     * it, so the first post uses 10002, the next 10003, and so on, and they stack. In every other
     * mode the current value is reused, so a new post replaces the most recent one.
     */
    private int notificationId = 10001;
    private Context context;

    /**
     * Fetched lazily by getEventCount and logEvent, so it is null until the first of them runs.
     */
    NotifyLogDb eventLog;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if ( instance == null )
            instance = new NotificationHelper( context );
        return instance;
    }

    /**
     * Returns the number of stored log entries, fetching the log database on first use in the same
     * way as logEvent.
     */
    private int getEventCount() {
        if ( eventLog == null )
            eventLog = NotifyLogDb.getInstance( context );
        return eventLog.getCount();
    }

    /**
     * Writes one log row tagged with the current user ID from UserPrefs. The group argument is 1
     * for account, permission and notice pushes, 0 for device events, and priorityFor's result for
     * door-control pushes.
     */
    private void logEvent(int group, long time, String title, String message) {
        if ( eventLog == null )
            eventLog = NotifyLogDb.getInstance( context );
        // Trimming runs before the insert, so the log stays within whatever cap trimOldest
        // enforces once the new row is added.
        eventLog.trimOldest();
        long userId = UserPrefs.getInstance( context ).getUserId();
        eventLog.insert( userId, group, time, title, message );
    }

    public void deleteChannel() {
        // Channels exist only from Oreo on. The ID must match the one that createChannel registers
        // and showOreoNotification posts to, or the channel is left in place.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
            if ( notificationManager != null )
                notificationManager.deleteNotificationChannel("EvsaToNCI");
        }
    }

    /**
     * Logs the event and, when it has a title, shows it as a notification.
     */
    public void showEvent(int event, Object data) {
        // title starts empty, and the final check shows nothing while it is still empty, so a case
        // that never sets a title is logged at most and never shown.
        String message, title = "", ticker = "";
        int event_type;
        PushMessage pm = null;

        switch ( event ) {
            case NotificationCodes.PUSH_DATA:
                // The type of data depends on the event. It is a PushMessage here, a DoorInfo for
                // the device codes, and a String for GEOFENCE_STOP, GEOFENCE_START and TEMP_USER_END.
                // Any other type throws ClassCastException. Null data throws NullPointerException
                // at the first getter, except in the String cases.
                pm = (PushMessage) data;
                // Every known push type is logged with the push's own message date as the time.
                // Only the title and, for CONTROL_DOOR, the log group change from type to type.
                switch ( pm.getType() ) {
                    case LOGIN:
                        title = context.getResources().getString(R.string.notification_title_login);
                        logEvent( 1, pm.getMsgDate().getTime(), title, pm.getMsgString() );
                        break;
                    case ACCOUNT_ACTIVATION:
                        title = context.getResources().getString(R.string.notification_title_account);
                        logEvent( 1, pm.getMsgDate().getTime(), title, pm.getMsgString() );
                        break;
                    case RESET_PASSWORD:
                        title = context.getResources().getString(R.string.notification_title_password);
                        logEvent( 1, pm.getMsgDate().getTime(), title, pm.getMsgString() );
                        break;
                    case ADDED_DOOR_PERMISSION:
                    case UPDATED_DOOR_PERMISSION:
                    case DOOR_PERMISSION_ACTIVATION:
                    case REMOVED_DOOR_PERMISSION:
                        title = context.getResources().getString(R.string.notification_title_doorlock_permission);
                        logEvent( 1, pm.getMsgDate().getTime(), title, pm.getMsgString() );
                        break;
                    case CONTROL_DOOR:
                        // describeDoorAccess returns an empty string for an unknown action code.
                        // That row is still logged, with an empty title, but no notification is
                        // posted.
                        title = describeDoorAccess(pm.getActionCode());
                        logEvent( priorityFor(pm.getActionCode()), pm.getMsgDate().getTime(), title, pm.getMsgString() );
                        break;
                    case NOTICE:
                        title = context.getResources().getString(R.string.notification_title_notice);
                        logEvent( 1, pm.getMsgDate().getTime(), title, pm.getMsgString() );
                        break;
                    // Unknown push types are neither logged nor shown, but the message below is
                    // still built from pm, so pm's getters still run.
                    default:
                        title = "";
                        break;
                }
                // Shown text is the push's formatted time in brackets followed by its message, for
                // example "[10:05] text" if getFormattedMsgTime returns "10:05".
                message = "["+pm.getFormattedMsgTime()+"] "+pm.getMsgString();
                ticker = title;
                event_type = NotificationCodes.PUSH_DATA;
                break;
            case NotificationCodes.RADIUS_IN:
                title = context.getResources().getString(R.string.notification_title_radious_in);
                DoorInfo doorInfo = (DoorInfo) data;
                // Device events use the door status both as the notification text and as the log
                // message, and the door's last access time as the log time.
                message = doorInfo.getStatus();
                logEvent( 0,
                          doorInfo.getLastAccessTime(),
                          title,
                          doorInfo.getStatus() );
                // Radius events are always logged, but they reach the notification step only while
                // the door's auto open is active. Otherwise the method returns here.
                if ( !doorInfo.isAutoOpenActive() )
                    return;
                ticker = title;
                event_type = NotificationCodes.RADIUS_IN;
                break;
            case NotificationCodes.RADIUS_OUT:
                title = context.getResources().getString(R.string.notification_title_radious_out);
                DoorInfo doorInfo2 = (DoorInfo) data;
                message = doorInfo2.getStatus();
                logEvent( 0,
                        doorInfo2.getLastAccessTime(),
                        title,
                        doorInfo2.getStatus() );
                if ( !doorInfo2.isAutoOpenActive() )
                    return;
                ticker = title;
                event_type = NotificationCodes.RADIUS_OUT;
                break;
            case NotificationCodes.SMART_OPEN:
                title = context.getResources().getString(R.string.notification_title_smart_open);
                DoorInfo doorInfo3 = (DoorInfo) data;
                message = doorInfo3.getStatus();
                logEvent( 0,
                          doorInfo3.getLastAccessTime(),
                          title,
                          doorInfo3.getStatus() );
                // Smart open and MAGIC_TOUCH_OPEN always reach the notification step, unlike the
                // radius events.
                ticker = title;
                event_type = NotificationCodes.SMART_OPEN;
                break;
            case NotificationCodes.MAGIC_TOUCH_OPEN:
                title = context.getResources().getString(R.string.notification_title_magic_touch);
                DoorInfo doorInfo4 = (DoorInfo) data;
                message = doorInfo4.getStatus();
                logEvent( 0,
                      doorInfo4.getLastAccessTime(),
                      title,
                      doorInfo4.getStatus() );
                ticker = title;
                event_type = NotificationCodes.MAGIC_TOUCH_OPEN;
                break;
            // The cancel and fail codes log with an empty title. The returns here and below make
            // sure they never reach the notification step.
            case NotificationCodes.SMART_OPEN_CANCEL :
            case NotificationCodes.SMART_OPEN_FAIL :
                // only logged, no notification
                DoorInfo doorInfo5 = (DoorInfo) data;
                logEvent( 0,
                        doorInfo5.getLastAccessTime(),
                        "",
                        doorInfo5.getStatus() );
                return;

            case NotificationCodes.MAGIC_TOUCH_CANCEL :
            case NotificationCodes.MAGIC_TOUCH_FAIL :
                // only logged, no notification
                DoorInfo doorInfo6 = (DoorInfo) data;
                logEvent( 0,
                          doorInfo6.getLastAccessTime(),
                          "",
                          doorInfo6.getStatus() );
                return;

            // Geofence events are not logged either: neither case calls logEvent, so they pass
            // through without any effect.
            case NotificationCodes.GEOFENCE_STOP:
                // no title, so nothing is shown
                message = (String) data;
                event_type = NotificationCodes.GEOFENCE_STOP;
                break;
            case NotificationCodes.GEOFENCE_START:
                // no title, so nothing is shown
                message = (String) data;
                event_type = NotificationCodes.GEOFENCE_START;
                break;
            // The only event that is shown without being logged. The String payload becomes the
            // text, and one resource string serves as both title and ticker.
            case NotificationCodes.TEMP_USER_END:
                ticker = context.getResources().getString(R.string.notification_title_temp_user_title);
                message = (String) data;
                title = ticker;
                event_type = NotificationCodes.TEMP_USER_END;
                break;
            // Unhandled codes such as WIDGET_OPEN, DOOR_DATA and SMART_OPEN_START return here without
            // logging.
            default:
                return;
        }

        // Both show methods check the platform version again and pick the posting rule from
        // UserPrefs. This branch only decides which builder style and channel handling apply.
        if ( !title.equals("") ) {
            // pm is non-null only for PUSH_DATA. The show methods read it only for that event,
            // and only while notifications are disabled.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                showOreoNotification(title, ticker, message, event_type, pm);
            else
                showPreOreoNotification(title, ticker, message, event_type, pm);
        }
    }

    /**
     * describeDoorAccess
     * @param code the door action code of a push message
     * @return String Human-readable text describing the result
     */
    private String describeDoorAccess(int code) {
        // Maps a door action code to its display string. Besides the ActionType constants, the
        // literal codes 10000 to 20101 each map to their own string resource.
        switch (code) {
            case ActionType.LOCKED :
                return context.getResources().getString(R.string.door_access_locked);
            case ActionType.UNLOCKED :
                return context.getResources().getString(R.string.door_access_opened);
            case ActionType.UNLOCKED_SMART_OPEN :
                return context.getResources().getString(R.string.door_access_smart_open);
            case ActionType.UNLOCKED_WIDGET :
                return context.getResources().getString(R.string.door_access_widget);
            case ActionType.UNLOCKED_MAGIC_TOUCH :
                return context.getResources().getString(R.string.door_access_magic_touch);
            case 10000 :
                return context.getResources().getString(R.string.door_access_locked_bridge);
            case 10001 :
                return context.getResources().getString(R.string.door_access_opened_bridge);
            case 10100 :
                return context.getResources().getString(R.string.door_access_locked_bridge_jammed);
            case 10101 :
                return context.getResources().getString(R.string.door_access_opened_bridge_jammed);
            case 20000 :
                return context.getResources().getString(R.string.door_access_locked_third_party);
            case 20001 :
                return context.getResources().getString(R.string.door_access_opened_third_party);
            case 20100 :
                return context.getResources().getString(R.string.door_access_locked_third_party_jammed);
            case 20101 :
                return context.getResources().getString(R.string.door_access_opened_third_party_jammed);
            case ActionType.LOCKED_JAMMED :
                return context.getResources().getString(R.string.door_access_locked_jammed);
            case ActionType.UNLOCKED_JAMMED :
                return context.getResources().getString(R.string.door_access_opened_jammed);
            case ActionType.UNLOCKED_SMART_OPEN_JAMMED :
                return context.getResources().getString(R.string.door_access_smart_open_jammed);
            case ActionType.UNLOCKED_WIDGET_JAMMED :
                return context.getResources().getString(R.string.door_access_widget_jammed);
            default:
                return "";
        }
    }

    /**
     * Log group of a door action code: 2 for smart open, magic touch and
     * jammed smart open, 0 for all others.
     */
    private int priorityFor(int actionCode) {
        switch ( actionCode ) {
            case ActionType.UNLOCKED_SMART_OPEN :
            case ActionType.UNLOCKED_MAGIC_TOUCH :
            case ActionType.UNLOCKED_SMART_OPEN_JAMMED :
                return 2;
        }
        return 0;
    }

    /**
     * Builds a notification on the "EvsaToNCI" channel whose tap opens IntroActivity as the
     * launcher would. It then posts the notification or drops it according to the user's
     * notification settings.
     */
    private void showOreoNotification(String title, String ticker, String message, int event, PushMessage pm) {

        // Guards the channel-based builder below when the method is called directly on an older
        // platform.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        ComponentName componentName = new ComponentName(context, IntroActivity.class);
        Intent introIntent = new Intent(Intent.ACTION_MAIN);
        introIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        introIntent.setComponent(componentName);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this class share
        // one PendingIntent, which each call updates in place.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, introIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder( context, "EvsaToNCI");

        builder
                .setSmallIcon(R.drawable.notify_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.noti_bar_appicon))
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setNumber(0)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setVibrate(new long[]{100,100});
        // The big-text style shows the full message and title when the notification is expanded,
        // since the collapsed content text may be cut to one line.
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
        bigText.setBigContentTitle(title);
        bigText.bigText(message);

        builder.setStyle(bigText);

        // The builder is fully prepared before this check, but nothing is posted when the system
        // returns no manager.
        if (notificationManager == null) return;

        // Three rules apply. Notifications enabled with multi mode: every event gets a fresh ID.
        // Enabled without it: the listed events replace one notification. Disabled: only LOGIN
        // pushes and the radius and smart-open events still appear, so MAGIC_TOUCH_OPEN and
        // TEMP_USER_END are then dropped.
        if (UserPrefs.getInstance(context).isNotificationEnabled()) {
            if (UserPrefs.getInstance(context).isAutoOpenLocationPush()) {
                // Pre-increment, so the ID is raised before use. After a post under 10002, later
                // single-mode posts reuse 10002 and replace that notification.
                notificationManager.notify(++notificationId, builder.build());
            } else {
                // Single mode posts only the listed events and reuses one ID, so TEMP_USER_END
                // is not posted on this path.
                switch (event) {
                    case NotificationCodes.PUSH_DATA:
                    case NotificationCodes.MAGIC_TOUCH_OPEN:
                    case NotificationCodes.RADIUS_IN:
                    case NotificationCodes.RADIUS_OUT:
                    case NotificationCodes.SMART_OPEN:
                        notificationManager.notify(notificationId, builder.build());
                        break;
                }
            }
        } else {
            switch (event) {
                case NotificationCodes.PUSH_DATA:
                    switch (pm.getType()) {
                        case LOGIN:
                            notificationManager.notify(notificationId, builder.build());
                            break;
                    }
                    break;
                case NotificationCodes.RADIUS_IN:
                case NotificationCodes.RADIUS_OUT:
                case NotificationCodes.SMART_OPEN:
                    notificationManager.notify(notificationId, builder.build());
                    break;
            }
        }
    }


    /**
     * Registers the "EvsaToNCI" channel with high importance, green lights, a short two-step
     * vibration, private lock-screen visibility and no badge. Once the channel exists, the system
     * keeps its stored settings, so changes here take effect only after deleteChannel removes it.
     */
    private void createChannel() {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

            String name = "EvsaTo Notify Channel";

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel( "EvsaToNCI", name, importance);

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
     * Same content and posting rules as the Oreo path, without a channel. Builds with a null
     * channel ID and uses the default sound, vibration and lights instead of channel settings.
     */
    private void showPreOreoNotification(String title, String ticker, String message, int event, PushMessage pm) {

        ComponentName componentName = new ComponentName(context, IntroActivity.class);
        Intent introIntent = new Intent(Intent.ACTION_MAIN);
        introIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        introIntent.setComponent(componentName);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, introIntent, PendingIntent.FLAG_UPDATE_CURRENT);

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
            .setAutoCancel(true)
            ;

        // Category, priority and visibility are applied only from Lollipop on, so older platforms
        // get a notification without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PRIVATE);
        }

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
        bigText.setBigContentTitle(title);
        bigText.bigText(message);

        builder.setStyle(bigText);

        if (notificationManager == null) {
            return;
        }

        UserPrefs userPrefs = UserPrefs.getInstance(context);
        if (userPrefs.isNotificationEnabled()) {
            if (userPrefs.isAutoOpenLocationPush()) {
                notificationManager.notify(++notificationId, builder.build());
            } else {
                // Every event falls through to the same notify call here, including
                // TEMP_USER_END, which the Oreo path does not post in single mode.
                switch (event) {
                    case NotificationCodes.PUSH_DATA:
                    case NotificationCodes.MAGIC_TOUCH_OPEN:
                    case NotificationCodes.RADIUS_IN:
                    case NotificationCodes.RADIUS_OUT:
                    case NotificationCodes.SMART_OPEN:
                    default:
                        notificationManager.notify(notificationId, builder.build());
                        break;
                }
            }
        } else {
            // Same disabled-mode rule as the Oreo path: a LOGIN push or a radius or smart-open
            // event is posted under the current ID, and everything else is dropped.
            switch (event) {
                case NotificationCodes.PUSH_DATA:
                    switch (pm.getType()) {
                        case LOGIN:
                            notificationManager.notify(notificationId, builder.build());
                            break;
                    }
                    break;
                case NotificationCodes.RADIUS_IN:
                case NotificationCodes.RADIUS_OUT:
                case NotificationCodes.SMART_OPEN:
                    notificationManager.notify(notificationId, builder.build());
                    break;
            }
        }
    }
}
