/*
 * Pairs a door's name and id with a delete button reference that has a getter and setter, though
 * BridgeDoorLinkAdapter never assigns it.
 */
package com.quavolio.unicor.adapter;

import android.widget.Button;

public class BridgeDoorLinkItem {
    private String doorName;
    private long doorId;
    private Button deleteBtn;

    public BridgeDoorLinkItem (String doorName, long doorId){
        this.doorName = doorName;
        this.doorId = doorId;
    }

    public Button getDeleteBtn() {
        return deleteBtn;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDeleteBtn(Button deleteBtn) {
        this.deleteBtn = deleteBtn;
    }
}
