/*
 * Turns one ping's complex beam samples into a dB image. Each sample's power in dB gets range
 * spreading and two-way absorption added, and the beam's transducer gain is taken off. When the
 * caller passes swapped, the rows are stored in reverse beam order.
 */
package no.torteno.b.b.b.netcdf;

import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.SonarImage;

/**
 * Conversion equation type_2: the backscatter is the calibrated echo amplitude of each beam; its
 * level in dB with the spreading and absorption over the range gives Sv or TS, less the transducer
 * gain.
 */
final class ConversionType2 {

    private ConversionType2() {
    }

    static SonarImage convert(EchoType echoType, BeamData data, boolean swapped) {
        float soundSpeed = data.beam.getReader().getEnvironment().soundSpeed;
        float frequency = (data.frequencyStart + data.frequencyStop) / 2;
        double absorption = data.beam.getReader().getEnvironment().interpolateAbsorption(frequency);
        float sampleDistance = data.sampleInterval * soundSpeed / 2;
        float[][] values = new float[data.backscatterR.length][];
        for (int beam = 0; beam < values.length; beam++) {
            float[] re = data.backscatterR[beam];
            float[] im = data.backscatterI[beam];
            float[] row = new float[re.length];
            for (int i = 0; i < row.length; i++) {
                // Sample 0 gets the range of sample 1, so log10 never sees a range of zero. For
                // example, a 0.0004 s interval at 1500 m/s gives a sampleDistance of 0.3 m, and
                // samples 0 and 1 both use 0.3 m.
                double range = Math.max(i, 1) * sampleDistance;
                double spreading = (echoType == EchoType.Sv ? 20 : 40) * Math.log10(range);
                row[i] = (float) (10 * Math.log10(re[i] * re[i] + im[i] * im[i]) + spreading + 2 * absorption * range
                        - data.transducerGain[beam]);
            }
            values[swapped ? values.length - 1 - beam : beam] = row;
        }
        return new SonarImage(values, sampleDistance);
    }
}
