/*
 * Lists users with photo, name, account, authority icon and a radio button, so that a user can be
 * selected by id. The adapter holds the caller's list, not a copy. A selection is written into the
 * UserItem flags and pushed to the linked radio buttons. The row background follows the checked
 * flag but changes only when the row is next bound, since the click does not call
 * notifyDataSetChanged.
 */
package com.quavolio.evsato.door;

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

import com.quavolio.evsato.etc.CircularImageView;
import com.quavolio.unicor.R;

import java.util.List;

public class UserAdapter extends BaseAdapter {

    private int layoutId;
    private Context context;
    private List<UserItem> items;

    public UserAdapter(Context context, int layoutId, List<UserItem> items) {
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
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.layoutId, parent, false);
        }

        final UserItem item = items.get( position );
        if( item != null ) {

            CircularImageView photoView = (CircularImageView) convertView.findViewById( R.id.door_nfc_user_photo_img );
            // A user without a photo gets the default picture. It is set explicitly so a recycled
            // row does not keep the previous user's photo.
            if( item.getPhoto() != null ) {
                photoView.setImageBitmap( item.getPhoto() );
            }
            else {
                photoView.setImageResource( R.drawable.door_access_history_def_photo );
            }

            TextView nameView = (TextView)convertView.findViewById( R.id.door_nfc_user_name_view );
            nameView.setText( item.getName() );

            TextView accountView = (TextView)convertView.findViewById( R.id.door_nfc_user_account_view );
            accountView.setText( item.getAccount() );

            ImageView authorityView = (ImageView)convertView.findViewById( R.id.door_nfc_user_authority );
            // Admin and member each have their own icon; every other authority gets the guest
            // icon.
            authorityView.setImageResource( item.getAuthorityIconSmall() );

            final RadioButton itemRadioBtn = (RadioButton)convertView.findViewById( R.id.item_radio_btn );
            itemRadioBtn.setChecked( item.isChecked() );

            // The tag lets the click handler find the user behind the clicked button.
            itemRadioBtn.setTag(item);
            item.setRadioButton(itemRadioBtn);

            itemRadioBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserItem selectedItem = (UserItem)v.getTag();
                    for( UserItem item : items ) {
                        // Matched by id with ==, so each item with that id is checked.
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

            RelativeLayout userItemLayout = (RelativeLayout) convertView.findViewById( R.id.door_nfc_user_item_layout );
            // Checked rows get the #ededed tint and others white, decided from the flag at bind
            // time.
            userItemLayout.setBackgroundColor(item.isChecked() ? Color.parseColor("#ededed") : Color.WHITE);
        }

        return convertView;
    }
}
