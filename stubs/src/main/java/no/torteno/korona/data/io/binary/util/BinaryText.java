// Stand-in for the processing engine's binary text fields: fixed-width, zero-padded text in a binary record.
package no.torteno.korona.data.io.binary.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class BinaryText {

    private BinaryText() {
    }

    /** Reads a field of the given width; the text ends at the first zero byte. */
    public static String readString(ByteBuffer buffer, int width) {
        byte[] bytes = new byte[width];
        buffer.get(bytes);
        int end = 0;
        while (end < width && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.ISO_8859_1);
    }
}
