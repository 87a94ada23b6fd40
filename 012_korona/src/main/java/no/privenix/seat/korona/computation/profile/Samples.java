/*
 * Gathers float values for one offset and summarizes them as a mean or, through Commons Math, a
 * percentile.
 */
package no.privenix.seat.korona.computation.profile;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.math.Statistics;
import no.torteno.tools.NumberUtils;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

final class Samples {
	
	private final List<Float> values = new ArrayList<>();
	private final float offset;
	
	Samples(final float offset) {
		super();
		this.offset = offset;
	}
	
	float getOffset() {
		return offset;
	}
	
	private void add(final float value) {
		values.add(Float.valueOf(value));
	}
	
	float getAverage() {
		return Statistics.mean(NumberUtils.toFloatArray(values));
	}
	
	/**
	 * p must lie in (0, 100] or Commons Math throws; an empty list gives NaN.
	 */
	float percentile(final double p) {
		return (float) new Percentile(p).evaluate(NumberUtils.toDoubleArray(values));
	}
	
}
