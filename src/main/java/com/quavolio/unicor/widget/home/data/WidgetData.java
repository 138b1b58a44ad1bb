/*
 * Holds one home-screen widget's settings as WidgetDataMgt saves them in JSON: widget type, user
 * and door ids, door name, background image path, door status and smart operation mode, plus an
 * activity log list and an update time. The JSON keys come from the SerializedName annotations, so
 * if a key changes, records saved under the old key read back without that value.
 */
package com.quavolio.unicor.widget.home.data;

import com.google.gson.annotations.SerializedName;
import com.quavolio.unicor.data.smart.ESmartOperationMode;
import com.quavolio.unicor.widget.home.type.WidgetDoorStatus;
import com.quavolio.unicor.widget.home.type.WidgetType;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class WidgetData implements Serializable {


    /**
     * Unlike the other keys this one is capitalized, and it must stay that way for stored records
     * to keep their type.
     */
    @SerializedName("WidgetType")
    private WidgetType widgetType;

    @SerializedName("userId")
    private long userId;

    @SerializedName("doorId")
    private long doorId;

    @SerializedName("doorName")
    private String doorName;

    @SerializedName("backGroupImagePath")
    private String backGroupImagePath;


    @SerializedName("widgetDoorStatus")
    private WidgetDoorStatus widgetDoorStatus;

    /**
     * The writers in WidgetDataMgt set neither this list nor updateTimeMillis, so records they
     * create hold null and 0 here; door logs are saved separately as WidgetDoorActionLogListData.
     */
    @SerializedName("actionLogData")
    private List<DoorActivityLogModel> actionLogData;

    @SerializedName("smartOperationMode")
    private ESmartOperationMode smartOperationMode;

    @SerializedName("updateTimeMillis")
    long updateTimeMillis;


    public List<DoorActivityLogModel> getActionLogData() {
        return actionLogData;
    }

    public String getBackGroupImagePath() {
        return backGroupImagePath;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getDoorName() {
        return doorName;
    }

    public ESmartOperationMode getSmartOperationMode() {
        return smartOperationMode;
    }

    /**
     * DateFormat.format takes the long as a Number of epoch milliseconds. The pattern letter a is
     * the AM/PM marker and hh is the 12-hour hour, so 14:05 local time prints after the date as
     * "PM 02:05", with the marker text following the default locale.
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

    public long getUserId() {
        return userId;
    }

    public WidgetDoorStatus getWidgetDoorStatus() {
        return widgetDoorStatus;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public void setActionLogData(List<DoorActivityLogModel> actionLogData) {
        this.actionLogData = actionLogData;
    }

    public void setBackGroupImagePath(String backGroupImagePath) {
        this.backGroupImagePath = backGroupImagePath;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public void setSmartOperationMode(ESmartOperationMode smartOperationMode) {
        this.smartOperationMode = smartOperationMode;
    }

    public void setUpdateTimeMillis(long updateTimeMillis) {
        this.updateTimeMillis = updateTimeMillis;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWidgetDoorStatus(WidgetDoorStatus widgetDoorStatus) {
        this.widgetDoorStatus = widgetDoorStatus;
    }

    public void setWidgetType(WidgetType widgetType) {
        this.widgetType = widgetType;
    }
}
