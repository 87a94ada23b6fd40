/*
 * Turns one ping's complex beam samples into a SonarImage of Sv or TS in dB, with one row per
 * beam. It uses the environment's sound speed and its absorption at the centre frequency.
 */
package no.torteno.b.b.b.netcdf;

import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.SonarImage;

/**
 * Conversion equation type_1: the backscatter is the complex received voltage of each beam; its
 * power, with the spreading and absorption over the range, less the transmit terms, the transducer
 * gain and (for Sv) the equivalent beam angle, gives Sv or TS in dB.
 */
final class ConversionType1 {

    private ConversionType1() {
    }

    static SonarImage convert(EchoType echoType, BeamData data, boolean swapped) {
        float soundSpeed = data.beam.getReader().getEnvironment().soundSpeed;
        // The centre frequency: a sweep from 30 to 40 kHz gives 35 kHz, which is used for both the
        // wavelength and the absorption.
        float frequency = (data.frequencyStart + data.frequencyStop) / 2;
        double absorption = data.beam.getReader().getEnvironment().interpolateAbsorption(frequency);
        double wavelength = soundSpeed / frequency;
        // Two-way travel: an interval of 1e-4 s at 1500 m/s is 0.075 m per sample.
        float sampleDistance = data.sampleInterval * soundSpeed / 2;
        double transmit = echoType == EchoType.Sv
                ? 10 * Math.log10(data.transmitPower * wavelength * wavelength * soundSpeed * data.transmitDuration / (32 * Math.PI * Math.PI))
                : 10 * Math.log10(data.transmitPower * wavelength * wavelength / (16 * Math.PI * Math.PI));
        float[][] values = new float[data.backscatterR.length][];
        for (int beam = 0; beam < values.length; beam++) {
            float[] re = data.backscatterR[beam];
            float[] im = data.backscatterI[beam];
            float[] row = new float[re.length];
            // The gain counts twice, for transmit and receive; the equivalent beam angle counts
            // only for Sv.
            double offset = transmit + 2 * data.transducerGain[beam] + (echoType == EchoType.Sv ? data.equivalentBeamAngle[beam] : 0);
            for (int i = 0; i < row.length; i++) {
                // Sample 0 uses the range of sample 1, which keeps log10 away from zero.
                double range = Math.max(i, 1) * sampleDistance;
                double spreading = (echoType == EchoType.Sv ? 20 : 40) * Math.log10(range);
                // A sample whose real and imaginary parts are both zero gives log10(0), so its
                // value is negative infinity.
                row[i] = (float) (10 * Math.log10(re[i] * re[i] + im[i] * im[i]) + spreading + 2 * absorption * range - offset);
            }
            // When swapped, beam 0 goes to the last row, which reverses the beam order.
            values[swapped ? values.length - 1 - beam : beam] = row;
        }
        return new SonarImage(values, sampleDistance);
    }
}
