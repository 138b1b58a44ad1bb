/*
 * Defines the door action codes 0 to 4 for closing and for each way of opening. NotificationMsg
 * matches these same numbers as literals when it builds titles and log types.
 */
package com.quavolio.unicor.service.notification;

public class DoorAction {
    public static final int DOOR_ACTION_CLOSE = 0;                  //닫기
    public static final int DOOR_ACTION_OPEN = 1;                   //열기
    public static final int DOOR_ACTION_AUTO_OPEN = 2;              //자동 열기
    public static final int DOOR_ACTION_WIDGET_OPEN = 3;            //위젯 열기
    public static final int DOOR_ACTION_MAGIC_TOUCH_OPEN = 4;       //매직 터치

}
