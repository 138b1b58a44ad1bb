/*
 * Feeds a list view of doors as check boxes labelled with each door's name, and any number of
 * doors can be selected. Each row's CheckBox is tagged with its item and linked back to it. A
 * click copies the box's new state into the item, so the items always hold the current selection.
 * A single-entry list is checked automatically when it is drawn.
 */
package com.quavolio.unicor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class BridgeDoorChoiceAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<BridgeDoorChoiceItem> items;

    public BridgeDoorChoiceAdapter(Context context, int layoutId, List<BridgeDoorChoiceItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = new ArrayList<BridgeDoorChoiceItem>();
        // Copies the given items into the adapter's own list.
        this.items.addAll(items);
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
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutId, parent, false);
        }

        BridgeDoorChoiceItem item = items.get(position);
        if (item != null) {

            CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.item_check_btn);
            checkbox.setText(item.getDoorName());
            checkbox.setChecked(item.getChecked());

            checkbox.setTag(item);
            item.setCheckButton(checkbox);

            // With only one door, that door is checked, and its just-linked box is updated too.
            if (items.size() == 1) {
                item.setChecked(true);
            }
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The box has already toggled itself by the time onClick runs, so the item
                    // takes on the box's state rather than flipping on its own.
                    BridgeDoorChoiceItem checkBox = (BridgeDoorChoiceItem) view.getTag();
                    checkBox.setChecked(((CheckBox) view).isChecked());
                }
            });
        }

        return convertView;
    }
}
