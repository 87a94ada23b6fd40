/*
 * Declares the single depth-range parameter, in metres, stored in ParameterValues.depthRange and
 * computed by DepthCalculator.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import java.util.List;

import no.torteno.korona.util.ValueFormats;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.school.parameter.binding.RangeBinding;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public final class DepthGroup extends ComponentGroup {
    private static final ParameterBinding DEPTH
            = new ParameterBinding(
            new ParameterName("depth"), Unit.METRES,
            new RangeBinding<>(
                    v -> v.depthRange,
                    (v, l) -> v.depthRange = l,
                    ValueFormats.distance()));

    public DepthGroup() {
        // This group is top-level, so depth is written directly inside allPings with no group
        // element.
        super(TOP_LEVEL);
    }

    @Override
    public List<ParameterBinding> getFields() {
        return List.of(DEPTH);
    }

    @Override
    public Calculator createCalculator(
            EngineSession model, School school) {
        // model and school are not used; the range comes from the per-ping values.
        return new DepthCalculator();
    }
}
