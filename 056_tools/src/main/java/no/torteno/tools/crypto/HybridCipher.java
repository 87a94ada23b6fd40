/*
 * Encrypts a string by generating a fresh AES key on each call, encrypting the text's bytes with
 * that key, and encrypting the key's raw bytes with the caller's RSA key; decrypt undoes both
 * steps in reverse order. All cipher work goes through applyCipher, which builds a new Cipher for
 * every call, so the methods share no mutable state. The output is a two-byte, low-byte-first
 * length of the wrapped key, then the wrapped key, then the AES ciphertext, and decrypt depends on
 * exactly this layout. Text is converted to and from bytes with MathUtils.CHARSET on both sides.
 */
package no.torteno.tools.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import no.torteno.tools.MathUtils;

/**
 * A small utility class for encrypting/decrypting blocks of data with an external asymmetric key.
 * <p>
 * The cipher uses a hybrid method, the data is encrypted with a randomly generated AES key (<em>symmetric</em>),
 * while that key is encrypted with the given RSA key (<em>asymmetric</em>).
 */
public class HybridCipher {
    /**
     * Passed unchanged to KeyGenerator, Cipher.getInstance and SecretKeySpec, so the provider's
     * default mode and padding for this name apply both when encrypting and when decrypting.
     */
    private static final String symmetricAlgorithm = "AES";
    /**
     * Public so that RsaPublicKeyCipher can build its KeyFactory with the same name, which keeps
     * the parsed key type in step with the cipher it is later used with.
     */
    public static final String asymmetricAlgorithm = "RSA";

    private HybridCipher() {
    }

    /**
     * Encrypts the given string.
     *
     * @param key   asymmetric key
     * @param s     string to encrypt
     * @return      encrypted data
     * @throws InvalidKeyException      if the key is invalid
     * @throws NoSuchAlgorithmException if the cipher algorithm isn't available
     * @throws BadPaddingException      if padding fails
     * @throws IllegalBlockSizeException if the data has an invalid block size
     * @throws NoSuchPaddingException   if the padding scheme isn't available
     */
    public static byte[] encrypt(final Key key, final String s) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // generate new symmetric key encoded with asymmetric key
        final SecretKey secretKey = KeyGenerator.getInstance(symmetricAlgorithm).generateKey();
        // The raw session key bytes are wrapped with the asymmetric key. The size of the wrapped
        // key follows the RSA modulus, for example 256 bytes for a 2048-bit key.
        final byte[] encodedKey = applyCipher(key, asymmetricAlgorithm, Cipher.ENCRYPT_MODE, secretKey.getEncoded());

        // encrypt the string using the session key
        final byte[] encodedString = applyCipher(secretKey, symmetricAlgorithm, Cipher.ENCRYPT_MODE, s.getBytes(MathUtils.CHARSET));

        // the length of the encoded key is stored in the first two bytes, low byte first
        final byte[] result = new byte[2 + encodedKey.length + encodedString.length];
        // Only the low 16 bits are written, so the layout holds for wrapped keys up to 65535
        // bytes. For example, 256 gives result[0] = 0 and result[1] = 1.
        final int keySize = encodedKey.length;
        result[0] = (byte) (0xff & keySize);
        result[1] = (byte) (0xff & (keySize >> 8));
        // There is no separator between the wrapped key and the AES ciphertext, so decrypt can
        // find the boundary only from the length prefix.
        System.arraycopy(encodedKey, 0, result, 2, encodedKey.length);
        System.arraycopy(encodedString, 0, result, 2 + encodedKey.length, encodedString.length);
        return result;
    }

    /**
     * Decrypts the given data as a string.
     *
     * @param key       asymmetric key
     * @param content   encrypted data
     * @return          the corresponding text
     * @throws InvalidKeyException      if key use fails
     * @throws NoSuchAlgorithmException if algorithm isn't supported
     * @throws BadPaddingException      if padding is invalid
     * @throws IllegalBlockSizeException if the data has an invalid block size
     * @throws NoSuchPaddingException   if the padding scheme isn't available
     */
    public static String decrypt(final Key key, final byte[] content) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Rebuilds the length written by encrypt. Each byte is masked to 0..255 before shifting,
        // so {0, 1} gives 256 rather than a negative value. An array shorter than two bytes throws
        // ArrayIndexOutOfBoundsException here.
        final int keySize = (0xff & content[0]) | (0xff & content[1]) << 8;
        final byte[] encodedKey = Arrays.copyOfRange(content, 2, 2 + keySize);
        // decode the key
        final byte[] keyBytes = applyCipher(key, asymmetricAlgorithm, Cipher.DECRYPT_MODE, encodedKey);

        // The unwrapped bytes become the AES key directly, so they must be the raw encoding that
        // encrypt got from getEncoded().
        final SecretKey sessionKey = new SecretKeySpec(keyBytes, symmetricAlgorithm);
        // Everything after the two length bytes and the wrapped key is treated as AES ciphertext.
        final byte[] encodedString = Arrays.copyOfRange(content, 2 + encodedKey.length, content.length);
        final byte[] decodedString = applyCipher(sessionKey, symmetricAlgorithm, Cipher.DECRYPT_MODE, encodedString);

        return new String(decodedString, MathUtils.CHARSET);
    }

    /**
     * Creates and initialises a new Cipher with only the mode and the key, so no Cipher instance
     * is ever reused between calls or threads.
     */
    private static byte[] applyCipher(final Key key, final String algorithm, final int mode, final byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

}
