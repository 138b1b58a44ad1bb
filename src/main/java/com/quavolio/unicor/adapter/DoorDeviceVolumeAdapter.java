/*
 * Binds a list of named volume choices to single-choice rows, each with a label and a radio
 * button. getView reuses or inflates a row, copies the item's name and checked flag into it, and
 * links item and button both ways: the button's tag holds the item, and the item keeps the button.
 * A click finds the tagged item, checks only items whose name is equal to it, and rebinds the
 * list, so the items' checked flags hold the selection.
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

public class DoorDeviceVolumeAdapter extends BaseAdapter {
    private Context context = null;
    private int layoutId = 0;
    /**
     * The caller's list is kept by reference, so changes to it show in the rows after the next
     * rebind.
     */
    private List<DoorDeviceVolumeItem> items = null;

    public DoorDeviceVolumeAdapter(Context context, int layoutId, List<DoorDeviceVolumeItem> items) {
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

        // A null convertView means no row is free for reuse, so one is inflated without attaching
        // it to the parent.
        if( view == null ) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutId, parent, false);
        }

        DoorDeviceVolumeItem item = items.get(position);

        if( item != null) {
            TextView nameTxt = view.findViewById(R.id.item_view);
            nameTxt.setText(item.getName());

            RadioButton radioButton = view.findViewById(R.id.item_radio_btn);
            radioButton.setChecked(item.isChecked());
            radioButton.setTag(item);
            item.setRadioButton(radioButton);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoorDeviceVolumeItem clickItem = (DoorDeviceVolumeItem) v.getTag();

                    for(DoorDeviceVolumeItem it : items) {
                        // Matching is by name, so two items with the same name would both end up
                        // checked.
                        if( it.getName().equals(clickItem.getName()) ) {
                            it.setChecked(true);
                        } else {
                            it.setChecked(false);
                        }
                    }
                    // Rebinding makes each visible button read the checked flag of the item it now
                    // shows.
                    notifyDataSetChanged();
                }
            });

            TextView widget_large_can_not_use = view.findViewById(R.id.widget_large_can_not_use);
            // These rows never show the restriction notice, so it is hidden on every bind.
            widget_large_can_not_use.setVisibility(View.GONE);
        }

        return view;
    }
}
