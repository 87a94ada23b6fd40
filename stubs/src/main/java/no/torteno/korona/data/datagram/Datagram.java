// Stand-in for the processing engine's datagram: one record of a data file, known by its 4-character type.
package no.torteno.korona.data.datagram;

import java.nio.ByteBuffer;

/**
 * The object id ties the components built from a datagram (such as a beam geometry) to it.
 */
public abstract class Datagram {
    private final String type;
    private final long objectId;

    /**
     * @param type the record type, 4 characters such as {@code CON1}
     */
    protected Datagram(String type, long objectId) {
        if (type.length() != 4) {
            throw new IllegalArgumentException("Datagram type must have 4 characters: " + type);
        }
        this.type = type;
        this.objectId = objectId;
    }

    public String getType() {
        return type;
    }

    public long getObjectId() {
        return objectId;
    }

    /** Writes the body, as the reader of its type reads it; datagrams that are only read don't write. */
    public void writeTo(ByteBuffer body) {
        throw new UnsupportedOperationException("No writer for datagram type " + type);
    }
}
