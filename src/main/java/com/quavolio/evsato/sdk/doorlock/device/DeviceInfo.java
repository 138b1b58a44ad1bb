/*
 * Holds the state of one BLE door-lock connection and drives every write to it. Callers feed GATT
 * events in through onGattConnected and onDataReceived, which move a PairingStep state machine
 * from START_WAIT through CHECK1_WAIT and CHECK2_WAIT to SUCCESS or FAIL. The frames for each step
 * come from native methods, and when version is not -1, a token and keys are first fetched through
 * ServerApi. Outgoing frames go into commandQueue, and a worker thread started by startLoop writes
 * them one at a time, sending status polls while the queue is empty. The connected, paused,
 * sending and timeout flags are set from outside or by sendCommand, and the worker reads them to
 * decide whether to poll.
 */
package com.quavolio.evsato.sdk.doorlock.device;

import app.server.api.ServerApi;
import app.server.api.results.KeysResults;
import app.server.api.results.TokenResults;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import app.doorlock.model.PairingStep;

import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceInfo {
    public Context context;
    public Handler handler;
    public String TAG = DeviceInfo.class.getSimpleName();

    /**
     * True from sendCommand until cancelTimeout or the posted timeoutRunnable clears it; while it
     * is true, sendStatus writes nothing, so polls do not interleave with a command awaiting its
     * reply.
     */
    public boolean timeout = false;
    /**
     * -1 selects the legacy flow (init, start, init2, and a key passed to eKeyVerify); any other
     * value selects the server flow and is sent to requestToken.
     */
    public long version;
    public byte[] deviceData;
    public byte[] response;
    /**
     * In the server flow, the check-1 reply is parked here until the keys arrive; it is read and
     * written only under the monitor on this, together with keysLoaded.
     */
    public byte[] waitData;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    /**
     * Null until sendStart runs. onDataReceived switches on it, and switching on a null enum
     * throws NullPointerException, so sendStart must come first.
     */
    public PairingStep state;
    public DoorStateData doorState = new DoorStateData();
    /**
     * Starts at construction time and is refreshed by every sendCommand call, before the frame is
     * built.
     */
    public long lastCommandTime = System.currentTimeMillis();
    /**
     * Seconds without a command after which the link is dropped; -1 (the default) never drops it.
     */
    public int noControlTimeout = -1;
    public int mtuSize;
    public boolean rssiEnabled = false;
    public boolean paused = false;
    public boolean sending = false;
    public boolean connected = false;
    public boolean ready = false;
    /**
     * The worker, handler runnables and outside callers all touch this list, hence the
     * synchronized wrapper. The head is removed only after a successful write, so a rejected frame
     * is retried on the next pass.
     */
    public List<byte[]> commandQueue = Collections.synchronizedList(new ArrayList<byte[]>());
    public boolean running = true;
    /**
     * Volatile so that a running loop sees the replacement made by startLoop or reset. The
     * identity check lets an old thread exit once a new worker takes its place.
     */
    public volatile Thread worker;
    /**
     * Set only when requestKeysFromServer succeeds and reset on each START reply; together with
     * waitData it decides which callback runs the check-1 verification.
     */
    private boolean keysLoaded = false;
    /**
     * The token and timestamp come from the token request and are sent back unchanged with the
     * keys request.
     */
    public String token;
    public long timestamp;
    public Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Worker loop. When the queue is empty it waits 300 ms and writes a status poll
            // directly, bypassing the queue. It then tries the head of the queue, which may have
            // been filled during the wait. Exceptions are swallowed so the loop keeps running
            // until running is false or this thread is no longer the worker.
            while (DeviceInfo.this.running && DeviceInfo.this.worker == Thread.currentThread()) {
                try {
                    if (DeviceInfo.this.queueEmpty()) {
                        Thread.sleep(300L);
                        // Checked again after the sleep, so a thread replaced or reset during the
                        // 300 ms wait sends no poll.
                        if (DeviceInfo.this.worker != Thread.currentThread()) break;
                        DeviceInfo.this.sendStatus();
                    }
                    // If the queue is still empty after the poll, this does nothing and the loop
                    // sleeps again.
                    DeviceInfo.this.sendQueuedCommand();
                } catch (Exception ignored) {
                }
            }
        }
    };
    /**
     * Posted 2000 ms after each command is queued, so polling resumes even when no reply clears
     * the flag through cancelTimeout.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceInfo.this.setTimeout(false);
        }
    };

    static {
        // Runs once when the class is initialised. Every native method below binds to this
        // library, so if it cannot be loaded, the first use of the class fails.
        System.loadLibrary("evsato-sdk-doorlock-lib");
    }

    private boolean queueEmpty() {
        // A null queue counts as not empty, so the worker skips the poll instead of writing.
        return (this.commandQueue != null) && (this.commandQueue.size() <= 0);
    }

    private void sendQueuedCommand() {
        if ((this.commandQueue != null) && (this.commandQueue.size() > 0)) {
            // On API 23 and above, the write runs on the worker thread. Older versions post it to
            // the handler and check the queue again there, because it may have changed before the
            // runnable runs.
            if (Build.VERSION.SDK_INT >= 23) {
                if (writeCharacteristic(this.commandQueue.get(0))) {
                    this.commandQueue.remove(0);
                }
            } else {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ((DeviceInfo.this.commandQueue != null) && (DeviceInfo.this.commandQueue.size() > 0) && (DeviceInfo.this.writeCharacteristic(DeviceInfo.this.commandQueue.get(0)))) {
                            DeviceInfo.this.commandQueue.remove(0);
                        }
                    }
                });
            }
        }
    }

    private void sendStatus() {
        // Polls only while connected, not paused, not sending and not waiting on a command. The
        // frame is written directly instead of queued, so it never sits behind queued commands.
        if ((!this.paused) && (this.connected) && (!this.sending)
                && (!this.timeout)) {
            final byte[] status = doorStatus(this.gatt);
            if (Build.VERSION.SDK_INT >= 23) {
                writeCharacteristic(status);
            } else {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeviceInfo.this.writeCharacteristic(status);
                    }
                });
            }
            // When enabled, RSSI is read with every poll, so it is refreshed about every 300 ms
            // while idle.
            if (this.rssiEnabled) {
                this.gatt.readRemoteRssi();
            }
        }
    }

    public DeviceInfo(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Starts in the legacy flow until setVersion assigns a real version.
        this.version = -1L;
    }

    /**
     * The gatt is stored even when null, which makes later methods that check gatt return early.
     * The legacy flow initialises natively at once. The server flow first requests a token, and
     * initNew runs only when that asynchronous call succeeds.
     */
    public void onGattConnected(BluetoothGatt gatt) {
        this.gatt = gatt;
        if (gatt == null) {
            return;
        }
        if (this.version == -1L) {
            init(this.context, gatt);
        } else {
            requestTokenFromServer(this.context);
        }
    }

    /**
     * Stops the worker: the loop exits on its next condition check, because running is false and
     * worker no longer names its thread. Pairing state, keys and flags are left as they are.
     */
    public void reset() {
        this.commandQueue.clear();
        this.running = false;
        this.worker = null;
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setDeviceData(byte[] deviceData) {
        this.deviceData = deviceData;
    }

    public void setRssiEnabled(boolean rssiEnabled) {
        this.rssiEnabled = rssiEnabled;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public byte[] getResponse() {
        return this.response;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public long getVersion() {
        return this.version;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public DoorStateData getDoorState() {
        return this.doorState;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public byte[] getDeviceData() {
        return this.deviceData;
    }

    public BluetoothGatt getGatt() {
        return this.gatt;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return this.characteristic;
    }

    public PairingStep getState() {
        return this.state;
    }

    public long getLastCommandTime() {
        return this.lastCommandTime;
    }

    public int getNoControlTimeout() {
        return this.noControlTimeout;
    }

    public void setNoControlTimeout(int noControlTimeout) {
        this.noControlTimeout = noControlTimeout;
    }

    public int getMtuSize() {
        return this.mtuSize;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isRssiEnabled() {
        return this.rssiEnabled;
    }

    public boolean isTimeout() {
        return this.timeout;
    }

    public boolean isSending() {
        return this.sending;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void sendStart() {
        // The step is set before the null check, so a later reply is treated as the START reply
        // even if this call enqueued nothing.
        this.state = PairingStep.START_WAIT;
        if (this.gatt == null){
            return;
        }
        byte[] sb;
        if (this.version == -1L) {
            sb = start(this.gatt);
        } else {
            sb = startNew(this.gatt);
        }
        // The reply to this frame reaches onDataReceived in the START_WAIT case.
        enqueueCommand(sb);
    }

    public void startLoop() {
        // Dropping the old reference makes the previous loop thread exit after its current
        // iteration; it may still be in its 300 ms sleep.
        if(worker != null){
            worker = null;
        }
        this.worker = new Thread(this.loopRunnable);
        this.running = true;
        this.worker.start();
    }

    public void setMtuSize(int mtuSize) {
        this.mtuSize = mtuSize;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * The argument types must match each case. For DOOR_UNLOCK, for example, arg1 must be a Byte,
     * because casting an Integer to byte throws ClassCastException. A command with no case leaves
     * arr null, so nothing is queued and no timeoutRunnable is posted, but the timeout flag set
     * here stays true until cancelTimeout.
     */
    public void sendCommand(EDoorCommand command, Object arg1, Object arg2, Object arg3, Object arg4) {
        setTimeout(true);
        setLastCommandTime(System.currentTimeMillis());
        byte[] arr = null;
        switch(command){
            case EKEY_REGISTER:{
                arr = eKeyRegister(gatt, (byte[])arg1);
                break;
            }
            case EKEY_VERIFY:{
                // In the legacy flow the key is passed in arg1. In the server flow arg1 is ignored.
                if (this.version == -1L) {
                    arr = eKeyVerify(gatt, (byte[])arg1);
                    break;
                }
                arr = eKeyVerifyNew(gatt);
                break;
            }
            case EKEY_RENEWAL:{
                arr = eKeyRenewal(gatt, (byte[])arg1);
                break;
            }
            case EKEY_CLEAR:{
                arr = eKeyClear(gatt);
                break;
            }
            // Like the idle poll, an explicit status request also reads RSSI when enabled.
            case DOOR_STATE:{
                arr = doorStatus(gatt);
                if (this.rssiEnabled) {
                    gatt.readRemoteRssi();
                }
                break;
            }
            case DOOR_UNLOCK:{
                arr = doorOpen(gatt, (byte)arg1);
                break;
            }
            case DOOR_LOCK:{
                arr = doorClose(gatt);
                break;
            }
            case DOOR_ONE_TOUCH:{
                arr = doorOneTouch(gatt, (byte)arg1);
                break;
            }
            case DOOR_MODE:{
                arr = doorMode(gatt);
                break;
            }
            case SEND_DISCONNECT:{
                arr = disConnect(gatt);
                break;
            }
            case DOOR_ONETIME_PASSWORD_SET:{
                arr = doorOneTimePasswordSet(gatt, (byte[])arg1);
                break;
            }
            case DOOR_ONETIME_PASSWORD_CLEAR:{
                arr = doorOneTimePasswordClear(gatt);
                break;
            }
            case DOOR_ONETIME_PASSWORD_CONFIRM:{
                arr = doorOneTimePasswordConfirm(gatt);
                break;
            }
            case DOOR_PASSWORD_SET:{
                arr = doorPwdSet(gatt, (byte[])arg1);
                break;
            }

            case DOOR_BANKS_INFO_GET:{
                arr = doorBanksInfo(gatt);
                break;
            }

            // The master and regular bank passcodes share one native builder: arg1 is the code
            // bytes and arg2 is the bank number as a Byte.
            case DOOR_BANK_MASTER_PASSCODE_SET:
            case DOOR_BANK_PASSCODE_SET:{
                arr = doorBankPassCodeSet(gatt, (byte[])arg1, (byte)arg2);
                break;
            }
            case DOOR_BANK_PASSCODE_DEL:{
                arr = doorBankPassCodeDel(gatt, (byte)arg1);
                break;
            }

            // Both passcode reads take only the bank number, passed in arg1.
            case DOOR_BANK_MASTER_PASSCODE_GET:
            case DOOR_BANK_PASSCODE_GET:{
                arr = doorBankPassCodeGet(gatt, (byte)arg1);
                break;
            }

            case DOOR_BANK_CARD_SET:{
                arr = doorBankCardSet(gatt, (byte[])arg1, (byte)arg2);
                break;
            }
            case DOOR_BANK_NFC_SET:{
                arr = doorBankNFCCardSet(gatt, (byte[])arg1, (byte)arg2);
                break;
            }
            case DOOR_BANK_CARD_DEL:{
                arr = doorBankCardDel(gatt, (byte)arg1);
                break;
            }

            case DOOR_DEVICE_INFO_GET:{
                arr = doorDeviceInfoGet(gatt);
                break;
            }

            case DOOR_DEVICE_INFO_SET:{
                // The four Byte arguments map in order to language, banks, bankMasterKey and
                // bankKey.
                arr = doorDeviceInfoSet(gatt, (byte)arg1, (byte)arg2, (byte)arg3, (byte)arg4);
                break;
            }

            case DOOR_DATE_TIME_SET:{
                // arg1 carries the date bytes and arg2 the time bytes, passed in that order to the
                // native builder.
                arr = doorTimeSet(gatt, (byte[])arg1, (byte[])arg2);
                break;
            }
        }

        if (arr != null) {
            String.format("[s] ble : %s Cmd : %s  Data : %s\n", new Object[]{this.gatt.getDevice().getAddress(), command.toString(), Utils.byteToString(arr)});
            enqueueCommand(arr);
            // cancelTimeout removes every pending post of this runnable when the reply arrives.
            handler.postDelayed(timeoutRunnable, 2000);
        }
    }

    /**
     * Appends to the tail, so frames are written in FIFO order. Unlike sendCommand, this sets
     * neither the timeout flag nor the command time.
     */
    public void enqueueCommand(byte[] command) {
        String commandLog = "cmd = " + Utils.byteToString(command);
        this.commandQueue.add(command);
    }

    /**
     * On success, the token and timestamp are stored for requestKeysFromServer, and the Base64 app
     * random is decoded and passed to initNew. On error, only a Toast is shown, and the pairing
     * step is left unchanged.
     */
    private void requestTokenFromServer(final Context context) {
        ServerApi.getInstance(context).requestToken(this.version, new ServerApi.Callback() {
            @Override
            public void onSuccess(Object result) {
                TokenResults.TokenResult tokenResult = (TokenResults.TokenResult) result;
                DeviceInfo.this.token = tokenResult.getData().getToken();
                DeviceInfo.this.timestamp = tokenResult.getData().getTimestamp();

                byte[] appRandom = Base64.decode(tokenResult.getData().getAppRandom(), Base64.DEFAULT);

                initNew(gatt, appRandom);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the device's START reply, Base64-encoded, with the stored token and timestamp. Keys
     * and the check-1 reply can arrive in either order. Each side records its own part under the
     * monitor and then checks for the other, so the verification runs exactly when the second of
     * the two arrives.
     */
    private void requestKeysFromServer(final Context context, final byte[] data) {
        String encodedData = Base64.encodeToString(data, Base64.DEFAULT);
        ServerApi.getInstance(context).requestKeys(this.token, this.timestamp, encodedData, new ServerApi.Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        KeysResults.KeysResult keysResult = (KeysResults.KeysResult) result;
                        init2New(gatt, keysResult.getData().getKey1(), keysResult.getData().getKey2(), keysResult.getData().getKey3());
                        synchronized (DeviceInfo.this) {
                            DeviceInfo.this.keysLoaded = true;
                            if (DeviceInfo.this.waitData != null) {
                                DeviceInfo.this.handleCheck1Response();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Verifies the check-1 reply that was parked in waitData. On failure the step becomes FAIL and
     * the link is dropped. It runs once both the keys and the check-1 reply have arrived.
     */
    private void handleCheck1Response() {
        // Both callers hold the monitor on this, so waitData cannot change during the check.
        if (isCheck1(this.gatt, this.waitData)) {
            this.state = PairingStep.CHECK2_WAIT;
            enqueueCommand(this.check1Res(this.gatt));
        } else {
            this.state = PairingStep.FAIL;
            this.gatt.disconnect();
        }
    }

    /**
     * Every received notification passes through here; in SUCCESS or FAIL it is ignored. Legacy
     * trace: sendStart sets START_WAIT. The first reply goes to init2 and sets CHECK1_WAIT. The
     * next reply passes isCheck1, sets CHECK2_WAIT and queues check1Res. The last passes isCheck2,
     * sets SUCCESS and queues doorMode.
     */
    public void onDataReceived(byte[] value) {
        if (this.gatt == null) {
            return;
        }

        PairingStep step = this.state;
        switch (step) {
            case CHECK1_WAIT:{
                if (this.version == -1L) {
                    if (isCheck1(this.gatt, value)) {
                        this.state = PairingStep.CHECK2_WAIT;
                        enqueueCommand(this.check1Res(this.gatt));
                    } else {
                        this.state = PairingStep.FAIL;
                        this.gatt.disconnect();
                    }
                } else {
                    // the value is checked once the keys from the server are loaded
                    synchronized (this) {
                        this.waitData = value;
                        if (this.keysLoaded) {
                            handleCheck1Response();
                        }
                    }
                }
                break;
            }
            case START_WAIT: {
                // The step advances before the asynchronous keys request, so a fast check-1 reply
                // is parked in waitData instead of being handled as a second START reply.
                this.state = PairingStep.CHECK1_WAIT;
                if (this.version == -1L) {
                    init2(this.gatt, value);
                } else {
                    synchronized (this) {
                        // Clears leftovers from an earlier attempt, so an old reply or old keys
                        // cannot trigger the check for this one.
                        this.waitData = null;
                        this.keysLoaded = false;
                    }
                    requestKeysFromServer(this.context, value);
                }
                break;
            }
            case CHECK2_WAIT:{
                if (isCheck2(this.gatt, value)) {
                    this.state = PairingStep.SUCCESS;
                    // After a successful handshake, the first frame queued is a door-mode request.
                    enqueueCommand(this.doorMode(this.gatt));
                } else {
                    this.state = PairingStep.FAIL;
                    this.gatt.disconnect();
                }
                break;
            }
        }

    }

    /**
     * Clears the flag and drops pending timeoutRunnable posts, so polling resumes at once instead
     * of after the 2000 ms delay.
     */
    public void cancelTimeout() {
        setTimeout(false);
        if (this.timeoutRunnable != null) {
            this.handler.removeCallbacks(this.timeoutRunnable);
        }
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns true only when gatt accepts the write. A null characteristic or gatt, a refused
     * write, or any exception returns false, which keeps the frame at the queue head for a retry.
     */
    private boolean writeCharacteristic(byte[] dataQueue) {
        try {
            if (this.characteristic == null) {
                return false;
            }

            this.characteristic.setValue(dataQueue);
            if ((this.gatt != null) && (this.gatt.writeCharacteristic(this.characteristic))) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public void setLastCommandTime(long lastCommandTime) {
        this.lastCommandTime = lastCommandTime;
    }

    /**
     * Uses the same guards as sendStatus, but queues the poll, so it is written after any frames
     * already waiting.
     */
    private void requestStatusIfIdle() {
        if (isPaused()) return;
        if (!isConnected()) return;
        if (isSending()) return;
        if (this.isTimeout()) return;

        DeviceInfo info = this;
        byte[] cmd = this.doorStatus(info.gatt);
        enqueueCommand(cmd);

        if (isRssiEnabled()) {
            gatt.readRemoteRssi();
        }
    }

    /**
     * Within this class, init and initNew run only from the connect paths, and init2 and init2New
     * only after the START reply, so a connect always comes before the second initialisation.
     */
    private native void init(Context context, Object gatt);

    private native byte[] start(Object gatt);

    private native byte[] startNew(Object gatt);

    private native void init2(Object gatt, byte[] data);

    private native void init2New(Object gatt, String key1, String key2, String key3);

    private native boolean isCheck1(Object gatt, byte[] data);

    private native byte[] check1Res(Object gatt);

    private native boolean isCheck2(Object gatt, byte[] data);

    private native void initNew(Object gatt, byte[] data);

    public native byte[] resultData(Object gatt, byte[] data);

    private native byte[] doorStatus(Object gatt);

    private native byte[] eKeyRegister(Object gatt, byte[] data);

    private native byte[] eKeyVerify(Object gatt, byte[] data);

    private native byte[] eKeyVerifyNew(Object gatt);

    private native byte[] eKeyRenewal(Object gatt, byte[] data);

    private native byte[] eKeyClear(Object gatt);

    private native byte[] doorOpen(Object gatt, byte direction);

    private native byte[] doorClose(Object gatt);

    private native byte[] doorOneTouch(Object gatt, byte direction);

    private native byte[] doorMode(Object gatt);

    private native byte[] doorOneTimePasswordSet(Object gatt, byte[] pwd);

    private native byte[] doorOneTimePasswordClear(Object gatt);

    private native byte[] doorOneTimePasswordConfirm(Object gatt);

    private native byte[] doorPwdSet(Object gatt, byte[] data);

    private native byte[] doorBanksInfo(Object gatt);

    private native byte[] doorBankPassCodeSet(Object gatt, byte[] pwd, byte bank);

    private native byte[] doorBankPassCodeDel(Object gatt, byte bank);

    private native byte[] doorBankPassCodeGet(Object gatt, byte bank);

    private native byte[] doorBankCardSet(Object gatt, byte[] data, byte bank);

    private native byte[] doorBankNFCCardSet(Object gatt, byte[] data, byte bank);

    private native byte[] doorBankCardDel(Object gatt, byte bank);

    private native byte[] doorDeviceInfoGet(Object gatt);

    private native byte[] doorDeviceInfoSet(Object gatt, byte language, byte banks, byte bankMasterKey, byte bankKey);

    private native byte[] doorTimeSet(Object gatt, byte[] currDate, byte[] currTime);

    private native byte[] doorEnterCount(Object gatt);

    private native byte[] disConnect(Object gatt);
}
