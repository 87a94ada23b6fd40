// Stand-in for the processing engine's datagram reader: the codec a plug-in offers for one 4-character datagram type.
package no.torteno.korona.data.datagram;

import java.nio.ByteBuffer;
import java.util.function.BiFunction;

public interface DatagramReader {
    /** The 4-character type this reader decodes. */
    String getType();

    Datagram read(long objectId, ByteBuffer body);

    /** The reader of a type whose datagrams are built by a constructor taking the object id and the body. */
    static DatagramReader of(String type, BiFunction<Long, ByteBuffer, ? extends Datagram> constructor) {
        if (type.length() != 4) {
            throw new IllegalArgumentException("Datagram type must have 4 characters: " + type);
        }
        return new DatagramReader() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public Datagram read(long objectId, ByteBuffer body) {
                return constructor.apply(objectId, body);
            }
        };
    }
}
