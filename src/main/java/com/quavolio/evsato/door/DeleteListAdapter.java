/*
 * Lists DeletableItem names, each row with a delete button, and passes the item whose button was
 * tapped to an OnDeleteListener. Each bind stores the row's item as the button's tag, so the click
 * handler reports the item the button was last bound to. The adapter itself removes nothing from
 * its list.
 */
package com.quavolio.evsato.door;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteListAdapter extends BaseAdapter {

    private Context context;
    private List<DeletableItem> items;
    private int layoutRes;
    private OnDeleteListener listener;

    public DeleteListAdapter(Context context, int layoutRes, List<DeletableItem> items, OnDeleteListener listener){
        this.context = context;
        this.layoutRes = layoutRes;

        // Copies the initial list, whereas setItems keeps the caller's list itself.
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.listener = listener;
    }

    public void setItems(List<DeletableItem> items) {
        this.items = items;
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
        // Positions serve as row ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutRes, parent, false);
        }

        DeletableItem item = items.get(position);
        if(item != null){
            TextView textView = convertView.findViewById(R.id.item_view);
            textView.setText(item.getName());

            Button btn = convertView.findViewById(R.id.item_delete_btn);
            btn.setTag(item);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeletableItem item = (DeletableItem)v.getTag();

                    // Without a listener, a tap does nothing.
                    if(listener != null){
                        listener.onDelete(item);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Callback that receives the item whose delete button was tapped.
     */
    public interface OnDeleteListener {
        public void onDelete(DeletableItem item);
    }
}
