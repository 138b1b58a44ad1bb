package com.quavolio.evsato.data;

import java.io.Serializable;

/**
 * Plain holder of per-door flags. Every flag starts false, and no setter changes another flag; for
 * example, silentMode does not clear soundEnabled. It is Serializable with only primitive fields,
 * so renaming or removing a field changes the serialized form.
 */
public class DoorOptions implements Serializable {
    private boolean ringEnabled;
    private boolean vibrateEnabled;
    private boolean silentMode;
    private boolean soundEnabled;
    private boolean lockEnabled;
    private boolean alarmOnOpen;
    private boolean alarmOnClose;

    private boolean smartOpen;
    private boolean wakeEnabled;
    private boolean bleEnabled;
    private boolean pinEnabled;
    private boolean touchEnabled;
    private boolean fingerprintRequired;
    private boolean unlockEnabled;

    private boolean notifyEnabled;
    /**
     * UserPrefs does not read this class. It keeps its radius alarm values in DoorSettings as
     * keepAlive and autoLock.
     */
    private boolean radiusAlarmMagicTouch;
    private boolean radiusAlarmSmartOpen;

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean isPinEnabled() {
        return pinEnabled;
    }

    public void setPinEnabled(boolean pinEnabled) {
        this.pinEnabled = pinEnabled;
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

    public boolean isAlarmOnOpen() {
        return alarmOnOpen;
    }

    public void setAlarmOnOpen(boolean alarmOnOpen) {
        this.alarmOnOpen = alarmOnOpen;
    }

    public boolean isFingerprintRequired() {
        return fingerprintRequired;
    }

    public void setFingerprintRequired(boolean fingerprintRequired) {
        this.fingerprintRequired = fingerprintRequired;
    }

    public boolean isWakeEnabled() {
        return wakeEnabled;
    }

    public void setWakeEnabled(boolean wakeEnabled) {
        this.wakeEnabled = wakeEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isSmartOpen() {
        return smartOpen;
    }

    public void setSmartOpen(boolean smartOpen) {
        this.smartOpen = smartOpen;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public boolean isRadiusAlarmMagicTouch() {
        return radiusAlarmMagicTouch;
    }

    public void setRadiusAlarmMagicTouch(boolean radiusAlarmMagicTouch) {
        this.radiusAlarmMagicTouch = radiusAlarmMagicTouch;
    }

    public boolean isRadiusAlarmSmartOpen() {
        return radiusAlarmSmartOpen;
    }

    public void setRadiusAlarmSmartOpen(boolean radiusAlarmSmartOpen) {
        this.radiusAlarmSmartOpen = radiusAlarmSmartOpen;
    }

    public boolean isLockEnabled() {
        return lockEnabled;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    public boolean isRingEnabled() {
        return ringEnabled;
    }

    public void setRingEnabled(boolean ringEnabled) {
        this.ringEnabled = ringEnabled;
    }

    public boolean isBleEnabled() {
        return bleEnabled;
    }

    public void setBleEnabled(boolean bleEnabled) {
        this.bleEnabled = bleEnabled;
    }

    public boolean isAlarmReceive() { return isRadiusAlarmMagicTouch(); }
    public boolean isAlarmSend() { return isLockEnabled(); }
    public boolean isMagicTouch() { return isSoundEnabled(); }
}
