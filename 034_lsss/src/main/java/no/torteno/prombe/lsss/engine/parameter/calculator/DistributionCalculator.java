/*
 * Computes svVolAvg as a weighted average. For each ping, the area-weighted sum of sample values
 * goes to the numerator and the sector area to the denominator, both scaled by the ping weight.
 * finish divides the two.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.PingCalculator;
import no.torteno.prombe.lsss.engine.parameter.ParameterResult;
import no.torteno.prombe.beams.SectorGrid;

final class DistributionCalculator implements Calculator {
    /**
     * Running weighted sums. A fresh instance is made for each compute call, so they never carry
     * over between schools.
     */
    private double numerator;
    private double denominator;

    @Override
    public void accumulate(
            SectorGrid sectorGrid, Ping pingData,
            BeamSet s, double weight) {
        double layer = layerContribution(sectorGrid, pingData, s);
        numerator += layer * weight;
        denominator += PingCalculator.sectorArea(sectorGrid, pingData, s) * weight;
    }

    @Override
    public void finish(ParameterResult result) {
        // With no pings this is 0/0, which gives NaN in double arithmetic.
        result.values.svVolAvg
                = (float) (numerator / denominator);
    }

    private static double layerContribution(
            SectorGrid sectorGrid, Ping pingData,
            BeamSet beams) {
        double sum = 0;
        SampleMask[] sectors = beams.getBeams();
        for (int i = 0; i < sectors.length; i++) {
            SampleMask beam = sectors[i];
            if (beam == null || beam.isEmpty()) {
                continue;
            }
            ChannelData beamData = pingData.getChannel(i + 1);
            if (beamData == null) {
                continue;
            }

            // Beam i uses channel i + 1 and that channel's angular width, converted to radians for
            // the sector-area formula.
            double angleDelta = Math.toRadians(sectorGrid.getWidth(i + 1));
            float[] corrections
                    = beamData.getValues();
            int[] sampleRanges = beam.getIntervals().toArray();
            // Sum of the sample values weighted by the sector area of each sample
            int range = 0;
            // Intervals are read as start/end pairs, with the end exclusive.
            while (range < sampleRanges.length) {
                int start = sampleRanges[range++];
                int end = sampleRanges[range++];
                for (int j = start; j < end; j++) {
                    float r1 = beamData.getRangeAt(j);
                    float r2 = beamData.getRangeAt(j + 1);
                    // Area of the ring sector between ranges r1 and r2, times the sample value.
                    // For example, r1 = 10, r2 = 11 and 0.01 rad give (121 - 100) * 0.01 / 2 =
                    // 0.105.
                    sum += (r2 * r2 - r1 * r1)
                            * angleDelta / 2
                            * corrections[j];
                }
            }
        }
        return sum;
    }
}
