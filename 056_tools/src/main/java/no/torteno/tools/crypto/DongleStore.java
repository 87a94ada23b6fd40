/*
 * Parses the zero-padded storage bytes into Properties on construction; callers change them
 * through getProperties, which returns the live object, and save writes them back after confirming
 * the same dongle is attached.
 */
package no.torteno.tools.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The properties the library keeps in the storage of one dongle. Changes are written back by {@link #save()},
 * but only to the dongle they were read from.
 */
class DongleStore {

    private final long dongleId;
    private final Properties properties = new Properties();

    /**
     * @param storage the storage bytes as read from the dongle: properties text, padded with zeros
     */
    DongleStore(long dongleId, byte[] storage) throws DongleException {
        this.dongleId = dongleId;
        // The text ends at the first zero byte, e.g. a=1 and a newline followed by zeros give
        // length 4; storage without a zero is read whole.
        int length = 0;
        while (length < storage.length && storage[length] != 0)
            length++;
        try {
            // ISO 8859-1 matches the encoding Properties.store uses in save, so the text reads
            // back as written.
            properties.load(new StringReader(new String(storage, 0, length, StandardCharsets.ISO_8859_1)));
        } catch (IOException | IllegalArgumentException e) {
            // A StringReader fails only on malformed escapes
            throw new DongleException(DongleException.BAD_STORAGE);
        }
    }

    Properties getProperties() {
        return properties;
    }

    void save() throws DongleException {
        if (Dongle.readId() != dongleId)
            throw new DongleException(DongleException.OTHER_DONGLE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // store writes a date comment line even with a null comment, and those bytes count
            // towards the 256-byte limit writeStorage enforces.
            properties.store(bytes, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Dongle.writeStorage(bytes.toByteArray());
    }
}
