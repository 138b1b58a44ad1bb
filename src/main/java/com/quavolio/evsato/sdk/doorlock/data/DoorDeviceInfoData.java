/*
 * Carries device settings: a doubleAuthentication value, a volume and a restoreLockLock value as
 * enums, plus an int reLockTime and a volume7Step flag. Values pass through the accessors
 * unchanged. Nothing here checks that volume7Step agrees with the chosen volume.
 */
package com.quavolio.evsato.sdk.doorlock.data;

import com.quavolio.evsato.sdk.doorlock.type.EDeviceAuthentication;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;

public class DoorDeviceInfoData
{

    /* 이중잠금상태 */
    public EDeviceAuthentication doubleAuthentication;
    /* 소리설정 */
    public EDeviceVolume         volume;
    /* 자동잠김 자동열림설정값 */
    public EDeviceRestoreLock    restoreLockLock;
    /* 문열림 시 자동잠김 설정 */
    public int                   reLockTime;
    /* 7종류 볼륨 사용 유무 */
    public boolean               volume7Step = false;

    /**
     * Null until set, as are the other two enum settings.
     */
    public EDeviceAuthentication getDoubleAuthentication()
    {
        return doubleAuthentication;
    }

    /**
     * Returned as the raw int that was set, with no unit or range enforced here.
     */
    public int getReLockTime()
    {
        return reLockTime;
    }

    public EDeviceRestoreLock getRestoreLockLock()
    {
        return restoreLockLock;
    }

    public EDeviceVolume getVolume()
    {
        return volume;
    }

    /**
     * False unless setVolume7Step(true) was called, since the field starts as false.
     */
    public boolean isVolume7Step()
    {
        return volume7Step;
    }

    public void setDoubleAuthentication(EDeviceAuthentication doubleAuthentication)
    {
        this.doubleAuthentication = doubleAuthentication;
    }

    public void setReLockTime(int reLockTime)
    {
        this.reLockTime = reLockTime;
    }

    public void setRestoreLockLock(EDeviceRestoreLock restoreLockLock)
    {
        this.restoreLockLock = restoreLockLock;
    }

    public void setVolume(EDeviceVolume volume)
    {
        this.volume = volume;
    }

    public void setVolume7Step(boolean volume7Step)
    {
        this.volume7Step = volume7Step;
    }

}
