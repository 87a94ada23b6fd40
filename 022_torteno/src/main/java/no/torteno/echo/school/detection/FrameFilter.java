/*
 * Accepts only the ping whose DataEntry equals the key, both when asked by entry and when asked by
 * cell.
 */
package no.torteno.echo.school.detection;

import no.torteno.grid.filter.CellFilter;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;

/**
 * Keeps growth on one ping.
 */
public final class FrameFilter implements CellFilter {

    private final DataEntry key;

    public FrameFilter(DataEntry key) {
        this.key = key;
    }

    @Override
    public boolean accepts(DataEntry entry) {
        return key.equals(entry);
    }

    @Override
    public boolean accepts(Ping ping, int beam, int sample) {
        // Beam and sample are ignored; only the ping's entry decides.
        return key.equals(ping.getEntry());
    }
}
