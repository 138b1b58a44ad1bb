/*
 * Shows a list of BridgeItem serials, each with a fixed title and a radio button. Every bind
 * stores the row's radio button in its item, so later BridgeItem.setSelected calls update that
 * button. A click clears the flag on every item and then sets it on the item tagged on the clicked
 * button, leaving exactly that item selected. A list of exactly one item selects it each time its
 * row is bound.
 */
package com.quavolio.evsato.door;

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

public class BridgeSelectAdapter extends BaseAdapter {

    private Context context;
    private int layoutRes;
    private java.util.List<BridgeItem> bridges;

    public BridgeSelectAdapter(Context context, int layoutRes, java.util.List<BridgeItem> bridges){
        this.context = context;
        this.layoutRes = layoutRes;

        // Copies the caller's list, so addBridge changes only this adapter's copy until setBridges
        // replaces it.
        this.bridges = new ArrayList<>();
        this.bridges.addAll(bridges);
    }

    public void addBridge(BridgeItem bridge){
        this.bridges.add(bridge);
    }

    /**
     * Uses the given list itself rather than a copy.
     */
    public void setBridges(List<BridgeItem> bridges){
        this.bridges = bridges;
    }

    @Override
    public int getCount() {
        return bridges.size();
    }

    @Override
    public Object getItem(int position) {
        return bridges.get(position);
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

        final BridgeItem bridge = bridges.get(position);
        if(bridge != null){
            String title = context.getResources().getString(R.string.bridge_information_serial_title);

            TextView titleView = convertView.findViewById(R.id.item_view_title);
            titleView.setText(title);

            TextView textView = convertView.findViewById(R.id.item_view);
            textView.setText(bridge.getSerial());

            RadioButton radioButton = convertView.findViewById(R.id.item_radio_btn);
            // The button is set from the item's flag before the item takes the button, so a
            // recycled button first shows this item's state.
            radioButton.setChecked(bridge.isSelected());
            radioButton.setTag(bridge);

            bridge.setRadioButton(radioButton);

            // With one item there is nothing to choose. It is marked selected, which also checks
            // its button through the reference just stored.
            if(bridges.size() == 1){
                bridge.setSelected(true);
            }

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every item before setting the tapped one leaves a single selected
                    // flag. Each setSelected(false) also unchecks that item's bound button.
                    for(BridgeItem item : bridges){
                        item.setSelected(false);
                    }
                    BridgeItem item = (BridgeItem)v.getTag();
                    item.setSelected(true);

                }
            });
        }

        return convertView;
    }
}
