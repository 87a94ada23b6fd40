// Stand-in for the processing engine's bottom finder: threshold-and-backstep bottom detection on channel samples.
package no.torteno.korona.util.bottom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.math.Medians;

/**
 * On a channel the bottom echo is the strongest sample at or above the threshold (dB) within the depth limits (and,
 * per channel, at or below its maximum value, dB); the bottom is then stepped back towards the transducer while the
 * samples stay above the backstep fraction of that echo (linear), and lies at the start of the last such sample.
 */
public class BottomFinder {
    private final Function<ChannelData, float[]> values;
    private final ToDoubleFunction<ChannelData> sampleInterval;
    private final ToDoubleFunction<ChannelData> startRange;
    private final float threshold;
    private final float minDepth;
    private final float maxDepth;
    private final Map<Integer, Float> maxValues;

    /**
     * @param values the linear samples of a channel
     * @param maxValues per channel number, the strongest echo (dB) that can be the bottom; channels not given have no limit
     */
    public BottomFinder(Function<ChannelData, float[]> values, ToDoubleFunction<ChannelData> sampleInterval,
                        ToDoubleFunction<ChannelData> startRange, float threshold, float minDepth, float maxDepth,
                        Map<Integer, Float> maxValues) {
        this.values = values;
        this.sampleInterval = sampleInterval;
        this.startRange = startRange;
        this.threshold = threshold;
        this.minDepth = minDepth;
        this.maxDepth = maxDepth;
        this.maxValues = maxValues;
    }

    /**
     * The median of the ranges of the bottom echoes on the channels (no backstep); 0 when none has one.
     */
    public float findReferenceBottom(List<ChannelData> signals) {
        List<Float> found = new ArrayList<>();
        for (ChannelData signal : signals) {
            float range = find(signal, minDepth, 1);
            if (range > 0) {
                found.add(range);
            }
        }
        float[] ranges = new float[found.size()];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = found.get(i);
        }
        return ranges.length == 0 ? 0 : Medians.median(ranges);
    }

    /**
     * The bottom of each channel, searched from its minimum range on, stepping back while the samples stay above
     * backstepFraction of the bottom echo.
     *
     * @param channelCount the number of channels of the ping, the length of the result
     */
    public BottomResult detect(Map<ChannelData, Float> minBottoms, int channelCount, float backstepFraction) {
        float[] ranges = new float[channelCount];
        minBottoms.forEach((signal, minRange) -> {
            if (minRange > 0 && signal.getChannel() <= channelCount) {
                ranges[signal.getChannel() - 1] = find(signal, Math.max(minRange, minDepth), backstepFraction);
            }
        });
        return new BottomResult(ranges);
    }

    private float find(ChannelData signal, float fromRange, float backstepFraction) {
        float[] samples = values.apply(signal);
        double interval = sampleInterval.applyAsDouble(signal);
        double start = startRange.applyAsDouble(signal);
        float linearThreshold = ChannelData.toLinear(threshold);
        float maxValue = ChannelData.toLinear(maxValues.getOrDefault(signal.getChannel(), Float.MAX_VALUE));
        int from = (int) Math.max(0, Math.ceil((fromRange - start) / interval));
        int to = (int) Math.min(samples.length, Math.floor((maxDepth - start) / interval) + 1);
        int peak = -1;
        for (int i = from; i < to; i++) {
            if (samples[i] >= linearThreshold && samples[i] <= maxValue && (peak < 0 || samples[i] > samples[peak])) {
                peak = i;
            }
        }
        if (peak < 0) {
            return 0;
        }
        float limit = samples[peak] * backstepFraction;
        int edge = peak;
        while (edge > 0 && samples[edge - 1] > limit) {
            edge--;
        }
        return (float) (start + edge * interval);
    }
}
