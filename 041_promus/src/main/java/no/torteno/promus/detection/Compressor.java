/*
 * Compresses short arrays with zlib deflate and restores them with inflate, implementing
 * ShortCodec. compress writes the shorts big-endian into bytes, deflates them into a growing
 * buffer and packs the result back into shorts. decompress turns those shorts back into bytes the
 * same way and inflates them to the stated original length. processFrame runs compress over each
 * sampled element's raw samples, and the stopwatches time the deflate and inflate steps.
 */
package no.torteno.promus.detection;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import lombok.SneakyThrows;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.data.model.DataInput;
import no.torteno.korona.data.model.Frame;
import no.torteno.tools.timing.Stopwatch;

final class Compressor extends ComputationTask implements ShortCodec {

    /**
     * One deflater is reset and reused by every compress call, so calls on one instance must not
     * overlap.
     */
    private final Deflater deflater = new Deflater();

    private final Stopwatch compressTimer = Stopwatch.create();
    private final Stopwatch inflateTimer = Stopwatch.create();

    Compressor(CompressorFactory factory, ComputationContext context, DataInput input) {
        super(factory, context, input);
    }

    /**
     * Uses big-endian order, matching ByteBuffer's default: 0x1234 becomes 0x12 then 0x34.
     */
    private static byte[] toBytes(short[] shorts) {
        byte[] buffer = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            buffer[i * 2] = (byte) (0xff & (shorts[i] >> 8));
            buffer[i * 2 + 1] = (byte) (0xff & shorts[i]);
        }

        return buffer;
    }

    /**
     * length counts bytes and should be even; each pair of bytes rebuilds one short, high byte
     * first.
     */
    private static short[] toShorts(byte[] bytes, int length) {
        short[] buffer = new short[length / 2];
        for (int i = 0; i < length; i += 2) {
            int value = ((bytes[i] & 0xff) << 8) | (bytes[i + 1] & 0xff);
            buffer[i / 2] = (short) value;
        }

        return buffer;
    }

    @Override
    public short[] compress(short[] original) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(original.length * Short.BYTES);
        byteBuffer.position(0);

        for (short value : original) {
            byteBuffer.putShort(value);
        }

        compressTimer.start();
        byte[] data = byteBuffer.array();

        toBytes(original);

        // The output starts at the same size as the input and grows while deflate needs more room.
        byte[] output = new byte[data.length];

        deflater.reset();
        deflater.setInput(data);
        deflater.finish();
        int newSize = 0;
        while (!deflater.finished()) {
            if (newSize == output.length) {
                // Doubling plus two keeps the buffer growing even when it starts empty: 100 bytes
                // grow to 202, then 406.
                output = Arrays.copyOf(output, output.length * 2 + 2);
            }
            newSize += deflater.deflate(output, newSize, output.length - newSize);
        }
        // An odd byte count is rounded up so it packs into whole shorts: 37 bytes become 19
        // shorts.
        if (newSize % Short.BYTES != 0) {
            ++newSize;
        }
        compressTimer.stop();
        ByteBuffer outputBuffer = ByteBuffer.allocate(newSize);
        outputBuffer.put(output, 0, newSize);

        short[] compressed = new short[newSize / Short.BYTES];
        for (int i = 0; i < compressed.length; ++i) {
            compressed[i] = outputBuffer.getShort(i * Short.BYTES);
        }

        return compressed;
    }

    @Override
    @SneakyThrows
    public short[] decompress(short[] compressed, int originalSize) {
        inflateTimer.start();

        Inflater decompresser = new Inflater();
        decompresser.setInput(toBytes(compressed), 0, compressed.length * Short.BYTES);
        // The output holds exactly originalSize shorts, so the caller must pass the length that
        // was compressed.
        byte[] bytes = new byte[originalSize * Short.BYTES];
        decompresser.inflate(bytes);
        decompresser.end();

        inflateTimer.stop();

        return toShorts(bytes, originalSize * Short.BYTES);
    }

    private Stopwatch getCompressTimer() {
        return compressTimer;
    }

    private Stopwatch getInflateTimer() {
        return inflateTimer;
    }

    @Override
    protected void processFrame(Frame frame) {
        frame.getSampledElements().forEach(item -> compress(item.getRawSamples()));
    }
}
