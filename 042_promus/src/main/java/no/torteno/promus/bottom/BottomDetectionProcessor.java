/*
 * Ping module that detects the bottom in each channel of a ping and adds one CountedRecord with a
 * depth for each channel that gets one. processPing relies on state set in start: one
 * ColumnBottomDetector per record of the ping available then, and the EchoConfiguration that
 * supplies angles, sector geometry and neighbour indices. For each ping, channels above a fan
 * limit are searched, and depth outliers can be cut with a quartile rule. A plane can then be
 * refitted while residual outliers are dropped. Each channel's depth is finally taken from the
 * plane, from its own detection or from the mean of its neighbours.
 */
package no.torteno.promus.bottom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.CountedRecord;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

import org.jetbrains.annotations.Nullable;

/**
 * Korona processor that finds bottom points and creates CountedRecord
 * Echo messages for the found points.
 */
public class BottomDetectionProcessor extends SimplePingModule {
    /**
     * Passed as the detector's second argument, which ColumnBottomDetector uses as the range when
     * it sizes its peak search window.
     */
    public final FloatValueParameter initialDepthGuess = new FloatValueParameter(new ParameterName("InitialDepthGuess"), 160.0F, Unit.METRES , "Initial guess for depth calculation");
    public final BooleanParameter removeDepthOutliers = new BooleanParameter(new ParameterName("RemoveDepthOutliers"), true, "Remove depth outliers");
    public final BooleanParameter iterativeFit = new BooleanParameter(new ParameterName("IterativeFit"), false, "Do iterative plane fitting");
    public final BooleanParameter doInterpolation = new BooleanParameter(new ParameterName("DoInterpolation"), true, "Do interpolation");
    /**
     * The detector converts this to linear units and uses it as the value a sample must exceed to
     * count as a peak.
     */
    public final FloatValueParameter logSvThreshold = new FloatValueParameter(new ParameterName("LogSv threshold", "LogSv threshold"), -40.0F, Unit.DECIBELS , "Bottom candidate threshold");
    /**
     * Passed on as the threshold that PulseFitter compares the relative change of the integral
     * against.
     */
    public final FloatValueParameter stabilityMeasure = new FloatValueParameter(new ParameterName("StabilityMeasure"), (float) 0.03, Unit.NONE, "Stability requirement for pulse. Integral should increase with less than this fraction over 5 steps.");
    /**
     * Sets the accepted band around the expected pulse width: 0.1 accepts widths strictly between
     * 0.9 and 1.1 times the expected width.
     */
    public final FloatValueParameter pulseWidthDeviation = new FloatValueParameter(new ParameterName("PulseWidthDeviation"), (float) 0.1, Unit.NONE, "Maximum fractional deviation from expected pulse width.");
    /**
     * Turned into a channel index through depthModel.toIndex(0, fan); only channels with a higher
     * elevation than that index are searched.
     */
    public final IntParameter upperFanLimit = new IntParameter(new ParameterName("UpperFan"), 15, Unit.NONE, "Detect bottom below this fan (1 is lower fan, 20 upper)");
    /**
     * Used twice: as the range where the peak search starts, and in processPing to drop detections
     * whose range lies below it.
     */
    public final FloatValueParameter startDetectionRange = new FloatValueParameter(new ParameterName("StartDetectionRange"), 10f, Unit.METRES , "Will not detect bottom in the range closest to the transducer", Validators.atLeast(0.0f));

    /**
     * Holds one detector per record of the ping seen at start. processPing looks a channel up at
     * index channel minus one, so channel numbers must run from 1 to the record count.
     */
    private List<ColumnBottomDetector> detectors = new ArrayList<>();

