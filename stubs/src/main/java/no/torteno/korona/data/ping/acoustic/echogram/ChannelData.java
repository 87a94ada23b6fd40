// Stand-in for the processing engine's channel data: the Sv samples of one channel of one ping.
package no.torteno.korona.data.ping.acoustic.echogram;

/**
 * Sv samples in the linear domain, the first at startDepth and the others depthStep metres apart.
 */
public class ChannelData {
    private final int channel;
    private final float frequency;
    private final float startDepth;
    private final float depthStep;
    private final float[] values;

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

    public float[] getValues() {
        return values;
    }

    /** The index of the first sample at or below the depth, from 0 to the sample count. */
    public int indexOfDepth(float depth) {
        double index = Math.ceil((depth - startDepth) / depthStep);
        return (int) Math.max(0, Math.min(values.length, index));
    }
}
