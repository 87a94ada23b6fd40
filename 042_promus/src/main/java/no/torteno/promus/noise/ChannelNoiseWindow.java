package no.torteno.promus.noise;

import java.util.ArrayDeque;
import java.util.Deque;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.math.Medians;

/**
 * Keeps one median per ping, taken over the outer samples of the beam, for the last historySize
 * pings. NaN marks pings without usable samples.
 */
class ChannelNoiseWindow {

    /**
     * Moving window of samples for this channel.
     */
    private final Deque<Float> samples = new ArrayDeque<>();
    /**
     * Number of samples to extract per beam.
     */
    private final int samplesPerBeam;
    /**
     * The maximal distance to consider when computing the nose value.
     */
    private final float detectionDistance;
    /**
     * Number of pings to keep in the window.
     */
    private final int historySize;
    /**
     * The computed noise value.
     */
    private float noise = 0;
    private static final float NAN_VALUE = 0.0f / 0.0f;

    ChannelNoiseWindow(int samplesPerBeam, int historySize, float detectionDistance) {
        this.samplesPerBeam = samplesPerBeam;
        this.historySize = historySize;
        this.detectionDistance = detectionDistance;
    }

    /**
     * Adds the new ping values to the moving window.
     *
     * @param channelData A channel from a ping
     */
    void addPing(ChannelData channelData) {
        // Candidate samples run from endIndex up to, but not including, startIndex.
        int startIndex = channelData.getSampleCount();
        int endIndex = Math.max(channelData.getSampleIndex(channelData.getMaxRange()
                - detectionDistance), 0);
        if (endIndex > startIndex) {
            // no samples
            addValue(NAN_VALUE);
            return;
        }

        // With 200 candidates and 100 per beam, step is 2 and 100 samples are taken. With no
        // candidates step is 0; 0.0/0 gives NaN, which casts to 0, so the check below catches it.
        int step = (int) Math.ceil((double) (startIndex - endIndex)
                / samplesPerBeam);
        int sampleCount = (int) Math.ceil((double) (startIndex - endIndex)
                / step);
        if (sampleCount == 0) {
            // no value here
            addValue(NAN_VALUE);
            return;
        }
        float[] beamSamples = new float[sampleCount];
        float[] channelValues = channelData.getValues();
        int index = endIndex;
        // The last index read is endIndex + (sampleCount - 1) * step, which stays below
        // startIndex.
        for (int i = 0; i < beamSamples.length; i++) {
            beamSamples[i] = channelValues[index];
            index += step;
        }
        addValue(Medians.median(beamSamples));
    }

    private void addValue(float value) {
        samples.add(value);
        if (samples.size() > historySize) {
            samples.removeFirst();
        }
    }

    final void computeMedian() {
        float[] slice = new float[samples.size()];
        int count = 0;
        for (float s : samples) {
            // Float.equals compares bit patterns after collapsing all NaNs, so this skips NaN
            // entries. A != test against NaN would never match.
            if (!Float.valueOf(s).equals(NAN_VALUE)) {
                slice[count++] = s;
            }
        }
        if (count > 0) {
            noise = Medians.medianRange(slice, 0, count);
        } else {
            noise = NAN_VALUE;
        }
    }

    /**
     * @return the noise
     */
    public float getNoise() {
        return noise;
    }
}
