/*
 * Decodes the status codes 0 to 2 into constants and returns null for any other code. This enum
 * has no reverse mapping, and the constructor argument is not kept.
 */
package com.evsato.sdk.server20.type;

public enum ClientStatusType {
    VALID(0),
    INVALID(1),
    EXPIRED(2);

    ClientStatusType(int code) {};

    public static ClientStatusType getType(int code) {
        ClientStatusType type = null;

        switch (code) {
            case 0 :
                type = VALID;
                break;
            case 1 :
                type = INVALID;
                break;
            case 2 :
                type = EXPIRED;
                break;
        }

        return type;
    }
}
