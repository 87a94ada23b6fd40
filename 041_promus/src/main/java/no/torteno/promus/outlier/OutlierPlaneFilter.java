/*
 * Produces one bottom range per beam and ping. It searches a peak in each beam whose angle exceeds
 * a reference angle taken from the configured upper fan. It then removes depth outliers and, if
 * iterative fitting is on, repeatedly fits a plane and drops residual outliers. One PeakCandidate
 * per beam is made at construction and reused for every ping, so any state it keeps carries over.
 * With a plane, a beam's range is where the line from its end-of-beam point to the origin meets
 * the plane. Without one, the beam's own kept peak is used, or, with interpolation on, the mean
 * depth of its four neighbours.
 */
package no.torteno.promus.outlier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.data.model.ComputationInput;
import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.model.acoustic.beam.BeamSamples;
import no.torteno.korona.data.model.acoustic.channel.ChannelConfig;
import no.torteno.promus.core.data.sector.BottomDetection;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

final class OutlierPlaneFilter extends Computation {

    private final DepthModulePromus settings;
    /**
     * Indexed by beam number minus one, one entry per beam of the channel configuration.
     */
    private final List<PeakCandidate> peaks = new ArrayList<>();
    private final PromusSectorConfig promusData;

    OutlierPlaneFilter(DepthModulePromus settings, ComputationContext context, ComputationInput data) {
        super(settings, context, data);
        this.settings = settings;

        ChannelConfig beams = getDataSource().getChannelConfig();
        initPeaks(beams);

        promusData = requireData(PromusSectorConfig.class, "Not PROMUS data");
    }

    private void initPeaks(ChannelConfig beams) {
        // Initialize peak candidates
        for (int i = 0; i < beams.getBeamCount(); i++) {
            // Every candidate starts from the same five settings values.
            PeakCandidate peak = new PeakCandidate(settings.logSvThreshold.floatValue(), settings.initialDepthGuess.floatValue(), settings.pulseWidthDeviation.floatValue(), settings.stabilityMeasure.floatValue(), settings.startDetectionRange.floatValue());
            peaks.add(peak);
        }
    }

    /**
     * Find all the outliers in the given measure.
     * Returns a list of the keys to the outliers in the given data.
     */
    private static List<Integer> findOutliers(Map<Integer, PeakPoint> map, Measure measure) {
        List<PeakPoint> points = new ArrayList<>(map.values());
        List<Integer> outliers = new ArrayList<>();

        if (!points.isEmpty()) {

            // Points are sorted by the chosen measure so the quartiles can be read by index.
            points.sort(measureComparator(measure));

            // Quartiles by truncated index: 8 points give indices 2 and 6; with q1 10 and q3 14
            // the fences are 4 and 20, so a value of 25 is an outlier. When q1 equals q3 both
            // fences sit at that value.
            int q1Index = (int) (points.size() * 0.25);
            int q3Index = (int) (points.size() * 0.75);
            float q1 = getMeasure(points.get(q1Index), measure);
            float q3 = getMeasure(points.get(q3Index), measure);

            double outlierLow = q1 - 1.5 * (q3 - q1);
            double outlierHigh = q3 + 1.5 * (q3 - q1);
            Logs.LOG.finer("outlierLow: " + outlierLow + ", outlierHigh: " + outlierHigh);

            // Collect outliers
            for (Map.Entry<Integer, PeakPoint> entry : map.entrySet()) {
                if (getMeasure(entry.getValue(), measure) < outlierLow || getMeasure(entry.getValue(), measure) > outlierHigh) {
                    outliers.add(entry.getKey());
                }
            }
        }

        return outliers;
    }

    private static float getMeasure(PeakPoint point, Measure measure) {
        if (measure == Measure.DEPTH) {
            return point.getDepth();
        } else if (measure == Measure.RESIDUAL) {
            return point.getResidual();
        } else {
            // Measures other than depth and residual all map to 0.
            return 0.0f;
        }
    }

