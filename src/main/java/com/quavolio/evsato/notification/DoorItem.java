package com.quavolio.evsato.notification;

import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

/**
 * Per-door state for the notification, wrapping a permission model together with display state
 * that is kept per entry.
 */
public class DoorItem {
    private PermissionRelatedDataModel doorPermissionModel;
    private DoorLockState state;
    private int prevVisibility, nextVisibility, index, waitTime;

    /**
     * The model must be non-null, since the door getters delegate to it. Prev and next visibility
     * start at 0 (visible) and state starts null.
     */
    public DoorItem(PermissionRelatedDataModel doorPermissionModel, int index) {
        this.waitTime = 0;
        this.index = index;
        this.doorPermissionModel = doorPermissionModel;
    }
    public DoorLockState getDoorState() {
        return state;
    }

    public String getBleMac() {
        return doorPermissionModel.getBleMac();
    }

    public long getDoorId() {
        return doorPermissionModel.getDoorId();
    }

    public String getDoorName() {
        return doorPermissionModel.getDoorName();
    }

    public PermissionRelatedDataModel getPermission() {
        return doorPermissionModel;
    }

    public String getEKey() {
        return doorPermissionModel.getEKey();
    }

    /**
     * This is the index given at construction. The lookups in ServiceNotifier locate
     * doors by door id, not by this value.
     */
    public int getIdx() {
        return index;
    }

    public int getNextVisibility() {
        return nextVisibility;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public int getPrevVisibility() {
        return prevVisibility;
    }

    public void setState(DoorLockState state) {
        this.state = state;
    }

    public void setNextVisibility(int nextVisibility) {
        this.nextVisibility = nextVisibility;
    }

    public void setPrevVisibility(int prevVisibility) {
        this.prevVisibility = prevVisibility;
    }
}
