/*
 * Holds one door's settings for two features, smart open and magic touch. Each feature is
 * described by the same five ints: an on/off flag, a range, a duration, a sensitivity and a notify
 * setting. doorId ties the record to a door by the same kind of long id that DoorModel carries.
 * The fields have no access modifier, so classes in this package can read and write them without
 * going through the accessors.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//도어에 대한 설정 정보
public class AppConfigForDoorModel implements Serializable {
    //도어 id
    @SerializedName("doorId")
    long doorId;
    //자동 업무 on/off
    @SerializedName("useSmartOpen")
    int useSmartOpen;
    //자동업무 범위
    @SerializedName("smartOpenRange")
    int smartOpenRange;
    //자동업무 동작시간
    @SerializedName("smartOpenDuration")
    int smartOpenDuration;
    //자동업무 감도
    @SerializedName("smartOpenSensitivity")
    int smartOpenSensitivity;
    //자동업무 알림메시지
    @SerializedName("smartOpenNotify")
    int smartOpenNotify;

    //매직터치 on/off
    @SerializedName("useMagicTouch")
    int useMagicTouch;
    //매직터치 범위
    @SerializedName("magicTouchRange")
    int magicTouchRange;
    //매직터치 동작시간
    @SerializedName("magicTouchDuration")
    int magicTouchDuration;
    //매직터치 감도
    @SerializedName("magicTouchSensitivity")
    int magicTouchSensitivity;
    //매직터치 알림메시지
    @SerializedName("magicTouchNotify")
    int magicTouchNotify;

    //Getter methods
    public long getDoorId(){ return doorId; }
    public int getMagicTouchDuration(){ return magicTouchDuration; }
    public int getMagicTouchNotify(){ return magicTouchNotify; }
    public int getMagicTouchRange(){ return magicTouchRange; }
    public int getMagicTouchSensitivity(){ return magicTouchSensitivity; }
    public int getSmartOpenDuration(){ return smartOpenDuration; }
    public int getSmartOpenNotify(){ return smartOpenNotify; }
    /**
     * Although it is named getSmartOpenRage, this returns smartOpenRange. The JSON key comes from
     * the annotation, so the spelling affects only Java callers.
     */
    public int getSmartOpenRage(){ return smartOpenRange; }
    public int getSmartOpenSensitivity(){ return smartOpenSensitivity; }
    public int getUseMagicTouch(){ return useMagicTouch; }
    /**
     * The on/off flags are ints rather than booleans, and the values they take are not defined
     * here.
     */
    public int getUseSmartOpen(){ return useSmartOpen; }

    //Setter methods
    public void setDoorId(long doorId){ this.doorId = doorId; }
    public void setMagicTouchDuration(int magicTouchDuration){ this.magicTouchDuration = magicTouchDuration; }
    public void setMagicTouchNotify(int magicTouchNotify){ this.magicTouchNotify = magicTouchNotify; }
    public void setMagicTouchRange(int magicTouchRange){ this.magicTouchRange = magicTouchRange; }
    public void setMagicTouchSensitivity(int magicTouchSensitivity){ this.magicTouchSensitivity = magicTouchSensitivity; }
    public void setSmartOpenDuration(int smartOpenDuration){ this.smartOpenDuration = smartOpenDuration; }
    public void setSmartOpenNotify(int smartOpenNotify){ this.smartOpenNotify = smartOpenNotify; }
    /**
     * Pairs with getSmartOpenRage under the same spelling and writes smartOpenRange.
     */
    public void setSmartOpenRage(int smartOpenRange){ this.smartOpenRange = smartOpenRange; }
    public void setSmartOpenSensitivity(int smartOpenSensitivity){ this.smartOpenSensitivity = smartOpenSensitivity; }
    public void setUseMagicTouch(int useMagicTouch){ this.useMagicTouch = useMagicTouch; }
    public void setUseSmartOpen(int useSmartOpen){ this.useSmartOpen = useSmartOpen; }
}
