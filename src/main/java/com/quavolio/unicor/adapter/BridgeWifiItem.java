/*
 * Holds one Wi-Fi network choice: its SSID, password, checked flag and the radio button that last
 * displayed it.
 */
package com.quavolio.unicor.adapter;

import android.widget.RadioButton;

public class BridgeWifiItem {
    private String ssid;
    private String password;
    private RadioButton radioButton;
    private boolean checked;

    public BridgeWifiItem() {
    }

    public String getPassword() {
        return password;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Sets the flag and mirrors it onto the linked radio button when one is set.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.radioButton != null) {
            this.radioButton.setChecked(checked);
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
