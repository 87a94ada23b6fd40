/*
 * Declares the single svVolAvg parameter, with no unit, inside a distribution element;
 * DistributionCalculator computes it.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import java.util.List;

import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.school.parameter.binding.FloatBinding;
import no.torteno.tools.format.NumberFormats;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public final class DistributionGroup extends ComponentGroup {
    /**
     * Formatted with NumberFormats.standard() and read back into svVolAvg.
     */
    private static final ParameterBinding SV_VOL_AVG
            = new ParameterBinding(
            new ParameterName("svVolAvg"), Unit.NONE,
            new FloatBinding<>(
                    v -> v.svVolAvg,
                    (v, l) -> v.svVolAvg = l,
                    NumberFormats.standard()));

    public DistributionGroup() {
        // This group is not top-level, so the value is written as allPings/distribution/svVolAvg.
        super(new ParameterName("distribution"));
    }

    @Override
    public List<ParameterBinding> getFields() {
        return List.of(SV_VOL_AVG);
    }

    @Override
    public Calculator createCalculator(
            EngineSession model, School school) {
        // A fresh calculator is created on every call, because DistributionCalculator holds
        // running sums.
        return new DistributionCalculator();
    }
}
