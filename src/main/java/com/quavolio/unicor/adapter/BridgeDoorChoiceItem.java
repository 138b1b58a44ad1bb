/*
 * A serializable door choice holding a name, an id and a checked flag. The linked CheckBox is
 * transient, so a deserialized item keeps only its data and has no button until a row draws it
 * again.
 */
package com.quavolio.unicor.adapter;

import android.widget.CheckBox;

import java.io.Serializable;

public class BridgeDoorChoiceItem implements Serializable {
    private String doorName;
    private long doorId;
    private boolean checked;
    private transient CheckBox checkButton;

    public BridgeDoorChoiceItem(String doorName, long doorId) {
        this.doorName = doorName;
        this.doorId = doorId;
        this.checked = false;
    }

    public boolean getChecked() {
        return checked;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setCheckButton(CheckBox checkButton) {
        this.checkButton = checkButton;
    }

    /**
     * Updates the flag and mirrors it onto the linked box when one is present.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.checkButton != null) {
            this.checkButton.setChecked(this.checked);
        }
    }
}
