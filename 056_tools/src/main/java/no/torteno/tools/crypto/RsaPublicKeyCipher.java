/*
 * Binds HybridCipher to one embedded public key, so callers can encrypt and decrypt strings
 * without handling keys. The DER bytes are parsed once in the static initialiser into publicKey,
 * and both static methods pass that key to HybridCipher unchanged. If parsing fails, class
 * initialisation throws, so the first use of the class fails with ExceptionInInitializerError and
 * later uses fail with NoClassDefFoundError.
 */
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
    /**
     * Public key in X.509 DER encoding. The vendor's key is not part of this project; this stands in for it: an
     * RSA key whose private half was never kept, so nothing made on this side opens as sent by the licence server.
     */
    private final static byte[] publicKeyBytes = new byte[]{
            48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1,
            1, 5, 0, 3, -126, 1, 15, 0, 48, -126, 1, 10, 2, -126, 1, 1,
            0, -53, 50, 18, -59, 101, 119, -107, 108, -107, 2, -26, -59, 5, -34, 112,
            125, 14, -56, 95, -128, -95, -122, 60, 91, -57, 64, -15, 31, -61, -21, 45,
            42, 14, -31, -43, 127, -9, 63, 116, -113, -36, -26, -11, -73, -24, 124, 37,
            -17, 124, 78, 48, -35, 41, 49, 56, -54, 97, -120, -112, -47, -86, -69, 83,
            45, -124, -17, -31, 79, -108, 46, -85, 1, 96, -12, 76, -91, -104, -122, 101,
            14, 83, 120, 57, 108, -87, -127, 107, -82, 70, 109, -2, 16, 22, -57, 37,
            -116, 8, 116, -57, -110, 10, 103, -69, 99, -117, 98, 3, 82, -125, 2, 120,
            -117, 24, 63, -90, -48, 68, -15, 84, 32, -78, 117, 29, 86, -127, -11, 94,
            102, 5, 85, -51, 50, 103, 105, 56, -42, -104, 88, 63, -18, 59, -28, 79,
            -86, -50, -100, -20, 106, 119, -99, 64, -93, 68, 110, 63, 51, -85, 80, -56,
            -43, 81, -63, 14, 37, 4, -52, 25, 126, -69, -97, 103, -34, 24, 10, 12,
            -38, 30, 118, 87, 104, 89, 15, -122, 77, 9, -90, 40, 89, 65, 90, 81,
            -121, -114, 85, 108, -113, 84, 5, 3, -108, 20, -118, 97, -93, 48, 88, -78,
            108, -107, -70, 102, -114, -48, -106, -56, 123, 1, -12, 23, -59, -3, -60, -45,
            43, -119, -31, 73, 94, -114, -57, 22, -71, -29, -25, -83, 64, -31, 6, -121,
            127, 115, 25, 66, -83, 65, -43, 104, -17, -41, -43, 80, -4, 95, 24, -32,
            -53, 2, 3, 1, 0, 1
    };
    /**
     * Assigned once during class initialisation and never reassigned, so every call reads the same
     * key.
     */
    private static final PublicKey publicKey;

    static {
        try {
            // The array is read as an X.509 SubjectPublicKeyInfo structure, which is the format
            // X509EncodedKeySpec expects for public keys.
            final X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(publicKeyBytes);
            // Uses HybridCipher's algorithm name so the parsed key has the type that
            // HybridCipher's asymmetric cipher is initialised with.
            final KeyFactory keyFactoryRSA = KeyFactory.getInstance(HybridCipher.asymmetricAlgorithm);
            publicKey = keyFactoryRSA.generatePublic(keySpecX509);
        } catch (final GeneralSecurityException ex) {
            // Wraps checked failures such as a missing algorithm or a malformed encoding. A final
            // static field cannot be left unassigned, so a throw is the only other way out.
            throw new IllegalStateException(ex);
        }
    }

    private RsaPublicKeyCipher() {
    }

    /**
     * Returns HybridCipher's length-prefixed layout with the session key wrapped under the
     * embedded key. A new random session key is made on every call, so encrypting the same string
     * twice gives different bytes.
     */
    public static byte[] encrypt(final String s) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return HybridCipher.encrypt(publicKey, s);
    }

    /**
     * Input must follow the two-byte length prefix layout produced by HybridCipher.encrypt; the
     * embedded key is the one used to unwrap the session key.
     */
    public static String decrypt(final byte[] content) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return HybridCipher.decrypt(publicKey, content);
    }
}
