/*
 * A run of 16-bit samples starting at an offset, serialized as length, offset, then the samples.
 * copy clones the sample array so the copy and the original change independently.
 */
package no.torteno.promus.echo;

import java.nio.ByteBuffer;

import no.torteno.korona.data.io.binary.codec.BinaryCodec;
import no.torteno.korona.data.io.binary.codec.BinaryWritable;

class SampleSegment implements BinaryWritable {
	final int offset;
	final short[] samples;

	/**
	 * Reads fields in the order write puts them: length, offset, samples.
	 */
	SampleSegment(ByteBuffer bb) {
		int length = BinaryCodec.readLength(bb, 2);
		offset = bb.getInt();
		samples = BinaryCodec.readShorts(bb, length);
	}

	/**
	 * Keeps the given array as it is, without copying.
	 */
	SampleSegment(int offset, short[] floats) {
		this.offset = offset;
		this.samples = floats;
	}

	@Override public void write(ByteBuffer between) {
		between.putInt(samples.length);
		between.putInt(offset);
		BinaryCodec.writeShorts(between, samples);
	}

	SampleSegment copy() {
		return new SampleSegment(offset, samples.clone());
	}
}
