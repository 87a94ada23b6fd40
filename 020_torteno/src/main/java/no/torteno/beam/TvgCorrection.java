package no.torteno.beam;

import java.nio.ByteBuffer;
import java.util.List;

import no.torteno.korona.data.DataException;

/**
 * TVG block: version, sample count and gain as int, int and float, then lines of 64 two-byte
 * values (128 bytes per line).
 */
class TvgCorrection {
    int version;
    int sampleCount;
    float gain;

    float[][] spectra;

    private static final double LOG_SPREADING_FACTOR = 40.0;
    private static final double ABSORPTION_COEFF = 0.0035;

    TvgCorrection(ByteBuffer buffer) {

        version = buffer.getInt();
        sampleCount = buffer.getInt();
        gain = buffer.getFloat();
        // Counts outside 0..100000 raise DataException before any array is allocated.
        if(sampleCount < 0 || sampleCount > 100000) {
            throw new DataException("NumberOfSamples = " + sampleCount);
        }
        // Preserve given samples, but only add samples for full lines
        // (even if given number of samples indicates otherwise).
        // Each line holds 64 values of two bytes.
        int lineCount = buffer.remaining() / 128;
        // Example: 10 announced samples with 1000 bytes left give 1000 / 128 = 7 full lines, so 7
        // are kept and the last 104 bytes are not read.
        if(sampleCount > lineCount) {
            sampleCount = lineCount;
        }

        spectra = new float[sampleCount][64];
        // Each value holds the upper 16 bits of a float, low byte first
        for(float[] valueLine: spectra) {
            for(int i = 0; i < valueLine.length; ++i) {
                int valueA = 0xff & buffer.get();
                int valueB = 0xff & buffer.get();
                // Example: bytes 0x80 then 0x3F give the bits 0x3F800000, which is 1.0f. The low
                // 16 bits of each float are always zero.
                int iVal = (valueB << 24) | (valueA << 16);
                valueLine[i] = Float.intBitsToFloat(iVal);
            }
        }
    }

    @Override
    public String toString() {
        return "" + version + " " + sampleCount + " " + gain;
    }

    /**
     * Converts data with spherical spreading,
     * 20log(R) + 2*alpha*R.
     *
     * @param spectra one value line per sample
     * @param header ping header with the calibration values
     * @param blankingRange distance between samples
     * @return values per frequency and sample
     */
    static float[][] toDecibelsSpherical(List<float[]> spectra, PingHeader header, float blankingRange) {
        // An empty list still yields 64 empty rows, so callers can index by value position.
        if(spectra.isEmpty()) {
            return new float[64][0];
        }
        final double sourceLevel = -8.1;
        final double hydrophoneSensitivity = 25.7;
        final double alpha = 0.035;
        final double tvgGainCorrection = 210.0;
        final double frequencyCorrection = header.getFrequency();

        final double r = header.getPulseLength();
        final double c = header.getDepth();
        // Example: c = 1500 and r = 0.001 give 10log(0.75), about -1.25 dB.
        final double pulseCorrection = 10.0 * Math.log10(c * r / 2.0);

        // Divide by area of sphere
        final double sphereIn = Math.pow(10.0, hydrophoneSensitivity / 10.0);
        // 10^(25.7/10) is about 371.5, so sphereCorrection is about 10log(4π / 371.5), roughly
        // -14.7 dB.
        final double sphereCorrection = 10.0 * Math.log10(4.0 * Math.PI / sphereIn);

        final double baseOffset = sourceLevel // SL
                - frequencyCorrection // FC
                - tvgGainCorrection // TVG
                - pulseCorrection // PLC
                - sphereCorrection; // Sphere

        // The result is transposed: one row per value index (64) and one column per sample.
        final float[][] result = new float[64][spectra.size()];
        for(int i = 0; i < spectra.size(); ++i) {
            float[] values = spectra.get(i);
            // Sample i lies i * blankingRange away; e.g. 0.5 and i = 4 give 2.0.
            double distance = blankingRange * i;
            // TVG Corrections
            double depthOffset = 20.0 * Math.log10(distance) + 2.0 * alpha * distance;
            for(int j = 0; j < values.length; ++j) {
                // Values are divided by 1E6 before 10log, so a raw 1E6 contributes 0 dB.
                double offset = 10.0 * Math.log10(values[j] / 1E6f); // Echo Signal
                offset += depthOffset;
                result[j][i] = (float) (baseOffset + offset);
            }
        }
        return result;
    }

    // Cylindrical spreading variant, 40log(R) + 2*alpha*R
    static float[][] toDecibelsCylindrical(List<float[]> spectra, PingHeader header, float blankingRange) {
        if(spectra.isEmpty()) {
            return new float[64][0];
        }
        final double sourceLevel = 0.0;
        final double alpha = 0.035;
        final double tvgGainCorrection = 210.0;
        final double frequencyCorrection = header.getFrequency();

        // Unlike the spherical variant, there is no pulse or sphere correction here.
        final double baseOffset = sourceLevel - tvgGainCorrection - frequencyCorrection;
        final float[][] result = new float[64][spectra.size()];
        for(int i = 0; i < spectra.size(); ++i) {
            float[] values = spectra.get(i);
            double distance = blankingRange * i;
            // TVG Corrections, 40log(R)
            double depthOffset = LOG_SPREADING_FACTOR * Math.log10(distance) + 2.0 * alpha * distance;
            for(int j = 0; j < values.length; ++j) {
                double offset = 10.0 * Math.log10(values[j] / 1E6f); // Echo Signal
                offset += depthOffset;
                result[j][i] = (float) (baseOffset + offset);
            }
        }
        return result;
    }

    /**
     * Converts data for linear beams, 40log(R) + 0.007*R,
     * on the raw values without scaling.
     *
     * @param spectra one value line per sample
     * @param header ping header with the calibration values
     * @param blankingRange distance between samples
     * @return values per frequency and sample
     */
    static float[][] toDecibelsLinear(List<float[]> spectra, PingHeader header, float blankingRange) {
        if(spectra.isEmpty()) {
            return new float[64][0];
        }
        final double sourceLevel = -60.0;
        final double powerLevel = 8.0;
        final double hydrophoneCorrection = 17.0;
        final double frequencyCorrection = header.getFrequency();

        // The constant terms sum to -272.7, and the frequency correction is subtracted from that.
        final double baseOffset = sourceLevel // SL
                - frequencyCorrection // FC
                - 260.0
                - powerLevel
                - 1.7
                + hydrophoneCorrection // Hydrophone
                + 40.0;

        final float[][] result = new float[64][spectra.size()];
        for(int i = 0; i < spectra.size(); ++i) {
            float[] values = spectra.get(i);
            double distance = blankingRange * i;
            // TVG Corrections, 40log(R)
            double depthOffset = baseOffset + (LOG_SPREADING_FACTOR * Math.log10(distance) + 0.007 * distance);
            for(int j = 0; j < values.length; ++j) {
                double offset = 10.0 * Math.log10(values[j]); // Echo Signal
                result[j][i] = (float) (offset + depthOffset);
            }
        }
        return result;
    }
}
