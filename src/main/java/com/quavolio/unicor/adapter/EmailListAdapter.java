/*
 * Shows email addresses as single-choice rows. getView binds each row's text and radio button, and
 * a click marks every item with the clicked email as checked and the rest unchecked. No rebind
 * follows a click: the display changes because each item's setChecked also sets the button bound
 * to it. For that reason each item must point only at the button that currently shows it.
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

public class EmailListAdapter extends BaseAdapter {
    private Context context = null;
    private int layoutId = 0;
    private List<EmailListItem> items = new ArrayList<>();

    public EmailListAdapter(Context context, int layoutId, List<EmailListItem> items) {
        this.context = context;
        this.layoutId = layoutId;
        // Only the references are copied into the field's own list, so the items and their checked
        // flags are shared with the caller.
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

        EmailListItem emailItem = items.get(position);

        if( emailItem != null ) {
            TextView emailTxt = view.findViewById(R.id.item_view);
            emailTxt.setText(emailItem.getEmail());

            RadioButton radioButton = view.findViewById(R.id.item_radio_btn);
            // A recycled button may still be bound to the item it showed before; unbind it.
            Object previous = radioButton.getTag();
            if( previous instanceof EmailListItem && previous != emailItem ) {
                ((EmailListItem) previous).setRadioButton(null);
            }
            radioButton.setChecked(emailItem.getChecked());
            radioButton.setTag(emailItem);
            // After this the button and the item point at each other, which the click loop relies
            // on through setChecked.
            emailItem.setRadioButton(radioButton);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmailListItem clickItem = (EmailListItem) v.getTag();

                    for(EmailListItem it : items) {
                        // Emails are compared with equals, so items with the same address are
                        // checked together.
                        if( it.getEmail().equals(clickItem.getEmail()) ) {
                            it.setChecked(true);
                        } else {
                            it.setChecked(false);
                        }
                    }
                }
            });
        }

        return view;
    }
}
