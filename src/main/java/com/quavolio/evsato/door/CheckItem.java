/*
 * Holds a named item with an id and a checked flag, which starts false. When the flag changes, it
 * is copied onto a bound CheckBox if one is set.
 */
package com.quavolio.evsato.door;

import android.widget.CheckBox;

import java.io.Serializable;

public class CheckItem implements Serializable {

    private String name;
    private long id;
    private boolean checked;
    /**
     * Marked transient, so the view is skipped when the item is serialized. After deserialization
     * it is null, and setChecked then updates only the flag.
     */
    private transient CheckBox checkBox;

    public CheckItem(String name, long id) {
        this.name = name;
        this.id = id;
        this.checked = false;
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

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;

        if(this.checkBox != null){
            this.checkBox.setChecked(checked);
        }
    }
}