    /**
     * Appends to the list, so reset must clear it before the next start. The detector parameter
     * values are copied here, so later changes to them apply only after a new start.
     */
    private void initDetectors(Ping frame) {
        this.currentFrame = frame;
        for (int i=0; i< this.currentFrame.getRecords().size(); i++) {
            ColumnBottomDetector detector = new ColumnBottomDetector(logSvThreshold.getValue(),
                                                                     initialDepthGuess.getValue(),
                                                                     pulseWidthDeviation.getValue(),
                                                                     stabilityMeasure.getValue(),
                                                                     startDetectionRange.getValue());
            detectors.add(detector);
        }
    }


    /**
     * Stays null until start finds an EchoConfiguration; processPing dereferences it for every
     * channel.
     */
    private EchoConfiguration depthModel;
    private Ping currentFrame;

    private void setDepthModel(EchoConfiguration depthModel) {
        this.depthModel = depthModel;
    }


    /**
     * Find columns that are considered outliers according to Tukey's rule
     * for quartiles.
     *
     * @param bestPoints Points to check.
     * @param sortKey    A variable to be extracted from each point.
     * @return A list of column indexes to remove.
     */
    private static List<Integer> findOutlierIndices(Map<Integer, BottomPoint> bestPoints,
                                                   SortKey sortKey) {
        // Invalid points are left out of the quartile estimate.
        List<BottomPoint> points = new ArrayList<>(bestPoints.size());
        for (BottomPoint point : bestPoints.values()) {
            if (!point.isInvalid()) {
                points.add(point);
            }
        }
        List<Integer> removeIndexes = new ArrayList<>();
        // With no valid points there are no limits, and nothing is removed.
        if(!points.isEmpty()) {
            // Find separator points according to Tukey

            points.sort(comparatorFor(sortKey));

            // Quartiles are picked by truncated rank. With 10 points q1 is element 2 and q3 is
            // element 7; if those are 100 and 110, the limits become 85 and 125.
            int q1Idx = (int) (points.size() * 0.25);
            int q3Idx = (int) (points.size() * 0.75);
            float q1 = getValueFor(points.get(q1Idx), sortKey);
            float q3 = getValueFor(points.get(q3Idx), sortKey);

            double lowLimit = q1 - 1.5 * (q3 - q1);
            double highLimit = q3 + 1.5 * (q3 - q1);

            Log.LOGGER.info("Low outlier cut " + lowLimit);
            Log.LOGGER.info("High outlier cut " + highLimit);

            // Remove outliers
            for (Map.Entry<Integer, BottomPoint> entry : bestPoints.entrySet()) {
                // Every map entry, including any left out of the quartiles, is compared with the
                // limits.
                if (getValueFor(entry.getValue(), sortKey) < lowLimit ||
                    getValueFor(entry.getValue(), sortKey) > highLimit) {
                    removeIndexes.add(entry.getKey());
                }
            }
        }
        return removeIndexes;
    }

    private static float getValueFor(BottomPoint point, SortKey sortKey){
        if(sortKey == SortKey.DEPTH)
            return point.getZ();
        if(sortKey == SortKey.RESIDUAL)
            return point.getResidual();
        return 0;
    }

    @Nullable
    private static Comparator<BottomPoint> comparatorFor(SortKey sortKey){
        if(sortKey == SortKey.DEPTH)
            return (p0, p1) -> Float.compare(p0.getZ(), p1.getZ());
        if(sortKey == SortKey.RESIDUAL)
            return (p0, p1) -> Float.compare(p0.getResidual(), p1.getResidual());
        return null;
    }

    @Override
    protected void reset() {
        super.reset();
        // Dropping the model and the detectors makes the next start rebuild them from the current
        // setup and ping.
        currentFrame = null;
        depthModel = null;
        detectors.clear();
    }

    @Override
    protected void start() {
        // The detector list is sized from the ping that peekPing returns.
        initDetectors(peekPing());
        EchoConfiguration newDepthModel = getDataContext().getSetup().getComponent(EchoConfiguration.class);
        // Without an EchoConfiguration in the setup, the previous depth model is kept; after reset
        // it stays null.
        if(newDepthModel != null){
            setDepthModel(newDepthModel);
        }
    }

