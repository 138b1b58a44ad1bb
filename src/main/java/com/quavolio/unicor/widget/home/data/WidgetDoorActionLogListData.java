/*
 * Pairs one door's activity log with the time it was saved. WidgetDataMgt.updateWidgetActionLog
 * writes it as JSON, and getWidgetDoorLog reads it back for the history list.
 */
package com.quavolio.unicor.widget.home.data;

import com.google.gson.annotations.SerializedName;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class WidgetDoorActionLogListData implements Serializable {


    @SerializedName("actionLogData")
    List<DoorActivityLogModel> actionLogData;

    @SerializedName("updateTimeMillis")
    long updateTimeMillis;

    public WidgetDoorActionLogListData() {
    }

    public List<DoorActivityLogModel> getActionLogData() {
        return actionLogData;
    }

    /**
     * Formats the same way as WidgetData.getUpdateDateTime. If updateTimeMillis is still 0, the
     * result is the start of the epoch shown in the default time zone.
     */
    public String getUpdateDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd a hh:mm", Locale.getDefault()).format(updateTimeMillis);
    }

    public String getUpdateTime() {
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
