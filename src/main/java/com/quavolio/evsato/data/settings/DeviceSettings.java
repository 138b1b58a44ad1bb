/*
 * Serializable per-device settings record holding a key id, an enabled flag, an operation mode,
 * two sensitivity levels and several integer timing and distance values, each with a default.
 * Setting the operation mode, directly or from its name, also rewrites the enabled flag, so a
 * setEnabled call only sticks if no mode setter runs after it. getAdjustedThreshold combines the
 * stored threshold with whichever sensitivity belongs to the current mode. A block of alias
 * setters at the end maps feature-named inputs onto the underlying fields.
 */
package com.quavolio.evsato.data.settings;

import java.io.Serializable;

public class DeviceSettings implements Serializable {
    /**
     * Starts at -1 until setKeyId or setDoorId stores a value.
     */
    private long keyId = -1L;
    private boolean En = false;
    private int Delay = 10;
    private int Distance = 200;
    /**
     * Base threshold; getAdjustedThreshold shifts it by up to 7 either way, e.g. -81 becomes -88
     * at VERY_SENSITIVE or -74 at VERY_INSENSITIVE.
     */
    private int Threshold = -81;
    private int Wait_Time = 20;
    private int Max_Distance = 200;
    private boolean Auto_lock = false;
    private boolean Keep_alive = false;
    private OperationMode operationMode = OperationMode.NONE;
    private SensitivityLevel sensitivity = SensitivityLevel.NORMAL;
    /**
     * Consulted instead of sensitivity only while the mode is MAGIC_TOUCH.
     */
    private SensitivityLevel magicSensitivity = SensitivityLevel.NORMAL;

    /**
     * Direct override of En; a later setOperationMode or setOperationModeFromName recomputes it
     * from the mode.
     */
    public void setEnabled(boolean En) {
        this.En = En;
    }

    public void setOpenWaitTime(int Wait_Time) {
        this.Wait_Time = Wait_Time;
    }

    public int getThreshold() {
        return Threshold;
    }

    public long getKeyId() {
        return keyId;
    }

    /**
     * Picks magicSensitivity in MAGIC_TOUCH mode and sensitivity otherwise (NONE or SMART_OPEN),
     * then offsets Threshold by -7, -2, 0, +2 or +7 from most to least sensitive. A null level
     * throws NullPointerException at the switch.
     */
    public int getAdjustedThreshold() {
        if(operationMode == OperationMode.MAGIC_TOUCH) {
            switch (magicSensitivity) {
                case VERY_SENSITIVE:
                    return Threshold - 2 - 5;
                case SENSITIVE:
                    return Threshold - 2;
                case INSENSITIVE:
                    return Threshold + 2;
                case VERY_INSENSITIVE:
                    return Threshold + 2 + 5;
                default:
                    return Threshold;
            }
        }
        
        // Reached for NONE and SMART_OPEN; e.g. Threshold -81 with SENSITIVE gives -83.
        switch (sensitivity) {
            case VERY_SENSITIVE:
                return Threshold - 2 - 5;
            case SENSITIVE:
                return Threshold - 2;
            case INSENSITIVE:
                return Threshold + 2;
            case VERY_INSENSITIVE:
                return Threshold + 2 + 5;
            default:
                return Threshold;
        }
    }

    public int getDelay() {
        return Delay;
    }

    public OperationMode getOperationMode() {
        return this.operationMode;
    }

    public int getDistance() {
        return Distance;
    }

    public int getMaxDistance() {
        return Max_Distance;
    }

    public SensitivityLevel getSensitivity() {
        return this.sensitivity;
    }

    public SensitivityLevel getMagicSensitivity() {
        return this.magicSensitivity;
    }

    public boolean isEnabled() {
        return En;
    }

    public int getOpenWaitTime() {
        return Wait_Time;
    }

    public boolean isKeepAlive() {
        return Keep_alive;
    }

    public boolean isAutoLock() {
        return Auto_lock;
    }

