/*
 * Holds one user entry for the list: id, photo, name, account, role and selection state, plus the
 * radio button that DoorNfcUserListAdapter last bound. The role is stored as the nested Authority
 * enum. The constructor maps an int code to it through setAuthority, and the two icon getters turn
 * it into a small or large drawable.
 */
package com.quavolio.unicor.adapter;

import android.graphics.Bitmap;
import android.widget.RadioButton;

import com.quavolio.unicor.R;

public class DoorNfcUserListItem {

    enum Authority {
        ADMIN,
        MEMBER,
        GUEST
    }

    private long userId = 0;
    private Bitmap profile = null;
    private String name = null;
    private String account = null;
    private Authority authority = null;
    private RadioButton radioButton = null;
    private boolean checked = false;

    public DoorNfcUserListItem(long userId, String name, String account, Bitmap profile, int auth) {
        this.userId = userId;
        this.name = name;
        this.account = account;
        this.profile = profile;
        setAuthority(auth);
    }

    public String getAccount() {
        return account;
    }

    public Authority getAuthority() {
        return authority;
    }

    /**
     * Picks the _20 drawable for the role, and GUEST and any other value share the guest icon; for
     * example, auth code 1 given at construction becomes MEMBER and so yields the member icon.
     */
    public int getAuthorityResId() {
        int resId = 0;

        switch (this.authority) {
            case ADMIN:
                resId = R.drawable.door_user_mgt_ico_admin_20;
                break;
            case MEMBER:
                resId = R.drawable.door_user_mgt_ico_member_20;
                break;
            case GUEST:
            default:
                resId = R.drawable.door_user_mgt_ico_guest_20;
                break;
        }

        return resId;
    }

    /**
     * Same mapping as getAuthorityResId, but to the _30 drawables.
     */
    public int getAuthorityResIdLarge() {
        int resId = 0;

        switch (this.authority) {
            case ADMIN:
                resId = R.drawable.door_user_mgt_ico_admin_30;
                break;
            case MEMBER:
                resId = R.drawable.door_user_mgt_ico_member_30;
                break;
            case GUEST:
            default:
                resId = R.drawable.door_user_mgt_ico_guest_30;
                break;
        }

        return resId;
    }

    public boolean getChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }

    public Bitmap getProfile() {
        return profile;
    }

    public long getUserId() {
        return this.userId;
    }

    /**
     * 사용자 권한
     *  - (0: 관리자, 1: 일반사용자, 2: 방문자)
     * @param auth
     */
    public void setAuthority(int auth) {
        switch (auth) {
            case 0:
                this.authority = Authority.ADMIN;
                break;
            case 1:
                this.authority = Authority.MEMBER;
                break;
            case 2:
                this.authority = Authority.GUEST;
            // Case 2 runs on into default, which also sets GUEST, so 2 and every code other than 0
            // or 1, such as 7 or -1, end as GUEST.
            default:
                this.authority = Authority.GUEST;
                break;
        }
    }

    /**
     * When a button is bound it is updated too, which lets the adapter's click loop move the
     * visible selection.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if( this.radioButton != null ) {
            this.radioButton.setChecked(this.checked);
        }
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    /**
     * Sets the role directly and skips the int code mapping.
     */
    public void setAuthority(Authority authority) {
        this.authority = authority;
    }
}
