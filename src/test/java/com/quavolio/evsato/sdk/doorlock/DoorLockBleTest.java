/*
 * Exercises DoorLockBle against a simulated lock that each test attaches to the application under
 * the Bluetooth and device-info shadows: a lock given no key for registration, or one holding KEY
 * for control. Each test builds a DoorLockBle that reports to an Events recorder, drives a
 * connection and commands, and blocks in waitFor, which alternates main-looper time with real
 * sleeps until the expected state or result has been recorded. Every test except the wrong-key
 * case ends by disconnecting and waiting for DISCONNECTED.
 */
package com.quavolio.evsato.sdk.doorlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankPassCodeData;
import com.quavolio.evsato.sdk.doorlock.data.DoorDeviceInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceAuthentication;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;
import com.quavolio.evsato.sdk.doorlock.util.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sim.doorlock.ShadowDeviceInfo;
import sim.doorlock.ShadowLockBluetoothAdapter;
import sim.doorlock.SimDoorLock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceInfo.class, ShadowLockBluetoothAdapter.class})
public class DoorLockBleTest {
    // One address for every test; each test attaches a new simulated lock under it before building
    // its DoorLockBle.
    private static final String MAC = "C0:FF:EE:00:00:01";
    // Turned into bytes with Utils.hexToByteArray; a lock attached with this key accepts it, and
    // the registration test starts its lock with null instead.
    private static final String KEY = "0102030405060708";

    /** Records what DoorLockBle reports; all calls arrive on the main looper. */
    private static class Events implements IDoorLockCallback {
        /**
         * Accumulates every state reported since the last clear, so a state seen on an earlier
         * connection still counts unless the list is cleared.
         */
        final List<EConnectionState> states = new ArrayList<>();
        /**
         * Results wait here until await(EDoorCommand) takes them out, one per call.
         */
        final List<CommandResult> results = new ArrayList<>();
        /**
         * Holds only the latest report; it stays null until the lock sends one, which the
         * wrong-key test relies on.
         */
        DoorStateData doorState;

        @Override
        public void onConnectionStateChange(String address, EConnectionState state) {
            states.add(state);
        }

        @Override
        public void onCommandResult(String address, CommandResult result) {
            results.add(result);
        }

        @Override
        public void onReceiveDoorState(String address, DoorStateData state) {
            doorState = state;
        }

        /**
         * Waits for any result carrying the command, then takes the earliest one and removes it,
         * so a second await for the same command needs a new result. In the passcode test the
         * first DOOR_BANK_PASSCODE_SET (SUCCESS) is consumed, and the next await returns the later
         * OVERLAP result instead of the old one.
         */
        CommandResult await(EDoorCommand command) {
            waitFor(() -> results.stream().anyMatch(r -> r.getDoorCommand() == command));
            CommandResult found = results.stream().filter(r -> r.getDoorCommand() == command).findFirst().get();
            results.remove(found);
            return found;
        }

        /**
         * Does not consume anything: a state already in the list satisfies the wait at once, which
         * is why the registration test clears the list before reconnecting.
         */
        void await(EConnectionState state) {
            waitFor(() -> states.contains(state));
        }
    }

    // Polls for up to 10 seconds of wall-clock time and fails with "timed out" after that. The
    // callbacks arrive on the main looper, so each round advances it 10 ms of scheduled time to
    // run posted and delayed tasks, then sleeps 10 ms of real time so work on other threads can
    // proceed.
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure rather than letting the loop carry on.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void registersALockInRegistrationModeAndThenControlsItWithTheKey() {
        // With no key, the simulated lock answers connectSettingMode with REGISTRATION_MODE;
        // register then gives it the key.
        new SimDoorLock("SN-0001", MAC, null).attach(RuntimeEnvironment.getApplication());
        Events events = new Events();
        DoorLockBle ble = new DoorLockBle(RuntimeEnvironment.getApplication(), events);
        byte[] key = Utils.hexToByteArray(KEY);

        ble.connectSettingMode(MAC, key);
        events.await(EConnectionState.REGISTRATION_MODE);
        ble.register(MAC, key);
        assertEquals(ECommandResult.SUCCESS, events.await(EDoorCommand.EKEY_REGISTER).getResult());
        ble.disconnect(MAC);
        events.await(EConnectionState.DISCONNECTED);

        // Drops the first connection's states so the REGISTRATION_MODE check below sees only the
        // second connection, which, with the key now registered, must go straight to CONTROL_MODE.
        events.states.clear();
        ble.connectSettingMode(MAC, key);
        events.await(EConnectionState.CONTROL_MODE);
        assertFalse(events.states.contains(EConnectionState.REGISTRATION_MODE));
        ble.disconnect(MAC);
        events.await(EConnectionState.DISCONNECTED);
    }

