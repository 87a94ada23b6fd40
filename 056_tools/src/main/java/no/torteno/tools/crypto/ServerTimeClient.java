package no.torteno.tools.crypto;

import java.io.IOException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import no.torteno.tools.net.HttpClient;

/**
 * The client part of the server-time REST call.
 * <h3>Properties sent (to server)</h3>
 * <ul>
 *     <li>secret - should be returned in the response</li>
 *     <li>dongleId - the ID of the dongle</li>
 *     <li>clientTime - current client system time in millis</li>
 * </ul>
 * <h3>Properties received</h3>
 * <ul>
 *     <li>secret - should equal the secret sent</li>
 *     <li>serverTime (long) - the server time in millis</li>
 * </ul>
 */
public class ServerTimeClient {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ServerTimeClient() {
    }

    private static final String SECRET_KEY = "secret";
    public static final String DONGLE_ID_KEY = "dongleId";
    public static final String CLIENT_TIME_KEY = "clientTime";
    public static final String SERVER_TIME_KEY = "serverTime";

    /**
     * Retrieves the current time from the server.
     * @throws IOException in case of communication problems or an invalid response
     */
    @SuppressWarnings("SpellCheckingInspection")
    static long fetchServerTime(License license) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Properties properties = new Properties();
        // The secret mixes timing values with a random number so that each request expects its own
        // echo in the response.
        String secret = System.nanoTime() + " " + System.currentTimeMillis() + " " + new SecureRandom().nextDouble();
        properties.setProperty(SECRET_KEY, secret);
        properties.setProperty(DONGLE_ID_KEY, Long.toString(license.getSerial()));
        properties.setProperty(CLIENT_TIME_KEY, Long.toString(System.currentTimeMillis()));

        String message = LicenseCodec.formatProperties(properties);
        // The whole properties text is encrypted for the request, and the response is decrypted
        // the same way before parsing.
        byte[] request = RsaPublicKeyCipher.encrypt(message);
        URL url = LicenseCodec.licenseServerUrl("http://internal.vendor.example/vendor/rest/license", "server-time");
        byte[] response = HttpClient.post(url, request);
        message = RsaPublicKeyCipher.decrypt(response);
        properties = LicenseCodec.parseProperties(message);

        // A response that does not echo this call's secret is rejected, even if it holds a server
        // time.
        if (!secret.equals(
                properties.getProperty(SECRET_KEY))) {
            throw new IOException("Invalid response");
        }
        // A missing serverTime makes parseLong receive null and throw NumberFormatException rather
        // than IOException.
        return Long.parseLong(
                properties.getProperty(SERVER_TIME_KEY));
    }

}
