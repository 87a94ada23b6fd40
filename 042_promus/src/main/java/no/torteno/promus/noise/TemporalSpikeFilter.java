/*
 * Removes spikes along the time axis, filtering a ping only once both the ping before it and the
 * ping after it are known. processNext reads pings into pendingPings until the oldest pending ping
 * is no longer currentPing, so each emitted ping has had its successor read; at end of input the
 * remaining pings are emitted one per call. A cancel returns without emitting.
 */
package no.torteno.promus.noise;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public class TemporalSpikeFilter
        extends SimplePingModule {

    private Ping previousPing;
    private Ping currentPing;

    /**
     * Pings waiting to be emitted, since a ping is filtered only once the next
     * ping has been read.
     */
    private final List<Ping> pendingPings = new ArrayList<>();

    public final FloatValueParameter spikeThreshold
            = new FloatValueParameter(new ParameterName("SpikeThreshold"),
                    -38.0f,
                    Unit.DECIBELS,
                    "The sample to be removed must have a value higher than this value");
    public final FloatValueParameter spikeHeight
            = new FloatValueParameter(new ParameterName("SpikeHeight"),
                    5.0f,
                    Unit.DECIBELS,
                    "The value before and after the current sample (in time) "
                    + "must be this much less than the peak value");

    protected void processNext() {
        // Trace: the first call reads p1 and p2 and emits p1; the next call reads p3, filters p2
        // against p1 and p3, and emits p2. The first and last pings are therefore never filtered.
        while (pendingPings.isEmpty() || pendingPings.get(0).equals(currentPing)) {
            if (getMonitor().isCancelled()) {
                return;
            }
            Ping ping = nextPing();
            if (ping == null) {
                break;
            }
            // Filtering runs before previousPing and currentPing advance, so the new ping serves
            // as the after neighbour of currentPing.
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
        if (previousPing == null || currentPing == null) {
            return;
        }
        for (ChannelData channel : currentPing.getRecords()) {
            if (channel == null) {
                continue;
            }
            int channelId = channel.getChannel();
            ChannelData previousChannel = previousPing.getChannel(channelId);
            if (previousChannel == null) {
                continue;
            }
            ChannelData nextChannel = ping.getChannel(channelId);
            if (nextChannel == null) {
                continue;
            }

            short[] samples = channel.getSamples();
            float[] values = channel.getDecibelValues();
            float[] previousValues = previousChannel.getDecibelValues();
            float[] nextValues = nextChannel.getDecibelValues();

            int index = 0;
            for (float v : values) {
                if (v > spikeThreshold.getFloat()) {
                    // we found a possible spike, check before and after along the time axis
                    float depth = channel.getRangeAt(index);
                    // The sample's range is mapped to an index in each neighbour, since neighbours
                    // are matched by range rather than by sample index.
                    int previousIndex = previousChannel.getSampleIndex(depth);
                    int nextIndex = nextChannel.getSampleIndex(depth);
                    // Removal needs both neighbour indices in range and both values strictly below
                    // v minus SpikeHeight; with v = -30 and height 5, neighbours -40 and -37
                    // remove it, but -34 after it keeps it.
                    if ((previousIndex >= 0 && previousIndex < previousValues.length
                            && nextIndex >= 0 && nextIndex < nextValues.length
                            && previousValues[previousIndex] < v
                            - spikeHeight.getFloat()
                            && nextValues[nextIndex] < v
                            - spikeHeight.getFloat())) {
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
