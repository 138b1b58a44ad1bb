/*
 * Shows a list of named options matched by numeric id, with the option to grey out items marked
 * disabled. The filter flag, off by default, decides whether the disabled state is shown: when it
 * is on, a disabled row gets its label and radio button disabled and a can't-use notice shown.
 * Items are copied into an internal list at construction. Clicks update the checked flags and the
 * linked radio buttons directly, with no notifyDataSetChanged, so other rows change only through
 * those links.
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

public class FilteredChoiceAdapter extends BaseAdapter {

    private int layoutId;
    private Context context;
    private List<FilteredChoiceItem> items;
    private boolean filterEnabled;

    public FilteredChoiceAdapter(Context context, int layoutId, List<FilteredChoiceItem> items) {
        super();

        this.context = context;
        this.layoutId = layoutId;
        this.items = new ArrayList<>();
        this.items.addAll( items );
        this.filterEnabled = false;
    }

    /**
     * Takes effect only when rows are next bound; this setter does not call notifyDataSetChanged.
     */
    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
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

        FilteredChoiceItem item = items.get( position );
        if( item != null ) {
            TextView itemNameView = (TextView)convertView.findViewById( R.id.item_view );
            itemNameView.setText( item.getName() );

            RadioButton itemRadioBtn = (RadioButton)convertView.findViewById( R.id.item_radio_btn );
            itemRadioBtn.setChecked( item.isChecked() );

            // The tag carries the item, so the click handler can find the item behind the clicked
            // button.
            itemRadioBtn.setTag(item);
            item.setRadioButton(itemRadioBtn);

            itemRadioBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilteredChoiceItem selectedItem = (FilteredChoiceItem)v.getTag();
                    for( FilteredChoiceItem item : items ) {
                        // Ids compare by value with ==, so every item with the clicked id is
                        // checked.
                        if( item.getId() == selectedItem.getId() ) {
                            item.setChecked( true );
                        }
                        else {
                            item.setChecked( false );
                        }
                    }
                    selectedItem.setChecked( true );
                }
            });

            TextView canNotUseView = (TextView)convertView.findViewById( R.id.widget_large_can_not_use );
            // Hidden first so a recycled row does not keep the notice from an earlier item; it is
            // shown again below only for a disabled item with the filter on.
            canNotUseView.setVisibility( View.GONE );

            // The enabled state is set on every branch because a recycled row may arrive disabled.
            if( filterEnabled ) {
                if(item.isDisabled()) {
                    itemNameView.setEnabled(false);
                    itemRadioBtn.setEnabled(false);
                    canNotUseView.setVisibility( View.VISIBLE );
                }
                else {
                    itemNameView.setEnabled(true);
                    itemRadioBtn.setEnabled(true);
                }
            }
            else {
                itemNameView.setEnabled(true);
                itemRadioBtn.setEnabled(true);
            }
        }

        return convertView;
    }
}
