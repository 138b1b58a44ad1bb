/*
 * RecyclerView adapter for waiting users, where each row shows a role icon, the full phone number,
 * a period shown only for guests, and resend and cancel buttons. The adapter itself is the click
 * listener for both buttons. Each button's tag holds the row position, and onClick passes the view
 * and that position to the OnItemClickListener, which can tell resend from cancel by the view.
 * Items are copied at construction, but setItems stores the given list directly.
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

import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WaitingUserAdapter2 extends RecyclerView.Adapter<WaitingUserAdapter2.WaitingViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * Looks up the row's child views once per holder, so binding only sets values.
     */
    class WaitingViewHolder extends RecyclerView.ViewHolder {
        ImageView authorityIcon;
        TextView phoneView;
        TextView periodView;
        ImageButton resendButton;
        ImageButton cancelButton;
        RelativeLayout itemLayout;

        WaitingViewHolder(@NonNull View view) {
            super(view);
            authorityIcon = (ImageView) view.findViewById(R.id.door_user_mgt_waiting_authority);
            phoneView = (TextView) view.findViewById(R.id.door_user_mgt_waiting_phone_number_view);
            periodView = (TextView) view.findViewById(R.id.door_user_mgt_waiting_period_view);
            resendButton = (ImageButton) view.findViewById(R.id.door_user_mgt_waiting_resend_btn);
            cancelButton = (ImageButton) view.findViewById(R.id.door_user_mgt_waiting_cancel_btn);
            itemLayout = (RelativeLayout) view.findViewById(R.id.door_user_mgt_waiting_item_layout);
        }
    }

    private OnItemClickListener listener;
    private List<DoorUser2> items;

    public WaitingUserAdapter2(List<DoorUser2> items, OnItemClickListener listener) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull WaitingViewHolder holder, int position) {
        DoorUser2 item = items.get(position);
        // A null entry returns early, leaving the holder showing whatever it last bound.
        if (item == null) return;

        holder.authorityIcon.setImageResource(item.getRoleIcon());

        holder.phoneView.setText(item.getFullPhoneNumber());

        holder.periodView.setText(item.getPeriod());
        // INVISIBLE hides the period but keeps its space in the layout.
        holder.periodView.setVisibility(item.isGuest() ? View.VISIBLE : View.INVISIBLE);

        // The tag stores the position as it was at bind time, and onClick passes it on unchanged.
        holder.resendButton.setTag(Integer.valueOf(position));
        holder.resendButton.setOnClickListener( this );

        holder.cancelButton.setTag(Integer.valueOf(position));
        holder.cancelButton.setOnClickListener( this );

        // Striping: position 0 is white, position 1 gets the #ededed tint, and so on alternately.
        holder.itemLayout.setBackgroundColor(((position + 1) % 2 == 0) ? Color.parseColor("#ededed") : Color.WHITE);
    }

    @NonNull
    @Override
    public WaitingUserAdapter2.WaitingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Throws NullPointerException at once if the inflater service lookup returned null.
        Objects.requireNonNull( inflater );

        View itemView = inflater.inflate( R.layout.door_user_mgt_tab3_item, parent,false );

        return new WaitingUserAdapter2.WaitingViewHolder( itemView );
    }

    /**
     * Stores the list itself and does not notify the RecyclerView, so a notify method must follow
     * for the rows to refresh.
     */
    public void setItems(List<DoorUser2> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The cast unboxes the Integer tag set in onBindViewHolder, so any view wired to this
            // listener needs that tag.
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }
}
