/*
 * Builds one row per DoorUser2, showing a role icon, the full phone number, a period that is
 * visible only for guests, and resend and cancel buttons. The adapter copies the given users at
 * construction and registers itself as click listener for both buttons. It forwards the clicked
 * view and that row's index to one ItemActionListener, which tells resend from cancel by the view
 * it receives.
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

import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class WaitingUserAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Receives the clicked button itself along with the row index, so one callback can branch on
     * the button's id.
     */
    public interface ItemActionListener {

        void onItemAction(View view, int index);
    }

    private Context context;
    private int layoutResId;
    private List<DoorUser2> users = new ArrayList<>();
    private ItemActionListener listener;

    public WaitingUserAdapter(Context context, int layoutResId, List<DoorUser2> users, ItemActionListener listener) {
        this.context = context;
        this.layoutResId = layoutResId;
        // Copies the users, so later changes to the caller's list do not show until a new adapter
        // is made; a null list throws here.
        this.users.addAll(users);
        this.listener = listener;
    }

    @Override
    public int getCount(){
        return users.size();
    }

    @Override
    public Object getItem(int index){

        return users.get(index);
    }

    @Override
    public long getItemId(int index){

        return index;
    }

    @Override
    public View getView(int index, View reusedView, ViewGroup parent){
        View view = reusedView;

        if (view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
        }

        DoorUser2 user = users.get(index);

        ImageView roleIconView = (ImageView) view.findViewById(R.id.door_user_mgt_waiting_authority);
        roleIconView.setImageResource(user.getRoleIcon());

        TextView phoneNumberView = (TextView) view.findViewById(R.id.door_user_mgt_waiting_phone_number_view);
        phoneNumberView.setText(user.getFullPhoneNumber());

        TextView periodView = (TextView) view.findViewById(R.id.door_user_mgt_waiting_period_view);
        periodView.setText(user.getPeriod());
        // INVISIBLE keeps the period's space in the layout, so guest and non-guest rows keep the
        // same height and alignment.
        periodView.setVisibility(user.isGuest() ? View.VISIBLE : View.INVISIBLE);

        ImageButton resendBtn = (ImageButton) view.findViewById(R.id.door_user_mgt_waiting_resend_btn);
        // The tag is reset on every bind because a recycled row may now stand for a different
        // index; onClick reads it back as the row index.
        resendBtn.setTag(index);
        resendBtn.setOnClickListener(this);

        ImageButton cancelBtn = (ImageButton) view.findViewById(R.id.door_user_mgt_waiting_cancel_btn);
        cancelBtn.setTag(index);
        cancelBtn.setOnClickListener(this);

        RelativeLayout backgroundLayout = view.findViewById(R.id.door_user_mgt_waiting_item_layout);
        // Alternates row colors by index: index 0 gives (0 + 1) % 2 = 1, so white; index 1 gives
        // 0, so the light grey; then it repeats.
        backgroundLayout.setBackgroundColor((index + 1) % 2 == 0 ? Color.parseColor("#ededed") : Color.WHITE);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The cast relies on getView having stored an Integer tag on both buttons; with no
            // listener, clicks are ignored.
            listener.onItemAction(view, (Integer) view.getTag());
        }
    }
}
