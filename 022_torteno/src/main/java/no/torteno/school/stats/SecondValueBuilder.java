/*
 * Computes a school's mean Sv in one ping. addLinear turns each masked sample's dB value into
 * linear units and accumulates the sum and count into a two-element array, and meanDb converts the
 * mean back to dB. Both helpers are static, so the school-wide builder can pool samples from many
 * pings through the same array.
 */
package no.torteno.school.stats;

import java.util.List;

import no.torteno.aspect.ColumnItem;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;

/**
 * The mean Sv of the school's samples in one ping.
 */
public final class SecondValueBuilder extends ColumnItem {

    private final FloatValue sv = new MeanSv();

    SecondValueBuilder(SecondValue source) {
        super(source);
    }

    public float getSv() {
        return sv.getValue();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(sv);
    }

    @Override
    public void compute(School school, MaskSet mask, PingCache schedule, Ping ping, ProfosTransducerSettings transform) {
        // A fresh accumulator for each call: index 0 holds the linear sum and index 1 the sample
        // count.
        double[] sum = new double[2];
        addLinear(mask, ping, sum);
        sv.setValue(meanDb(sum));
    }

    /**
     * Adds the linear values of the masked samples of the ping to sum[0] and their count to sum[1].
     */
    static void addLinear(MaskSet mask, Ping ping, double[] sum) {
        FloatGrid grid = ping.getFrame().getFrameGrid();
        SampleMask[] beams = mask.getMaskArray();
        for (int beam = 0; beam < beams.length; beam++) {
            if (beams[beam] == null) {
                continue;
            }
            int[] runs = beams[beam].getIntervals().toArray();
            for (int r = 0; r < runs.length; r += 2) {
                for (int sample = runs[r]; sample < runs[r + 1]; sample++) {
                    // Example: -60 dB and -50 dB add 1e-6 and 1e-5, whose mean of 5.5e-6 is about
                    // -52.6 dB, closer to the louder sample than the dB mean of -55.
                    sum[0] += Math.pow(10, grid.getValue(beam, sample) / 10);
                    sum[1]++;
                }
            }
        }
    }

    /**
     * The mean of the summed linear values in dB: NaN without samples.
     */
    static double meanDb(double[] sum) {
        return sum[1] == 0 ? Double.NaN : 10 * Math.log10(sum[0] / sum[1]);
    }
}
