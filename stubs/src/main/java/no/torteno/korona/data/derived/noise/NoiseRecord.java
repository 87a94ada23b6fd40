// Stand-in for the processing engine's noise record: a value derived from one channel of a ping, reported with the ping.
package no.torteno.korona.data.derived.noise;

import java.time.Instant;

/**
 * The channel's noise level in dB and the derived value.
 */
public class NoiseRecord {
    private final Instant time;
    private final short channel;
    private final float noiseLevel;
    private final float value;

    public NoiseRecord(Instant time, short channel, float noiseLevel, float value) {
        this.time = time;
        this.channel = channel;
        this.noiseLevel = noiseLevel;
        this.value = value;
    }

    public Instant getTime() {
        return time;
    }

    public short getChannel() {
        return channel;
    }

    public float getNoiseLevel() {
        return noiseLevel;
    }

    public float getValue() {
        return value;
    }
}
