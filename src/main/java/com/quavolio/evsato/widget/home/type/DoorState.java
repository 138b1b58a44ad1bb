/*
 * Maps the door states open, opening and closed to the integer codes 0, 1 and 2 and back.
 */
package com.quavolio.evsato.widget.home.type;

/**
 * 현관문 상태
 */
public enum DoorState {

    OPEN(0), // 열림
    OPENING(1), // 열리는중
    CLOSE(2); // 닫힘

    private int value;

    private DoorState(int value) {

        this.value = value;
    }

    /**
     * Any code other than 0, 1 or 2 returns null, so callers must check the result before using
     * it.
     */
    public static DoorState getType(int value) {

        DoorState doorState = null;

        switch (value) {

            case 0:
                doorState = DoorState.OPEN;
                break;

            case 1:
                doorState = DoorState.OPENING;
                break;

            case 2:
                doorState = DoorState.CLOSE;
                break;

        }

        return doorState;
    }

    /**
     * Uses a switch to get the code rather than reading the value field. Every constant has a
     * case, so the result is always 0, 1 or 2.
     */
    public static int getValue(DoorState doorState) {

        int value = 3;

        switch (doorState) {

            case OPEN:
                value = 0;
                break;

            case OPENING:
                value = 1;
                break;

            case CLOSE:
                value = 2;
                break;
        }

        return value;
    }
}
