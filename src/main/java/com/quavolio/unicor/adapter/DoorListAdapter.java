/*
 * Shows doors as single-choice rows and can grey out doors marked restrictive. getView binds each
 * row's name and radio button, links the item to its button, and sets the enabled state and the
 * notice from the flag set through setRestrictionUi. A click checks every item with the clicked
 * door id and unchecks the rest through the items' own setChecked, which also moves any bound
 * buttons.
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

public class DoorListAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<DoorListItem> items;

    /**
     * Read only while binding, so a change shows on rows bound after it.
     */
    private boolean restrictionEnabled;

    public DoorListAdapter(Context context, int layoutId, List<DoorListItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        // The constructor copies the caller's items into its own list, so items added to or
        // removed from the caller's list later are not seen.
        this.items = new ArrayList<>();
        this.items.addAll(items);

        this.restrictionEnabled = false;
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

        DoorListItem item = items.get(position);

        if( item != null ) {
            TextView nameTxt = view.findViewById(R.id.item_view);
            nameTxt.setText(item.getDoorName());

            RadioButton radioButton = view.findViewById(R.id.item_radio_btn);
            radioButton.setChecked(item.getChecked());
            radioButton.setTag(item);
            item.setRadioButton(radioButton);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoorListItem doorItem = (DoorListItem) v.getTag();

                    for(DoorListItem it : items) {
                        // Doors are matched by numeric id, so two items with the same id are both
                        // checked.
                        if( it.getDoorId() == doorItem.getDoorId() ) {
                            it.setChecked(true);
                        } else {
                            it.setChecked(false);
                        }
                    }
                    ((RadioButton) v).setChecked(true);
                }
            });

            final TextView widget_large_can_not_use = view.findViewById(R.id.widget_large_can_not_use);
            // Hidden first on every bind, so a reused row that showed the notice for a restrictive
            // door does not keep it.
            widget_large_can_not_use.setVisibility(View.GONE);

            // When restriction is off, the name and button are enabled again, so a recycled row
            // does not stay disabled.
            if( restrictionEnabled ) {
                // A restrictive door becomes unselectable only while restriction is on; the same
                // item is enabled again when it is off.
                if( item.isRestrictive() ) {
                    nameTxt.setEnabled(false);
                    radioButton.setEnabled(false);
                    widget_large_can_not_use.setVisibility(View.VISIBLE);
                } else {
                    nameTxt.setEnabled(true);
                    radioButton.setEnabled(true);
                }
            } else {
                nameTxt.setEnabled(true);
                radioButton.setEnabled(true);
            }
        }

        return view;
    }

    /**
     * Only stores the flag; rows already shown keep their state until they are bound again.
     */
    public void setRestrictionUi(boolean enabled) {
        this.restrictionEnabled = enabled;
    }
}
