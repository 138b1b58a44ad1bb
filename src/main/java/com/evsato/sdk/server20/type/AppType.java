/*
 * Converts app variant codes to AppType constants and back through two hand-written switches.
 * getType returns null for a code with no case, such as 7 or 0x103. getValue throws
 * NullPointerException when given null, because it switches on the enum.
 */
package com.evsato.sdk.server20.type;

/**
 * Codes in the 0x100 band are the base app's code plus 0x100, e.g. UNICOR_EVSATO is 1 and
 * UNICOR_EVSATO_USING_BAIDU is 0x101 (257). UNKNOWN is 0xFF (255), below that band.
 */
public enum AppType {
    EVSATO(0x0),
    UNICOR_EVSATO(0x0 + 1),
    COMMAX_EVSATO(0x0 + 2),
    EVSATO_USING_BAIDU(0x100),
    UNICOR_EVSATO_USING_BAIDU(0x100 + 1),
    COMMAX_EVSATO_USING_BAIDU(0x100 + 2),
    EVSATO_ORG(0x0 + 3),
    TOAST_EVSATO(0x0 + 4),
    PUSHPULL_EVSATO(0x0 + 5),
    ICONTROLS_EVSATO(0x0 + 6),
    UNKNOWN(0xFF);

    /**
     * The code is discarded here. getType and getValue hold their own copies of every number, so
     * adding or changing a variant means editing the constant and both switches alike.
     */
    AppType(int code) {}

    /**
     * Lookup is by number, so declaration order does not matter. Codes 3 to 6 are declared after
     * the 0x100 band, yet they still match here.
     */
    public static AppType getType(int code) {
        AppType type = null;

        switch (code) {
            case 0x0 :
                type = EVSATO;
                break;
            case 0x1 :
                type = UNICOR_EVSATO;
                break;
            case 0x2 :
                type = COMMAX_EVSATO;
                break;
            case 0x100 :
                type = EVSATO_USING_BAIDU;
                break;
            case 0x100 + 1 :
                type = UNICOR_EVSATO_USING_BAIDU;
                break;
            case 0x100 + 2 :
                type = COMMAX_EVSATO_USING_BAIDU;
                break;
            case 0x0 + 3 :
                type = EVSATO_ORG;
                break;
            case 0x0 + 4 :
                type = TOAST_EVSATO;
                break;
            case 0x0 + 5 :
                type = PUSHPULL_EVSATO;
                break;
            case 0x0 + 6 :
                type = ICONTROLS_EVSATO;
                break;
            case 0xFF :
                type = UNKNOWN;
                break;
        }

        return type;
    }

    /**
     * Starts at 0, but every constant has a case. The initial value is returned only if a constant
     * is added without a case here.
     */
    public static int getValue(AppType type) {
        int code = 0;

        switch (type) {
            case EVSATO:
                code = 0x0;
                break;
            case UNICOR_EVSATO:
                code = 0x0 + 1;
                break;
            case COMMAX_EVSATO:
                code = 0x0 + 2;
                break;
            case EVSATO_USING_BAIDU:
                code = 0x100;
                break;
            case UNICOR_EVSATO_USING_BAIDU:
                code = 0x100 + 1;
                break;
            case COMMAX_EVSATO_USING_BAIDU:
                code = 0x100 + 2;
                break;
            case EVSATO_ORG:
                code = 0x0 + 3;
                break;
            case TOAST_EVSATO:
                code = 0x0 + 4;
                break;
            case PUSHPULL_EVSATO:
                code = 0x0 + 5;
                break;
            case ICONTROLS_EVSATO:
                code = 0x0 + 6;
                break;
            case UNKNOWN:
                code = 0xFF;
                break;
        }

        return code;
    }
}
