/*
 * Running minimum, maximum, sum and count of float samples for one channel, started with a first
 * sample.
 */
package no.torteno.promus.noise;

class ChannelStats {

    private float minimum = Float.MAX_VALUE;
    private float maximum = -Float.MAX_VALUE;
    private float sum;
    private int count;

    ChannelStats(float sample) {
        addSample(sample);
    }

    void addSample(float s) {
        this.minimum = Math.min(minimum, s);
        this.maximum = Math.max(maximum, s);
        sum += s;
        count++;
    }

    public float getMinimum() {
        return minimum;
    }

    public float getMaximum() {
        return maximum;
    }

    /**
     * Average is sum over count; the zero-count fallback of 0 guards the division.
     */
    public float getAverage() {
        return count > 0 ? sum / count : 0;
    }
}
