/*
 * Generates one 256-bit elliptic-curve key pair through the provider registered as "BC" when
 * constructed, and exposes the keys, the private scalar, the public point's affine coordinates and
 * the curve order. If the algorithm or provider is unavailable, the exception is printed and both
 * keys stay null, so every getter after that throws NullPointerException.
 */
package app.crypto;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

public class EcKeyPair {
    private ECPublicKey publicKey;
    private ECPrivateKey privateKey;

    public EcKeyPair() {
        try {
            KeyPairGenerator kpGen = KeyPairGenerator.getInstance("EC", "BC");
            kpGen.initialize(256);
            KeyPair keyPair = kpGen.generateKeyPair();
            publicKey = (ECPublicKey) keyPair.getPublic();
            privateKey = (ECPrivateKey) keyPair.getPrivate();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
    }

    public BigInteger getCurveOrder() {
        return publicKey.getParams().getOrder();
    }

    public ECPrivateKey getPrivateKey() {
        return privateKey;
    }

    public BigInteger getPrivateScalar() {
        return privateKey.getS();
    }

    public ECPublicKey getPublicKey() {
        return publicKey;
    }

    public BigInteger getPublicX() {
        return publicKey.getW().getAffineX();
    }

    public BigInteger getPublicY() {
        return publicKey.getW().getAffineY();
    }
}
