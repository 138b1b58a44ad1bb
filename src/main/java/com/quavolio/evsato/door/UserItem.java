/*
 * Holds a user's id, name, account, optional photo bitmap and authority, plus a checked flag with
 * an optional link to the radio button showing it. The constructor turns an int code into the
 * authority through setAuthorityCode, and setAuthority can replace it directly. The authority then
 * decides which small or large drawable the two icon getters return.
 */
package com.quavolio.evsato.door;

import android.graphics.Bitmap;
import android.widget.RadioButton;

import com.quavolio.unicor.R;

public class UserItem {

    private long id;
    private String account;
    private String name;
    private Bitmap photo;

    /**
     * The constructor always assigns one of these, because setAuthorityCode sets a value on every
     * branch.
     */
    enum UserAuthority {
        ADMIN, MEMBER, GUEST
    }

    private UserAuthority authority;
    private RadioButton radioButton;
    private boolean checked;

    /**
     * The authority arrives as a code: for example, 1 maps to MEMBER, and 7, being unmapped, to
     * GUEST.
     */
    public UserItem(long id, String name, String account, Bitmap photo, int authority) {
        this.id = id;
        this.name = name;
        this.account = account;
        this.photo = photo;
        setAuthorityCode(authority);
    }

    public String getAccount() {
        return account;
    }

    public UserAuthority getAuthority() {
        return authority;
    }

    public int getAuthorityIconSmall() {
        switch (authority) {
            case ADMIN:     return R.drawable.door_user_mgt_ico_admin_20;
            case MEMBER:    return R.drawable.door_user_mgt_ico_member_20;
            // GUEST and any other value share the guest icon.
            default:        return R.drawable.door_user_mgt_ico_guest_20;
        }
    }

    /**
     * Uses the same mapping as the small icon, with the larger drawables.
     */
    public int getAuthorityIconLarge() {
        switch (authority) {
            case ADMIN:     return R.drawable.door_user_mgt_ico_admin_30;
            case MEMBER:    return R.drawable.door_user_mgt_ico_member_30;
            default:        return R.drawable.door_user_mgt_ico_guest_30;
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public long getId() {
        return id;
    }

    // 0: admin, 1: member, 2 and any other code: guest
    public void setAuthorityCode(int authorityCode) {
        switch( authorityCode ) {
            case 0:
                authority = UserAuthority.ADMIN;
                break;

            case 1:
                authority = UserAuthority.MEMBER;
                break;

            case 2:
                authority = UserAuthority.GUEST;
                break;

            default:
                authority = UserAuthority.GUEST;
                break;
        }
    }

    public void setAuthority(UserAuthority authority) {
        this.authority = authority;
    }

    /**
     * Also updates the linked radio button, if any, so a row showing this user reflects the change
     * immediately.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if( this.radioButton != null ) {
            this.radioButton.setChecked( checked );
        }
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }
}
