/*
 * Drives one ongoing foreground notification that shows a single door from a list of DoorItem and
 * lets the user step between doors and act on them. The lookup methods (next, previous, findDoor,
 * getNowNotifyDoor) pick a door by id and store on it whether the previous and next arrows should
 * show. show then builds the pending intents, the two RemoteViews and the Notification, and calls
 * update, which paints the door's lock state into the expanded view and posts it with
 * startForeground. The views and the notification are fields shared by show and update, so show
 * must run before update. Taps come back to KService as intents with action "notifyWidgetAction"
 * and an "action" extra.
 */
package com.quavolio.evsato.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.quavolio.evsato.activity.IntroActivity;
import com.quavolio.evsato.service.KService;
import com.quavolio.unicor.R;

import java.util.List;

/**
 * Holds no door list of its own: callers pass the list into each lookup and hand the chosen
 * DoorItem to show or update.
 */
public class ServiceNotifier {
    private Notification notification;
    /**
     * startForeground does not accept 0 as an id. Reusing this one id makes each update
     * replace the same notification rather than add another.
     */
    private final int foregroundId = 1;
    /**
     * The first view is the collapsed content and notificationView is the expanded one. Only the
     * expanded view gets click handlers and per-state updates, so the collapsed view keeps
     * whatever its layout and the background chosen in show give it.
     */
    private RemoteViews notificationFirstView, notificationView;
    private Intent launchIntent, prevIntent, nextIntent, openIntent, cancelIntent;
    /**
     * Kept in fields and recreated on every show. Their request codes differ so that the system
     * keeps them apart.
     */
    private PendingIntent launchPendingIntent, prevPendingIntent, nextPendingIntent, openPendingIntent, cancelPendingIntent;
    private Service service;

    /**
     * ServiceNotifier constructor
     * @param service EvsaToService
     */
    public ServiceNotifier(Service service) {
        this.service = service;
    }

