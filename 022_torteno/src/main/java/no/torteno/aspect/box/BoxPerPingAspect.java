package no.torteno.aspect.box;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.korona.util.mask.MaskRow;
import no.torteno.korona.util.value.RectangleValue;
import no.torteno.korona.util.value.Value;
import no.torteno.sonar.data.display.ViewTransform;
import no.torteno.sonar.data.ping.PingContext;
import no.torteno.sonar.data.ping.SchoolSchedule;
import no.torteno.sonar.data.ping.Sector;
import no.torteno.sonar.data.ping.buffer.PingBuffer;
import no.torteno.sonar.data.ping.geometry.Projector;
import no.torteno.school.School;
import no.torteno.aspect.ColumnItem;
import no.torteno.tools.geom.ImagePoint;
import no.torteno.tools.range.Bounds;

/** Value pertaining to one ping. */
public final class BoxPerPingAspect extends ColumnItem {

    private final RectangleValue boxValue;

    BoxPerPingAspect(BoxPerPingSource s) {
        super(s);
        boxValue = new RectangleValue(s.getLabel(), "°", "%.6f");
    }

    /** The bounding box, in image units. */
    public Rectangle2D getBounds() {
        return boxValue.getRectangle();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(boxValue);
    }

    @Override
    public void compute(School school, PingBuffer p, SchoolSchedule columns, PingContext settings, ViewTransform transform) {
        Bounds xb = new Bounds();
        Bounds yb = new Bounds();

        for (int beam = 0; beam < p.getBeams().length; beam++) {
            MaskRow row = p.getBeams()[beam];
            if (row == null)
                continue;

            // Only the first run start and the last run end are used, so gaps between runs never
            // shrink the box.
            int[] r = row.getRuns().toArray();
            if (r.length == 0)
                continue;
            int from = r[0];
            int to = r[r.length - 1];

            // Bounding box.
            if (settings.getGeometry().isCurved()) {
                // Curved geometry: both edges of the beam.
                Sector sector = settings.getSector();
                // The sector span in degrees is split evenly over the beams. For example, a 120°
                // sector over 60 beams gives 2° per beam, here in radians.
                double beamWidth = sector.getEnd() - sector.getStart();
                double angle = Math.toRadians(beamWidth) / settings.getGrid().getBeamCount();
                double angle1 = beam * angle + Math.toRadians(settings.getHeading());
                // The two edges of this beam, both offset by the heading.
                double angle2 = angle1 + angle;
                double range = settings.getRange();
                double x1 = range * Math.cos(angle1);
                double y1 = range * Math.sin(angle1);
                double x2 = range * Math.cos(angle2);
                double y2 = range * Math.sin(angle2);
                // Each edge direction is scaled by the first and last masked sample, and the
                // bounds take both ends.
                xb.include(from * x1, to * x1);
                yb.include(from * y1, to * y1);
                xb.include(from * x2, to * x2);
                yb.include(from * y2, to * y2);
            } else {
                // Flat geometry: beam centre line.
                Sector sector = settings.getSector();
                double aw = sector.getEnd() - sector.getStart();
                double angle = aw / settings.getGrid().getBeamCount();
                double heading = Math.toRadians(settings.getHeading());
                // Beam centre in degrees. With a start of 0° and 2° per beam, beam 3 sits at 7°.
                double sa = Math.toRadians(sector.getStart() + (beam + 0.5) * angle);
                double x = settings.getGrid().getRadius() * Math.cos(sa);
                // Rotates the centre-line distance by the heading.
                double hdx = x * Math.cos(heading);
                double hdy = x * Math.sin(heading);
                xb.include(from * hdx, to * hdx);
                yb.include(from * hdy, to * hdy);
            }
        }
        // At least one beam must carry runs, otherwise the bounds stay unset.
        assert xb.isSet();
        assert yb.isSet();
        Projector pr = new Projector(transform, settings);
        ImagePoint p0 = pr.toPixel(new Point2D.Double(xb.getMin(), yb.getMin()));
        ImagePoint ps = pr.getScale();
        // Width and height convert extents to pixels by dividing by the projector scale.
        boxValue.set(new Rectangle2D.Double(p0.getX(), p0.getY(),
                xb.getExtent() / ps.getX(), yb.getExtent() / ps.getY()));
    }
}
