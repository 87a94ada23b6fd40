/*
 * Computes the extent of one detected school in range, horizontal angle, bearing and depth from a
 * sample's fan grid and the grid configuration, and averages many such extents. fromSchoolData
 * returns the shared DEFAULT instance when the sample has no fan grid or no school. average skips
 * entries equal to DEFAULT, widens every min/max pair over the rest, and divides only the summed
 * surface depth by the number of merged entries.
 */
package no.torteno.promus.lsss.engine.database.grid;

import java.util.List;

import no.torteno.korona.data.sample.SampleData;
import no.torteno.korona.data.sample.layer.surface.Surface;
import no.torteno.korona.data.util.SampleUtils;
import no.torteno.promus.data.school.SchoolIndices;
import no.torteno.promus.data.sonar.grid.FanGrid;
import no.torteno.promus.lsss.config.PromusGridConfiguration;
import no.torteno.promus.lsss.config.PromusMiscConfiguration;
import no.torteno.tools.range.FloatRange;

class SchoolBounds {

    /**
     * Returned by every early exit, and compared against in average to leave such samples out.
     */
    private final static SchoolBounds DEFAULT = new DefaultSchoolBounds();

    // Range limits
    float minDepth;
    float maxDepth;

    // Horizontal angle limits (degrees)
    float minAngle;
    float maxAngle;

    // Bearing limits (degrees)
    float minBearing;
    float maxBearing;

    // Vertical depth limits
    float minDepthLimit;
    float maxDepthLimit;

    // Holds a sum while averaging
    float timeSum;

    static SchoolBounds fromSchoolData(SampleData schoolData, PromusGridConfiguration gridConfig, PromusMiscConfiguration miscConfig) {
        FanGrid grid =
                (FanGrid) schoolData.getAttachments().get(FanGrid.class);
        if (grid == null) {
            // Discard this
            return DEFAULT;
        }

        // Check if we have a school
        if (!SampleUtils.hasSchool(schoolData)) {
            return DEFAULT;
        }

        SchoolBounds b = new SchoolBounds();

        // Clips the school's range span to the configured range limit: the larger minimum and the
        // smaller maximum are kept.
        b.minDepth = Math.max(((FloatRange) gridConfig.rangeLimit.getValue()).min, SampleUtils.getMinRange(schoolData));
        b.maxDepth = Math.min(((FloatRange) gridConfig.rangeLimit.getValue()).max, SampleUtils.getMaxRange(schoolData));

        float arcLength = (float) Math.toDegrees(grid.getArc());
        float angleStep = arcLength / grid.getAngleCount();
        // Turns the transducer orientation around by half a turn, so an orientation of 270 gives
        // 90.
        float transducerAngle = (180F + miscConfig.transducerOrientation.get()) % 360F;
        int minAngleIndex = SchoolIndices.getMinAngleIndex(schoolData);
        int maxAngleIndex = SchoolIndices.getMaxAngleIndex(schoolData);
        // The fan is centred on the transducer angle; e.g. arc 120 with 60 angles gives a step of
        // 2, so at angle 180 an index of 10 gives 180 - 60 + 9*2 = 138 and a max index of 20 gives
        // 180 - 60 + 20*2 = 160.
        b.minAngle = transducerAngle - 0.5F * arcLength + (minAngleIndex - 1) * angleStep;
        b.maxAngle = transducerAngle - 0.5F * arcLength + (maxAngleIndex) * angleStep;

        // Calculate limited depth related to the fan limit
        double spread = grid.getSpread();
        int beamCount = grid.getBeamCount();
        double beamAngleStep = spread / beamCount;
        // angle1 and angle2 are the outer edges of the fan, half a beam step past the first and
        // last beam centres, in radians since they are converted with toDegrees below.
        double angle1 = grid.getBeamAngle(1) + 0.5 * beamAngleStep;
        double angle2 = grid.getBeamAngle(grid.getIndex(0, beamCount - 1)) - 0.5 * beamAngleStep;
        int beamIndex1 = Math.max((int) ((FloatRange) gridConfig.fanLimit.getValue()).min, SchoolIndices.getMinBeamIndex(schoolData));
        int beamIndex2 = Math.min((int) ((FloatRange) gridConfig.fanLimit.getValue()).max, SchoolIndices.getMaxBeamIndex(schoolData));
        // Bearings of the school's beam indices after clipping to the configured fan limit,
        // measured from the last beam's edge; the min/max below keep each bearing inside the fan.
        double angle3 = angle2 + beamAngleStep * (beamCount - beamIndex1 + 1);
        double angle4 = angle2 + beamAngleStep * (beamCount - beamIndex2);
        b.maxBearing = (float) Math.toDegrees(Math.min(angle1, angle3));
        b.minBearing = (float) Math.toDegrees(Math.max(angle2, angle4));

        // Limited by the depth filtering grid settings
        b.minDepthLimit = ((FloatRange) gridConfig.depthLimit.getValue()).min;
        b.maxDepthLimit = ((FloatRange) gridConfig.depthLimit.getValue()).max;

        // Limited by the surface of the school data
        Surface surface = schoolData.getSurface();
        if (surface != null) {
            float bottomTransducer = surface.getDepth();
            // Test the min and max range at the min bearing, taking the min of the two
            float surfaceTest = Math.min(bottomTransducer - b.minDepth * (float) Math.cos(Math.toRadians(b.minBearing)),
                    bottomTransducer - b.maxDepth * (float) Math.cos(Math.toRadians(b.minBearing)));
            b.minDepthLimit = Math.max(b.minDepthLimit, surfaceTest);
            // Test the max range at the max bearing
            surfaceTest = bottomTransducer - b.maxDepth * (float) Math.cos(Math.toRadians(b.maxBearing));
            b.maxDepthLimit = Math.min(b.maxDepthLimit, surfaceTest);
            // Summed up when averaging
            b.timeSum = surface.getDepth();
        }

        return b;
    }

    /**
     * Widens this instance to cover b and adds b's surface depth to the running sum.
     */
    private void merge(SchoolBounds b) {
        minDepth = Math.min(minDepth, b.minDepth);
        maxDepth = Math.max(maxDepth, b.maxDepth);
        minAngle = Math.min(minAngle, b.minAngle);
        maxAngle = Math.max(maxAngle, b.maxAngle);
        minBearing = Math.min(minBearing, b.minBearing);
        maxBearing = Math.max(maxBearing, b.maxBearing);
        minDepthLimit = Math.min(minDepthLimit, b.minDepthLimit);
        maxDepthLimit = Math.max(maxDepthLimit, b.maxDepthLimit);
        timeSum += b.timeSum;
    }

    static SchoolBounds average(List<SchoolBounds> bounds) {
        if (bounds.isEmpty()) {
            return DEFAULT;
        }

        SchoolBounds average = null;
        int counter = 0;
        for (SchoolBounds a : bounds) {
            if (!a.equals(DEFAULT)) {
                if (average == null) {
                    // The first non-default entry itself becomes the result and is changed by the
                    // later merges, so the caller's list element is modified.
                    average = a;
                } else {
                    average.merge(a);
                }
                counter++;
            }
        }
        // All bounds are equal to DEFAULT
        if (counter == 0) {
            return DEFAULT;
        }

        // Compute the average of the summed value
        average.timeSum /= counter;

        return average;
    }

    boolean isValid() {
        return false;
    }

}
