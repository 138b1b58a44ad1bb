/*
 * Shows a list of volume options, each row with a name and a radio button. The adapter holds the
 * caller's list itself, not a copy. A click checks each item whose name matches the clicked one,
 * unchecks the others, and calls notifyDataSetChanged so visible rows rebind from the flags. Every
 * row hides the can't-use notice, so the row layout must contain that view.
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

public class VolumeChoiceAdapter extends BaseAdapter {

    private int layoutId;
    private Context context;
    private List<VolumeChoiceItem> items;

    public VolumeChoiceAdapter(Context context, int layoutId, List<VolumeChoiceItem> items) {
        super();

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

        VolumeChoiceItem item = items.get( position );
        if( item != null ) {
            TextView itemNameView = (TextView)convertView.findViewById( R.id.item_view );
            itemNameView.setText( item.getName() );

            RadioButton itemRadioBtn = (RadioButton)convertView.findViewById( R.id.item_radio_btn );
            itemRadioBtn.setChecked( item.isChecked() );

            // The tag carries the item so the click handler can recover it from the button.
            itemRadioBtn.setTag(item);
            item.setRadioButton(itemRadioBtn);

            itemRadioBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VolumeChoiceItem selectedItem = (VolumeChoiceItem)v.getTag();
                    for( VolumeChoiceItem item : items ) {
                        // Matched by name, so items with equal names would all be checked.
                        if( item.getName().equals( selectedItem.getName() ) ) {
                            item.setChecked( true );
                        }
                        else {
                            item.setChecked( false );
                        }
                    }
                    VolumeChoiceAdapter.this.notifyDataSetChanged();
                }
            });

            TextView canNotUseView = (TextView)convertView.findViewById( R.id.widget_large_can_not_use );
            // Always hidden, so no volume option is ever shown as unusable, including on a
            // recycled row.
            canNotUseView.setVisibility( View.GONE );
        }

        return convertView;
    }
}
