/*
 * Holds one address, its checked flag, and the radio button that DoorLocationAddressListAdapter
 * last bound to it.
 */
package com.quavolio.unicor.adapter;

import android.widget.RadioButton;

public class DoorLocationAddressListItem  {
    private String address = null;
    private RadioButton radioButton = null;
    private boolean checked = false;

    public DoorLocationAddressListItem(String address) {
        this.address = address;
        this.checked = false;
    }

    public boolean getChecked() {
        return checked;
    }

    public String getmAddress() {
        return address;
    }

    public void setmAddress(String address) {
        this.address = address;
    }

    /**
     * Updates the bound button too when one is set, keeping the visible row in step with the flag.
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

}
