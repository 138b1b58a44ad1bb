/*
 * Shows DoorUser entries in a RecyclerView using the fixed door_user_mgt_tab1_item layout.
 * onCreateViewHolder inflates a row and ViewHolder looks up its child views once. onBindViewHolder
 * then fills them for each position, with the same photo, text, badge, button and stripe rules as
 * DoorUserAdapter. The adapter listens for clicks on both buttons and passes the view and its
 * tagged position to OnItemClickListener. setItems swaps in a new list and works out the first
 * entry's role again.
 */
package com.quavolio.evsato.door;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavolio.evsato.etc.CircularImageView;
import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DoorUserRecyclerAdapter extends RecyclerView.Adapter<DoorUserRecyclerAdapter.ViewHolder> implements View.OnClickListener {
    private List<DoorUser> items = new ArrayList<DoorUser>();
    private Context context;
    private long currentUserId;
    private OnItemClickListener listener;
    private DoorUser.Role adminRole;

    public interface OnItemClickListener{
        public void onItemClick(View v, int position);
    }

    public DoorUserRecyclerAdapter(Context context, List<DoorUser> dataList, OnItemClickListener listener, long userId) {
        this.context = context;
        // A null list leaves items empty, which makes adminRole GUEST below.
        if(dataList != null) {
            items.addAll(dataList);
        }
        currentUserId = userId;
        this.listener = listener;
        // the role of the first entry decides whether other users may be edited
        if(items != null && items.size()>0){
            adminRole = items.get(0).getRole();
        }else{
            adminRole = DoorUser.Role.GUEST;
        }
    }

    /**
     * Keeps the row's child views so that binding does not call findViewById every time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView photoView;
        TextView nameView;
        TextView accountView;
        ImageView authorityView;
        ImageButton editButton;
        ImageButton deleteButton;
        RelativeLayout itemLayout;

        ViewHolder(@NonNull View v) {
            super(v);
            photoView = (CircularImageView)v.findViewById(R.id.door_user_mgt_photo_img);
            nameView = (TextView)v.findViewById(R.id.door_user_mgt_name_view);
            accountView = (TextView)v.findViewById(R.id.door_user_mgt_account_view);
            authorityView = (ImageView)v.findViewById(R.id.door_user_mgt_authority);
            editButton = (ImageButton)v.findViewById(R.id.door_user_mgt_edit_btn);
            deleteButton = (ImageButton)v.findViewById(R.id.door_user_mgt_delete_btn);
            itemLayout = (RelativeLayout) v.findViewById(R.id.door_user_mgt_item_layout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DoorUser item = items.get(position);
        // A null entry returns without binding, so a recycled holder keeps whatever it showed
        // before.
        if(item == null) return;

        // Every bind loads an image, either from the URL or the default drawable, so a reused
        // holder never keeps a previous user's photo.
        if(item.getPhotoUrl() != null && !item.getPhotoUrl().equals("")){
            Glide.with(context).load(item.getPhotoUrl()).into(holder.photoView);
        }else{
            Glide.with(context).load(R.drawable.door_access_history_def_photo).into(holder.photoView);
        }
        holder.nameView.setText(item.getName());
        holder.accountView.setText(item.getAccount());
        holder.authorityView.setImageResource(item.getRoleIcon());
        // Each tag holds the position at bind time, boxed as an Integer, for onClick to read back.
        holder.editButton.setTag(Integer.valueOf(position));
        holder.editButton.setOnClickListener(this);
        holder.deleteButton.setTag(Integer.valueOf(position));
        holder.deleteButton.setOnClickListener(this);
        // Rows for other users get both buttons only when the first entry is ADMIN. The current
        // user's row always hides edit and shows delete.
        if(item.getId() != currentUserId){
            if(adminRole == DoorUser.Role.ADMIN){
                holder.editButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }else{
                holder.editButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.editButton.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        int backgroundColor = Color.parseColor("#ffffff");
        // Odd positions, such as 1 and 3, get the grey #ededed background, and even ones stay
        // white.
        if((position+1)%2 == 0){
            backgroundColor = Color.parseColor("#ededed");
        }
        holder.itemLayout.setBackgroundColor(backgroundColor);
    }

    @Override
    @NonNull
    public DoorUserRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // requireNonNull throws at once if the inflater service is missing, rather than failing
        // later in inflate.
        View view = ((LayoutInflater)Objects.requireNonNull(viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
                .inflate(R.layout.door_user_mgt_tab1_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            listener.onItemClick(v, (Integer)v.getTag());
        }
    }

    /**
     * Keeps the given list itself, not a copy, and does not notify the adapter, so the caller must
     * call a notify method afterwards for the rows to redraw. A null or empty list resets
     * adminRole to GUEST.
     */
    public void setItems(List<DoorUser> users){
        items = users;
        if(items != null && items.size()>0){
            adminRole = items.get(0).getRole();
        }else{
            adminRole = DoorUser.Role.GUEST;
        }
    }
}
