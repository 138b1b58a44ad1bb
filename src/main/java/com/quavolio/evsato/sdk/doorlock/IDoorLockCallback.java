package com.quavolio.evsato.sdk.doorlock;

import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;

/**
 * Events that DoorLockBle reports for a lock, each with the lock's address.
 */
public interface IDoorLockCallback {
    void onConnectionStateChange(String address, EConnectionState state);

    void onCommandResult(String address, CommandResult result);

    void onReceiveDoorState(String address, DoorStateData state);
}
