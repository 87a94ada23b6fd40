// Stand-in for the processing engine's detection module: a computation that finds something in each ping, such as the bottom.
package no.torteno.korona.computation;

import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.TextParameter;

public abstract class DetectionModule extends Computation {
    /** The channels the detection is for, such as "1-4,7"; empty for all. */
    public final TextParameter channelSelection = new TextParameter(new ParameterName("ChannelSelection", "Channels"), "",
            "Channels to detect in; empty for all");
    public final BooleanParameter enabled = enabledParameter;

    public abstract DetectionComputation createComputation(ModuleContainer context, DataContext data);

    public abstract ComputationRun createDefault(ModuleContainer context, DataContext data);

    @Override
    public ComputationRun createRun(ModuleContainer context, DataContext source) {
        return createDefault(context, source);
    }
}
