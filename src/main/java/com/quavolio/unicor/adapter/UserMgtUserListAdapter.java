/*
 * Binds user entries to list rows showing photo, name, account and authority icon, plus edit and
 * delete buttons whose visibility depends on who is viewing. The constructor copies the items and
 * takes the viewer's authority from the first item. getView then compares each row's user id with
 * currentUserId, and uses that authority, to decide which buttons show. Button clicks carry their
 * row position in the view tag and are forwarded by onClick to the listener; the temporary-user
 * adapter also uses this listener as its callback type.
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
import com.quavolio.unicor.etc.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class UserMgtUserListAdapter extends BaseAdapter implements View.OnClickListener {

    private List<UserMgtUserListItem> items = new ArrayList<UserMgtUserListItem>();
    private Context context;
    private int layoutResId;
    private ListBtnClickListener listener;
    private long currentUserId;
    /**
     * Authority of the first listed user, applied to every row when deciding whether other users'
     * rows show edit and delete; it is GUEST when the list is empty.
     */
    private UserMgtUserListItem.Authority authority;

    public UserMgtUserListAdapter(Context context, int listViewItemLayoutResId, List<UserMgtUserListItem> listItems, ListBtnClickListener listener, long currentUserId) {

        this.context = context;
        layoutResId = listViewItemLayoutResId;
        items.addAll(listItems);
        this.currentUserId = currentUserId;
        this.listener = listener;
        // With items [ADMIN user, MEMBER user] this becomes ADMIN, so every row except the
        // viewer's own gets both buttons.
        if (items != null && items.size() > 0) {
            authority = items.get(0).getAuthority();
        } else {
            authority = UserMgtUserListItem.Authority.GUEST;
        }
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
            view = inflater.inflate(layoutResId, parent, false);
        }

        UserMgtUserListItem userInfo = items.get(position);
        if (userInfo != null) {
            // Without a bitmap the row falls back to the default photo, so a recycled row never
            // keeps another user's picture.
            if (userInfo.getProfile() != null) {
                ((CircularImageView) view.findViewById(R.id.door_user_mgt_photo_img)).setImageBitmap(userInfo.getProfile());
            } else {
                ((CircularImageView) view.findViewById(R.id.door_user_mgt_photo_img)).setImageResource(R.drawable.door_access_history_def_photo);
            }
            ((TextView) view.findViewById(R.id.door_user_mgt_name_view)).setText(userInfo.getName());
            ((TextView) view.findViewById(R.id.door_user_mgt_account_view)).setText(userInfo.getAccount());
            ((ImageView) view.findViewById(R.id.door_user_mgt_authority)).setImageResource(userInfo.getAuthorityResId());
            ImageButton btn = (ImageButton) view.findViewById(R.id.door_user_mgt_edit_btn);
            btn.setTag(position);
            btn.setOnClickListener(this);
            btn = (ImageButton) view.findViewById(R.id.door_user_mgt_delete_btn);
            btn.setTag(position);
            btn.setOnClickListener(this);
            // Visibility is set in every branch because a recycled row keeps whatever the previous
            // binding left. The viewer's own row shows only delete, while other rows show both
            // buttons under ADMIN and neither otherwise; INVISIBLE hides a button but keeps its
            // space.
            if (userInfo.getUserId() != currentUserId) {
                if (authority == UserMgtUserListItem.Authority.ADMIN) {
                    ((ImageButton) view.findViewById(R.id.door_user_mgt_edit_btn)).setVisibility(View.VISIBLE);
                    ((ImageButton) view.findViewById(R.id.door_user_mgt_delete_btn)).setVisibility(View.VISIBLE);
                } else {
                    ((ImageButton) view.findViewById(R.id.door_user_mgt_edit_btn)).setVisibility(View.INVISIBLE);
                    ((ImageButton) view.findViewById(R.id.door_user_mgt_delete_btn)).setVisibility(View.INVISIBLE);
                }
            } else {
                ((ImageButton) view.findViewById(R.id.door_user_mgt_edit_btn)).setVisibility(View.INVISIBLE);
                ((ImageButton) view.findViewById(R.id.door_user_mgt_delete_btn)).setVisibility(View.VISIBLE);
            }

            RelativeLayout layout =  (RelativeLayout) view.findViewById(R.id.door_user_mgt_item_layout);
            int pos = position + 1;
            // Even pos, meaning odd position, gets light grey, so rows alternate starting with
            // white.
            layout.setBackgroundColor((pos%2 == 0) ? Color.parseColor("#ededed") : Color.WHITE);

        }
        return view;
    }

    @Override
    public void onClick(View view) {

        if (listener != null) {
            // Receives the boxed position stored by getView; when no listener was given, clicks do
            // nothing.
            listener.onListBtnClickListener(view, (Integer) view.getTag());
        }
    }

    /**
     * Callback shared by this adapter and the temporary-user adapter; position is the row index in
     * the calling adapter's own list.
     */
    public interface ListBtnClickListener {
        void onListBtnClickListener(View view, int position);
    }
}
