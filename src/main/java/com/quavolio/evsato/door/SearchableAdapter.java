/*
 * Shows a searchable single-choice list of CountryEntry rows, each with a name, the dial code in
 * parentheses and a radio button. items is a private copy of the given list, and filteredItems is
 * what the list shows; both start as the same list. getFilter returns one NameFilter, created when
 * first needed. Its performFiltering builds the matching subset, and its publishResults swaps that
 * subset into filteredItems and notifies the view. The checked state lives on the entries in
 * items, so it carries across filtering.
 */
package com.quavolio.evsato.door;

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

public class SearchableAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private int layoutId;
    private List<CountryEntry> items;
    private List<CountryEntry> filteredItems;
    private Filter filter;

    public SearchableAdapter(Context context, int layoutId, List<CountryEntry> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = new ArrayList<CountryEntry>();
        this.items.addAll(items);
        // This shares the list rather than copying it, so with no filter applied the shown rows
        // are exactly items.
        filteredItems = this.items;
    }

    @Override
    public int getCount() {
        // Count, item and view lookups all use filteredItems, so positions refer to the current
        // filtered list, not to items.
        return this.filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(layoutId, parent, false);
        }else {
            view = convertView;
        }

        CountryEntry item = this.filteredItems.get(position);
        if(item != null) {
            TextView textView = (TextView)view.findViewById(R.id.item_view_01);
            textView.setText(item.getName());
            TextView textView2 = (TextView)view.findViewById(R.id.item_view_02);
            // The dial code is wrapped in parentheses: a dial code "+1" shows as "(+1)".
            textView2.setText(String.format("(%s)", item.getDialCode()));
            RadioButton radioButton = (RadioButton)view.findViewById(R.id.item_radio_btn);
            radioButton.setChecked(item.isChecked());
            radioButton.setTag(item);
            item.setRadioButton(radioButton);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries are matched by name, not identity, so every shown entry with that
                    // name becomes checked. The full items list is updated, so entries filtered
                    // out are unchecked too.
                    CountryEntry sItem = (CountryEntry)v.getTag();
                    for(CountryEntry ce : items){
                        if(ce.getName().equals(sItem.getName())){
                            ce.setChecked(true);
                        }else{
                            ce.setChecked(false);
                        }
                    }
                    ((RadioButton) v).setChecked(true);
                }
            });
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on the first request and reused afterwards, so every caller shares
        // one filter instance.
        if(this.filter == null){
            this.filter = new NameFilter();
        }
        return this.filter;
    }


    private class NameFilter extends Filter {
        /**
         * Runs on the Filter's worker thread, so it only reads items and builds a new list, and
         * never touches filteredItems.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = items;
                // Returns items itself, so clearing the search brings back the full list and its
                // count.
                results.count = items.size();
            }
            else {
                // We perform filtering operation
                List<CountryEntry> nItems = new ArrayList<CountryEntry>();

                for (CountryEntry ce : items){
                    // Matching is a case-insensitive substring test on name, code or dial code.
                    // The constraint "an" becomes "AN" and matches any entry whose upper-cased
                    // name, code or dial code contains it.
                    if (ce.getName().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                            ce.getCode().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                            ce.getDialCode().toUpperCase().contains(constraint.toString().toUpperCase()))
                        nItems.add(ce);
                    results.values = nItems;
                    results.count = nItems.size();
                }
            }
            return results;
        }

        /**
         * Runs on the main thread, so filteredItems is swapped only here. A null values leaves the
         * shown list as it was.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Now we have to inform the adapter about the new list filtered
            if (results.values != null)
                filteredItems = (List<CountryEntry>) results.values;
            // A positive count redraws the rows, while a zero count invalidates the data set
            // instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    }
}
