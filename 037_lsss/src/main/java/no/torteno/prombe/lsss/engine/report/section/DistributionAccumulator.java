/*
 * Computes a weighted average Sv for a school. For each ping, the sum of sample values weighted by
 * annular sector area goes into one sum and the echo integral goes into another, both times the
 * ping weight. finish divides the first by the second.
 */
package no.torteno.prombe.lsss.engine.report.section;

import no.torteno.korona.common.ranges.RangeSet;
import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.model.beam.samples.BeamData;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.schools.SchoolTooltips;
import no.torteno.prombe.lsss.engine.report.model.ParameterMap;
import no.torteno.prombe.sonar.model.SonarInfo;

class DistributionAccumulator
implements Accumulator {
    /**
     * Weighted sum of area-weighted sample values over all pings.
     */
    private double weightedSum;
    /**
     * Weighted sum of echo integrals, used as the divisor.
     */
    private double weightSum;

    DistributionAccumulator() {
    }

    @Override
    public void accumulate(SonarInfo ping, PingData header, PingBeams mask, double weight) {
        double totalArea = DistributionAccumulator.sectionArea(ping, header, mask);
        this.weightedSum += totalArea * weight;
        this.weightSum += SchoolTooltips.computeIntegral(ping, header, mask) * weight;
    }

    @Override
    public void finish(ParameterMap values) {
        // Example: sums 3.0 and 1.5 give 2.0; with no pings both sums are 0 and double division
        // gives NaN before the float cast.
        values.boxValues.svVolAvg = (float)(this.weightedSum / this.weightSum);
    }

    // Sums the sample values over the masked samples, each weighted by the area of its beam sector
    private static double sectionArea(SonarInfo ping, PingData header, PingBeams mask) {
        double totalArea = 0.0;
        RangeSet[] beams = mask.getBeams();
        for (int beamIndex = 0; beamIndex < beams.length; ++beamIndex) {
            RangeSet segments = beams[beamIndex];
            if (segments == null || segments.isEmpty()) continue;
            // Mask beams are 0-based while header beams and beam widths are numbered from 1.
            BeamData selection = header.getBeam(beamIndex + 1);
            if (selection == null) continue;
            double beamWidth = Math.toRadians(ping.getBeamWidth(beamIndex + 1));
            float[] sampleValues = selection.getSamples().getValues();
            // Intervals are stored as start/end sample pairs
            int[] indices = segments.getIntervals().toArray();
            int index = 0;
            while (index < indices.length) {
                int start = indices[index++];
                int end = indices[index++];
                // end is exclusive, and each sample spans the range from sample to sample + 1.
                for (int sample = start; sample < end; ++sample) {
                    float sampleLow = selection.getRange(sample);
                    float sampleHigh = selection.getRange(sample + 1);
                    // Area of an annular sector is (high² − low²) · angle / 2; ranges 10 and 11
                    // with a 0.1 rad beam give 21 · 0.1 / 2 = 1.05, multiplied by the sample
                    // value.
                    double vSample = (sampleHigh * sampleHigh - sampleLow * sampleLow) * beamWidth / 2.0 * (double)sampleValues[sample];
                    totalArea += vSample;
                }
            }
        }
        return totalArea;
    }
}
