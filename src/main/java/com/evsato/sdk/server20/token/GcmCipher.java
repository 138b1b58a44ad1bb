package com.evsato.sdk.server20.token;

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
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES/GCM with a keystore key under alias "theEvsaTo.com". New values are a random 12-byte nonce
 * followed by ciphertext and a 128-bit tag. Values without that prefix were sealed with the IV
 * kept in preferences.
 */
class GcmCipher {

    private static KeyStore keyStore;

    private static byte[] iv;

    private static final SecureRandom random = new SecureRandom();

    static {
        // 12 bytes is the usual GCM nonce length. It also sets the prefix split in decrypt, until
        // loadOrCreateIv replaces the array with the stored one.
        iv = new byte[12];
    }

    /**
     * Decrypts a base64 encoded value; returns an empty string on failure.
     */
    static String decrypt(String secret)  {

        try {
            byte[] code = Base64.decode(secret, Base64.DEFAULT);
            byte[] decoded;
            try {
                // Data no longer than the nonce cannot hold the prefixed layout, so only the
                // stored-IV layout is tried.
                if (code.length <= iv.length) {
                    throw new GeneralSecurityException();
                }
                // Tries bytes 0..11 as the nonce first. A tag mismatch is a
                // GeneralSecurityException and falls back to the stored IV.
                decoded = open(code, 0, iv.length, code, iv.length,
                        code.length - iv.length);
            } catch (GeneralSecurityException e) {
                // values written with the IV stored in the preferences
                decoded = open(iv, 0, iv.length, code, 0, code.length);
            }
            // Uses the platform default charset, UTF-8 on Android, which matches encrypt.
            return new String(decoded);
        } catch (Exception e)    {
            // Any failure, including bad base64 or a failed fallback, yields an empty string.
            return "";
        }

    }

    private static byte[] open(byte[] nonce, int nonceOffset, int nonceLen,
                               byte[] data, int offset, int len) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, getKey(),
                new GCMParameterSpec(128, nonce, nonceOffset, nonceLen));
        return cipher.doFinal(data, offset, len);
    }

    /**
     * Retrieves the key from the keystore
     *
     * @return The Key
     */
    private static Key getKey() throws Exception {
        // keyStore is null before init, so this throws; encrypt and decrypt turn that into "".
        return keyStore.getKey(KeyStoreHelper.keyAlias, null);
    }

    /*
        Loads the stored IV, or creates and stores a new one if none is stored.
     */
    private static void loadOrCreateIv(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);

        String s = sharedPreferences.getString("fixedIv", null);

        if (s != null)  {
            iv = Base64.decode(s, Base64.DEFAULT);
            return;
        }
        new SecureRandom().nextBytes(iv);
        String encoded = Base64.encodeToString(iv, Base64.DEFAULT);
        SharedPreferences.Editor editors = sharedPreferences.edit();
        editors.putString("fixedIv", encoded);
        editors.apply();
        editors.commit();
    }

    /**
     * Encrypts a value and returns it base64 encoded; returns an empty string on failure.
     */
    static String encrypt(String secret)  {
        try {
            byte[] nonce = new byte[iv.length];
            // Each value gets its own random nonce. The key is built with
            // setRandomizedEncryptionRequired(false), which lets the caller supply the nonce.
            random.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(),
                    new GCMParameterSpec(128, nonce));
            byte[] plain = secret.getBytes(StandardCharsets.UTF_8);
            byte[] encoded = cipher.doFinal(plain);
            // For example, 5 input bytes give 12 + 5 + 16 = 33 bytes before base64.
            byte[] out = new byte[nonce.length + encoded.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(encoded, 0, out, nonce.length, encoded.length);
            return Base64.encodeToString(out, Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Loads the keystore. Creates the AES key and a new IV if the key is
     * missing, otherwise loads the IV.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static void init(Context context) throws KeyStoreException,
            NoSuchProviderException, NoSuchAlgorithmException, IOException,
            CertificateException, InvalidAlgorithmParameterException {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        // Only a newly generated key gets a new stored IV. An existing key keeps the stored IV, or
        // gets one if none is present.
        if (!keyStore.containsAlias(KeyStoreHelper.keyAlias)) {

            KeyGenerator keyGen = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    KeyStoreHelper.keyAlias, KeyProperties.PURPOSE_ENCRYPT
                    | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false);
            keyGen.init(builder.build());
            keyGen.generateKey();


            saveNewIv(context);
        } else {
            loadOrCreateIv(context);
        }
    }

    /*
        Creates and stores a new IV; called after a new key was generated.
     */
    private static void saveNewIv(Context context) {
        new SecureRandom().nextBytes(iv);
        String encoded = Base64.encodeToString(iv, Base64.DEFAULT);
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editors = sharedPreferences.edit();
        editors.putString("fixedIv", encoded);
        editors.apply();
        editors.commit();
    }

}
