/*
 * A cell filter for region growing that compares each cell with a trend for its ping. The trend is
 * sampled once per data entry and cached for the life of the filter.
 */
package no.torteno.school.detection;

import java.util.HashMap;
import java.util.Map;

import no.torteno.grid.filter.CellFilter;
import no.torteno.grid.transform.OffsetSeries;
import no.torteno.grid.transform.ProfileUtils;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;

/**
 * Grows into cells whose value is at least the ping's range dependent trend (the engine's sampled profile at the
 * cell's sample) plus the threshold.
 */
final class AdaptiveSchoolFilter implements CellFilter {

    private final float threshold;
    private final ProfosTransducerSettings geometry;
    /**
     * Trends keyed by ping entry. Each is built from the ping and the transducer geometry on first
     * use and reused for every later cell of that ping.
     */
    private final Map<DataEntry, OffsetSeries> trends = new HashMap<>();

    AdaptiveSchoolFilter(float threshold, ProfosTransducerSettings geometry) {
        this.threshold = threshold;
        this.geometry = geometry;
    }

    @Override
    public boolean accepts(DataEntry entry) {
        // Every ping may be grown into; only the cell test limits growth.
        return true;
    }

    @Override
    public boolean accepts(Ping ping, int beam, int sample) {
        OffsetSeries trend = trends.computeIfAbsent(ping.getEntry(), _ -> ProfileUtils.sample(ping, geometry));
        // A ping with no samples between the blind zone and the sampling range has no trend to grow above.
        return trend.getValues().length > 0
                && ping.getFrame().getFrameGrid().getValue(beam, sample) >= trend.valueAt(trend.clamp(sample)) + threshold;
    }
}
