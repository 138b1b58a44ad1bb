/*
 * Manages Bluetooth LE links to door locks and turns the app's requests and the lock's replies
 * into callback events. Each connect variant checks that Bluetooth is available, opens a GATT over
 * LE and registers a DeviceInfo in deviceInfos before the link is even up. gattCallback then
 * discovers services, subscribes to the notify characteristic, hands the write characteristic to
 * that DeviceInfo and calls sendStart. Notifications go to DeviceInfo until its pairing step
 * reaches SUCCESS. After that, each decoded frame is routed by its first byte to a handler that
 * parses fixed byte offsets and reports through IDoorLockCallback. Public request methods find the
 * live entry by address and queue a command on it, doing nothing when no unpaused entry exists.
 */
package com.quavolio.evsato.sdk.doorlock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.doorlock.crypto.SecureStorage;
import app.doorlock.model.DoorLockMode;
import app.doorlock.model.PairingStep;
import app.doorlock.support.BleSupport;

import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.cmd.EDoorCommand;
import com.quavolio.evsato.sdk.doorlock.data.DoorActionData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankCardData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorBankPassCodeData;
import com.quavolio.evsato.sdk.doorlock.data.DoorDeviceInfoData;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.device.DeviceInfo;
import com.quavolio.evsato.sdk.doorlock.type.ECommandResult;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceAuthentication;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;
import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;
import com.quavolio.evsato.sdk.doorlock.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DoorLockBle {
    public final String tag = DoorLockBle.class.getSimpleName();

    /**
     * Used to open every GATT connection and handed to each DeviceInfo created in addDevice.
     */
    public Context context;
    /**
     * Only isDeviceConnected reads this, to ask the system which devices currently hold a GATT
     * link.
     */
    public BluetoothManager bluetoothManager;

    /**
     * Both the write and notify characteristics are looked up under this service. If discovery
     * does not expose it, the connection is torn down with CONNECTION_FAIL.
     */
    public final UUID serviceUuid = UUID.fromString("50910001-C567-11E5-8822-0002A5D5C51B");
    /**
     * The characteristic found under this id is stored on the DeviceInfo by
     * storeWriteCharacteristic, and all outgoing commands are written through that entry.
     */
    public final UUID writeCharUuid = UUID.fromString("50910002-C567-11E5-8822-0002A5D5C51B");
    /**
     * Subscribed in enableNotification. Its value changes arrive in onCharacteristicChanged and
     * feed processNotification.
     */
    public final UUID notifyCharUuid = UUID.fromString("50910003-C567-11E5-8822-0002A5D5C51B");
    /**
     * The client characteristic configuration descriptor of the notify characteristic. Writing
     * ENABLE_NOTIFICATION_VALUE to it asks the lock to start sending notifications.
     */
    public final UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * May be null. Every notify helper checks it, so events are silently dropped when no callback
     * is set.
     */
    public IDoorLockCallback callback;

    /**
     * One entry per GATT opened by a connect call, matched either by GATT identity or by address
     * with colons stripped. Entries are added before the link is up and removed on every teardown
     * path. Paused entries are skipped by findDeviceInfo and findDeviceInfoByAddress but not by
     * findDoorState or getVerifyKey.
     */
    public List<DeviceInfo> deviceInfos;
    /**
     * Bound to the main looper, so the one-second Bluetooth-turning-on retries run on the main
     * thread. The same handler is passed to every DeviceInfo.
     */
    public Handler handler;

    public DoorLockBle(Context context, IDoorLockCallback callback) {
        this.context = context;
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper());
        this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.deviceInfos = new ArrayList<>();
        // A failure here is only printed. The instance is still built and usable for connections.
        try { SecureStorage.initialize(this.context); } catch (Exception e) { e.printStackTrace(); }
    }

    public void connect(String address, byte[] data) {
        // -1 is passed as the timestamp when the caller gives none, and no mKey is stored, so
        // handleEkeyVerify will not send a date and time.
        connect(address, data, -1L);
    }

    /**
     * 블루투스 연결시도
     * @param address
     * @param data
     * @param sendTimeStamp
     */
    public void connect(String address, byte[] data, long sendTimeStamp) {
        // 비블루투스 단말기
        if (!BleSupport.isBleSupported()) {
            // Reported before any GATT exists, so no entry is added and nothing needs tearing
            // down.
            notifyConnectionState(address, EConnectionState.BLE_NOT_SUPPORTED);
            return;
        }

        // 블루투스 상태
        if (!BleSupport.isBluetoothEnabled()) {
            // While the adapter is still turning on, the whole connect call is re-posted every
            // 1000 ms until it is enabled. If Bluetooth is neither enabled nor turning on, the
            // method returns with no callback at all.
            if (BleSupport.isBluetoothTurningOn())
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(address, data, sendTimeStamp);
                    }
                }, 1000);

            return;
        }

        // 연결된 블루투스 확인(이미 연결되어 있으면 다시 연결 안함)
        BluetoothGatt bluetoothGatt = findConnectedGatt(address);
        // Any unpaused entry with the same address, even one still connecting, makes this return
        // silently without a callback. A paused entry does not block a new connection.
        if (bluetoothGatt != null)
            return;

        // 블루투스 디바이스
        BluetoothDevice bluetoothDevice =
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Utils.hexToByteArray(address.replace(":", "")));

        // The address reported here is the BluetoothDevice's own string built from the parsed
        // bytes, not the caller's argument. For example, "aa:bb:cc:dd:ee:ff" and "AABBCCDDEEFF"
        // both parse to the same six bytes.
        notifyConnectionState(bluetoothDevice.getAddress(),
                EConnectionState.CONNECTING);

        // 연결시도
        BluetoothGatt gatt =
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                        bluetoothDevice.connectGatt(context, false,
                                gattCallback) :
                        bluetoothDevice.connectGatt(context, false,
                                gattCallback, BluetoothDevice.TRANSPORT_LE);

        // A non-null GATT only means the attempt started. Success or failure arrives later in
        // gattCallback.onConnectionStateChange. Below M the transport argument is unavailable, so
        // the older overload is used.
        if (gatt != null) {
            // Clears the stack's cached service table so discovery reads the lock's services
            // afresh. The boolean result is not used.
            refreshGattCache(gatt);
            // Registering the entry immediately lets gattCallback find it by GATT identity as soon
            // as callbacks start. isRegister false means EKEY verification success goes on to
            // date/time set and connection-ready marking.
            addDevice(gatt, data, null, false, sendTimeStamp);
        } else
            notifyConnectionState(address, EConnectionState.CONNECTION_FAIL);
    }

    public void connect(String address, byte[] deviceData, byte[] mKey) {
        // Same timestamp default as the two-argument connect, but here mKey is kept.
        connect(address, deviceData, mKey, -1L);
    }

    /**
     * 블루투스 키 연결시도
     * @param address
     * @param deviceData
     * @param mKey
     * @param sendTimeStamp
     */
    public void connect(String address, byte[] deviceData, byte[] mKey, long sendTimeStamp) {
        // 비블루투스 단말기
        if (!BleSupport.isBleSupported()) {
            // Like the plain connect, this returns before any GATT is created.
            notifyConnectionState(address, EConnectionState.BLE_NOT_SUPPORTED);
            return;
        }

        // 블루투스 상태
        if (!BleSupport.isBluetoothEnabled()) {
            // The retry re-posts this four-argument form, so mKey and the timestamp survive the
            // wait.
            if (BleSupport.isBluetoothTurningOn())
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(address, deviceData, mKey, sendTimeStamp);
                    }
                }, 1000);

            return;
        }

        // 연결된 블루투스 확인(이미 연결되어 있으면 다시 연결 안함)
        BluetoothGatt bluetoothGatt = findConnectedGatt(address);
        // An existing unpaused entry for the address makes the call a silent no-op. The new mKey
        // is not applied to that entry.
        if (bluetoothGatt != null)
            return;

        // 블루투스 디바이스
        BluetoothDevice bluetoothDevice =
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Utils.hexToByteArray(address.replace(":", "")));

        // Reported with the device's own address string, as in the plain connect.
        notifyConnectionState(bluetoothDevice.getAddress(),
                EConnectionState.CONNECTING);

        // 연결시도
        BluetoothGatt gatt =
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                        bluetoothDevice.connectGatt(context, false,
                                gattCallback) :
                        bluetoothDevice.connectGatt(context, false,
                                gattCallback, BluetoothDevice.TRANSPORT_LE);

        // The same refresh and registration steps as the plain connect follow.
        if (gatt != null) {
            refreshGattCache(gatt);
            // mKey becomes the entry's response. After a successful EKEY verification,
            // handleEkeyVerify passes it to dateTimeSet as six bytes of date and time.
            addDevice(gatt, deviceData, mKey, false, sendTimeStamp);
        } else
            notifyConnectionState(address, EConnectionState.CONNECTION_FAIL);
    }

    public void connectSettingMode(String address, byte[] data) {
        // Delegates with -1 as the timestamp, the same default the other connect forms use.
        connectSettingMode(address, data, -1L);
    }

    /**
     * 블루투스 등록 연결시도
     * @param address
     * @param data
     * @param sendTimeStamp
     */
    public void connectSettingMode(String address, byte[] data, long sendTimeStamp) {
        // 비블루투스 단말기
        if (!BleSupport.isBleSupported()) {
            // Like the other connect forms, this returns before any GATT is created.
            notifyConnectionState(address, EConnectionState.BLE_NOT_SUPPORTED);
            return;
        }

        // 블루투스 상태
        if (!BleSupport.isBluetoothEnabled()) {
            // The retry re-posts connectSettingMode, not connect, so the register flag survives
            // the wait.
            if (BleSupport.isBluetoothTurningOn())
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectSettingMode(address, data, sendTimeStamp);
                    }
                }, 1000);

            return;
        }

        // 연결된 블루투스 확인(이미 연결되어 있으면 다시 연결 안함)
        BluetoothGatt bluetoothGatt = findConnectedGatt(address);
        // An already tracked, unpaused address is ignored silently here too.
        if (bluetoothGatt != null)
            return;

        // 블루투스 디바이스
        BluetoothDevice bluetoothDevice =
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Utils.hexToByteArray(address.replace(":", "")));

        // Reported with the device's own address string.
        notifyConnectionState(bluetoothDevice.getAddress(),
                EConnectionState.CONNECTING);

        // 연결시도
        BluetoothGatt gatt =
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                        bluetoothDevice.connectGatt(context, false,
                                gattCallback) :
                        bluetoothDevice.connectGatt(context, false,
                                gattCallback, BluetoothDevice.TRANSPORT_LE);

        // The same cache refresh and registration steps as the other connect forms follow.
        if (gatt != null) {
            refreshGattCache(gatt);
            // isRegister true sets the entry's sending flag. handleEkeyVerify then stops right
            // after reporting CONTROL_MODE, with no date/time write and no markConnectionReady.
            addDevice(gatt, data, null, true, sendTimeStamp);
        } else
            notifyConnectionState(address, EConnectionState.CONNECTION_FAIL);
    }

    /**
     * 블루투스 연결 해제
     * @param address
     */
    public void disconnect(String address) {
        // 연결된 블루투스
        BluetoothGatt gatt = findConnectedGatt(address);
        // Unknown or paused addresses return without any callback.
        if (gatt == null)
            return;

        // The address is compared exactly against the system's connected GATT list. When the
        // system reports a link, a SEND_DISCONNECT command is queued, and teardown and the
        // DISCONNECTED or CONNECTION_FAIL event come later from onConnectionStateChange.
        if (isDeviceConnected(address)) {
            sendDisconnect(gatt);
        } else {
            // The entry is removed before the GATT is closed, so any callback still delivered for
            // this GATT finds no entry. DISCONNECTED is then reported straight away.
            removeDeviceInfo(gatt);
            gatt.disconnect();
            gatt.close();

            notifyConnectionState(gatt.getDevice().getAddress(),
                    EConnectionState.DISCONNECTED);
        }
    }

    /**
     * 도어락 모드요청
     * @param address
     */
    public void requestDoorMode(String address) {
        // Like every request method below, this looks up only unpaused entries and does nothing
        // when none matches. The reply is routed to handleModeChange, which may start EKEY
        // verification.
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        deviceInfo.sendCommand(EDoorCommand.DOOR_MODE, null, null, null, null);
    }

    /**
     * 도어락 상태요청
     * @param address
     */
    public void requestDoorState(String address) {
        // The lock answers with a DOOR_STATE frame, handled by handleDoorStatus.
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        deviceInfo.sendCommand(EDoorCommand.DOOR_STATE, null, null, null, null);
    }

    /**
     * 도어락 상태정보
     * @param address
     * @return
     */
    public DoorStateData getDoorState(String address) {
        // Returns null when no unpaused entry matches. Otherwise it returns the entry's door state
        // as DeviceInfo provides it.
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return null;

        DoorStateData doorState = deviceInfo.getDoorState();
        return doorState;
    }

    /**
     * 도어락 잠금요청
     * @param address
     */
    public void lock(String address) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // The reply goes to handleLockResult, which reports result byte 5 as SUCCESS, JAMMED or
        // FAIL.
        deviceInfo.sendCommand(EDoorCommand.DOOR_LOCK, null, null, null, null);
    }

    public void unlock(String address, int timeoutSec) {
        // The cast keeps only the low eight bits. For example, 300 becomes 44, and 200 becomes the
        // signed byte -56, sent as 0xC8.
        unlock(address, (byte) timeoutSec);
    }

    /**
     * 도어락 열림요청
     * @param address
     * @param timeoutSec
     */
    public void unlock(String address, byte timeoutSec) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // The timeout byte is passed as the first command argument. The reply carries the duration
        // in byte 5 and the result in byte 6.
        deviceInfo.sendCommand(EDoorCommand.DOOR_UNLOCK, timeoutSec, null, null, null);
    }

    /**
     * 도어락 비밀번호 1회설정
     * @param address
     * @param password
     */
    public void onetimePasswordSet(String address, String password) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // 4자리 설정
        StringBuilder sb = new StringBuilder(password);
        // Shorter passwords are padded with '0' to four characters. For example, "12" becomes
        // "1200". Characters past the fourth are ignored by the loop below, and a null password
        // throws here.
        int passLen = password.length();

        for (int i = passLen; i < 4; i++)
            sb.append("0");

        password = sb.toString();

        // hex 변환
        byte[] data = new byte[2];
        for(int i = 0; i < data.length; i++){
            // Each pair of characters is parsed as one hex byte. For example, "1234" gives 0x12
            // and 0x34. A character outside 0-9 and A-F throws NumberFormatException before
            // anything is sent.
            data[i] = (byte)Integer.parseInt(password.substring(i*2,(i*2)+2), 16);
        }

        deviceInfo.sendCommand(EDoorCommand.DOOR_ONETIME_PASSWORD_SET, data, null, null, null);
    }

    /**
     * 도어락 비밀번호 1회초기화
     * @param address
     */
    public void clearOnetimePassword(String address) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // No payload is sent. The result comes back in byte 5.
        deviceInfo.sendCommand(EDoorCommand.DOOR_ONETIME_PASSWORD_CLEAR, null, null, null, null);
    }

    /**
     * 도어락 비밀번호 1회사용
     * @param address
     */
    public void confirmOnetimePassword(String address) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // No payload is sent. The result comes back in byte 5, with 1 meaning success.
        deviceInfo.sendCommand(EDoorCommand.DOOR_ONETIME_PASSWORD_CONFIRM, null, null, null, null);
    }

    public void oneTouch(String address, int timeoutSec) {
        // Narrowed to a byte the same way as unlock(String, int).
        oneTouch(address, (byte) timeoutSec);
    }

    /**
     * 도어락 원터치 설정
     * @param address
     * @param timeoutSec
     */
    public void oneTouch(String address, byte timeoutSec) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // The reply is handled by handleOneTouch, which refreshes the door state from bytes 1 to
        // 3.
        deviceInfo.sendCommand(EDoorCommand.DOOR_ONE_TOUCH, timeoutSec, null, null, null);
    }

    /**
     * 도어락 비밀번호 변경
     * @param address
     * @param password
     */
    public void doorPasswordSet(String address, String password) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // 12자리 설정
        StringBuilder sb = new StringBuilder(password);
        // Pads with 'F' up to twelve characters. For example, "123456" becomes "123456FFFFFF".
        // Longer input is cut at twelve by the six-iteration loop.
        int passLen = password.length();

        for (int i = passLen; i < 12; i++)
            sb.append("F");

        password = sb.toString();

        // hex 변환
        byte[] data = new byte[8];
        // Six hex pairs fill bytes 0 to 5, giving 12 34 56 FF FF FF for the example above. Bytes 6
        // and 7 of the eight-byte payload stay 0.
        for(int i = 0; i < 6; i++){
            data[i] = (byte)Integer.parseInt(password.substring(i*2,(i*2)+2), 16);
        }

        deviceInfo.sendCommand(EDoorCommand.DOOR_PASSWORD_SET, data, null, null, null);
    }

    /**
     * 도어락 정보 요청
     * @param address
     */
    public void doorDeviceInfoGet(String address) {
        // Leaves the ready flag as it is, so the reply decodes with whatever scale the last
        // doorDeviceInfoGet(address, boolean) chose.
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        deviceInfo.sendCommand(EDoorCommand.DOOR_DEVICE_INFO_GET, null, null, null, null);
    }

    /**
     * 도어락 은행정보 요청
     * @param address
     */
    public void banksInformationGet(String address) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // handleBankInfoGet turns the five-byte reply bitmap into per-bank passcode and card
        // flags, but only when the status byte is 1.
        deviceInfo.sendCommand(EDoorCommand.DOOR_BANKS_INFO_GET, null, null, null, null);
    }

    /**
     * 도어락 은행비밀번호 설정
     * @param address
     * @param bankIndex
     * @param password
     */
    public void bankPasscodeSet(String address, int bankIndex, String password) {
        StringBuilder sb = new StringBuilder();
        sb.append(password);

        // The password is padded with 'F' to ten characters. For example, "1234" becomes
        // "1234FFFFFF", which gives 12 34 FF FF FF. This conversion runs before the address
        // lookup, so a malformed password throws even when no device matches.
        for (int i = sb.length(); i < 10; i++)
            sb.append("F");

        password = sb.toString();

        // hex 변환
        byte[] data = new byte[5];
        for(int i = 0; i < 5; i++){
            data[i] = (byte)Integer.parseInt(password.substring(i*2,(i*2)+2), 16);
        }
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // The bank index is narrowed to a byte. The reply reports the bank number from byte 6, and
        // bank 0 is reported as a master passcode set.
        deviceInfo.sendCommand(EDoorCommand.DOOR_BANK_PASSCODE_SET, data, (byte)bankIndex, null, null);
    }

    /**
     * 도어락 은행비밀번호 전체설정
     * @param address
     * @param password
     */
    public void masterPasscodeSet(String address, String password) {
        StringBuilder sb = new StringBuilder();
        sb.append(password);

        // The same 'F' padding and five-byte hex packing as bankPasscodeSet are applied.
        for (int i = sb.length(); i < 10; i++)
            sb.append("F");

        password = sb.toString();

        // hex 변환
        byte[] data = new byte[5];
        for(int i = 0; i < 5; i++){
            data[i] = (byte)Integer.parseInt(password.substring(i*2,(i*2)+2), 16);
        }

        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // Bank index 0 is sent. When the reply echoes bank 0, handleBankPasscodeSet reports
        // DOOR_BANK_MASTER_PASSCODE_SET.
        deviceInfo.sendCommand(EDoorCommand.DOOR_BANK_MASTER_PASSCODE_SET, data, (byte)0, null, null);
    }

    /**
     * 도어락 은행비밀번호 삭제
     * @param address
     * @param bankIndex
     */
    public void bankPasscodeDel(String address, int bankIndex) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // The bank index goes as the only argument. The reply echoes the bank number in byte 1 and
        // the status in byte 5.
        deviceInfo.sendCommand(EDoorCommand.DOOR_BANK_PASSCODE_DEL, (byte)bankIndex, null, null, null);
    }

    /**
     * 도어락 정보 요청
     * @param address
     * @param isReadyNotify
     */
    public void doorDeviceInfoGet(String address, boolean isReadyNotify) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // The ready flag is stored before the request goes out, so the reply's volume byte is
        // decoded with the matching scale. true selects the seven-step toVolume, and false selects
        // the three-step byteToVolume.
        deviceInfo.setReady(isReadyNotify);
        deviceInfo.sendCommand(EDoorCommand.DOOR_DEVICE_INFO_GET, null, null, null, null);
    }

    /**
     * 도어락 정보 설정
     * @param address
     * @param doorDeviceInfoData
     */
    public void doorDeviceInfoSet(String address, DoorDeviceInfoData doorDeviceInfoData) {
        // 2중 인증
        byte auth = toAuthByte(doorDeviceInfoData.getDoubleAuthentication());

        // 볼륨레벨
        byte volume = volumeToByte(doorDeviceInfoData.getVolume());

        // 자동/수동잠금
        byte restoreLock = restoreLockToByte(doorDeviceInfoData.getRestoreLockLock());

        // 재잠금시간
        byte reLockTime = (byte)doorDeviceInfoData.getReLockTime();

        // All four fields are converted before the lookup. A null enum in doorDeviceInfoData
        // throws inside the converter switches, and reLockTime is narrowed to its low eight bits.
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        deviceInfo.sendCommand(EDoorCommand.DOOR_DEVICE_INFO_SET, auth, volume, restoreLock, reLockTime);
    }

    /**
     * 도어락 RSSI 알림설정
     * @param address
     * @param rssiEnabled
     */
    public void setRemoteRssiActivation(String address, boolean rssiEnabled) {
        // Unlike the other request methods, this loop also matches paused entries and updates
        // every entry with the address.
        String addressWithoutDots = address.replace(":", "");
        for (DeviceInfo deviceInfo : deviceInfos)
            if (deviceInfo.getGatt().getDevice().getAddress().replace(":", "").equals(addressWithoutDots)) {
                deviceInfo.setRssiEnabled(rssiEnabled);
                // The stored RSSI is reset to 0 whenever the mode is toggled. While enabled,
                // handleDoorStatus reports every status frame even when nothing changed.
                deviceInfo.getDoorState().setRssi(0);
            }
    }

    /**
     * 도어락 EKEY 삭제
     * @param address
     */
    public void initialize(String address) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // The reply status is byte 1, where 1 means success, the same convention as EKEY
        // verification.
        deviceInfo.sendCommand(EDoorCommand.EKEY_CLEAR, null, null, null, null);
    }

    /**
     * 도어락 EKEY 등록
     * @param address
     * @param eKey
     */
    public void register(String address, byte[] eKey) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // The reply is judged by byte 7, where 0, not 1, means success.
        deviceInfo.sendCommand(EDoorCommand.EKEY_REGISTER, eKey, null, null, null);
    }

    /**
     * 도어락 EKEY 갱신
     * @param address
     * @param eKey
     */
    public void renewEkey(String address, byte[] eKey) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // The reply's bytes 1 to 6 are returned to the caller as the command data, with success
        // when byte 7 is 0.
        deviceInfo.sendCommand(EDoorCommand.EKEY_RENEWAL, eKey, null, null, null);
    }
    /**
     * 도어락 은행NFC 설정
     * @param address
     * @param bankIndex
     * @param nfc       NFC
     */
    public void bankNfcIdSet(String address, int bankIndex, byte[] nfc) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // No case in dispatchResponse reports a result for this command.
        deviceInfo.sendCommand(EDoorCommand.DOOR_BANK_NFC_SET, nfc, (byte)bankIndex, null, null);
    }

    /**
     * 도어락 은행 카드 설정
     * @param address
     * @param bankIndex
     * @param carDbankKey
     */
    public void bankCardSet(String address, int bankIndex, byte[] carDbankKey) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // The reply carries the card USN in bytes 1 to 5, the bank in byte 6, the status in byte 7
        // and the overlap bank in byte 8.
        deviceInfo.sendCommand(EDoorCommand.DOOR_BANK_CARD_SET, carDbankKey, (byte)bankIndex, null, null);
    }

    /**
     * 도어락 은행 카드 삭제
     * @param address
     * @param bankIndex
     */
    public void bankCardDel(String address, int bankIndex) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // The reply echoes only the bank number, in byte 1, with the status in byte 5.
        deviceInfo.sendCommand(EDoorCommand.DOOR_BANK_CARD_DEL, (byte)bankIndex, null, null, null);
    }

    /**
     * 도어락 은행 비밀번호 가져오기
     * @param address
     * @param bankIndex     만능뱅크는 0 지정
     */
    public void bankPasscodeGet(String address, int bankIndex) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // When the reply's bank number is 0, the result is reported as
        // DOOR_BANK_MASTER_PASSCODE_GET with just the passcode string instead of the full data
        // object.
        deviceInfo.sendCommand(EDoorCommand.DOOR_BANK_PASSCODE_GET, (byte)bankIndex, null, null, null);
    }

    /**
     * 도어락 마스터 비밀번호 가져오기
     * @param address
     */
    public void getMasterPasscode(String address) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // Asks for bank 0, which routes the reply to the master passcode report.
        deviceInfo.sendCommand(EDoorCommand.DOOR_BANK_MASTER_PASSCODE_GET, (byte)0, null, null, null);
    }

    /**
     * 도어락 MTU 크기 설정
     * @param address
     * @param size
     */
    public void setMtuSize(String address, int size) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // Only stores the size on the entry. No MTU exchange is requested from the GATT here. New
        // entries start at 60 in addDevice.
        deviceInfo.setMtuSize(size);
    }

    /**
     * 도어락 날짜 시간 설정
     * @param address
     * @param data      Date(3byte) + Time(3byte)
     */
    public void dateTimeSet(String address, byte[] data) {
        DeviceInfo deviceInfo = findDeviceInfoByAddress(address);
        if (deviceInfo == null)
            return;

        // data needs at least six bytes. The first three are sent as the date and the next three
        // as the time. A shorter array throws from arraycopy.
        byte[] date = new byte[3];
        System.arraycopy(data, 0, date, 0, date.length);

        byte[] time = new byte[3];
        System.arraycopy(data, 3, time, 0, date.length);

        deviceInfo.sendCommand(EDoorCommand.DOOR_DATE_TIME_SET, date, time, null, null);
    }

    /**
     * 도어락 응답 처리
     * @param gatt
     * @param data
     */
    private void dispatchResponse(BluetoothGatt gatt, byte[] data) {
        // Null or empty frames, such as a resultData call that yields nothing, are dropped without
        // a callback.
        if (data == null || data.length == 0)
            return;

        // The first byte is the command code. Unknown codes map to NONE, whose minimum length is
        // 1, so they pass the length check and reach the no-op NONE case.
        byte command = data[0];
        // Each minimum is one more than the highest index its handler reads, so a truncated frame
        // is dropped instead of throwing. For example, an unlock reply needs 7 bytes because
        // handleUnlockResult reads data[6].
        if (data.length < requiredResponseLength(toDoorCommand(command)))
            return;
        // A DOOR_STATE frame leaves any pending command timeout running. Only a reply of another
        // kind cancels it.
        if (toDoorCommand(command) != EDoorCommand.DOOR_STATE) {
            DeviceInfo deviceInfo = findDeviceInfo(gatt);
            if (deviceInfo != null)
                deviceInfo.cancelTimeout();
        }

        switch (toDoorCommand(command)) {
            case DOOR_MODE: handleModeChange(gatt, data); break;                                        // 도어락 모드
            case EKEY_VERIFY: handleEkeyVerify(gatt, data); break;                                      // 도어락 EKEY 인증
            case EKEY_REGISTER: handleEkeyRegister(gatt, data); break;                                  // 도어락 EKEY 등록
            case EKEY_RENEWAL: handleEkeyRenewal(gatt, data); break;                                    // 도어락 EKEY 갱신
            case EKEY_CLEAR: handleEkeyClear(gatt, data); break;                                        // 도어락 EKEY 삭제
            case DOOR_STATE: handleDoorStatus(gatt, data); break;                                       // 도어락 상태정보 변경
            case DOOR_UNLOCK: handleUnlockResult(gatt, data); break;                                    // 도어락 열림요청
            case DOOR_LOCK: handleLockResult(gatt, data); break;                                        // 도어락 잠금요청
            case DOOR_ONE_TOUCH: handleOneTouch(gatt, data); break;                                     // 도어락 OneTouch
            case DOOR_ONETIME_PASSWORD_SET: handleOnetimePasswordSet(gatt, data); break;                // 도어락 1회 비밀번호 설정
            case DOOR_ONETIME_PASSWORD_CLEAR: handleOnetimePasswordClear(gatt, data); break;            // 도어락 1회 비밀번호 초기화
            case DOOR_ONETIME_PASSWORD_CONFIRM: handleOnetimePasswordConfirm(gatt, data); break;        // 도어락 1회 비밀번호 확인
            case DOOR_ENTER_COUNT: handleEnterCount(gatt, data); break;                                 // 도어락 출입횟수
            case DOOR_PASSWORD_SET: handlePasswordSet(gatt, data); break;                               // 도어락 비밀번호 설정
            case DOOR_BANKS_INFO_GET: handleBankInfoGet(gatt, data); break;                             // 도어락 은행정보
            case DOOR_BANK_PASSCODE_SET: handleBankPasscodeSet(gatt, data); break;                      // 도어락 은행비밀번호 설정
            case DOOR_BANK_PASSCODE_DEL: handleBankPasscodeDelete(gatt, data); break;                   // 도어락 은행비밀번호 삭제
            case DOOR_BANK_PASSCODE_GET: handleBankPasscodeGet(gatt, data); break;                      // 도어락 은행비밀번호 리턴
            case DOOR_BANK_CARD_SET: handleBankCardSet(gatt, data); break;                              // 도어락 은행 카드 설정
            case DOOR_BANK_CARD_DEL: handleBankCardDelete(gatt, data); break;                           // 도어락 은행 카드 삭제
            case DOOR_DEVICE_INFO_GET: handleDeviceInfoGet(gatt, data); break;                          // 도어락 정보 요청
            case DOOR_DEVICE_INFO_SET: handleDeviceInfoSet(gatt, data); break;                          // 도어락 정보 설정
            case DOOR_DATE_TIME_SET: handleDateTimeSetCheck(gatt, data); break;                         // 도어락 날짜 시간 설정 확인
            case DOOR_BANK_MASTER_PASSCODE_SET: break;                                                  // 도어락 은행 만능비밀번호 설정
            case DOOR_BANK_NFC_SET: break;                                                              // 도어락 은행 NFC 설정
            case SEND_DISCONNECT: break;                                                                // 도어락 연결해제
            case NONE: break;                                                                           // NONE
        }
    }

    /**
     * Minimum frame lengths per reply type. For example, bank passcode and bank card replies read
     * data[8], so they need 9 bytes, and door-state frames read up to data[3], so they need 4. Any
     * command without an entry needs just the command byte.
     */
    private int requiredResponseLength(EDoorCommand command) {
        switch (command) {
            case DOOR_MODE:
            case EKEY_VERIFY:
            case EKEY_CLEAR:
                return 2;
            case DOOR_STATE:
                return 4;
            case DOOR_LOCK:
            case DOOR_ONE_TOUCH:
            case DOOR_ONETIME_PASSWORD_CLEAR:
            case DOOR_ONETIME_PASSWORD_CONFIRM:
            case DOOR_ENTER_COUNT:
            case DOOR_PASSWORD_SET:
            case DOOR_BANK_PASSCODE_DEL:
            case DOOR_BANK_CARD_DEL:
            case DOOR_DEVICE_INFO_GET:
            case DOOR_DEVICE_INFO_SET:
                return 6;
            case DOOR_UNLOCK:
            case DOOR_BANKS_INFO_GET:
                return 7;
            case EKEY_REGISTER:
            case EKEY_RENEWAL:
            case DOOR_ONETIME_PASSWORD_SET:
            case DOOR_DATE_TIME_SET:
                return 8;
            case DOOR_BANK_PASSCODE_SET:
            case DOOR_BANK_PASSCODE_GET:
            case DOOR_BANK_CARD_SET:
                return 9;
            default:
                return 1;
        }
    }

    private void notifyConnectionState(final String address, final EConnectionState state) {
        // Events are dropped when no callback is set.
        if (callback != null)
            callback.onConnectionStateChange(address, state);
    }

    private void notifyDoorState(final String address, final DoorStateData doorState) {
        if (callback != null)
            callback.onReceiveDoorState(address, doorState);
    }

    private void notifyCommand(final String address, final EDoorCommand command,
                               final Object result, final Object data) {
        // Wraps the result code, the command and an optional payload into one CommandResult for
        // onCommandResult.
        final CommandResult commandResult = new CommandResult();

        commandResult.setResult(result);
        commandResult.setDoorCommand(command);
        commandResult.setData(data);

        notifyCommandResult(address, commandResult);
    }

    private void notifyCommandResult(final String address, final CommandResult result) {
        if (callback != null)
            callback.onCommandResult(address, result);
    }

    /**
     * 연결해제 전송
     */
    private void sendDisconnect(BluetoothGatt gatt) {
        // Nothing is closed here. The entry and GATT remain until onConnectionStateChange sees the
        // link drop.
        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        if (deviceInfo == null)
            return;

        deviceInfo.sendCommand(EDoorCommand.SEND_DISCONNECT, null, null, null, null);
    }

    /**
     * 도어락 모드요청 전송
     */
    private void sendDoorMode(BluetoothGatt gatt) {
        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        if (deviceInfo == null)
            return;

        deviceInfo.sendCommand(EDoorCommand.DOOR_MODE, null, null, null, null);
    }

    /**
     * 연결정보추가
     * @param gatt
     */
    private void addDevice(BluetoothGatt gatt, byte[] data, byte[] mKey, boolean isRegister, long sendTimeStamp) {
        DeviceInfo deviceInfo = new DeviceInfo(context, handler);
        // The caller's timestamp, -1 when none was given, is stored as the entry's version.
        deviceInfo.setVersion(sendTimeStamp);
        deviceInfo.onGattConnected(gatt);
        deviceInfo.setDeviceData(data);
        deviceInfo.setResponse(mKey);
        // 60 is the starting MTU size. setMtuSize can change it later for a live entry.
        deviceInfo.setMtuSize(60);
        // The entry's loop is started before the entry is added to deviceInfos at the end.
        deviceInfo.startLoop();
        deviceInfo.setPaused(false);
        // The sending flag carries isRegister. It is true only for connectSettingMode and makes
        // handleEkeyVerify stop after reporting CONTROL_MODE.
        deviceInfo.setSending(isRegister);
        // Stays false until a successful EKEY verification calls markConnectionReady.
        deviceInfo.setConnected(false);
        // Added only after full setup, so lookups never see a half-configured entry.
        deviceInfos.add(deviceInfo);
    }

    /**
     * 연결정보제거
     * @param gatt
     */
    private void removeDeviceInfo(BluetoothGatt gatt) {
        // Matches by GATT identity, including paused entries. The entry is paused and reset before
        // removal.
        for (DeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo.getGatt() == gatt) {
                deviceInfo.setPaused(true);
                deviceInfo.reset();
                deviceInfos.remove(deviceInfo);
                // Breaking right after remove stops the for-each iterator from advancing over the
                // changed list, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * 연결정보재설정
     * @param gatt
     */
    private void resetDeviceInfo(BluetoothGatt gatt) {
        try {
            DeviceInfo deviceInfo = findDeviceInfo(gatt);
            if (deviceInfo == null)
                return;
            // Starts the exchange that DeviceInfo drives until its pairing step reaches SUCCESS.
            // Any exception from lookup or start is swallowed without a callback.
            deviceInfo.sendStart();
        } catch (Exception e) {
        }
    }

    /**
     * 블루투스 상태변경
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            String address = gatt.getDevice().getAddress();
            // Each path except STATE_CONNECTED removes the entry and closes the GATT, so a later
            // connect for the address opens a fresh GATT.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        notifyConnectionState(gatt.getDevice().getAddress(), EConnectionState.CONNECTED);
                        // The rest of the setup continues in onServicesDiscovered.
                        gatt.discoverServices();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED: {
                        DeviceInfo deviceInfo = findDeviceInfo(gatt);
                        // The pairing step must be read before removeDeviceInfo drops the entry.
                        // It decides whether the drop is an ordinary DISCONNECTED or a
                        // CONNECTION_FAIL.
                        PairingStep pairingStep = deviceInfo != null ? deviceInfo.getState() : null;

                        removeDeviceInfo(gatt);
                        gatt.disconnect();
                        gatt.close();

                        // DISCONNECTED is reported only when pairing had reached SUCCESS. Any
                        // other step, or no live entry, is reported as CONNECTION_FAIL.
                        if (pairingStep != null)
                            switch (pairingStep) {
                                case SUCCESS: {
                                    notifyConnectionState(address,
                                            EConnectionState.DISCONNECTED);
                                }
                                break;
                                default: {
                                    notifyConnectionState(address, EConnectionState.CONNECTION_FAIL);
                                }
                                break;
                            }
                        else
                            notifyConnectionState(address, EConnectionState.CONNECTION_FAIL);
                    }
                    break;
                    // Any other new state reported with a success status is treated as a failed
                    // link and torn down.
                    default: {
                        removeDeviceInfo(gatt);
                        gatt.disconnect();
                        gatt.close();

                        notifyConnectionState(address, EConnectionState.CONNECTION_FAIL);
                    }
                    break;
                }
            } else {
                String errorMessage = "";
                DeviceInfo deviceInfo = findDeviceInfo(gatt);
                // Read before removal, for the same reason as in the STATE_DISCONNECTED case.
                PairingStep pairingStep = deviceInfo != null ? deviceInfo.getState() : null;

                removeDeviceInfo(gatt);
                gatt.disconnect();
                gatt.close();

                // Every non-success status closes the GATT. Status 19 is the only one that can end
                // as DISCONNECTED, and only when the pairing step was SUCCESS. A missing entry
                // gives a null step, which counts as not SUCCESS.
                switch (status) {
                    case 8: {
                        errorMessage = "GATT_CONN_TIMEOUT";
                        notifyConnectionState(address,
                                EConnectionState.CONNECTION_FAIL);
                    }
                    break;
                    case 19: {
                        errorMessage = "GATT_CONN_TERMINATE_PEER_USER";

                        if (pairingStep != PairingStep.SUCCESS)
                            notifyConnectionState(address,
                                    EConnectionState.CONNECTION_FAIL);
                        else
                            notifyConnectionState(address,
                                    EConnectionState.DISCONNECTED);
                    }
                    break;
                    case 133: {
                        errorMessage = "GATT_GET_ERROR";
                        notifyConnectionState(address, EConnectionState.CONNECTION_FAIL);
                    }
                    break;
                    default: {
                        errorMessage = "GATT_OTHER_ERROR";
                        notifyConnectionState(address, EConnectionState.CONNECTION_FAIL);
                    }
                    break;
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // The RSSI is stored whatever the status is. setRssi ignores it when no unpaused entry
            // exists.
            setRssi(gatt, rssi);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic gattCharacteristic,
                                          int status) {
            super.onCharacteristicWrite(gatt, gattCharacteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic gattCharacteristic,
                                         int status) {
            super.onCharacteristicRead(gatt, gattCharacteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic gattCharacteristic) {
            super.onCharacteristicChanged(gatt, gattCharacteristic);
            byte[] data = gattCharacteristic.getValue();
            // Raw notification bytes go to processNotification, which chooses between the pairing
            // exchange and command dispatch.
            processNotification(gatt, data);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            String address = gatt.getDevice().getAddress();
            // The discovery status is not checked. A missing service, characteristic or
            // descriptor, or a refused subscription, tears the link down with CONNECTION_FAIL.
            if (!enableNotification(gatt)) {
                removeDeviceInfo(gatt);
                gatt.disconnect();
                gatt.close();

                notifyConnectionState(address, EConnectionState.CONNECTION_FAIL);
                return;
            }

            // Runs only after notifications are requested. It fails when the write characteristic
            // is missing or no unpaused entry exists for this GATT.
            if (!storeWriteCharacteristic(gatt)) {
                removeDeviceInfo(gatt);
                gatt.disconnect();
                gatt.close();

                notifyConnectionState(address, EConnectionState.CONNECTION_FAIL);
                return;
            }

            // Only reached when both the notify and write characteristics are in place.
            resetDeviceInfo(gatt);
        }
    };

    /**
     * 블루투스 리모트 연결처리
     * @param address
     * @return
     */
    private BluetoothGatt findConnectedGatt(String address) {
        // The first entry with the address decides. If it is paused the result is null, even if a
        // later unpaused entry has the same address.
        String addressWithoutDots = address.replace(":", "");
        for (DeviceInfo deviceInfo : deviceInfos)
            if (deviceInfo.getGatt().getDevice().getAddress().replace(":", "").equals(addressWithoutDots))
                return deviceInfo.isPaused() ? null : deviceInfo.getGatt();

        return null;
    }

    /**
     * 도어락 연결정보
     * @param gatt
     * @return
     */
    private DeviceInfo findDeviceInfo(BluetoothGatt gatt) {
        // Matches by GATT identity and skips paused entries. Most handlers use this, so a paused
        // entry stops receiving updates.
        for (DeviceInfo deviceInfo : deviceInfos)
            if (!deviceInfo.isPaused() && deviceInfo.getGatt() == gatt)
                return deviceInfo;

        return null;
    }

    /**
     * 도어락 연결정보
     * @param address
     * @return
     */
    private DeviceInfo findDeviceInfoByAddress(String address) {
        // The comparison strips colons on both sides, so "AA:BB:CC:DD:EE:FF" and "AABBCCDDEEFF"
        // match the same entry.
        String addressWithoutDots = address.replace(":", "");
        for (DeviceInfo deviceInfo : deviceInfos)
            if (!deviceInfo.isPaused() &&
                    deviceInfo.getGatt().getDevice().getAddress().replace(":", "").equals(addressWithoutDots))
                return deviceInfo;

        return null;
    }

    /**
     * 블루투스 기기검사
     * @param address
     * @return
     */
    private boolean isDeviceConnected(String address) {
        BluetoothDevice bluetoothDevice;
        // Unlike the other lookups, this comparison keeps colons and is case-sensitive, so the
        // address must be in the system's exact format to match.
        List<BluetoothDevice> bluetoothDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        for (int i = 0; i < bluetoothDevices.size(); ++i) {
            bluetoothDevice = bluetoothDevices.get(i);
            if (bluetoothDevice.getAddress().equals(address))
                return true;
        }

        return false;
    }

    /**
     * GATT 캐시 갱신
     */
    private boolean refreshGattCache(BluetoothGatt gatt) {
        try {
            // refresh is not part of the public BluetoothGatt API, so it is looked up by
            // reflection. If it is missing or throws, false is returned and the connection goes
            // ahead.
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                return (Boolean) refreshMethod.invoke(gatt);
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * 데이터 수신처리
     * @param gatt
     * @param data
     */
    private void processNotification(BluetoothGatt gatt, byte[] data) {
        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        if (deviceInfo == null)
            return;

        // Until DeviceInfo reports SUCCESS, raw bytes belong to its own pairing exchange and never
        // reach dispatchResponse. After that, every notification is decoded as a command reply.
        boolean isPairedSuccess = deviceInfo.getState() == PairingStep.SUCCESS;
        if (isPairedSuccess)
            dispatchDoorData(gatt, data);
        else
            deviceInfo.onDataReceived(data);
    }

    /**
     * 데이터 처리
     * @param gatt
     * @param data
     */
    private void dispatchDoorData(BluetoothGatt gatt, byte[] data) {
        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        if (deviceInfo == null)
            return;

        // resultData turns the raw notification into a command frame whose first byte is the
        // command code.
        byte[] frame = deviceInfo.resultData(gatt, data);
        dispatchResponse(gatt, frame);
    }

    /**
     * 블루투스 RSSI 저장
     * @param gatt
     * @param rssi
     */
    private void setRssi(BluetoothGatt gatt, int rssi) {
        // The first lookup skips paused entries. findDoorState would also match a paused entry, so
        // this check keeps paused entries from being updated.
        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        if (deviceInfo == null)
            return;

        DoorStateData doorState = findDoorState(gatt);
        if (doorState == null)
            return;

        doorState.setRssi(rssi);
    }

    /**
     * 알림사용설정
     * @param gatt
     * @return
     */
    private boolean enableNotification(BluetoothGatt gatt) {
        // Characteristic 값변화에 대한 Notify등록
        BluetoothGattService gattService = gatt.getService(serviceUuid);
        if (gattService == null)
            return false;

        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(notifyCharUuid);
        if (gattCharacteristic == null)
            return false;

        // This step only enables local delivery of the characteristic's notifications. The lock
        // starts sending once the descriptor write below reaches it.
        boolean started = gatt.setCharacteristicNotification(gattCharacteristic, true);
        if (started == false)
            return false;

        BluetoothGattDescriptor cccdDescriptor = gattCharacteristic.getDescriptor(cccdUuid);
        if (cccdDescriptor == null)
            return false;

        if (!cccdDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
            return false;

        // true only means the descriptor write was started. Its completion is not awaited before
        // sendStart runs.
        started = gatt.writeDescriptor(cccdDescriptor);
        if (started == false)
            return false;

        return true;
    }

    /**
     * Write처리
     * @param gatt
     * @return
     */
    private boolean storeWriteCharacteristic(BluetoothGatt gatt) {
        if (gatt == null)
            return false;

        try {
            // The characteristic is stored only on the unpaused entry that owns this GATT.
            DeviceInfo deviceInfo = findDeviceInfo(gatt);
            if (deviceInfo == null)
                return false;

            BluetoothGattService gattService = gatt.getService(serviceUuid);
            if (gattService == null)
                return false;

            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(writeCharUuid);
            if (characteristic == null)
                return false;

            // From here on, the entry writes its commands to this characteristic.
            deviceInfo.setCharacteristic(characteristic);
            return true;
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * 키처리
     * @param gatt
     */
    private byte[] getVerifyKey(BluetoothGatt gatt) {
        DeviceInfo deviceInfo;

        // Matches by address and includes paused entries. It returns the device data given at
        // connect, which handleModeChange uses to decide whether to verify an EKEY.
        String addressWithoutDots = gatt.getDevice().getAddress().replace(":", "");
        for (int i = 0; i < deviceInfos.size(); i++) {
            deviceInfo = deviceInfos.get(i);

            if (deviceInfo.getGatt().getDevice().getAddress().replace(":", "").equals(addressWithoutDots)) {
                return deviceInfo.getDeviceData();
            }
        }

        return null;
    }

    /**
     * 도어락 상태정보
     * @param gatt
     */
    private DoorStateData findDoorState(BluetoothGatt gatt) {
        DeviceInfo deviceInfo;

        // Matches by GATT identity without skipping paused entries. It returns null when the GATT
        // has no entry.
        for (DeviceInfo deviceInfo1 : deviceInfos) {
            deviceInfo = deviceInfo1;

            if (deviceInfo.getGatt() == gatt)
                return deviceInfo.getDoorState();
        }

        return null;
    }

    /**
     * EKEY 인증요청
     * @param gatt
     */
    private void startEkeyVerify(BluetoothGatt gatt) {
        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        if (deviceInfo == null)
            return;

        byte[] mDeviceData = deviceInfo.getDeviceData();
        // With no device data nothing is sent and no callback fires, so the connection stays in
        // control mode without verification.
        if (mDeviceData == null)
            return;

        // The device data from connect is the verification payload. The reply comes back as
        // EKEY_VERIFY with byte 1 equal to 1 on success.
        deviceInfo.sendCommand(EDoorCommand.EKEY_VERIFY, mDeviceData, null, null, null);
    }

    /**
     * 타이머 처리
     * @param gatt
     */
    private void scheduleClearWaiting(BluetoothGatt gatt) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearWaiting(gatt);
            }
        }, 1300);
    }

    private void clearWaiting(BluetoothGatt gatt) {
        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        if (deviceInfo == null)
            return;

        // Clears the entry's timeout flag. handleDoorStatus also calls this when the flag is not
        // set and the no-control limit has not been reached.
        deviceInfo.setTimeout(false);
    }

    private void markConnectionReady(BluetoothGatt gatt) {
        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        if (deviceInfo == null)
            return;

        // Marks the entry as fully connected after a successful EKEY verification.
        deviceInfo.setConnected(true);
    }

    /**
     * EKEY처리
     * @param gatt
     * @param data
     */
    private void handleEkeyVerify(BluetoothGatt gatt, byte[] data) {
        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        // Without a live entry the link is only dropped. onConnectionStateChange then reports the
        // outcome.
        if (deviceInfo == null) {
            gatt.disconnect();
            return;
        }

        // Only the value 1 counts as success. Any other byte reports EKEY_ERROR and drops the
        // link.
        ECommandResult result = data[1] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;

        switch (result) {
            case SUCCESS:
                notifyConnectionState(gatt.getDevice().getAddress(), EConnectionState.CONTROL_MODE);
                // The sending flag is true only for connectSettingMode entries, which stop after
                // reporting CONTROL_MODE.
                if (deviceInfo.isSending()) {
                    return;
                }

                // getResponse holds the mKey passed to connect. dateTimeSet reads six bytes
                // from it, so a non-null value shorter than 6 bytes throws
                // IndexOutOfBoundsException.
                if (deviceInfo.getResponse() != null)
                    dateTimeSet(gatt.getDevice().getAddress(), deviceInfo.getResponse());

                // Runs after the date/time command is queued, so the entry is flagged ready only
                // once that request is out.
                clearWaiting(gatt);
                markConnectionReady(gatt);
                break;
            case FAIL:
                notifyConnectionState(gatt.getDevice().getAddress(), EConnectionState.EKEY_ERROR);
                // A further connection-state event follows from onConnectionStateChange when the
                // link actually drops.
                gatt.disconnect();
                break;
        }
    }

    private void handleEkeyRegister(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        // For registration, 0 in byte 7 means success, unlike verify and clear, where 1 in byte 1
        // means success.
        ECommandResult result = data[7] == 0 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
        notifyCommand(address, EDoorCommand.EKEY_REGISTER, result, null);
    }

    private void handleEkeyRenewal(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result = data[7] == 0 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
        // Bytes 1 to 6 are passed to the caller as the renewal data, whatever the result byte
        // says.
        byte[] renewNonce = new byte[6]; System.arraycopy(data, 1, renewNonce, 0, renewNonce.length);
        notifyCommand(address, EDoorCommand.EKEY_RENEWAL, result, renewNonce);
    }

    private void handleEkeyClear(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result = data[1] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
        notifyCommand(address, EDoorCommand.EKEY_CLEAR, result, null);
    }

    private void handleModeChange(BluetoothGatt gatt, byte[] data) {
        // Only the value 1 selects control mode. Every other byte is treated as registration mode.
        DoorLockMode doorLockMode = data[1] == 1 ? DoorLockMode.CONTROL_MODE : DoorLockMode.REGISTRATION_MODE;

        switch (doorLockMode) {
            case REGISTRATION_MODE:
                notifyConnectionState(gatt.getDevice().getAddress(), EConnectionState.REGISTRATION_MODE);
                break;
            case CONTROL_MODE:
                // Any entry with the address, even a paused one, counts here. startEkeyVerify
                // still needs a live entry with device data, or nothing is sent.
                byte[] response = getVerifyKey(gatt);
                if (response != null) {
                    startEkeyVerify(gatt);
                } else {
                    // With no device data to verify, control mode is reported at once without an
                    // EKEY check.
                    notifyConnectionState(gatt.getDevice().getAddress(), EConnectionState.CONTROL_MODE);
                }
                break;
        }
    }

    /**
     * 도어락 상태 처리
     * @param gatt
     * @param data
     */
    private void handleDoorStatus(BluetoothGatt gatt, byte[] data) {
        // Byte 1 equal to 0 means locked, byte 2 equal to 1 means opened, and byte 3 equal to 1
        // means low battery. updateDoorState uses the same mapping.
        boolean locked = data[1] == 0;
        boolean opened = data[2] == 1;
        boolean isLowBattery = data[3] == 1;

        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        if (deviceInfo == null)
            return;

        DoorStateData doorState = findDoorState(gatt);
        if (doorState != null) {
            doorState.setLocked(locked);
            doorState.setOpened(opened);
            doorState.setLowBattery(isLowBattery);

            // isChanged compares against the values just set. Without RSSI mode, an unchanged
            // state produces no callback.
            boolean changed = doorState.isChanged();
            String.format(Locale.getDefault(),
                            "%s doorStatusProcess locked = %b, opened = %b, lowBattery = %b, " +
                            "changed = %b rssi = %d",
                    gatt.getDevice().getAddress(),
                    doorState.isLocked(),
                    doorState.isOpened(),
                    doorState.isLowBattery(),
                    changed,
                    doorState.getRssi());

            // With RSSI reporting enabled, every status frame is forwarded so the caller sees the
            // latest RSSI even when the lock state is the same.
            if (changed || deviceInfo.isRssiEnabled())
                notifyDoorState(gatt.getDevice().getAddress(), doorState);
        }

        // Whole seconds since the last command. Math.abs keeps the value non-negative if the clock
        // moved backward. For example, 90,500 ms gives 90.
        long limitSecond = Math.abs((System.currentTimeMillis() - deviceInfo.getLastCommandTime()) / 1000);
        // A limit of -1 disables the check. Otherwise, with a limit of 60, the 90-second example
        // above reports NO_CONTROL_TIMEOUT and drops the link. Below the limit, the waiting flag
        // is cleared only when no timeout is set.
        if (deviceInfo.getNoControlTimeout() > -1 && limitSecond >= deviceInfo.getNoControlTimeout()) {
            notifyConnectionState(deviceInfo.getGatt().getDevice().getAddress(),
                    EConnectionState.NO_CONTROL_TIMEOUT);
            gatt.disconnect();
        } else if (!deviceInfo.isTimeout())
            clearWaiting(gatt);
    }

    /**
     * 문열림 처리
     * @param gatt
     * @param data
     */
    private void handleUnlockResult(BluetoothGatt gatt, byte[] data) {
        // Result byte 6 maps 1 to SUCCESS, 2 to JAMMED and anything else to FAIL.
        ECommandResult result = toCommandResult(data[6]);
        String address = gatt.getDevice().getAddress();
        // The action time is when the phone processed the reply, not a time sent by the lock.
        long actionTime = System.currentTimeMillis();
        // The duration is read from byte 5 as a signed byte.
        byte duration = data[5];
        // Rewrites the entry's locked, opened and low-battery flags from bytes 1 to 3 and returns
        // the state object that goes into the action data.
        DoorStateData state = updateDoorState(gatt, data);
        DoorActionData doorActionData = new DoorActionData();
        doorActionData.setActionTime(actionTime);
        doorActionData.setDuration(duration);
        doorActionData.setDoorStateData(state);
        notifyCommand(address, EDoorCommand.DOOR_UNLOCK, result, doorActionData);
    }

    /**
     * 문닫힘 처리
     * @param gatt
     * @param data
     */
    private void handleLockResult(BluetoothGatt gatt, byte[] data) {
        // The lock reply has its result in byte 5 rather than byte 6, and its duration is always
        // 0.
        ECommandResult result = toCommandResult(data[5]);
        String address = gatt.getDevice().getAddress();
        long actionTime = System.currentTimeMillis();
        byte duration = 0;
        DoorStateData state = updateDoorState(gatt, data);
        DoorActionData doorActionData = new DoorActionData();
        doorActionData.setActionTime(actionTime);
        doorActionData.setDuration(duration);
        doorActionData.setDoorStateData(state);
        notifyCommand(address, EDoorCommand.DOOR_LOCK, result, doorActionData);
    }

    /**
     * 1터치
     * @param gatt
     * @param data
     */
    private void handleOneTouch(BluetoothGatt gatt, byte[] data) {
        // Same layout as the lock reply: result in byte 5, door state in bytes 1 to 3.
        ECommandResult result = toCommandResult(data[5]);
        String address = gatt.getDevice().getAddress();
        long actionTime = System.currentTimeMillis();
        byte duration = 0;
        DoorStateData state = updateDoorState(gatt, data);
        DoorActionData doorActionData = new DoorActionData();
        doorActionData.setActionTime(actionTime);
        doorActionData.setDuration(duration);
        doorActionData.setDoorStateData(state);
        notifyCommand(address, EDoorCommand.DOOR_ONE_TOUCH, result, doorActionData);
    }

    /**
     * 비밀번호 설정처리
     * @param gatt
     * @param data
     */
    private void handlePasswordSet(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        // Only 1 in byte 5 counts as success.
        ECommandResult result = data[5] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
        notifyCommand(address, EDoorCommand.DOOR_PASSWORD_SET, result, null);
    }

    private void handleOnetimePasswordSet(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        // The one-time password set reply carries its result in byte 7, not byte 5.
        ECommandResult result = data[7] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
        notifyCommand(address, EDoorCommand.DOOR_ONETIME_PASSWORD_SET, result, null);
    }

    private void handleOnetimePasswordClear(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result = data[5] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
        notifyCommand(address, EDoorCommand.DOOR_ONETIME_PASSWORD_CLEAR, result, null);
    }

    private void handleOnetimePasswordConfirm(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result = data[5] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
        notifyCommand(address, EDoorCommand.DOOR_ONETIME_PASSWORD_CONFIRM, result, null);
    }

    private void handleEnterCount(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        // Always reported as SUCCESS. The count in byte 5 is a signed byte, so for example 0xC8
        // arrives as -56.
        ECommandResult result = ECommandResult.SUCCESS;
        byte enterCount = data[5];
        notifyCommand(address, EDoorCommand.DOOR_ENTER_COUNT, result, enterCount);
    }

    private void handleDateTimeSetCheck(BluetoothGatt gatt, byte[] data) {
        // Besides the result in byte 7, the frame's bytes 1 to 4 are decoded as device settings,
        // using the entry's ready flag to choose the volume scale.
        ECommandResult result = data[7] == 1 ? ECommandResult.SUCCESS : ECommandResult.FAIL;
        String address = gatt.getDevice().getAddress();
        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        boolean isReady = (deviceInfo != null) ? deviceInfo.isReady() : false;
        notifyCommand(address, EDoorCommand.DOOR_DATE_TIME_SET, result, buildDeviceInfoData(data, isReady));
    }
    private void handleDeviceInfoSet(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result;
        // 1 means SUCCESS and 2 means OVERLAP. Any other value is FAIL.
        switch (data[5]) {
            case 0x01:
                result = ECommandResult.SUCCESS;
                break;
            case 0x02:
                result = ECommandResult.OVERLAP;
                break;
            default:
                result = ECommandResult.FAIL;
                break;
        }

        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        boolean isReady = (deviceInfo != null) ? deviceInfo.isReady() : false;
        notifyCommand(address, EDoorCommand.DOOR_DEVICE_INFO_SET, result, buildDeviceInfoData(data, isReady));
    }

    private void handleDeviceInfoGet(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result;
        // Same status mapping as handleDeviceInfoSet, read from byte 5.
        switch (data[5]) {
            case 0x01:
                result = ECommandResult.SUCCESS;
                break;
            case 0x02:
                result = ECommandResult.OVERLAP;
                break;
            default:
                result = ECommandResult.FAIL;
                break;
        }

        DeviceInfo deviceInfo = findDeviceInfo(gatt);
        boolean isReady = (deviceInfo != null) ? deviceInfo.isReady() : false;
        // The ready flag set by doorDeviceInfoGet(address, boolean) decides which volume scale decodes data[2]. With
        // no live entry, the three-step scale is used.
        notifyCommand(address, EDoorCommand.DOOR_DEVICE_INFO_GET, result, buildDeviceInfoData(data, isReady));
    }

    private void handleBankPasscodeGet(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result;
        // The status is in byte 7. Bytes 1 to 6 and byte 8 carry the passcode, bank and overlap
        // fields.
        switch (data[7]) {
            case 0x01:
                result = ECommandResult.SUCCESS;
                break;
            case 0x02:
                result = ECommandResult.OVERLAP;
                break;
            default:
                result = ECommandResult.FAIL;
                break;
        }

        DoorBankPassCodeData doorBankPassCodeData = buildBankPassCodeData(data);
        // Bank 0 is reported as a master passcode get with only the passcode string. Other banks
        // get the full data object.
        if (doorBankPassCodeData.getBankNumber() == 0) {
            notifyCommand(address, EDoorCommand.DOOR_BANK_MASTER_PASSCODE_GET, result,
                    doorBankPassCodeData.getPassCode());
        } else {
            notifyCommand(address, EDoorCommand.DOOR_BANK_PASSCODE_GET, result, doorBankPassCodeData);
        }
    }

    private void handleBankPasscodeSet(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result;
        switch (data[7]) {
            case 0x01:
                result = ECommandResult.SUCCESS;
                break;
            case 0x02:
                result = ECommandResult.OVERLAP;
                break;
            default:
                result = ECommandResult.FAIL;
                break;
        }

        DoorBankPassCodeData doorBankPassCodeData = buildBankPassCodeData(data);
        // Bank 0 is reported as a master passcode set, with the full data object in both branches.
        if (doorBankPassCodeData.getBankNumber() == 0) {
            notifyCommand(address, EDoorCommand.DOOR_BANK_MASTER_PASSCODE_SET, result,
                    doorBankPassCodeData);
        } else {
            notifyCommand(address, EDoorCommand.DOOR_BANK_PASSCODE_SET, result, doorBankPassCodeData);
        }
    }

    private void handleBankPasscodeDelete(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result;
        switch (data[5]) {
            case 0x01:
                result = ECommandResult.SUCCESS;
                break;
            case 0x02:
                result = ECommandResult.OVERLAP;
                break;
            default:
                result = ECommandResult.FAIL;
                break;
        }

        // Widened to an int with its sign, so bank numbers above 127 would appear negative.
        byte bankNumber = data[1];
        notifyCommand(address, EDoorCommand.DOOR_BANK_PASSCODE_DEL, result, (int)bankNumber);
    }

    private void handleBankCardSet(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result;
        switch (data[7]) {
            case 0x01:
                result = ECommandResult.SUCCESS;
                break;
            case 0x02:
                result = ECommandResult.OVERLAP;
                break;
            default:
                result = ECommandResult.FAIL;
                break;
        }

        // The full card data is built from the frame whatever the status was.
        notifyCommand(address, EDoorCommand.DOOR_BANK_CARD_SET, result, buildBankCardDataWithUsn(data));
    }

    private void handleBankCardDelete(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result;
        switch (data[5]) {
            case 0x01:
                result = ECommandResult.SUCCESS;
                break;
            case 0x02:
                result = ECommandResult.OVERLAP;
                break;
            default:
                result = ECommandResult.FAIL;
                break;
        }

        // Only the bank number from byte 1 is reported.
        notifyCommand(address, EDoorCommand.DOOR_BANK_CARD_DEL, result, buildBankCardData(data));
    }

    private void handleBankInfoGet(BluetoothGatt gatt, byte[] data) {
        String address = gatt.getDevice().getAddress();
        ECommandResult result;
        // Here 2 means NOT_SUPPORT, unlike the other bank handlers, where 2 means OVERLAP.
        switch (data[6]) {
            case 0x01:
                result = ECommandResult.SUCCESS;
                break;
            case 0x02:
                result = ECommandResult.NOT_SUPPORT;
                break;
            default:
                result = ECommandResult.FAIL;
                break;
        }

        // The bank list stays null unless the status is SUCCESS.
        List<DoorBankInfoData> infoData = null;
        if (result == ECommandResult.SUCCESS) {
            byte[] bankBitMap = new byte[5];
            // Bytes 1 to 5 hold the bank bitmap, read in parseBankInfoList two characters per
            // bank.
            System.arraycopy(data, 1, bankBitMap, 0, bankBitMap.length);
            infoData = parseBankInfoList(bankBitMap);
        }

        notifyCommand(address, EDoorCommand.DOOR_BANKS_INFO_GET, result, infoData);
    }

    private DoorStateData updateDoorState(BluetoothGatt gatt, byte[] data) {
        boolean sensorClosed = data[1] == 0;
        boolean motorDirectionInside = data[2] == 1;
        boolean isLowBattery = data[3] == 1;

        // Used only by the unlock, lock and one-touch handlers. findDoorState matches by identity
        // and can return a paused entry's state.
        DoorStateData doorState = findDoorState(gatt);
        doorState.setLocked(sensorClosed);
        doorState.setOpened(motorDirectionInside);
        doorState.setLowBattery(isLowBattery);

        return doorState;
    }

    /**
     * byte 변환처리
     * @param bankEnable
     * @param value
     * @return
     */
    private EDeviceVolume toVolumeValue(boolean bankEnable, byte value) {
        // bankEnable carries the entry's ready flag. true decodes with the seven-step scale, so 7
        // becomes SEVEN, and false decodes with the three-step scale, so 3 becomes LOUD.
        EDeviceVolume volumeValue;

        if (bankEnable)
            volumeValue = toVolume(value);
        else
            volumeValue = byteToVolume(value);

        return volumeValue;
    }

    /**
     * Maps the reply's first byte to a command. Codes 0 to 23 each have one command. Anything
     * else, including negative bytes, becomes NONE. No code maps to the master passcode or NFC
     * commands.
     */
    private EDoorCommand toDoorCommand(byte value) {
        EDoorCommand doorCommand;

        switch (value) {
            case 0: doorCommand = EDoorCommand.DOOR_MODE; break;
            case 1: doorCommand = EDoorCommand.SEND_DISCONNECT; break;
            case 2: doorCommand = EDoorCommand.EKEY_REGISTER; break;
            case 3: doorCommand = EDoorCommand.EKEY_VERIFY; break;
            case 4: doorCommand = EDoorCommand.EKEY_RENEWAL; break;
            case 5: doorCommand = EDoorCommand.EKEY_CLEAR; break;
            case 6: doorCommand = EDoorCommand.DOOR_STATE; break;
            case 7: doorCommand = EDoorCommand.DOOR_UNLOCK; break;
            case 8: doorCommand = EDoorCommand.DOOR_LOCK; break;
            case 9: doorCommand = EDoorCommand.DOOR_ONETIME_PASSWORD_SET; break;
            case 10: doorCommand = EDoorCommand.DOOR_ONETIME_PASSWORD_CLEAR; break;
            case 11: doorCommand = EDoorCommand.DOOR_ONETIME_PASSWORD_CONFIRM; break;
            case 12: doorCommand = EDoorCommand.DOOR_ENTER_COUNT; break;
            case 13: doorCommand = EDoorCommand.DOOR_PASSWORD_SET; break;
            case 14: doorCommand = EDoorCommand.DOOR_ONE_TOUCH; break;
            case 15: doorCommand = EDoorCommand.DOOR_BANKS_INFO_GET; break;
            case 16: doorCommand = EDoorCommand.DOOR_BANK_PASSCODE_SET; break;
            case 17: doorCommand = EDoorCommand.DOOR_BANK_PASSCODE_DEL; break;
            case 18: doorCommand = EDoorCommand.DOOR_BANK_PASSCODE_GET; break;
            case 19: doorCommand = EDoorCommand.DOOR_BANK_CARD_SET; break;
            case 20: doorCommand = EDoorCommand.DOOR_BANK_CARD_DEL; break;
            case 21: doorCommand = EDoorCommand.DOOR_DEVICE_INFO_GET; break;
            case 22: doorCommand = EDoorCommand.DOOR_DEVICE_INFO_SET; break;
            case 23: doorCommand = EDoorCommand.DOOR_DATE_TIME_SET; break;
            default: doorCommand = EDoorCommand.NONE; break;
        }

        return doorCommand;
    }

    private ECommandResult toCommandResult(byte value) {
        ECommandResult commandResult;

        // Used by the unlock, lock and one-touch replies, where 2 means JAMMED.
        switch (value) {
            case 0x01: commandResult = ECommandResult.SUCCESS; break;
            case 0x02: commandResult = ECommandResult.JAMMED; break;
            default: commandResult = ECommandResult.FAIL; break;
        }

        return commandResult;
    }

    private EDeviceVolume toVolume(byte value) {
        EDeviceVolume volume;

        // Values outside 1 to 7 fall back to FOUR. For example, 0 or 9 both decode as FOUR.
        switch (value) {
            case 1: volume = EDeviceVolume.ONE; break;
            case 2: volume = EDeviceVolume.TWO; break;
            case 3: volume = EDeviceVolume.THREE; break;
            case 4: volume = EDeviceVolume.FOUR; break;
            case 5: volume = EDeviceVolume.FIVE; break;
            case 6: volume = EDeviceVolume.SIX; break;
            case 7: volume = EDeviceVolume.SEVEN; break;
            default: volume = EDeviceVolume.FOUR; break;
        }

        return volume;
    }

    private EDeviceAuthentication toDoubleAuth(byte value) {
        EDeviceAuthentication doubleAuth;

        // Only 1 means USE. 2 and any unknown value become NOT_USE. toAuthByte encodes back to the
        // same 1 and 2.
        switch (value) {
            case 1: doubleAuth = EDeviceAuthentication.USE; break;
            case 2: doubleAuth = EDeviceAuthentication.NOT_USE; break;
            default: doubleAuth = EDeviceAuthentication.NOT_USE; break;
        }

        return doubleAuth;
    }

    private EDeviceRestoreLock toRestoreLock(byte value) {
        EDeviceRestoreLock restorelock = null;

        // Only 2 means MANUAL. Any other byte, including 0, becomes AUTO.
        switch (value) {
            case 1: restorelock = EDeviceRestoreLock.AUTO; break;
            case 2: restorelock = EDeviceRestoreLock.MANUAL; break;
            default: restorelock = EDeviceRestoreLock.AUTO; break;
        }

        return restorelock;
    }

    private byte restoreLockToByte(EDeviceRestoreLock value) {
        byte restoreLockByte;

        // A switch on a null enum throws NullPointerException, so doorDeviceInfoSet needs the
        // restore-lock field set.
        switch (value) {
            case AUTO: restoreLockByte = 0x01; break;
            case MANUAL: restoreLockByte = 0x02; break;
            default: restoreLockByte = 0x01; break;
        }

        return restoreLockByte;
    }

    private byte toAuthByte(EDeviceAuthentication eDeviceAuthentication) {
        byte auth;

        switch (eDeviceAuthentication) {
            case USE: auth = 0x01; break;
            case NOT_USE: auth = 0x02; break;
            default: auth = 0x01; break;
        }

        return auth;
    }

    private byte volumeToByte(EDeviceVolume volume) {
        byte volumeByte;

        // Both scales share the bytes 1 to 3. For example, SILENT and ONE both send 1, so the byte
        // alone does not show which scale was meant. The reply is decoded by the entry's ready
        // flag.
        switch (volume) {
            case SILENT: volumeByte = 0x01; break;
            case NORMAL: volumeByte = 0x02; break;
            case LOUD: volumeByte = 0x03; break;
            case ONE: volumeByte = 0x01; break;
            case TWO: volumeByte = 0x02; break;
            case THREE: volumeByte = 0x03; break;
            case FOUR: volumeByte = 0x04; break;
            case FIVE: volumeByte = 0x05; break;
            case SIX: volumeByte = 0x06; break;
            case SEVEN: volumeByte = 0x07; break;
            default: volumeByte = 0x02; break;
        }

        return volumeByte;
    }

    private EDeviceVolume byteToVolume(byte value) {
        EDeviceVolume volume;
        // Unknown bytes fall back to NORMAL, so for example 5 decodes as NORMAL on this scale.
        switch (value) {
            case 1: volume = EDeviceVolume.SILENT; break;
            case 2: volume = EDeviceVolume.NORMAL; break;
            case 3: volume = EDeviceVolume.LOUD; break;
            default: volume = EDeviceVolume.NORMAL; break;
        }

        return volume;
    }

    /**
     * Reads the shared settings layout: byte 1 is double authentication, byte 2 volume, byte 3
     * restore lock and byte 4 the relock time as a signed byte.
     */
    private DoorDeviceInfoData buildDeviceInfoData(byte[] data, boolean bankEnable) {
        DoorDeviceInfoData deviceInfo = new DoorDeviceInfoData();
        deviceInfo.setDoubleAuthentication(toDoubleAuth(data[1]));
        deviceInfo.setVolume(toVolumeValue(bankEnable, data[2]));
        deviceInfo.setRestoreLockLock(toRestoreLock(data[3]));
        deviceInfo.setReLockTime(data[4]);
        return deviceInfo;
    }

    private DoorDeviceInfoData buildDeviceInfoDataFromBytes(byte[] data) {
        DoorDeviceInfoData deviceInfo = new DoorDeviceInfoData();
        deviceInfo.setDoubleAuthentication(toDoubleAuth(data[1]));
        deviceInfo.setVolume(toVolumeValue(deviceInfo.isVolume7Step(), data[2]));
        deviceInfo.setRestoreLockLock(toRestoreLock(data[3]));
        deviceInfo.setReLockTime(data[4]);
        return deviceInfo;
    }

    private DoorBankPassCodeData buildBankPassCodeData(byte[] data) {
        // Bytes 1 to 5 hold the passcode, byte 6 the bank number and byte 8 the overlap bank. Byte
        // 7 is the status, which callers read themselves.
        byte[] bankPasscode = new byte[5];
        System.arraycopy(data, 1, bankPasscode, 0, bankPasscode.length);

        String passCode = Utils.byteToString(bankPasscode);
        byte bankNumber = data[6];
        byte bankNumberOverlap = data[8];

        DoorBankPassCodeData doorBankPassCodeData = new DoorBankPassCodeData();
        doorBankPassCodeData.setBankNumber(bankNumber);
        doorBankPassCodeData.setPassCode(passCode);
        doorBankPassCodeData.setBankNumberOverlap(bankNumberOverlap);

        return doorBankPassCodeData;
    }

    private DoorBankCardData buildBankCardData(byte[] data) {
        // Only byte 1 is used, as the bank number.
        byte bankNumber = data[1];
        DoorBankCardData doorBankCardData = new DoorBankCardData();
        doorBankCardData.setBankNumber(bankNumber);
        return doorBankCardData;
    }

    private DoorBankCardData buildBankCardDataWithUsn(byte[] data) {
        // Same layout as the passcode reply: bytes 1 to 5 are the card USN, byte 6 the bank and
        // byte 8 the overlap bank.
        byte[] cardUsn = new byte[5];
        System.arraycopy(data, 1, cardUsn, 0, cardUsn.length);

        String cardUsnHex = Utils.byteToString(cardUsn);
        byte bankNumber = data[6];
        byte bankNumberOverlap = data[8];

        DoorBankCardData doorBankCardData = new DoorBankCardData();
        doorBankCardData.setBankNumber(bankNumber);
        doorBankCardData.setCardUsn(cardUsnHex);
        doorBankCardData.setBankNumberOverlap(bankNumberOverlap);

        return doorBankCardData;
    }

    private List<DoorBankInfoData> parseBankInfoList(byte[] bankBytes) {
        // Each pair of characters in the binary string is one bank. The first character is the
        // passcode flag and the second is the card flag, and the list keeps bank order from the
        // start of the string. For example, "10" means passcode only.
        String bitmap = Utils.byteArrayToBinaryString(bankBytes);
        List<DoorBankInfoData> bankInfoList = new ArrayList<>();

        for (int i = 0; i < bitmap.length(); i += 2) {
            String passcodeBit = bitmap.substring(i, i + 1);
            String cardBit = bitmap.substring(i + 1, i + 2);
            DoorBankInfoData doorBankInfoData = new DoorBankInfoData();
            doorBankInfoData.setPassCodeUse(passcodeBit.equals("1"));
            doorBankInfoData.setCardUse(cardBit.equals("1"));
            bankInfoList.add(doorBankInfoData);
        }

        return bankInfoList;
    }

    private HashMap<String, DoorBankInfoData> parseBankInfoMap(byte[] bankBytes) {
        String bitmap = Utils.byteArrayToBinaryString(bankBytes);
        HashMap<String, DoorBankInfoData> bankInfoMap = new HashMap<>();

        for (int i = 0; i < bitmap.length(); i += 2) {
            String passcodeBit = bitmap.substring(i, i + 1);
            String cardBit = bitmap.substring(i + 1, i + 2);
            DoorBankInfoData doorBankInfoData = new DoorBankInfoData();
            doorBankInfoData.setPassCodeUse(passcodeBit.equals("1"));
            doorBankInfoData.setCardUse(cardBit.equals("1"));
            bankInfoMap.put(String.valueOf(i + 1), doorBankInfoData);
        }

        return bankInfoMap;
    }
}
