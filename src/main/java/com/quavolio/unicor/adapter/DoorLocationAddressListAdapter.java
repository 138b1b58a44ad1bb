/*
 * Shows address strings as single-choice rows. getView binds each row's text and radio button and
 * links each item with its button through the tag and setRadioButton. A click checks every item
 * whose address equals the clicked one, unchecks the rest, and rebinds the visible rows.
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

public class DoorLocationAddressListAdapter extends BaseAdapter {
    private Context context = null;
    private int layoutId = 0;
    private List<DoorLocationAddressListItem> items = null;

    public DoorLocationAddressListAdapter(Context context, int layoutId, List<DoorLocationAddressListItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = new ArrayList<>();
        // Only the list is copied; the item objects are shared, so the checked flags the adapter
        // changes can be seen through the caller's items.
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
        View view = convertView;

        if ( view == null ) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutId, parent, false);
        }

        DoorLocationAddressListItem item = items.get(position);

        if( item != null ) {
            TextView nameTxt = view.findViewById(R.id.item_view);
            nameTxt.setText(item.getmAddress());

            RadioButton radioButton = view.findViewById(R.id.item_radio_btn);
            radioButton.setChecked(item.getChecked());
            radioButton.setTag(item);
            item.setRadioButton(radioButton);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoorLocationAddressListItem addrItem = (DoorLocationAddressListItem) v.getTag();

                    for(DoorLocationAddressListItem it : items) {
                        // Matching is by address text rather than by object, so two items with the
                        // same address are checked together.
                        if( it.getmAddress().equals(addrItem.getmAddress()) ) {
                            it.setChecked(true);
                        } else {
                            it.setChecked(false);
                        }
                    }
                    // Rebinding makes each visible button read its checked state from the item it
                    // now shows.
                    notifyDataSetChanged();
                }
            });
        }

        return view;
    }
}
