// Stand-in for the processing engine's broadband computation: the Sv spectrum of a depth range.
package no.torteno.korona.computation.broadband;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.Span;

public class BroadbandSvByFrequency {
    private final BroadbandData data;

    public BroadbandSvByFrequency(BroadbandData data) {
        this.data = data;
    }

    /** The frequencies of the spectrum that {@link #calculate} gives, evenly spaced from the first to the last. */
    public FloatInterval getFrequencyRange() {
        return data.getFrequencyRange();
    }

    /** The mean linear Sv in the depth range at each frequency; NaN where the range holds no sample. */
    public float[] calculate(FloatInterval depthRange) {
        float[] spectrum = new float[data.getFrequencyCount()];
        for (int i = 0; i < spectrum.length; i++) {
            ChannelData samples = data.getSamples(i);
            int from = samples.indexOfDepth(depthRange.lo);
            int to = samples.indexOfDepth(depthRange.hi);
            double sum = 0;
            for (int j = from; j < to; j++) {
                sum += samples.getValues()[j];
            }
            spectrum[i] = (float) (sum / (to - from));
        }
        return spectrum;
    }

    /**
     * The indices, from lower up to but not including upper, of the count evenly spaced values over axis that lie
     * in window.
     */
    public static Span<Integer> indexRange(FloatInterval window, FloatInterval axis, int count) {
        if (count < 2 || axis.width() == 0) {
            return new Span<>(0, count);
        }
        float step = axis.width() / (count - 1);
        int lower = (int) Math.max(0, Math.ceil((window.lo - axis.lo) / step));
        int upper = (int) Math.min(count, Math.floor((window.hi - axis.lo) / step) + 1);
        return new Span<>(lower, Math.max(lower, upper));
    }
}
