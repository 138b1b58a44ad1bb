/*
 * Three operation modes, each paired with a small integer code; getType maps a code to a mode and
 * getValue maps a mode back.
 */
package com.quavolio.evsato.data.settings;

public enum OperationMode {
    NONE(0),
    SMART_OPEN(1),
    MAGIC_TOUCH(2);

    private int value;
    OperationMode(int value) {
        this.value = value;
    }

    public static OperationMode getType(int type) {
        switch (type) {
            case 0:
                return NONE;

            case 2:
                return MAGIC_TOUCH;

            case 1:
                return SMART_OPEN;

            // Codes other than 0, 1 or 2 give null, so callers must check before use.
            default:
                return null;
        }
    }

    public static int getValue(OperationMode operationMode) {
        switch (operationMode){
            case NONE:
                return 0;
            case SMART_OPEN:
                return 1;
            case MAGIC_TOUCH:
                return 2;
        }
        return 0;
    }
}
