/*
 * Tracks the minimum, maximum and running mean of added values and reports them as one Summary, or
 * nothing when no value was added.
 */
package no.privenix.sv.depth;

import java.util.Optional;

import no.torteno.tools.math.RunningMean;

class RangeStats {
    private float min = Float.POSITIVE_INFINITY;
    private float max = Float.NEGATIVE_INFINITY;
    private final RunningMean stats = new RunningMean();

    void add(float value) {
        if (value < min) {
            min = value;
        }
        if (value > max) {
            max = value;
        }
        stats.add(value);
    }

    Optional<Summary> result() {
        // With no values added, min and max still hold their infinite start values, so no summary
        // is returned.
        if (stats.getCount() == 0) {
            return Optional.empty();
        } else {
            return Optional.of(new Summary(min, max, (float) stats.mean()));
        }
    }
}
