// Stand-in for the processing engine's phantom data source: a synthetic source whose pings a subclass computes.
package no.torteno.korona.data.source.phantom;

import java.awt.geom.Point2D;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.grid.DataSize;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.Setup;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.display.DisplayPoint;
import no.torteno.tools.display.DisplayPoints;

import org.jetbrains.annotations.Nullable;

/**
 * Ping i lies at time i ms and has one channel per level (the level is the channel's frequency in Hz) of
 * {@link #getSampleCount} samples {@link #getSampleDistance} metres apart from the transducer, filled by
 * {@link #fillEchoes}; then {@link #emitCorrectedValues} may add items such as the bottom.
 */
public abstract class PhantomDataSource {
    /** Where the vessel is at ping 0 (longitude, latitude). */
    protected static final GeoPoint ORIGIN = new GeoPoint(5.0, 60.0);

    protected final String displayStyle = "phantom";
    @Nullable private Setup dataSetInfo;

    /** What the source tells of its data: its layout and components. */
    protected abstract Setup buildResult();

    protected abstract float[] getLevels();

    protected abstract void fillEchoes(ChannelData echoes, Ping ping);

    /** The signal the source puts at a depth index of a ping; NaN unless a subclass gives one. */
    protected float computeSignal(Ping ping, int depthIndex) {
        return Float.NaN;
    }

    protected void emitCorrectedValues(Ping ping, Ping output) {
    }

    /** Where the ping is drawn in the engine's track view: at the ping number. */
    protected DisplayPoint computeDisplayPoint(long index) {
        return DisplayPoints.create(displayStyle, new Point2D.Double(index, 0));
    }

    /** Sets an option given as key=value on the command line; the base knows none. */
    protected void setOption(String key, String value) {
        throw new IllegalArgumentException("Unknown option " + key + "=" + value);
    }

    /** Sets each key=value option in turn. */
    public void setOptions(List<String> options) {
        for (String option : options) {
            int eq = option.indexOf('=');
            setOption(option.substring(0, eq), option.substring(eq + 1));
        }
    }

    /** The distance the vessel has sailed at a ping, in nautical miles: 10 knots since ping 0. */
    public double getVesselDistance(long index) {
        return 10.0 * (getTimestamp(index) - getTimestamp(0)) / 3_600_000;
    }

    /** Where the vessel is at a ping: ORIGIN unless a subclass moves it. */
    public GeoPoint getGeographicalPosition(long index) {
        return ORIGIN;
    }

    /** The time of a ping in epoch milliseconds. */
    public long getTimestamp(long index) {
        return index;
    }

    /** The transducer's depth below the surface at a channel of a ping, in metres: 0. */
    protected float getOffset(Ping sample, int channel) {
        return 0;
    }

    public int getSampleCount() {
        return 500;
    }

    public float getSampleDistance() {
        return 0.25f;
    }

    public DataSize getLayout() {
        return PhantomLayouts.createLayout(this);
    }

    public Setup getDataSetInfo() {
        if (dataSetInfo == null) {
            dataSetInfo = buildResult();
        }
        return dataSetInfo;
    }

    public Ping getPing(long index) {
        Ping ping = new Ping(Instant.ofEpochMilli(getTimestamp(index)));
        ping.setPingNumber((int) index);
        ping.setPosition(getGeographicalPosition(index));
        float[] levels = getLevels();
        for (int channel = 1; channel <= levels.length; channel++) {
            ChannelData echoes = new ChannelData(channel, levels[channel - 1], 0, getSampleDistance(),
                    new float[getSampleCount()]);
            fillEchoes(echoes, ping);
            ping.addChannel(echoes);
        }
        emitCorrectedValues(ping, ping);
        return ping;
    }

    /** The first count pings. */
    public List<Ping> getPings(int count) {
        List<Ping> pings = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            pings.add(getPing(i));
        }
        return pings;
    }
}
