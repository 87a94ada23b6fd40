package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.beam.sample.SampleGrid;
import no.torteno.prombe.io.format.beam.AngleIndex;
import no.torteno.prombe.lsss.engine.core.EngineGeometry;
import no.torteno.prombe.lsss.engine.grow.BeamSample;
import no.torteno.tools.math.FloatRange;

import org.jetbrains.annotations.Nullable;

public final class DepthFilter implements CellFilter {

    private final FloatRange depthRange;

    public DepthFilter(FloatRange depthRange) {
        this.depthRange = depthRange;
    }

    @Override
    public boolean canGoTo(PingData frontier, SampleGrid grid, BeamSample sample, @Nullable ReasonCollector reasons) {
        // Pings without an AngleIndex fail every sample.
        var angleIndex = frontier.getSource().lookup(AngleIndex.class);
        if (angleIndex == null) {
            if (reasons != null) {
                reasons.add("Not PROMBE data");
            }
            return false;
        }
        // The beam is rebuilt on every call, which makes this filter costly per sample.
        var beam = EngineGeometry.createBeam(angleIndex, grid);
        var depth = beam.getDepth(sample.getSampleIndex());
        if (depth < depthRange.min) {
            if (reasons != null) {
                reasons.add("Depth is too small: " + depth +
                    ". Required minimum: " + depthRange.min);
            }
            return false;
        }
        // Both bounds are inclusive.
        if (depth > depthRange.max) {
            if (reasons != null) {
                reasons.add("Depth is too large: " + depth +
                    ". Required maximum: " + depthRange.max);
            }
            return false;
        }
        return true;
    }
}
