/*
 * Holds one country's name, code and dial code plus a checked flag; once a RadioButton is
 * attached, setChecked also pushes the flag onto that button so the two stay in step.
 */
package com.quavolio.evsato.door;

import android.widget.RadioButton;

public class CountryEntry {

    private String name;
    private String code;
    private String dialCode;
    private boolean checked;
    private RadioButton radioButton;

    public CountryEntry(String name, String code, String dialCode) {

        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
        this.checked = false;
    }

    public boolean isChecked() {

        return checked;
    }

    public String getDialCode() {

        return dialCode;
    }

    public String getName() {

        return name;
    }

    public String getCode() {

        return code;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;

        // With no button attached only the flag changes; setRadioButton just stores the button and
        // does not copy the current flag onto it.
        if (radioButton != null) {
            radioButton.setChecked(checked);
        }
    }

    public void setRadioButton(RadioButton radioButton) {

        this.radioButton = radioButton;
    }
}
