/*
 * Top-level section holding the single volume binding, so its element sits directly under
 * allPings. It reads and writes ParamValues.volume in cubic metres with its own number format. Its
 * accumulator is VolumeAccumulator.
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

public class VolumeSection
extends AccumulatorSection {
    /**
     * Reads and writes ParamValues.volume through a FloatCodec, boxing the primitive on the way
     * out.
     */
    private static final ValueBinding volumeBinding = new ValueBinding(new Identifier("volume"), Unit.CUBIC_METERS, new FloatCodec<ParamValues>(vs -> Float.valueOf(vs.volume), (vs, m) -> {
        vs.volume = m.floatValue();
    }, NumberFormats.create(100.0)));

    public VolumeSection() {
        super(TOP_LEVEL);
    }

    @Override
    public List<ValueBinding> getBindings() {
        return ImmutableList.of(volumeBinding);
    }

    @Override
    public Accumulator createAccumulator(EngineState context, School school) {
        return new VolumeAccumulator();
    }
}
