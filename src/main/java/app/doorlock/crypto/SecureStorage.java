package app.doorlock.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

/**
 * API 23 이상에서는 GCM 모드 API 23 미만에서는 KeyWrapHelper 클래스로 스토리지를 암호화/복호화한다.
 *
 * 로컬 스토리지 관련 로직은 이곳에서 전담한다.
 */
public class SecureStorage {
    /**
     * Persisted by name under "helperKindType" and matched against "GCM" and "RSA" in resolveMode,
     * so renaming a constant breaks existing installs.
     */
    public enum CipherMode {
        RSA,
        GCM,
    }

    public static final String KEY_ALIAS = "theEvsaTo.com";
    /**
     * Null until resolveMode runs; while null, encrypt and decrypt take the KeyWrapHelper path.
     */
    public static CipherMode mode;

    public static String encrypt(Context context, String input) {
        String result;

        try {
            if (mode == CipherMode.GCM) {
                result = AesGcmHelper.encrypt(input);
            } else {
                result = KeyWrapHelper.aesEncrypt(context, KEY_ALIAS, input);
            }

            return result;
        } catch (Exception e) {
            // On any exception the input comes back unchanged. The GCM path never lands here,
            // because AesGcmHelper returns "" instead of throwing.
            e.printStackTrace();
            return input;
        }
    }

    public static String decrypt(Context context, String input) {
        String result;

        try {
            if (mode == CipherMode.GCM) {
                result = AesGcmHelper.decrypt(input);
            } else {
                result = KeyWrapHelper.aesDecrypt(context, KEY_ALIAS, input);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
    }

    /**
     * Local Storage 초기화
     *
     * 저장된 방식이 없으면 API 23 이상에서는 GCM 방식, 그 미만에서는 RSA 방식.
     */
    public static void initialize(Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        // The mode is resolved and persisted first, and then only the matching helper's key is
        // prepared.
        resolveMode(context);

        if (mode == CipherMode.GCM) {
            AesGcmHelper.setupKey(context);
        } else if (mode == CipherMode.RSA) {
            KeyWrapHelper.setupKeys(context, KEY_ALIAS);
        }
    }

    /**
     * 이미 RSA-AES 로 암호화 한 적이 있는지 확인하는 로직
     */
    public static void resolveMode(Context context) {
        // This file is shared by both helpers: "thekeyweKeyApi" holds the wrapped key,
        // "helperKindType" the mode and "fixedIv" the GCM IV.
        SharedPreferences pref = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);

        String storedWrappedKey = pref.getString("thekeyweKeyApi", null);
        String storedMode = pref.getString("helperKindType", null);

        // 이전에 RSA 로 암호화 한 적이 없으면서 + 처음 설치한 경우
        if (storedMode == null && storedWrappedKey == null) {
            // API 23 이상에서는 GCM 모드 사용해서 로컬 스토리지 암호화/복호화
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mode = CipherMode.GCM;
            }
            // API 23 미만에서는 RSA 사용해서 로컬 스토리지 암호화/복호화
            else {
                mode = CipherMode.RSA;
            }
        } else if (storedMode != null) {
            // Any other stored value leaves mode as it was.
            if (storedMode.equals("GCM")) {
                // 이전에는 GCM 방식 사용해서 로컬 스토리지 암호화/복호화
                mode = CipherMode.GCM;
            } else if (storedMode.equals("RSA")) {
                // 이전에는 RSA 방식 사용해서 로컬 스토리지 암호화/복호화
                mode = CipherMode.RSA;
            }
        } else {
            // 방식 정보 없이 키만 있는 것은 RSA
            mode = CipherMode.RSA;
        }

        SharedPreferences.Editor editor = pref.edit();
        // Stored so later launches keep the same scheme, even after an OS upgrade past API 23.
        editor.putString("helperKindType", mode.toString());
        // apply queues an asynchronous write and commit writes synchronously, so the value is on
        // disk on return.
        editor.apply();
        editor.commit();
    }

    /**
     * Keystore entries remain. After this, initialize picks the mode by API level again, and an
     * existing AES key gets a fresh IV.
     */
    public static void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE).edit();
        editor.putString("thekeyweKeyApi", null);
        editor.putString("helperKindType", null);
        editor.putString("fixedIv", null);
        editor.apply();
        editor.commit();
    }
}