    @Override
    protected void processPing(Ping frame) {

        List<ChannelData> input = frame.getRecords();

        Map<Integer, BottomPoint> bestPoints = new HashMap<>();

        // An empty ping gets no records.
        if(!input.isEmpty()) {
            // Create CountedRecords only if there is some data to process.
            for (ChannelData column : input) {

                // The channel number is the key for every per-channel map and selects the detector
                // at channel minus one.
                int colIdx = column.getChannel();

                double rowAngle = depthModel.getRowElevationRad(colIdx);
                double colAngle = depthModel.getRowAngleRad(colIdx);

                // Channels at or below the elevation of the limit fan are skipped and get no
                // detected point.
                if (rowAngle > depthModel.getRowElevationRad(depthModel.toIndex(0, upperFanLimit.getInt()))) {

                    // Ignore transducer fans from this fan and down:
                    BottomPoint bottom =
                            detectors.get(colIdx - 1).detectBottom(column,
                                                                       (float)rowAngle,
                                                                       (float)colAngle);
                    if (!bottom.isInvalid()) {
                        // A BottomPoint's strength holds the fitted range, so this drops
                        // detections nearer than StartDetectionRange.
                        if (bottom.getStrength() >= startDetectionRange.getValue()) {
                            bestPoints.put(colIdx, bottom);
                        }
                    }
                }
            }

            PlaneFit bestFitPlane = null;
            // Works on a copy, so later removals leave bestPoints intact.
            Map<Integer, BottomPoint> filteredPoints = new HashMap<>(
                    bestPoints);

                /*
                 * Remove outliers with a low and a high limit:
				 */
            if (removeDepthOutliers.getValue()) {
                List<Integer> removeIndexes = findOutlierIndices(filteredPoints, SortKey.DEPTH);
                for (Integer colIdx : removeIndexes) {
                    filteredPoints.remove(colIdx);
                }

            }
            if(iterativeFit.getValue()) {
                int iterations = 0;
                // Building a PlaneFit also writes each remaining point's residual, which the
                // residual outlier search below reads.
                bestFitPlane = new PlaneFit(filteredPoints.values());

                Log.LOGGER.info(iterations + " iterations :   bestFitPlane = " + bestFitPlane);

                List<Integer> outIdx = findOutlierIndices(filteredPoints, SortKey.RESIDUAL);
                // Refits at most 10 times and stops earlier once a pass finds no residual
                // outliers.
                while (!outIdx.isEmpty() && iterations < 10) {
                    iterations++;
                    for (Integer colIdx : outIdx) {
                        filteredPoints.remove(colIdx);
                    }
                    // The refit recomputes the residuals of the surviving points, so the next
                    // search judges them against the new plane.
                    bestFitPlane = new PlaneFit(filteredPoints.values());

                    outIdx.clear();
                    outIdx = findOutlierIndices(filteredPoints, SortKey.RESIDUAL);

                    Log.LOGGER.info("throw + " + outIdx.size() + " outliers");
                    Log.LOGGER.info("ndatapoints " + filteredPoints.size());
                    Log.LOGGER.info(iterations + " iterations :   bestFitPlane = " + bestFitPlane);
                }
            }

            for (ChannelData column : input) {

                int colIdx = column.getChannel();

                boolean haveNonInterpolatedValue = false;
                // Search for a best fit value
                float channelDepth = -1;

                if (iterativeFit.getValue()) {
                    // The last sample's range gives a point along the channel's direction, used
                    // only to define the ray from the transducer at the origin.
                    float lastReturnD = column.getRangeAt(column.getSampleCount() - 1);
                    float rampZ = lastReturnD;

                    Vector3 pointReturn = depthModel.getSectorPoint(rampZ, colIdx);

                    Vector3 bottomPoint = intersectPlane(
                            bestFitPlane, pointReturn,
                            Vector3.ORIGIN);

                    if (bottomPoint.dot(pointReturn) < 0) {
                        // Intersection lies behind the transducer; no depth for this column.
                    } else {

                        channelDepth = bottomPoint.length();

                        // Depths beyond the last sampled range are computed but not reported.
                        if (channelDepth <= lastReturnD) {
                            haveNonInterpolatedValue = true;
                        }
                    }
                } else {
                    // Without the plane fit, a point removed as an outlier counts as missing and
                    // may be interpolated.
                    BottomPoint bottomPoint = filteredPoints.get(colIdx);
                    if (bottomPoint != null && !bottomPoint.isInvalid()) {
                        channelDepth = bottomPoint.getStrength();
                        haveNonInterpolatedValue = true;
                    } else if (doInterpolation.getValue()) {
                        // do some interpolation
                        int prevColIdx = depthModel.previousColumnIndex(colIdx);
                        int nextColIdx = depthModel.nextColumnIndex(colIdx);
                        int nextRowIdx = depthModel.nextRowIndex(colIdx);
                        int prevRowIdx = depthModel.previousRowIndex(colIdx);
                        List<BottomPoint> neighbours = new ArrayList<>();
                        // A neighbour absent from filteredPoints comes back as null and is skipped
                        // in the sum below.
                        BottomPoint pp = filteredPoints.get(prevColIdx);
                        BottomPoint np = filteredPoints.get(nextColIdx);
                        BottomPoint rp = filteredPoints.get(nextRowIdx);
                        BottomPoint rop = filteredPoints.get(prevRowIdx);
                        neighbours.add(pp);
                        neighbours.add(np);
                        neighbours.add(rp);
                        neighbours.add(rop);

                        // Averages z over the valid neighbours, then divides by the cosine of this
                        // channel's elevation to get a range. For example, z values 100 and 104
                        // with a cosine of 0.8 give |102 / 0.8| = 127.5.
                        float sumZ = 0;
                        float sumN = 0;
                        for (BottomPoint neighbour : neighbours) {
                            if (neighbour != null && !neighbour.isInvalid()) {
                                sumZ += neighbour.getZ();
                                sumN++;
                            }
                        }
                        if (sumN > 0) {
                            channelDepth = Math.abs((float) (sumZ / sumN / Math.cos(depthModel.getRowElevationRad(colIdx))));
                            haveNonInterpolatedValue = true;
                        }
                    }
                }

                if (haveNonInterpolatedValue) {
                    // The value holds the column index (the channel), the depth the depth; the
                    // record is keyed by the frame timestamp.
                    CountedRecord depthRecord = new CountedRecord(colIdx, frame.getTimeMillis());
                    depthRecord.setDepth(channelDepth);

                    frame.add(depthRecord);
                }

            } // end for over columns
        }
    }

