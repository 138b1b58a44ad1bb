/*
 * Protects stored strings with AES-GCM, using a random 128-bit AES key that is kept in private
 * preferences only in RSA-encrypted Base64 form. The RSA key pair lives in the Android Keystore
 * under the given alias. ensureKeyPair is the setup entry point: it creates the pair when the
 * alias is missing and writes a fresh wrapped AES key. aesEncrypt and aesDecrypt then obtain the
 * AES key through loadAesKey, which unwraps it with the private key once and keeps it in the
 * static aesKeyCache. Any method that writes a new wrapped key clears that cache, so the next call
 * unwraps the new key.
 */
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
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

class KeyStoreHelperRSA {
    private static final String logTag = "KeyStoreHelper";
    static final String keyAlias = "theEvsaTo.com";
    /**
     * Unwrapped AES key shared by every caller in the process. It is null until the first
     * loadAesKey call and is reset whenever a new wrapped key is written.
     */
    private static byte[] aesKeyCache;

    public interface SecurityConstants {
        String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";
        String TYPE_RSA = "RSA";
        String BLOCKING_MODE = "NONE";
        String PADDING_TYPE = "PKCS1Padding";
    }

    /**
     * Builds the transformation "RSA/NONE/PKCS1Padding"; the same padding is declared on the
     * Marshmallow key pair, so the keystore key accepts this cipher.
     */
    private static Cipher getRsaCipher() throws NoSuchPaddingException,
            NoSuchAlgorithmException {
        return Cipher.getInstance(String.format("%s/%s/%s",
                SecurityConstants.TYPE_RSA,
                SecurityConstants.BLOCKING_MODE,
                SecurityConstants.PADDING_TYPE));
    }

    /**
     * Writes a new wrapped key only when none is stored, so an existing AES key, and the data
     * encrypted with it, survives when the RSA pair already exists.
     */
    private static void storeWrappedAesKey(Context context, String keyName) {
        // here we obtain the key from preferences.
        final SharedPreferences preferences = context.getSharedPreferences(
                "thekeyweKeyApi",
                Context.MODE_PRIVATE);
        String encodedEncryptedKey = preferences.getString("thekeyweKeyApi", null);
        if (encodedEncryptedKey == null) {
            // if there is no key we generate it and insert what we encrypt with our certificate.
            final String uuid = UUID.randomUUID().toString().replace("-", "");
            final String encryptedKey = rsaEncrypt(keyName, hexToBytes(uuid));
            aesKeyCache = null;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("thekeyweKeyApi", encryptedKey);
            editor.apply();
            editor.commit();
        }
    }

