/*
 * Shows users as single-choice rows with photo, name, account, role icon and radio button, and
 * highlights the checked row. getView reuses or inflates a row, fills it from the item at that
 * position, ties item and button together, and sets the row background from the item's checked
 * flag. A click checks each item whose user id matches the clicked one and unchecks the others
 * through setChecked, which also moves any bound buttons. The caller's list is held by reference,
 * so it is what the rows show.
 */
package com.quavolio.unicor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quavolio.unicor.R;
import com.quavolio.unicor.etc.CircularImageView;

import java.util.List;

public class DoorNfcUserListAdapter extends BaseAdapter {

    private Context context = null;
    private int layoutId = 0;
    private List<DoorNfcUserListItem> items = null;

    public DoorNfcUserListAdapter(Context context, int layoutId, List<DoorNfcUserListItem> items) {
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
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if( view == null ) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutId, parent, false);
        }

        DoorNfcUserListItem item = items.get(position);

        if( item != null ) {
            // The photo view is cast to CircularImageView; users with no bitmap get the default
            // photo, so a reused row does not keep the previous picture.
            AppCompatImageView profileImg = (CircularImageView) view.findViewById(R.id.door_nfc_user_photo_img);
            if(item.getProfile() != null) {
                profileImg.setImageBitmap( item.getProfile() );
            } else {
                profileImg.setImageResource(R.drawable.door_access_history_def_photo);
            }

            TextView nameTxt = view.findViewById(R.id.door_nfc_user_name_view);
            nameTxt.setText( item.getName() );

            TextView accountTxt = view.findViewById(R.id.door_nfc_user_account_view);
            accountTxt.setText( item.getAccount() );

            ImageView authImg = view.findViewById(R.id.door_nfc_user_authority);
            // The role icon comes from the item's authority, and the guest icon is used for any
            // role other than admin or member.
            authImg.setImageResource( item.getAuthorityResId() );

            RadioButton radioButton = view.findViewById(R.id.item_radio_btn);
            radioButton.setChecked(item.getChecked());
            radioButton.setTag(item);
            item.setRadioButton(radioButton);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoorNfcUserListItem clickItem = (DoorNfcUserListItem) v.getTag();

                    for(DoorNfcUserListItem it : items) {
                        // Users are matched by numeric id, so the selection follows the user
                        // rather than the row.
                        if( it.getUserId() == clickItem.getUserId() ) {
                            it.setChecked(true);
                        } else {
                            it.setChecked(false);
                        }
                    }
                    // An item from a recycled row may still hold this button and have cleared it.
                    ((RadioButton) v).setChecked(true);
                }
            });

            RelativeLayout rl = view.findViewById(R.id.door_nfc_user_item_layout);
            // Checked rows get a light grey background and others white; the color is set only
            // here, so it reflects the checked flag as it was when the row was last bound.
            rl.setBackgroundColor(item.getChecked() ? Color.parseColor("#ededed") : Color.WHITE);
        }

        return view;
    }
}
