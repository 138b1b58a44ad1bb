package com.evsato.sdk.server20.type;

public enum GenderType {
    MALE(1),
    FEMALE(2);

    GenderType(int var) {
    };

    /**
     * Codes start at 1, so 0 or any other value returns null.
     */
    public static GenderType getType(int var) {
        GenderType type = null;

        switch (var) {
            case 1:
                type = MALE;
                break;
            case 2:
                type = FEMALE;
                break;
        }

        return type;
    }

}
