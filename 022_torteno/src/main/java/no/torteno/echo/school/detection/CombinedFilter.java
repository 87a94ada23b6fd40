/*
 * Chains CellFilter instances into one filter. Both accepts methods ask the filters in the order
 * given and return false at the first refusal, so later filters are never asked about that cell or
 * entry. With no filters, both methods accept everything.
 */
package no.torteno.echo.school.detection;

import java.util.List;

import no.torteno.grid.filter.CellFilter;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;

/**
 * Accepts what every filter accepts, asking them in order and stopping at the first that does not.
 */
public final class CombinedFilter implements CellFilter {

    private final List<CellFilter> filters;

    public CombinedFilter(CellFilter... filters) {
        // List.of copies the array into an unmodifiable list, so later changes to the caller's
        // array do not reach the chain; a null filter throws here.
        this.filters = List.of(filters);
    }

    @Override
    public boolean accepts(DataEntry entry) {
        // Example: with a FrameFilter placed before a HighMetricsFilter, a cell of another ping is
        // refused before any window is built for it.
        for (CellFilter filter : filters) {
            if (!filter.accepts(entry)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean accepts(Ping ping, int beam, int sample) {
        for (CellFilter filter : filters) {
            if (!filter.accepts(ping, beam, sample)) {
                return false;
            }
        }
        return true;
    }
}
