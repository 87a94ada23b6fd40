/*
 * Sets up a transform that duplicates chosen channels as extra channels appended after the
 * existing ones. The channel list is read by ChannelCopyTask, which extends the channel set once
 * and copies matching data in every frame. createComputation returns that same task.
 */
package no.torteno.promus.export;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.computation.TransformComputation;
import no.torteno.korona.computation.TransformTask;
import no.torteno.korona.data.model.DataSource;
import no.torteno.tools.parameter.IntListParameter;
import no.torteno.tools.parameter.Limits;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterKey;
import no.torteno.tools.parameter.ValueFormat;

public final class ChannelCopy extends TransformComputation {

    /**
     * Holds one-based channel numbers with a minimum of 1, and is empty by default so nothing is
     * copied. The task drops numbers above the channel count. A number listed twice yields two
     * copies.
     */
    final IntListParameter channelsToCopy = new IntListParameter(
            new ParameterKey("ChannelsToCopy", "Channels to copy"),
            List.of(),
            ValueFormat.INTEGER_LIST,
            Limits.minInt(1),
            "Comma separated list of channels to copy");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(nameParameter, inputParameter, channelsToCopy);
    }

    @Override
    public TransformTask createTask(ComputationContext context, DataSource input) {
        return new ChannelCopyTask(this, context, input);
    }

    @Override
    public ComputationTask createComputation(ComputationContext context, DataSource input) {
        return createTask(context, input);
    }
}
