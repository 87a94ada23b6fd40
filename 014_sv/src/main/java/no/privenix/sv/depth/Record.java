package no.privenix.sv.depth;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

/**
 * One output row: the time of its first ping, the bottom-depth statistics when any ping had a bottom, and the Sv
 * statistics of each depth bin, in bin order.
 */
record Record(Instant time, Optional<Summary> bottom, List<Optional<Summary>> sv) {
}
