package no.torteno.promus.phantom;

/**
 * Simple accumulator that computes the average of values added.
 *
 */
public class AverageAccumulator implements Accumulator {
	
	private float sum;
	private float n;

	@Override
	public void reset() {
		sum = 0f;
		n = 0f;
	}

	@Override
	public void add(float value) {
		sum += value;
		n += 1;
	}

	@Override
	public float value() {
		// This is only meaningful after at least one add. Callers check hasValue first.
		return sum / n;
	}
	
	@Override
	public boolean hasValue() {
		return n > 0f;
	}

}
