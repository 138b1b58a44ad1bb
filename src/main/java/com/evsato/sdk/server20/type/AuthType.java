package com.evsato.sdk.server20.type;

/**
 * Codes are not contiguous: 4 and 6 to 9 are unused, and GOOGLE is 10.
 */
public enum AuthType {
    EVSATO_LEGACY(0),
    EVSATO(1),
    GOOGLE(10),
    PAYCO(2),
    FACEBOOK(3),
    KAKAO(5);

    /**
     * The number is discarded; getType and getValue hold the codes.
     */
    AuthType(int var) {};

    /**
     * Returns null for unlisted codes such as 4.
     */
    public static AuthType getType(int var) {
        AuthType authType = null;
        switch (var) {
            case 0 :
                authType = EVSATO_LEGACY;
                break;
            case 1 :
                authType = EVSATO;
                break;
            case 10 :
                authType = GOOGLE;
                break;
            case 2 :
                authType = PAYCO;
                break;
            case 3 :
                authType = FACEBOOK;
                break;
            case 5 :
                authType = KAKAO;
                break;
        }

        return authType;
    }

    /**
     * A null type throws NullPointerException at the switch.
     */
    public static int getValue(AuthType type) {
        int var = 0;

        switch (type) {
            case EVSATO_LEGACY:
                var = 0;
                break;
            case EVSATO:
                var = 1;
                break;
            case GOOGLE:
                var = 10;
                break;
            case PAYCO:
                var = 2;
                break;
            case FACEBOOK:
                var = 3;
                break;
            case KAKAO:
                var = 5;
                break;
        }

        return var;
    }
}
