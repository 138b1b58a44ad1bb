package app.doorlock.crypto;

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
 * API 23 미만에서 RSA-AES 암호화를 담당하는 클래스
 *
 */
public class KeyWrapHelper {

    /**
     * rsaCipher joins these into "RSA/NONE/PKCS1Padding", which matches the PKCS1-only padding of
     * generateRsaKey.
     */
    public interface CryptoConstants {
        String KEY_STORE_PROVIDER = "AndroidKeyStore";
        String ALGORITHM = "RSA";
        String PADDING = "PKCS1Padding";
        String BLOCK_MODE = "NONE";
    }

    public static final String TAG = "KeyStoreHelper";
    public static final String KEY_ALIAS = "theEvsaTo.com";

    /**
     * Unwrapped AES key, cached by getAesKey and reset when regenerateKey or ensureWrappedKey
     * stores a new key. SecureStorage.clear leaves it set.
     */
    public static byte[] aesKey;

    /**
     * AndroidKeyStore 에 alias 키가 없으면 RSA 키 쌍과 Wrapped Key 를 새로 생성하고,
     * 있으면 저장된 Wrapped Key 가 없을 때만 생성한다.
     *
     * @param context Context entry context
     * @param alias   String
     * @throws InvalidAlgorithmParameterException InvalidAlgorithmParameterException
     * @throws NoSuchAlgorithmException           NoSuchAlgorithmException
     * @throws NoSuchProviderException            NoSuchProviderException
     */
    public static void setupKeys(Context context, String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {

        // With no alias, an RSA pair is created and a new wrapped key always replaces any stored
        // one. Below API 19 nothing is generated here.
        if (!hasKeyAlias(alias)) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                generateRsaKey(alias);
                regenerateKey(context, alias);
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                generateSelfSignedKey(context, alias);
                regenerateKey(context, alias);
            }
        } else {
            // With the alias present, the stored wrapped key is kept so earlier data stays
            // readable, and one is made only if none exists.
            ensureWrappedKey(context, alias);
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Each byte becomes two uppercase hex digits, e.g. {0x0A, (byte)0xFF} gives "0AFF".
            sb.append(String.format("%02X", aByte));
        }
        return sb.toString();
    }


    @TargetApi(Build.VERSION_CODES.M)
    public static void generateRsaKey(String alias) {
        try {

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, CryptoConstants.KEY_STORE_PROVIDER);
            // A 2048-bit modulus with exponent 65537. A 16-byte AES key wraps to 256 bytes, which
            // is 344 Base64 characters. Checked failures reach callers as RuntimeException.
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(false)
                    .build());

            keyPairGenerator.generateKeyPair();
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * With no private key entry, or on any failure, this returns the Base64-decoded input, so a
     * key stored unwrapped by earlier versions still reads back. An input of ""
     * yields an empty array.
     */
    public static byte[] rsaDecrypt(String alias, String encrypted) {
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = getKeyEntry(alias);
            if (privateKeyEntry == null) {
                return Base64.decode(encrypted, Base64.DEFAULT);
            }

            PrivateKey privateKey = privateKeyEntry.getPrivateKey();
            Cipher cipher = rsaCipher();

            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] bytes = Base64.decode(encrypted, Base64.DEFAULT);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            return Base64.decode(encrypted, Base64.DEFAULT);
        }
    }

    /**
     * RSA/NONE/PKCS1Padding Cipher 객체를 리턴한다.
     *
     * @return Cipher
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     * @throws NoSuchPaddingException   NoSuchPaddingException
     */
    public static Cipher rsaCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        String cipherTransformation = String.format("%s/%s/%s", CryptoConstants.ALGORITHM, CryptoConstants.BLOCK_MODE, CryptoConstants.PADDING);
        return Cipher.getInstance(cipherTransformation);
    }

    /**
     * RSA Encrypt.
     *
     * @param alias RSA 키 AndroidKeystore Alias 이름으로 활용.
     * @param key   암호화할 바이트 배열.
     * @return String Encrypted Data
     */
    public static String rsaEncrypt(String alias, byte[] key) {
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = getKeyEntry(alias);
            if (privateKeyEntry == null) {
                throw new IllegalStateException("No RSA private key entry for alias");
            }

            PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();
            Cipher cipher = rsaCipher();
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            return Base64.encodeToString(cipher.doFinal(key), Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * AES/GCM/NoPadding decrypt, falling back to AES/ECB/PKCS5Padding for values written before.
     *
     * @param context Context entry context.
     * @param alias   RSA 키 AndroidKeystore Alias 이름으로 활용.
     * @param cipherText 복호화할 String.
     * @return String Decrypted Data.
     */
    public static String aesDecrypt(Context context, String alias, String cipherText) {
        try {
            // The 16-byte key from getAesKey makes this AES-128. The first 12 bytes are the
            // value's nonce; a tag mismatch means an AES/ECB value written before. Failures are
            // rethrown and SecureStorage catches them.
            SecretKeySpec key = new SecretKeySpec(getAesKey(context, alias), KeyProperties.KEY_ALGORITHM_AES);
            byte[] cipherBytes = Base64.decode(cipherText, Base64.DEFAULT);
            byte[] value;
            try {
                Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
                c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, cipherBytes, 0, 12));
                value = c.doFinal(cipherBytes, 12, cipherBytes.length - 12);
            } catch (GeneralSecurityException e) {
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, key);
                value = c.doFinal(cipherBytes);
            }
            return new String(value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * AES/GCM/NoPadding Encrypt with a random 12-byte nonce, which leads the output. A 5-byte input
     * gives 12+5+16=33 bytes, which is 44 Base64 characters.
     *
     * @param context Context entry context.
     * @param alias   RSA 키 AndroidKeystore Alias 이름으로 활용.
     * @param plainText 암호화할 String.
     * @return String Encrypted Data.
     */
    public static String aesEncrypt(Context context, String alias, String plainText) {
        try {
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getAesKey(context, alias), KeyProperties.KEY_ALGORITHM_AES), new GCMParameterSpec(128, nonce));
            byte[] cipherBytes = c.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[nonce.length + cipherBytes.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(cipherBytes, 0, out, nonce.length, cipherBytes.length);
            return Base64.encodeToString(out, Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Key Entry.
     *
     * @param alias androidKeystore alias.
     * @return KeyStore.PrivateKeyEntry PrivateKeyEntry.
     */
    public static KeyStore.PrivateKeyEntry getKeyEntry(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance(CryptoConstants.KEY_STORE_PROVIDER);
            ks.load(null);
            // Null when the alias is missing or the keystore fails. It is also null when the entry
            // is not a private key, e.g. the AES key AesGcmHelper creates under the same alias.
            KeyStore.Entry entry = ks.getEntry(alias, null);
            if (entry == null) {
                return null;
            }

            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }

            return ((KeyStore.PrivateKeyEntry) entry);
        } catch (Exception e) {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void generateSelfSignedKey(Context context, String alias)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {

        // The certificate is valid for 30 years from now, and its serial is the absolute hash of
        // the alias.
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 30);

        KeyPairGeneratorSpec.Builder spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode())))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime());

        KeyPairGenerator gen = KeyPairGenerator.getInstance(CryptoConstants.ALGORITHM, CryptoConstants.KEY_STORE_PROVIDER);
        gen.initialize(spec.build());

        gen.generateKeyPair();
    }

    /**
     * 저장된 Wrapped Key 를 RSA 로 풀어 AES 키 얻기
     *
     * @param context Context
     * @param alias   AndroidKeystore alias
     * @return AES Key
     */
    public static byte[] getAesKey(Context context, String alias) {
        // Unwrapped once and then cached. With no stored value, "" decodes to an empty key, which
        // SecretKeySpec rejects in aesEncrypt and aesDecrypt.
        if (aesKey == null) {
            SharedPreferences pref = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);
            aesKey = rsaDecrypt(alias, pref.getString("thekeyweKeyApi", ""));
        }

        return aesKey;
    }

    /**
     * @param context Context entry context.
     * @param alias   androidKeyStore alias name.
     */
    public static void ensureWrappedKey(Context context, String alias) {
        SharedPreferences pref = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);
        String keyApi = pref.getString("thekeyweKeyApi", null);

        if (keyApi == null) {
            // A UUID without dashes is 32 hex digits, so it becomes a 16-byte AES key.
            String newKey = UUID.randomUUID().toString().replace("-", "");
            keyApi = rsaEncrypt(alias, hexToBytes(newKey));
            aesKey = null;
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("thekeyweKeyApi", keyApi);
            editor.apply();
            editor.commit();
        }
    }

    public static boolean hasKeyAlias(String alias) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                KeyStore ks = KeyStore.getInstance(CryptoConstants.KEY_STORE_PROVIDER);
                ks.load(null);
                return ks.containsAlias(alias);
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    public static byte[] hexToBytes(String str) {
        // An odd length gets a leading zero: "ABC" becomes "0ABC", giving {0x0A, (byte)0xBC}.
        // Non-hex characters throw NumberFormatException.
        if (str.length() % 2 != 0) {
            str = '0' + str;
        }
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static void regenerateKey(Context context, String alias)
    {
        // The cache is cleared first so the next getAesKey unwraps the new key. The old stored key
        // is overwritten, and data under it no longer decrypts.
        aesKey = null;

        SharedPreferences pref = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);
        String rand = UUID.randomUUID().toString().replace("-", "");
        String newValue = rsaEncrypt(alias, hexToBytes(rand));

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("thekeyweKeyApi", newValue);
        editor.apply();
        editor.commit();
    }
}
