/*
 * Keeps a foreground service's ongoing notification as a paged control panel showing up to four
 * doors at a time. setPage picks one 1-based page of the shared door list and copies those doors
 * into slot items. It then rebuilds the collapsed and expanded RemoteViews, wires each button to a
 * PendingIntent aimed at KService, and builds the Notification without posting it. update copies
 * fresh lock states onto the slot items by door id, redraws each slot row for its state, and posts
 * the notification through startForeground. A page change or a style change takes effect by
 * calling setPage again; cancel removes the notification.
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

/**
 * The many numbered per-slot fields mirror four fixed rows in the expanded layout, so slot i
 * always maps to the row whose ids end in the number i plus one.
 */
public class NotifyWidget {
    /**
     * The owning service supplies the context for views, strings and PendingIntents, and receives
     * the startForeground and stopForeground calls.
     */
    private Service service;
    /**
     * Fixed at 1, so each update replaces the same notification instead of adding another.
     */
    private int notificationId;
    /**
     * Full door list kept by reference from the constructor; setPage slices it and
     * updatePageButtons compares its size against the end of the current page.
     */
    private List<DoorItem> doors;
    @SuppressWarnings("FieldCanBeLocal")
    private Notification notification;
    /**
     * firstView is the collapsed layout; listView is the expanded one, holding the page buttons
     * and the four door rows.
     */
    private RemoteViews firstView, listView;
    /**
     * Current 1-based page: page 1 covers list positions 0 to 3, page 2 covers 4 to 7, and so on.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private int page;
    /**
     * Doors of the current page only, at most four, where the list position equals the row slot;
     * update matches incoming states against these by door id.
     */
    private List<DoorItem> items;
    @SuppressWarnings("FieldCanBeLocal")
    private Intent launchIntent, nextPageIntent, prevPageIntent;
    @SuppressWarnings("FieldCanBeLocal")
    private PendingIntent launchPendingIntent, nextPagePendingIntent, prevPagePendingIntent;
    @SuppressWarnings("FieldCanBeLocal")
    private Intent openIntent01, openIntent02, openIntent03, openIntent04;
    @SuppressWarnings("FieldCanBeLocal")
    private Intent cancelIntent01, cancelIntent02, cancelIntent03, cancelIntent04;
    @SuppressWarnings("FieldCanBeLocal")
    private PendingIntent openPendingIntent01, openPendingIntent02, openPendingIntent03, openPendingIntent04;
    @SuppressWarnings("FieldCanBeLocal")
    private PendingIntent cancelPendingIntent01, cancelPendingIntent02, cancelPendingIntent03, cancelPendingIntent04;

    private final int defaultFlag = 1;
    /**
     * Holds a resource id, not a color value, because showLockedItem and showOpeningItem pass it
     * to setBackgroundResource for a row; it stays -1 until setBackground runs, and setPage always
     * calls that before update can draw any row.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private int backgroundColor = -1;
    /**
     * Door ids of the four slots, -1 until setPage fills a slot; createIntents copies them into
     * the open and cancel intents, so they have to be assigned before it runs.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private long doorId01 = -1, doorId02 = -1, doorId03 = -1, doorId04 = -1;
    /**
     * Names shown in the four rows and written by resetItemViews; like the ids, setPage only
     * reassigns the slots it fills.
     */
    private String doorName01 = "", doorName02 = "", doorName03 = "", doorName04 = "";
    /**
     * This flag persists between setPage calls; updatePageButtons sets it on page 1 and clears it
     * on the last page.
     */
    boolean firstPage = false;

    /**
     * The notification is built at once for the given page and background style, but nothing is
     * posted until update runs.
     */
    public NotifyWidget(Service service, List<DoorItem> doors,int page,int backStyle) {
        this.service = service;
        this.notificationId = 1;
        this.doors = doors;
        // The list has to exist before setPage, which clears it on every call.
        this.items = new ArrayList<>();
        // With an empty door list, page 1 ends up with no visible row and both page buttons
        // hidden.
        setPage(page,backStyle);
    }

