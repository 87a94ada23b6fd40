package no.torteno.profos.model;

import java.io.IOException;
import java.util.logging.Level;

import no.torteno.modules.profos.model.frame.ChannelBuffer;
import no.torteno.tools.UnhandledValueException;
import no.torteno.tools.events.ValueHolder;
import no.torteno.tools.logging.AppLogging;

/**
 * Loads pings and holds the frame buffers of the omni and vertical beams.
 */
public class PingLoader
{
    /**
     * One buffer per beam type, shared by every ping this loader creates. Ping picks a buffer from
     * entry.isOmni.
     */
    private final ChannelBuffer omniBuffer = new ChannelBuffer();
    private final ChannelBuffer verticalBuffer = new ChannelBuffer();
    private final ValueHolder<EchoType> echoType;

    public PingLoader()
    {
        // Defaults to Sv. readPing reads the current value on every call.
        echoType = new ValueHolder<>(EchoType.Sv);
    }

    /**
     * Read the ping of {@code entry} with the current echo type.
     * @throws IOException if the entry cannot be read.
     */
    public Ping readPing(final DataEntry entry) throws IOException
    {
        return entry.readPing(this, echoType.get());
    }

    public Ping loadPing(final DataEntry entry)
    {
        try {
            return readPing(entry);
        }
        catch (IOException e) {
            AppLogging.logger.log(Level.WARNING, "Error loading sonar data: " + entry, e);
            // Placeholder values: timestamp -1, NaN speed and heading, and a grid of one row and
            // zero columns, so getColumns works. MissingSample's beam index -1 leaves the entry
            // unknown, so the vertical buffer is used.
            return new Ping(AngleRange.fullCircle, entry, -1, new MissingSample(), null, new ShipPosition(null, Double.NaN, Double.NaN),
                            new SonarImage(new float[1][0], 0.0f), this);
        }
    }

    public ChannelBuffer getOmniBuffer()
    {
        return omniBuffer;
    }

    public ChannelBuffer getVerticalBuffer()
    {
        return verticalBuffer;
    }

    public ChannelBuffer getBuffer(final BeamType beamType)
    {
        //noinspection EnhancedSwitchMigration
        switch (beamType) {
            case OMNI:
                return omniBuffer;
            case VERTICAL:
                return verticalBuffer;
            default:
                // Covers the same two values as PingPair.getPing.
                throw new UnhandledValueException(beamType);
        }
    }

    public ValueHolder<EchoType> getEchoType()
    {
        return echoType;
    }
}
