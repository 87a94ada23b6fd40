/*
 * Accepts a cell when it lies inside the analysis window built from the transducer settings and
 * its grid value is not above the threshold. Each ping's window is built once as a MaskBuilder and
 * cached for that ping.
 */
package no.torteno.echo.school.detection;

import java.util.Map;
import java.util.WeakHashMap;

import no.torteno.b.b.b.mask.MaskBuilder;
import no.torteno.echo.data.filter.FilterSettings;
import no.torteno.grid.filter.CellFilter;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;

/**
 * Accepts the cells inside the transducer settings' analysis window (blind zone, blind sector, sampling range) whose
 * value is at most the threshold.
 */
public final class HighMetricsFilter implements CellFilter {

    private final FilterSettings settings;
    /**
     * A WeakHashMap drops a ping's window once nothing else refers to the ping, so the cache does
     * not keep pings alive.
     */
    private final Map<Ping, MaskBuilder> windows = new WeakHashMap<>();

    public HighMetricsFilter(ProfosTransducerSettings settings) {
        this(new FilterSettings(settings));
    }

    public HighMetricsFilter(FilterSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean accepts(DataEntry entry) {
        // Every ping may be entered; this filter decides cell by cell.
        return true;
    }

    @Override
    public boolean accepts(Ping ping, int beam, int sample) {
        MaskBuilder window = windows.computeIfAbsent(ping, key -> new MaskBuilder(key, settings.getSettings()));
        // The window is checked first, so the grid value is read only for cells inside it. A NaN
        // value never passes, because comparisons with NaN are false.
        return window.isMasked(beam, sample)
                && ping.getFrame().getFrameGrid().getValue(beam, sample) <= settings.threshold.getValue();
    }
}
