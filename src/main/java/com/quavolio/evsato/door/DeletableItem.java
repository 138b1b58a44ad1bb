/*
 * Pairs a display name and an id, both fixed at construction, with an optional Button reference
 * that callers set and read.
 */
package com.quavolio.evsato.door;

import android.widget.Button;

public class DeletableItem {

    private String name;
    private long id;
    private Button button;

    public DeletableItem(String name, long id){
        this.name = name;
        this.id = id;
    }

    public Button getButton() {
        return button;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setButton(Button button) {
        this.button = button;
    }
}
