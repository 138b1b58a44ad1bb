/*
 * Holds one pending entry: a country code, a phone number, period bounds as preformatted strings,
 * and an authority level. The constructor maps the int level onto the enum. The getters build the
 * display strings and the icon that the waiting-list adapter shows.
 */
package com.quavolio.unicor.adapter;

import com.quavolio.unicor.R;

public class UserMgtWaitingListItem {

    enum Authority {
        ADMIN,
        MEMBER,
        GUEST
    }
    private String countryCode;
    private String phoneNumber;
    private String periodFrom;
    private String periodTo;
    private Authority authority;

    public UserMgtWaitingListItem(String countryCode, String phoneNumber, String periodFrom, String periodTo, int authority) {

        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.periodFrom = periodFrom;
        this.periodTo = periodTo;
        setAuthority(authority);
    }

    /**
     * Codes 0, 1 and 2 map to ADMIN, MEMBER and GUEST, and anything else maps to GUEST; because
     * this method is private, the level is fixed after construction.
     */
    private void  setAuthority(int authority) {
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

    public int getAuthorityResId() {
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
    public String getPeriod() {
        // Joins the stored strings as they are, so null bounds print as "null".
        return String.format("%s ~ %s", periodFrom, periodTo);
    }
    public int getPhoneLocalNum() {
        // Parses the country code as a decimal int, so "44" gives 44; null or non-numeric text
        // throws NumberFormatException.
        return Integer.valueOf(countryCode);
    }
    public String getPhoneNumber() {
        // Country code "44" with number "123456" gives "+ 44 123456".
        return String.format("+ %s %s", countryCode, phoneNumber);
    }
    public String getPhoneNumberValue() {
        return phoneNumber;
    }
    public boolean isGuest() { return (authority == Authority.GUEST) ? true : false; }
}
