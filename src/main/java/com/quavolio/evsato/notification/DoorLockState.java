package com.quavolio.evsato.notification;

/**
 * Service Notify에서 사용되는 액션 타입
 */
public enum  DoorLockState {
    /**
     * Each value picks one show method in updateViewForAction. A new value needs its own case
     * there, or the view is left unchanged.
     */
    LOCK,//Notification action when the door is locked.
    Locking,//Notification action while the door is locking.
    OPEN,//Notification action when the door is open.
    Opening//Notification action while the door is opening.
}
