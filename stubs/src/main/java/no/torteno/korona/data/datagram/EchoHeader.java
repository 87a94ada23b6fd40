// Stand-in for the processing engine's header of an echo (SMSM) datagram: which beams and samples it holds.
package no.torteno.korona.data.datagram;

/**
 * Samples are complex, interleaved real and imaginary, beam by beam and sample by sample.
 */
public class EchoHeader {
    public String type = "SMSM";
    public int firstBeam;
    public int beamCount;
    public int firstSample;
    public int sampleCount;
    public float[] samples;
}
