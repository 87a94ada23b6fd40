/*
 * A ping module and SampleTransform that deflates 16-bit samples into a shorter short array and
 * inflates them back. transform packs the samples big-endian into bytes, deflates them with one
 * reused Deflater, pads to an even byte count and reads the result as shorts. transformAt reverses
 * this and needs the original sample count, since the packed form does not hold it. Each direction
 * records its time in its own stopwatch.
 */
package no.torteno.promus.filter;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import lombok.SneakyThrows;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.Stopwatch;

public class ShortCodec extends SimplePingModule implements SampleTransform {
	/**
	 * Reset at the start of each transform and shared across calls, so one instance compresses one
	 * array at a time.
	 */
	private final Deflater deflater = new Deflater();
	private final Stopwatch encodeTimer = new Stopwatch(false);
	private final Stopwatch decodeTimer = new Stopwatch(false);

	/**
	 * High byte first, matching ByteBuffer's default order; e.g. 0x1234 becomes 0x12, 0x34.
	 */
	private static byte[] toBytes(short[] shorts) {
		byte[] out = new byte[2 * shorts.length];
		for (int i = 0; i < shorts.length; i++) {
			short s = shorts[i];
			out[i * 2] = (byte) (0xff & (s >> 8));
			out[i * 2 + 1] = (byte) (0xff & s);
		}
		return out;
	}

	/**
	 * Rebuilds high-byte-first shorts from the first outputLength bytes; outputLength is a byte
	 * count and taken to be even.
	 */
	private static short[] toShorts(byte[] bytes, int outputLength) {
		short[] shorts = new short[outputLength / 2];
		for (int i = 0; i < outputLength; i += 2) {
			int value = (bytes[i] & 0xff) << 8 | bytes[i + 1] & 0xff;
			shorts[i / 2] = (short) value;
		}
		return shorts;
	}

	// Deflates the samples and packs the compressed bytes into shorts,
	// padding to an even number of bytes.
	@Override public short[] transform(short[] shorts) {
		ByteBuffer bb = ByteBuffer.allocate(2 * shorts.length);
		bb.position(0);
		for (short s : shorts) {
			bb.putShort(s);
		}
		encodeTimer.resume();
		byte[] input = bb.array();
		toBytes(shorts);
		byte[] output = new byte[input.length];
		deflater.reset();
		deflater.setInput(input);
		deflater.finish();
		int len = deflater.deflate(output);
		// When the output array fills before deflation ends, it grows to twice its length plus
		// two, and writing continues after the bytes already produced.
		while (!deflater.finished()) {
			output = Arrays.copyOf(output, output.length * 2 + 2);
			len += deflater.deflate(output, len, output.length - len);
		}
		int bytesNeeded = len;
		// An odd compressed length gets one more byte to fill a whole short; e.g. 7 bytes become
		// 8, giving 4 shorts, and the extra byte is an untouched zero from the array.
		if (bytesNeeded % 2 != 0) {
			bytesNeeded++;
		}
		encodeTimer.pause();
		ByteBuffer outBuf = ByteBuffer.allocate(bytesNeeded);
		outBuf.put(output, 0, bytesNeeded);
		short[] result = new short[bytesNeeded / 2];
		for (int i = 0; i < result.length; i++) {
			// Absolute getShort, so the buffer's position after put does not matter.
			result[i] = outBuf.getShort(i * 2);
		}
		return result;
	}

	/**
	 * Lombok rethrows the Inflater's checked DataFormatException without declaring it. A fresh
	 * Inflater is made and ended on each call, so decoding keeps no state between calls. The
	 * output holds 2 * outputLength bytes, so inflation stops at the original sample count.
	 */
	@SneakyThrows
	@Override public short[] transformAt(short[] shorts, int outputLength) {
		decodeTimer.resume();
		Inflater decompresser = new Inflater();
		byte[] bytes = toBytes(shorts);
		decompresser.setInput(bytes, 0, bytes.length);
		byte[] output = new byte[2 * outputLength];
		decompresser.inflate(output);
		decompresser.end();
		decodeTimer.pause();
		return toShorts(output, 2 * outputLength);
	}

	public Stopwatch getEncodeTimer() { return encodeTimer; }

	public Stopwatch getDecodeTimer() { return decodeTimer; }

	protected void processPing(Ping rec) {
		// Runs transform over every channel's samples, which adds the encoding time to
		// encodeTimer.
		for (ChannelData line : (List<ChannelData>) (List) rec.getRecords()) {
			transform(line.getSamples());
		}
	}
}
