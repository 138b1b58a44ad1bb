/*
 * Adapts a list of NotificationLogItem objects for a ListView. getView inflates the row layout
 * when needed and fills its icon, title, detail and formatted time from the item at that position.
 * The constructor keeps the caller's list itself, so addItem appends to that same list.
 */
package com.quavolio.evsato.service.notificationlog;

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

public class NotificationLogAdapter extends BaseAdapter {

    /**
     * This empty list is replaced by the constructor argument.
     */
    private List<NotificationLogItem> items = new ArrayList<>();

    public NotificationLogAdapter(List<NotificationLogItem> items) {

        this.items = items;

    }

    /**
     * Builds a new item from the parts and appends it to the shared list.
     */
    public void addItem(int id, Drawable icon, String title, String detail, long timestamp) {

        NotificationLogItem item = new NotificationLogItem();

        item.setId(id);
        item.setIcon(icon);
        item.setTitle(title);
        item.setDetail(detail);
        item.setTimestamp(timestamp);

        items.add(item);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not the item's stored id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();

        // Inflates only when no recycled row is supplied. Otherwise the old row is reused, and
        // every field is overwritten below, so nothing from its previous item remains.
        if(convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing false leaves attaching to ListView, while parent still supplies the layout
            // params.
            convertView = inflater.inflate(R.layout.listview_item_notification_log, parent, false);

        }

        ImageView itemIcon = (ImageView) convertView.findViewById(R.id.notification_log_icon);
        TextView itemTitle = (TextView) convertView.findViewById(R.id.notification_log_title);
        TextView itemDetail = (TextView) convertView.findViewById(R.id.notification_log_detail);
        TextView itemActionTime = (TextView) convertView.findViewById(R.id.notification_log_action_time);

        NotificationLogItem item = items.get(position);

        itemIcon.setImageDrawable(item.getIcon());
        itemTitle.setText(item.getTitle());
        itemDetail.setText(item.getDetail());
        itemActionTime.setText(item.getFormattedTime());

        return convertView;

    }

}
