/*
 * Parameter section over aggregate ParamValues that also supplies a fresh Accumulator for each
 * school computation.
 */
package no.torteno.prombe.lsss.engine.report.section;

import java.util.List;

import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.report.model.ParamValues;
import no.torteno.prombe.lsss.engine.report.model.ParameterSection;
import no.torteno.tools.meta.Identifier;

public abstract class AccumulatorSection
extends ParameterSection<ParamValues> {
    /**
     * Package-private, so every subclass lives in this package.
     */
    AccumulatorSection(Identifier key) {
        super(key);
    }

    @Override
    public abstract List<ValueBinding> getBindings();

    /**
     * Called once per school per computation; the returned accumulator holds state for that run
     * only.
     */
    public abstract Accumulator createAccumulator(EngineState context, School school);
}
