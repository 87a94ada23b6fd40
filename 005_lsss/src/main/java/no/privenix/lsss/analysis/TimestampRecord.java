package no.privenix.lsss.analysis;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the data recorded for some time
 */
final class TimestampRecord {
    final Instant time;
    /**
     * Holds one summary per range, in the writer's range order, which the header columns rely on.
     */
    final List<RangeSummary> values = new ArrayList<>();


    TimestampRecord(Instant time) {
        this.time = time;
    }
}