    /**
     * Returns pReturn + alpha·(pTransducer − pReturn), the point where the line through both
     * points meets the plane slopeX·x + slopeY·y − z + intercept = 0. With slopes 0, intercept
     * −100, pReturn (0,0,−50) and the origin, denom is 50, num is −50 and alpha is −1, giving
     * (0,0,−100). A line parallel to the plane has denom 0, so alpha stays 0 and pReturn is
     * returned.
     */
    private static Vector3 intersectPlane(PlaneFit bottomModel,
                                          Vector3 pReturn,
                                          Vector3 pTransducer) {

        // Make the function into a vector, to preserve the directionality
        double a = bottomModel.getSlopeX();
        double b = bottomModel.getSlopeY();
        double c = -1;
        double d = bottomModel.getIntercept();

        // Solve the equation.
        double denom = a * (pReturn.x - pTransducer.x) + b
                * (pReturn.y - pTransducer.y) + c
                * (pReturn.z - pTransducer.z);

        double num = a * pReturn.x + b * pReturn.y + c * pReturn.z + d;

        double alpha = 0.0;
        if (denom != 0) {
            alpha = num / denom;
        }

        Vector3 alphaVector = pTransducer.subtract(pReturn).scale(
                (float) alpha).add(pReturn);

        return alphaVector;
    }

}
