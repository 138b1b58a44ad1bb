/*
 * Mutable holder that pairs an action time and a byte duration with a DoorStateData reference.
 * Setters store values as given and getters return them without checks. The state object is kept
 * by reference.
 */
package com.quavolio.evsato.sdk.doorlock.data;

public class DoorActionData
{
    public long          actionTime;
    public DoorStateData doorStateData;
    public byte          duration;

    public long getActionTime()
    {
        return actionTime;
    }

    public DoorStateData getDoorStateData()
    {
        return doorStateData;
    }

    public byte getDuration()
    {
        return duration;
    }

    public void setActionTime(long actionTime)
    {
        this.actionTime = actionTime;
    }

    public void setDoorStateData(DoorStateData doorStateData)
    {
        this.doorStateData = doorStateData;
    }

    public void setDuration(byte duration)
    {
        this.duration = duration;
    }

}
