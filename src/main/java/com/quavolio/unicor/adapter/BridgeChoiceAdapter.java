/*
 * Feeds a list view of bridge entries and keeps a single one selected. Each row shows a fixed
 * serial-number title, the item's serial number and a radio button. Each row's RadioButton is tied
 * to its BridgeChoiceItem in two ways: through the view tag and through the item's stored button
 * reference. BridgeChoiceItem.setChecked therefore also updates the button it was last drawn with.
 * A click clears every item and checks the tapped one, and a list of exactly one item gets checked
 * when its row is drawn.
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

import java.util.ArrayList;
import java.util.List;

public class BridgeChoiceAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<BridgeChoiceItem> items;

    public BridgeChoiceAdapter(Context context, int layoutId, List<BridgeChoiceItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        // The caller's entries are copied into a new list, so later changes to the passed list
        // don't reach the adapter; addItem appends to this copy.
        this.items = new ArrayList<BridgeChoiceItem>();
        this.items.addAll(items);
    }

    public void addItem(BridgeChoiceItem item) {
        this.items.add(item);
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
        // The position doubles as the id, so an id follows the slot rather than the item when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list hands over no recycled view; a recycled row keeps
        // its old tag and listener until they are overwritten below.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutId, parent, false);
        }

        BridgeChoiceItem item = items.get(position);
        if (item != null) {
            String title = context.getResources().getString(R.string.bridge_information_serial_title);
            ((TextView)convertView.findViewById(R.id.item_view_title)).setText(title);
            ((TextView)convertView.findViewById(R.id.item_view)).setText(item.getSerialNo());

            // The button first shows the item's stored state; the tag lets the click handler find
            // the item at click time instead of capturing a position.
            RadioButton checkbox = (RadioButton) convertView.findViewById(R.id.item_radio_btn);
            checkbox.setChecked(item.isChecked());

            checkbox.setTag(item);
            item.setRadioButton(checkbox);

            // A lone entry is selected automatically, which also checks the button that was just
            // linked to it.
            if (items.size() == 1) {
                item.setChecked(true);
            }
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every item is unchecked, including those whose rows are off screen, before
                    // the tapped one is checked, so at most one stays selected.
                    for (BridgeChoiceItem compare: items) {
                        compare.setChecked(false);
                    }
                    BridgeChoiceItem checkBox = (BridgeChoiceItem) view.getTag();
                    checkBox.setChecked(true);
                }
            });
        }

        return convertView;
    }

    /**
     * Replaces the list reference itself rather than copying it as the constructor does; nothing
     * here calls notifyDataSetChanged.
     */
    public void setItems(List<BridgeChoiceItem> items) {
        this.items = items;
    }
}
