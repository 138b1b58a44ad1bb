/*
 * Stores one bridge's name, serial and selected flag, plus an optional radio button that is kept
 * checked or unchecked to match the flag.
 */
package com.quavolio.evsato.door;

import android.widget.RadioButton;

public class BridgeItem {

    private boolean selected;
    private String name;
    private String serial;
    private RadioButton radioButton;

    public String getName() {
        return name;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public String getSerial() {
        return serial;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The flag always changes. The button follows only when one was attached through
     * setRadioButton.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;

        if(this.radioButton != null){
            this.radioButton.setChecked(selected);
        }
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
