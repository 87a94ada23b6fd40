/*
 * For each ping, sums the linear values of all samples at or above the Sv threshold across every
 * channel. From the same samples it derives a sample count, an average Sv in dB and an estimated
 * volume. The three results are optionally written as plot values and compared against the
 * optional limits. Numbers of bad pings accumulate in one list across calls, and that list is
 * attached as a single PingExclusion annotation to the last input ping. Deletion strips Channel
 * data from a bad ping at once.
 */
package no.torteno.promus.badpings;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.PingComputation;
import no.torteno.korona.data.model.DataSet;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.channel.samples.Channel;
import no.torteno.korona.data.model.channel.samples.SampleData;
import no.torteno.promus.sector.PingExclusion;
import no.torteno.promus.sector.PromusSectorConfig;

final class PingFilterComputation extends PingComputation {
    private final PingFilter filter;
    private final PromusSectorConfig pingData;
    /**
     * Both factors come from the fixed sector configuration, so they are computed once.
     * rangeFactor is the angular width of one beam, and sinHalfAngle is the sine of half the
     * angular width of one fan.
     */
    private final double rangeFactor;
    private final double sinHalfAngle;
    /**
     * Grows over the whole run and is handed as one list object to the PingExclusion on the final
     * ping.
     */
    private final List<Long> excludedPings = new ArrayList<>();

    PingFilterComputation(
            PingFilter filter, ComputationContext context, DataSet data) {
        super(filter, context, data);
        this.filter = filter;
        pingData
            = requireDataConfig(PromusSectorConfig.class, "Not PROMUS data");
        rangeFactor = pingData.getTotalBeamAngle() / pingData.getBeamCount();
        sinHalfAngle = Math.sin(
            pingData.getTotalFanAngle() / pingData.getFanCount() / 2.0);
    }

    @Override
    protected Ping computeNextPing() {
        Ping d = nextInputPing();
        if (d == null) {
            return null;
        }
        applyThresholds(d);
        // A null peek means d is the last input ping, so the annotation sees every excluded
        // number, including d's own, which applyThresholds has just added.
        if (filter.excludePings.getBooleanValue() && peekInputPing(0) == null) {
            d.addAnnotation(new PingExclusion(d.getPingNumber(), excludedPings));
        }
        return d;
    }

    private void applyThresholds(Ping d) {
        // Comparison and averaging are done in the linear domain. Only the final average is
        // converted back to dB.
        float sv = SampleData.toLinear(filter.svThreshold.getFloatValue());
        double svSum = 0;
        long count = 0;
        double vol = 0;
        for (Channel series : d.getChannels()) {
            if (series == null) {
                continue;
            }
            long count2 = 0;
            float[] inputData = series.getSampleData().getLinearValues();
            for (int i = 0; i < inputData.length; i++) {
                float sv2 = inputData[i];
                if (sv2 >= sv) {
                    svSum += sv2;
                    ++count;
                    // Adds the absolute index n, not the index within the channel's array, to the
                    // shell term. For n = 2 this gives 12 + 6 + 1 = 19 = 27 - 8, and summing
                    // shells 0..N-1 telescopes to N³.
                    long sq2 = i + series.getFirstSampleIndex();
                    // (n + 1)^3 - n^3: shell between sample n and n + 1
                    count2 += sq2 * sq2 * 3 + sq2 * 3 + 1;
                }
            }
            if (count2 > 0) {
                double angle2 = pingData.getChannelAngle(series.getChannelIndex());
                float depth = series.getSampleDistance();
                // Turns the summed shells into cubed distance by multiplying by the sample
                // distance cubed. It then scales by the beam width and 2·sin(channel
                // angle)·sinHalfAngle, and divides by 3, the factor from integrating r² over
                // range.
                double v1 = depth * depth * depth * count2;
                double v2 = 2 * Math.sin(angle2) * sinHalfAngle;
                vol += v1 * rangeFactor * v2 / 3;
            }
        }
        // With no counted samples the average is NaN, and NaN > limit is false, so the average
        // test cannot mark such a ping bad. The volume is 0 then as well.
        float avg = count == 0 ? Float.NaN : SampleData.toDecibels((float) (svSum / count));
        if (filter.writePlotParameters.getBooleanValue()) {
            no.torteno.korona.data.plot.parameters.ping.PlotParameters.values(d)
                .putLong(PingFilter.sampleCount, count)
                .putFloat(PingFilter.averageSv, avg)
                .putFloat(PingFilter.volume, (float) vol);
        }
        // Exceeding any single limit is enough, and every comparison is strict.
        boolean tooBad = count > filter.maxSampleCount.getValue().orElse(
                Integer.MAX_VALUE)
            || avg > filter.maxSvAverage.getValue().orElse(
                Float.POSITIVE_INFINITY)
            || vol > filter.maxVolume.getValue().orElse(
                Float.POSITIVE_INFINITY);
        if (tooBad) {
            if (filter.excludePings.getBooleanValue()) {
                excludedPings.add(d.getPingNumber());
            }
            if (filter.deletePings.getBooleanValue()) {
                // The plot values were already written above, so they still describe the data that
                // is being deleted.
                d.removeData(Channel.class);
            }
        }
    }
}
