/*
 * Holds one text option's checked flag and, when set, the radio button displaying it, so that
 * changing the flag also updates that widget. The adapter sets the button link during binding;
 * with no link, setChecked changes only the flag.
 */
package com.quavolio.evsato.door;

import android.widget.RadioButton;

public class ChoiceItem {

    private String text;
    private RadioButton radioButton;
    private boolean checked;

    public ChoiceItem(String text) {
        this.text = text;
        this.checked = false;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getText() {
        return text;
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

    public void setText(String text) {
        this.text = text;
    }
}
