package no.torteno.promus.noise;

import java.nio.file.Path;

import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.param.AcceptanceRatio;

import org.jetbrains.annotations.Nullable;

abstract class NoiseSource {

    /**
     * Null until a load finds a file, and again after any load that finds none.
     */
    private NoiseHistory data;

    /**
     * Loads noise data from the given directory. When no data has been loaded,
     * this method should set the result to <code>null</code>.
     *
     * @param ping The current datagram (e.g. used to obtain the normalized date
     * date which is used to select the latest noise value)
     */
    public abstract void load(@Nullable Path directory, Ping ping);

    protected void setData(@Nullable NoiseHistory data) {
        this.data = data;
    }

    /**
     * Returns the noise value for the given beam.
     */
    public float valueAt(int beam) {
        return data.getNoiseEnergy(beam);
    }

    /**
     * Returns the secondary noise value for the given beam. Currently, this is
     * the noise height.
     */
    public float secondaryValueAt(int beam) {
        return data.getNoiseHeight(beam);
    }

    public boolean hasValue(int beam) {
        if (data == null) {
            return false;
        }
        // A noise energy of zero counts as no value. Checking this before passesRatio avoids
        // dividing by zero, which would give an infinite or NaN ratio.
        return data.getNoiseEnergy(beam) != 0;
    }

    /**
     * Returns whether the given ratio of a sample value to the noise value at
     * that sample passes the noise acceptance test of the given acceptance
     * ratio.
     */
    public boolean passesRatio(float ratio, int beam, AcceptanceRatio acceptanceRatio) {
        return acceptanceRatio.accepts(ratio / data.getNoiseEnergy(beam));
    }

    public boolean hasData() {
        return data != null;
    }

    @Override
    public abstract String toString();

}
