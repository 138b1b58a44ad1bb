/*
 * Shows temporary users in a RecyclerView, each row with name, auth code, validity range and edit
 * and delete buttons, on alternating backgrounds. The adapter is the click listener for both
 * buttons in every row. Each button's tag holds the position it was last bound at, and a click
 * passes the tapped view and that position to the OnTempUserEventListener. The constructor copies
 * the given list and treats null as empty, while setItems keeps the caller's list itself.
 */
package com.quavolio.evsato.door;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TempUserListAdapter extends RecyclerView.Adapter<TempUserListAdapter.TempUserViewHolder> implements View.OnClickListener {

    private List<TempUser> items;
    private OnTempUserEventListener listener;

    public TempUserListAdapter(List<TempUser> items, OnTempUserEventListener listener) {
        this.items = new ArrayList<>();

        if (items != null) {
            this.items.addAll(items);
        }

        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull TempUserViewHolder holder, int position) {
        TempUser item = this.items.get(position);
        // A null entry leaves the holder showing whatever an earlier bind put there.
        if (item == null) {
            return;
        }

        holder.name.setText(item.getName());
        holder.authCode.setText(item.getAuthCode());

        // Joins the formatted start and end of the window with " ~ ".
        String account = item.getStartText() + " ~ " + item.getEndText();
        holder.account.setText(account);

        // The tag records the position at bind time, and onClick reads it back.
        holder.editButton.setTag(position);
        holder.editButton.setOnClickListener(this);

        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(this);

        // Position 0 gives (0+1)%2 = 1, so white. Position 1 gives 2%2 = 0, so #ededed.
        int backgroundId = (position + 1) % 2 == 0 ? Color.parseColor("#ededed") : Color.WHITE;
        holder.itemLayout.setBackgroundColor(backgroundId);
    }

    @Override
    @NonNull
    public TempUserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Throws a NullPointerException at once if no inflater service is returned.
        Objects.requireNonNull(inflater);
        View view = inflater.inflate(R.layout.door_user_mgt_tab2_item, viewGroup, false);
        return new TempUserViewHolder(view);
    }

    /**
     * Keeps the given list itself, which getItemCount and binding then read directly.
     */
    public void setItems(List<TempUser> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Unboxes the Integer tag set during binding. Edit and delete differ only in the view
            // passed.
            listener.onAction(v, (int) v.getTag());
        }
    }

    /**
     * Callback for edit and delete taps that receives the tapped button and its row position.
     */
    public interface OnTempUserEventListener {
        void onAction(View v, int position);
    }

    /**
     * Looks up each child view once when the holder is created, so binds only set values.
     */
    class TempUserViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView authCode;
        TextView account;
        ImageButton editButton;
        ImageButton deleteButton;
        RelativeLayout itemLayout;
        LinearLayout nameLayout;
        ImageView authority;
        TextView divider;
        TextView authCodeTitle;

        TempUserViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.door_user_mgt_temp_user_name_view);
            authCode = itemView.findViewById(R.id.door_user_mgt_temp_user_auth_code_view);
            account = itemView.findViewById(R.id.door_user_mgt_temp_user_account_view);
            editButton = itemView.findViewById(R.id.door_user_mgt_temp_user_edit_btn);
            deleteButton = itemView.findViewById(R.id.door_user_mgt_temp_user_delete_btn);
            itemLayout = itemView.findViewById(R.id.door_user_mgt_temp_user_item_layout);
            nameLayout = itemView.findViewById(R.id.door_user_mgt_name_layout);
            authority = itemView.findViewById(R.id.door_user_mgt_authority);
            divider = itemView.findViewById(R.id.door_user_mgt_temp_user_divide_view);
            authCodeTitle = itemView.findViewById(R.id.door_user_mgt_temp_user_auth_code_title_view);
        }
    }
}
