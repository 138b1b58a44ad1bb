/*
 * Shows TempUser rows in a ListView-style widget, each with name, auth code, validity range and
 * edit and delete buttons, on alternating backgrounds. The adapter itself is the click listener
 * for both buttons in every row. Each button carries its row position as a tag, and a click passes
 * the clicked view and that position to the DoorUserRecyclerAdapter.OnItemClickListener given at
 * construction. The constructor copies the item list.
 */
package com.quavolio.evsato.door;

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

public class TempUserAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<TempUser> items = new ArrayList<>();
    private int layoutRes;
    private DoorUserRecyclerAdapter.OnItemClickListener listener;

    public TempUserAdapter(Context context, int layoutRes, List<TempUser> items, DoorUserRecyclerAdapter.OnItemClickListener listener, long milliseconds){
        this.context = context;
        this.layoutRes = layoutRes;

        this.items.addAll(items);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutRes, parent, false);
        }

        TempUser item = items.get(position);
        if(item != null){

            TextView nameView = convertView.findViewById(R.id.door_user_mgt_temp_user_name_view);
            nameView.setText(item.getName());

            TextView authCodeView = convertView.findViewById(R.id.door_user_mgt_temp_user_auth_code_view);
            authCodeView.setText(item.getAuthCode());

            TextView accountView = convertView.findViewById(R.id.door_user_mgt_temp_user_account_view);

            // Joins the formatted start and end of the window with " ~ ".
            String account = item.getStartText() + " ~ " + item.getEndText();
            accountView.setText(account);

            ImageButton editBtn = convertView.findViewById(R.id.door_user_mgt_temp_user_edit_btn);
            // The tag is the bound position, boxed as an Integer, and onClick unboxes it. A
            // recycled row has its tag rewritten here.
            editBtn.setTag(position);
            editBtn.setOnClickListener(this);

            ImageButton deleteBtn = convertView.findViewById(R.id.door_user_mgt_temp_user_delete_btn);
            deleteBtn.setTag(position);
            deleteBtn.setOnClickListener(this);

            RelativeLayout itemLayout = convertView.findViewById(R.id.door_user_mgt_temp_user_item_layout);

            // Even positions get white and odd positions get #ededed. Position 2 gives 3%2 = 1, so
            // white.
            int backgroundId = (position + 1) % 2 == 0 ? Color.parseColor("#ededed") : Color.WHITE;
            itemLayout.setBackgroundColor(backgroundId);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Both buttons route here, and a tap does nothing without a listener. Edit and delete
        // report the same position and differ only in the view passed.
        if(listener != null){
            listener.onItemClick(v, (int)v.getTag());
        }
    }

    public interface OnTempUserActionListener {
        public void onAction(View view, int position);
    }
}
