/*
 * Shows RadioItem labels as single-choice rows in which tapping a button selects its item and
 * unselects the rest. This adapter keeps the caller's list itself, so selections made here are
 * visible in that list. Each bind stores the row's button on its item so the selection loop can
 * update every bound button.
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

import java.util.List;

public class RadioListAdapter extends BaseAdapter {

    private Context context;
    private List<RadioItem> items;
    private int layoutRes;

    public RadioListAdapter(Context context, int layoutRes, List<RadioItem> items){
        this.context = context;
        this.layoutRes = layoutRes;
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
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutRes, parent, false);
        }

        final RadioItem item = items.get(position);
        if(item != null){
            TextView widgetView = convertView.findViewById(R.id.widget_large_can_not_use);
            // The widget_large_can_not_use view is hidden for every item in this list.
            widgetView.setVisibility(View.GONE);

            TextView textView = convertView.findViewById(R.id.item_view);
            textView.setText(item.getLabel());

            RadioButton radioButton = convertView.findViewById(R.id.item_radio_btn);
            radioButton.setChecked(item.isSelected());
            radioButton.setTag(item);

            item.setRadioButton(radioButton);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioItem clickItem = (RadioItem)v.getTag();

                    for(RadioItem radioItem : items){
                        // Items are matched by label, not by identity, so every item with the
                        // tapped label becomes selected.
                        if(radioItem.getLabel().equals(clickItem.getLabel())){
                            radioItem.setSelected(true);
                        } else {
                            radioItem.setSelected(false);
                        }
                    }
                    ((RadioButton) v).setChecked(true);
                }
            });
        }

        return convertView;
    }
}
