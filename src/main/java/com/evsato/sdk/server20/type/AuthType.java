/*
 * Maps sign-in types to integer codes and back. The codes are not contiguous: 4 and 6 to 9 have no
 * constant, so getType returns null for them. Code 10 is declared third.
 */
package com.evsato.sdk.server20.type;

public enum AuthType {
    EVSATO_LEGACY(0),
    EVSATO(1),
    GOOGLE(10),
    PAYCO(2),
    FACEBOOK(3),
    KAKAO(5);

    /**
     * The code is not stored; the switches repeat it. TokenDatabase.getAuthType returns 0 for an
     * empty row, and getType maps 0 to EVSATO_LEGACY.
     */
    AuthType(int code) {};

    public static AuthType getType(int code) {
        AuthType authType = null;
        switch (code) {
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

    public static int getValue(AuthType type) {
        int code = 0;

        switch (type) {
            case EVSATO_LEGACY:
                code = 0;
                break;
            case EVSATO:
                code = 1;
                break;
            case GOOGLE:
                code = 10;
                break;
            case PAYCO:
                code = 2;
                break;
            case FACEBOOK:
                code = 3;
                break;
            case KAKAO:
                code = 5;
                break;
        }

        return code;
    }
}
