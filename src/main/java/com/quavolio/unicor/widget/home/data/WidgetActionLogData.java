/*
 * Serializable holder for one action entry: an integer action code, a time kept as text and a user
 * name. Each SerializedName repeats its field name, so the JSON keys stay fixed even if a Java
 * field is renamed.
 */
package com.quavolio.unicor.widget.home.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WidgetActionLogData implements Serializable {


    @SerializedName("action")
    private int action;

    @SerializedName("actionTime")
    private String actionTime;

    @SerializedName("userName")
    private String userName;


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
