/*
 * Holds seventeen independent boolean flags for one door. Each flag has exactly one is-getter and
 * one setter, which read or write only that field. There is no validation, derived value, or
 * shared state beyond the fields themselves, so calls can come in any order.
 */
package com.quavolio.evsato.data;

import java.io.Serializable;

/**
 * Plain holder of per-door flags. Every flag starts false, and no setter changes another flag; for
 * example, smartOpen does not clear magicTouch. It is Serializable with only primitive fields,
 * so renaming or removing a field changes the serialized form.
 */
public class DoorOptions implements Serializable {
    /**
     * No serialVersionUID is declared, so Java serialization computes one from the class's
     * members. Adding or removing even a method changes it, and instances serialized earlier would
     * then fail to deserialize.
     */
    private boolean tempUser;
    private boolean lowBattery;
    private boolean smartOpen;
    private boolean magicTouch;
    private boolean sendAlarm;
    private boolean doorOpen;
    private boolean alarmOnClose;

    private boolean mobileOff;
    private boolean gpsOff;
    private boolean wifiOff;
    private boolean bridgeLink;
    private boolean bleOff;
    private boolean favorites;
    private boolean unlockEnabled;

    private boolean pausePermStop;
    private boolean resAlarm;
    private boolean restrictionUser;

    /**
     * The first three accessor pairs are in no particular order. From alarmOnClose onward, the
     * accessors run alphabetically by property name rather than in field declaration order. A new
     * pair fits most easily into that alphabetical run.
     */
    public boolean isBleOff() {
        return bleOff;
    }

    public void setBleOff(boolean bleOff) {
        this.bleOff = bleOff;
    }

    public boolean isBridgeLink() {
        return bridgeLink;
    }

    public void setBridgeLink(boolean bridgeLink) {
        this.bridgeLink = bridgeLink;
    }

    public boolean isUnlockEnabled() {
        return unlockEnabled;
    }

    public void setUnlockEnabled(boolean unlockEnabled) {
        this.unlockEnabled = unlockEnabled;
    }

    public boolean isAlarmOnClose() {
        return alarmOnClose;
    }

    public void setAlarmOnClose(boolean alarmOnClose) {
        this.alarmOnClose = alarmOnClose;
    }

    /**
     * doorOpen is only the value last passed to setDoorOpen. Nothing in this class refreshes it.
     */
    public boolean isDoorOpen() {
        return doorOpen;
    }

    public void setDoorOpen(boolean doorOpen) {
        this.doorOpen = doorOpen;
    }

    public boolean isFavorites() {
        return favorites;
    }

    public void setFavorites(boolean favorites) {
        this.favorites = favorites;
    }

    public boolean isGpsOff() {
        return gpsOff;
    }

    public void setGpsOff(boolean gpsOff) {
        this.gpsOff = gpsOff;
    }

    public boolean isLowBattery() {
        return lowBattery;
    }

    public void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }

    public boolean isMagicTouch() {
        return magicTouch;
    }

    public void setMagicTouch(boolean magicTouch) {
        this.magicTouch = magicTouch;
    }

    public boolean isMobileOff() {
        return mobileOff;
    }

    public void setMobileOff(boolean mobileOff) {
        this.mobileOff = mobileOff;
    }

    public boolean isPausePermStop() {
        return pausePermStop;
    }

    public void setPausePermStop(boolean pausePermStop) {
        this.pausePermStop = pausePermStop;
    }

    public boolean isResAlarm() {
        return resAlarm;
    }

    public void setResAlarm(boolean resAlarm) {
        this.resAlarm = resAlarm;
    }

    public boolean isRestrictionUser() {
        return restrictionUser;
    }

    public void setRestrictionUser(boolean restrictionUser) {
        this.restrictionUser = restrictionUser;
    }

    public boolean isSendAlarm() {
        return sendAlarm;
    }

    public void setSendAlarm(boolean sendAlarm) {
        this.sendAlarm = sendAlarm;
    }

    public boolean isSmartOpen() {
        return smartOpen;
    }

    /**
     * Setting smartOpen to true leaves magicTouch as it was. Code that needs the two to exclude
     * each other must clear the other flag itself.
     */
    public void setSmartOpen(boolean smartOpen) {
        this.smartOpen = smartOpen;
    }

    public boolean isTempUser() {
        return tempUser;
    }

    public void setTempUser(boolean tempUser) {
        this.tempUser = tempUser;
    }

    public boolean isWifiOff() {
        return wifiOff;
    }

    public void setWifiOff(boolean wifiOff) {
        this.wifiOff = wifiOff;
    }
}
