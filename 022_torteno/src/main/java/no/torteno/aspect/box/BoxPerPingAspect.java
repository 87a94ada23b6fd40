/*
 * Computes, for one ping, the bounding box of the masked samples in longitude and latitude.
 * compute walks each beam's masked sample extent and turns its end points into planar metre
 * offsets from the ping geometry. It collects these in x and y ranges, then converts the lower
 * corner and the extents to degrees through a HitTester.
 */
package no.torteno.aspect.box;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.korona.util.value.RectangleValue;
import no.torteno.korona.util.value.Value;
import no.torteno.omni.model.data.geometry.HitTester;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.aspect.ColumnItem;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.FloatRangeBuilder;

/** Value pertaining to one ping. */
public final class BoxPerPingAspect extends ColumnItem {

    private final RectangleValue boxValue;

    BoxPerPingAspect(BoxPerPingSource source) {
        super(source);
        // The box is stored as a rectangle value labelled like the source, in degrees with six
        // decimals.
        boxValue = new RectangleValue(source.getLabel(), "°", "%.6f");
    }

    /** The bounding box, in degrees of longitude and latitude. */
    public Rectangle2D getBounds() {
        return boxValue.getRectangle();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(boxValue);
    }

    @Override
    public void compute(School school, MaskSet mask, PingCache schedule, Ping ping, ProfosTransducerSettings transform) {
        FloatRangeBuilder xb = new FloatRangeBuilder();
        FloatRangeBuilder yb = new FloatRangeBuilder();

        for (int beam = 0; beam < mask.getMaskArray().length; beam++) {
            SampleMask row = mask.getMaskArray()[beam];
            if (row == null)
                continue;

            int[] r = row.getRanges().toArray();
            if (r.length == 0)
                continue;
            // Only the first start and the last end of the beam's runs are used, so gaps between
            // runs do not shrink the box.
            int from = r[0];
            int to = r[r.length - 1];

            // Bounding box.
            if (ping.getEntry().isOmni()) {
                // Curved geometry: both edges of the beam.
                AngleRange sector = ping.getAngleRange();
                double beamWidth = sector.getEnd() - sector.getStart();
                // Angular width of one beam in radians: a 90 degree sector over 90 rows gives
                // about 0.01745, one degree per beam.
                double angle = Math.toRadians(beamWidth) / ping.getFrame().getRows();
                // Beam 10 of that sector starts at the sector start plus 10 degrees, turned by the
                // omni bearing; angle2 is the beam's other edge.
                double angle1 = Math.toRadians(sector.getStart()) + beam * angle + Math.toRadians(ping.getOmniBearing());
                double angle2 = angle1 + angle;
                double range = ping.getFrame().getMetersPerPixel();
                double x1 = range * Math.cos(angle1);
                double y1 = range * Math.sin(angle1);
                double x2 = range * Math.cos(angle2);
                double y2 = range * Math.sin(angle2);
                // Sample indices times metres per pixel give distances along each edge, so the
                // near and far ends on both edges add four corner points per beam.
                xb.include(from * x1);
                xb.include(to * x1);
                yb.include(from * y1);
                yb.include(to * y1);
                xb.include(from * x2);
                xb.include(to * x2);
                yb.include(from * y2);
                yb.include(to * y2);
            } else {
                // Flat geometry: beam centre line.
                AngleRange sector = ping.getAngleRange();
                double aw = sector.getEnd() - sector.getStart();
                double angle = aw / ping.getFrame().getRows();
                double heading = Math.toRadians(ping.getBearing());
                // Uses the beam centre, (beam + 0.5) beams into the sector, in degrees before
                // conversion; its cosine gives the horizontal share of each sample's range, which
                // the heading then splits into x and y.
                double sa = Math.toRadians(sector.getStart() + (beam + 0.5) * angle);
                double x = ping.getFrame().getMetersPerPixel() * Math.cos(sa);
                double hdx = x * Math.cos(heading);
                double hdy = x * Math.sin(heading);
                xb.include(from * hdx);
                xb.include(to * hdx);
                yb.include(from * hdy);
                yb.include(to * hdy);
            }
        }
        FloatInterval xs = xb.toInterval();
        FloatInterval ys = yb.toInterval();
        // These checks run only with assertions enabled; a mask with no samples leaves both ranges
        // empty.
        assert xs != FloatInterval.EMPTY;
        assert ys != FloatInterval.EMPTY;
        HitTester pr = new HitTester(transform, ping, null);
        // The lower x and y corner becomes the rectangle origin in degrees.
        GeoPoint p0 = pr.unproject(new Point2D.Double(xs.lo, ys.lo));
        // With an x extent of 200 m and a scale of 50000 metres per degree, the width below is
        // 0.004 degrees.
        GeoPoint ps = pr.getScale();
        // Width and height convert extents to degrees by dividing by the metres per degree.
        boxValue.set(new Rectangle2D.Double(p0.getX(), p0.getY(),
                xs.width() / ps.getX(), ys.width() / ps.getY()));
    }
}
