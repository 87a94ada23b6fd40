package no.torteno.promus.badpings;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import no.torteno.korona.computation.ComputationException;
import no.torteno.korona.computation.PingProcessor;
import no.torteno.korona.data.model.DataHeader;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.records.beams.Beam;
import no.torteno.korona.data.model.records.beams.SvConverter;
import no.torteno.korona.data.plot.parameters.values.PlotParameters;
import no.torteno.korona.data.plot.parameters.values.definitions.PlotParameterDefinition;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.echo.IndexBlockRecord;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Label;
import no.torteno.tools.parameters.OptionalFloatParameter;
import no.torteno.tools.parameters.OptionalIntParameter;
import no.torteno.tools.parameters.ParameterGroup;
import no.torteno.tools.parameters.Unit;

/**
 * For each ping, computes the sample count, average Sv and volume over samples at or above
 * SvThreshold. A ping that exceeds any maximum that is set is bad; it can be marked excluded, have
 * its beams deleted, or both.
 */
public class PromusBadPingsModule extends PingProcessor {

    private static final Label sampleCountLabel = new Label("promusSampleCount", "Promus: Sample count");
    private static final Label averageSvLabel = new Label("promusAverageSv", "Promus: Sv average");
    private static final Label volumeLabel = new Label("promusVolume", "Promus: Volume");
    public final FloatParameter svThreshold = new FloatParameter(new Label("SvThreshold"), -82f, Unit.DECIBEL, "Compute parameters using only samples with at least this Sv value");
    public final BooleanParameter writePlotParameters = new BooleanParameter(new Label("WritePlotParameters"), true, "Write computed parameters as plot parameters");
    public final ParameterGroup badPingThresholds = new ParameterGroup("Thresholds defining bad pings");
    public final OptionalIntParameter maxSampleCount = new OptionalIntParameter(new Label("MaxSampleCount"), Optional.empty(), Unit.COUNT, "Exclude/delete pings with more samples");
    public final OptionalFloatParameter maxSvAverage = new OptionalFloatParameter(new Label("MaxSvAverage"), Optional.empty(), Unit.DECIBEL, "Exclude/delete pings with larger average Sv");
    public final OptionalFloatParameter maxVolume = new OptionalFloatParameter(new Label("MaxVolume"), Optional.empty(), Unit.VOLUME, "Exclude/delete pings with larger volume");
    public final ParameterGroup badPingActions = new ParameterGroup("Actions for bad pings");
    public final BooleanParameter excludePings = new BooleanParameter(new Label("ExcludePings"), false, "Mark bad pings as excluded");
    public final BooleanParameter deletePings = new BooleanParameter(new Label("DeletePings"), false, "Delete sample data on bad pings");
    private EchoConfiguration con1Datagram;
    private double sampleScale;
    private double sinHalfAngle;
    private List<Long> excludedPingIds;

    /**
     * Definitions are added only when WritePlotParameters is set, matching the values evaluatePing
     * writes under the same flag.
     */
    @Override
    protected DataHeader addComputedParameters(DataHeader datagram) {
        if (writePlotParameters.getValue()) {
            PlotParameters.forHeader(datagram)
                    .define(new PlotParameterDefinition(sampleCountLabel, Unit.COUNT, false))
                    .define(new PlotParameterDefinition(averageSvLabel, Unit.DECIBEL, false))
                    .define(new PlotParameterDefinition(volumeLabel, Unit.VOLUME, false));
        }
        return datagram;
    }

    @Override
    protected void initialize() {
        con1Datagram = (EchoConfiguration) getHeader().find(EchoConfiguration.class);
        if (con1Datagram == null) {
            throw new ComputationException(this, "No CON1 datagram");
        }
        // Angle per sector column. The volume formula multiplies by it once per beam.
        sampleScale = con1Datagram.getHorizontalOpeningAngle() / con1Datagram.getSectorSize();
        // Half the vertical angle of one row. For example, a vertical opening angle of 0.6 with 20
        // rows gives sin(0.015).
        sinHalfAngle = Math.sin(con1Datagram.getVerticalOpeningAngle() / con1Datagram.getRowCount() / 2.0);
        // The list is reset on every initialize, so excluded ids never carry over between runs.
        excludedPingIds = new ArrayList<>();
    }

    @Override
    protected void process() {
        Ping ping = nextPing();
        if (ping == null) {
            return;
        }
        evaluatePing(ping);
        // evaluatePing runs first so the last ping's own id can be in the list. The index record
        // of all excluded ids is attached only to the last ping, when there is no next ping.
        if (excludePings.getValue() && peekNextPing() == null) {
            ping.add(new IndexBlockRecord(ping.getId(), excludedPingIds));
        }
        emit(ping);
    }

    private void evaluatePing(Ping ping) {
        // Samples are compared and summed in the linear domain, so the threshold is converted from
        // dB once per ping.
        float threshold = SvConverter.toLinear(svThreshold.getValue());
        double sumSv = 0;
        long count = 0;
        double volume = 0;
        for (Beam beam : ping.getBeams()) {
            if (beam == null) {
                // Skip deleted beams
                continue;
            }
            long weightSum = 0;
            float[] samples = beam.getData().getValues();
            for (int sampleIndex = 0; sampleIndex < samples.length; sampleIndex++) {
                float sv = samples[sampleIndex];
                if (sv >= threshold) {
                    sumSv += sv;
                    ++count;
                    int depthIndex = sampleIndex + beam.getFirstSampleIndex();
                    // (i+1)^3 - i^3
                    weightSum += 3 * depthIndex * depthIndex + 3 * depthIndex + 1;
                }
            }
            // weightSum adds (i+1)^3 - i^3 for each accepted depth index i, giving the shell
            // volume between i and i+1 sample lengths. For example, i = 2 adds 27 - 8 = 19. Beams
            // with no accepted sample add nothing.
            if (weightSum > 0) {
                double angle = con1Datagram.getBeamAngle(beam.getIndex());
                float beamRange = beam.getSampleLength();
                double volumeFactor = beamRange * beamRange * beamRange * weightSum;
                double beamFactor = 2 * Math.sin(angle) * sinHalfAngle;
                volume += volumeFactor * sampleScale * beamFactor / 3.0;
            }
        }
        // The mean is taken in linear units and then converted to dB. With no accepted samples it
        // is NaN, and NaN never exceeds MaxSvAverage.
        float avgSv = count == 0 ? Float.NaN : SvConverter.toDecibels((float) (sumSv / count));
        if (writePlotParameters.getValue()) {
            PlotParameters.forPing(ping)
                    .setCount(sampleCountLabel, count)
                    .setValue(averageSvLabel, avgSv)
                    .setValue(volumeLabel, (float) volume);
        }
        // Maxima that are not set default to the largest value, so their test never fires.
        // Comparisons are strict, so a value equal to its maximum is not bad.
        boolean deletePing = count > maxSampleCount.getOptional().orElse(Integer.MAX_VALUE)
                || avgSv > maxSvAverage.getOptional().orElse(Float.POSITIVE_INFINITY)
                || volume > maxVolume.getOptional().orElse(Float.POSITIVE_INFINITY);
        if (deletePing) {
            if (excludePings.getValue()) {
                excludedPingIds.add(ping.getId());
            }
            if (deletePings.getValue()) {
                // Only the beams are removed. The ping is still emitted and keeps its plot
                // parameters.
                ping.removeAll(Beam.class);
            }
        }
    }

}
