/*
 * Binds one SampleSegment to its EchoLine and gives its samples as floats. Each sample is decoded
 * through a header copy of the line and scaled by the line's gain curve at the sample's absolute
 * position. The floats are computed on the first call and then cached, so later changes to the
 * line's header or gain are not reflected.
 */
package no.torteno.promus.echo;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.util.GainCurve;

import org.jetbrains.annotations.Nullable;

public class EchoSegment {
	final SampleSegment segment;
	@Nullable
	private float[] floatCache;
	final EchoLine line;

	EchoSegment(EchoLine line, SampleSegment segment) {
		this.line = line;
		this.segment = segment;
	}

	public int getLength() { return segment.samples.length; }

	public int getOffset() { return segment.offset; }

	public short[] getSamples() { return segment.samples; }

	public float[] getFloats() {
		if (floatCache != null) {
			return floatCache;
		}
		float[] result = new float[getLength()];
		ChannelData lineRecord = line.copyHeader();
		GainCurve agc = line.getGainCurve();
		for (int i = 0; i < result.length; i++) {
			result[i] = lineRecord.toValue(segment.samples[i]) * agc
					.valueAt(i + segment.offset);
		}
		floatCache = result;
		return floatCache;
	}
}
