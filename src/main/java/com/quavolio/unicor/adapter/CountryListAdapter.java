/*
 * Shows countries with name, local number and radio button, and lets the list be narrowed through
 * a Filter. allItems holds the copied full list, while shownItems is what getCount, getItem and
 * getView read. shownItems starts as that same list and is replaced by
 * CountryFilter.publishResults. Selection is kept by name: a click clears every other name across
 * allItems and checks matching entries among the shown ones. getFilter builds one CountryFilter on
 * first use and reuses it afterwards.
 */
package com.quavolio.unicor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private int layoutId;
    private List<CountryListItem> shownItems;
    private List<CountryListItem> allItems;
    private Filter filter;

    public CountryListAdapter(Context context, int layoutId, List<CountryListItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.allItems = new ArrayList<CountryListItem>();
        this.allItems.addAll(items);
        // shownItems starts out as the same list object as allItems, not a copy; an empty or null
        // constraint restores this sharing.
        this.shownItems = allItems;
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily once and then reused.
        if (filter == null) {
            filter = new CountryFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutId, parent, false);
        }

        CountryListItem item = shownItems.get(position);
        if (item != null) {
            ((TextView)convertView.findViewById(R.id.item_view_01)).setText(item.getName());
            ((TextView)convertView.findViewById(R.id.item_view_02)).setText(String.format("(%s)", item.getLocalNum()));

            RadioButton radio = (RadioButton) convertView.findViewById(R.id.item_radio_btn);
            radio.setChecked(item.getChecked());
            radio.setTag(item);

            // Links the item to this row's button so setChecked on the item updates what is on
            // screen.
            item.setRadioButton(radio);

            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matches the selection by name. All items are cleared, so items hidden by
                    // the filter are unchecked too.
                    CountryListItem radioButton = (CountryListItem) v.getTag();
                    for (CountryListItem compare: allItems) {
                        if (!compare.getName().equals(radioButton.getName())) {
                            compare.setChecked(false);
                        }
                    }
                    // Only entries in the current filtered view are checked; if several share the
                    // tapped name, all of them are.
                    for (CountryListItem compare: shownItems) {
                        if (compare.getName().equals(radioButton.getName())) {
                            compare.setChecked(true);
                        }
                    }
                }
            });
        }

        return convertView;
    }

    private class CountryFilter extends Filter {
        /**
         * Filter runs performFiltering off the UI thread and publishResults on it, so only
         * publishResults reassigns shownItems.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A non-empty constraint matches case-insensitively as a substring of the name, the
            // name code or the local number; for example, "ja" keeps an item named Japan through
            // its name.
            if ((constraint != null) && constraint.length() != 0) {
                List<CountryListItem> filteredItems = new ArrayList<CountryListItem>();
                for (CountryListItem item : allItems) {
                    if (item.getName().toUpperCase().contains(constraint.toString().toUpperCase())
                            || item.getNameCode().toUpperCase().contains(constraint.toString().toUpperCase())
                            || item.getLocalNum().toUpperCase().contains(constraint.toString().toUpperCase())){
                        filteredItems.add(item);
                    }
                    // Values and count are rewritten on each pass of the loop, so they end up
                    // holding the whole filtered list; if allItems is empty, values stays null.
                    filterResults.values = filteredItems;
                    filterResults.count = filteredItems.size();
                }
            } else {
                // A null or empty constraint returns allItems itself as the result.
                filterResults.values = allItems;
                filterResults.count = allItems.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When the result carries no list, the current shownItems stays in place.
            if (results.values != null) {
                shownItems = (List<CountryListItem>)results.values;
            }

            // A non-empty result triggers a redraw; zero matches call notifyDataSetInvalidated
            // instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
