// Stand-in for the processing engine's channel data: the Sv samples of one channel of one ping.
package no.torteno.korona.data.ping.acoustic.echogram;

import java.util.Arrays;

import no.torteno.korona.data.model.Category;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.GainCurve;

import org.jetbrains.annotations.Nullable;

/**
 * Sv samples in the linear domain (sV, see {@link #toLinear}), the first at startDepth and the others depthStep metres apart, with the channel's
 * noise level in dB (NaN when not known) and the acoustic category of each sample (null where it has none).
 */
public class ChannelData {
    /** Metres per second. */
    public static final float SOUND_SPEED = 1500;

    private int channel;
    private final float frequency;
    private float startDepth;
    private float depthStep;
    private float[] values;
    private int firstSampleIndex = -1;
    @Nullable private Ping ping;
    private float noiseLevel = Float.NaN;
    @Nullable private Category[] categories;
    private float transducerDepth;
    private float heading;
    private float direction;
    private float tilt;
    private float pulseLength;
    private float transmitPower;
    private float bandwidth;
    private float absorption;
    @Nullable private float[] angles;

    public ChannelData(int channel, float frequency, float startDepth, float depthStep, float[] values) {
        this.channel = channel;
        this.frequency = frequency;
        this.startDepth = startDepth;
        this.depthStep = depthStep;
        this.values = values;
    }

    /** The header and the samples (the same array) of another channel data, for kinds built from it. */
    protected ChannelData(ChannelData other) {
        this(other.channel, other.frequency, other.startDepth, other.depthStep, other.values);
        firstSampleIndex = other.firstSampleIndex;
        noiseLevel = other.noiseLevel;
    }

    /** The engine's linear value is sV = 4π·1852²·sv (per nautical mile squared), so its integral over depth is sA. */
    public static final double SV_SCALE = 4 * Math.PI * 1852 * 1852;

    /** Sv in dB of a linear value sV. */
    public static float toDecibels(float linear) {
        return (float) (10 * Math.log10(linear / SV_SCALE));
    }

    /** The linear value sV of Sv in dB. */
    public static float toLinear(float decibels) {
        return (float) (SV_SCALE * Math.pow(10, decibels / 10));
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

    /** {@link #getSampleDistance()}. */
    public float getSampleSpacing() {
        return getSampleDistance();
    }

    /** {@link #getChannel()}: the layer's channel number. */
    public int getId() {
        return getChannel();
    }

    /** {@link #getSampleDistance()}. */
    public float getDistance() {
        return getSampleDistance();
    }

    /** {@link #getFrequency()}: the value each of the layer's samples adds to a scatter cell (its mean is stored as the frequency). */
    public float getScale() {
        return getFrequency();
    }

    /** {@link #getTransducerDepth()}: the depth the layer's ranges start from. */
    public float getOffset() {
        return getTransducerDepth();
    }

    /** {@link #getFirstSampleIndex()}: the samples of the beam before the first stored one. */
    public int getExtraCount() {
        return getFirstSampleIndex();
    }

    /** {@link #getSampleIndex(float)}. */
    public int getIndexOf(float range) {
        return getSampleIndex(range);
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

    public void setValues(float[] values) {
        this.values = values;
    }

    /** Sets the samples from Sv values in dB. */
    public void setSv(float[] sv) {
        float[] linear = new float[sv.length];
        for (int i = 0; i < sv.length; i++) {
            linear[i] = toLinear(sv[i]);
        }
        values = linear;
    }

    /** Sets the samples as they are, such as a test pattern. */
    public void setFrequencies(float[] samples) {
        values = samples;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /** The transmissions of a scan this channel's beam is sent in: one, as the stand-in's pings are sent. */
    public float getTimeSlotsPerScan() {
        return 1;
    }

    public int getSampleCount() {
        return values.length;
    }

    /** Puts the first sample at that index of samples counted from the transducer, one sample distance apart. */
    public void setFirstSampleIndex(int index) {
        firstSampleIndex = index;
        startDepth = index * depthStep;
    }

    public void setSampleDistance(float distance) {
        depthStep = distance;
        if (firstSampleIndex >= 0) {
            startDepth = firstSampleIndex * distance;
        }
    }

    /** The index of the sample at a range (metres); negative before the first, the sample count or more after the last. */
    public int getSampleIndex(float range) {
        return (int) Math.floor((range - startDepth) / depthStep);
    }

    /** The range at the end of the last sample, in metres. */
    public float getMaxRange() {
        return startDepth + values.length * depthStep;
    }

    /** The bottom depth of the channel in its ping, 0 when it has none. */
    public float getBottomDepth() {
        float[] depths = ping == null ? new float[0] : ping.getBottom().getDepths();
        return channel <= depths.length ? depths[channel - 1] : 0;
    }

    /** A copy with copies of the samples, in no ping. */
    public ChannelData copy() {
        ChannelData copy = copyHeader();
        copy.values = values.clone();
        return copy;
    }

    /** A copy of everything but the samples (none), in no ping. */
    public ChannelData copyHeader() {
        ChannelData copy = new ChannelData(channel, frequency, startDepth, depthStep, new float[0]);
        copy.firstSampleIndex = firstSampleIndex;
        copy.noiseLevel = noiseLevel;
        return copy;
    }

    /** The index of the first sample at or below the depth, from 0 to the sample count. */
    public int indexOfDepth(float depth) {
        double index = Math.ceil((depth - startDepth) / depthStep);
        return (int) Math.max(0, Math.min(values.length, index));
    }

    /** A stored sample (Sv in hundredths of a dB) in the linear domain. */
    public static float toValue(short sample) {
        return toLinear(sample / 100f);
    }

    /** A linear value as a stored sample: Sv in hundredths of a dB, clamped to the short range. */
    public static short toPhysical(float value) {
        float hundredths = Math.round(toDecibels(value) * 100);
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, hundredths));
    }

    /** The samples as stored (see {@link #toPhysical}). */
    public short[] getSamples() {
        short[] samples = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            samples[i] = toPhysical(values[i]);
        }
        return samples;
    }

