/*
 * Detects the bottom in one channel. It derives a window length from the expected echo spread,
 * finds peaks in windows of that length and fits a pulse at each peak. The fit kept is the one
 * whose width lies within a fractional band around the expected width and has the smallest
 * relative error. The chosen range is converted to Cartesian coordinates; when no fit qualifies,
 * BottomPoint.INVALID is returned.
 */
package no.torteno.promus.bottom;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.MathUtils;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector3;

class ColumnBottomDetector {

    private final float nominalDepth;
    private final float tiltFactor;
    private final double lowerBound;
    private final double upperBound;
    private final float pulseDeviation;

    private final PeakFinder peakFinder;

    ColumnBottomDetector(float low,
                         float tiltFactor,
                         float deviationWindowFraction,
                         float pulseDeviation,
                         float minDepth) {
        // The dB threshold becomes a linear value, the cutoff each peak must exceed.
        this.nominalDepth = ChannelData.toLinear(low);
        this.tiltFactor = tiltFactor;

        // Accepted width band: a fraction of 0.1 gives 0.9 to 1.1 times the expected width.
        this.lowerBound = 1f - deviationWindowFraction;
        this.upperBound = 1f + deviationWindowFraction;
        this.pulseDeviation = pulseDeviation;

        peakFinder = new PeakFinder(minDepth);
    }

    BottomPoint detectBottom(ChannelData column, float rowAngleRad, float colAngleRad) {
        float maxBottomSample = expectedOffset(tiltFactor,
                                               rowAngleRad,
                                               column);

        int fanSize = (int) (maxBottomSample/column.getSampleDistance());

        // Keeps the window between 50 and 500 samples, so 20 becomes 50 and 800 becomes 500.
        final int bottomSampleIdx = MathUtils.clamp(fanSize, 50, 500);

        peakFinder.updatePeaks(column, bottomSampleIdx, nominalDepth);

        float bestD = 0;
        float bestRelError = -1;
        for(Integer i : peakFinder.peaks){
            DepthEstimate de = PulseFitter.fitPulse(column, i, pulseDeviation);
            if(de != null && de.width > 0){
                float expectedWidth = expectedOffset((float)(column.getRangeAt(i) * Math.cos(rowAngleRad)),
                                                     rowAngleRad,
                                                     column);
                if (de.width > expectedWidth * lowerBound && de.width < expectedWidth * upperBound) {
                    if(bestRelError < 0.0 || Math.abs(de.width - expectedWidth)/de.width < bestRelError){
                        bestRelError = Math.abs(de.width - expectedWidth) / expectedWidth;
                        bestD = de.depth;
                    }
                }
            }
        }

        // bestD stays 0 when no peak yields an accepted width.
        if (bestD > 0) {
            Vector3 coords = Geometry.polarToCartesian(bestD, colAngleRad, rowAngleRad);
            return new BottomPoint(coords.x, coords.y, coords.z, bestD);
        }
        return BottomPoint.INVALID;
    }

    /**
     * Returns the pulse length in metres (pulse duration in samples times the sample distance)
     * plus |tan 3°·x/cos θ·tan θ|, with θ = π − row angle; the result sizes both the peak window
     * and the expected pulse width.
     */
    private static float expectedOffset(double x,
                                        double rowAngleRad,
                                        ChannelData column) {
        float angleRad = (float)(Math.PI - rowAngleRad);
        float tiltRangeRad = 3f * (float)Math.PI / 180f;
        float offset = (float)(Math.tan(tiltRangeRad) * (x /
                               Math.cos(angleRad))) *
                               (float)Math.tan(angleRad);
        float correction = column.getSampleDistance() * (column.getPulseDuration()/column.getSampleDuration());

        // Always positive offset.
        return correction + Math.abs(offset);
    }
}
