/*
 * Pairs a display name with an EDeviceVolume value and a checked flag that starts false. The
 * adapter links a radio button while binding, and setChecked then updates that button as well;
 * with no button linked, only the flag changes.
 */
package com.quavolio.evsato.door;

import android.widget.RadioButton;

import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;

public class VolumeChoiceItem {

    private String name;
    private EDeviceVolume volume;
    private RadioButton radioButton;
    private boolean checked;

    public VolumeChoiceItem(String name, EDeviceVolume volume) {
        this.name = name;
        this.volume = volume;
    }

    public String getName() {
        return name;
    }

    /**
     * Null until an adapter binds the item to a row.
     */
    public RadioButton getRadioButton() {
        return radioButton;
    }

    public EDeviceVolume getVolume() {
        return volume;
    }

    public boolean isChecked() {
        return checked;
    }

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

    public void setVolume(EDeviceVolume volume) {
        this.volume = volume;
    }
}
