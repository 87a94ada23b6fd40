/*
 * Compares each ping's noise profile beyond minRange with the previous ping's and divides by a
 * running reference profile built by exponential smoothing. process returns 0 for the first
 * profile, when no samples lie beyond minRange, or when sample spacing changes. The reference and
 * previous profile carry over between calls, so results depend on the order pings arrive in.
 */
package no.privenix.plugin.computation.modules.noise;

import java.util.Arrays;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.Max;
import no.torteno.tools.Min;
import no.torteno.tools.math.MathUtils;

import org.jspecify.annotations.Nullable;

final class NoiseCorrelator {

	/**
	 * Each update keeps 90 percent of the old reference value and adds 10 percent of the new one.
	 */
	private static final float smoothing = 0.1f;

	private final float minRange;

	/**
	 * Starts empty with sample distance 0, so the first real profile with non-zero spacing
	 * replaces it outright.
	 */
	private NoiseProfile reference = new NoiseProfile(new float[0], 0f, 0f, 0f);

	private @Nullable NoiseProfile previous;

	NoiseCorrelator(float minRange) {
		this.minRange = minRange;
	}

	private float process(PowerData data) {
		// Index of the first sample at or beyond minRange, rounded up and clamped at 0.
		var i = Math.max(0, (int) Math.ceil(data.rangeToSampleIndexAsFloat(this.minRange)));
		if (i >= data.getCount()) {
			return 0;
		}
		var noise = data.computeNoisePowerIndex();
		var values = Arrays.copyOfRange(noise, i, data.getCount());
		var beginRange = data.getSampleDepth(i);
		var current = new NoiseProfile(values, beginRange, data.getSampleRange(i), data.getSampleDistance());
		if (this.previous == null) {
			this.previous = current;
			return 0;
		}

		// The reference is updated before the spacing check, so a ping with new spacing still
		// resets the reference.
		updateReference(current);

		if (data.getSampleDistance() != this.previous.sampleDistance()) {
			this.previous = current;
			return 0;
		}

		var result = correlate(current);
		this.previous = current;

		return result;
	}

	private float correlate(NoiseProfile current) {
		assert this.previous != null;

		var startRange = Max.of(current.beginDepth(), this.reference.beginDepth(), this.previous.beginDepth());
		var endRange = Min.of(current.endDepth(), this.reference.endDepth(), this.previous.endDepth());
		// Overlap of all three profiles in samples, truncated: an overlap from 10 m to 25 m at 0.5
		// m spacing gives 30.
		var length = (int) ((endRange - startRange) / current.sampleDistance());
		var i = current.sampleIndex(startRange);
		var j = this.reference.sampleIndex(startRange);
		var k = this.previous.sampleIndex(startRange);

		double diff = 0;
		double ref = 0;
		for (var l = 0; l < length; l++) {
			diff += MathUtils.sq(current.values()[i + l] - this.previous.values()[k + l]);
			ref += MathUtils.sq(this.reference.values()[j + l]);
		}

		// Root of squared differences over squared reference, e.g. diff 4 and ref 16 give 0.5; 0
		// when ref is zero or nothing overlaps.
		return (float) Math.sqrt(ref == 0 ? 0 : diff / ref);
	}

	private void updateReference(NoiseProfile current) {
		if (current.sampleDistance() != this.reference.sampleDistance()) {
			this.reference = current;
			return;
		}

		var beginRange = Min.of(this.reference.beginDepth(), current.beginDepth());

		var offset = 0;
		// A positive delta means the current profile starts shallower, so the reference is widened
		// at its front by offset samples.
		var beginDepthDelta = this.reference.beginDepth() - current.beginDepth();
		if (beginDepthDelta > 0) {
			// new data branches outside existing reference
			offset = Math.round(beginDepthDelta / this.reference.sampleDistance()); // calculate offset in reference
		}
		var length = 0;
		var endDepthDelta = current.endDepth() - this.reference.endDepth();
		if (endDepthDelta > 0) {
			// new data branches outside existing reference
			length = (int) Math.ceil(endDepthDelta / this.reference.sampleDistance()); // calculate length extension
		}

		if (offset > 0 || length > 0) {
			// new data branches outside existing reference
			// allocated updated values and copy existing reference to new data
			var newReference = new float[this.reference.values().length + offset + length];
			// The old values move right by offset, leaving new slots at the front and at the end.
			System.arraycopy(this.reference.values(), 0, newReference, offset, this.reference.values().length);
			this.reference = new NoiseProfile(
					newReference,
					beginRange,
					this.reference.beginRange() - (beginDepthDelta * this.reference.sampleDistance()),
					this.reference.sampleDistance());
		}

		// update reference in overlap and append new data
		var overwrite = this.reference.values();
		// j is where the current profile's first sample falls in the possibly widened reference.
		var j = this.reference.sampleIndex(current.beginDepth());
		for (var added : current.values()) {
			if (j < offset || overwrite.length - j < length) {
				// new data to be appended
				overwrite[j] = added;
			} else {
				// new data to be overwritten, use exponential smoothing
				overwrite[j] = smoothing * added + (1 - smoothing) * overwrite[j];
			}
			j++;
		}
	}

}
