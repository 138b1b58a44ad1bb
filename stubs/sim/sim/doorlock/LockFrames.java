// Stands for: the frame format of the maker's door-lock library (evsato-sdk-doorlock-lib), which
// is not available. This is the project's own plain framing, shared by ShadowDeviceInfo (phone
// side) and SimDoorLock (lock side). It is not the real lock's format and has no encryption.
package sim.doorlock;

/**
 * Request and reply frames are [code, args...]. Command codes are the reply codes that
 * DoorLockBle reads (0 mode ... 23 date/time); NFC set has no reply code of its own and goes out as
 * 24, answered with 19. Pairing uses 0xF0-0xF4: the phone sends START with a 4-byte nonce, the lock
 * answers START_REPLY with its nonce, then CHECK1 echoing the phone's nonce; the phone answers
 * CHECK1_RES echoing the lock's nonce, and the lock ends with CHECK2 [0xF4, 1] (0 if the echo was
 * wrong).
 */
public final class LockFrames {
    public static final int MODE = 0;
    public static final int DISCONNECT = 1;
    public static final int EKEY_REGISTER = 2;
    public static final int EKEY_VERIFY = 3;
    public static final int EKEY_RENEWAL = 4;
    public static final int EKEY_CLEAR = 5;
    public static final int STATE = 6;
    public static final int UNLOCK = 7;
    public static final int LOCK = 8;
    public static final int OTP_SET = 9;
    public static final int OTP_CLEAR = 10;
    public static final int OTP_CONFIRM = 11;
    public static final int ENTER_COUNT = 12;
    public static final int PASSWORD_SET = 13;
    public static final int ONE_TOUCH = 14;
    public static final int BANKS_INFO = 15;
    public static final int BANK_PASSCODE_SET = 16;
    public static final int BANK_PASSCODE_DEL = 17;
    public static final int BANK_PASSCODE_GET = 18;
    public static final int BANK_CARD_SET = 19;
    public static final int BANK_CARD_DEL = 20;
    public static final int DEVICE_INFO_GET = 21;
    public static final int DEVICE_INFO_SET = 22;
    public static final int DATE_TIME_SET = 23;
    public static final int BANK_NFC_SET = 24;

    public static final int START = 0xF0;
    public static final int START_REPLY = 0xF1;
    public static final int CHECK1 = 0xF2;
    public static final int CHECK1_RES = 0xF3;
    public static final int CHECK2 = 0xF4;

    private LockFrames() {
    }

    public static byte[] frame(int code, byte... args) {
        byte[] f = new byte[args.length + 1];
        f[0] = (byte) code;
        System.arraycopy(args, 0, f, 1, args.length);
        return f;
    }

    public static byte[] frame(int code, byte[] head, byte... tail) {
        byte[] f = new byte[head.length + tail.length + 1];
        f[0] = (byte) code;
        System.arraycopy(head, 0, f, 1, head.length);
        System.arraycopy(tail, 0, f, 1 + head.length, tail.length);
        return f;
    }
}
