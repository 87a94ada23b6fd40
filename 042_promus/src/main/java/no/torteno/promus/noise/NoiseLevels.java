/*
 * An immutable pair of one channel's noise values; the merge combines each field across files
 * independently.
 */
package no.torteno.promus.noise;

/**
 * The noise of one channel: its energy (NE) and height (NH), as the noise files hold them.
 */
public final class NoiseLevels {
    public final float noiseEnergy;
    public final float noiseHeight;

    public NoiseLevels(float noiseEnergy, float noiseHeight) {
        this.noiseEnergy = noiseEnergy;
        this.noiseHeight = noiseHeight;
    }
}
