/*
 * Decodes a fixed-layout transducer record from a ByteBuffer, reading text and numeric fields in
 * sequence into package-visible fields.
 */
package no.torteno.beam;

import java.nio.ByteBuffer;

import no.torteno.korona.data.io.binary.util.BinaryText;

class TransducerHeader {
    String code; // 64 characters
    String description; //  64 characters
    int kind; // 4 bytes
    double offsetX; // 8 bytes
    double offsetY; // 8 bytes
    double offsetZ; // 8 bytes
    double rotation; // 8 bytes
    String units; // 12 characters
    int channelCount; // 4 bytes
    double[] vector = new double[3]; // 8 bytes * 3

    /**
     * The numbers take 4 + 32 + 4 + 24 = 64 bytes alongside the 64-, 64- and 12-length strings.
     */
    TransducerHeader(ByteBuffer buffer) {
        code = BinaryText.readString(buffer, 64);
        description = BinaryText.readString(buffer, 64);
        kind = buffer.getInt();
        offsetX = buffer.getDouble();
        offsetY = buffer.getDouble();
        offsetZ = buffer.getDouble();
        rotation = buffer.getDouble();
        units = BinaryText.readString(buffer, 12);
        channelCount = buffer.getInt();
        // The loop length comes from the three-element array, not from channelCount, so it always
        // reads exactly 24 bytes.
        for(int i = 0; i < vector.length; ++i) {
            vector[i] = buffer.getDouble();
        }
    }
}
