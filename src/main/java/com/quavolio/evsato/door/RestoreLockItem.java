/*
 * Pairs a display name with an EDeviceRestoreLock value and tracks whether that choice is checked.
 * Once a radio button is linked through setRadioButton, setChecked pushes the new state to it as
 * well; without a link, only the flag changes.
 */
package com.quavolio.evsato.door;

import android.widget.RadioButton;

import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;

public class RestoreLockItem {

    private String name;
    private EDeviceRestoreLock restoreLock;
    private RadioButton radioButton;
    /**
     * Starts false, since the constructor leaves it unset.
     */
    private boolean checked;

    public RestoreLockItem(String name, EDeviceRestoreLock restoreLock) {
        this.name = name;
        this.restoreLock = restoreLock;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null until a button has been linked.
     */
    public RadioButton getRadioButton() {
        return radioButton;
    }

    public EDeviceRestoreLock getRestoreLock() {
        return restoreLock;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Both the flag and the linked widget change here, so callers should use this rather than
     * setting the button directly.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if( this.radioButton != null ) {
            this.radioButton.setChecked( checked );
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public void setRestoreLock(EDeviceRestoreLock restoreLock) {
        this.restoreLock = restoreLock;
    }
}
