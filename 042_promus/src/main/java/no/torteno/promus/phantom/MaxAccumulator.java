/*
 * Keeps the largest value added. hasValue becomes true only when some value exceeds the running
 * maximum, so adding only negative infinity or NaN leaves it false.
 */
package no.torteno.promus.phantom;

public class MaxAccumulator implements Accumulator {
	
	private float max = Float.NEGATIVE_INFINITY;
	private boolean hasValue = false;

	@Override
	public void reset() {
		max = Float.NEGATIVE_INFINITY;
		hasValue = false;
	}

	@Override
	public void add(float value) {
		if (value > max) {
			max = value;
			hasValue = true;
		}
	}

	@Override
	public float value() {
		return max;
	}
	
	@Override
	public boolean hasValue() {
		return hasValue;
	}
}
