/*
 * Pairs a value and a display label with a checked flag and, once an adapter binds it, the
 * RadioButton that shows it.
 */
package com.quavolio.evsato.door;

import android.widget.RadioButton;

public class RadioItem2 {
    private String value;
    private String label;
    private boolean checked;
    private RadioButton radioButton;

    public String getValue() {
        return value;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Keeps the flag and the bound button in step. Before a button is bound, only the flag
     * changes.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if(radioButton != null) {
            radioButton.setChecked(checked);
        }
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
