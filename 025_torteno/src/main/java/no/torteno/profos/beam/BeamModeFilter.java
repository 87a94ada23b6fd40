/*
 * Filter module that keeps only pings of one ping mode, chosen by typeToKeep, which defaults to
 * VERTICAL. Both factory methods return a BeamModeFilterComputation, which reads this module's
 * typeToKeep value for each ping it tests.
 */
package no.torteno.profos.beam;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.FilterComputation;
import no.torteno.korona.computation.FilterModule;
import no.torteno.korona.data.model.DataSet;
import no.torteno.sonar.profos.model.PingMode;
import no.torteno.tools.parameters.ChoiceParameter;
import no.torteno.tools.parameters.Name;
import no.torteno.tools.parameters.Parameter;

public final class BeamModeFilter extends FilterModule {
    /**
     * Offers every PingMode value as a choice. The computation reads the value each time it tests
     * a ping rather than caching it.
     */
    public final ChoiceParameter<PingMode> typeToKeep = new ChoiceParameter<>(new Name("TypeToKeep", "Type to keep"),
        PingMode.VERTICAL, PingMode.values());

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // Exposes the inherited active and channel parameters together with the mode choice.
        return List.of(activeParameter, channelsParameter, typeToKeep);
    }

    @Override
    public FilterComputation newComputation(final ComputationContext context, final DataSet destination) {
        return new BeamModeFilterComputation(this, context, destination);
    }

    @Override
    public Computation createComputation(final ComputationContext context, final DataSet destination) {
        return newComputation(context, destination);
    }
}
