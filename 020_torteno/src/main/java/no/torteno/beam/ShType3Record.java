/*
 * Consumes a record 3 body by moving the buffer position to its limit, reading nothing.
 */
package no.torteno.beam;

import java.nio.ByteBuffer;

/**
 * Record 3 of SH data: sonar settings the pings are not built from. Its body is the rest of its
 * block and is skipped.
 */
class ShType3Record {

    ShType3Record(ByteBuffer buffer) {
        buffer.position(buffer.limit());
    }
}
