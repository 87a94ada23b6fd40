/*
 * A channel that stores only kept runs of samples as segments and rebuilds a full channel from
 * them on demand. Segments come from addSegment, from filtering, or from an EchoLineRecord, and go
 * back out as one EchoLineRecord in toRecords. toRecord builds a header copy filled with decoded,
 * gain-scaled samples and caches it. trim clears that cache; addSegment and sortSegments leave it
 * as it is.
 */
package no.torteno.promus.echo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.util.GainCurve;

import org.jetbrains.annotations.Nullable;

public class EchoLine extends ChannelData {
	/**
	 * Ordered by offset only after sortSegments is called.
	 */
	private List<EchoSegment> segments;
	@Nullable
	private ChannelData cachedRecord;

	public EchoLine(ChannelData channel) {
		super(channel);
		segments = new ArrayList<>();
	}

	/**
	 * Wraps each stored SampleSegment without copying its samples, with this line as the owner.
	 */
	EchoLine(EchoLineRecord d) {
		super(d.toLine());
		segments = d.segments.stream()
				.map(seg -> new EchoSegment(this, seg))
				.collect(Collectors.toList());
	}

	public String describe() { return "Echo line data"; }

	public void sortSegments() {
		segments.sort(Comparator.comparingInt(EchoSegment::getOffset));
	}

	public void addSegment(int index, short[] floats) {
		// Wraps the given array as it is, without copying.
		segments.add(new EchoSegment(this, new SampleSegment(index, floats)));
	}

	public List<EchoSegment> getSegments() { return segments; }

	public ChannelData toRecord() {
		if (cachedRecord == null) {
			ChannelData result = copyHeader();
			result.setValues(computeFloats(result));
			cachedRecord = result;
		}
		return cachedRecord;
	}

	// Samples outside every segment stay zero.
	private float[] computeFloats(ChannelData result) {
		float[] floats = new float[getSampleCount()];
		GainCurve agc = getGainCurve();
		for (EchoSegment seg : segments) {
			short[] samples = seg.segment.samples;
			int offset = seg.segment.offset;
			// Skips a segment that starts before 0 or runs past the sample count; e.g. with 100
			// samples, a 30-sample segment at offset 80 is skipped since 80 > 70.
			if (offset < 0 || offset > floats.length - samples.length) {
				continue;
			}
			for (int i = 0; i < samples.length; i++) {
				// Each sample is decoded by the header copy and scaled by the gain at its absolute
				// position.
				floats[offset + i] = result.toValue(samples[i]) * agc.valueAt(offset + i);
			}
		}
		return floats;
	}

	public List<Datagram> toRecords() {
		EchoLineRecord d = new EchoLineRecord(getChannel());
		d.fillHeader(this);
		d.version = 1;
		// The record gets the segments' own sample arrays, not copies.
		d.segments = segments.stream()
				.map(seg -> seg.segment)
				.collect(Collectors.toList());
		return Collections.singletonList(d);
	}

	public EchoLine copy() {
		// The ChannelData constructor copies the header, and each segment's samples are cloned, so
		// trimming or editing the copy leaves this line's arrays alone.
		EchoLine result = new EchoLine(this);
		segments.stream()
				.map((EchoSegment segment) -> new EchoSegment(this,
						segment.segment.copy()))
				.forEach(result.segments::add);
		return result;
	}

	public void trim(int fromIndex, int toIndex) {
		// Clips each segment to [fromIndex, toIndex). Untouched segments are kept, segments wholly
		// outside are dropped, and the others become new segments with copied samples; e.g. a
		// 20-sample segment at 10, trimmed to 15..40, becomes offset 15 with length 15.
		segments = segments.stream()
				.map(segment -> {
					int segStart = segment.getOffset();
					int segEnd = segStart + segment.getLength();
					int newStart = Math.max(fromIndex, segStart);
					int newEnd = Math.min(toIndex, segEnd);
					if (newStart >= newEnd) {
						return null;
					} else if (newStart == segStart && newEnd == segEnd) {
						return segment;
					} else {
						return new EchoSegment(this, new SampleSegment(
								newStart,
								Arrays.copyOfRange(
										segment.segment.samples,
										newStart - segStart,
										newEnd - segStart)));
					}
				})
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		// The cached channel no longer matches the segments.
		cachedRecord = null;
	}

	public ChannelData copyLine() {
		return copy();
	}

	public ChannelData toDataRecord() {
		return copy();
	}
}
