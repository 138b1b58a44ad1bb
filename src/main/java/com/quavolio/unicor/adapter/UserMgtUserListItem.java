/*
 * Describes one user row: id, name, account, an optional profile bitmap and an authority level.
 * setAuthority maps the int passed to the constructor onto the Authority enum. The two resource
 * getters turn that level into a 20 or 30 sized drawable icon.
 */
package com.quavolio.unicor.adapter;

import android.graphics.Bitmap;

import com.quavolio.unicor.R;

public class UserMgtUserListItem {


    enum Authority {
        ADMIN,
        MEMBER,
        GUEST
    }

    private long userId;
    private String name;
    private String account;
    private Bitmap profile;
    private Authority authority;

    public UserMgtUserListItem(long userId, String name, String account, Bitmap profile, int authority) {
        this.userId = userId;
        this.name = name;
        this.account = account;
        this.profile = profile;
        setAuthority(authority);
    }

    public String getAccount() { return account; }
    public Authority getAuthority() { return authority;}
    public int getAuthorityResId() {
        // authority must be non-null here, because switching on a null enum throws
        // NullPointerException.
        switch (authority) {
            case ADMIN:
                return R.drawable.door_user_mgt_ico_admin_20;

            case MEMBER:
                return R.drawable.door_user_mgt_ico_member_20;

            case GUEST:
            default:
                return R.drawable.door_user_mgt_ico_guest_20;
        }
    }
    public int getAuthorityResIdLarge() {
        switch (authority) {
            case ADMIN:
                return R.drawable.door_user_mgt_ico_admin_30;

            case MEMBER:
                return R.drawable.door_user_mgt_ico_member_30;

            case GUEST:
            default:
                return R.drawable.door_user_mgt_ico_guest_30;
        }
    }
    public String getName() { return name; }
    public Bitmap getProfile() { return profile; }
    public long getUserId() { return userId; }

    public void setAuthority(int authority) {
        // Codes 0, 1 and 2 map to ADMIN, MEMBER and GUEST, and any other value, for example 5 or
        // -1, also yields GUEST.
        switch(authority) {
            case 0:
                this.authority = Authority.ADMIN;
                break;

            case 1:
                this.authority = Authority.MEMBER;
                break;

            case 2:
                this.authority = Authority.GUEST;
                break;

            default:
                this.authority = Authority.GUEST;
        }
    }
    public void setAuthority(Authority authority) {
        this.authority = authority;
    }

}