    @Nullable private static Comparator<PeakPoint> measureComparator(Measure measure) {
        if (measure == Measure.DEPTH) {
            return (first, second) -> Float.compare(first.getDepth(), second.getDepth());
        } else if (measure == Measure.RESIDUAL) {
            return (first, second) -> Float.compare(first.getResidual(), second.getResidual());
        } else {
            return null;
        }
    }

    @Override
    protected void process(PingData dataset) {
        List<BeamSamples> data = dataset.streamBeamData().toList();

        Map<Integer, PeakPoint> peakPoints = new HashMap<>();
        if (!data.isEmpty()) {
            // Find the peak in each beam
            for (BeamSamples gram : data) {
                int beamIndex = gram.getBeamNumber();

                double angle = promusData.getBeamAngle(beamIndex);
                double distance = promusData.getDistance(beamIndex);

                // Only beams whose angle exceeds that of the beam at (0, upperFan) are searched
                // for a peak.
                if (angle > promusData.getBeamAngle(promusData.getBeamIndex(0, settings.upperFan.intValue()))) {
                    PeakCandidate peak = peaks.get(beamIndex - 1);
                    PeakPoint newPeak = peak.findPeak(gram, (float) angle, (float) distance);
                    // No peak, or a peak nearer than startDetectionRange, leaves the beam without
                    // a point.
                    if (newPeak != null && newPeak.getRange() >= settings.startDetectionRange.floatValue()) {
                        peakPoints.put(beamIndex, newPeak);
                    }
                }
            }

            // Outlier removal works on this copy, leaving peakPoints as found.
            Map<Integer, PeakPoint> usedPeakPoints = new HashMap<>(peakPoints);

            // Remove outliers by depth
            if (settings.removeDepthOutliers.booleanValue()) {
                List<Integer> depthOutliers = findOutliers(usedPeakPoints, Measure.DEPTH);
                for (Integer outlier : depthOutliers) {
                    usedPeakPoints.remove(outlier);
                }
            }

            BestFitPlane bestFitPlane = null;

            // Without iterative fitting bestFitPlane stays null and every beam falls through to
            // the peak or interpolation branch below.
            if (settings.iterativeFit.booleanValue()) {
                // Fit plane
                int iterations = 0;
                bestFitPlane = BestFitPlane.fit(usedPeakPoints.values());
                Logs.LOG.finer("iterations: " + iterations + ", bestFitPlane: " + bestFitPlane);

                // Remove outliers
                List<Integer> outliers = findOutliers(usedPeakPoints, Measure.RESIDUAL);

                // At most 10 further rounds; each removes all current residual outliers, refits
                // and recomputes outliers, stopping early when none remain.
                while(!outliers.isEmpty() && iterations < 10) {
                    iterations++;
                    for (Integer outlier : outliers) {
                        usedPeakPoints.remove(outlier);
                    }

                    // Fit plane
                    bestFitPlane = BestFitPlane.fit(usedPeakPoints.values());
                    outliers.clear();
                    outliers = findOutliers(usedPeakPoints, Measure.RESIDUAL);
                    Logs.LOG.finer("outliers: " + outliers.size() + ", points: " + usedPeakPoints.size());
                    Logs.LOG.finer("iterations: " + iterations + ", bestFitPlane: " + bestFitPlane);
                }
            } // End iterative fit
                
            // Convert plane to points
            for (BeamSamples gram : data) {
                int beamIndex = gram.getBeamNumber();

                float depth = -1;

                boolean set = false;
                if (bestFitPlane != null) {

                    // The point at the last sample's range along the beam gives a direction from
                    // the origin to intersect with the plane.
                    float lastEchoTime = gram.getRange(gram.getSampleCount() - 1);
                    Vector3 transducerPoint = promusData.getPoint(lastEchoTime, beamIndex);
                    Vector3 reflectionPoint = reflectAcrossPlane(bestFitPlane, transducerPoint, Vector3.ORIGIN);

                    // A negative dot product puts the intersection on the far side of the origin,
                    // so the beam gets no detection.
                    if (reflectionPoint.dot(transducerPoint) < 0) {
                        continue;
                    }
                        
                    depth = reflectionPoint.length();
                    // The plane range is only used when it lies within the beam's sampled range.
                    if (depth <= gram.getRange(gram.getSampleCount() - 1)) {
                        set = true;
                    }
                } else {
                    // Absent when the search found nothing or the peak was removed as a depth
                    // outlier.
                    PeakPoint peak = usedPeakPoints.get(beamIndex);
                    if (peak != null) {
                        depth = peak.getRange();
                        set = true;
                    } else if (settings.doInterpolation.booleanValue()) {
                        // If enabled, try interpolation of neighbours
                        int firstBackIndex = promusData.getBackNeighbour(beamIndex);
                        int firstForwardIndex = promusData.getForwardNeighbour(beamIndex);
                        int firstLeftIndex = promusData.getLeftNeighbour(beamIndex);
                        int firstRightIndex = promusData.getRightNeighbour(beamIndex);

                        List<PeakPoint> firstPeaks = new ArrayList<>();
                        PeakPoint firstBackPeak = usedPeakPoints.get(firstBackIndex);
                        PeakPoint firstForwardPeak = usedPeakPoints.get(firstForwardIndex);
                        PeakPoint firstLeftPeak = usedPeakPoints.get(firstLeftIndex);
                        PeakPoint firstRightPeak = usedPeakPoints.get(firstRightIndex);

                        firstPeaks.add(firstBackPeak);
                        firstPeaks.add(firstForwardPeak);
                        firstPeaks.add(firstLeftPeak);
                        firstPeaks.add(firstRightPeak);

                        float depthSum = 0.0f;
                        float samples = 0.0f; 
                        for (PeakPoint p : firstPeaks) {
                            if (p != null) {
                                depthSum += p.getDepth();
                                samples++;
                            }
                        }

                        if (samples > 0) {
                            // The mean neighbour depth is converted to a range along this beam:
                            // depths 40 and 44 give 42, and an angle of π/3 gives 42 / 0.5 = 84;
                            // abs keeps the result positive.
                            depth = (float) Math.abs(depthSum/samples/Math.cos(promusData.getBeamAngle(beamIndex)));
                            set = true;
                        }

                    } // End try interpolation of neighbours

                }

                if (set) {
                    // The detection marks a single range, so start and end are the same value.
                    BottomDetection region = new BottomDetection(dataset.getPingReference(), beamIndex);
                    region.setStartRange(depth);
                    region.setEndRange(depth);
                    dataset.addRegion(region);
                }
            }
        }

    }

