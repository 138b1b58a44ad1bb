/*
 * Binds AccessHistory records to RecyclerView rows showing a photo, action, user name, date and
 * time on alternating backgrounds. Child views are looked up once per holder. Each bind loads the
 * photo through Glide from the record's URL, or loads a bundled default image when the URL is null
 * or empty, and hides the date for records from today. The adapter keeps the caller's list itself,
 * so changes to that list are seen by getItemCount and binding.
 */
package com.quavolio.evsato.door;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavolio.unicor.R;

import java.util.List;
import java.util.Objects;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private Context context;
    private List<AccessHistory> items;

    public HistoryAdapter(Context context, List<AccessHistory> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    @NonNull
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Throws a NullPointerException right away if no inflater is returned, before the inflate
        // call is reached.
        Objects.requireNonNull(inflater);
        View view = inflater.inflate(R.layout.door_access_history_item, viewGroup, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryAdapter.HistoryViewHolder holder, int position) {
        AccessHistory item = items.get(position);
        if (item == null) {
            return;
        }

        if (item.getPhotoUrl() != null && !item.getPhotoUrl().equals("")) {
            Glide.with(context).load(item.getPhotoUrl()).into(holder.photo);
        } else {
            // Loading the default image also replaces any photo left over in a recycled holder.
            Glide.with(context).load(R.drawable.door_access_history_def_photo).into(holder.photo);
        }

        holder.action.setText(item.getAction());
        holder.userName.setText(item.getUserName());
        holder.date.setText(item.getDateText());
        // Rows from today show only the time. Older rows show both date and time.
        holder.date.setVisibility(item.isToday() ? View.GONE : View.VISIBLE);
        holder.time.setText(item.getTimeText());

        // Even positions get white and odd positions get #ededed. Position 0 gives (0+1)%2 = 1, so
        // white; position 1 gives 2%2 = 0, so #ededed.
        int backgroundId = (position + 1) % 2 == 0 ? Color.parseColor("#ededed") : Color.WHITE;
        holder.layout.setBackgroundColor(backgroundId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row's child views so binding needs no lookups.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        TextView action;
        TextView userName;
        TextView date;
        TextView time;
        RelativeLayout layout;

        HistoryViewHolder(View itemView) {
            super(itemView);

            photo = itemView.findViewById(R.id.door_access_history_item_photo_img);
            action = itemView.findViewById(R.id.door_access_history_action_view);
            userName = itemView.findViewById(R.id.door_access_history_user_name_view);
            date = itemView.findViewById(R.id.door_access_history_date_view);
            time = itemView.findViewById(R.id.door_access_history_time_view);
            layout = itemView.findViewById(R.id.door_access_history_item_layout);
        }
    }
}
