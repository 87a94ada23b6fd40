// Stand-in for the processing engine's channel data: the Sv samples of one channel of one ping.
package no.torteno.korona.data.ping.acoustic.echogram;

import no.torteno.korona.data.model.Category;
import no.torteno.korona.data.ping.Ping;

import org.jetbrains.annotations.Nullable;

/**
 * Sv samples in the linear domain, the first at startDepth and the others depthStep metres apart, with the channel's
 * noise level in dB (NaN when not known) and the acoustic category of each sample (null where it has none).
 */
public class ChannelData {
    private final int channel;
    private final float frequency;
    private final float startDepth;
    private final float depthStep;
    private final float[] values;
    @Nullable private Ping ping;
    private float noiseLevel = Float.NaN;
    @Nullable private Category[] categories;

    public ChannelData(int channel, float frequency, float startDepth, float depthStep, float[] values) {
        this.channel = channel;
        this.frequency = frequency;
        this.startDepth = startDepth;
        this.depthStep = depthStep;
        this.values = values;
    }

    public static float toDecibels(float linear) {
        return (float) (10 * Math.log10(linear));
    }

    public static float toLinear(float decibels) {
        return (float) Math.pow(10, decibels / 10);
    }

    public int getChannel() {
        return channel;
    }

    public float getFrequency() {
        return frequency;
    }

    public float getStartDepth() {
        return startDepth;
    }

    /** The ping the data belongs to; set when the data is added to it. */
    public Ping getPing() {
        return ping;
    }

    public void setPing(Ping ping) {
        this.ping = ping;
    }

    public float getNoiseLevel() {
        return noiseLevel;
    }

    public void setNoiseLevel(float noiseLevel) {
        this.noiseLevel = noiseLevel;
    }

    /** The depth of a sample, in metres. */
    public float getRangeAt(int index) {
        return startDepth + index * depthStep;
    }

    /** How far a sample lies from the first sample, in metres. */
    public float getOriginAt(int index) {
        return index * depthStep;
    }

    public float getSampleDistance() {
        return depthStep;
    }

    @Nullable
    public Category getCategory(int index) {
        return categories == null ? null : categories[index];
    }

    /** Gives the category to the samples from the depth down to, but not including, the depth to. */
    public void setCategory(Category category, float from, float to) {
        if (categories == null) {
            categories = new Category[values.length];
        }
        for (int i = indexOfDepth(from); i < indexOfDepth(to); i++) {
            categories[i] = category;
        }
    }

    public float[] getValues() {
        return values;
    }

    /** The index of the first sample at or below the depth, from 0 to the sample count. */
    public int indexOfDepth(float depth) {
        double index = Math.ceil((depth - startDepth) / depthStep);
        return (int) Math.max(0, Math.min(values.length, index));
    }
}