    /**
     * Path for API 19 to 22, where the key pair is described through KeyPairGeneratorSpec. The
     * keystore also needs a self-signed certificate for the pair, so the code supplies a subject,
     * a serial number and a validity period.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void generateLegacyKeyPair(Context context, String keystoreAlias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // The certificate runs for 30 years from now; the public key is read back through this
        // certificate in rsaEncrypt.
        end.add(Calendar.YEAR, 30);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(keystoreAlias)
                .setSubject(new X500Principal("CN=" + keystoreAlias))
                .setSerialNumber(BigInteger.valueOf(Math.abs(keystoreAlias.hashCode())))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        KeyPairGenerator gen = KeyPairGenerator.getInstance(SecurityConstants.TYPE_RSA, SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
        gen.initialize(spec);
        gen.generateKeyPair();
    }


    /**
     * Generates a RSA Key in the AndroidKeyStore.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void generateMarshmallowKeyPair(String keyAlias) {
        final KeyPairGenerator keyPairGenerator;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance(SecurityConstants.TYPE_RSA, SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            // A 2048-bit key with public exponent F4 (65537), allowed both to encrypt and to
            // decrypt with PKCS#1 padding. No user authentication is required, so the key can be
            // used without a lock-screen prompt.
            final KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(SecurityConstants.PADDING_TYPE)
                    .setDigests( KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(false)
                    .build();

            keyPairGenerator.initialize(spec);
            keyPairGenerator.generateKeyPair();
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            // Turns the checked failures into an unchecked exception, which reaches the createKeys
            // caller through ensureKeyPair.
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns null when the alias is absent, when it holds a different kind of entry, or when
     * loading the keystore throws. Callers then fail on the null.
     */
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyName) {
        try {
            final KeyStore ks = KeyStore.getInstance(SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            // The Android Keystore takes no input stream; load(null) is still required before any
            // lookup.
            ks.load(null);
            KeyStore.Entry entry = ks.getEntry(keyName, null);
            if (entry == null) {
                return null;
            }

            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }

            return (KeyStore.PrivateKeyEntry) entry;
        } catch (Exception e) {
            return null;
        }
    }

    static void ensureKeyPair(Context context, String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // A freshly generated pair cannot unwrap a key made by an earlier pair. For that reason,
        // both generation paths always overwrite the stored wrapped key instead of keeping it.
        if (!hasKeyAlias(alias)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                generateMarshmallowKeyPair(alias);
                regenerateAesKey(context, alias);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                generateLegacyKeyPair(context, alias);
                regenerateAesKey(context, alias);
            }
        } else {
            // The pair already exists, so only a missing wrapped key is created; a stored one is
            // left as it is.
            storeWrappedAesKey(context, alias);
        }
    }

    /**
     * Parses two hex digits per byte and pads odd-length input with a leading zero. For example,
     * "abc" becomes "0abc", which gives {0x0A, 0xBC}.
     */
    private static byte[] hexToBytes(String hexString) {
        // pad odd-length input with a leading zero
        if(hexString.length() % 2 != 0) {
            hexString = "0"+hexString;
        }
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    private static byte[] rsaDecrypt(String keyName, String base64Data) {
        try {
            // Unwraps the Base64 RSA ciphertext with the keystore private key, giving back the 16
            // raw AES key bytes stored by regenerateAesKey.
            final KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(keyName);
            PrivateKey key = privateKeyEntry.getPrivateKey();
            Cipher rsaCipher = getRsaCipher();
            rsaCipher.init(Cipher.DECRYPT_MODE, key);
            return rsaCipher.doFinal(Base64.decode(base64Data, Base64.DEFAULT));
        } catch (Exception e) {
            return Base64.decode(base64Data,Base64.DEFAULT);
        }
    }

    /**
     * Encrypts using AES/GCM with a random 12-byte nonce, after converting the string to byte arry
     * using String.getBytes(), then converts the nonce and encrypted data to a Base64 representation
     */
    static String aesEncrypt(Context context, String keyName, String data) {
        try {
            final byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            final SecretKey key = new SecretKeySpec(loadAesKey(context, keyName), "AES");
            cipher.init( Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
            // The output is laid out as the 12-byte nonce, then the ciphertext, then a 16-byte
            // tag. A 5-byte string therefore becomes 12 + 5 + 16 = 33 bytes before Base64.
            final byte[] encryptedBytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            final byte[] out = new byte[nonce.length + encryptedBytes.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(encryptedBytes, 0, out, nonce.length, encryptedBytes.length);
            // Base64.DEFAULT inserts line breaks; Base64.decode in aesDecrypt accepts them.
            return Base64.encodeToString(out, Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decodes the Base64 data and decrypts it using AES/GCM, or AES/ECB for values written before.
     */
    static String aesDecrypt(Context context, String keyName, String data) {
        try {
            final SecretKey key = new SecretKeySpec(loadAesKey(context, keyName), "AES");
            final byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            byte[] plain;
            try {
                // A tag mismatch means the value was written before, in AES/ECB.
                final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Reads the nonce from the first 12 bytes of the decoded buffer and decrypts the
                // remainder.
                cipher.init( Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, bytes, 0, 12));
                plain = cipher.doFinal(bytes, 12, bytes.length - 12);
            } catch (GeneralSecurityException e) {
                final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init( Cipher.DECRYPT_MODE, key);
                plain = cipher.doFinal(bytes);
            }
            // Decodes with the platform default charset, which is UTF-8 on Android, matching the
            // UTF-8 bytes written by aesEncrypt.
            return new String(plain);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike storeWrappedAesKey, this always replaces the stored key, so any data encrypted with
     * the previous AES key can no longer be decrypted.
     */
    private static void regenerateAesKey(Context context, String privateKeyName) {
        // Cleared first so the next loadAesKey unwraps the new key instead of returning the old
        // cached one.
        aesKeyCache = null;
        final SharedPreferences preferences = context.getSharedPreferences(
                "thekeyweKeyApi",
                Context.MODE_PRIVATE);

        final String uuid = UUID.randomUUID().toString().replace("-", "");
        final String encryptedKey = rsaEncrypt(privateKeyName, hexToBytes(uuid));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("thekeyweKeyApi", encryptedKey);
        editor.apply();
        editor.commit();
    }

    /**
     * Caches the unwrapped AES key after the first read; regenerateAesKey() clears the cache.
     */
    private static byte[] loadAesKey(Context context, String privateKeyName) {
        // Only the first call in a process reads preferences and runs the RSA decryption; later
        // calls return the cached bytes.
        if (aesKeyCache == null) {
            final SharedPreferences preferences = context.getSharedPreferences(
                    "thekeyweKeyApi",
                    Context.MODE_PRIVATE);
            String wrappedKey = preferences.getString("thekeyweKeyApi", "");
            byte[] aesKey = rsaDecrypt(privateKeyName, wrappedKey);
            aesKeyCache = aesKey;
        }
        return aesKeyCache;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
            result.append(String.format("%02X", bytes[i]));
        return result.toString();
    }

    private static String rsaEncrypt(String keyName, byte[] secret) {
        try {
            final KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(keyName);
            // Encrypt the text
            PublicKey key = privateKeyEntry.getCertificate().getPublicKey();
            Cipher rsaCipher = getRsaCipher();
            rsaCipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(rsaCipher.doFinal(secret), Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns false below API 19 and on any keystore error. ensureKeyPair then tries to generate a
     * new pair and replaces the stored AES key.
     */
    private static boolean hasKeyAlias(String alias) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                ks.load(null);
                return ks.containsAlias(alias);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }
}