    /**
     * Intersect the line through transducerPoint and depthPoint with the bestFitPlane, return a new point.
     */
    private static Vector3 reflectAcrossPlane(BestFitPlane bestFitPlane, Vector3 transducerPoint, Vector3 depthPoint) {
        // The plane z = a x + b y + c is written as a x + b y - z + c = 0. The result is T + t (D
        // - T) with t = f(T) / (n · (T - D)). For a flat plane at z = -50 and T = (0, 0, -100)
        // with D at the origin, the numerator is 50, the denominator 100, t is 0.5 and the point
        // is (0, 0, -50).
        double a = bestFitPlane.a();
        double b = bestFitPlane.b();
        double c = -1;
        double d = bestFitPlane.c();
        double numerator = a * transducerPoint.getX() + b * transducerPoint.getY() + c * transducerPoint.getZ() + d;
        double denominator = a * (transducerPoint.getX() - depthPoint.getX()) + b * (transducerPoint.getY() - depthPoint.getY()) + c * (transducerPoint.getZ() - depthPoint.getZ());
        double t = 0;
        // A zero denominator means the line is parallel to the plane; t stays 0 and
        // transducerPoint is returned unchanged.
        if (denominator != 0) {
            t = numerator / denominator;
        }
        return depthPoint.subtract(transducerPoint)
            .scale((float) t)
            .add(transducerPoint);
    }

}
