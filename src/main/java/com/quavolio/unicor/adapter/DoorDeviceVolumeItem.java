/*
 * Holds one volume choice: a display name, the EDeviceVolume value it stands for, its checked
 * flag, and the radio button that DoorDeviceVolumeAdapter sets while binding rows.
 */
package com.quavolio.unicor.adapter;

import android.widget.RadioButton;

import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;

public class DoorDeviceVolumeItem {
    private String name = null;
    private EDeviceVolume value = null;
    private RadioButton radioButton = null;
    private boolean checked = false;

    public DoorDeviceVolumeItem(String name, EDeviceVolume value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public EDeviceVolume getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Keeps the flag and any bound button in step, so the adapter's click loop updates visible
     * buttons as it changes flags; with no button bound, only the flag changes.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if( this.radioButton != null ) {
            this.radioButton.setChecked(this.checked);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public void setValue(EDeviceVolume value) {
        this.value = value;
    }
}
