/*
 * Estimates a school's overall speed and heading from the first and last pings it covers. compute
 * takes the lowest and highest keys of the mask map and looks up each one's ping in the schedule.
 * It then reads that ping's center from the per-ping aspects already in the result and passes both
 * positions and their tick times to computeMotion. That method divides the length of the offset
 * between them by the elapsed seconds and converts the offset into a compass bearing. The per-ping
 * center aspect must therefore be computed for both end pings before this item runs.
 */
package no.torteno.school.processing.aspect.motion;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.NavigableMap;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.aspect.center.CenterPerPingAspect;
import no.torteno.school.detection.MaskMap;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.param.ParameterName;

public final class MotionItem extends AllPingsAspect {

    private static final ParameterName speedKey = new ParameterName("Speed");
    private static final ParameterName headingKey = new ParameterName("Heading");

    private final FloatValue speed = new FloatValue(
        speedKey, "m/s", "%.2f");
    private final FloatValue heading = new FloatValue(
        headingKey, "\u00B0", "%.1f");

    public MotionItem(MotionSource source) {
        super(source);
    }

    public float getSpeed() {
        return speed.getValue();
    }

    public float getHeading() {
        return heading.getValue();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(speed, heading);
    }

    @Override
    public void compute(
        School school, MaskMap masks, PingCache schedule, Aspects result
    ) {
        NavigableMap<DataEntry, ?> maskTree = masks.getMasks();
        // With zero or one masked ping there are no two points to compare, so both values are
        // cleared and nothing else runs.
        if (maskTree.size() <= 1) {
            speed.clear();
            heading.clear();
            return;
        }
        Ping startRow = schedule.getPing(maskTree.firstKey());
        Ping endRow = schedule.getPing(maskTree.lastKey());
        // Each lookup requires the per-ping aspects for this entry to hold a CenterPerPingAspect.
        GeoPoint start = findPosition(result, startRow.getEntry());
        GeoPoint end = findPosition(result, endRow.getEntry());
        computeMotion(
            start, startRow.getTicks(),
            end, endRow.getTicks());
    }

    private static GeoPoint findPosition(
        Aspects result, DataEntry key
    ) {
        CenterPerPingAspect center
            = result.getPerPing().get(key)
                .findAspect(CenterPerPingAspect.class);
        // The center is in degrees of longitude (x) and latitude (y).
        return new GeoPoint(center.getCenter().getX(), center.getCenter().getY());
    }

    // times are in ticks of 1e-7 seconds
    void computeMotion(
        GeoPoint pos1, long time1,
        GeoPoint pos2, long time2
    ) {
        Point2D offset = GeoMath.offset(pos1, pos2);
        double distance = MathUtils.length(offset.getX(), offset.getY());
        // Ticks are divided by 1e7 to get seconds. For example, an offset length of 50 over
        // 25,000,000 ticks (2.5 s) gives 20. If the two ticks are equal, the double division gives
        // an infinite or NaN speed.
        speed.setValue(distance / ((time2 - time1) / 10000000.));
        heading.setValue(headingOf(offset));
    }

    // Compass heading in degrees, clockwise from the y axis
    static double headingOf(Point2D offset) {
        // atan2 measures the angle counterclockwise from the x axis, and subtracting it from 90
        // turns it clockwise from the y axis. For example, offset (1, 1) has atan2 45, so the
        // heading is 90 − 45 = 45. Offset (−1, 0) has atan2 180, which gives −90.
        double angle = 90 - Math.toDegrees(
            Math.atan2(offset.getY(), offset.getX()));
        // Only results in [−90, 0) need the wrap, and it keeps every heading in [0, 360). For
        // example, −90 becomes 270.
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

}
