/*
 * Shows a list of text options, each row with a label and a radio button, where a click checks the
 * matching option and unchecks the rest. The given items are copied into the adapter's own list,
 * so later changes to the caller's list are not seen. Each ChoiceItem is linked to the radio
 * button now showing it, so setChecked also updates the widget. After each click,
 * notifyDataSetChanged makes the visible rows rebind from the items' flags.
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

public class ChoiceAdapter extends BaseAdapter {

    private int layoutId;
    private Context context;
    private List<ChoiceItem> items;

    public ChoiceAdapter(Context context, int layoutId, List<ChoiceItem> items) {
        super();

        this.context = context;
        this.layoutId = layoutId;
        this.items = new ArrayList<>();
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
            convertView = inflater.inflate(this.layoutId, parent, false);
        }

        ChoiceItem item = items.get( position );
        if( item != null ) {
            TextView itemNameView = (TextView)convertView.findViewById( R.id.item_view );
            itemNameView.setText( item.getText() );

            RadioButton itemRadioBtn = (RadioButton)convertView.findViewById( R.id.item_radio_btn );
            itemRadioBtn.setChecked( item.isChecked() );

            // The tag carries the item, so the shared click handler can tell which item the
            // clicked button belongs to.
            itemRadioBtn.setTag(item);
            item.setRadioButton(itemRadioBtn);

            itemRadioBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChoiceItem selectedItem = (ChoiceItem)v.getTag();
                    for( ChoiceItem item : items ) {
                        // Items are matched by text, not identity, so two items with the same text
                        // would both end up checked.
                        if( item.getText().equals( selectedItem.getText() ) ) {
                            item.setChecked( true );
                        }
                        else {
                            item.setChecked( false );
                        }
                    }
                    // Rebinding redraws every visible row from the updated flags.
                    ChoiceAdapter.this.notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }
}
