package com.evsato.sdk.server20.token;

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
 * Encrypts and decrypts stored values. Internally either an AES/GCM key from
 * the Android keystore (api 23) or an RSA-wrapped AES key (older devices) is
 * used.
 */
public class SecureStorage {

    /**
     * The different implementations of the store.
     */
    private enum KeyKind {
        /**
         * The names are saved as text under "helperKindType" and compared in detectKind. Renaming
         * one stops stored types from matching.
         */
        RSA, GCM
    }

    // the chosen implementation in the current run, decided in init.
    private static KeyKind kind;

    /**
     * Decrypts a base64 encoded secret. On failure the stack trace is printed
     * and the input is returned unchanged.
     */
    static String decrypt(Context context, String secret) {
        try {
            // kind is null until init runs, and then the legacy path is taken.
            if (kind == KeyKind.GCM)
                return GcmCipher.decrypt(secret);
            // This alias must match the one given to LegacyCipher.init, or the stored wrapped key
            // cannot be unwrapped.
            return LegacyCipher.decryptAes(context, KeyStoreHelper.keyAlias, secret);
        } catch (Exception e) {
            e.printStackTrace();
            return secret;
        }
    }

    /**
     * Clears the stored wrapped key, the implementation type and the IV.
     */
    public static void clearAll(Context context) {

        // Only the preferences entries are cleared; keystore keys stay. On the next init,
        // detectKind chooses by SDK level again.
        SharedPreferences prefs = context.getSharedPreferences("thekeyweKeyApi",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editors = prefs.edit();
        editors.putString("thekeyweKeyApi", null);
        editors.putString("helperKindType", null);
        editors.putString("fixedIv", null);
        editors.apply();
        editors.commit();

    }

    /**
     * Encrypts a string and returns it base64 encoded. On failure the stack
     * trace is printed and the input is returned unchanged.
     */
    static String encrypt(Context context, String secret) {
        try {
            if (kind == KeyKind.GCM)
                return GcmCipher.encrypt(secret);

            return LegacyCipher.encryptAes(context, KeyStoreHelper.keyAlias, secret);
        } catch (Exception e) {
            e.printStackTrace();
            return secret;
        }
    }

    /**
     * Chooses the implementation and makes sure its keys are present.
     *
     * @throws CertificateException
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws KeyStoreException
     */
    public static void init(Context context) throws KeyStoreException,
            NoSuchProviderException, NoSuchAlgorithmException, IOException,
            CertificateException, InvalidAlgorithmParameterException {
        detectKind(context);

        if (kind == KeyKind.GCM) {
            GcmCipher.init(context);

        } else if (kind == KeyKind.RSA) {
            LegacyCipher.init(context, KeyStoreHelper.keyAlias);
        }
    }

    /**
     * Order matters. With no wrapped key and no type this is a new store, chosen by API level. A
     * wrapped key without a type means RSA, because only LegacyCipher writes that key.
     */
    private static void detectKind(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("thekeyweKeyApi",
                Context.MODE_PRIVATE);
        String storedWrappedKey = prefs.getString("thekeyweKeyApi", null);
        String storedKind = prefs.getString("helperKindType", null);
        SharedPreferences.Editor editor;

        if (storedKind == null && storedWrappedKey == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                kind = KeyKind.GCM;
            } else {
                kind = KeyKind.RSA;
            }
        } else if (storedKind == null) {
            kind = KeyKind.RSA;
        } else if (storedKind.equals(KeyKind.GCM.toString())) {
            kind = KeyKind.GCM;
        } else if (storedKind.equals(KeyKind.RSA.toString())) {
            kind = KeyKind.RSA;
        }

        // Saving the choice lets a store created before API 23 keep the RSA path after an OS
        // upgrade.
        editor = prefs.edit();
        editor.putString("helperKindType", kind.toString());
        editor.apply();
        editor.commit();
    }
}
