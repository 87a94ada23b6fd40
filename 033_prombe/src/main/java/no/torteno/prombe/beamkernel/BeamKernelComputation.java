package no.torteno.prombe.beamkernel;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationRun;
import no.torteno.korona.computation.Job;
import no.torteno.korona.computation.kernel.Kernels;
import no.torteno.korona.data.echo.DataSource;
import no.torteno.prombe.setup.PrombeTransducerConfig;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.ChoiceParameter;
import no.torteno.tools.parameter.Constraints;
import no.torteno.tools.parameter.Descriptor;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.Unit;

/**
 * Convolves data in beam (range) direction with a kernel.
 *
 */
public final class BeamKernelComputation extends Computation {

    /**
     * Defaults to gaussian; the allowed names come from Kernels.TYPES.
     */
    final ChoiceParameter<String> kernelType = new ChoiceParameter<>(new Descriptor("BeamKernelType", "Beam kernel type"), "gaussian", Kernels.TYPES,
            "Convolution kernel type");

    /**
     * Width in metres along the beam, passed to Kernels.create with the type.
     */
    final FloatParameter kernelWidth = new FloatParameter(new Descriptor("BeamKernelWidth", "Beam kernel width"), 0.5f, Unit.METERS, Constraints.floatMinimum(0f),
            "Convolution kernel width in beam direction");

    /**
     * When set, samples start at the bottom instead of after the blind zone.
     */
    final BooleanParameter maskPelagic = new BooleanParameter(new Descriptor("MaskPelagic", "Mask pelagic"),
            false, "Exclude samples above bottom");

    /**
     * When set, samples stop at the bottom; otherwise they run to the channel end.
     */
    final BooleanParameter maskBottom = new BooleanParameter(new Descriptor("MaskBottom", "Mask bottom"),
            true, "Exclude samples below bottom");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(nameParameter, enabledParameter, kernelType, kernelWidth, maskPelagic, maskBottom);
    }

    @Override
    public List<Descriptor> getInputDependencies() {
        // The transducer config supplies the blind zone, which BeamKernelRun reads as the first
        // range.
        return List.of(PrombeTransducerConfig.INFO);
    }

    @Override
    public ComputationRun createRun(ComputationContext context, DataSource source) {
        return new BeamKernelRun(this, context, source);
    }

    @Override
    public Job createJob(ComputationContext context, DataSource source) {
        // The job is the run itself.
        return createRun(context, source);
    }

}
