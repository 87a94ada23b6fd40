/*
 * Declares the settings for smoothing each channel's samples along range with a kernel, and hands
 * them to a BeamKernelRun that does the per-ping work. The run reads the kernel type and width
 * once when it is built, reads the two mask flags on every ping, and needs the transducer config
 * file named by the input dependency.
 */
package no.torteno.prombe.beamkernel;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ComputationRun;
import no.torteno.korona.computation.Job;
import no.torteno.korona.computation.kernel.Kernels;
import no.torteno.korona.data.source.DataContext;
import no.torteno.prombe.setup.PrombeTransducerConfig;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;

/**
 * Convolves data in beam (range) direction with a kernel.
 *
 */
public final class BeamKernelComputation extends Computation {

    /**
     * Choices come from Kernels.TYPES; the chosen name and the width below go together into
     * Kernels.create.
     */
    final ChoiceParameter<String> kernelType = new ChoiceParameter<>(new ParameterName("BeamKernelType", "Beam kernel type"), "gaussian",
            "Convolution kernel type", Kernels.TYPES);

    final FloatValueParameter kernelWidth = new FloatValueParameter(new ParameterName("BeamKernelWidth", "Beam kernel width"), 0.5f, Unit.METRES,
            "Convolution kernel width in beam direction", Validators.atLeast(0f));

    /**
     * When set, the lower bound of the convolved index window moves from the blind zone sample to
     * the bottom sample.
     */
    final BooleanParameter maskPelagic = new BooleanParameter(new ParameterName("MaskPelagic", "Mask pelagic"),
            false, "Exclude samples above bottom");

    /**
     * When set, the upper bound of the window is the bottom sample; otherwise the window has no
     * upper bound.
     */
    final BooleanParameter maskBottom = new BooleanParameter(new ParameterName("MaskBottom", "Mask bottom"),
            true, "Exclude samples below bottom");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(nameParameter, enabledParameter, kernelType, kernelWidth, maskPelagic, maskBottom);
    }

    @Override
    public List<ParameterName> getInputDependencies() {
        return List.of(PrombeTransducerConfig.INFO);
    }

    @Override
    public ComputationRun createRun(ModuleContainer context, DataContext source) {
        return new BeamKernelRun(this, context, source);
    }

    @Override
    public Job createJob(ModuleContainer context, DataContext source) {
        // A job and a run are the same object here, so both entry points build a BeamKernelRun.
        return createRun(context, source);
    }

}
