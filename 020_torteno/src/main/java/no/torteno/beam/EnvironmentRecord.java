/*
 * Decodes one fixed-layout environment record from a ByteBuffer into public fields, reading each
 * value in declaration order from the buffer's current position and advancing it.
 */
package no.torteno.beam;

import java.nio.ByteBuffer;

import no.torteno.korona.data.io.binary.util.BinaryText;

class EnvironmentRecord {

    public String sourceName; // 64 characters
    public String sourceType; // 64 characters
    public int recordCount; // 4 bytes

    public double temperature; // 8 bytes
    public double salinity; // 8 bytes
    public double pressure; // 8 bytes
    public double soundVelocity; // 8 bytes
    public double absorption; // 8 bytes
    public double density; // 8 bytes
    public double depthLimit; // 8 bytes
    public short flagA; // 2 bytes
    public short flagB; // 2 bytes
    public short flagC; // 2 bytes

    /**
     * Reads are strictly sequential, so moving or removing any line shifts every later field.
     * After the two 64-length strings, the numeric part takes 4 + 7 × 8 + 3 × 2 = 66 bytes, read
     * in the buffer's configured byte order.
     */
    EnvironmentRecord(ByteBuffer buffer) {
        sourceName = BinaryText.readString(buffer, 64);
        sourceType = BinaryText.readString(buffer, 64);
        recordCount = buffer.getInt();

        temperature = buffer.getDouble();
        salinity = buffer.getDouble();
        pressure = buffer.getDouble();
        soundVelocity = buffer.getDouble();
        absorption = buffer.getDouble();
        density = buffer.getDouble();
        depthLimit = buffer.getDouble();

        flagA = buffer.getShort();
        flagB = buffer.getShort();
        flagC = buffer.getShort();
    }
}
