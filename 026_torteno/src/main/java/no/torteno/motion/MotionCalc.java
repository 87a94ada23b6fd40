/*
 * Estimates a school event's speed and compass heading from its first and last samples.
 * updateSchool resolves the first and last keys of the event's sample map to ping samples through
 * the plan and reads each one's position from the PositionCalc stored for that attribute in the
 * school fragments. updateSpeedHeading then turns the position difference and the tick gap into
 * the two float fields that getFields exposes.
 */
package no.torteno.motion;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;
import java.util.NavigableMap;

import no.torteno.korona.model.field.Field;
import no.torteno.korona.model.field.FloatField;
import no.torteno.school.School;
import no.torteno.school.analysis.calc.SchoolCalc;
import no.torteno.school.analysis.calc.SchoolFragments;
import no.torteno.school.analysis.calc.position.PositionCalc;
import no.torteno.school.analysis.event.Attachment;
import no.torteno.school.data.model.Attribute;
import no.torteno.school.data.model.PingSample;
import no.torteno.school.data.model.SchoolPlan;
import no.torteno.tools.Util;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.geo.GeoUtils;
import no.torteno.tools.text.Label;

public class MotionCalc extends SchoolCalc {

    private static final Label speedLabel = new Label("Speed");
    private static final Label headingLabel = new Label("Heading");

    /**
     * Set by updateSpeedHeading, and cleared when an event has at most one sample.
     */
    private final FloatField speed = new FloatField(speedLabel, "m/s", "%.2f");

    private final FloatField heading = new FloatField(headingLabel, "°", "%.1f");

    public MotionCalc(MotionSpec spec) {
        super(spec);
    }

    public float getSpeed() {
        return speed.getValue();
    }

    public float getHeading() {
        return heading.getValue();
    }

    @Override
    public List<? extends Field> getFields() {
        return Arrays.asList(speed, heading);
    }

    @Override
    public void updateSchool(School school, Attachment event,
                                SchoolPlan plan, SchoolFragments schoolFragments) {
        NavigableMap<Attribute, ?> samples = event.getSamples();
        // With zero or one sample there is no pair of positions to compare, so both fields are
        // cleared instead of computed.
        if (samples.size() <= 1) {
            speed.clear();
            heading.clear();
        } else {
            // The map's key order decides which samples count as first and last.
            PingSample firstSample = plan.getSample(samples.firstKey());
            PingSample lastSample = plan.getSample(samples.lastKey());
            GeoPosition firstPos = findPosition(schoolFragments, firstSample.getAttribute());
            GeoPosition lastPos = findPosition(schoolFragments, lastSample.getAttribute());
            updateSpeedHeading(firstPos, firstSample.getTimeTicks(),
                    lastPos, lastSample.getTimeTicks());
        }
    }

    private static GeoPosition findPosition(SchoolFragments schoolFragments, Attribute attr) {
        // Reads the position that the PositionCalc of this attribute's fragment currently holds.
        return schoolFragments.getCalcs().get(attr)
                .<PositionCalc>get(PositionCalc.class)
                .getPosition();
    }

    /**
     * Update {@link #speed} and {@link #heading}.
     *
     * @param fromPos Start position
     * @param fromTimeEpochTicks Start timestamp in ticks (10^7 per second)
     * @param toPos Stop position
     * @param toTimeEpochTicks Stop timestamp in ticks (10^7 per second)
     */
    void updateSpeedHeading(GeoPosition fromPos, long fromTimeEpochTicks,
                                    GeoPosition toPos, long toTimeEpochTicks) {
        // Find position difference
        Point2D r_t = GeoUtils.difference(fromPos, toPos);
        double distance = Util.hypot(r_t.getX(), r_t.getY());
        // Ticks become seconds by dividing the gap by 1e7; for example, a distance of 5 over
        // 20,000,000 ticks is 5 / 2 s = 2.5.
        double speed =
                distance / ((toTimeEpochTicks - fromTimeEpochTicks) / 1e7);
        this.speed.setValue(speed);
        this.heading.setValue(toHeadingDegrees(r_t));
    }

    /**
     * Convert position difference to heading in degrees,
     * true compass heading with 0° = North and increasing eastwards.
     *
     * @param r_t Position difference
     * @return Heading in degrees
     */
    static double toHeadingDegrees(Point2D r_t) {
        // Angle from North towards East, wrapped into [0, 360)
        double degrees = 90.0 - Math.toDegrees(Math.atan2(r_t.getY(), r_t.getX()));
        // atan2 lies in (-180, 180], so 90 minus it lies in [-90, 270) and one addition of 360 is
        // enough; with x east and y north, (0, 1) gives 0, (1, 0) gives 90 and (-1, 0) gives -90 +
        // 360 = 270.
        if (degrees < 0.0) {
            degrees += 360.0;
        }
        return degrees;
    }

}