    @Test
    public void connectsWithItsKeyReadsTheStateUnlocksAndLocks() {
        new SimDoorLock("SN-0002", MAC, KEY).attach(RuntimeEnvironment.getApplication());
        Events events = new Events();
        DoorLockBle ble = new DoorLockBle(RuntimeEnvironment.getApplication(), events);

        ble.connect(MAC, Utils.hexToByteArray(KEY));
        events.await(EConnectionState.CONTROL_MODE);
        // The door state is reported separately after CONTROL_MODE, so it needs its own wait.
        waitFor(() -> events.doorState != null);
        assertTrue(events.doorState.isLocked());
        assertFalse(events.doorState.isLowBattery());

        ble.unlock(MAC, 0);
        CommandResult unlock = events.await(EDoorCommand.DOOR_UNLOCK);
        assertEquals(ECommandResult.SUCCESS, unlock.getResult());
        // The command result carries the door state after the action, so locked flips false here
        // and true after the lock command.
        assertFalse(((DoorActionData) unlock.getData()).getDoorStateData().isLocked());

        ble.lock(MAC);
        CommandResult lock = events.await(EDoorCommand.DOOR_LOCK);
        assertEquals(ECommandResult.SUCCESS, lock.getResult());
        assertTrue(((DoorActionData) lock.getData()).getDoorStateData().isLocked());

        ble.disconnect(MAC);
        events.await(EConnectionState.DISCONNECTED);
        // An ordinary disconnect must not have produced a failure state at any point in the
        // session.
        assertFalse(events.states.contains(EConnectionState.CONNECTION_FAIL));
    }

    @Test
    public void setsReadsAndDeletesABankPasscode() {
        new SimDoorLock("SN-0003", MAC, KEY).attach(RuntimeEnvironment.getApplication());
        Events events = new Events();
        DoorLockBle ble = new DoorLockBle(RuntimeEnvironment.getApplication(), events);

        ble.connectSettingMode(MAC, Utils.hexToByteArray(KEY));
        events.await(EConnectionState.CONTROL_MODE);

        // Bank numbers start at 1 in the commands, while the banks list below is indexed from 0:
        // bank 3 is index 2, in use, and bank 2 is index 1, left empty.
        ble.bankPasscodeSet(MAC, 3, "123456");
        CommandResult set = events.await(EDoorCommand.DOOR_BANK_PASSCODE_SET);
        assertEquals(ECommandResult.SUCCESS, set.getResult());
        assertEquals(3, ((DoorBankPassCodeData) set.getData()).getBankNumber());

        ble.banksInformationGet(MAC);
        @SuppressWarnings("unchecked")
        List<DoorBankInfoData> banks = (List<DoorBankInfoData>) events.await(EDoorCommand.DOOR_BANKS_INFO_GET).getData();
        // The lock reports all 20 banks, used or not.
        assertEquals(20, banks.size());
        assertTrue(banks.get(2).isPassCodeUse());
        assertFalse(banks.get(1).isPassCodeUse());

        ble.bankPasscodeGet(MAC, 3);
        CommandResult get = events.await(EDoorCommand.DOOR_BANK_PASSCODE_GET);
        assertEquals("123456", ((DoorBankPassCodeData) get.getData()).getPassCode());

        // the same passcode in another bank is refused and names the bank that holds it
        ble.bankPasscodeSet(MAC, 4, "123456");
        // The refused set still returns a DOOR_BANK_PASSCODE_SET result, with OVERLAP and the
        // holding bank (3) in getBankNumberOverlap.
        CommandResult overlap = events.await(EDoorCommand.DOOR_BANK_PASSCODE_SET);
        assertEquals(ECommandResult.OVERLAP, overlap.getResult());
        assertEquals(3, ((DoorBankPassCodeData) overlap.getData()).getBankNumberOverlap());

        ble.bankPasscodeDel(MAC, 3);
        assertEquals(ECommandResult.SUCCESS, events.await(EDoorCommand.DOOR_BANK_PASSCODE_DEL).getResult());
        ble.bankPasscodeGet(MAC, 3);
        // Reading a deleted bank fails rather than returning an empty passcode.
        assertEquals(ECommandResult.FAIL, events.await(EDoorCommand.DOOR_BANK_PASSCODE_GET).getResult());

        ble.disconnect(MAC);
        events.await(EConnectionState.DISCONNECTED);
    }

