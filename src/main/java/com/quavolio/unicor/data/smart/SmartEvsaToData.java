/*
 * A serializable bundle of auto-open settings for one door, whose fields start at the defaults
 * shown. getOpenRssi turns defaultRssi into the threshold in use by shifting it according to the
 * sensitivity of the current mode. MAGIC_TOUCH reads sensitivityMagic, and every other mode reads
 * sensitivity. Both setOperationMode overloads also set smartOpen, so the flag follows the mode
 * unless setSmartOpen is called afterwards. The String setters map stored names to enum constants
 * and fall back to NORMAL or NONE.
 */
package com.quavolio.unicor.data.smart;

import java.io.Serializable;

public class SmartEvsaToData implements Serializable {
    /**
     * Kept in step with operationMode by both setOperationMode overloads.
     */
    private boolean smartOpen = false;
    private int openTime = 10;
    private int radius = 200;
    /**
     * Base RSSI threshold that getOpenRssi shifts by the chosen sensitivity.
     */
    private int defaultRssi = -81;
    private int waitTime = 20;
    private int radiusMagic = 200;
    private boolean radiusAlarmSmartOpen = false;
    private boolean radiusAlarmMagicTouch = false;
    private ESmartOperationMode operationMode = ESmartOperationMode.NONE;
    private ESensitivity sensitivity = ESensitivity.NORMAL;
    private ESensitivity sensitivityMagic = ESensitivity.NORMAL;
    /**
     * Stays -1 until setDoorId is called.
     */
    private long doorId = -1;

    public int getDefaultRssi() {
        return this.defaultRssi;
    }

    public long getDoorId() {
        return this.doorId;
    }

    /**
     * With the default -81, VERY_SENSITIVE gives -88, SENSITIVE gives -83, INSENSITIVE gives -79
     * and VERY_INSENSITIVE gives -74. NORMAL matches no case, so -81 is returned. A null
     * sensitivity in the branch taken throws at the switch.
     */
    public int getOpenRssi() {
        int result = this.defaultRssi;

        if (this.operationMode == ESmartOperationMode.MAGIC_TOUCH) {
            switch (this.sensitivityMagic) {
                case VERY_SENSITIVE: {
                    result = this.defaultRssi - 2 - 5;
                    break;
                }
                case SENSITIVE: {
                    result = this.defaultRssi - 2;
                    break;
                }
                case INSENSITIVE: {
                    result = this.defaultRssi + 2;
                    break;
                }
                case VERY_INSENSITIVE: {
                    result = this.defaultRssi + 2 + 5;
                    break;
                }
            }
        } else {
            switch (this.sensitivity) {
                case VERY_SENSITIVE: {
                    result = this.defaultRssi - 2 - 5;
                    break;
                }
                case SENSITIVE: {
                    result = this.defaultRssi - 2;
                    break;
                }
                case INSENSITIVE: {
                    result = this.defaultRssi + 2;
                    break;
                }
                case VERY_INSENSITIVE: {
                    result = this.defaultRssi + 2 + 5;
                    break;
                }
            }
        }

        return result;
    }

    public int getOpenTime() {
        return this.openTime;
    }

    public ESmartOperationMode getOperationMode() {
        return this.operationMode;
    }

    public int getRadius() {
        return this.radius;
    }

    public int getRadiusMagic() {
        return this.radiusMagic;
    }

    public ESensitivity getSensitivity() {
        return this.sensitivity;
    }

    public ESensitivity getSensitivityMagic() {
        return this.sensitivityMagic;
    }

    public boolean getSmartOpen() {
        return this.smartOpen;
    }

    public int getWaitTime() {
        return this.waitTime;
    }

    public boolean isRadiusAlarmMagicTouch() {
        return this.radiusAlarmMagicTouch;
    }

    public boolean isRadiusAlarmSmartOpen() {
        return this.radiusAlarmSmartOpen;
    }

