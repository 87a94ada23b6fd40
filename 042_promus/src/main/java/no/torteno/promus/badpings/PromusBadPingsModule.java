/*
 * Flags bad pings by measuring each ping's samples that reach an Sv threshold: their count, their
 * average Sv and an estimated volume. start() reads the beam geometry once from the
 * EchoConfiguration setup component. processNext() then takes each ping, evaluates it and emits
 * it. A flagged ping can have its channel data deleted, and its millisecond time can be collected.
 * When exclusion is on, the collected times are attached as one IndexBlockRecord to the ping for
 * which peekPing() returns null.
 */
package no.torteno.promus.badpings;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import no.torteno.korona.computation.ComputationException;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.plot.parameters.values.PlotParameters;
import no.torteno.korona.data.plot.parameters.values.definitions.PlotParameterDefinition;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.echo.IndexBlockRecord;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.Unit;

public class PromusBadPingsModule extends SimplePingModule {

    private static final ParameterName sampleCountLabel = new ParameterName("promusSampleCount", "Promus: Sample count");
    private static final ParameterName averageSvLabel = new ParameterName("promusAverageSv", "Promus: Sv average");
    private static final ParameterName volumeLabel = new ParameterName("promusVolume", "Promus: Volume");
    /**
     * Given in decibels and converted to linear units for each ping. Samples below it count toward
     * none of the three measures.
     */
    public final FloatValueParameter svThreshold = new FloatValueParameter(new ParameterName("SvThreshold"), -82f, Unit.DECIBELS, "Compute parameters using only samples with at least this Sv value");
    public final BooleanParameter writePlotParameters = new BooleanParameter(new ParameterName("WritePlotParameters"), true, "Write computed parameters as plot parameters");
    public final ParameterGroup badPingThresholds = new ParameterGroup(new ParameterName("BadPingThresholds"), "Thresholds defining bad pings");
    /**
     * An empty Optional means no limit. evaluatePing turns an empty value into Integer.MAX_VALUE
     * or positive infinity, which can never be exceeded.
     */
    public final IntParameter maxSampleCount = new IntParameter(new ParameterName("MaxSampleCount"), Optional.empty(), Unit.COUNT, "Exclude/delete pings with more samples");
    public final FloatParameter maxSvAverage = new FloatParameter(new ParameterName("MaxSvAverage"), Optional.empty(), Unit.DECIBELS, "Exclude/delete pings with larger average Sv");
    public final FloatParameter maxVolume = new FloatParameter(new ParameterName("MaxVolume"), Optional.empty(), Unit.CUBIC_METRES, "Exclude/delete pings with larger volume");
    public final ParameterGroup badPingActions = new ParameterGroup(new ParameterName("BadPingActions"), "Actions for bad pings");
    public final BooleanParameter excludePings = new BooleanParameter(new ParameterName("ExcludePings"), false, "Mark bad pings as excluded");
    public final BooleanParameter deletePings = new BooleanParameter(new ParameterName("DeletePings"), false, "Delete sample data on bad pings");
    /**
     * Set in start(), so start() must run before evaluatePing, which calls getBeamAngle on it.
     */
    private EchoConfiguration con1Datagram;
    /**
     * Horizontal opening angle divided by the sector size, a per-column share. For example, 60
     * over 20 columns gives 3.
     */
    private double sampleScale;
    /**
     * Sine of half the vertical opening angle per row.
     */
    private double sinHalfAngle;
    /**
     * Holds ping times from getTimeMillis, not counters. It is reset only in start(), so it covers
     * every flagged ping of the run.
     */
    private List<Long> excludedPingIds;

    @Override
    protected DataContext addComputedParameters(DataContext context) {
        // These header definitions must match the three values set per ping in evaluatePing, and
        // both sides are guarded by the same flag.
        if (writePlotParameters.getValue()) {
            PlotParameters.forHeader(context)
                    .define(new PlotParameterDefinition(sampleCountLabel, Unit.COUNT, false))
                    .define(new PlotParameterDefinition(averageSvLabel, Unit.DECIBELS, false))
                    .define(new PlotParameterDefinition(volumeLabel, Unit.CUBIC_METRES, false));
        }
        return context;
    }

