package com.evsato.sdk.server20.type;

public enum UserType {
    ADMIN(0),
    MEMBER(1),
    GUEST(2),
    TEMP_USER(3);

    /**
     * The number is discarded; the codes live in getType and getValue.
     */
    UserType(int var) {
    };

    /**
     * Returns null for codes outside 0 to 3.
     */
    public static UserType getType(int var) {
        UserType type = null;

        switch (var) {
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
        // Every constant has a case, so the initial 3 is always overwritten. A null type throws
        // NullPointerException at the switch.
        int var = 3;

        switch (type) {
            case ADMIN:
                var = 0;
                break;
            case MEMBER:
                var = 1;
                break;
            case GUEST:
                var = 2;
                break;
            case TEMP_USER:
                var = 3;
                break;
        }

        return var;
    }
}
