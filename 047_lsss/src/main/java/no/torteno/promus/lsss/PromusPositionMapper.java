/*
 * Simulated data source that maps a sample index to a time, a position on a straight diagonal
 * track from a fixed origin, and a fixed value vector.
 */
package no.torteno.promus.lsss;

import no.torteno.korona.data.model.TimeSlot;
import no.torteno.korona.data.model.variables.definitions.VariableDefinition;
import no.torteno.korona.data.sources.simulated.SimulatedDataSource;
import no.torteno.tools.geo.Projection;

public class PromusPositionMapper extends SimulatedDataSource {

    private static final long timeBase = 128247623296867500L;
    private static final double originLatitude = 69.45;
    private static final double originLongitude = -7.5;

    @Override
    protected long indexToTime(long ix) {
        // Each index step adds 2 × 1000 × 10000 = 20,000,000 ticks to the base, so index 3 is
        // 60,000,000 ticks after it.
        return timeBase + ix * 2L * 1000 * 10000L;
    }

    @Override
    protected Projection indexToPosition(long ix) {
        // Both coordinates grow by 0.0001 per index: index 100 gives longitude −7.49, latitude
        // 69.46.
        return new Projection(originLongitude + ix * 0.0001, originLatitude + ix * 0.0001);
    }

    @Override
    protected float[] createDefaultValues(VariableDefinition def, TimeSlot ts) {
        // Ignores def and ts; every call returns 0, −1, … −99.
        float[] values = new float[100];
        for (int i = 0; i < values.length; i++)
            values[i] = -i;
        return values;
    }
}
