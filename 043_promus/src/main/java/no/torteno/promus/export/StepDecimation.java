/*
 * Sets up a transform whose task replaces each frame's depth marks with one mark per ping. The
 * mark comes from ping statistics over a step derived from stepLength. createComputation returns
 * the same task.
 */
package no.torteno.promus.export;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.computation.TransformComputation;
import no.torteno.korona.computation.TransformTask;
import no.torteno.korona.data.model.DataSource;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Limits;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterKey;
import no.torteno.tools.parameter.ValueFormat;

public final class StepDecimation extends TransformComputation {

    /**
     * Minimum 1 and default 20. The task divides each ping's sample count by it: 1000 samples
     * gives a step of 50, and a ping with fewer than 20 samples gets no mark.
     */
    final IntParameter stepLength = new IntParameter(
            new ParameterKey("StepLength", "Step length"),
            20,
            ValueFormat.INTEGER,
            Limits.minInt(1),
            "Step length (in samples)");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(nameParameter, inputParameter, stepLength);
    }

    @Override
    public TransformTask createTask(ComputationContext context, DataSource input) {
        return new StepDecimationTask(this, context, input);
    }

    @Override
    public ComputationTask createComputation(ComputationContext context, DataSource input) {
        return createTask(context, input);
    }

}
