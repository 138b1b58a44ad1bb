/*
 * Holds one door user's id, name, account, photo, photo URL and role, and maps the role to icon
 * drawables. The constructor turns an integer role code into the nested Role enum through
 * setRoleFromCode. The adapters in this package read the getters to fill list rows, taking
 * getRoleIcon for the badge and the photo URL for image loading.
 */
package com.quavolio.evsato.door;

import android.graphics.Bitmap;

import com.quavolio.unicor.R;

public class DoorUser {

    /**
     * The order matches the codes that setRoleFromCode accepts: 0 is ADMIN, 1 is MEMBER and 2 is
     * GUEST.
     */
    enum Role{
        ADMIN, MEMBER, GUEST
    }

    private long id;
    private String name;
    private String account;
    private Bitmap photo;
    private String photoUrl;
    private Role role;

    public DoorUser(long id, String name, String account, Bitmap photo, int role, String photoUrl){
        this.id = id;
        this.name = name;
        this.account = account;
        this.photo = photo;
        setRoleFromCode(role);
        this.photoUrl = photoUrl;
    }

    public void setRole(Role role){
        this.role = role;
    }

    public void setRoleFromCode(int roleCode){
        switch(roleCode){
            case 0:
                this.role = Role.ADMIN;
                break;
            case 1:
                this.role = Role.MEMBER;
                break;
            case 2:
                this.role = Role.GUEST;
                break;
            // Codes other than 0, 1 and 2, such as -1 or 3, give GUEST, so this method never
            // leaves role null.
            default:
                this.role = Role.GUEST;
                break;
        }
    }

    public String getAccount() {
        return account;
    }

    public Role getRole() {
        return role;
    }

    /**
     * ADMIN and MEMBER have their own _20 drawables, and GUEST shares the default branch.
     * getLargeRoleIcon picks from the _30 set in the same way.
     */
    public int getRoleIcon(){
        int resId = 0;
        switch(role){
            case ADMIN:
                resId = R.drawable.door_user_mgt_ico_admin_20;
                break;
            case MEMBER:
                resId = R.drawable.door_user_mgt_ico_member_20;
                break;
            default:
                resId = R.drawable.door_user_mgt_ico_guest_20;
                break;
        }
        return resId;
    }

    public int getLargeRoleIcon(){
        int resId = 0;
        switch(role){
            case ADMIN:
                resId = R.drawable.door_user_mgt_ico_admin_30;
                break;
            case MEMBER:
                resId = R.drawable.door_user_mgt_ico_member_30;
                break;
            default:
                resId = R.drawable.door_user_mgt_ico_guest_30;
                break;
        }
        return resId;
    }

    public String getName() {
        return name;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public long getId() {
        return id;
    }
}
