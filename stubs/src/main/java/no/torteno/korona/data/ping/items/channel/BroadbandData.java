// Stand-in for the processing engine's broadband data: the Sv samples of one channel of one ping at several frequencies.
package no.torteno.korona.data.ping.items.channel;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.range.FloatInterval;

/**
 * Frequencies ascend and are evenly spaced; samples[i] holds the linear Sv samples at frequencies[i], laid out in
 * depth as in {@link ChannelData}.
 */
public class BroadbandData {
    private final float[] frequencies;
    private final ChannelData[] samples;

    public BroadbandData(float[] frequencies, ChannelData[] samples) {
        this.frequencies = frequencies;
        this.samples = samples;
    }

    public FloatInterval getFrequencyRange() {
        return FloatInterval.of(frequencies[0], frequencies[frequencies.length - 1]);
    }

    public int getFrequencyCount() {
        return frequencies.length;
    }

    public ChannelData getSamples(int frequencyIndex) {
        return samples[frequencyIndex];
    }
}
