/*
 * Maps client operating system types to the codes 0, 1 and 255 and back. getType returns null for
 * any other code, and getValue throws NullPointerException on null.
 */
package com.evsato.sdk.server20.type;

public enum ClientOsType {
    ANDROID(0),
    IOS(1),
    UNKNOWN(255);

    /**
     * The constructor argument is dropped, so the codes live only in the switches.
     */
    ClientOsType(int code) {};

    public static ClientOsType getType(int code) {
        ClientOsType type = null;

        switch (code) {
            case 0 :
                type = ANDROID;
                break;
            case 1 :
                type = IOS;
                break;
            case 255 :
                type = UNKNOWN;
                break;
        }

        return type;
    }

    public static int getValue(ClientOsType type) {
        int code = 0;

        switch (type) {
            case ANDROID:
                code = 0;
                break;
            case IOS:
                code = 1;
                break;
            case UNKNOWN:
                code = 255;
                break;
        }

        return code;
    }

}
