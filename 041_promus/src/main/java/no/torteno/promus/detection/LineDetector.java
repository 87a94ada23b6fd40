/*
 * Configures line detection and creates a LineDetectorTask for each run; the task reads both
 * parameters while scanning each frame, so changes apply without creating a new task.
 */
package no.torteno.promus.detection;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.data.model.DataInput;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterName;
import no.torteno.tools.parameter.Unit;

public final class LineDetector extends Computation {

    /**
     * Samples at or above this level count as part of a line.
     */
    public final FloatParameter threshold = new FloatParameter(new ParameterName("Threshold", "Threshold"), -70f, Unit.LEVEL, "The threshold level");
    /**
     * A run must span at least this many samples, counted from its first sample to the first
     * sample below the threshold.
     */
    public final IntParameter minLineLength = new IntParameter(new ParameterName("MinLineLength", "Min line length"), 20, Unit.COUNT, "Line length in samples");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(mainParameter, extraParameter, threshold, minLineLength);
    }

    @Override
    public ComputationTask createTask(ComputationContext context, DataInput input) {
        return new LineDetectorTask(this, context, input);
    }

}
