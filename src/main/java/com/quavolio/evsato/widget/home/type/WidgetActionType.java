/*
 * Lists the widget action kinds and their integer codes, converting in both directions by switch
 * statements. The codes do not follow declaration order: the clear variants use 1, 10 and 11, and
 * the log updates use 4 and 41. Adding a constant therefore needs a case in both getType and
 * getValue.
 */
package com.quavolio.evsato.widget.home.type;

public enum  WidgetActionType {


    /**
     * -1 marks no action, and getValue also falls back to it.
     */
    NONE(-1),


    SET_WIDGET(0),

    CLEAR_DATA(1),
    CLEAR_DATA_LARGE(10),
    CLEAR_ALL_DATA(11),

    DOOR_WIDGET_OPEN(2),
    DOOR_WIDGET_OPEN_CANCEL(3),

    ACTION_LOG_UPDATE(4),
    ACTION_LOG_UPDATE_ALL(41),
    ACTION_LOG_CALL(5),
    ACTION_LOG_WAIT(6),

    UPDATE_DOOR_STATUS(7),

    UPDATE_SMART_OPERATION_MODE(8);

    private int value;

    private WidgetActionType(int value) {

        this.value = value;
    }

    /**
     * Returns null for any unlisted code, such as 9 or 12. For example, getType(41) gives
     * ACTION_LOG_UPDATE_ALL.
     */
    public static WidgetActionType getType(int value) {

        WidgetActionType type = null;

        switch (value) {

            case -1:
                type = WidgetActionType.NONE;
                break;
            case 0:
                type = WidgetActionType.SET_WIDGET;
                break;
            case 1:
                type = WidgetActionType.CLEAR_DATA;
                break;
            case 2:
                type = WidgetActionType.DOOR_WIDGET_OPEN;
                break;
            case 3:
                type = WidgetActionType.DOOR_WIDGET_OPEN_CANCEL;
                break;
            case 4:
                type = WidgetActionType.ACTION_LOG_UPDATE;
                break;
            case 41:
                type = WidgetActionType.ACTION_LOG_UPDATE_ALL;
                break;

            case 5:
                type = WidgetActionType.ACTION_LOG_CALL;
                break;
            case 6:
                type = WidgetActionType.ACTION_LOG_WAIT;
                break;
            case 7:
                type = WidgetActionType.UPDATE_DOOR_STATUS;
                break;
            case 8:
                type = WidgetActionType.UPDATE_SMART_OPERATION_MODE;
                break;
            case 10:
                type = WidgetActionType.CLEAR_DATA_LARGE;
                break;
            case 11:
                type = WidgetActionType.CLEAR_ALL_DATA;
                break;
        }

        return type;
    }

    /**
     * Returns the inverse of getType for every constant: ACTION_LOG_UPDATE_ALL gives 41, which
     * getType maps back to the same constant.
     */
    public static int getValue(WidgetActionType type) {

        int value = -1;

        switch (type) {

            case NONE:
                value = -1;
                break;
            case SET_WIDGET:
                value = 0;
                break;
            case CLEAR_DATA:
                value = 1;
                break;
            case DOOR_WIDGET_OPEN:
                value = 2;
                break;
            case ACTION_LOG_UPDATE:
                value = 4;
                break;
            case ACTION_LOG_UPDATE_ALL:
                value = 41;
                break;

            case ACTION_LOG_CALL:
                value = 5;
                break;
            case ACTION_LOG_WAIT:
                value = 6;
                break;
            case UPDATE_DOOR_STATUS:
                value = 7;
                break;
            case UPDATE_SMART_OPERATION_MODE:
                value = 8;
                break;
            case CLEAR_DATA_LARGE:
                value = 10;
                break;
            case CLEAR_ALL_DATA:
                value = 11;
                break;
            case DOOR_WIDGET_OPEN_CANCEL:
                value = 3;

        }

        return value;
    }


}
