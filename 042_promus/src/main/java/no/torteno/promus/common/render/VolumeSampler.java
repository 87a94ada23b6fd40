/*
 * Turns a ping into a flat float array for a volume renderer, by way of GridBuffers.
 */
package no.torteno.promus.common.render;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.GridBuffers;
import no.torteno.tools.range.ValueRange;

/**
 * A ping's samples as a volume of values from 0 to 1 for a volume renderer.
 */
public final class VolumeSampler {

    /**
     * Static methods only, so no instance is made.
     */
    private VolumeSampler() {
    }

    /**
     * The Sv of every beam's samples from start on, placed in the value range and clamped to [0, 1], in
     * {@link GridBuffers#buildFloatGrid}'s layout; samples a beam doesn't hold are 0.
     */
    public static float[] sampleValues(EchoConfiguration echo, Ping ping, int samples, ValueRange limits,
            int start) {
        // The filter (beam, sample) -> true keeps every sample, so no sample is left out by it.
        return GridBuffers.buildFloatGrid(echo, ping, samples, limits::normalize, (beam, sample) -> true, start)
                .array();
    }
}
