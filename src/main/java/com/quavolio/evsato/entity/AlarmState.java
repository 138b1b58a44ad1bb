/*
 * A serializable holder of independent boolean status flags, each read through an is-getter and
 * written through a setter. A new instance has every flag false, because Java initialises boolean
 * fields to false and the class declares no constructor that sets them. No method reads or changes
 * more than one flag, so any rule linking two flags has to be kept by the callers.
 */
package com.quavolio.evsato.entity;

import java.io.Serializable;

/**
 * Serializable with only boolean fields, so an instance can be serialized in full and restored
 * with every flag as it was, for example when it is handed over as a serialized extra.
 */
public class AlarmState implements Serializable {
    private boolean bridgeLink;
    private boolean gpsOff;
    private boolean wifiOff;
    private boolean mobileOff;
    private boolean bleOff;
    private boolean doorConnNotPossible;
    private boolean tempUser;
    private boolean lowBattery;
    private boolean sendAlarm;
    private boolean resAlarm;
    private boolean restrictionUser;

    private boolean pausePermStop;
    private boolean doorOpen;
    /**
     * Kept apart from doorConnNotPossible, which is declared above; nothing here keeps the two
     * opposite, so both can be true or both false at once.
     */
    private boolean doorConnPossible;
    private boolean smartOpen;
    private boolean magicTouch;

    private boolean favorites;

    /**
     * Each getter returns the stored field as it is, with no computed or combined state.
     */
    public boolean isBleOff() {
        return bleOff;
    }

    public boolean isBridgeLink() {
        return bridgeLink;
    }

    public boolean isDoorConnNotPossible() {
        return doorConnNotPossible;
    }

    public boolean isDoorConnPossible() {
        return doorConnPossible;
    }

    public boolean isDoorOpen() {
        return doorOpen;
    }

    public boolean isFavorites() {
        return favorites;
    }

    public boolean isGpsOff() {
        return gpsOff;
    }

    public boolean isLowBattery() {
        return lowBattery;
    }

    public boolean isMagicTouch() {
        return magicTouch;
    }

    public boolean isMobileOff() {
        return mobileOff;
    }

    public boolean isPausePermStop() {
        return pausePermStop;
    }

    public boolean isResAlarm() {
        return resAlarm;
    }

    public boolean isRestrictionUser() {
        return restrictionUser;
    }

    public boolean isSendAlarm() {
        return sendAlarm;
    }

    public boolean isSmartOpen() {
        return smartOpen;
    }

    public boolean isTempUser() {
        return tempUser;
    }

    public boolean isWifiOff() {
        return wifiOff;
    }

    /**
     * Each setter stores its argument unchecked and notifies no one, so a reader sees the change
     * only by calling the getter again.
     */
    public void setBleOff(boolean bleOff) {
        this.bleOff = bleOff;
    }

    public void setBridgeLink(boolean bridgeLink) {
        this.bridgeLink = bridgeLink;
    }

    public void setDoorConnNotPossible(boolean doorConnNotPossible) {
        this.doorConnNotPossible = doorConnNotPossible;
    }

    public void setDoorConnPossible(boolean doorConnPossible) {
        this.doorConnPossible = doorConnPossible;
    }

    public void setDoorOpen(boolean doorOpen) {
        this.doorOpen = doorOpen;
    }

    public void setFavorites(boolean favorites) {
        this.favorites = favorites;
    }

    public void setGpsOff(boolean gpsOff) {
        this.gpsOff = gpsOff;
    }

    public void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }

    public void setMagicTouch(boolean magicTouch) {
        this.magicTouch = magicTouch;
    }

    public void setMobileOff(boolean mobileOff) {
        this.mobileOff = mobileOff;
    }

    public void setPausePermStop(boolean pausePermStop) {
        this.pausePermStop = pausePermStop;
    }

    public void setResAlarm(boolean resAlarm) {
        this.resAlarm = resAlarm;
    }

    public void setRestrictionUser(boolean restrictionUser) {
        this.restrictionUser = restrictionUser;
    }

    public void setSendAlarm(boolean sendAlarm) {
        this.sendAlarm = sendAlarm;
    }

    public void setSmartOpen(boolean smartOpen) {
        this.smartOpen = smartOpen;
    }

    public void setTempUser(boolean tempUser) {
        this.tempUser = tempUser;
    }

    public void setWifiOff(boolean wifiOff) {
        this.wifiOff = wifiOff;
    }
}
