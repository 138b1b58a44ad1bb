/*
 * Holds one email address, its checked flag, and the radio button that EmailListAdapter binds to
 * it. It is Serializable with the button transient, so after deserialization the button is null
 * until the adapter binds it again.
 */
package com.quavolio.unicor.adapter;

import android.widget.RadioButton;

import java.io.Serializable;

public class EmailListItem implements Serializable {
    private String email = null;
    private transient RadioButton radioButton = null;
    private boolean checked = false;

    public EmailListItem(String email, boolean checked) {
        this.email = email;
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public String getEmail() {
        return email;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    /**
     * Copies the flag onto the bound button, if there is one.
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
