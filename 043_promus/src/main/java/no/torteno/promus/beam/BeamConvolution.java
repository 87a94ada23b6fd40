/*
 * Sets up a frame computation that smooths the Sv values of each ping with a convolution kernel,
 * and hands the per-frame work to BeamConvolutionTask. The kernel type and width are user
 * parameters. getRequiredInputs declares that a transducer configuration file must be supplied,
 * because the task reads the beam width from it. createComputation just delegates to createTask,
 * so both entry points give the same task type.
 */
package no.torteno.promus.beam;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.computation.FrameComputation;
import no.torteno.korona.computation.FrameTask;
import no.torteno.korona.computation.convolution.Kernels;
import no.torteno.korona.data.model.DataSource;
import no.torteno.promus.korona.config.PromusFiles;
import no.torteno.tools.parameter.ChoiceParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Limits;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterKey;
import no.torteno.tools.parameter.ValueFormat;

public final class BeamConvolution extends FrameComputation {

    /**
     * The choices come from Kernels.TYPES and the default is "gaussian". The value is read only
     * when a task is constructed, so a later change affects only tasks created afterwards.
     */
    public final ChoiceParameter<String> kernelType = new ChoiceParameter<>(
            new ParameterKey("BeamKernelType", "Beam kernel type"),
            "gaussian",
            Kernels.TYPES,
            "Convolution kernel type"
    );
    /**
     * Passed with the kernel type to Kernels.create. The limit keeps it at 0 or above, and the
     * default is 0.5.
     */
    public final FloatParameter kernelWidth = new FloatParameter(
            new ParameterKey("BeamKernelWidth", "Beam kernel width"),
            0.5f,
            ValueFormat.DECIMAL,
            Limits.minFloat(0f),
            "Convolution kernel width in beam direction"
    );

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(nameParameter, inputParameter, kernelType, kernelWidth);
    }

    @Override
    public List<ParameterKey> getRequiredInputs() {
        // BeamConvolutionTask resolves this key with getInputPath in its constructor and reads the
        // beam width from that XML file.
        return List.of(PromusFiles.TRANSDUCER_CONFIG);
    }

    @Override
    public FrameTask createTask(ComputationContext context, DataSource input) {
        return new BeamConvolutionTask(this, context, input);
    }

    @Override
    public ComputationTask createComputation(ComputationContext context, DataSource input) {
        return createTask(context, input);
    }
}
