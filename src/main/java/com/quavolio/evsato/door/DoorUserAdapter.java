/*
 * Feeds an AdapterView with rows for DoorUser entries, built from a copy of the given list and
 * inflated from a layout the caller chooses. Each row shows the photo, name, account and role
 * badge, and has edit and delete buttons whose tags hold the row position. The adapter itself is
 * the buttons' click listener and forwards the button and its position to OnItemClickListener.
 * Which buttons show depends on the current user id and on the role taken from the first entry at
 * construction.
 */
package com.quavolio.evsato.door;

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

import com.bumptech.glide.Glide;
import com.quavolio.evsato.etc.CircularImageView;
import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class DoorUserAdapter extends BaseAdapter implements View.OnClickListener {
    private List<DoorUser> items = new ArrayList<>();
    private int layoutId;
    private Context context;
    private long currentUserId;
    private OnItemClickListener listener;
    private DoorUser.Role adminRole;

    public interface OnItemClickListener{
        public void onItemClick(View v, int position);
    }

    public DoorUserAdapter(Context context, int layoutId, List<DoorUser> dataList, OnItemClickListener listener, long userId) {
        this.context = context;
        this.layoutId = layoutId;
        // Entries are added to a new list, so adding to or removing from dataList later does not
        // change what the adapter shows.
        items.addAll(dataList);
        currentUserId = userId;
        this.listener = listener;
        // the role of the first entry decides whether other users may be edited
        if(items != null && items.size()>0){
            adminRole = items.get(0).getRole();
        }else{
            adminRole = DoorUser.Role.GUEST;
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // A recycled convertView is reused as it is, so every view state below must be set on each
        // call, or values from an earlier row would remain.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(layoutId, parent, false);
        }else {
            view = convertView;
        }

        DoorUser item = this.items.get(position);
        if(item != null) {
            CircularImageView photoView = (CircularImageView)view.findViewById(R.id.door_user_mgt_photo_img);
            // A null or empty URL loads the default photo drawable instead, which also replaces
            // any image that a recycled view still holds.
            if(item.getPhotoUrl() != null && !item.getPhotoUrl().equals("")){
                Glide.with(context).load(item.getPhotoUrl()).into(photoView);
            }else{
                Glide.with(context).load(R.drawable.door_access_history_def_photo).into(photoView);
            }
            TextView nameView = (TextView) view.findViewById(R.id.door_user_mgt_name_view);
            nameView.setText(item.getName());
            TextView accountView = (TextView) view.findViewById(R.id.door_user_mgt_account_view);
            accountView.setText(item.getAccount());
            ImageView authorityView = (ImageView) view.findViewById(R.id.door_user_mgt_authority);
            authorityView.setImageResource(item.getRoleIcon());
            ImageButton editButton = (ImageButton) view.findViewById(R.id.door_user_mgt_edit_btn);
            // The position is boxed into the tag so onClick can tell which row was pressed. Both
            // buttons share one listener, so the receiver must use the view it is passed to tell
            // edit from delete.
            editButton.setTag(Integer.valueOf(position));
            editButton.setOnClickListener(this);
            ImageButton deleteButton = (ImageButton) view.findViewById(R.id.door_user_mgt_delete_btn);
            deleteButton.setTag(Integer.valueOf(position));
            deleteButton.setOnClickListener(this);
            // Rows for other users show both buttons only when the first entry's role is ADMIN.
            // The current user's own row hides edit but keeps delete, whatever that role is.
            if(item.getId() != currentUserId){
                if(adminRole == DoorUser.Role.ADMIN){
                    editButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }else{
                    editButton.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }else{
                editButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
            int backgroundColor = Color.parseColor("#ffffff");
            // The background alternates by position: 0 stays white, while 1 gives (1+1)%2 == 0 and
            // turns grey, and so on for every odd position.
            if((position+1)%2 == 0){
                backgroundColor = Color.parseColor("#ededed");
            }
            RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.door_user_mgt_item_layout);
            itemLayout.setBackgroundColor(backgroundColor);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            // Passes on the clicked button and the row position read back from its tag.
            listener.onItemClick(v, (Integer)v.getTag());
        }
    }
}
