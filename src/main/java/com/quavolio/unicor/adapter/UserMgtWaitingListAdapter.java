/*
 * Binds pending entries to list rows. Each row shows an authority icon and a formatted phone
 * number, plus a period that only guests display, with resend and cancel buttons. The constructor
 * copies the items, and getView reads them by position and tags each button with that position.
 * onClick then passes the tapped button and its position to the listener.
 */
package com.quavolio.unicor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class UserMgtWaitingListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Private copy of the caller's entries, so the caller's list can change afterwards without
     * affecting the rows.
     */
    private List<UserMgtWaitingListItem> items = new ArrayList<UserMgtWaitingListItem>();
    private Context context;
    private int layoutResId;
    private ListBtnClickListener listener;

    public UserMgtWaitingListAdapter(Context context, int listViewItemLayoutResId, List<UserMgtWaitingListItem> listItems, ListBtnClickListener listener) {

        this.context = context;
        layoutResId = listViewItemLayoutResId;
        items.addAll(listItems);
        this.listener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // parent supplies layout parameters only, and the ListView attaches the row itself.
            view = inflater.inflate(layoutResId, parent, false);
        }

        UserMgtWaitingListItem waiting = items.get(position);
        ((ImageView)view.findViewById(R.id.door_user_mgt_waiting_authority)).setImageResource(waiting.getAuthorityResId());
        ((TextView)view.findViewById(R.id.door_user_mgt_waiting_phone_number_view)).setText(waiting.getPhoneNumber());

        TextView txtView = ((TextView)view.findViewById(R.id.door_user_mgt_waiting_period_view));
        txtView.setText(waiting.getPeriod());
        // The period is set and its visibility decided on every bind, so a recycled guest row does
        // not leave its period showing for a non-guest. INVISIBLE keeps the space, so rows line
        // up.
        txtView.setVisibility(waiting.isGuest() ? View.VISIBLE : View.INVISIBLE);

        ImageButton btn = (ImageButton) view.findViewById(R.id.door_user_mgt_waiting_resend_btn);
        // Tags are reset on each bind because a recycled row still holds the position of the row
        // it last showed.
        btn.setTag(position);
        btn.setOnClickListener(this);

        btn = (ImageButton) view.findViewById(R.id.door_user_mgt_waiting_cancel_btn);
        btn.setTag(position);
        btn.setOnClickListener(this);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.door_user_mgt_waiting_item_layout);
        int pos = position + 1;
        // Position 2 gives pos 3, which is odd and so white; position 3 gives pos 4, which is
        // light grey.
        layout.setBackgroundColor((pos%2 == 0) ? Color.parseColor("#ededed") : Color.WHITE);

        return view;
    }

    @Override
    public void onClick(View view) {

        if (listener != null) {
            // The listener tells resend from cancel by the view it receives; a null listener means
            // clicks are ignored.
            listener.onListBtnClickListener(view, (Integer) view.getTag());
        }
    }

    public interface ListBtnClickListener {
        void onListBtnClickListener(View view, int position);
    }
}
