/*
 * Holds a door's cached activity log list together with the time it was saved, and formats that
 * time for display in the device's default locale and time zone.
 */
package com.quavolio.evsato.widget.home.model;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DoorLogCache implements Serializable {

    @SerializedName("actionLogData")
    List<DoorActivityLogModel> actionLogData;

    @SerializedName("updateTimeMillis")
    long updateTimeMillis;

    public List<DoorActivityLogModel> getActionLogData() {
        return actionLogData;
    }

    public String getFormattedDateTime() {
        // The pattern gives the date, the AM/PM marker, then a 12-hour clock; a new formatter is
        // built on each call.
        return new SimpleDateFormat("yyyy-MM-dd a hh:mm", Locale.getDefault()).format(updateTimeMillis);
    }


    /**
     * Time-only form of the same save time, without the date.
     */
    public String getFormattedTime() {
        return new SimpleDateFormat("a hh:mm", Locale.getDefault()).format(updateTimeMillis);
    }

    public long getUpdateTimeMillis() {
        return updateTimeMillis;
    }

    public void setActionLogData(List<DoorActivityLogModel> actionLogData) {
        this.actionLogData = actionLogData;
    }

    public void setUpdateTimeMillis(long updateTimeMillis) {
        this.updateTimeMillis = updateTimeMillis;
    }
}
