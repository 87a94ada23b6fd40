package no.privenix.sv.depth;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

/**
 * One output row: the time of its first ping, the bottom-depth statistics when any ping had a bottom, and the Sv
 * statistics of each depth bin, in bin order.
 */
final class Record {
    private final Instant time;
    private final Optional<Summary> bottom;
    private final List<Optional<Summary>> sv;

    Record(Instant time, Optional<Summary> bottom, List<Optional<Summary>> sv) {
        this.time = time;
        this.bottom = bottom;
        this.sv = sv;
    }

    Instant time() {
        return time;
    }

    Optional<Summary> bottom() {
        return bottom;
    }

    List<Optional<Summary>> sv() {
        return sv;
    }
}
