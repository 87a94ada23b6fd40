/*
 * Pairs a bucket's first ping time with its per-range stats, kept in range order.
 */
package no.privenix.remote.stats;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

class TimeBucket {
    final Instant start;
    final List<RangeStats> stats = new ArrayList<>();

    TimeBucket(Instant start) {
        this.start = start;
    }
}
