package no.torteno.profos.model;

import java.time.Instant;

import no.torteno.beam.preprocess.PreprocessorManager;
import no.torteno.profos.data.model.Sector;
import no.torteno.tools.MathUtils;

import org.jetbrains.annotations.Nullable;

/**
 * One single ping with related settings
 */
public class Ping
{
    private final AngleRange angleRange;
    private final DataEntry entry;
    private final long timestamp;
    private final SampleData sample;
    @Nullable
    private final TargetInfo target;
    private final ShipPosition position;
    private final SonarImage frame;

    public Ping(final AngleRange angleRange, final DataEntry entry, final long timestamp, final SampleData sample,
                @Nullable final TargetInfo target, final ShipPosition position, final SonarImage frameData,
                final PingLoader loader)
    {
        this.angleRange = angleRange;
        this.entry = entry;
        this.timestamp = timestamp;
        this.sample = sample;
        this.target = target;
        this.position = position;
        this.frame = frameData;
        // Side effect: this sets the entry's beam index, which decides isOmni.
        // PingCache.findNeighbor relies on it to learn beam types.
        entry.setBeamIndex(sample.getBeamIndex());
        // Must follow setBeamIndex, because isOmni picks the buffer.
        final PreprocessorManager buffer = entry.isOmni() ? loader.getOmniBuffer() : loader.getVerticalBuffer();
        // Runs last so createRun receives a Ping whose fields are all set.
        frame.setFrame(buffer.createRun(this));
    }

    @Override
    public String toString()
    {
        return entry.toString();
    }

    public AngleRange getAngleRange()
    {
        return angleRange;
    }

    public DataEntry getEntry()
    {
        return entry;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    /** The time in ticks of 1e-7 seconds since 1970 (the timestamp is in milliseconds). */
    public long getTicks()
    {
        return timestamp * 10_000;
    }

    public long getSeconds()
    {
        // The timestamp is in milliseconds, as getInstant shows. Failed loads use -1.
        return MathUtils.toSeconds(timestamp);
    }

    public Instant getInstant()
    {
        return Instant.ofEpochMilli(timestamp);
    }

    public float getFrameWidth()
    {
        return frame.getWidthMeters();
    }

    public SampleData getSample()
    {
        return sample;
    }

    /**
     * The sector of the sample data: its beam index is the sector type, the angle offset its heading, the gain its
     * tilt, the depth the sound speed and the temperature the frequency.
     */
    public Sector sector()
    {
        return new Sector(sample.getBeamIndex(), sample.getAngleOffset(), sample.getGain(), sample.getDepth(),
                sample.getTemperature());
    }

    @Nullable
    public TargetInfo getTarget()
    {
        return target;
    }

    public ShipPosition getPosition()
    {
        return position;
    }

    public SonarImage getFrame()
    {
        return frame;
    }

    /**
     * Bearing relative to ship: 90 minus the ship heading.
     */
    public double getRelativeBearing()
    {
        // Not normalised. For example, heading 30 gives 60, and heading 120 gives -30. A NaN
        // heading from a failed load gives NaN.
        return 90 - getPosition().getHeading();
    }

    /**
     * Relative bearing plus the angle offset of the sample.
     */
    public double getBearing()
    {
        return getRelativeBearing() + getSample().getAngleOffset();
    }

    /**
     * Bearing for omni pings, zero for vertical pings.
     */
    public double getOmniBearing()
    {
        return entry.isOmni() ? getBearing() : 0;
    }
}
