package com.evsato.sdk.server20.type;

/**
 * UNKNOWN is 255, not the next code after IOS.
 */
public enum ClientOsType {
    ANDROID(0),
    IOS(1),
    UNKNOWN(255);

    ClientOsType(int var) {};

    /**
     * Returns null for codes other than 0, 1 and 255.
     */
    public static ClientOsType getType(int var) {
        ClientOsType type = null;

        switch (var) {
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

    /**
     * A null type throws NullPointerException.
     */
    public static int getValue(ClientOsType type) {
        int var = 0;

        switch (type) {
            case ANDROID:
                var = 0;
                break;
            case IOS:
                var = 1;
                break;
            case UNKNOWN:
                var = 255;
                break;
        }

        return var;
    }

}
