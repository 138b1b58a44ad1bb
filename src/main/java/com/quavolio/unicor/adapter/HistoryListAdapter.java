/*
 * Shows access history entries as read-only rows with photo, action, user name, date and time, in
 * alternating background colors. getView reuses or inflates a row and fills it from the
 * HistoryListItem at that position. The items format their own date and time and say whether they
 * fall on the current day. The list is held by reference, so what the caller puts in it is what
 * getCount and getView read.
 */
package com.quavolio.unicor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quavolio.unicor.R;
import com.quavolio.unicor.etc.CircularImageView;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter {
    private Context context = null;
    private int layoutId = 0;
    private List<HistoryListItem> items = null;

    public HistoryListAdapter(Context context, int layoutId, List<HistoryListItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if( view == null ) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutId, parent, false);
        }

        HistoryListItem item = items.get(position);

        if( item != null ) {

            // Entries without a bitmap show the default photo, so a reused row does not keep the
            // previous entry's picture.
            AppCompatImageView profileImg = (CircularImageView) view.findViewById(R.id.door_access_history_item_photo_img);
            if(item.getProfileBmp() != null) {
                profileImg.setImageBitmap( item.getProfileBmp() );
            } else {
                profileImg.setImageResource(R.drawable.door_access_history_def_photo);
            }

            TextView actionTxt = view.findViewById(R.id.door_access_history_action_view);
            actionTxt.setText( item.getAction() );

            TextView userTxt = view.findViewById(R.id.door_access_history_user_name_view);
            userTxt.setText( item.getUserName() );

            TextView dateTxt = view.findViewById(R.id.door_access_history_date_view);
            dateTxt.setText( item.getEventDate() );
            // The date is hidden for entries from today, which leaves only the time.
            dateTxt.setVisibility(item.isToday() ? View.GONE : View.VISIBLE);

            TextView timeTxt = view.findViewById(R.id.door_access_history_time_view);
            timeTxt.setText( item.getEventTime() );

            RelativeLayout rl = view.findViewById(R.id.door_access_history_item_layout);
            // The color depends on position, not on the entry: positions 0, 2 and 4 are white and
            // 1, 3 and 5 grey, since (0+1)%2 is 1 and (1+1)%2 is 0.
            rl.setBackgroundColor((position+1) % 2 == 0 ? Color.parseColor("#ededed") : Color.WHITE);
        }

        return view;
    }
}
