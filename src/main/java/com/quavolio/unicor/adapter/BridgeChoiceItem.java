/*
 * Holds one bridge entry's serial number, BLE MAC and selection flag, plus the radio button that
 * currently displays it.
 */
package com.quavolio.unicor.adapter;

import android.widget.RadioButton;

public class BridgeChoiceItem {
    private String serialNo;
    private String bleMac;
    private boolean checked;
    private RadioButton radioButton;

    public String getBleMac() {
        return bleMac;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    /**
     * Stores the flag and pushes it to the linked button if one is set; before a row has been
     * drawn, only the flag changes.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (radioButton != null) {
            this.radioButton.setChecked(this.checked);
        }
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
