/*
 * Serializable option holding a name, a numeric id, an optional subtitle, checked and disabled
 * flags, and a link to the radio button that shows it. The button field is transient, so a
 * deserialized copy keeps the flags but has no widget link until an adapter binds it again. Until
 * then, setChecked updates only the flag.
 */
package com.quavolio.evsato.door;

import android.widget.RadioButton;

import java.io.Serializable;

public class FilteredChoiceItem implements Serializable {

    private String name;
    private String subtitle;
    private long id;
    private transient RadioButton radioButton;
    private boolean checked;
    private boolean disabled;

    /**
     * Starts unchecked and enabled; the subtitle stays null until set.
     */
    public FilteredChoiceItem(String name, long id) {
        this.name = name;
        this.id = id;
        this.checked = false;
        this.disabled = false;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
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

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
