// Stand-in for the processing engine's binary codec: counted lists and arrays in datagram bodies.
package no.torteno.korona.data.io.binary.codec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A list or array is an int count followed by its elements. A count that can't fit in what is left of the body (each
 * element at least the given number of bytes) is an IllegalArgumentException.
 */
public final class BinaryCodec {

    private BinaryCodec() {
    }

    /** Reads a count of elements that take at least elementSize bytes each. */
    public static int readLength(ByteBuffer buffer, int elementSize) {
        int length = buffer.getInt();
        if (length < 0 || (long) length * elementSize > buffer.remaining()) {
            throw new IllegalArgumentException("Bad element count " + length + " with " + buffer.remaining() + " bytes left");
        }
        return length;
    }

    public static List<Long> readLongs(ByteBuffer buffer) {
        int length = readLength(buffer, Long.BYTES);
        List<Long> values = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            values.add(buffer.getLong());
        }
        return values;
    }

    public static void writeLongs(ByteBuffer buffer, List<Long> values) {
        buffer.putInt(values.size());
        values.forEach(buffer::putLong);
    }

    /** Reads length shorts; the count was read before. */
    public static short[] readShorts(ByteBuffer buffer, int length) {
        short[] values = new short[length];
        buffer.asShortBuffer().get(values);
        buffer.position(buffer.position() + length * Short.BYTES);
        return values;
    }

    /** Writes the shorts without a count. */
    public static void writeShorts(ByteBuffer buffer, short[] values) {
        for (short value : values) {
            buffer.putShort(value);
        }
    }

    public static <T> List<T> readList(ByteBuffer buffer, int elementSize, Function<ByteBuffer, T> reader) {
        int length = readLength(buffer, elementSize);
        List<T> values = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            values.add(reader.apply(buffer));
        }
        return values;
    }

    public static void writeList(ByteBuffer buffer, List<? extends BinaryWritable> values) {
        buffer.putInt(values.size());
        values.forEach(value -> value.write(buffer));
    }
}