    public void setDefaultRssi(int rssi) {
        this.defaultRssi = rssi;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    /**
     * smartOpen becomes true for SMART_OPEN and MAGIC_TOUCH and false for NONE. A null mode is
     * stored first and then throws at the switch.
     */
    public void setOperationMode(ESmartOperationMode mode) {
        this.operationMode = mode;

        switch (this.operationMode) {
            case MAGIC_TOUCH:
            case SMART_OPEN: {
                this.smartOpen = true;
                break;
            }

            default: {
                this.smartOpen = false;
                break;
            }
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setRadiusAlarmMagicTouch(boolean alarm) {
        this.radiusAlarmMagicTouch = alarm;
    }

    public void setRadiusAlarmSmartOpen(boolean alarm) {
        this.radiusAlarmSmartOpen = alarm;
    }

    public void setRadiusMagic(int radius) {
        this.radiusMagic = radius;
    }

    public void setSensitivity(ESensitivity sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setSensitivityMagic(ESensitivity sensitivity) {
        this.sensitivityMagic = sensitivity;
    }

    /**
     * Does not touch operationMode, so after this call the flag and the mode can disagree.
     */
    public void setSmartOpen(boolean value) {
        this.smartOpen = value;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    /**
     * Matches the exact, case-sensitive constant names. Any other text, such as "normal", falls
     * back to NORMAL, and a null string throws NullPointerException.
     */
    public void setSensitivity(final String _str) {
        switch (_str) {
            case "VERY_SENSITIVE": {
                this.sensitivity = ESensitivity.VERY_SENSITIVE;
                break;
            }
            case "SENSITIVE": {
                this.sensitivity = ESensitivity.SENSITIVE;
                break;
            }
            case "INSENSITIVE": {
                this.sensitivity = ESensitivity.INSENSITIVE;
                break;
            }
            case "VERY_INSENSITIVE": {
                this.sensitivity = ESensitivity.VERY_INSENSITIVE;
                break;
            }
            case "NORMAL": {
                this.sensitivity = ESensitivity.NORMAL;
                break;
            }
            default: {
                this.sensitivity = ESensitivity.NORMAL;
                break;
            }
        }
    }

    /**
     * Same mapping as setSensitivity(String), but for the value getOpenRssi uses in MAGIC_TOUCH
     * mode.
     */
    public void setSensitivityMagic(final String _str) {
        switch (_str) {
            case "VERY_SENSITIVE": {
                this.sensitivityMagic = ESensitivity.VERY_SENSITIVE;
                break;
            }
            case "SENSITIVE": {
                this.sensitivityMagic = ESensitivity.SENSITIVE;
                break;
            }
            case "INSENSITIVE": {
                this.sensitivityMagic = ESensitivity.INSENSITIVE;
                break;
            }
            case "VERY_INSENSITIVE": {
                this.sensitivityMagic = ESensitivity.VERY_INSENSITIVE;
                break;
            }
            case "NORMAL": {
                this.sensitivityMagic = ESensitivity.NORMAL;
                break;
            }
            default: {
                this.sensitivityMagic = ESensitivity.NORMAL;
                break;
            }
        }
    }

    /**
     * Only "MAGIC_TOUCH" and "SMART_OPEN" are recognized, and any other text, "NONE" included,
     * gives NONE. smartOpen is then set the same way as in the enum overload.
     */
    public void setOperationMode(final String _str) {
        switch (_str) {
            case "MAGIC_TOUCH": {
                this.operationMode = ESmartOperationMode.MAGIC_TOUCH;
                break;
            }

            case "SMART_OPEN": {
                this.operationMode = ESmartOperationMode.SMART_OPEN;
                break;
            }

            default: {
                this.operationMode = ESmartOperationMode.NONE;
                break;
            }
        }

        switch (this.operationMode) {
            case MAGIC_TOUCH:
            case SMART_OPEN: {
                this.smartOpen = true;
                break;
            }

            default: {
                this.smartOpen = false;
                break;
            }
        }
    }
}
