/*
 * Shows CheckItem entries as check boxes labelled with each item's name and keeps each item's
 * checked flag in step with the user's taps. Each bind ties the row's check box to its item in two
 * ways: as the view tag, which the click handler uses to find the item, and through
 * CheckItem.setCheckBox, which takes effect when code changes the flag. The constructor copies the
 * list.
 */
package com.quavolio.evsato.door;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class CheckListAdapter extends BaseAdapter {

    private Context context;
    private List<CheckItem> items;
    private int layoutRes;

    public CheckListAdapter(Context context, int layoutRes, List<CheckItem> items){
        this.context = context;
        this.layoutRes = layoutRes;

        this.items = new ArrayList<>();
        // Copies the caller's list. Later additions or removals by the caller do not reach this
        // adapter.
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
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutRes, parent, false);
        }

        final CheckItem item = items.get(position);
        if(item != null){
            CheckBox checkBox = convertView.findViewById(R.id.item_check_btn);
            checkBox.setText(item.getName());
            checkBox.setChecked(item.isChecked());
            checkBox.setTag(item);

            item.setCheckBox(checkBox);

            // A list of exactly one entry has that entry checked on every bind of its row.
            if(items.size() == 1) {
                item.setChecked(true);
            }

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time the click arrives, the box has already toggled. Its new state is
                    // copied into the item, and setChecked then applies the same state back to the
                    // box.
                    CheckItem checkItem = (CheckItem)v.getTag();
                    CheckBox box = (CheckBox) v;

                    checkItem.setChecked(box.isChecked());
                }
            });
        }

        return convertView;
    }
}
