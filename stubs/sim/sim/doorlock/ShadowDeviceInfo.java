// Stands for: the 36 native methods of DeviceInfo from the maker's library
// evsato-sdk-doorlock-lib and its System.loadLibrary call. The library can't be had; this
// Robolectric shadow builds and reads the project's own plain frames (LockFrames) instead.
package sim.doorlock;

import android.content.Context;
import android.util.Base64;

import com.quavolio.evsato.sdk.doorlock.device.DeviceInfo;

import java.security.SecureRandom;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static sim.doorlock.LockFrames.*;

/**
 * Robolectric shadow for DeviceInfo whose methods ignore the gatt argument and build or read plain
 * LockFrames [code, args] frames. Pairing runs through three per-instance fields: init or initNew
 * fills phoneNonce, start sends it, init2 keeps the lock nonce from a START_REPLY, isCheck1
 * compares the echoed nonce with phoneNonce, and check1Res echoes lockNonce back. init2New keeps
 * the Base64-decoded first key, which eKeyVerifyNew then sends.
 */
@Implements(DeviceInfo.class)
public class ShadowDeviceInfo {
    private final byte[] phoneNonce = new byte[4];
    private byte[] lockNonce = new byte[0];
    private byte[] serverKey;

    /**
     * Robolectric runs this empty body in place of DeviceInfo's own static initializer, so none of
     * that class's static setup happens under test.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("evsato-sdk-doorlock-lib") has nothing to load here
    }

    @Implementation
    protected void init(Context context, Object gatt) {
        new SecureRandom().nextBytes(phoneNonce);
    }

    @Implementation
    protected void initNew(Object gatt, byte[] appRandom) {
        System.arraycopy(appRandom, 0, phoneNonce, 0, Math.min(appRandom.length, phoneNonce.length));
    }

    @Implementation
    protected byte[] start(Object gatt) {
        return frame(START, phoneNonce);
    }

    @Implementation
    protected byte[] startNew(Object gatt) {
        return frame(START, phoneNonce);
    }

    @Implementation
    protected void init2(Object gatt, byte[] reply) {
        if (reply != null && reply.length > 1 && (reply[0] & 0xFF) == START_REPLY) {
            lockNonce = Arrays.copyOfRange(reply, 1, reply.length);
        }
    }

    @Implementation
    protected void init2New(Object gatt, String key1, String key2, String key3) {
        serverKey = Base64.decode(key1, Base64.DEFAULT);
    }

    @Implementation
    protected boolean isCheck1(Object gatt, byte[] frame) {
        return frame != null && frame.length > 1 && (frame[0] & 0xFF) == CHECK1
                && Arrays.equals(Arrays.copyOfRange(frame, 1, frame.length), phoneNonce);
    }

    @Implementation
    protected byte[] check1Res(Object gatt) {
        return frame(CHECK1_RES, lockNonce);
    }

    @Implementation
    protected boolean isCheck2(Object gatt, byte[] frame) {
        return frame != null && frame.length > 1 && (frame[0] & 0xFF) == CHECK2 && frame[1] == 1;
    }

    @Implementation
    protected byte[] resultData(Object gatt, byte[] raw) {
        return raw;
    }

    @Implementation
    protected byte[] doorStatus(Object gatt) {
        return frame(STATE);
    }

    @Implementation
    protected byte[] doorMode(Object gatt) {
        return frame(MODE);
    }

    @Implementation
    protected byte[] disConnect(Object gatt) {
        return frame(DISCONNECT);
    }

    @Implementation
    protected byte[] eKeyRegister(Object gatt, byte[] key) {
        return frame(EKEY_REGISTER, key);
    }

    @Implementation
    protected byte[] eKeyVerify(Object gatt, byte[] key) {
        return frame(EKEY_VERIFY, key);
    }

    @Implementation
    protected byte[] eKeyVerifyNew(Object gatt) {
        return frame(EKEY_VERIFY, serverKey == null ? new byte[0] : serverKey);
    }

    @Implementation
    protected byte[] eKeyRenewal(Object gatt, byte[] key) {
        return frame(EKEY_RENEWAL, key);
    }

    @Implementation
    protected byte[] eKeyClear(Object gatt) {
        return frame(EKEY_CLEAR);
    }

    @Implementation
    protected byte[] doorOpen(Object gatt, byte seconds) {
        return frame(UNLOCK, seconds);
    }

    @Implementation
    protected byte[] doorClose(Object gatt) {
        return frame(LOCK);
    }

    @Implementation
    protected byte[] doorOneTouch(Object gatt, byte seconds) {
        return frame(ONE_TOUCH, seconds);
    }

    @Implementation
    protected byte[] doorOneTimePasswordSet(Object gatt, byte[] pwd) {
        return frame(OTP_SET, pwd);
    }

    @Implementation
    protected byte[] doorOneTimePasswordClear(Object gatt) {
        return frame(OTP_CLEAR);
    }

    @Implementation
    protected byte[] doorOneTimePasswordConfirm(Object gatt) {
        return frame(OTP_CONFIRM);
    }

    @Implementation
    protected byte[] doorPwdSet(Object gatt, byte[] pwd) {
        return frame(PASSWORD_SET, pwd);
    }

    @Implementation
    protected byte[] doorBanksInfo(Object gatt) {
        return frame(BANKS_INFO);
    }

    @Implementation
    protected byte[] doorBankPassCodeSet(Object gatt, byte[] pwd, byte bank) {
        return frame(BANK_PASSCODE_SET, pwd, bank);
    }

    @Implementation
    protected byte[] doorBankPassCodeDel(Object gatt, byte bank) {
        return frame(BANK_PASSCODE_DEL, bank);
    }

    @Implementation
    protected byte[] doorBankPassCodeGet(Object gatt, byte bank) {
        return frame(BANK_PASSCODE_GET, bank);
    }

    @Implementation
    protected byte[] doorBankCardSet(Object gatt, byte[] usn, byte bank) {
        return frame(BANK_CARD_SET, new byte[] {bank}, usn);
    }

    @Implementation
    protected byte[] doorBankNFCCardSet(Object gatt, byte[] nfcId, byte bank) {
        return frame(BANK_NFC_SET, new byte[] {bank}, nfcId);
    }

    @Implementation
    protected byte[] doorBankCardDel(Object gatt, byte bank) {
        return frame(BANK_CARD_DEL, bank);
    }

    @Implementation
    protected byte[] doorDeviceInfoGet(Object gatt) {
        return frame(DEVICE_INFO_GET);
    }

    @Implementation
    protected byte[] doorDeviceInfoSet(Object gatt, byte auth, byte volume, byte restoreLock, byte relockTime) {
        return frame(DEVICE_INFO_SET, auth, volume, restoreLock, relockTime);
    }

    @Implementation
    protected byte[] doorTimeSet(Object gatt, byte[] date, byte[] time) {
        return frame(DATE_TIME_SET, date, time);
    }

    @Implementation
    protected byte[] doorEnterCount(Object gatt) {
        return frame(ENTER_COUNT);
    }
}