    /**
     * Android 26이젼 부터 사용되며 NotificationManager에 NotificationChannel 를 생성한다.
     */
    private void createChannel() {
        // NotificationChannel and the channel methods on NotificationManager exist only from API
        // 26, so older devices skip channel setup and rely on the builder's priority instead.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            // The builders in show post to this same id on API 26 and up, so both places
            // must change together.
            NotificationChannel channel = new NotificationChannel("EvsaToNCIFore", "EvsaTo Notify Widget Channel",
                    NotificationManager.IMPORTANCE_MIN);

            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 100});
            channel.setShowBadge(false);

            // getSystemService can return null, and in that case no channel is created and nothing
            // else happens.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Android 26 이젼 부터 사용되며 NotificationManager에 추가된 NotificationChannel 를 제거한다.
     */
    private void deleteChannel() {
        // Uses the same API 26 guard as createChannel, and deletes the id created there and used
        // by show.
        if (Build.VERSION.SDK_INT >= 26 ) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel("EvsaToNCIFore");
            }
        }
    }

    /**
     * RemoteView에 Open State 처리를 하기 위한 함수
     */
    private void showOpenState(String doorName, int prevVisibility, int nextVisibility) {
        // The prev and next values come from the DoorItem, with 0 showing an arrow and 8 hiding
        // it. OPEN shows only the open image and hides both the lock button and the progress bar.
        notificationView.setViewVisibility(R.id.service_btn_prev, prevVisibility);
        notificationView.setViewVisibility(R.id.service_lock, View.GONE);
        notificationView.setViewVisibility(R.id.service_def_progressBar, View.GONE);
        notificationView.setViewVisibility(R.id.service_open, View.VISIBLE);
        notificationView.setViewVisibility(R.id.service_btn_next, nextVisibility);
        notificationView.setTextViewText(R.id.service_door_name, doorName);
    }

    /**
     * RemoteView에 Opening State 처리를 하기 위한 함수
     */
    private void showOpeningState(String doorName, int prevVisibility, int nextVisibility) {
        // Opening shows the lock button together with the progress bar and hides the open image,
        // unlike OPEN, which shows the open image alone.
        notificationView.setViewVisibility(R.id.service_btn_prev, prevVisibility);
        notificationView.setViewVisibility(R.id.service_lock, View.VISIBLE);
        notificationView.setViewVisibility(R.id.service_def_progressBar, View.VISIBLE);
        notificationView.setViewVisibility(R.id.service_open, View.GONE);
        notificationView.setViewVisibility(R.id.service_btn_next, nextVisibility);
        notificationView.setTextViewText(R.id.service_door_name, doorName);
    }

    /**
     * 포그렌드 서비스를 종료한다.
     */
    public void cancel() {
        // Passing true also removes the notification posted by update. The views and intents stay
        // in the fields, and a later show rebuilds and reposts them.
        service.stopForeground(true);
    }

    /**
     * 리스트에서 다음 도어를 선택한다.
     * @param list DataList
     * @param notifyDoor 현재 도어 정보
     */
    public DoorItem next(List<DoorItem> list, DoorItem notifyDoor) {
        // A null or empty list gives null. Otherwise notifyDoor must be non-null, because its id
        // is read on each iteration.
        if(list == null || list.size() == 0) {
            return null;
        }

        int index = -1;
        DoorItem retDoor = null;

        // Example: for ids [A, B, C] with current B, i = 1 and index = 2, so C is returned with
        // prev shown (2 > 0) and next hidden (2 is not below 2). With current C, index 3 is past
        // the end, so it falls back to 2 and the selection stays on C.
        for(int i = 0; i < list.size(); i++) {
            retDoor = list.get(i);
            if(retDoor.getDoorId() != notifyDoor.getDoorId()) {
                continue;
            }
            index = i + 1;
            if(index >= list.size()) {
                index = i;
            }

            retDoor = list.get(index);
            break;
        }

        // 8 and 0 match View.GONE and View.VISIBLE, so these values go straight to
        // setViewVisibility. When no id matches, the loop leaves retDoor on the last element and
        // index at -1, so prev is hidden and next is shown.
        int prevVisibility = 8;
        if(index > 0) {
            prevVisibility = 0;
        }

        int nextVisibility = 8;
        if(index < (list.size() - 1)) {
            nextVisibility = 0;
        }

        // The flags are written onto the DoorItem that is returned, so update can read them later
        // from the same object.
        if(retDoor != null) {
            retDoor.setPrevVisibility(prevVisibility);
            retDoor.setNextVisibility(nextVisibility);
        }

        return retDoor;
    }

    /**
     * 도어 리스트에서 파라미터로 넘오온 도어아이디가 있다면 그 도어정보를 리턴한다.
     * @param list 도어 리스트
     * @param doorId 도어 아이디
     */
    public DoorItem findDoor(List<DoorItem> list, long doorId) {
        if(list == null || list.size() == 0) {
            return null;
        }

        int index = -1;
        // Starts from the first element, so an unknown id returns list.get(0). In that case index
        // stays -1, which hides prev and shows next, even for a one-door list, since -1 < 0.
        DoorItem retDoor = list.get(0);

        for(int i = 0; i < list.size(); i++) {
            DoorItem notifyDoor = list.get(i);
            if(notifyDoor.getDoorId() == doorId) {
                index = i;
                retDoor = notifyDoor;
                break;
            }
        }

        int prevVisibility = 8;
        if(index > 0) {
            prevVisibility = 0;
        }

        int nextVisibility = 8;
        if(index < (list.size() - 1)) {
            nextVisibility = 0;
        }

        if(retDoor != null) {
            retDoor.setPrevVisibility(prevVisibility);
            retDoor.setNextVisibility(nextVisibility);
        }

        return retDoor;
    }

    /**
     * 도어 리스트에서 파라매터로 넘오온 doorId 값이 있다면 그 도어 정보를 리턴한다.
     * @param list DataList
     * @param nowDoor 현재 도어 정보
     */
    public DoorItem getNowNotifyDoor(List<DoorItem> list, DoorItem nowDoor) {
        if(list == null || list.size() == 0) {
            return null;
        }

        int index = -1;
        DoorItem retDoor = null;

        // Each iteration overwrites retDoor, so with no match the last door is returned, with
        // index -1 hiding prev and showing next. Compare findDoor, which falls back to the first
        // door instead.
        for(int i = 0; i < list.size(); i++) {
            retDoor = list.get(i);
            if(retDoor.getDoorId() == nowDoor.getDoorId()) {
                retDoor = list.get(i);
                index = i;
                break;
            }
        }

        int prevVisibility = 8;
        if(index > 0) {
            prevVisibility = 0;
        }

        int nextVisibility = 8;
        if(index < (list.size() - 1)) {
            nextVisibility = 0;
        }

        if(retDoor != null) {
            retDoor.setPrevVisibility(prevVisibility);
            retDoor.setNextVisibility(nextVisibility);
        }

        return retDoor;
    }

    /**
     * 도어 리스트에서 이전 화살표를 누를시 그 이전에 있는 도어 정보를 리턴한다.
     * @param list DataList
     * @param nowDoor 현재 도어 정보
     */
    public DoorItem previous(List<DoorItem> list,DoorItem nowDoor) {
        if(list == null || list.size() == 0) {
            return null;
        }

        int index = -1;
        DoorItem retDoor = null;

        for(int i = 0; i < list.size(); i++) {
            retDoor = list.get(i);
            if(retDoor.getDoorId() != nowDoor.getDoorId()) {
                continue;
            }

            // Mirror of next: for ids [A, B, C] with current B, index is 0, so A is returned with
            // prev hidden and next shown. With current A, index -1 is clamped back to 0 and the
            // first door stays selected.
            index = i - 1;
            if(index < 0) {
                index = i;
            }

            retDoor = list.get(index);
            break;
        }

        int prevVisibility = 8;
        if(index > 0) {
            prevVisibility = 0;
        }

        int nextVisibility = 8;
        if(index < (list.size() - 1)) {
            nextVisibility = 0;
        }

        if(retDoor != null) {
            retDoor.setPrevVisibility(prevVisibility);
            retDoor.setNextVisibility(nextVisibility);
        }

        return retDoor;
    }

    /**
     * 여러개의 도어에서 도어정보를 바꿀때 사용되며 또한 어떤 노티값을 가지고 있으면서 그 도어정보를 보여줄때 사용되는 메서드이다.
     * @param notifyDoor 표시할 도어 정보
     * @param notifyVisibility 배경 설정값 (1: white, 2: black)
     */
    public void show(DoorItem notifyDoor, int notifyVisibility) {
        // Rebuilds all intents, views and the notification from scratch, then shows them. Call
        // this before update, because update needs the views and notification built here.
        if(notifyDoor == null) {
            return;
        }
        ComponentName componentName = new ComponentName(service, IntroActivity.class);

        // A launcher-style intent (MAIN plus LAUNCHER) aimed at IntroActivity, so tapping the icon
        // opens the app through that activity.
        launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(componentName);
        launchPendingIntent = PendingIntent.getActivity(service, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        prevIntent =  new Intent(service, KService.class);
        prevIntent.setAction("notifyWidgetAction");
        prevIntent.putExtra("action", "prevPage");
        // All four service intents share the same component and action and differ only in extras,
        // which PendingIntent matching ignores. The request codes 10, 11, 20 and 21 keep them as
        // separate pending intents, and FLAG_UPDATE_CURRENT swaps in new extras, such as the
        // current doorId, on each show.
        prevPendingIntent = PendingIntent.getService(service, 10, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        nextIntent =  new Intent(service, KService.class);
        nextIntent.setAction("notifyWidgetAction");
        // This exact string is what is sent for the next arrow, so any handler that matches on it
        // must use the same spelling.
        nextIntent.putExtra("action", "nestPage");
        nextPendingIntent = PendingIntent.getService(service, 11, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        openIntent = new Intent(service, KService.class);
        openIntent.setAction("notifyWidgetAction");
        openIntent.putExtra("action", "openAction");
        openIntent.putExtra("doorId", notifyDoor.getDoorId());
        openPendingIntent = PendingIntent.getService(service, 20, openIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        cancelIntent = new Intent(service, KService.class);
        cancelIntent.setAction("notifyWidgetAction");
        cancelIntent.putExtra("action", "cancelAction");
        cancelIntent.putExtra("doorId", notifyDoor.getDoorId());
        cancelPendingIntent = PendingIntent.getService(service, 21, cancelIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // Both views are rebuilt on each show, which drops any visibility or text set by earlier
        // updates.
        notificationFirstView = new RemoteViews(service.getPackageName(), R.layout.activity_service_notification_first);
        notificationView = new RemoteViews(service.getPackageName(), R.layout.activity_service_notification);

        // Values other than 1 or 2 leave the backgrounds that the layouts define.
        if(notifyVisibility == 1) {//draw background color "white"
            notificationFirstView.setInt(R.id.service_notification_first_back, "setBackgroundResource", android.R.color.white);
            notificationView.setInt(R.id.service_notification_back, "setBackgroundResource", android.R.color.white);
        }

        if(notifyVisibility == 2) {//draw background color "black"
            notificationFirstView.setInt(R.id.service_notification_first_back, "setBackgroundResource", android.R.color.black);
            notificationView.setInt(R.id.service_notification_back, "setBackgroundResource", android.R.color.black);
        }

        //Images.
        notificationView.setOnClickPendingIntent(R.id.service_icon, launchPendingIntent);
        // The lock button sends openAction and the progress bar sends cancelAction, each carrying
        // the doorId passed to this show. Moving to another door therefore needs a new show, not
        // just update.
        notificationView.setOnClickPendingIntent(R.id.service_btn_prev, prevPendingIntent);
        notificationView.setOnClickPendingIntent(R.id.service_btn_next, nextPendingIntent);
        notificationView.setOnClickPendingIntent(R.id.service_lock, openPendingIntent);
        notificationView.setOnClickPendingIntent(R.id.service_def_progressBar, cancelPendingIntent);
        //TextViews.
        Resources resources = service.getResources();
        notificationView.setTextViewText(R.id.service_title, resources.getString(R.string.app_name));
        NotificationCompat.Builder builder;
        // From API 26 the builder takes the channel id, and that channel's importance applies.
        // setCustomContentView sets the collapsed view and setCustomBigContentView sets the
        // expanded one.
        if(Build.VERSION.SDK_INT >= 26) {

            builder = new NotificationCompat.Builder(service, "EvsaToNCIFore")
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setOngoing(true);

            builder.setCustomContentView(notificationFirstView);
            builder.setCustomBigContentView(notificationView);
            builder.setShowWhen(true);
            notification = builder.build();

        } else {
            //Don't support channel in devices under Oreo.
            builder = new NotificationCompat.Builder(service, (String) null)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setOngoing(true);
            // Below API 26 there is no channel, so PRIORITY_MIN on the builder sets the ranking
            // and setContent supplies the collapsed view.
            builder.setContent(notificationFirstView);
            builder.setCustomBigContentView(notificationView);
            notification = builder.build();
        }
        // update paints the door state and posts the notification, so show ends with the
        // notification on screen.
        update(notifyDoor);
    }
    /**
     * Notify에 표시할 정보를 설정한다.
     * @param notifyDoor 표시할 도어 정보
     */
    public void update(DoorItem notifyDoor) {
        // notifyDoor must carry a state set via setState, and its prev/next visibility should
        // already come from one of the lookup methods. Otherwise both arrows use the default value
        // 0 (visible).
        String title = notifyDoor.getDoorName();
        DoorLockState action = notifyDoor.getDoorState();
        int prevVisibility = notifyDoor.getPrevVisibility();
        int nextVisibility = notifyDoor.getNextVisibility();

        updateViewForAction(action, title, prevVisibility, nextVisibility);
        // startForeground runs on every update, so each state change reposts the notification
        // built by the most recent show.
        service.startForeground(foregroundId, notification);

    }

    /**
     * Locking hides the lock button and shows both the progress bar and the open image. The open
     * image has no click handler, so the progress bar's cancelAction is the tappable control in
     * this state.
     */
    private void showLockingState(String doorName, int prevVisibility, int nextVisibility) {
        notificationView.setViewVisibility(R.id.service_btn_prev, prevVisibility);
        notificationView.setViewVisibility(R.id.service_lock, View.GONE);
        notificationView.setViewVisibility(R.id.service_def_progressBar, View.VISIBLE);
        notificationView.setViewVisibility(R.id.service_open, View.VISIBLE);
        notificationView.setViewVisibility(R.id.service_btn_next, nextVisibility);
        notificationView.setTextViewText(R.id.service_door_name, doorName);
    }

    /**
     * LOCK shows the lock button, which sends openAction, and hides the progress bar and the open
     * image.
     */
    private void showLockState(String doorName, int prevVisibility, int nextVisibility) {
        notificationView.setViewVisibility(R.id.service_btn_prev, prevVisibility);
        notificationView.setViewVisibility(R.id.service_lock, View.VISIBLE);
        notificationView.setViewVisibility(R.id.service_def_progressBar, View.GONE);
        notificationView.setViewVisibility(R.id.service_open, View.GONE);
        notificationView.setViewVisibility(R.id.service_btn_next, nextVisibility);
        notificationView.setTextViewText(R.id.service_door_name,doorName);
    }

    /**
     * 도어 정보에 따라 RemoteView내에 텍스트뷰/이미지뷰를 새로 업데이트한다.
     * @param action 액션타입
     * @param doorName 도어이름
     * @param prevVisibility 이전버튼 비지빌리티
     * @param nextVisibility 다음버튼 비지빌리티
     */
    private void updateViewForAction(DoorLockState action, String doorName, int prevVisibility, int nextVisibility) {
        // Switching on a null state throws NullPointerException, and a DoorItem's state starts
        // null. Each of the four constants maps to one helper, so any new constant would leave the
        // view unchanged until it gets its own case.
        switch (action) {
            case LOCK:
                showLockState(doorName, prevVisibility, nextVisibility);
                break;
            case OPEN:
                showOpenState(doorName, prevVisibility, nextVisibility);
                break;
            case Locking:
                showLockingState(doorName, prevVisibility, nextVisibility);
                break;
            case Opening:
                showOpeningState(doorName, prevVisibility, nextVisibility);
                break;
        }
    }
}
