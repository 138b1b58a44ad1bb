/*
 * Maps user roles to the codes 0 to 3 and back. getType gives null for any code outside that
 * range.
 */
package com.evsato.sdk.server20.type;

public enum UserType {
    ADMIN(0),
    MEMBER(1),
    GUEST(2),
    TEMP_USER(3);

    /**
     * The code is not stored; the switches carry the numbers.
     */
    UserType(int code) {
    };

    public static UserType getType(int code) {
        UserType type = null;

        switch (code) {
            case 0:
                type = ADMIN;
                break;
            case 1:
                type = MEMBER;
                break;
            case 2:
                type = GUEST;
                break;
            case 3:
                type = TEMP_USER;
                break;
        }

        return type;
    }

    public static int getValue(UserType type) {
        // Starts at TEMP_USER's code 3, which is overwritten for every listed constant. A null
        // argument throws NullPointerException from the enum switch.
        int code = 3;

        switch (type) {
            case ADMIN:
                code = 0;
                break;
            case MEMBER:
                code = 1;
                break;
            case GUEST:
                code = 2;
                break;
            case TEMP_USER:
                code = 3;
                break;
        }

        return code;
    }
}
