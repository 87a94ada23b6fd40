/*
 * Section named distribution holding the average Sv of a school, written in Sv units with the
 * default number format. It supplies a DistributionAccumulator per school.
 */
package no.torteno.prombe.lsss.engine.report.section;

import com.google.common.collect.ImmutableList;

import java.util.List;

import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.report.model.ParamValues;
import no.torteno.prombe.lsss.engine.schools.parameters.codec.FloatCodec;
import no.torteno.tools.format.NumberFormats;
import no.torteno.tools.meta.Identifier;
import no.torteno.tools.meta.Unit;

public class DistributionSection
extends AccumulatorSection {
    /**
     * Reads and writes ParamValues.svVolAvg, boxing it as a Float for the codec.
     */
    private static final ValueBinding svVolAvgBinding = new ValueBinding(new Identifier("svVolAvg"), Unit.SV, new FloatCodec<ParamValues>(vs -> Float.valueOf(vs.svVolAvg), (vs, m) -> {
        vs.svVolAvg = m.floatValue();
    }, NumberFormats.create()));

    public DistributionSection() {
        super(new Identifier("distribution"));
    }

    @Override
    public List<ValueBinding> getBindings() {
        return ImmutableList.of(svVolAvgBinding);
    }

    @Override
    public Accumulator createAccumulator(EngineState context, School school) {
        return new DistributionAccumulator();
    }
}
