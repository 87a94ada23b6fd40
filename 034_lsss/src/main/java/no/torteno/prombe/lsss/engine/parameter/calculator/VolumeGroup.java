/*
 * Declares the single volume parameter in cubic metres, formatted with
 * NumberFormats.scaled(100.0), and supplies a ValueAccumulator as its calculator.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import java.util.List;

import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.school.parameter.binding.FloatBinding;
import no.torteno.tools.format.NumberFormats;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public final class VolumeGroup extends ComponentGroup {
    private static final ParameterBinding VOLUME
            = new ParameterBinding(
            new ParameterName("volume"), Unit.CUBIC_METRES,
            new FloatBinding<>(
                    v -> v.volume,
                    (v, l) -> v.volume = l,
                    NumberFormats.scaled(100.0)));

    public VolumeGroup() {
        // This group is top-level, so volume sits directly inside allPings.
        super(TOP_LEVEL);
    }

    @Override
    public List<ParameterBinding> getFields() {
        return List.of(VOLUME);
    }

    @Override
    public Calculator createCalculator(
            EngineSession model, School school) {
        // Created on each compute call, like the other groups' calculators.
        return new ValueAccumulator();
    }
}
