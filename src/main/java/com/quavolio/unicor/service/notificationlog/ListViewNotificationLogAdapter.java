/*
 * Feeds a ListView with notification log rows. The adapter holds a list of
 * ListViewNotificationLogItem objects, and getCount and getItem expose it by position. getView
 * fills one row layout with an item's icon, title, message and formatted time. The constructor
 * keeps the list it is given, so items added through addItem or by the caller share the same
 * storage and show up when the list view next redraws.
 */
package com.quavolio.unicor.service.notificationlog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewNotificationLogAdapter extends BaseAdapter {
    private List<ListViewNotificationLogItem> items = new ArrayList<ListViewNotificationLogItem>();

    /**
     * Keeps the caller's list reference rather than copying it, so later changes to that list
     * change what the adapter shows.
     */
    public ListViewNotificationLogAdapter(List<ListViewNotificationLogItem> items) {
        this.items = items;
    }

    /**
     * Builds an item from the given fields and appends it at the end; idx is stored on the item
     * and is not an insert position.
     */
    public void addItem(int idx, Drawable icon, String titleStr, String messageStr, long actionTime) {
        ListViewNotificationLogItem item = new ListViewNotificationLogItem();
        item.setIdx(idx);
        item.setIcon(icon);
        item.setTitleStr(titleStr);
        item.setMessageStr(messageStr);
        item.setActionTime(actionTime);
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so a row's id shifts when earlier rows are removed from the list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();
        View itemView = null;
        // A null view means there is no row to recycle, so the row layout is inflated with
        // attachToRoot false and the ListView attaches it; otherwise the recycled row is refilled.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.listview_item_notification_log, viewGroup, false);
        }else{
            itemView = (View) view;
        }

        ImageView iconView = (ImageView) itemView.findViewById(R.id.notification_log_icon);
        TextView titleTextView = (TextView) itemView.findViewById(R.id.notification_log_title);
        TextView messageTextView = (TextView) itemView.findViewById(R.id.notification_log_detail);
        TextView actionTimeTextView = (TextView) itemView.findViewById(R.id.notification_log_action_time);

        // Every shown field is set on each call, so a recycled row never keeps the text or icon of
        // its previous item.
        ListViewNotificationLogItem listViewFingerItem = items.get(position);
        iconView.setImageDrawable(listViewFingerItem.getIcon());
        titleTextView.setText(listViewFingerItem.getTitle());
        messageTextView.setText(listViewFingerItem.getMessage());
        actionTimeTextView.setText(listViewFingerItem.getActionTimeStr());

        return itemView;
    }
}
