package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.beam.sample.SampleGrid;
import no.torteno.prombe.lsss.engine.grow.BeamSample;
import no.torteno.tools.math.FloatRange;

import org.jetbrains.annotations.Nullable;

public final class SvFilter implements CellFilter {

    private final FloatRange sv;

    // Bounds converted to the linear domain of the sample values
    private final FloatRange svRange;

    /**
     * Converting the bounds once lets each sample be compared as a raw linear value. This relies
     * on toLinear preserving order.
     */
    public SvFilter(FloatRange sv) {
        this.sv = sv;
        svRange = FloatRange.of(
            SampleGrid.toLinear(sv.min),
            SampleGrid.toLinear(sv.max));
    }

    @Override
    public boolean canGoTo(PingData frontier, SampleGrid grid, BeamSample sample, @Nullable ReasonCollector reasons) {
        // The value is linear. Messages convert it back to dB so it reads against the dB bounds.
        var value = grid.getValues()[sample.getSampleIndex()];
        if (value < svRange.min) {
            if (reasons != null) {
                reasons.add("Sv is too small: " + SampleGrid.toDecibel(value) +
                    ". Required minimum: " + sv.min);
            }
            return false;
        }
        if (value > svRange.max) {
            if (reasons != null) {
                reasons.add("Sv is too large: " + SampleGrid.toDecibel(value) +
                    ". Required maximum: " + sv.max);
            }
            return false;
        }
        return true;
    }

}
