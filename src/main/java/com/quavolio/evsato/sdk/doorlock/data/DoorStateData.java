/*
 * Tracks locked, opened and low-battery flags plus an rssi reading, and marks whether any flag
 * changed. Each flag setter sets chnaged only when the new value differs from the old one.
 * isChanged reports that mark and then clears it.
 */
package com.quavolio.evsato.sdk.doorlock.data;

/**
 * 도어락 상태 정보
 */
public class DoorStateData
{
    /**
     * 잠김 상태
     */
    public boolean locked     = true;
    /**
     * 열림 상태
     */
    public boolean opened = false;
    /**
     * 배터리 부족상태
     */
    public boolean lowBattery = false;
    /**
     * 반환 rssi
     */
    public int     rssi       = 0;
    /**
     * 상태값 변화 유무.
     */
    public boolean chnaged    = false;

    /**
     * 첫 isChanged 호출은 항상 변화로 보고한다.
     */
    public boolean initial    = true;

    public boolean getChnaged()
    {
        return chnaged;
    }

    public int getRssi()
    {
        return rssi;
    }

    /**
     * The first call always returns true and clears initial; later calls return the pending
     * chnaged value. For example, after setLocked(false) on a default object, isChanged gives true
     * and a second call gives false.
     */
    public boolean isChanged()
    {
        boolean result = chnaged;
        chnaged = false;
        if (initial)
        {
            result = true;
            initial = false;
        }
        return result;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public boolean isLowBattery()
    {
        return lowBattery;
    }

    public boolean isOpened()
    {
        return opened;
    }

    public void setLocked(boolean locked)
    {
        if (this.locked != locked)
            chnaged = true;
        this.locked = locked;
    }

    public void setLowBattery(boolean lowBattery)
    {
        if (this.lowBattery != lowBattery)
            chnaged = true;
        this.lowBattery = lowBattery;
    }

    public void setOpened(boolean opened)
    {
        if (this.opened != opened)
            chnaged = true;
        this.opened = opened;
    }

    /**
     * Unlike the flag setters, updating rssi never marks a change.
     */
    public void setRssi(int rssi)
    {
        this.rssi = rssi;
    }

}
