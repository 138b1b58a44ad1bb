/*
 * Decodes the gender codes 1 and 2. Code 0 and every other code give null, and the constructor
 * argument is not kept.
 */
package com.evsato.sdk.server20.type;

public enum GenderType {
    MALE(1),
    FEMALE(2);

    GenderType(int code) {
    };

    public static GenderType getType(int code) {
        GenderType type = null;

        switch (code) {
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
