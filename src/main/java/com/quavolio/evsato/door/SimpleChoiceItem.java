package com.quavolio.evsato.door;

import android.widget.RadioButton;

import java.io.Serializable;

/**
 * Serializable named option with a checked flag, which starts from the state given to the
 * constructor. The radio button link is transient and so is not carried through serialization.
 * setChecked updates the flag and, when a button is linked, the widget too.
 */
public class SimpleChoiceItem implements Serializable {

    private String name;
    private boolean checked;
    private transient RadioButton radioButton;

    public SimpleChoiceItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when no row is currently linked to this item.
     */
    public RadioButton getRadioButton() {
        return radioButton;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if( this.radioButton != null ) {
            this.radioButton.setChecked( checked );
        }
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }
}
