/*
 * Sets up a frame computation whose task adds every frame's total sample count to the sampleCount
 * parameter. The parameter therefore serves as the running counter. createComputation returns the
 * same task.
 */
package no.torteno.promus.export;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.computation.FrameComputation;
import no.torteno.korona.computation.FrameTask;
import no.torteno.korona.data.model.DataSource;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterKey;
import no.torteno.tools.parameter.ValueFormat;

public final class SampleCounter extends FrameComputation {

    /**
     * Starts at 0 and grows by each frame's samples. Nothing shown resets it, so a second run adds
     * to the earlier total.
     */
    public final IntParameter sampleCount = new IntParameter(
            new ParameterKey("SampleCount", "Sample count"),
            0,
            ValueFormat.INTEGER,
            "File Sample Count");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(nameParameter, inputParameter, sampleCount);
    }

    @Override
    public FrameTask createTask(ComputationContext context, DataSource input) {
        return new SampleCounterTask(this, context, input);
    }

    @Override
    public ComputationTask createComputation(ComputationContext context, DataSource input) {
        return createTask(context, input);
    }

}
