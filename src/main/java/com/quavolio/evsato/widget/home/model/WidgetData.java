/*
 * Gson model of one home-screen widget's settings: which door and user it controls, its size,
 * background image path, last known door state and operation mode. WidgetStore serializes it whole
 * under the widget's id and reads it back to render or update the widget.
 */
package com.quavolio.evsato.widget.home.model;

import com.google.gson.annotations.SerializedName;
import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.widget.home.type.DoorState;
import com.quavolio.evsato.widget.home.type.WidgetSize;
import com.evsato.sdk.server20.model.DoorActivityLogModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class WidgetData implements Serializable {
    /**
     * Some JSON key names differ from the field names, e.g. "WidgetType", "widgetDoorStatus" and
     * "backGroupImagePath"; saved entries use these exact keys, so changing one makes existing
     * data load that field as null.
     */
    @SerializedName("WidgetType")
    private WidgetSize widgetType;

    @SerializedName("userId")
    private long userId;

    @SerializedName("doorId")
    private long doorId;

    @SerializedName("doorName")
    private String doorName;

    @SerializedName("widgetDoorStatus")
    private DoorState doorStatus;

    @SerializedName("backGroupImagePath")
    private String backgroundImagePath;

    /**
     * This log list is stored with the widget entry only when set; the WidgetStore save methods
     * leave it unset.
     */
    @SerializedName("actionLogData")
    private List<DoorActivityLogModel> actionLogData;

    @SerializedName("smartOperationMode")
    private OperationMode smartOperationMode;

    /**
     * Read by the two time formatting methods below; when it was never set it is 0, which formats
     * as the start of the epoch in the local time zone.
     */
    @SerializedName("updateTimeMillis")
    long updateTimeMillis;


    public List<DoorActivityLogModel> getActionLogData() {
        return actionLogData;
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public long getDoorId() {
        return doorId;
    }

    public String getDoorName() {
        return doorName;
    }

    public OperationMode getSmartOperationMode() {
        return smartOperationMode;
    }

    public String getFormattedDateTime() {
        // Same formatting as DoorLogCache: date, AM/PM marker and 12-hour time in the default
        // locale.
        return new SimpleDateFormat("yyyy-MM-dd a hh:mm", Locale.getDefault()).format(updateTimeMillis);
    }

    public String getFormattedTime() {
        return new SimpleDateFormat("a hh:mm", Locale.getDefault()).format(updateTimeMillis);
    }


    public long getUpdateTimeMillis() {
        return updateTimeMillis;
    }

    public long getUserId() {
        return userId;
    }

    public DoorState getDoorStatus() {
        return doorStatus;
    }

    public WidgetSize getWidgetType() {
        return widgetType;
    }

    public void setActionLogData(List<DoorActivityLogModel> actionLogData) {
        this.actionLogData = actionLogData;
    }

    public void setBackgroundImagePath(String backgroundImagePath) {
        this.backgroundImagePath = backgroundImagePath;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public void setSmartOperationMode(OperationMode smartOperationMode) {
        this.smartOperationMode = smartOperationMode;
    }

    public void setUpdateTimeMillis(long updateTimeMillis) {
        this.updateTimeMillis = updateTimeMillis;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setDoorStatus(DoorState doorStatus) {
        this.doorStatus = doorStatus;
    }

    public void setWidgetType(WidgetSize widgetType) {
        this.widgetType = widgetType;
    }

}
