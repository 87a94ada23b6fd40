package no.privenix.trawl.data;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Accumulates sparsely-sampled upper/lower/opening depth readings into {@link TrawlDataSet}s.
 * A missing depth is derived from the other one, preferring the nominal opening over the measured one.
 */
final class SampleAccumulator {

    private final List<TrawlSample> samples = new ArrayList<>();

    /**
     * Depth grows downward, so lower = upper + opening. For example, upper 20 m with nominal 8 m
     * and measured 7.5 m gives lower 28 m. Two measured depths take precedence over any opening.
     */
    void addSample(Instant timestamp, @Nullable Float upperDepth, @Nullable Float lowerDepth, @Nullable Float openingDepth, @Nullable Float nominalOpening) {
        float upper, lower;
        if (upperDepth != null) {
            upper = upperDepth;
            if (lowerDepth != null) {
                lower = lowerDepth;
            } else if (nominalOpening != null) {
                lower = upper + nominalOpening;
            } else if (openingDepth != null) {
                lower = upper + openingDepth;
            } else {
                // Don't know lower depth
                return;
            }
        } else if (lowerDepth != null) {
            lower = lowerDepth;
            if (nominalOpening != null) {
                upper = lower - nominalOpening;
            } else if (openingDepth != null) {
                upper = lower - openingDepth;
            } else {
                // Don't know upper depth
                return;
            }
        } else {
            // No depth at all
            return;
        }

        // Stored as epoch milliseconds, so precision below a millisecond is lost.
        samples.add(new TrawlSample(timestamp.toEpochMilli(), upper, lower));
    }

    /**
     * A snapshot: samples added later do not change the returned set.
     */
    TrawlDataSet toDataSet() {
        return new TrawlDataSet(List.copyOf(samples));
    }
}
