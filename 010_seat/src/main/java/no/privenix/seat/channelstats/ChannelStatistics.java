/*
 * Measures, per channel, how far each ping's noise spectrum departs from the previous one and
 * summarizes those deviations. processRecords sends each record through that channel's
 * SpectrumAligner. The deviation is attached to the ping as a NoiseRecord and also feeds a running
 * maximum and a MedianCollector. reset empties all three maps so one run's state does not leak
 * into the next, and finish logs the maxima and medians.
 */
package no.privenix.seat.channelstats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import no.torteno.korona.computation.ChannelTask;
import no.torteno.korona.data.derived.noise.NoiseRecord;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.Maxima;

public class ChannelStatistics extends ChannelTask {

    /**
     * Each aligner keeps its channel's previous and reference spectra across pings, so there must
     * be exactly one per channel for the whole run.
     */
    private Map<Integer, SpectrumAligner> alignersByChannel = new HashMap<>();
    /**
     * TreeMaps here make finish log channels in ascending order.
     */
    private Map<Integer, Float> maxByChannel = new TreeMap<>();
    private Map<Integer, MedianCollector> collectorsByChannel = new TreeMap<>();

    @Override
    protected void reset() {
        super.reset();
        alignersByChannel.clear();
        maxByChannel.clear();
        collectorsByChannel.clear();
    }

    public Map<Integer, MedianCollector> getCollectorsByChannel() {
        return collectorsByChannel;
    }

    public Map<Integer, Float> getMaxByChannel() {
        return maxByChannel;
    }

    private void accumulateRecords(Ping ping) {

        // For each channel record the deviation from the previous record is stored
        // on the dataset and collected for the max and median statistics.
        for (ChannelData channelData : (List<ChannelData>) (List) ping.getRecords()) {
            int chnIdx = channelData.getChannel();
            SpectrumAligner aligner = alignersByChannel.computeIfAbsent(chnIdx, (k) -> new SpectrumAligner(10f));
            float deviation = aligner.alignSpectrum(channelData);
            ping.addItem(new NoiseRecord(ping.getTime(), (short)channelData.getChannel(), channelData.getNoiseLevel(), deviation));

            maxByChannel.merge(chnIdx, deviation, Maxima::max);
            // The baseline is taken from the noise level of the first record seen for the channel
            // and is never updated afterwards.
            collectorsByChannel.computeIfAbsent(chnIdx, (k) -> new MedianCollector(channelData.getNoiseLevel())).addSample(
                    deviation);
        }

    }

    @Override
    protected void finish() {
        super.finish();
        no.torteno.tools.logging.Log.LOGGER.info("Max values:");
        for (Map.Entry<Integer, Float> e : maxByChannel.entrySet()) {
            no.torteno.tools.logging.Log.LOGGER.info(" Channel " + e.getKey() + ": " + e.getValue());
        }
        no.torteno.tools.logging.Log.LOGGER.info("Median values:");
        for (Map.Entry<Integer, MedianCollector> e : collectorsByChannel.entrySet()) {
            no.torteno.tools.logging.Log.LOGGER.info(" Channel " + e.getKey() + ": " + e.getValue().median());
        }
    }

    protected void processRecords(final Ping ping) {
        this.accumulateRecords(ping);
    }
}