    @Override
    protected void start() {
        con1Datagram = getDataContext().getSetup().getComponent(EchoConfiguration.class);
        if (con1Datagram == null) {
            throw new ComputationException(this, "No CON1 datagram");
        }
        sampleScale = con1Datagram.getHorizontalOpeningAngle() / con1Datagram.getSectorSize();
        sinHalfAngle = Math.sin(con1Datagram.getVerticalOpeningAngle() / con1Datagram.getRowCount() / 2.0);
        excludedPingIds = new ArrayList<>();
    }

    @Override
    protected void processNext() {
        Ping ping = nextPing();
        // A null ping means none is available, so nothing is evaluated or emitted.
        if (ping == null) {
            return;
        }
        evaluatePing(ping);
        // Attached only to the ping for which peekPing() is null. By then every earlier ping has
        // been evaluated, so the list is complete.
        if (excludePings.getValue() && peekPing() == null) {
            ping.add(new IndexBlockRecord(ping.getTimeMillis(), excludedPingIds));
        }
        emitPing(ping);
    }

    private void evaluatePing(Ping ping) {
        // Sample values are compared in linear units. Sums and the average are therefore linear,
        // and only the average is converted back to decibels.
        float threshold = ChannelData.toLinear(svThreshold.getValue());
        double sumSv = 0;
        long count = 0;
        double volume = 0;
        for (ChannelData beam : ping.getRecords()) {
            // A null entry is a deleted beam. It adds nothing to the count, the Sv sum or the
            // volume.
            if (beam == null) {
                // Skip deleted beams
                continue;
            }
            // Summing (i+1)^3 - i^3 telescopes. Depth indices 0, 1 and 2 give 1 + 7 + 19 = 27 =
            // 3^3, the cube of the outer range in sample units.
            long weightSum = 0;
            float[] samples = beam.getValues();
            for (int sampleIndex = 0; sampleIndex < samples.length; sampleIndex++) {
                float sv = samples[sampleIndex];
                if (sv >= threshold) {
                    sumSv += sv;
                    ++count;
                    // Values start at getFirstSampleIndex, so the array index is shifted to the
                    // absolute depth index before weighting.
                    int depthIndex = sampleIndex + beam.getFirstSampleIndex();
                    // (i+1)^3 - i^3
                    weightSum += 3 * depthIndex * depthIndex + 3 * depthIndex + 1;
                }
            }
            // A beam with no qualifying sample is skipped, which also skips the trigonometry.
            if (weightSum > 0) {
                double angle = con1Datagram.getBeamAngle(beam.getChannel());
                float beamRange = beam.getSampleDistance();
                // With a sample distance of 0.5 and weightSum 27, this gives 0.125 * 27 = 3.375.
                // It is then scaled by the column share, by 2·sin(beam angle)·sinHalfAngle, and by
                // 1/3.
                double volumeFactor = beamRange * beamRange * beamRange * weightSum;
                double beamFactor = 2 * Math.sin(angle) * sinHalfAngle;
                volume += volumeFactor * sampleScale * beamFactor / 3.0;
            }
        }
        // With no qualifying sample the average is NaN. Every comparison with NaN is false, so the
        // Sv limit cannot flag such a ping.
        float avgSv = count == 0 ? Float.NaN : ChannelData.toDecibels((float) (sumSv / count));
        if (writePlotParameters.getValue()) {
            PlotParameters.forPing(ping)
                    .setCount(sampleCountLabel, count)
                    .setValue(averageSvLabel, avgSv)
                    .setValue(volumeLabel, (float) volume);
        }
        // Comparisons are strict, so a value equal to its limit passes. Exceeding any one of the
        // three limits flags the ping.
        boolean deletePing = count > maxSampleCount.getValue().orElse(Integer.MAX_VALUE)
                || avgSv > maxSvAverage.getValue().orElse(Float.POSITIVE_INFINITY)
                || volume > maxVolume.getValue().orElse(Float.POSITIVE_INFINITY);
        if (deletePing) {
            // The two actions are independent. With both off, a flagged ping changes only through
            // its plot parameters.
            if (excludePings.getValue()) {
                excludedPingIds.add(ping.getTimeMillis());
            }
            if (deletePings.getValue()) {
                // All ChannelData records are removed, but the ping itself is still emitted by
                // processNext().
                ping.removeAll(ChannelData.class);
            }
        }
    }

}
