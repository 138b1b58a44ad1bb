/*
 * Wraps one AES key, a transformation string and an optional IV into two Cipher objects, one per
 * direction, built once in the constructor and reused by every encrypt and decrypt call. The
 * encrypt cipher is created first, so that without a supplied IV the decrypt cipher can take the
 * IV the provider gave the encrypt cipher, and data encrypted here decrypts here. Any setup or
 * crypto exception is printed and turned into a null result.
 */
package app.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Raw AES key bytes; a length AES rejects makes init throw InvalidKeyException, which is
     * caught and leaves the cipher null.
     */
    private final byte[] key;
    /**
     * May be null; then modes that need an IV get one generated when the encrypt cipher is
     * initialised.
     */
    private final byte[] iv;

    private final String transformation;

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public AesCipher(byte[] key, String transformation) {
        this(key, transformation, null);
    }

    private Cipher createDecryptCipher() {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            // Without a supplied IV, reuse the one the encrypt cipher generated so that both
            // directions are initialised with the same parameters.
            byte[] decryptIv = iv != null ? iv : (encryptCipher == null ? null : encryptCipher.getIV());
            if (decryptIv == null) {
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(decryptIv));
            }
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Cipher createEncryptCipher() {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            if (iv == null) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            }
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * doFinal returns the cipher to its initial state, so each call decrypts on its own with the
     * same key and IV; bad padding or a length that is not a whole number of blocks gives null.
     */
    public byte[] decrypt(byte[] data) {
        try {
            return decryptCipher.doFinal(data);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] encrypt(byte[] data) {
        try {
            return encryptCipher.doFinal(data);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Order matters: createDecryptCipher reads encryptCipher, so building the decrypt cipher first
     * would leave it with no IV to reuse when none was supplied.
     */
    public AesCipher(byte[] key, String transformation, byte[] iv) {
        this.key = key;
        this.iv = iv;
        this.transformation = transformation;
        encryptCipher = createEncryptCipher();
        decryptCipher = createDecryptCipher();
    }
}
