/*
 * Shows a list of named items with a radio button per row; a click checks every item with the
 * clicked name and unchecks the others. Items are copied into the adapter's own list. The click
 * does not call notifyDataSetChanged; it relies on each item's link to its radio button to update
 * the visible rows. For that reason, getView keeps those links correct when a row is recycled for
 * a different item.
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

public class SimpleChoiceAdapter extends BaseAdapter {

    private Context context;
    private int layoutId;
    private List<SimpleChoiceItem> items = new ArrayList<>();

    public SimpleChoiceAdapter(Context context, int layoutId, List<SimpleChoiceItem> items) {
        super();

        this.context = context;
        this.layoutId = layoutId;
        this.items.addAll( items );
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get( position );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if( convertView == null ) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( layoutId, parent, false);
        }

        SimpleChoiceItem item = items.get( position );
        if( item != null ) {
            TextView itemNameView = (TextView)convertView.findViewById( R.id.item_view );
            itemNameView.setText( item.getName() );

            RadioButton itemRadioBtn = (RadioButton)convertView.findViewById( R.id.item_radio_btn );
            itemRadioBtn.setChecked( item.isChecked() );

            // A recycled button still carries the item it last showed. That item's link is dropped
            // so later setChecked calls on it cannot change a button now showing another row. For
            // example, row A scrolls off and its view is reused for row F, so A's link is cleared
            // and F takes the button.
            Object previousItem = itemRadioBtn.getTag();
            if( previousItem instanceof SimpleChoiceItem && previousItem != item ) {
                ((SimpleChoiceItem)previousItem).setRadioButton(null);
            }
            itemRadioBtn.setTag(item);
            item.setRadioButton(itemRadioBtn);

            itemRadioBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleChoiceItem checkedItem = (SimpleChoiceItem)v.getTag();
                    for( SimpleChoiceItem item : items ) {
                        // Matching by name means every item with an equal name is checked.
                        if( item.getName().equals(checkedItem.getName())) {
                            item.setChecked( true );
                        }
                        else {
                            item.setChecked( false );
                        }
                    }
                }
            });
        }

        return convertView;
    }
}
