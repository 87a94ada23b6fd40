package no.torteno.tools.crypto;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;

import no.torteno.tools.InternalException;
import no.torteno.tools.MathUtils;
import no.torteno.tools.files.ContentComparator;

/**
 * Logic used in the license process.
 */
@SuppressWarnings({"WeakerAccess", "StringBufferWithoutInitialCapacity", "Duplicates"})
public class LicenseCodec {

    public static final String LICENSE_URL_PROPERTY = "no.torteno.tools.license.url";

    // Holds only static helpers and is never instantiated.
    private LicenseCodec() {
    }

    /**
     * Pads and encrypts the given message using the dongle.
     */
    static byte[] encrypt(String messageToSign) throws DongleException {
        // Dongle.encrypt always receives a length-prefixed buffer whose size is a multiple of 16
        // bytes.
        return Dongle.encrypt(padWithLength(messageToSign));
    }

    /**
     * Prefixes the message bytes with their length and pads them with zeros to a
     * multiple of 16 bytes.
     */
    static byte[] padWithLength(String s) {
        // The 255-byte limit applies to the encoded bytes, not to the character count, so
        // multi-byte characters reach it sooner.
        byte[] bytes = s.getBytes(MathUtils.CHARSET);
        if (bytes.length > 255) {
            throw new IllegalArgumentException(s);
        }
        // For example, 3 bytes give 4 unpadded and 12 padding bytes (16 in all), 15 bytes give
        // exactly 16 with no padding, and 16 bytes give 17 plus 15 (32). The largest message, 255
        // bytes, fills 256 bytes exactly.
        final int unpaddedLength = 1 + bytes.length;
        final int paddingLength = (16 - unpaddedLength % 16) % 16;
        byte[] padded = new byte[unpaddedLength + paddingLength];
        // The cast keeps the low 8 bits, so a length of 200 is stored as a negative byte; unpad
        // reads it back with & 0xff.
        padded[0] = (byte) bytes.length;
        System.arraycopy(bytes, 0, padded, 1, bytes.length);
        return padded;
    }

    static String decrypt(byte[] input) throws LicenseException {
        // Both dongle and unpad failures surface as LicenseException.
        return unpad(Dongle.decrypt(input));
    }

    // Expects the layout from padWithLength. Trailing zero padding is ignored, so [3, 'a', 'b',
    // 'c', 0, ...] yields "abc", and a length byte of 0 yields "".
    static String unpad(byte[] decrypted) throws LicenseException {
        if (decrypted.length == 0) {
            throw new LicenseException();
        }
        int length = decrypted[0] & 0xff;
        // The length byte itself precedes the message
        if (length >= decrypted.length) {
            throw new LicenseException();
        }
        return new String(decrypted, 1, length, MathUtils.CHARSET);
    }

    // Splits the Base64 text into lines of 64 characters. Every line ends with '\n', including a
    // short last line.
    static String toBase64Lines(byte[] license) {
        StringBuilder builder = new StringBuilder();
        String s = MathUtils.toBase64(license);
        for (int i = 0; i < s.length(); i += 64) {
            builder.append(s, i, Math.min(i + 64, s.length())).append('\n');
        }
        return builder.toString();
    }

    static byte[] fromBase64Lines(String licenseContent) throws LicenseException {
        // Removes all whitespace, including the line breaks added by toBase64Lines, before
        // decoding.
        licenseContent = licenseContent.replaceAll("\\s+", "");
        try {
            return MathUtils.fromBase64(licenseContent);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 is reported as a license problem without a message.
            throw new LicenseException();
        }
    }

    static String dongleFileName(long dongleId) {
        // The name depends only on the dongle id and a fixed suffix, so the same id always maps to
        // the same file.
        byte[] bytes = digest2(dongleId + "SALT_PLACEHOLDER");
        // %04d pads to at least four digits (42 becomes "0042") but never truncates longer ids.
        return "dongle-" + String.format("%04d", dongleId) + "-" +
                MathUtils.toBase64(bytes).substring(0, 8) + ".txt";
    }

    static URL dongleFileUrl(long dongleId) {
        return licenseServerUrl("http://internal.vendor.example/vendor/rest/license", "file/" + dongleFileName(dongleId));
    }

    /**
     * The URL of a call of the license server. The system property {@value #LICENSE_URL_PROPERTY} replaces the
     * given default base URL, to point the calls at another server, such as one on this machine.
     */
    static URL licenseServerUrl(String defaultBase, String call) {
        return MathUtils.toUrl(System.getProperty(LICENSE_URL_PROPERTY, defaultBase) + "/" + call);
    }

    static String downloadDongleFile(long dongleId) throws IOException {
        return ContentComparator.readText(dongleFileUrl(dongleId), MathUtils.CHARSET);
    }

    static byte[] digest2(String message) {
        return MathUtils.messageDigest().digest(message.getBytes(MathUtils.CHARSET));
    }

    /**
     * Writes the given license key to the dongle.
     * @throws AlreadyAppliedException if the exact key has already been applied
     * @throws LicenseException2 if the given license key cannot be applied
     */
    static License activateLicense(String licenseContent) throws AlreadyAppliedException, LicenseException2 {
        final byte[] storedPayload;
        final long expectedSerial;
        try {
            // The dongle is read before the key is parsed, so a missing or unreadable dongle is
            // reported ahead of an invalid key.
            expectedSerial = Dongle.readSerial();
            storedPayload = Dongle.readPayload();
        } catch (DongleException e) {
            throw new LicenseException2(e.getMessage());
        }

        final byte[] encoded;
        final License license;
        try {
            // Try to parse this key
            encoded = LicenseCodec.fromBase64Lines(licenseContent);
            // Ensure it's actually a license
            license = new License(encoded);
        } catch (LicenseException ex) {
            // Invalid license (wrong/corrupted key provided)
            throw new LicenseException2("License key is invalid");
        }

        // Ensure that the new license applies to the current dongle
        if (license.getSerial() != expectedSerial) {
            // The check uses the serial read from the dongle in this call, not any cached value.
            throw new LicenseException2("License key is not valid for dongle # " + expectedSerial);
        }

        // Nothing to do?
        if (Arrays.equals(Arrays.copyOfRange(storedPayload, 0, encoded.length), encoded)) {
            throw new AlreadyAppliedException();
        }

        // Write the new license key to the dongle
        try {
            // The payload is written before the time is recorded. If recording fails, the new key
            // stays on the dongle while the caller still gets LicenseException2.
            Dongle.writePayload(encoded);
            new ClockGuard(
                    new DongleStore(expectedSerial, Dongle.readStorage()))
                    .recordServerTime(license);
            return license;
        } catch (DongleException e) {
            throw new LicenseException2("Error updating dongle: " + e.getMessage());
        }
    }

    /**
     * Parses the String content as properties.
     */
    public static Properties parseProperties(String content) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(content));
        } catch (IOException e) {
            // This cannot happen for a StringReader.
            throw new InternalException(e);
        }
        return properties;
    }

    public static String formatProperties(Properties properties) {
        StringWriter stringWriter = new StringWriter();
        try {
            // Properties.store always writes a timestamp comment line, so equal properties can
            // produce different text from call to call; parseProperties skips that comment.
            properties.store(stringWriter, (String) null);
        } catch (IOException e) {
            // This cannot happen for a StringWriter.
            throw new InternalException(e);
        }
        return stringWriter.toString();
    }

}
