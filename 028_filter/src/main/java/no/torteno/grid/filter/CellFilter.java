package no.torteno.grid.filter;

import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;

/**
 * Decides which pings and which of their cells a school grows into.
 */
public interface CellFilter {

    /**
     * Whether the ping may take part at all; growing across pings stops at one that is not accepted.
     */
    boolean accepts(DataEntry entry);

    /**
     * Whether the cell of the ping at the beam and sample is taken into the school.
     */
    boolean accepts(Ping ping, int beam, int sample);
}
