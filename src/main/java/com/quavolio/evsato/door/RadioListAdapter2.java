/*
 * Turns a list of RestoreLockItem into rows that each show the item's name and a radio button, and
 * keeps the items' checked flags in step with those buttons. Each bound row tags its button with
 * its item and gives the item a reference to the button. A click walks the whole list, checking
 * each item whose name equals the clicked item's name and unchecking the rest; setChecked on each
 * item then updates its attached button.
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

public class RadioListAdapter2 extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private List<RestoreLockItem> items;

    public RadioListAdapter2(Context context, int layoutResId, List<RestoreLockItem> items) {

        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {

        return items.get(index);
    }

    @Override
    public long getItemId(int index) {

        return index;
    }

    @Override
    public View getView(int index, View reusedView, ViewGroup parent) {
        View view = reusedView;

        // Reuses the recycled row when the list offers one and inflates only when there is none;
        // attachToRoot is false because the list adds the row itself.
        if (view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
        }

        RestoreLockItem item = items.get(index);

        // A null item leaves the row exactly as inflated or recycled, so a reused row keeps
        // whatever text and button state it last showed.
        if (item != null) {
            TextView textItem = (TextView) view.findViewById(R.id.item_view);
            textItem.setText(item.getName());

            RadioButton button = (RadioButton) view.findViewById(R.id.item_radio_btn);
            button.setChecked(item.isChecked());
            button.setTag(item);
            // Lets a later setChecked on this item update this button directly, which is how the
            // click loop refreshes visible rows.
            item.setRadioButton(button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads the item from the tag, not from index, so the handler always acts on
                    // the item bound to this button at its latest getView.
                    RestoreLockItem item = (RestoreLockItem) view.getTag();

                    // Matching is by name, so two items with the same name are checked together.
                    for(RestoreLockItem tempItem : items) {
                        if (tempItem.getName().equals(item.getName())) {
                            tempItem.setChecked(true);
                        }
                        else {
                            tempItem.setChecked(false);
                        }
                    }
                    ((RadioButton) view).setChecked(true);

                }
            });

            TextView notUseTextItem = (TextView) view.findViewById(R.id.widget_large_can_not_use);
            // Hidden on every bound row, whatever the item holds.
            notUseTextItem.setVisibility(View.GONE);
        }

        return view;
    }
}
