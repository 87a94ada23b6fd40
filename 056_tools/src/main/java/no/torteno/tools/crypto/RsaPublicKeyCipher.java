package no.torteno.tools.crypto;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Wrapper for hybrid encryption/decryption with a built-in RSA public key.
 */
public class RsaPublicKeyCipher {
    /** Public key in X.509 DER encoding (placeholder). */
    private final static byte[] publicKeyBytes = new byte[]{
            /* X.509-encoded RSA public key bytes */
    };
    private static final PublicKey publicKey;

    static {
        try {
            final X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(publicKeyBytes);
            final KeyFactory keyFactoryRSA = KeyFactory.getInstance(HybridCipher.asymmetricAlgorithm);
            publicKey = keyFactoryRSA.generatePublic(keySpecX509);
        } catch (final GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private RsaPublicKeyCipher() {
    }

    public static byte[] encrypt(final String s) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return HybridCipher.encrypt(publicKey, s);
    }

    public static String decrypt(final byte[] content) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return HybridCipher.decrypt(publicKey, content);
    }
}
