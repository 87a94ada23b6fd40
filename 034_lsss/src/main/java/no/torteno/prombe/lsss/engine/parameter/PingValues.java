/*
 * Per-ping values. coverage starts as EMPTY, and only this package can create instances.
 */
package no.torteno.prombe.lsss.engine.parameter;

import no.torteno.tools.range.FloatInterval;

public final class PingValues
        implements SampleValue {
    public FloatInterval coverage = FloatInterval.EMPTY;

    PingValues() {
    }
}
