package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//사용자 API 설정 값 정보
public class AppConfigModel implements Serializable {
    //디바이스 즐겨찾기 도어 id
    @SerializedName("favDoorId")
    long favDoorId;
    //알림 사용 여부
    @SerializedName("useNoti")
    int useNoti;
    //스마트 NFC 사용 여부
    @SerializedName("useSmartNfc")
    int useSmartNfc;
    //지문 사용 여부
    @SerializedName("useFingerprint")
    int useFingerprint;
    //안드로이드 통지바 위젯 사용
    @SerializedName("useNotiBarWidget")
    int useNotiBarWidget;
    //안드로이드 통지바 위젯 유형
    @SerializedName("notiBarWidgetType")
    int notiBarWidgetType;
    //안드로이드 통지바 위젯 배경색 유형
    @SerializedName("notiBarWidgetBackColorType")
    int notiBarWidgetBackColorType;

    //Getter methods
    public long getFavDoorId(){ return favDoorId; }
    /**
     * Fields have package access, so classes in this package can bypass these setters.
     */
    public int getNotiBarWidgetBackColorType(){ return notiBarWidgetBackColorType; }
    public int getNotiBarWidgetType(){ return notiBarWidgetType; }
    public int getUseFingerprint(){ return useFingerprint; }
    public int getUseNoti(){ return useNoti; }
    /**
     * The use* switches are ints, not booleans, and are stored as given.
     */
    public int getUseNotiBarWidget(){ return useNotiBarWidget; }
    public int getUseSmartNfc(){ return useSmartNfc; }

    //Setter methods
    public void setFavDoorId(long favDoorId){ this.favDoorId = favDoorId; }
    /**
     * Serializable without a serialVersionUID, so changing the field set breaks reading copies
     * serialized earlier.
     */
    public void setNotiBarWidgetBackColorType(int notiBarWidgetBackColorType){ this.notiBarWidgetBackColorType = notiBarWidgetBackColorType; }
    public void setNotiBarWidgetType(int notiBarWidgetType){ this.notiBarWidgetType = notiBarWidgetType; }
    public void setUseFingerprint(int useFingerprint){ this.useFingerprint = useFingerprint; }
    public void setUseNoti(int useNoti){ this.useNoti = useNoti; }
    public void setUseNotiBarWidget(int useNotiBarWidget){ this.useNotiBarWidget = useNotiBarWidget; }
    public void setUseSmartNfc(int useSmartNfc){ this.useSmartNfc = useSmartNfc; }
}