    /**
     * This has effect only on API 26 and above, and the id must match the one passed to the
     * builder in setPage. Creating a channel that already exists leaves its importance as it
     * was.
     */
    private void createChannel() {
        // The same channel id string appears in deleteChannel and in setPage's builder; all three
        // must stay equal for the notification to land on this channel.
        final String CHANNEL_ID = "EvsaToNCIFore";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_MIN keeps the ongoing entry low in the shade; the name given here is the
            // label shown for the channel in the app's notification settings.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "EvsaTo Notify Widget Channel", NotificationManager.IMPORTANCE_MIN);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 100});
            channel.setShowBadge(false);
            // getSystemService may return null, so the channel is registered only when a manager
            // is available.
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Removes the channel made by createChannel; on API 26 and above the channel must exist again
     * before a notification on it can be shown.
     */
    private void deleteChannel() {
        final String CHANNEL_ID = "EvsaToNCIFore";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.deleteNotificationChannel(CHANNEL_ID);
            }
        }
    }

    /**
     * Rebuilds the whole notification for a 1-based page in a fixed order: fill items, derive
     * intents from the slot ids, create fresh views, style them, then build. Each step reads what
     * the previous one set. Nothing is posted here.
     */
    public void setPage(int page,int backStyle){
        this.page = page;
        items.clear();
        // Turns the page into a start index: page 3 gives 3*4-4 = 8, so list positions 8 to 11 are
        // read.
        int currentItemIndex = page*4- 4;
        for (int i = 0; i < 4; i++) {
            // Stops at the end of the list: with 6 doors, page 2 reads positions 4 and 5 and then
            // breaks at slot 2, leaving two items.
            if (currentItemIndex+i < doors.size()) {
                DoorItem door = doors.get(currentItemIndex+i);
                // The new item receives its slot index as the second argument; its id and name are
                // read back from this item rather than from the source door.
                DoorItem item = new DoorItem(door.getPermission(),i);
                items.add(item);
                // Copies the slot's id into its numbered field, which createIntents reads next.
                switch (i) {
                    case 0:
                        doorId01 = items.get(i).getDoorId();
                        break;
                    case 1:
                        doorId02 = items.get(i).getDoorId();
                        break;
                    case 2:
                        doorId03 = items.get(i).getDoorId();
                        break;
                    case 3:
                        doorId04 = items.get(i).getDoorId();
                        break;
                    default:break;
                }
                // Same slot mapping for the name, which resetItemViews later writes into the row
                // text.
                switch (i) {
                    case 0:
                        doorName01 = items.get(i).getDoorName();
                        break;
                    case 1:
                        doorName02 = items.get(i).getDoorName();
                        break;
                    case 2:
                        doorName03 = items.get(i).getDoorName();
                        break;
                    case 3:
                        doorName04 = items.get(i).getDoorName();
                        break;
                    default:break;
                }
            } else {
                break;
            }
        }
        //공통 요소 처리
        createIntents();
        // Both RemoteViews are rebuilt on every refresh, so background, page buttons, click
        // targets and row visibility must all be applied again below. Per-door state rows are only
        // drawn later by update.
        firstView = new RemoteViews(service.getPackageName(), R.layout.activity_service_notification_first);
        // Fresh RemoteViews carry none of the earlier page's settings, which is why every styling
        // and binding step below runs after this on each call.
        listView = new RemoteViews(service.getPackageName(), R.layout.activity_service_notification_list);
        // The background runs first so the stored resource id is in place before any row state is
        // drawn.
        setBackground(backStyle);
        updatePageButtons();
        bindClickIntents();

        // Hides all four rows and writes their names, then showItems reveals only the filled
        // slots; swapping these two calls would leave every row hidden.
        resetItemViews();
        showItems();

        //노티바 처리
        Resources res = service.getResources();

        // From API 26 the builder takes a channel id; that channel must exist when the
        // notification is posted, and in this class only createChannel creates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_ID = "EvsaToNCIFore";
            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(service, CHANNEL_ID)
                    .setContentTitle(res.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(res,R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setOngoing(true);
            // The collapsed entry shows firstView; expanding it shows listView with the door rows.
            notiBuilder.setCustomContentView(firstView);
            notiBuilder.setCustomBigContentView(listView);
            notiBuilder.setShowWhen(true);
            notification = notiBuilder.build();
        } else {
            // Before API 26 there are no channels, so a null id is passed and PRIORITY_MIN gives
            // the low ranking that channel importance gives on newer versions.
            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(service, (String) null)
                    .setContentTitle(res.getString(R.string.app_name))
                    .setLargeIcon(BitmapFactory.decodeResource(res,R.drawable.noti_bar_appicon))
                    .setSmallIcon(R.drawable.notify_small)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setOngoing(true);
            // setContent is the older builder call for the collapsed custom view.
            notiBuilder.setContent(firstView);
            notiBuilder.setCustomBigContentView(listView);
            notiBuilder.setShowWhen(true);
            notification = notiBuilder.build();
        }
    }
    /**
     * Every service intent here shares one component and one action, and PendingIntent matching
     * ignores extras. So each button gets its own request code: 91 and 92 for paging, then 1/2,
     * 11/12, 21/22 and 31/32 for open and cancel in slots 1 to 4. With a shared code, buttons
     * would collapse onto one PendingIntent. FLAG_UPDATE_CURRENT swaps this page's door ids into
     * an existing PendingIntent with the same code.
     */
    private void createIntents(){
        ComponentName component = new ComponentName(service, IntroActivity.class);
        // Starts IntroActivity with the main action and the launcher category.
        launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(component);
        launchPendingIntent = PendingIntent.getActivity(service,0,launchIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        prevPageIntent = new Intent(service,KService.class);
        prevPageIntent.setAction("notifyWidgetAction");
        // This extra string is what tells prev, next, open and cancel requests apart under the
        // shared intent action.
        prevPageIntent.putExtra("action", "prevPage");
        prevPagePendingIntent = PendingIntent.getService(service,91,prevPageIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        nextPageIntent = new Intent(service,KService.class);
        nextPageIntent.setAction("notifyWidgetAction");
        nextPageIntent.putExtra("action", "nestPage");
        nextPagePendingIntent = PendingIntent.getService(service,92,nextPageIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        openIntent01 = new Intent(service,KService.class);
        openIntent01.setAction("notifyWidgetAction");
        openIntent01.putExtra("action", "openAction");
        // For a slot past the end of the page, this carries whatever value the field currently
        // holds.
        openIntent01.putExtra("doorId", doorId01);
        openPendingIntent01 = PendingIntent.getService(service,1,openIntent01,PendingIntent.FLAG_UPDATE_CURRENT);

        cancelIntent01 = new Intent(service,KService.class);
        cancelIntent01.setAction("notifyWidgetAction");
        cancelIntent01.putExtra("action", "cancelAction");
        // A cancel intent carries the same door id as its slot's open intent; only the action
        // extra differs.
        cancelIntent01.putExtra("doorId", doorId01);
        cancelPendingIntent01 = PendingIntent.getService(service,2,cancelIntent01,PendingIntent.FLAG_UPDATE_CURRENT);

        openIntent02 = new Intent(service,KService.class);
        openIntent02.setAction("notifyWidgetAction");
        openIntent02.putExtra("action", "openAction");
        openIntent02.putExtra("doorId", doorId02);
        openPendingIntent02 = PendingIntent.getService(service,11,openIntent02,PendingIntent.FLAG_UPDATE_CURRENT);

        cancelIntent02 = new Intent(service,KService.class);
        cancelIntent02.setAction("notifyWidgetAction");
        cancelIntent02.putExtra("action", "cancelAction");
        cancelIntent02.putExtra("doorId", doorId02);
        cancelPendingIntent02 = PendingIntent.getService(service,12,cancelIntent02,PendingIntent.FLAG_UPDATE_CURRENT);

        openIntent03 = new Intent(service,KService.class);
        openIntent03.setAction("notifyWidgetAction");
        openIntent03.putExtra("action", "openAction");
        openIntent03.putExtra("doorId", doorId03);
        openPendingIntent03 = PendingIntent.getService(service,21,openIntent03,PendingIntent.FLAG_UPDATE_CURRENT);

        cancelIntent03 = new Intent(service,KService.class);
        cancelIntent03.setAction("notifyWidgetAction");
        cancelIntent03.putExtra("action", "cancelAction");
        cancelIntent03.putExtra("doorId", doorId03);
        cancelPendingIntent03 = PendingIntent.getService(service,22,cancelIntent03,PendingIntent.FLAG_UPDATE_CURRENT);

        openIntent04 = new Intent(service,KService.class);
        openIntent04.setAction("notifyWidgetAction");
        openIntent04.putExtra("action", "openAction");
        openIntent04.putExtra("doorId", doorId04);
        openPendingIntent04 = PendingIntent.getService(service,31,openIntent04,PendingIntent.FLAG_UPDATE_CURRENT);

        cancelIntent04 = new Intent(service,KService.class);
        cancelIntent04.setAction("notifyWidgetAction");
        cancelIntent04.putExtra("action", "cancelAction");
        cancelIntent04.putExtra("doorId", doorId04);
        cancelPendingIntent04 = PendingIntent.getService(service,32,cancelIntent04,PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Reveals one row per filled slot: a page with three doors shows rows 1 to 3, and row 4 stays
     * hidden from resetItemViews.
     */
    private void showItems(){
        for (int i = 0; i < items.size(); i++) {
            items.get(i).getDoorId();
            items.get(i).getDoorName();
            switch (i) {
                case 0: //도어아이템01을 보이도록
                    listView.setViewVisibility(R.id.service_list_item_layout_01, View.VISIBLE);
                    break;
                case 1: //도어아이템02을 보이도록
                    listView.setViewVisibility(R.id.service_list_item_layout_02, View.VISIBLE);
                    break;
                case 2: //도어아이템03을 보이도록
                    listView.setViewVisibility(R.id.service_list_item_layout_03, View.VISIBLE);
                    break;
                case 3: //도어아이템04을 보이도록
                    listView.setViewVisibility(R.id.service_list_item_layout_04, View.VISIBLE);
                    break;
            }
        }
    }
    /**
     * Every row starts hidden on each rebuild; names are written even into hidden rows, using
     * whatever the name fields hold.
     */
    private void resetItemViews(){
        listView.setViewVisibility(R.id.service_list_item_layout_01, View.GONE);
        listView.setTextViewText(R.id.service_list_door_name_01,doorName01);
        listView.setViewVisibility(R.id.service_list_item_layout_02, View.GONE);
        listView.setTextViewText(R.id.service_list_door_name_02,doorName02);
        listView.setViewVisibility(R.id.service_list_item_layout_03, View.GONE);
        listView.setTextViewText(R.id.service_list_door_name_03,doorName03);
        listView.setViewVisibility(R.id.service_list_item_layout_04, View.GONE);
        listView.setTextViewText(R.id.service_list_door_name_04,doorName04);
    }
    /**
     * Style 1 paints both views white and style 2 black. Any other value leaves the layouts' own
     * backgrounds and records transparent, which rows in the locked and opening states then use.
     */
    @SuppressWarnings("SameParameterValue")
    private void setBackground(int background){
        if(background == 1){
            firstView.setInt(R.id.service_notification_first_back, "setBackgroundResource",android.R.color.white);
            listView.setInt(R.id.notify_list_root_layout, "setBackgroundResource", android.R.color.white);
            backgroundColor = android.R.color.white;
        }else if(background == 2) {
            firstView.setInt(R.id.service_notification_first_back, "setBackgroundResource",android.R.color.black);
            listView.setInt(R.id.notify_list_root_layout, "setBackgroundResource", android.R.color.black);
            backgroundColor = android.R.color.black;
        }else{
            backgroundColor = android.R.color.transparent;
        }
    }
    private void updatePageButtons(){
        // True only on page 1, where there is no previous page; next shows only if doors lie
        // beyond position page*4, for example 5 doors on page 1 since 5 > 4.
        if (page*4 - 4 == 0) {
            firstPage = true;
            listView.setViewVisibility(R.id.service_list_prev_page, View.GONE);
            if (doors.size() > page*4) {
                listView.setViewVisibility(R.id.service_list_next_page, View.VISIBLE);
            } else {
                listView.setViewVisibility(R.id.service_list_next_page, View.GONE);
            }
        } else if (doors.size() > page*4) {
            // Middle page: 9 doors on page 2 gives 9 > 8, so both buttons show.
            listView.setViewVisibility(R.id.service_list_prev_page, View.VISIBLE);
            listView.setViewVisibility(R.id.service_list_next_page, View.VISIBLE);
        } else {
            // Later page with nothing after it: 6 doors on page 2 gives 6 > 8 false, so only prev
            // shows.
            listView.setViewVisibility(R.id.service_list_prev_page, View.VISIBLE);
            listView.setViewVisibility(R.id.service_list_next_page, View.GONE);
            firstPage = false;
        }
    }
    /**
     * Binds clicks on the expanded view only; firstView gets no click targets here. Each row's
     * open button sends that slot's open request, and its progress bar sends the cancel request
     * for the same door.
     */
    private void bindClickIntents(){
        listView.setOnClickPendingIntent(R.id.service_list_icon, launchPendingIntent);
        listView.setOnClickPendingIntent(R.id.service_list_prev_page, prevPagePendingIntent);
        listView.setOnClickPendingIntent(R.id.service_list_next_page, nextPagePendingIntent);

        listView.setOnClickPendingIntent(R.id.service_list_opening_action_01, openPendingIntent01);
        listView.setOnClickPendingIntent(R.id.service_list_progressBar_01, cancelPendingIntent01);
        listView.setOnClickPendingIntent(R.id.service_list_opening_action_02, openPendingIntent02);
        listView.setOnClickPendingIntent(R.id.service_list_progressBar_02, cancelPendingIntent02);
        listView.setOnClickPendingIntent(R.id.service_list_opening_action_03, openPendingIntent03);
        listView.setOnClickPendingIntent(R.id.service_list_progressBar_03, cancelPendingIntent03);
        listView.setOnClickPendingIntent(R.id.service_list_opening_action_04, openPendingIntent04);
        listView.setOnClickPendingIntent(R.id.service_list_progressBar_04, cancelPendingIntent04);
    }
    /**
     * Locked state: the row keeps the page background and shows only the open button, with the
     * lock icon and the locked text. An index outside 0 to 3 draws nothing, and the same holds for
     * the three methods below.
     */
    private void showLockedItem(int index){
        String state = service.getString(R.string.door_access_locked);
        switch (index) {
            case 0:
                listView.setInt(R.id.service_list_item_layout_01, "setBackgroundResource", backgroundColor);
                listView.setViewVisibility(R.id.service_list_opening_action_01, View.VISIBLE);
                listView.setViewVisibility(R.id.service_list_locking_action_01, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_01, View.GONE);

                listView.setTextViewText(R.id.service_list_door_action_01,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_01,R.drawable.noti_bar_icon_lock);
                break;
            case 1:
                listView.setInt(R.id.service_list_item_layout_02, "setBackgroundResource", backgroundColor);
                listView.setViewVisibility(R.id.service_list_opening_action_02, View.VISIBLE);
                listView.setViewVisibility(R.id.service_list_locking_action_02, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_02, View.GONE);

                listView.setTextViewText(R.id.service_list_door_action_02,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_02,R.drawable.noti_bar_icon_lock);
                break;
            case 2:
                listView.setInt(R.id.service_list_item_layout_03, "setBackgroundResource", backgroundColor);
                listView.setViewVisibility(R.id.service_list_opening_action_03, View.VISIBLE);
                listView.setViewVisibility(R.id.service_list_locking_action_03, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_03, View.GONE);

                listView.setTextViewText(R.id.service_list_door_action_03,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_03,R.drawable.noti_bar_icon_lock);
                break;
            case 3:
                listView.setInt(R.id.service_list_item_layout_04, "setBackgroundResource", backgroundColor);
                listView.setViewVisibility(R.id.service_list_opening_action_04, View.VISIBLE);
                listView.setViewVisibility(R.id.service_list_locking_action_04, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_04, View.GONE);

                listView.setTextViewText(R.id.service_list_door_action_04,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_04,R.drawable.noti_bar_icon_lock);
                break;
        }
    }
    /**
     * Locking state: the row gets the opened highlight and shows only the progress bar, so a tap
     * there sends the cancel request; the text and icon still read as opened.
     */
    private void showLockingItem(int index){
        String state = service.getString(R.string.door_access_opened);
        switch (index) {
            case 0:
                listView.setInt(R.id.service_list_item_layout_01, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listView.setViewVisibility(R.id.service_list_opening_action_01, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_01, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_01, View.VISIBLE);

                listView.setTextViewText(R.id.service_list_door_action_01,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_01,R.drawable.noti_bar_icon_open);
                break;
            case 1:
                listView.setInt(R.id.service_list_item_layout_02, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listView.setViewVisibility(R.id.service_list_opening_action_02, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_02, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_02, View.VISIBLE);

                listView.setTextViewText(R.id.service_list_door_action_02,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_02,R.drawable.noti_bar_icon_open);
                break;
            case 2:
                listView.setInt(R.id.service_list_item_layout_03, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listView.setViewVisibility(R.id.service_list_opening_action_03, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_03, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_03, View.VISIBLE);

                listView.setTextViewText(R.id.service_list_door_action_03,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_03,R.drawable.noti_bar_icon_open);
                break;
            case 3:
                listView.setInt(R.id.service_list_item_layout_04, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listView.setViewVisibility(R.id.service_list_opening_action_04, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_04, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_04, View.VISIBLE);

                listView.setTextViewText(R.id.service_list_door_action_04,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_04,R.drawable.noti_bar_icon_open);
                break;
        }
    }
    /**
     * Opened state: the row gets the opened highlight and shows only the lock button, with the
     * open icon and the opened text.
     */
    private void showOpenedItem(int index){
        String state = service.getString(R.string.door_access_opened);
        switch (index) {
            case 0:
                listView.setInt(R.id.service_list_item_layout_01, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listView.setViewVisibility(R.id.service_list_opening_action_01, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_01, View.VISIBLE);
                listView.setViewVisibility(R.id.service_list_progressBar_01, View.GONE);

                listView.setTextViewText(R.id.service_list_door_action_01,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_01,R.drawable.noti_bar_icon_open);
                break;
            case 1:
                listView.setInt(R.id.service_list_item_layout_02, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listView.setViewVisibility(R.id.service_list_opening_action_02, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_02, View.VISIBLE);
                listView.setViewVisibility(R.id.service_list_progressBar_02, View.GONE);

                listView.setTextViewText(R.id.service_list_door_action_02,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_02,R.drawable.noti_bar_icon_open);
                break;
            case 2:
                listView.setInt(R.id.service_list_item_layout_03, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listView.setViewVisibility(R.id.service_list_opening_action_03, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_03, View.VISIBLE);
                listView.setViewVisibility(R.id.service_list_progressBar_03, View.GONE);

                listView.setTextViewText(R.id.service_list_door_action_03,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_03,R.drawable.noti_bar_icon_open);
                break;
            case 3:
                listView.setInt(R.id.service_list_item_layout_04, "setBackgroundResource", R.color.colorNotifyWidgetOpened);
                listView.setViewVisibility(R.id.service_list_opening_action_04, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_04, View.VISIBLE);
                listView.setViewVisibility(R.id.service_list_progressBar_04, View.GONE);

                listView.setTextViewText(R.id.service_list_door_action_04,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_04,R.drawable.noti_bar_icon_open);
                break;
        }
    }
    /**
     * Opening state: the row keeps the page background and shows only the progress bar, still with
     * the locked text and the lock icon.
     */
    private void showOpeningItem(int index){
        String state = service.getString(R.string.door_access_locked);
        switch (index) {
            case 0:
                listView.setInt(R.id.service_list_item_layout_01, "setBackgroundResource", backgroundColor);
                listView.setViewVisibility(R.id.service_list_opening_action_01, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_01, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_01, View.VISIBLE);

                listView.setTextViewText(R.id.service_list_door_action_01,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_01,R.drawable.noti_bar_icon_lock);
                break;
            case 1:
                listView.setInt(R.id.service_list_item_layout_02, "setBackgroundResource", backgroundColor);
                listView.setViewVisibility(R.id.service_list_opening_action_02, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_02, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_02, View.VISIBLE);

                listView.setTextViewText(R.id.service_list_door_action_02,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_02,R.drawable.noti_bar_icon_lock);
                break;
            case 2:
                listView.setInt(R.id.service_list_item_layout_03, "setBackgroundResource", backgroundColor);
                listView.setViewVisibility(R.id.service_list_opening_action_03, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_03, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_03, View.VISIBLE);

                listView.setTextViewText(R.id.service_list_door_action_03,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_03,R.drawable.noti_bar_icon_lock);
                break;
            case 3:
                listView.setInt(R.id.service_list_item_layout_04, "setBackgroundResource", backgroundColor);
                listView.setViewVisibility(R.id.service_list_opening_action_04, View.GONE);
                listView.setViewVisibility(R.id.service_list_locking_action_04, View.GONE);
                listView.setViewVisibility(R.id.service_list_progressBar_04, View.VISIBLE);

                listView.setTextViewText(R.id.service_list_door_action_04,state);
                listView.setImageViewResource(R.id.service_list_icon_lock_04,R.drawable.noti_bar_icon_lock);
                break;
        }
    }
    /**
     * Maps each of the four lock states to its row drawing. A null state makes the switch throw
     * NullPointerException, and a constant not listed here draws nothing.
     */
    private void applyItemState(int index, DoorLockState value){
        switch(value){
            case LOCK:
                showLockedItem(index);
                break;
            case Locking:
                showLockingItem(index);
                break;
            case OPEN:
                showOpenedItem(index);
                break;
            case Opening:
                showOpeningItem(index);
                break;
        }
    }
    /**
     * Accepts any list of doors, not just this page's. Each incoming door updates the page item
     * with the same id; doors from other pages find no match and are skipped. Then every slot row
     * is redrawn from its item's state, and the notification is posted under id 1, replacing the
     * earlier one.
     */
    public void update(List<DoorItem> doors) {
        for (DoorItem door : doors){
            for (DoorItem item : items) {
                if(item.getDoorId() == door.getDoorId()) {
                    item.setState(door.getDoorState());
                    // Stops at the first slot that matches this door.
                    break;
                }
            }
        }
        // Redraws every slot, including those whose state did not change in this call.
        for (int i = 0; i < items.size(); i++) {
            DoorItem item = items.get(i);
            applyItemState(i,item.getDoorState());
        }
        // Calling startForeground again with an id already in use refreshes that notification in
        // place.
        service.startForeground(notificationId,notification);
    }
    public void cancel(){
        // Passing true also removes the notification, so the next update call shows it
        // again.
        service.stopForeground(true);
    }
}
