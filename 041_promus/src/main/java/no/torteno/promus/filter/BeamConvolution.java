/*
 * Declares a computation module that convolves each beam, set up by two parameters: a kernel type
 * chosen from ConvolutionKernels.TYPES, and a kernel width in meters that must be greater than
 * zero. It requires the transducer information, and both newComputation and createJob return a
 * fresh BeamConvolutionComputation. That computation reads the parameter values once, in its
 * constructor.
 */
package no.torteno.promus.filter;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationEnvironment;
import no.torteno.korona.computation.ComputationModule;
import no.torteno.korona.computation.Job;
import no.torteno.korona.computation.convolution.ConvolutionKernels;
import no.torteno.korona.data.model.DataFormat;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.tools.parameter.ChoiceParameter;
import no.torteno.tools.parameter.Constraints;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterId;
import no.torteno.tools.parameter.Unit;

/**
 * Performs a convolution of each beam with a kernel of the selected
 * {@link #kernelType type} (gaussian by default) and
 * {@link #kernelWidth width}.
 */
public final class BeamConvolution extends ComputationModule
{
    /** The type of convolution kernel */
    public final ChoiceParameter<String> kernelType = new ChoiceParameter<>(new ParameterId(
        "BeamKernelType", "Beam kernel type"), "gaussian",
        ConvolutionKernels.TYPES, "Convolution kernel type");
    
    /** Width of convolution kernel in beam direction */
    public final FloatParameter kernelWidth = new FloatParameter(new ParameterId(
        "BeamKernelWidth", "Beam kernel width"), .5f, Unit.METERS,
        Constraints.greaterThan(0F),
        "Convolution kernel width in beam direction");

    @Override
    public List<? extends Parameter<?>> getParameters()
    {
        // The base module's name and enabled parameters come first, followed by the two kernel
        // settings.
        return List.of(nameParameter, enabledParameter, kernelType, kernelWidth);
    }

    @Override
    public List<ParameterId> getRequirements()
    {
        // The computation resolves this requirement to a path and reads the blind zone from the
        // transducer configuration file found there.
        return List.of(PromusTransducerSetup.transducerInfo);
    }
    
    @Override
    public Computation newComputation(ComputationEnvironment env, DataFormat format)
    {
        return new BeamConvolutionComputation(this, env, format);
    }

    @Override
    public Job createJob(ComputationEnvironment env, DataFormat format)
    {
        // Each job builds a new computation, so parameter values are captured when the job is
        // created.
        return newComputation(env, format);
    }
}