    public void setThreshold(int Threshold) {
        this.Threshold = Threshold;
    }

    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }

    public void setDelay(int Delay) {
        this.Delay = Delay;
    }

    /**
     * Stores the mode and derives En from it: NONE disables, SMART_OPEN and MAGIC_TOUCH enable. A
     * null mode throws NullPointerException at the switch after the field has already been
     * assigned.
     */
    public void setOperationMode(OperationMode operationMode) {
        this.operationMode = operationMode;

        switch (operationMode){
            case NONE:
                this.En = false;
                break;
            case SMART_OPEN:
            case MAGIC_TOUCH:
                this.En = true;
                break;
        }
    }

    /**
     * Matches the exact, case-sensitive enum name; any other string falls back to NONE and so
     * clears En. A null string throws NullPointerException from equals.
     */
    public void setOperationModeFromName(String operationModeStr) {
        if(operationModeStr.equals("MAGIC_TOUCH")) {
            this.operationMode = OperationMode.MAGIC_TOUCH;
        } else if(operationModeStr.equals("SMART_OPEN")) {
            this.operationMode = OperationMode.SMART_OPEN;
        } else {
            this.operationMode = OperationMode.NONE;
        }

        switch (this.operationMode){
            case NONE:
                this.En = false;
                break;
            case SMART_OPEN:
            case MAGIC_TOUCH:
                this.En = true;
                break;
        }
    }

    public void setDistance(int Distance) {
        this.Distance = Distance;
    }

    public void setKeepAlive(boolean Keep_alive) {
        this.Keep_alive = Keep_alive;
    }

    public void setAutoLock(boolean Auto_lock) {
        this.Auto_lock = Auto_lock;
    }

    public void setMaxDistance(int Max_Distance) {
        this.Max_Distance = Max_Distance;
    }

    public void setSensitivity(SensitivityLevel sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * Exact-name lookup; unknown names fall back to NORMAL rather than failing. A null name throws
     * NullPointerException, as any string switch does.
     */
    public void setSensitivityFromName(String sensitivityName) {
        switch (sensitivityName){
            case "NORMAL": {
                this.sensitivity = SensitivityLevel.NORMAL;
            }
            break;

            case "VERY_SENSITIVE": {
                this.sensitivity = SensitivityLevel.VERY_SENSITIVE;
            }
            break;

            case "SENSITIVE": {
                this.sensitivity = SensitivityLevel.SENSITIVE;
            }
            break;

            case "VERY_INSENSITIVE": {
                this.sensitivity = SensitivityLevel.VERY_INSENSITIVE;
            }
            break;

            case "INSENSITIVE": {
                this.sensitivity = SensitivityLevel.INSENSITIVE;
            }
            break;

            default: {
                    this.sensitivity = SensitivityLevel.NORMAL;
            }
        }
    }

    public void setMagicSensitivity(SensitivityLevel magicSensitivity) {
        this.magicSensitivity = magicSensitivity;
    }

    /**
     * Same mapping as setSensitivityFromName, but writes magicSensitivity, the level used in
     * MAGIC_TOUCH mode.
     */
    public void setMagicSensitivityFromName(String sensitivityName) {
        switch (sensitivityName){
            case "NORMAL": {
                this.magicSensitivity = SensitivityLevel.NORMAL;
            }
            break;

            case "VERY_SENSITIVE": {
                this.magicSensitivity = SensitivityLevel.VERY_SENSITIVE;
            }
            break;

            case "SENSITIVE": {
                this.magicSensitivity = SensitivityLevel.SENSITIVE;
            }
            break;

            case "VERY_INSENSITIVE": {
                this.magicSensitivity = SensitivityLevel.VERY_INSENSITIVE;
            }
            break;

            case "INSENSITIVE": {
                this.magicSensitivity = SensitivityLevel.INSENSITIVE;
            }
            break;

            default: {
                this.magicSensitivity = SensitivityLevel.NORMAL;
            }
        }
    }

    /**
     * Feature-named aliases: Smart Open values land in Distance, Delay, sensitivity and Auto_lock;
     * Magic Touch values land in Max_Distance, Wait_Time, magicSensitivity and Keep_alive.
     */
    public void setDoorId(long doorId) { setKeyId(doorId); }
    public void setSmartOpenRange(int range) { setDistance(range); }
    public void setSmartOpenDuration(int duration) { setDelay(duration); }
    public void setSmartOpenSensitivity(SensitivityLevel level) { setSensitivity(level); }
    /**
     * The notify flag is stored in Auto_lock, so isAutoLock reads it back.
     */
    public void setSmartOpenNotify(boolean notify) { setAutoLock(notify); }
    public void setMagicTouchRange(int range) { setMaxDistance(range); }
    public void setMagicTouchDuration(int duration) { setOpenWaitTime(duration); }
    public void setMagicTouchSensitivity(SensitivityLevel level) { setMagicSensitivity(level); }
    /**
     * Likewise stored in Keep_alive and read back by isKeepAlive.
     */
    public void setMagicTouchNotify(boolean notify) { setKeepAlive(notify); }
    /**
     * Both checks read the single En flag, so they always agree.
     */
    public boolean isSmartModeEnabled() { return isEnabled(); }
    public boolean isSmartKeyEnabled() { return isEnabled(); }
}
