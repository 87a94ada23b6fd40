/*
 * For one ping, finds the centroid of the masked samples weighted by echo and cell area, then
 * turns it into a geographic position and a depth. compute calls computeCenter for a planar point
 * in the ping's polar grid. It then uses the HitTester unprojection and profile depth for omni
 * pings, or the vertical view's planar and depth conversions otherwise.
 */
package no.torteno.aspect.center;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.grid.transform.PolarGrid;
import no.torteno.grid.transform.ProfileUtils;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.PointValue;
import no.torteno.korona.util.value.Value;
import no.torteno.omni.model.data.geometry.HitTester;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.aspect.ColumnItem;
import no.torteno.vertical.overlay.VerticalView;
import no.torteno.tools.param.ParameterName;

/** The value with its own X, Y and depth. */
public final class CenterPerPingAspect extends ColumnItem {
    private static final ParameterName DEPTH_NAME = new ParameterName("Depth");

    private final PointValue position;
    private final FloatValue depthValue;

    CenterPerPingAspect(CenterPerPingSource source) {
        super(source);
        position = new PointValue(source.getLabel());
        // Depth gets its own value type so that its key stays Center.dep; it is in metres with two
        // decimals.
        depthValue = new CenterDepthValue(this, DEPTH_NAME, "m", "%.2f");
    }

    /** The precomputed center, in degrees of longitude (x) and latitude (y). */
    public Point2D getCenter() {
        return position.getPoint();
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
    public void compute(School school, MaskSet mask, PingCache schedule, Ping ping, ProfosTransducerSettings transform) {
        HitTester pr = new HitTester(transform, ping, null);
        Point2D center = computeCenter(mask, ping);
        if (ping.getEntry().isOmni()) {
            position.set(pr.unproject(center).toPoint2D());
            depthValue.set(ProfileUtils.depthAt(center, ping, transform));
        } else {
            position.set(VerticalView.toPlanar(center, ping, pr).toPoint2D());
            depthValue.set(VerticalView.depthAt(center, transform));
        }
    }

    /** Weighted centroid of the masked samples. */
    static Point2D computeCenter(MaskSet mask, Ping ping) {
        Point2D.Double r = new Point2D.Double();
        double area = 0;

        PolarGrid grid = new PolarGrid(ping);
        for (int beam = 0; beam < mask.getMaskArray().length; beam++) {
            SampleMask row = mask.getMaskArray()[beam];
            if (row == null)
                continue;
            float[] values = ping.getFrame().getFrameGrid().getRow(beam);
            int[] runs = row.getRanges().toArray();
            // Runs are stored as start/end pairs.
            for (int i = 0; i < runs.length;) {
                // Each pass reads a start and an exclusive end and advances i by two; the run [3,
                // 6] covers samples 3, 4 and 5.
                for (int sample = runs[i++], end = runs[i++]; sample < end; ++sample) {
                    float value = values[sample];
                    // Samples at negative infinity are left out of both sums.
                    if (value != Float.NEGATIVE_INFINITY) {
                        // 2 * sample + 1 equals (s+1)^2 - s^2, the growth of ring area from radius
                        // s to s+1, so farther polar cells weigh more: sample 0 counts 1 and
                        // sample 4 counts 9, each times the linear echo value.
                        double weight = (2 * sample + 1) * ChannelData.toLinear(value);
                        Point2D p0 = grid.cellCentre(new Cell(beam, sample));
                        r.x += p0.getX() * weight;
                        r.y += p0.getY() * weight;
                        area += weight;
                    }
                }
            }
        }
        // With no weighted sample, area stays zero and both coordinates become NaN from 0/0.
        r.x /= area;
        r.y /= area;

        return r;
    }
}
