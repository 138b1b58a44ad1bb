/*
 * Three auto-open modes, each given a fixed int code 0, 1 or 2, with static lookups from code to
 * mode and from mode to code.
 */
package com.quavolio.unicor.data.smart;

/**
 * 자동열림 모드 타입 선택 Enum
 */
public enum ESmartOperationMode {
    NONE(0),
    SMART_OPEN(1),
    MAGIC_TOUCH(2);

    /**
     * Int code given to each constant. getType and getValue use their own switch tables, so they
     * must match these numbers.
     */
    private int value;

    private ESmartOperationMode(int value) {
        this.value = value;
    }

    /**
     * An unknown code such as 3 or -1 returns null, so callers must check the result before using
     * it.
     */
    public static ESmartOperationMode getType(int value) {
        switch (value) {
            case 0: {
                return ESmartOperationMode.NONE;
            }
            case 1: {
                return ESmartOperationMode.SMART_OPEN;
            }
            case 2: {
                return ESmartOperationMode.MAGIC_TOUCH;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * NONE keeps the initial 0. A null argument throws NullPointerException at the switch.
     */
    public static int getValue(final ESmartOperationMode _type) {
        int result = 0;
        switch (_type) {
            case SMART_OPEN:
                result = 1;
                break;
            case MAGIC_TOUCH:
                result = 2;
                break;
        }

        return result;
    }
}