    public void setSamples(short[] samples) {
        float[] linear = new float[samples.length];
        for (int i = 0; i < samples.length; i++) {
            linear[i] = toValue(samples[i]);
        }
        values = linear;
    }

    public float[] getDecibelValues() {
        float[] sv = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            sv[i] = toDecibels(values[i]);
        }
        return sv;
    }

    /** The gain the samples were recorded with; the stand-in's data is stored without gain. */
    public GainCurve getGainCurve() {
        return new GainCurve(new float[0]);
    }

    /** The two-way travel time of sound over one sample distance, in seconds (sound speed 1500 m/s). */
    public float getSampleDuration() {
        return 2 * depthStep / SOUND_SPEED;
    }

    /** The transmitted pulse's duration in seconds: the stand-in's data doesn't record it, so one sample duration. */
    public float getPulseDuration() {
        return getSampleDuration();
    }

    /** The depth of the transducer below the surface, in metres. */
    public float getTransducerDepth() {
        return transducerDepth;
    }

    public void setTransducerDepth(float depth) {
        transducerDepth = depth;
    }

    /** The index of the first sample among samples counted from the transducer. */
    public int getFirstSampleIndex() {
        return firstSampleIndex >= 0 ? firstSampleIndex : Math.round(startDepth / depthStep);
    }

    /** The first sample's index, as {@link #getFirstSampleIndex}. */
    public int getFirstSample() {
        return getFirstSampleIndex();
    }

    /** Keeps only the samples from index from up to, not including, index to. */
    public void crop(int from, int to) {
        values = Arrays.copyOfRange(values, from, to);
        startDepth += from * depthStep;
        if (firstSampleIndex >= 0) {
            firstSampleIndex += from;
        }
    }

    /** The vessel's heading and the beam's direction and tilt, in degrees. */
    public void setHeading(float heading) {
        this.heading = heading;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public float getTilt() {
        return tilt;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    /** In seconds. */
    public void setPulseLength(float pulseLength) {
        this.pulseLength = pulseLength;
    }

    /** Watts. */
    public float getTransmitPower() {
        return transmitPower;
    }

    /** The pulse's bandwidth in hertz. */
    public float getBandWidth() {
        return bandwidth;
    }

    public void setBandWidth(float bandwidth) {
        this.bandwidth = bandwidth;
    }

    /** The absorption coefficient in dB per metre. */
    public float getAbsorptionCoefficient() {
        return absorption;
    }

    public void setAbsorptionCoefficient(float absorption) {
        this.absorption = absorption;
    }

    public void setTransmitPower(float transmitPower) {
        this.transmitPower = transmitPower;
    }

    /** The split-beam angles (degrees), an athwartship and alongship pair per sample; null when not known. */
    @Nullable
    public float[] getAngles() {
        return angles;
    }

    public void setAngles(float[] angles) {
        this.angles = angles;
    }
}
