// Stand-in for the processing engine's ping helpers: sizes, ranges and heading of a ping's channels.
package no.torteno.korona.data.util;

import java.util.OptionalDouble;
import java.util.stream.IntStream;

import no.torteno.korona.data.datagram.Pin0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.math.geometry.Vector3;

/**
 * A ping's channels are the beams of a multibeam sonar: a grid of columns (beams) by rows (samples).
 */
public final class PingUtils {

    private PingUtils() {
    }

    /** The most samples any channel has. */
    public static int getMaxSampleCount(Ping ping) {
        return ping.getRecords().stream().mapToInt(ChannelData::getSampleCount).max().orElse(0);
    }

    /** The samples from the grid's first column to the farthest last sample of the ping's channels. */
    public static int getRowCount(Ping ping) {
        int first = getColumnCount(ping);
        return ping.getRecords().stream().mapToInt(c -> c.getFirstSampleIndex() + c.getSampleCount() - first).max()
                .orElse(0);
    }

    /** The lowest first sample index among the ping's channels: the first column of its sample grid. */
    public static int getColumnCount(Ping ping) {
        return ping.getRecords().stream().mapToInt(ChannelData::getFirstSampleIndex).min().orElse(0);
    }

    /** The lowest first sample index among the ping's channels. */
    public static int getStartSample(Ping ping) {
        return getColumnCount(ping);
    }

    /** After the last sample of the ping's channels: the highest first sample index plus sample count. */
    public static int getEndSample(Ping ping) {
        return ping.getRecords().stream().mapToInt(c -> c.getFirstSampleIndex() + c.getSampleCount()).max()
                .orElse(0);
    }

    public static int getBeamCount(Ping ping) {
        return ping.getRecords().size();
    }

    /** The vessel's heading (PIN0), when the ping has one. */
    public static OptionalDouble getAverageHeading(Ping ping) {
        Pin0Datagram pin0 = ping.get(Pin0Datagram.class);
        return pin0 == null ? OptionalDouble.empty() : OptionalDouble.of(pin0.heading);
    }

    /** The heading in degrees, 0 without one. */
    public static float getAngle(Ping ping) {
        return (float) getAverageHeading(ping).orElse(0);
    }

    public static boolean hasRange(Ping ping) {
        return !ping.getRecords().isEmpty();
    }

    public static float getFirstSampleRange(Ping ping) {
        return (float) ping.getRecords().stream().mapToDouble(ChannelData::getStartDepth).min().orElse(0);
    }

    public static float getLastSampleRange(Ping ping) {
        return (float) ping.getRecords().stream().mapToDouble(ChannelData::getMaxRange).max().orElse(0);
    }

    public static float getRange(Ping ping) {
        return getLastSampleRange(ping);
    }

    public static float getMaxRange(Ping ping) {
        return getLastSampleRange(ping);
    }

    /** The lowest Sv (dB) among the ping's samples above zero; -100 when it has none. */
    public static float getThreshold(Ping ping) {
        double lowest = ping.getRecords().stream().flatMap(data -> {
            float[] values = data.getValues();
            return IntStream.range(0, values.length).mapToObj(i -> values[i]);
        }).filter(v -> v > 0).mapToDouble(ChannelData::toDecibels).min().orElse(-100);
        return (float) lowest;
    }

    /** Where the transducer is: its depth below the surface, on the z axis pointing up. */
    public static Vector3 getOrigin(Ping ping) {
        ChannelData first = ping.getFirstChannelData();
        return new Vector3(0, 0, first == null ? 0 : -first.getTransducerDepth());
    }
}
