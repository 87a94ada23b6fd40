/*
 * Declares the single surface parameter in square metres, formatted with
 * NumberFormats.scaled(100.0); SurfaceCalculator computes it.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import java.util.List;

import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.school.parameter.binding.FloatBinding;
import no.torteno.tools.format.NumberFormats;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public final class SurfaceGroup extends ComponentGroup {
    private static final ParameterBinding SURFACE
            = new ParameterBinding(
            new ParameterName("surface"), Unit.SQUARE_METRES,
            new FloatBinding<>(
                    v -> v.surface,
                    (v, l) -> v.surface = l,
                    NumberFormats.scaled(100.0)));

    public SurfaceGroup() {
        // This group is top-level, so surface sits directly inside allPings.
        super(TOP_LEVEL);
    }

    @Override
    public List<ParameterBinding> getFields() {
        return List.of(SURFACE);
    }

    @Override
    public Calculator createCalculator(
            EngineSession model, School school) {
        // A fresh calculator is created on every call, because SurfaceCalculator keeps a pending
        // segment and a running total.
        return new SurfaceCalculator();
    }
}
