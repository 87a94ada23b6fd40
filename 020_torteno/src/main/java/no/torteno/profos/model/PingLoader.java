package no.torteno.profos.model;

import java.io.IOException;
import java.util.logging.Level;

import no.torteno.beam.preprocess.PreprocessorManager;
import no.torteno.tools.InternalException;
import no.torteno.tools.observable.ObservableValue;
import no.torteno.tools.logging.Log;

/**
 * Loads pings and holds the frame buffers of the omni and vertical beams.
 */
public class PingLoader
{
    /**
     * One buffer per beam type, shared by every ping this loader creates. Ping picks a buffer from
     * entry.isOmni.
     */
    private final PreprocessorManager omniBuffer = new PreprocessorManager();
    private final PreprocessorManager verticalBuffer = new PreprocessorManager();
    private final ObservableValue<EchoType> echoType;

    public PingLoader()
    {
        // Defaults to Sv. readPing reads the current value on every call.
        echoType = new ObservableValue<>(EchoType.Sv);
    }

    /**
     * Read the ping of {@code entry} with the current echo type.
     * @throws IOException if the entry cannot be read.
     */
    public Ping readPing(final DataEntry entry) throws IOException
    {
        return entry.readPing(this, echoType.getValue());
    }

    public Ping loadPing(final DataEntry entry)
    {
        try {
            return readPing(entry);
        }
        catch (IOException e) {
            Log.LOGGER.log(Level.WARNING, "Error loading sonar data: " + entry, e);
            // Placeholder values: timestamp -1, NaN speed and heading, and a grid of one row and
            // zero columns, so getColumns works. MissingSample's beam index -1 leaves the entry
            // unknown, so the vertical buffer is used.
            return new Ping(AngleRange.fullCircle, entry, -1, new MissingSample(), null, new ShipPosition(null, Double.NaN, Double.NaN),
                            new SonarImage(new float[1][0], 0.0f), this);
        }
    }

    public PreprocessorManager getOmniBuffer()
    {
        return omniBuffer;
    }

    public PreprocessorManager getVerticalBuffer()
    {
        return verticalBuffer;
    }

    public PreprocessorManager getBuffer(final BeamType beamType)
    {
        //noinspection EnhancedSwitchMigration
        switch (beamType) {
            case OMNI:
                return omniBuffer;
            case VERTICAL:
                return verticalBuffer;
            default:
                // Covers the same two values as PingPair.getPing.
                throw new InternalException(beamType);
        }
    }

    public ObservableValue<EchoType> getEchoType()
    {
        return echoType;
    }
}
