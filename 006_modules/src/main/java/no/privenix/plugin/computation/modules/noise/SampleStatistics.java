/*
 * Collects float samples for one depth and computes a median or percentile of them on demand; each
 * call copies the whole list into a float array first.
 */
package no.privenix.plugin.computation.modules.noise;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.Utils;
import no.torteno.tools.math.Median;
import no.torteno.tools.math.Quantile;

final class SampleStatistics {

	private final float depth;

	private final List<Float> samples;

	SampleStatistics(float depth) {
		this.samples = new ArrayList<>();
		this.depth = depth;
	}

	float getDepth() {
		return this.depth;
	}

	void addSample(float value) {
		this.samples.add(value);
	}

	float median() {
		return Median.quickSelect(Utils.toFloats(this.samples));
	}

	/**
	 * q is a percentage, so 90 is passed on as 0.9.
	 */
	float quantile(double q) {
		return Quantile.quickSelect(Utils.toFloats(this.samples), q / 100.0);
	}

}
