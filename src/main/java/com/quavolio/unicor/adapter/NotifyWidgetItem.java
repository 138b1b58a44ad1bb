/*
 * Holds one notification widget choice: a display name, an int value, its checked flag, and the
 * radio button that NotifyWidgetAdapter last bound to it.
 */
package com.quavolio.unicor.adapter;

import android.widget.RadioButton;

public class NotifyWidgetItem {
    private String name = null;
    private int value = 0;
    private RadioButton radioButton = null;
    private boolean checked = false;

    public NotifyWidgetItem(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public int getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Also sets the bound button when there is one, so selection changes made by the adapter's
     * click loop show at once.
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

    public void setValue(int value) {
        this.value = value;
    }
}
