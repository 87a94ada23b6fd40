// Stand-in for the processing engine's channel computation: a module that changes the channels of the data.
package no.torteno.korona.computation;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * At the start the module changes the setup the later modules see; for each ping it copies what it keeps (and what it
 * adds) into a new ping, which it hands on in place of the input ping.
 */
public abstract class ChannelComputation extends SimplePingModule {
    /** The engine's channel settings of the stage: all channels, or only the last channelCount of them. */
    public final BooleanParameter allChannels = new BooleanParameter(new ParameterName("AllChannels"), true,
            "Work on all channels");
    public final IntParameter channelCount = new IntParameter(new ParameterName("ChannelCount"), 0, Unit.COUNT,
            "The number of channels to work on when not all");

    protected abstract Setup processHeader(Setup header);

    protected abstract void copyChannelData(Ping in, Ping out);

    @Override
    protected void start() {
        ModuleContainer container = getModuleContainer();
        Setup setup = processHeader(container.getDataContext().getSetup());
        container.setCurrentFile(container.getCurrentFile(),
                new DataContext(setup, container.getDataContext().getCategories()));
    }

    @Override
    protected void processNext() {
        Ping in = nextPing();
        if (in != null) {
            Ping out = new Ping(in.getTime());
            out.setPingNumber(in.getPingNumber());
            out.setPosition(in.getPosition());
            out.setDistance(in.getDistance());
            copyChannelData(in, out);
            emitPing(out);
        }
    }
}
