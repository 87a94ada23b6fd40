/*
 * Limits growth to pings within range of the seed ping and stops it once the cancel token is set.
 * Entries are compared by their relative index in the ping cache's data set.
 */
package no.torteno.echo.school.detection;

import no.torteno.grid.filter.CellFilter;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.tools.concurrent.CancelToken;

/**
 * Keeps growth within the given number of pings from the seed ping, and stops it once cancelled.
 */
public final class GrowWindow implements CellFilter {

    private final int range;
    private final DataEntry seed;
    private final PingCache scene;
    private final CancelToken cancel;

    public GrowWindow(int range, DataEntry seed, PingCache scene, CancelToken cancel) {
        this.range = range;
        this.seed = seed;
        this.scene = scene;
        this.cancel = cancel;
    }

    /**
     * The index of the last ping in the window.
     */
    public int getEnd() {
        // Counts from the seed's own index: a seed at index 40 with range 5 gives 45.
        return seed.getIndex() + range;
    }

    @Override
    public boolean accepts(DataEntry entry) {
        // Example: a seed at relative index 10 with range 3 accepts entries 7 through 13; entry 14
        // has distance 4 and is refused.
        int distance = scene.getDataSet().relativeIndex(entry) - scene.getDataSet().relativeIndex(seed);
        return !cancel.isCancelled() && Math.abs(distance) <= range;
    }

    @Override
    public boolean accepts(Ping ping, int beam, int sample) {
        // Cells are not limited by position; within an accepted ping only cancellation stops
        // growth.
        return !cancel.isCancelled();
    }
}
