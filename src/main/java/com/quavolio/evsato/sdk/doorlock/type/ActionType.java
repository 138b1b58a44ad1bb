package com.quavolio.evsato.sdk.doorlock.type;

/**
 * Door action codes of the access history and the activity log. 100 is added for a jammed action.
 */
public class ActionType {
    public static final int LOCKED = 0;
    public static final int UNLOCKED = 1;
    public static final int UNLOCKED_SMART_OPEN = 2;
    public static final int UNLOCKED_WIDGET = 3;
    public static final int UNLOCKED_MAGIC_TOUCH = 4;
    public static final int LOCKED_JAMMED = 100;
    public static final int UNLOCKED_JAMMED = 101;
    public static final int UNLOCKED_SMART_OPEN_JAMMED = 102;
    public static final int UNLOCKED_WIDGET_JAMMED = 103;
}
