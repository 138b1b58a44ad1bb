/*
 * Feeds a list of access-history records to an AdapterView, inflating one row per record with
 * photo, action, user name, date, time and a striped background. The adapter holds the caller's
 * list itself, not a copy, so changes the caller makes to it show after notifyDataSetChanged. Rows
 * are reused through convertView, so each bind sets every view it touches, including visibility
 * and background, so that a previous record's state does not carry over.
 */
package com.quavolio.evsato.door;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavolio.unicor.R;

import java.util.List;

public class AccessHistoryAdapter extends BaseAdapter {

    /**
     * Layout resource inflated for each new row; it must contain every view id looked up in
     * getView.
     */
    private int layoutId;
    private Context context;
    private List<AccessHistory> items;

    public AccessHistoryAdapter(Context context, int layoutId, List<AccessHistory> items) {
        super();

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
        return items.get( position );
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no recycled row to reuse; otherwise the old row's views are
        // rebound below.
        if( convertView == null ) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.layoutId, parent, false);
        }

        final AccessHistory item = items.get( position );
        // A null entry returns the row as inflated or as last bound, with none of its fields
        // reset.
        if( item != null ) {

            ImageView photoView = (ImageView)convertView.findViewById( R.id.door_access_history_item_photo_img );
            // A null or empty URL gets the default picture, set through Glide so it replaces any load still pending on this view.
            if( item.getPhotoUrl() == null || item.getPhotoUrl().equals("") ) {
                Glide.with( context ).load( R.drawable.door_access_history_def_photo ).into( photoView );
            } else {
                Glide.with( context ).load( item.getPhotoUrl() ).into( photoView );
            }

            TextView actionView = (TextView)convertView.findViewById( R.id.door_access_history_action_view );
            actionView.setText( item.getAction() );

            TextView userNameView = (TextView)convertView.findViewById( R.id.door_access_history_user_name_view );
            userNameView.setText( item.getUserName() );

            TextView dateView = (TextView)convertView.findViewById( R.id.door_access_history_date_view );
            dateView.setText( item.getDateText() );
            // The date is hidden for today's entries so only the time shows; it is set both ways
            // because the row may be recycled.
            dateView.setVisibility(item.isToday() ? View.GONE : View.VISIBLE);

            TextView timeView = (TextView)convertView.findViewById( R.id.door_access_history_time_view );
            timeView.setText( item.getTimeText() );

            RelativeLayout historyItemLayout = (RelativeLayout) convertView.findViewById( R.id.door_access_history_item_layout );
            // Alternating background: position 0 gives (0+1)%2 = 1, white; position 1 gives 0, the
            // #ededed tint. So odd positions are shaded.
            historyItemLayout.setBackgroundColor(((position + 1) % 2 == 0) ? Color.parseColor("#ededed") : Color.WHITE);
        }

        return convertView;
    }
}
