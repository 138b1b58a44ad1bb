/*
 * Builds an ongoing foreground notification with a custom layout that lists up to four doors at a
 * time. Each door slot has lock, open and progress icons, and the layout also has arrows for
 * paging and an icon that launches IntroActivity. setPage slices the caller's full door list into
 * one page and copies each slot's id and name into fields. It turns those fields into pending
 * intents aimed at KService, then builds a fresh RemoteViews and Notification. update copies door
 * states onto the page items by id, redraws each slot and posts the notification with
 * startForeground. A page change therefore needs setPage followed by update before it is seen, and
 * cancel takes the notification down.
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

import java.util.ArrayList;
import java.util.List;

public class LastDoorWidgetNotification {

    private final String serviceTag = "ServiceNotifyLast";

    /**
     * doors holds the caller's list as given and is read only by setPage and updatePageButtons.
     * pageDoors is rebuilt on each setPage and is the list update writes states into.
     */
    private List<DoorItem> doors, pageDoors;

    private final int doorsPerPage = 4; // 페이지당 표시되는 도어 개수
    private final int priorityLevel = 1; // NotificationManager.IMPORTANCE_MIN

    /**
     * Ids and names of the doors on the current page, slot 0 being the first. setPage fills them,
     * buildPendingIntents copies the ids into intent extras, and hideDoorLayouts writes the names
     * into the layout.
     */
    private long door0Id = -1, door1Id = -1, door2Id = -1, door3Id = -1, door4Id = -1;
    private String door0Name = "", door1Name = "", door2Name = "", door3Name = "", door4Name = "";
    /**
     * One-based page number. setPage and updatePageButtons both derive the first index of the page
     * as page * 4 - 4.
     */
    private int page;

    // Notification Variable
    private RemoteViews remoteViews;
    private Service service;
    /**
     * Rebuilt by every setPage around the RemoteViews of that call.
     */
    private Notification notification;
    /**
     * Fixed at 1, so each startForeground replaces the same notification instead of adding
     * another.
     */
    private int notificationId;

    /**
     * buildPendingIntents recreates every intent and pending intent below on each setPage.
     * bindClickIntents then reads the pending ones, so it has to run after that.
     */
    private PendingIntent launchPending;
    private Intent launchIntent;
    private PendingIntent prevPagePending;
    private Intent prevPageIntent;
    private PendingIntent nextPagePending;
    private Intent nextPageIntent;

    private PendingIntent openDoor0Pending, openDoor1Pending, openDoor2Pending, openDoor3Pending, openDoor4Pending;
    private Intent openDoor0Intent, openDoor1Intent, openDoor2Intent, openDoor3Intent, openDoor4Intent;
    private PendingIntent cancelDoor0Pending, cancelDoor1Pending, cancelDoor2Pending, cancelDoor3Pending, cancelDoor4Pending;
    private Intent cancelDoor0Intent, cancelDoor1Intent, cancelDoor2Intent, cancelDoor3Intent, cancelDoor4Intent;

    public LastDoorWidgetNotification(Service service, List<DoorItem> doors, int page, int backgroundColor) {
        this.service = service;
        this.notificationId = 1;
        this.doors = doors;
        this.pageDoors = new ArrayList<>();
        setPage(page, backgroundColor);
    }

    /**
     * Registers the channel whose id the O-and-later builder in setPage names; on those versions a
     * notification whose channel id was never created is not shown. Android keeps an existing
     * channel's importance, lights and vibration, so these settings only apply when the channel is
     * first created.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel("EvsaToNCIFore", "EvsaTo Notify Widget Channel", priorityLevel);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 100});
            channel.setShowBadge(false);

            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Every pending intent gets its own request code because PendingIntent identity ignores
     * extras. The door intents share component and action, so with equal codes they would collapse
     * into one, and FLAG_UPDATE_CURRENT would leave every button carrying the last doorId.
     * FLAG_UPDATE_CURRENT also means a later setPage rewrites the extras of these same pending
     * intents, so the slot buttons follow the new page's ids.
     */
    private void buildPendingIntents() {
        // Action MAIN with category LAUNCHER and an explicit component starts IntroActivity in the
        // same form a launcher icon uses.
        ComponentName launchComponent = new ComponentName(service, IntroActivity.class);
        launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(launchComponent);
        launchPending = PendingIntent.getActivity(service, 0, launchIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // Paging and door clicks all go to KService with the same intent action, so the action
        // extra is the only thing in these intents that tells them apart.
        prevPageIntent = new Intent(service, KService.class);
        prevPageIntent.setAction("notifyWidgetAction");
        prevPageIntent.putExtra("action", "prevPage");
        prevPagePending = PendingIntent.getService(service, 91,prevPageIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        nextPageIntent = new Intent(service, KService.class);
        nextPageIntent.setAction("notifyWidgetAction");
        nextPageIntent.putExtra("action", "nestPage");
        nextPagePending = PendingIntent.getService(service, 92,nextPageIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // Each slot gets an open and a cancel intent carrying that slot's id. A slot that setPage
        // has never filled carries the initial -1.
        openDoor0Intent = new Intent(service, KService.class);
        openDoor0Intent.setAction("notifyWidgetAction");
        openDoor0Intent.putExtra("action", "openAction");
        openDoor0Intent.putExtra("doorId", door0Id);
        openDoor0Pending = PendingIntent.getService(service,1,openDoor0Intent,PendingIntent.FLAG_UPDATE_CURRENT);
        cancelDoor0Intent = new Intent(service, KService.class);
        cancelDoor0Intent.setAction("notifyWidgetAction");
        cancelDoor0Intent.putExtra("action", "cancelAction");
        cancelDoor0Intent.putExtra("doorId", door0Id);
        cancelDoor0Pending = PendingIntent.getService(service,2,cancelDoor0Intent,PendingIntent.FLAG_UPDATE_CURRENT);

        openDoor1Intent = new Intent(service, KService.class);
        openDoor1Intent.setAction("notifyWidgetAction");
        openDoor1Intent.putExtra("action", "openAction");
        openDoor1Intent.putExtra("doorId", door1Id);
        openDoor1Pending = PendingIntent.getService(service,11,openDoor1Intent,PendingIntent.FLAG_UPDATE_CURRENT);
        cancelDoor1Intent = new Intent(service, KService.class);
        cancelDoor1Intent.setAction("notifyWidgetAction");
        cancelDoor1Intent.putExtra("action", "cancelAction");
        cancelDoor1Intent.putExtra("doorId", door1Id);
        cancelDoor1Pending = PendingIntent.getService(service,12,cancelDoor1Intent,PendingIntent.FLAG_UPDATE_CURRENT);

        openDoor2Intent = new Intent(service, KService.class);
        openDoor2Intent.setAction("notifyWidgetAction");
        openDoor2Intent.putExtra("action", "openAction");
        openDoor2Intent.putExtra("doorId", door2Id);
        openDoor2Pending = PendingIntent.getService(service,21,openDoor2Intent,PendingIntent.FLAG_UPDATE_CURRENT);
        cancelDoor2Intent = new Intent(service, KService.class);
        cancelDoor2Intent.setAction("notifyWidgetAction");
        cancelDoor2Intent.putExtra("action", "cancelAction");
        cancelDoor2Intent.putExtra("doorId", door2Id);
        cancelDoor2Pending = PendingIntent.getService(service,22,cancelDoor2Intent,PendingIntent.FLAG_UPDATE_CURRENT);

        openDoor3Intent = new Intent(service, KService.class);
        openDoor3Intent.setAction("notifyWidgetAction");
        openDoor3Intent.putExtra("action", "openAction");
        openDoor3Intent.putExtra("doorId", door3Id);
        openDoor3Pending = PendingIntent.getService(service,31,openDoor3Intent,PendingIntent.FLAG_UPDATE_CURRENT);
        cancelDoor3Intent = new Intent(service, KService.class);
        cancelDoor3Intent.setAction("notifyWidgetAction");
        cancelDoor3Intent.putExtra("action", "cancelAction");
        cancelDoor3Intent.putExtra("doorId", door3Id);
        cancelDoor3Pending = PendingIntent.getService(service,32,cancelDoor3Intent,PendingIntent.FLAG_UPDATE_CURRENT);

        openDoor4Intent = new Intent(service, KService.class);
        openDoor4Intent.setAction("notifyWidgetAction");
        openDoor4Intent.putExtra("action", "openAction");
        openDoor4Intent.putExtra("doorId", door4Id);
        openDoor4Pending = PendingIntent.getService(service,41,openDoor4Intent,PendingIntent.FLAG_UPDATE_CURRENT);
        cancelDoor4Intent = new Intent(service, KService.class);
        cancelDoor4Intent.setAction("notifyWidgetAction");
        cancelDoor4Intent.putExtra("action", "cancelAction");
        cancelDoor4Intent.putExtra("doorId", door4Id);
        cancelDoor4Pending = PendingIntent.getService(service,42,cancelDoor4Intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Removes the channel createChannel registers, by the same id; below O there are no channels
     * and nothing happens.
     */
    private void deleteChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.deleteNotificationChannel("EvsaToNCIFore");
            }
        }
    }

    /**
     * Runs right after hideDoorLayouts, so only slots with a door on this page end up visible and
     * the rest stay GONE. With two page doors, layouts 01 and 02 show and 03 and 04 stay hidden.
     * pageDoors never holds more than four entries, one for each branch.
     */
    private void showPageDoorLayouts() {
        for (int i=0; i<pageDoors.size(); i++) {
            if (i == 0) {
                long doorId = pageDoors.get(i).getDoorId();
                String doorName = pageDoors.get(i).getDoorName();
                remoteViews.setViewVisibility(R.id.service_last_door_layout_01, View.VISIBLE);
            }
            else if (i == 1) {
                long doorId = pageDoors.get(i).getDoorId();
                String doorName = pageDoors.get(i).getDoorName();
                remoteViews.setViewVisibility(R.id.service_last_door_layout_02, View.VISIBLE);
            }
            else if (i == 2) {
                long doorId = pageDoors.get(i).getDoorId();
                String doorName = pageDoors.get(i).getDoorName();
                remoteViews.setViewVisibility(R.id.service_last_door_layout_03, View.VISIBLE);
            }
            else if (i == 3) {
                long doorId = pageDoors.get(i).getDoorId();
                String doorName = pageDoors.get(i).getDoorName();
                remoteViews.setViewVisibility(R.id.service_last_door_layout_04, View.VISIBLE);
            }
        }
    }

    /**
     * Hides all four slot layouts and writes the slot name fields into their labels while they are
     * hidden. That way showPageDoorLayouts only has to flip visibility.
     */
    private void hideDoorLayouts() {
        remoteViews.setViewVisibility(R.id.service_last_door_layout_01, View.GONE);
        remoteViews.setTextViewText(R.id.service_last_door_name_01, door0Name);
        remoteViews.setViewVisibility(R.id.service_last_door_layout_02, View.GONE);
        remoteViews.setTextViewText(R.id.service_last_door_name_02, door1Name);
        remoteViews.setViewVisibility(R.id.service_last_door_layout_03, View.GONE);
        remoteViews.setTextViewText(R.id.service_last_door_name_03, door2Name);
        remoteViews.setViewVisibility(R.id.service_last_door_layout_04, View.GONE);
        remoteViews.setTextViewText(R.id.service_last_door_name_04, door3Name);
    }

    /**
     * 1 selects a white background and 2 black; any other value leaves the background the layout
     * defines. setPage creates a new RemoteViews each time, so the choice has to be passed again
     * on every page change.
     */
    private void setBackgroundTheme(int backgroundColor) {
        if (backgroundColor == 1) {
            remoteViews.setInt(R.id.notify_default_root_layout, "setBackgroundResource", android.R.color.white);
        } else if (backgroundColor == 2) {
            remoteViews.setInt(R.id.notify_default_root_layout, "setBackgroundResource", android.R.color.black);
        }
    }

    /**
     * Uses the same 1-based start index as setPage. Next shows while doors remain past this page.
     * With 9 doors, page 2 gives 9 > 8, so it is visible; page 3 gives 9 > 12, so it is hidden.
     * Previous is hidden only on page 1 (index 0). INVISIBLE keeps the arrows' space in the
     * layout.
     */
    private void updatePageButtons() {
        int index = page * doorsPerPage - doorsPerPage;
        if (doors.size() > page * doorsPerPage) {
            remoteViews.setViewVisibility(R.id.service_last_next_page, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.service_last_next_page, View.INVISIBLE);
        }
        if (index == 0) {
            remoteViews.setViewVisibility(R.id.service_last_prev_page, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.service_last_prev_page, View.VISIBLE);
        }
    }

    /**
     * Each slot's lock icon sends its open intent and its progress bar sends the cancel intent.
     * Once update has drawn a state, cancel is only reachable while a progress bar shows, in
     * Opening or Locking.
     */
    private void bindClickIntents() {
        remoteViews.setOnClickPendingIntent(R.id.service_last_icon, launchPending);
        remoteViews.setOnClickPendingIntent(R.id.service_last_prev_page,prevPagePending);
        remoteViews.setOnClickPendingIntent(R.id.service_last_next_page,nextPagePending);

        remoteViews.setOnClickPendingIntent(R.id.service_last_lock_01,openDoor0Pending);
        remoteViews.setOnClickPendingIntent(R.id.service_last_progressBar_01,cancelDoor0Pending);

        remoteViews.setOnClickPendingIntent(R.id.service_last_lock_02,openDoor1Pending);
        remoteViews.setOnClickPendingIntent(R.id.service_last_progressBar_02,cancelDoor1Pending);

        remoteViews.setOnClickPendingIntent(R.id.service_last_lock_03,openDoor2Pending);
        remoteViews.setOnClickPendingIntent(R.id.service_last_progressBar_03,cancelDoor2Pending);

        remoteViews.setOnClickPendingIntent(R.id.service_last_lock_04,openDoor3Pending);
        remoteViews.setOnClickPendingIntent(R.id.service_last_progressBar_04,cancelDoor3Pending);
    }

    /**
     * Every state method sets all three of a slot's views, lock, open and progress bar, so nothing
     * from an earlier state leaks through. A pos outside 0 to 3 changes nothing.
     */
    private void showLockedDoor(int pos) {
        switch (pos) {
            case 0:
                remoteViews.setViewVisibility(R.id.service_last_lock_01, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_open_01, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_01, View.GONE);
                break;
            case 1:
                remoteViews.setViewVisibility(R.id.service_last_lock_02, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_open_02, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_02, View.GONE);
                break;
            case 2:
                remoteViews.setViewVisibility(R.id.service_last_lock_03, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_open_03, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_03, View.GONE);
                break;
            case 3:
                remoteViews.setViewVisibility(R.id.service_last_lock_04, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_open_04, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_04, View.GONE);
                break;
        }
    }

    /**
     * Locking keeps the open icon and shows the progress bar over it.
     */
    private void showLockingDoor(int pos) {
        switch (pos) {
            case 0:
                remoteViews.setViewVisibility(R.id.service_last_lock_01, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_open_01, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_01, View.VISIBLE);
                break;
            case 1:
                remoteViews.setViewVisibility(R.id.service_last_lock_02, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_open_02, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_02, View.VISIBLE);
                break;
            case 2:
                remoteViews.setViewVisibility(R.id.service_last_lock_03, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_open_03, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_03, View.VISIBLE);
                break;
            case 3:
                remoteViews.setViewVisibility(R.id.service_last_lock_04, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_open_04, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_04, View.VISIBLE);
                break;
        }
    }

    /**
     * Open shows the open icon alone, with the lock and progress bar gone.
     */
    private void showOpenDoor(int pos) {
        switch (pos) {
            case 0:
                remoteViews.setViewVisibility(R.id.service_last_lock_01, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_open_01, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_01, View.GONE);
                break;
            case 1:
                remoteViews.setViewVisibility(R.id.service_last_lock_02, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_open_02, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_02, View.GONE);
                break;
            case 2:
                remoteViews.setViewVisibility(R.id.service_last_lock_03, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_open_03, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_03, View.GONE);
                break;
            case 3:
                remoteViews.setViewVisibility(R.id.service_last_lock_04, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_open_04, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_04, View.GONE);
                break;
        }
    }

    /**
     * Opening keeps the lock icon and shows the progress bar over it.
     */
    private void showOpeningDoor(int pos) {
        switch (pos) {
            case 0:
                remoteViews.setViewVisibility(R.id.service_last_lock_01, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_open_01, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_01, View.VISIBLE);
                break;
            case 1:
                remoteViews.setViewVisibility(R.id.service_last_lock_02, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_open_02, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_02, View.VISIBLE);
                break;
            case 2:
                remoteViews.setViewVisibility(R.id.service_last_lock_03, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_open_03, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_03, View.VISIBLE);
                break;
            case 3:
                remoteViews.setViewVisibility(R.id.service_last_lock_04, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.service_last_open_04, View.GONE);
                remoteViews.setViewVisibility(R.id.service_last_progressBar_04, View.VISIBLE);
                break;
        }
    }

    /**
     * LOCK shows the lock alone, Opening the lock with progress, OPEN the open icon alone, and
     * Locking the open icon with progress. Any other state falls to default and leaves the slot as
     * it was. A null state throws NullPointerException from the switch.
     */
    private void updateDoorState(int pos, DoorLockState state) {
        switch (state) {
            case LOCK:
                showLockedDoor(pos);
                break;
            case Opening:
                showOpeningDoor(pos);
                break;
            case OPEN:
                showOpenDoor(pos);
                break;
            case Locking:
                showLockingDoor(pos);
                break;
            default:
                break;
        }
    }

    /**
     * With page 3, index = 3 * 4 - 4 = 8; with 10 doors the slice takes indexes 8 and 9, then 10
     * reaches doors.size() and the loop stops with two page items. A page below 1 gives a negative
     * index that passes the size check and makes doors.get throw.
     */
    public void setPage(int page, int backgroundColor) {
        this.page = page;
        pageDoors.clear();
        int index = page * doorsPerPage - doorsPerPage;

        Outer:
        for (int i=0; i<doorsPerPage; i++) {
            // Stops at the end of the list, so the last page can hold fewer than four doors, and a
            // page that starts past the end is empty.
            if (index+i >= doors.size()) {
                break Outer;
            } else {
                DoorItem door = doors.get(index+i);
                // Page items are new DoorItem objects tagged with their slot. update sets
                // state on these, not on the entries of doors.
                DoorItem item = new DoorItem(door.getPermission(), i);
                pageDoors.add(item);
                switch (i) {
                    case 0: door0Id = pageDoors.get(i).getDoorId(); break;
                    case 1: door1Id = pageDoors.get(i).getDoorId(); break;
                    case 2: door2Id = pageDoors.get(i).getDoorId(); break;
                    case 3: door3Id = pageDoors.get(i).getDoorId(); break;
                    case 4: door4Id = pageDoors.get(i).getDoorId(); break;
                }
                switch (i) {
                    case 0: door0Name = pageDoors.get(i).getDoorName(); break;
                    case 1: door1Name = pageDoors.get(i).getDoorName(); break;
                    case 2: door2Name = pageDoors.get(i).getDoorName(); break;
                    case 3: door3Name = pageDoors.get(i).getDoorName(); break;
                    case 4: door4Name = pageDoors.get(i).getDoorName(); break;
                }
            }
        }

        // Must come after the loop, because the intents take the slot ids when they are built, and
        // before bindClickIntents, which reads the pending intents.
        buildPendingIntents();

        // A fresh RemoteViews drops every view action of the previous page, so the slot state
        // icons fall back to the layout's own until update redraws them.
        remoteViews = new RemoteViews(service.getPackageName(), R.layout.activity_service_notification_last);

        setBackgroundTheme(backgroundColor);
        updatePageButtons();
        bindClickIntents();
        // Hiding has to come before showing, otherwise every slot would end up hidden.
        hideDoorLayouts();
        showPageDoorLayouts();

        Resources resources = service.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must be the one createChannel registers. setOngoing keeps the user
            // from swiping the notification away.
            NotificationCompat.Builder nb = new NotificationCompat.Builder(service, "EvsaToNCIFore")
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setNumber(Notification.PRIORITY_DEFAULT)
                    .setOngoing(true);
            nb.setCustomContentView(remoteViews);
            nb.setShowWhen(true);

            // Built here but not posted. It only appears when update calls startForeground.
            notification = nb.build();
        } else {
            // Below O there are no channels, so the priority is set on the notification itself and
            // the older setContent takes the custom view.
            NotificationCompat.Builder nb = new NotificationCompat.Builder(service, (String) null)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setOngoing(true);
            nb.setContent(remoteViews);
            nb.setShowWhen(true);

            notification = nb.build();
        }
    }

    /**
     * stopForeground(true) ends the service's foreground state and removes the notification
     * together; a later update posts it again.
     */
    public void cancel() { service.stopForeground(true); }

    /**
     * States are matched by door id onto the page items only, and changed doors that are not on
     * the current page are ignored. With doors 5 and 6 on the page and a list holding 6 and 9,
     * only the item for 6 takes the new state. A null list returns before anything is redrawn or
     * posted.
     */
    public void update(List<DoorItem> doors) {
        if (doors == null) return;

        for (DoorItem changed : doors) {
            for (DoorItem pageItem : pageDoors) {
                // The break stops at the first page item with that id, so each changed door
                // updates at most one slot.
                if (pageItem.getDoorId() == changed.getDoorId()) {
                    pageItem.setState(changed.getDoorState());
                    break;
                }
            }
        }

        // Redraws every slot, not only the changed ones. That gives the same result because each
        // state method sets all three views of its slot.
        for (int i=0; i<pageDoors.size(); i++) {
            updateDoorState(i, pageDoors.get(i).getDoorState());
        }

        // Reposts under the fixed id with the same remoteViews, which now carries the state
        // changes. This is the only place the notification is posted, so a newly loaded page shows
        // only after the next update call.
        service.startForeground(notificationId, notification);
    }

}
