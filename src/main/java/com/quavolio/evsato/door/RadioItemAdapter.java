/*
 * Lists RadioItem2 entries as single-choice rows, working on a copy of the given list. getView
 * links each item and its row's RadioButton both ways: through the button's tag and through
 * setRadioButton. A click can then find its item, and each item's setChecked updates its own
 * button. A click clears every item and then checks the tapped one.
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

public class RadioItemAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<RadioItem2> items;

    public RadioItemAdapter(Context context, int layoutId, List<RadioItem2> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = new ArrayList<RadioItem2>();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(layoutId, parent, false);
        }else {
            view = convertView;
        }

        RadioItem2 item = this.items.get(position);
        if(item != null) {
            TextView titleView = (TextView) view.findViewById(R.id.item_view_title);
            // The title view is blanked on each bind, so a recycled row shows no leftover title.
            titleView.setText("");
            TextView textView = (TextView)view.findViewById(R.id.item_view);
            textView.setText(item.getLabel());
            RadioButton radioButton = (RadioButton)view.findViewById(R.id.item_radio_btn);
            // The button takes the stored flag before it is linked, so a recycled button does not
            // keep the previous item's state.
            radioButton.setChecked(item.isChecked());
            radioButton.setTag(item);
            item.setRadioButton(radioButton);
            // With exactly one item, that item is checked on every bind, so a lone option is
            // always selected.
            if(items.size() == 1) {
                item.setChecked(true);
            }
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking every item first and then checking the tag's item leaves at most
                    // one checked. Other rows' buttons are reached through each item's bound
                    // RadioButton.
                    for(RadioItem2 rItem : items){
                        rItem.setChecked(false);
                    }
                    RadioItem2 newItem = (RadioItem2) v.getTag();
                    newItem.setChecked(true);
                }
            });
        }

        return view;
    }
}
