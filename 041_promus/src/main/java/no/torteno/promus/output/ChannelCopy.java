/*
 * Declares a converting module whose single list parameter names one-based channel numbers to
 * duplicate; the list is empty by default, which adds no channels. newComputation and createJob
 * each build a ChannelCopyComputation. That computation appends one channel-list entry per listed
 * number and copies each listed channel's data to a new channel.
 */
package no.torteno.promus.output;

import java.util.List;

import no.torteno.korona.computation.ComputationEnvironment;
import no.torteno.korona.computation.ConvertingComputation;
import no.torteno.korona.computation.ConvertingModule;
import no.torteno.korona.computation.Job;
import no.torteno.korona.data.model.DataFormat;
import no.torteno.tools.parameter.IntListParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterId;
import no.torteno.tools.parameter.Unit;

/**
 * Copies one or more channels to new channel numbers.
 */
public final class ChannelCopy extends ConvertingModule
{
    /** Channels to copy */
    final IntListParameter channelsToCopy = new IntListParameter(new ParameterId("ChannelsToCopy",
        "Channels to copy"), List.of(), Unit.NONE,
        "Comma separated list of channels to copy");
    
    @Override
    public List<? extends Parameter<?>> getParameters()
    {
        return List.of(nameParameter, enabledParameter, channelsToCopy);
    }

    @Override
    public ConvertingComputation newComputation(ComputationEnvironment env, DataFormat format)
    {
        return new ChannelCopyComputation(this, env, format);
    }

    @Override
    public Job createJob(ComputationEnvironment env, DataFormat format)
    {
        // A listed number outside the source channel list fails when the computation is
        // constructed, because the list is indexed with it.
        return newComputation(env, format);
    }
}
