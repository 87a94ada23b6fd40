package no.torteno.promus.noise;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.BufferedPingComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.model.beam.BeamCell;
import no.torteno.korona.data.ping.model.beam.BeamData;
import no.torteno.tools.properties.FloatProperty;
import no.torteno.tools.properties.PropertyName;
import no.torteno.tools.properties.Unit;

/**
 * Removes a sample above spikeThreshold when the samples at the same range in the previous and
 * next ping of that channel are both more than spikeHeight lower. Each ping is held back until its
 * successor is read, and the first and last pings are never filtered.
 */
public class TemporalSpikeFilter
        extends BufferedPingComputation {

    private Ping previousPing;
    private Ping currentPing;

    /**
     * Pings waiting to be emitted, since a ping is filtered only once the next
     * ping has been read.
     */
    private final List<Ping> pendingPings = new ArrayList<>();

    public final FloatProperty spikeThreshold
            = new FloatProperty(new PropertyName("SpikeThreshold"),
                    -38.0f,
                    Unit.DECIBEL,
                    "The sample to be removed must have a value higher than this value");
    public final FloatProperty spikeHeight
            = new FloatProperty(new PropertyName("SpikeHeight"),
                    5.0f,
                    Unit.DECIBEL,
                    "The value before and after the current sample (in time) "
                    + "must be this much less than the peak value");

    protected void processNext() {
        // Reads until the queue head is no longer the current ping, meaning a later ping has been
        // read and the head was filtered against it. At the end of input the head is emitted as it
        // is.
        while (pendingPings.isEmpty() || pendingPings.get(0).equals(currentPing)) {
            // On cancel, nothing is emitted for this call.
            if (getMonitor().isCancelled()) {
                return;
            }
            Ping ping = nextPing();
            if (ping == null) {
                break;
            }
            removeTemporalSpikes(ping);
            previousPing = currentPing;
            currentPing = ping;
            pendingPings.add(ping);
        }
        if (!pendingPings.isEmpty()) {
            emitPing(pendingPings.remove(0));
        }
    }

    private void removeTemporalSpikes(Ping ping) {
        // Filters currentPing, using previousPing and the newly read ping as its neighbours in
        // time, so two earlier pings are needed.
        if (previousPing == null || currentPing == null) {
            return;
        }
        for (BeamCell cell : currentPing.getCells()) {
            if (cell == null) {
                continue;
            }
            BeamData channel = cell.getBeamData();
            int channelId = channel.getChannel();
            BeamData previousChannel = previousPing.findChannel(channelId);
            if (previousChannel == null) {
                continue;
            }
            BeamData nextChannel = ping.findChannel(channelId);
            if (nextChannel == null) {
                continue;
            }

            short[] samples = channel.getSamples();
            float[] values = channel.getDecibelValues();
            float[] previousValues = previousChannel.getDecibelValues();
            float[] nextValues = nextChannel.getDecibelValues();

            int index = 0;
            for (float v : values) {
                if (v > spikeThreshold.floatValue()) {
                    // we found a possible spike, check before and after along the time axis
                    float depth = channel.getSampleRange(index);
                    int previousIndex = previousChannel.getSampleIndex(depth);
                    int nextIndex = nextChannel.getSampleIndex(depth);
                    if ((previousIndex >= 0 && previousIndex < previousValues.length
                            && nextIndex >= 0 && nextIndex < nextValues.length
                            && previousValues[previousIndex] < v
                            - spikeHeight.floatValue()
                            && nextValues[nextIndex] < v
                            - spikeHeight.floatValue())) {
                        samples[index] = -20000;
                    }
                }
                index++;
            }
            channel.setSamples(samples);
        }
    }

    @Override
    protected void reset() {
        super.reset();
        previousPing = null;
        currentPing = null;
        pendingPings.clear();
    }
}
