/*
 * Decodes the two flag values 0x1 and 0x10000 into constants. getType matches only an exact value,
 * so a code with both bits set (0x10001) returns null.
 */
package com.evsato.sdk.server20.type;

public enum DoorActLogConfigType {
    PUSH_NOT_RECEIVE(0x1),
    PUSH_NOT_SEND(0x10000);

    DoorActLogConfigType(int code) {};

    public static DoorActLogConfigType getType(int code) {
        DoorActLogConfigType type = null;

        switch (code) {
            case 0x1 :
                type = PUSH_NOT_RECEIVE;
                break;
            case 0x10000 :
                type = PUSH_NOT_SEND;
                break;
        }

        return type;
    }

}
