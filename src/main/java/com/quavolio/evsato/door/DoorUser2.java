/*
 * Holds a door user's country code, phone number, validity period and role. The integer authority
 * is turned into a Role once, at construction, and display values are derived from the fields: a
 * role icon, period text and a "+ code number" phone string.
 */
package com.quavolio.evsato.door;

import com.quavolio.unicor.R;

public class DoorUser2 {

    enum Role {
        ADMIN,
        MEMBER,
        GUEST
    }

    private String countryCode;
    private String phoneNumber;
    private String periodStart;
    private String periodEnd;
    private Role role;

    public DoorUser2(String countryCode, String phoneNumber, String periodStart, String periodEnd, int authority) {

        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;

        parseRole(authority);
    }

    private void parseRole(int authority) {

        // 0 gives ADMIN and 1 gives MEMBER; 2 and any other value, negative ones included, give
        // GUEST.
        switch (authority) {
            case 0: role = Role.ADMIN; break;
            case 1: role = Role.MEMBER; break;
            case 2: role = Role.GUEST; break;
            default: role = Role.GUEST; break;
        }
    }

    public int getRoleIcon() {

        switch (role) {
            case ADMIN: return R.drawable.door_user_mgt_ico_admin_20;
            case MEMBER: return R.drawable.door_user_mgt_ico_member_20;
            default: return R.drawable.door_user_mgt_ico_guest_20;
        }
    }

    public String getPeriod() {

        // Joins the two dates with " ~ ", so "a" and "b" give "a ~ b"; a null part prints as
        // "null".
        return String.format("%s ~ %s", periodStart, periodEnd);
    }

    public int getCountryCodeValue() {

        // Parses the stored text as a decimal integer, so "82" gives 82, while "+ 82" or null
        // throws NumberFormatException.
        return Integer.valueOf(countryCode);
    }

    public String getFullPhoneNumber() {

        // With countryCode "82" and phoneNumber "1234" this gives "+ 82 1234", the same "+ "
        // prefix style as the dial codes in CountryList.
        return String.format("+ %s %s", countryCode, phoneNumber);
    }

    public String getPhoneNumber() {

        return phoneNumber;
    }

    public boolean isGuest() {

        return role == Role.GUEST;
    }
}
