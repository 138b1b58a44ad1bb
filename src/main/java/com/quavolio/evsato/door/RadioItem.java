/*
 * Holds a labelled option with an integer id and a selected flag. An optional RadioButton is
 * checked or unchecked to match the flag whenever setSelected is called.
 */
package com.quavolio.evsato.door;

import android.widget.RadioButton;

public class RadioItem {

    private String label;
    private boolean selected;
    private int id;
    private RadioButton radioButton;

    public RadioItem(String label, int id){
        this.label = label;
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Without a bound button, only the flag changes.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;

        if(this.radioButton != null){
            this.radioButton.setChecked(selected);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public void setId(int id) {
        this.id = id;
    }
}
