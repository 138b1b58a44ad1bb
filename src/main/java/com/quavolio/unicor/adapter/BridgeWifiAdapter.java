/*
 * Lists Wi-Fi networks by SSID with radio buttons and keeps one selected. A click unchecks every
 * BridgeWifiItem and then checks the tapped one, and a lone network is checked when it is drawn.
 * The row's button and its item are linked both ways: through the tag and through the item's
 * stored RadioButton. The title line is always set to an empty string.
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

public class BridgeWifiAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<BridgeWifiItem> items;

    public BridgeWifiAdapter(Context context, int layoutId, List<BridgeWifiItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        // Copies the given networks into the adapter's own list.
        this.items = new ArrayList<BridgeWifiItem>();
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

        BridgeWifiItem item = items.get(position);
        if (item != null) {
            // The title is set to an empty string, so only the SSID line carries text.
            String title = "";
            ((TextView)convertView.findViewById(R.id.item_view_title)).setText(title);
            ((TextView)convertView.findViewById(R.id.item_view)).setText(item.getSsid());

            RadioButton checkbox = (RadioButton) convertView.findViewById(R.id.item_radio_btn);
            checkbox.setChecked(item.isChecked());

            checkbox.setTag(item);
            item.setRadioButton(checkbox);

            // A single network is chosen automatically, updating its linked button.
            if (items.size() == 1) {
                item.setChecked(true);
            }
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every network is cleared first, so the tapped one ends up the only checked
                    // item.
                    for (BridgeWifiItem compare: items) {
                        compare.setChecked(false);
                    }
                    BridgeWifiItem checkBox = (BridgeWifiItem) view.getTag();
                    checkBox.setChecked(true);
                }
            });
        }

        return convertView;
    }
}
