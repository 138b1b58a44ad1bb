package com.evsato.sdk.server20.token;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * A random 16-byte AES key is kept in preferences under "thekeyweKeyApi", wrapped with an RSA key
 * pair from the Android keystore. Values are then AES/GCM-encrypted with that key, each behind its
 * own random 12-byte nonce; values written earlier in AES/ECB still decrypt.
 */
class LegacyCipher {

    // cached AES key, unwrapped with the RSA private key
    private static byte[] aesKey;

    /**
     * Throws RuntimeException on any failure; SecureStorage.decrypt catches it and returns its
     * input.
     */
    static String decryptAes(Context context, String alias, String encrypted) {

        try {
            SecretKeySpec key = new SecretKeySpec(getAesKey(context, alias), "AES");
            byte[] code = Base64.decode(encrypted, Base64.DEFAULT);
            try {
                // A tag mismatch means the value was written before, in AES/ECB.
                Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
                gcm.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, code, 0, 12));
                return new String(gcm.doFinal(code, 12, code.length - 12));
            } catch (GeneralSecurityException e) {
                Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, key);
                return new String(aes.doFinal(code));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps with the public key of the alias. Throws RuntimeException on any failure, including a
     * missing entry.
     */
    private static String encryptRsa(String alias, byte[] rawSecret)  {

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(alias);
            PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();


            Cipher inputCipher = getRsaCipher();
            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            return Base64.encodeToString(inputCipher.doFinal(rawSecret), Base64.DEFAULT);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }



    }

    private static Cipher getRsaCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // Gives "RSA/NONE/PKCS1Padding", matching the PKCS1 padding set on the API 23 key.
        String transformation = String.format("%s/%s/%s", KeyProperties.KEY_ALGORITHM_RSA,
                "NONE",
                KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1
        );
        return Cipher.getInstance(transformation);
    }


    /**
     * With no key pair, a new pair is generated and a new wrapped AES key always replaces any
     * stored one. With an existing pair, a wrapped key is written only if none is stored. Below
     * KitKat nothing is generated or written.
     */
    static void init(Context context, String alias) throws NoSuchProviderException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        if (!hasKeyAlias(alias)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                generateKeyStoreKey(alias);
                // A key wrapped for an earlier pair cannot be unwrapped by the new private key, so
                // a fresh one is written.
                rewrapKey(context, alias);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                generateLegacyKey(context, alias);
                rewrapKey(context, alias);
            }
        } else {
            ensureWrappedKey(context, alias);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void generateKeyStoreKey(String alias) {

        try {

            KeyPairGenerator generator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            // 2048-bit modulus with public exponent 65537 (F4).
            generator.initialize(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384,
                            KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(false).build());
            generator.generateKeyPair();

        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Inverse of encryptRsa. On any failure it returns the base64-decoded input, so a key stored
     * unwrapped by earlier versions still reads back.
     */
    private static byte[] decryptRsa(String alias, final String encryptedKeyB64)  {

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(alias);
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();

            Cipher cipher = getRsaCipher();
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            return cipher.doFinal(Base64.decode(encryptedKeyB64, Base64.DEFAULT));
        } catch (Exception e) {
            return Base64.decode(encryptedKeyB64, Base64.DEFAULT);
        }
    }

    static String encryptAes(Context context, String alias, String textValue) {

        try {
            // Same key as decryptAes. The output is the nonce, then ciphertext and 128-bit tag,
            // base64 with default flags, so it contains line breaks.
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec key = new SecretKeySpec(getAesKey(context, alias), "AES");
            aes.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
            byte[] bytes = textValue.getBytes(StandardCharsets.UTF_8);
            byte[] encoded = aes.doFinal(bytes);
            byte[] out = new byte[nonce.length + encoded.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(encoded, 0, out, nonce.length, encoded.length);
            return Base64.encodeToString(out, Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the private / public key entry for an alias from the Android keystore.
     *
     * @return the entry, or null if there is none or loading fails
     */
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String alias) {
        try {
            KeyStore keyStore = KeyStore
                    .getInstance("AndroidKeyStore");
            keyStore.load(null);

            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if (entry == null) {
                return null;
            }
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }
            return (KeyStore.PrivateKeyEntry) entry;
        } catch (Exception e) {
            // if anything fails, then no key was found
            return null;
        }
    }




    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void generateLegacyKey(Context context, String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

        // Certificate valid from now for 30 years. The serial is the absolute hash of the alias.
        Calendar cal = new GregorianCalendar();
        Calendar _30yrsFromNow = new GregorianCalendar();
        _30yrsFromNow.add(Calendar.YEAR, 30);
        KeyPairGeneratorSpec kps = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(
                        BigInteger.valueOf(Math.abs(alias.hashCode())))
                .setStartDate(cal.getTime())
                .setEndDate(_30yrsFromNow.getTime()).build();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(kps);
        generator.generateKeyPair();
    }

    private static void ensureWrappedKey(Context context, String alias)  {

        // stores a new random AES key, wrapped with RSA, if none is stored yet
        SharedPreferences prefs = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);
        String wrappedKey = prefs.getString ("thekeyweKeyApi", null);
        SharedPreferences.Editor editor;

        // An existing wrapped key is left untouched, so values encrypted earlier stay readable.
        if (wrappedKey == null) {
            // A UUID without dashes has 32 hex digits, giving 16 bytes, an AES-128 key.
            String rsaWrapped = encryptRsa(alias, hexToBytes(UUID.randomUUID().toString().replace("-", "")));
            aesKey = null;
            editor = prefs.edit();
            editor.putString( "thekeyweKeyApi", rsaWrapped );
            editor.apply();
            editor.commit();
        }

    }

    /**
     * Pads odd lengths with a leading zero: "abc" becomes "0abc", then {0x0a, 0xbc}. Non-hex text
     * throws NumberFormatException.
     */
    private static byte[] hexToBytes(String s) {
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }

        return data;
    }

    /**
     * Checks whether the keystore contains a key with the alias. That alias is
     * used to find out whether it is already initialized.
     *
     * @return whether there is such a key in the keystore
     */
    private static boolean hasKeyAlias(String alias) {
        // Below KitKat this always reports no key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                return keyStore.containsAlias(alias);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The key is cached for the life of the process; rewrapKey and ensureWrappedKey clear the
     * cache when they store a new key.
     */
    private static byte[] getAesKey(Context context, String alias) {

        if (aesKey != null) {
            return aesKey;
        }

        String wrapped = context
                .getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE)
                .getString("thekeyweKeyApi", "");

        aesKey = decryptRsa(alias, wrapped);
        return aesKey;

    }

    private static void rewrapKey(Context context, String alias) {

        // Clearing first makes the next getAesKey unwrap the newly written key, not return the old
        // cached one.
        aesKey = null; // clearing cache entry
        SharedPreferences prefs = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);
        // a new random AES key, wrapped with RSA
        String rsaWrapped = encryptRsa(alias, hexToBytes(UUID.randomUUID().toString().replace("-", "")));

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( "thekeyweKeyApi", rsaWrapped );
        editor.apply();
        editor.commit();

    }
}
