/*
 * Collects trawl samples into an immutable list. A sample is kept only if an upper and a lower
 * depth can both be determined: measured depths are used first, and a single missing depth is
 * derived from the nominal opening, or else from the measured opening.
 */
package no.privenix.trawl.service.loader;

import java.time.Instant;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.Nullable;

class TrawlSeriesBuilder {
    private final ImmutableList.Builder<SegmentPoint> sampleBuilder = new ImmutableList.Builder<>();

    void addSample(Instant instant,
                   @Nullable Float upperDepth, @Nullable Float lowerDepth,
                   @Nullable Float opening, @Nullable Float nominalOpening) {
        float upper;
        float lower;

        if (upperDepth != null) {
            upper = upperDepth;
            if (lowerDepth != null) {
                lower = lowerDepth;
            } else if (nominalOpening != null) {
                // For example, upper 20, no lower, nominal 8 and opening 7.5 give lower 28. The
                // nominal value wins over the measured one.
                lower = upperDepth + nominalOpening;
            } else if (opening != null) {
                lower = upperDepth + opening;
            } else {
                return;
            }

        } else if (lowerDepth != null) {
            lower = lowerDepth;
            if (nominalOpening != null) {
                upper = lowerDepth - nominalOpening;
            } else if (opening != null) {
                // For example, lower 30 with opening 6 and no nominal gives upper 24.
                upper = lowerDepth - opening;
            } else {
                return;
            }

        } else {
            // A sample with neither depth is dropped, whatever the opening values.
            return;
        }

        // Time is stored as epoch milliseconds.
        sampleBuilder.add(new SegmentPoint(instant.toEpochMilli(), upper, lower));
    }

    TrawlDataSet build() {
        return new TrawlDataSet(sampleBuilder.build());
    }
}
