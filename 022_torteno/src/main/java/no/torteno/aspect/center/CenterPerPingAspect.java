package no.torteno.aspect.center;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.util.Decibels;
import no.torteno.korona.util.mask.MaskRow;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.PointValue;
import no.torteno.korona.util.value.Value;
import no.torteno.sonar.data.display.ViewTransform;
import no.torteno.sonar.data.ping.PingContext;
import no.torteno.sonar.data.ping.SchoolQuery;
import no.torteno.sonar.data.ping.SchoolSchedule;
import no.torteno.sonar.data.ping.buffer.PingBuffer;
import no.torteno.sonar.data.ping.geometry.Placement;
import no.torteno.sonar.data.ping.geometry.Projector;
import no.torteno.sonar.data.ping.geometry.SampleProjector;
import no.torteno.school.School;
import no.torteno.aspect.ColumnItem;
import no.torteno.vertical.overlay.VerticalView;
import no.torteno.tools.geom.ImagePoint;
import no.torteno.tools.param.ParameterName;

/** The value with its own X, Y and depth. */
public final class CenterPerPingAspect extends ColumnItem {
    private static final ParameterName DEPTH_NAME = new ParameterName("Depth");

    private final PointValue position;
    private final FloatValue depthValue;

    CenterPerPingAspect(CenterPerPingSource s) {
        super(s);
        position = new PointValue(s.getLabel());
        depthValue = new CenterDepthValue(this, DEPTH_NAME, "m", "%.2f");
    }

    /** The precomputed center, in image units. */
    public ImagePoint getCenter() {
        return (ImagePoint) position.getPoint();
    }

    /** The precomputed depth, in metres. */
    public float getDepth() {
        return depthValue.getFloat();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(position, depthValue);
    }

    @Override
    public void compute(School school, PingBuffer p, SchoolSchedule columns, PingContext settings, ViewTransform transform) {
        Projector pr = new Projector(transform, settings);
        Point2D center = computeCenter(p, settings);
        // Curved geometry projects straight to pixels and geodetic depth. Flat geometry goes
        // through the vertical view.
        if (settings.getGeometry().isCurved()) {
            position.set(pr.toPixel(center));
            depthValue.set(Placement.toGeodetic(center, settings, transform));
        } else {
            position.set(VerticalView.toPlanar(center, settings, pr));
            depthValue.set(VerticalView.depthAt(center, transform));
        }
    }

    /** Weighted centroid of the masked samples. */
    static Point2D computeCenter(PingBuffer p, PingContext settings) {
        Point2D.Double r = new Point2D.Double();
        double area = 0;

        SampleProjector px = new SampleProjector(settings);
        for (int beam = 0; beam < p.getBeams().length; beam++) {
            MaskRow row = p.getBeams()[beam];
            if (row == null)
                continue;
            // Grid values are treated as dB and converted to linear for weighting. Samples at
            // negative infinity are skipped.
            float[] depth = settings.getGrid().getDepths().getRow(beam);
            int[] runs = row.getRuns().toArray();
            // Runs are stored as start/end pairs.
            for (int i = 0; i < runs.length;) {
                // The end is exclusive: the pair (4, 7) covers samples 4, 5 and 6.
                for (int sample = runs[i++], end = runs[i++]; sample < end; ++sample) {
                    float value = depth[sample];
                    if (value != Float.NEGATIVE_INFINITY) {
                        // 2*sample+1 equals (s+1)^2 - s^2, the ring area between s and s+1, so far
                        // samples weigh more. Sample 0 gets 1 and sample 4 gets 9.
                        double dx = (2 * sample + 1) * Decibels.toLinear(value);
                        Point2D p0 = px.toPoint(new SchoolQuery(beam, sample));
                        r.x += p0.getX() * dx;
                        r.y += p0.getY() * dx;
                        area += dx;
                    }
                }
            }
        }
        // Dividing the weighted sums by the total weight gives the centroid.
        r.x /= area;
        r.y /= area;

        return r;
    }
}
