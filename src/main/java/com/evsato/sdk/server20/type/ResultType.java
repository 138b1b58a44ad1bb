/*
 * Translates result codes into ResultType constants and back. 1 is success and 0 is an unknown
 * error; the errors are grouped by hundreds (-1, -2, -100, -101, -200 to -204). -901 and -902 mark
 * process and connection failures.
 */
package com.evsato.sdk.server20.type;

public enum ResultType {
    // process exception
    PROCESS_FAIL(-901),

    // connection fail
    CONNECTION_FAIL(-902),

    // success
    SUCCESS(1),

    // error
    ERROR_UNKNOWN(0),
    ERROR_NOT_FOUND(-1),
    ERROR_ALREADY_EXIST(-2),

    ERROR_NOT_CORRESPOND(-100),
    ERROR_AUTH_TYPE(-101),

    ERROR_INVALID_PARAMETERS(-200),
    ERROR_PERMISSION(-201),
    ERROR_LAST_ADMIN(-202),
    ERROR_NOT_ADMIN(-203),
    ERROR_EXPIRED(-204);


    /**
     * The constructor drops the code, so each number appears twice more, in getType and in
     * getValue. All three places must agree.
     */
    ResultType(int code) {};

    /**
     * Example: getType(-204) gives ERROR_EXPIRED, while getType(-3) or getType(2) gives null, so
     * callers must handle a null result.
     */
    public static ResultType getType(int code) {
        ResultType type = null;

        switch (code) {
            case 0 :
                type = ERROR_UNKNOWN;
                break;
            case -101 :
                type = ERROR_AUTH_TYPE;
                break;
            case -100 :
                type = ERROR_NOT_CORRESPOND;
                break;
            case -1 :
                type = ERROR_NOT_FOUND;
                break;
            case -2 :
                type = ERROR_ALREADY_EXIST;
                break;
            case 1 :
                type = SUCCESS;
                break;
            case -200 :
                type = ERROR_INVALID_PARAMETERS;
                break;
            case -201:
                type = ERROR_PERMISSION;
                break;
            case -902 :
                type = CONNECTION_FAIL;
                break;
            case -901 :
                type = PROCESS_FAIL;
                break;
            case -202 :
                type = ERROR_LAST_ADMIN;
                break;
            case -203 :
                type = ERROR_NOT_ADMIN;
                break;
            case -204 :
                type = ERROR_EXPIRED;
                break;
        }

        return type;
    }

    public static int getValue(ResultType type) {
        // Defaults to PROCESS_FAIL's code -901, but every constant has a case, so the default
        // shows only if a constant is added without one. A null argument throws
        // NullPointerException from the enum switch.
        int code = -901;

        switch (type) {
            case ERROR_UNKNOWN:
                code = 0;
                break;
            case ERROR_NOT_CORRESPOND:
                code = -100;
                break;
            case ERROR_NOT_FOUND:
                code = -1;
                break;
            case ERROR_ALREADY_EXIST:
                code = -2;
                break;
            case SUCCESS:
                code = 1;
                break;
            case ERROR_INVALID_PARAMETERS:
                code = -200;
                break;
            case ERROR_PERMISSION:
                code = -201;
                break;
            case CONNECTION_FAIL:
                code = -902;
                break;
            case PROCESS_FAIL:
                code = -901;
                break;
            case ERROR_LAST_ADMIN:
                code = -202;
                break;
            case ERROR_NOT_ADMIN:
                code = -203;
                break;
            case ERROR_AUTH_TYPE:
                code = -101;
                break;
            case ERROR_EXPIRED:
                code = -204;
                break;
        }

        return code;
    }
}