    @Test
    public void setsTheLockClockWhenConnectingWithTheServerTime() {
        new SimDoorLock("SN-0005", MAC, KEY).attach(RuntimeEnvironment.getApplication());
        Events events = new Events();
        DoorLockBle ble = new DoorLockBle(RuntimeEnvironment.getApplication(), events);

        // Passing the extra six-byte array makes the connection also set the lock's clock,
        // reported as a DOOR_DATE_TIME_SET result after CONTROL_MODE.
        ble.connect(MAC, Utils.hexToByteArray(KEY), new byte[] {26, 12, 15, 14, 30, 0});
        events.await(EConnectionState.CONTROL_MODE);
        assertEquals(ECommandResult.SUCCESS, events.await(EDoorCommand.DOOR_DATE_TIME_SET).getResult());

        ble.disconnect(MAC);
        events.await(EConnectionState.DISCONNECTED);
    }

    @Test
    public void storesDeviceSettingsAndReadsThemOnTheSevenStepScale() {
        new SimDoorLock("SN-0006", MAC, KEY).attach(RuntimeEnvironment.getApplication());
        Events events = new Events();
        DoorLockBle ble = new DoorLockBle(RuntimeEnvironment.getApplication(), events);
        ble.connectSettingMode(MAC, Utils.hexToByteArray(KEY));
        events.await(EConnectionState.CONTROL_MODE);

        // Only these four settings are set and read back; a round trip through the simulated lock
        // must return each value unchanged.
        DoorDeviceInfoData settings = new DoorDeviceInfoData();
        settings.setDoubleAuthentication(EDeviceAuthentication.USE);
        settings.setVolume(EDeviceVolume.SIX);
        settings.setRestoreLockLock(EDeviceRestoreLock.MANUAL);
        settings.setReLockTime(7);
        ble.doorDeviceInfoSet(MAC, settings);
        assertEquals(ECommandResult.SUCCESS, events.await(EDoorCommand.DOOR_DEVICE_INFO_SET).getResult());

        ble.doorDeviceInfoGet(MAC, true);
        DoorDeviceInfoData read = (DoorDeviceInfoData) events.await(EDoorCommand.DOOR_DEVICE_INFO_GET).getData();
        assertEquals(EDeviceAuthentication.USE, read.getDoubleAuthentication());
        assertEquals(EDeviceVolume.SIX, read.getVolume());
        assertEquals(EDeviceRestoreLock.MANUAL, read.getRestoreLockLock());
        assertEquals(7, read.getReLockTime());

        ble.disconnect(MAC);
        events.await(EConnectionState.DISCONNECTED);
    }

    @Test
    public void aWrongKeyIsRefusedAndTheLinkDropped() {
        new SimDoorLock("SN-0004", MAC, KEY).attach(RuntimeEnvironment.getApplication());
        Events events = new Events();
        DoorLockBle ble = new DoorLockBle(RuntimeEnvironment.getApplication(), events);

        // A key other than the one the lock holds: expected is EKEY_ERROR and then DISCONNECTED,
        // with no CONTROL_MODE and no door state at any point.
        ble.connect(MAC, Utils.hexToByteArray("0A0B0C0D0E0F1011"));
        events.await(EConnectionState.EKEY_ERROR);
        events.await(EConnectionState.DISCONNECTED);
        assertFalse(events.states.contains(EConnectionState.CONTROL_MODE));
        assertNull(events.doorState);
    }
}
