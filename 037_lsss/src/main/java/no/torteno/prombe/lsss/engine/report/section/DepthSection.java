/*
 * Top-level section holding the single depth binding, so its element sits directly under allPings.
 * It reads and writes ParamValues.zone in metres using the distance format. Its accumulator
 * derives that zone from the per-ping ranges.
 */
package no.torteno.prombe.lsss.engine.report.section;

import com.google.common.collect.ImmutableList;

import java.util.List;

import no.torteno.korona.common.Formats;
import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.report.model.ParamValues;
import no.torteno.prombe.lsss.engine.schools.parameters.codec.RangeCodec;
import no.torteno.tools.meta.Identifier;
import no.torteno.tools.meta.Unit;

public class DepthSection
extends AccumulatorSection {
    private static final ValueBinding depthBinding = new ValueBinding(new Identifier("depth"), Unit.METERS, new RangeCodec<ParamValues>(vs -> vs.zone, (vs, m) -> {
        vs.zone = m;
    }, Formats.distance()));

    public DepthSection() {
        super(TOP_LEVEL);
    }

    @Override
    public List<ValueBinding> getBindings() {
        return ImmutableList.of(depthBinding);
    }

    @Override
    public Accumulator createAccumulator(EngineState context, School school) {
        return new DepthAccumulator();
    }
}
