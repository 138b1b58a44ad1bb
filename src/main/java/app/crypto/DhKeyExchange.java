/*
 * Runs one side of a two-party Diffie-Hellman agreement over a caller-supplied group. The
 * constructor draws a key pair from the prime, generator and bit length it is given; the caller
 * sends the public value to the peer, then passes the peer's public value to computeSharedSecret,
 * which stores the agreed secret for getSharedSecret. Both sides must use the same prime and
 * generator, because the peer's value is rebuilt into a key with this object's own group.
 */
package app.crypto;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DhKeyExchange {
    private DHPrivateKey privateKey;
    private DHPublicKey publicKey;

    private byte[] sharedSecret;

    private BigInteger prime;
    private BigInteger generator;

    private final int keySize;

    public DhKeyExchange(BigInteger p, BigInteger g, int bits) {
        prime = p;
        generator = g;
        keySize = bits;
        generateKeyPair();
    }

    /**
     * On failure the exception is printed, false is returned and both key fields stay null; the
     * constructor does not look at the result.
     */
    private boolean generateKeyPair() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
            // The third argument of DHParameterSpec is the bit length of the random private
            // exponent, not the size of the prime.
            kpg.initialize(new DHParameterSpec(prime, generator, keySize));
            KeyPair kp = kpg.generateKeyPair();
            privateKey = (DHPrivateKey) kp.getPrivate();
            publicKey = (DHPublicKey) kp.getPublic();
            return true;
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | ClassCastException e) {
            e.printStackTrace();
            return false;
        }
    }

    private BigInteger[] generateParameters() {
        try {
            AlgorithmParameterGenerator pg = AlgorithmParameterGenerator.getInstance("DH");
            pg.init(keySize, new SecureRandom());
            DHParameterSpec spec = pg.generateParameters().getParameterSpec(DHParameterSpec.class);
            return new BigInteger[]{spec.getP(), spec.getG()};
        } catch (NoSuchAlgorithmException | InvalidParameterSpecException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An invalid peer value reaches the caller as InvalidKeySpecException; algorithm or key errors
     * are printed and leave sharedSecret as it was, which is null before the first success.
     */
    public void computeSharedSecret(BigInteger peerPublicValue) throws InvalidKeySpecException {
        try {
            DHPublicKeySpec spec = new DHPublicKeySpec(peerPublicValue, prime, generator);
            KeyFactory kf = KeyFactory.getInstance("DH");
            PublicKey publicKey = kf.generatePublic(spec);

            KeyAgreement ka = KeyAgreement.getInstance("DH");
            ka.init(privateKey);
            // true marks this as the last phase, which is all a two-party agreement needs;
            // generateSecret then returns the shared value as bytes.
            ka.doPhase(publicKey, true);
            sharedSecret = ka.generateSecret();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    public BigInteger getGenerator() {
        return generator;
    }

    public BigInteger getPrime() {
        return prime;
    }

    public DHPrivateKey getPrivateKey() {
        return privateKey;
    }

    public DHPublicKey getPublicKey() {
        return publicKey;
    }

    public byte[] getSharedSecret() {
        return sharedSecret;
    }
}
