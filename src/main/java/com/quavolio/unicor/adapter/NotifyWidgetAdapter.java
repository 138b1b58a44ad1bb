/*
 * Shows notification widget choices as single-choice rows, each with a name and a radio button.
 * getView reuses or inflates a row and ties each item to its button through the tag and
 * setRadioButton. A click checks every item whose name equals the clicked item's name, unchecks
 * the rest, and rebinds. The list is held by reference, so the adapter flips checked flags on the
 * caller's items directly.
 */
package com.quavolio.unicor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavolio.unicor.R;

import java.util.List;

public class NotifyWidgetAdapter extends BaseAdapter {
    private Context context = null;
    private int layoutId = 0;
    private List<NotifyWidgetItem> items = null;

    public NotifyWidgetAdapter(Context context, int layoutId, List<NotifyWidgetItem> items) {
        this.context = context;
        this.layoutId = layoutId;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if( view == null ) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutId, parent, false);
        }

        NotifyWidgetItem item = items.get(position);

        if( item != null) {

            TextView widget_large_can_not_use = view.findViewById(R.id.widget_large_can_not_use);
            // This list never shows the restriction notice, so it is hidden on every bind.
            widget_large_can_not_use.setVisibility(View.GONE);

            TextView nameTxt = view.findViewById(R.id.item_view);
            nameTxt.setText(item.getName());

            RadioButton radioButton = view.findViewById(R.id.item_radio_btn);
            // Reads the state from the item, so a reused row shows this item's state and not the
            // previous one's.
            radioButton.setChecked(item.isChecked());
            radioButton.setTag(item);
            item.setRadioButton(radioButton);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotifyWidgetItem clickItem = (NotifyWidgetItem) v.getTag();

                    for(NotifyWidgetItem it : items) {
                        // Selection is matched by name, so items that share a name are checked
                        // together.
                        if( it.getName().equals(clickItem.getName()) ) {
                            it.setChecked(true);
                        } else {
                            it.setChecked(false);
                        }
                    }
                    // Rebind visible rows so each button shows its current item's state.
                    notifyDataSetChanged();
                }
            });
        }

        return view;
    }
}
