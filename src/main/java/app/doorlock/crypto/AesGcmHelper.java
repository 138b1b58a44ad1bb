/*
 * Encrypts and decrypts strings with an AES-GCM key kept in the Android keystore under
 * SecureStorage.KEY_ALIAS. setupKey must run first: it loads the keystore into the shared static
 * field, then either creates the key and a new IV or reloads the IV saved in the "thekeyweKeyApi"
 * preferences. encrypt puts a fresh nonce in front of each output. decrypt tries that layout first
 * and falls back to the stored IV. Both return "" on any failure.
 */
package app.doorlock.crypto;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

public class AesGcmHelper {
    // General constants
    public final static String ANDROID_KEY_STORE = "AndroidKeyStore";
    public final static String TRANSFORMATION = "AES/GCM/NoPadding";

    /**
     * Null until setupKey runs, so getKey throws before setup and encrypt or decrypt then return
     * "".
     */
    public static KeyStore keyStore;

    /**
     * The 12-byte IV that values written before per-value nonces were sealed with. It is
     * persisted under "fixedIv" so those values still decrypt after a restart.
     */
    public static byte[] iv = new byte[12];

    @TargetApi(Build.VERSION_CODES.M)
    public static void setupKey(Context context)
            throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException,
            InvalidAlgorithmParameterException, NoSuchProviderException {
        boolean created = false;

        keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);

        // An existing key is reused, so values written earlier stay decryptable.
        if (!keyStore.containsAlias(SecureStorage.KEY_ALIAS)) {
            KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);

            keyGen.init(new KeyGenParameterSpec.Builder(SecureStorage.KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build());

            keyGen.generateKey();

            created = true;
        }

        // A new key gets a new IV. An existing key keeps its stored IV, which older values need.
        if (created) {
            generateIv(context);
        } else {
            loadIv(context);
        }
    }

    public static Key getKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        return keyStore.getKey(SecureStorage.KEY_ALIAS, null);
    }

    /**
     * Returns "" on any failure. The output is a fresh random nonce followed by the ciphertext
     * and a 16-byte tag: "abc" gives 12+3+16=31 bytes, which is 44 Base64 characters plus a
     * trailing newline.
     */
    public static String encrypt(String notSecret) {
        try {
            // The nonce length follows iv, which is 12 bytes, or as long as the stored value when
            // loadIv has replaced it.
            byte[] nonce = new byte[iv.length];
            new SecureRandom().nextBytes(nonce);
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            // 128 is the tag length in bits (16 bytes).
            c.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, nonce));

            byte[] encoded = c.doFinal(notSecret.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[nonce.length + encoded.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(encoded, 0, out, nonce.length, encoded.length);

            return Base64.encodeToString(out, Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String secret)  {
        try {
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            byte[] encoded = Base64.decode(secret, Base64.DEFAULT);
            byte[] decoded;
            try {
                // The leading bytes are the value's own nonce; a tag mismatch means the value was
                // written before, with the stored IV.
                c.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, encoded, 0, iv.length));
                // For a 31-byte value, bytes 0 to 11 are the nonce and the next 19 bytes are
                // ciphertext plus tag.
                decoded = c.doFinal(encoded, iv.length, encoded.length - iv.length);
            } catch (GeneralSecurityException e) {
                // The fallback reads the whole buffer as ciphertext, sealed with the shared IV.
                c.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
                decoded = c.doFinal(encoded);
            }

            return new String(decoded);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fills the shared iv array in place and persists it under "fixedIv", a key that
     * SecureStorage.clear also resets.
     */
    public static void generateIv(Context context) {
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);

        String newBase64IV = Base64.encodeToString(iv, Base64.DEFAULT);

        SharedPreferences pref = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("fixedIv", newBase64IV);
        editor.apply();
        editor.commit();
    }

    public static void loadIv(Context context) {
        SharedPreferences pref = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);

        String existingIvSaved = pref.getString("fixedIv", null);
        if (existingIvSaved != null) {
            // The stored value replaces the array, so its decoded length becomes the nonce length
            // that encrypt and decrypt use.
            iv = Base64.decode(existingIvSaved, Base64.DEFAULT);
        } else {
            // With no saved IV, a new one is generated and persisted, as generateIv does.
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);

            String newBase64IV = Base64.encodeToString(iv, Base64.DEFAULT);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("fixedIv", newBase64IV);
            editor.apply();
            editor.commit();
        }
    }
}
