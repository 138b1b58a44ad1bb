/*
 * Gson-serializable record of one widget action: an action code, the user's name and the action
 * time as a preformatted string.
 */
package com.quavolio.evsato.widget.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WidgetActionLog implements Serializable {
    /**
     * The action is kept as a raw int; nothing in this class maps it to an action type.
     */
    @SerializedName("action")
    private int action;

    @SerializedName("userName")
    private String userName;

    @SerializedName("actionTime")
    private String actionTime;

    public int getAction() {
        return action;
    }

    public String getActionTime() {
        return actionTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setActionTime(String actionTime) {
        this.actionTime = actionTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
