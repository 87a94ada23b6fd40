// Stand-in for the processing engine's binary codec part: an object that writes itself into a datagram body.
package no.torteno.korona.data.io.binary.codec;

import java.nio.ByteBuffer;

public interface BinaryWritable {
    void write(ByteBuffer buffer);
}
