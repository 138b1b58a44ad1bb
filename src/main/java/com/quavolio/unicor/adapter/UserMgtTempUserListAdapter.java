/*
 * Binds temporary door-key entries to list rows. Each row shows the key's name, auth code and
 * validity period, with edit and delete buttons. The constructor copies the given items into the
 * adapter's own list, which getCount, getItem and getView then read. getView tags each button with
 * its row position, and onClick forwards the click to the listener supplied at construction, so
 * the receiver learns both which button and which row was tapped.
 */
package com.quavolio.unicor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class UserMgtTempUserListAdapter  extends BaseAdapter implements View.OnClickListener {

    /**
     * Holds a copy of the caller's entries, so later additions to or removals from the caller's
     * list do not change what this adapter shows.
     */
    private List<UserMgtTempUserListItem> items = new ArrayList<UserMgtTempUserListItem>();
    private Context context;
    private int layoutResId;
    private UserMgtUserListAdapter.ListBtnClickListener listener;

    public UserMgtTempUserListAdapter(Context context, int listViewItemLayoutResId, List<UserMgtTempUserListItem> listItems, UserMgtUserListAdapter.ListBtnClickListener listener, long myUserId) {

        this.context = context;
        layoutResId = listViewItemLayoutResId;
        // A null listItems makes this addAll throw NullPointerException.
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
        // The position doubles as the id, so ids shift whenever items change order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // ListView hands back recycled rows, and a new one is inflated only when none is
        // available; parent supplies layout parameters but the row is not attached here.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
        }

        UserMgtTempUserListItem dkInfo = items.get(position);
        if (dkInfo != null) {
            ((TextView) view.findViewById(R.id.door_user_mgt_temp_user_name_view)).setText(dkInfo.getTmpDoorKeyName());
            ((TextView) view.findViewById(R.id.door_user_mgt_temp_user_auth_code_view)).setText(dkInfo.getAuthCode());
            ((TextView) view.findViewById(R.id.door_user_mgt_temp_user_account_view)).setText(dkInfo.getPeriodFr() + " ~ " + dkInfo.getPeriodTo());

            ImageButton btn = (ImageButton) view.findViewById(R.id.door_user_mgt_temp_user_edit_btn);
            // A recycled row still carries the tag of the row it showed before, so the tag is
            // reset on every bind.
            btn.setTag(position);
            btn.setOnClickListener(this);

            btn = (ImageButton) view.findViewById(R.id.door_user_mgt_temp_user_delete_btn);
            btn.setTag(position);
            btn.setOnClickListener(this);

            RelativeLayout layout =  (RelativeLayout) view.findViewById(R.id.door_user_mgt_temp_user_item_layout);
            int pos = position + 1;
            // Alternates row colours: position 0 gives pos 1, which is white, and position 1 gives
            // pos 2, which is light grey.
            layout.setBackgroundColor((pos%2 == 0) ? Color.parseColor("#ededed") : Color.WHITE);

        }
        return view;
    }

    @Override
    public void onClick(View view) {

        if (listener != null) {
            // The tag is the boxed position set in getView, and the listener tells edit from
            // delete by the view it receives.
            listener.onListBtnClickListener(view, (Integer) view.getTag());
        }
    }

    public interface ListBtnClickListener {
        void onListBtnClickListener(View view, int position);
    }
}
