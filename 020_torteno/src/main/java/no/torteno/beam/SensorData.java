/*
 * Reads the ping time of a record 105 body as one long, in the buffer's byte order, and keeps it.
 */
package no.torteno.beam;

import java.nio.ByteBuffer;

/**
 * Record 105: the ping's time, as epoch milliseconds in one 8-byte integer.
 */
class SensorData {

    private final long timestamp;

    SensorData(ByteBuffer buffer) {
        timestamp = buffer.getLong();
    }

    long getTimestamp() {
        return timestamp;
    }
}
