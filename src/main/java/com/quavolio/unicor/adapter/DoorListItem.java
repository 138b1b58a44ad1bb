/*
 * Holds one door choice: name, numeric id, a background URL, its checked and restrictive flags,
 * and the radio button that DoorListAdapter last bound to it. It is Serializable and the button is
 * transient, so the button is left out of serialized data and is null after deserialization until
 * the adapter binds it again.
 */
package com.quavolio.unicor.adapter;

import android.widget.RadioButton;

import java.io.Serializable;

public class DoorListItem implements Serializable {
    private String doorName = null;
    private long doorId = 0;
    private String bgUrl = null;
    private transient RadioButton radioButton = null;
    private boolean checked = false;
    private boolean restrictive = false;

    public DoorListItem(String doorName, long doorId) {
        this.doorName = doorName;
        this.doorId = doorId;
        this.checked = false;
        this.restrictive = false;
    }

    public String getBgUrl() {
        return bgUrl;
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

    public boolean isRestrictive() {
        return restrictive;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    /**
     * Also pushes the flag to the bound button, if any, so the adapter's selection loop updates
     * visible rows.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if( radioButton != null ) {
            radioButton.setChecked(this.checked);
        }
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public void setRestrictive(boolean restrictive) {
        this.restrictive = restrictive;
    }
}
