package no.torteno.profos.export.json;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.jetbrains.annotations.Nullable;

/**
 * Data available for one beam in a ping.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BeamData {

    /**
     * Index of beam, starting at zero.
     */
    public int beam;
    /**
     * Sample number of first sample in {@link #sv} and {@link #ts}.
     */
    public int startSample;
    /**
     * Volume backscattering, in dB.
     */
    @Nullable
    public float[] sv;
    /**
     * Target strength, in dB re 1 m^2.
     */
    @Nullable
    public float[] ts;

    /**
     * sv and ts stay null until the exporter sets one of them, and NON_NULL leaves the null one
     * out of the JSON.
     */
    public BeamData(int beam, int startSample) {
        this.beam = beam;
        this.startSample = startSample;
    }
}
