/*
 * Maps activation states to the codes 0 and 1 and back. getType returns null for any other code.
 */
package com.evsato.sdk.server20.type;

public enum ActivationType {
    DEACTIVATE(0),
    ACTIVATE(1);

    /**
     * The code argument is not stored. The switches below repeat each number, so a changed code
     * must be edited in both places.
     */
    ActivationType(int code) {};

    public static ActivationType getType(int code) {
        ActivationType type = null;

        switch (code) {
            case 0 :
                type = DEACTIVATE;
                break;
            case 1 :
                type = ACTIVATE;
                break;
        }

        return type;
    }

    public static int getValue(ActivationType type) {
        int code = 0;

        switch (type) {
            case DEACTIVATE:
                code = 0;
                break;
            case ACTIVATE:
                code = 1;
                break;
        }

        return code;
    }
}
