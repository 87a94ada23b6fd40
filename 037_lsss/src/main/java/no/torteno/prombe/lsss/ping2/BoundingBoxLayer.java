package no.torteno.prombe.lsss.ping2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.torteno.tools.graphics.canvas.Renderable;
import no.torteno.tools.labels.Label;
import no.torteno.tools.math.vector.CoordinateTransform;
import no.torteno.tools.math.vector.Vec3;
import no.torteno.tools.range.RangeAccumulator;

class BoundingBoxLayer extends PingViewBase {

    private final BoundingBoxRenderer renderer;
    private List<Vec3> corners = Collections.emptyList();

    BoundingBoxLayer(SurveyLayer owner) {
        super(owner, new Label("BoundingBox", "Bounding box"));
        this.renderer = new BoundingBoxRenderer(this);
    }

    @Override
    Renderable getRenderer() {
        return renderer;
    }

    /**
     * Fits a box around all given points. The box x axis is the horizontal
     * direction of the transform's x axis, the z axis is vertical, and the
     * extent along each axis covers all points. The resulting corners are
     * stored for rendering.
     *
     * @param data Points, given in absolute positional coordinates.
     * @param transform Origin and axis for the box. This should be independent
     * of the data.
     */
    void fit(List<Vec3> data, CoordinateTransform transform) {
        Vec3 o = transform.transformPoint(Vec3.ZERO);
        Vec3 x = transform.getRotation().apply(new Vec3(1, 0, 0));
        // The vertical part is dropped so the box stays upright.
        x = new Vec3(x.x, x.y, 0).normalize();
        Vec3 z = new Vec3(0, 0, 1);
        // y is z cross x. For x=(1,0,0) this gives y=(0,1,0).
        Vec3 y = (x.cross(z)).scale(-1);

        RangeAccumulator xRange = new RangeAccumulator();
        RangeAccumulator yRange = new RangeAccumulator();
        RangeAccumulator zRange = new RangeAccumulator();

        for (Vec3 p : data) {
            float xDist = p.subtract(o).dot(x);
            float yDist = p.subtract(o).dot(y);
            xRange.add(xDist);
            yRange.add(yDist);
            // Height is measured straight along world z and is not rotated.
            float zDist = p.subtract(o).z;
            zRange.add(zDist);
        }
        float x0 = xRange.getRange().getCenter();
        float y0 = yRange.getRange().getCenter();
        float z0 = zRange.getRange().getCenter();
        // Moves the origin to the middle of each extent. For example, x from 2 to 6 shifts 4 along
        // x and gives a length of 4.
        o = o.add(x.scale(x0).add(y.scale(y0)).add(z.scale(z0)));
        Vec3 dimensions = new Vec3(xRange.getRange().getLength(), yRange.getRange().getLength(), zRange.getRange().getLength());
        corners = buildCorners(x, y, z, o, dimensions);
    }

    /**
     * The first four corners are at -z and the last four at +z, in the same order around. d is the
     * full size, so it is halved.
     */
    static List<Vec3> buildCorners(Vec3 x, Vec3 y, Vec3 z, Vec3 o, Vec3 d) {
        Vec3 dx = x.scale(d.x / 2f);
        Vec3 dy = y.scale(d.y / 2f);
        Vec3 dz = z.scale(d.z / 2f);
        return Arrays.asList(
                o.subtract(dx).subtract(dy).subtract(dz),
                o.add(dx).subtract(dy).subtract(dz),
                o.add(dx).add(dy).subtract(dz),
                o.subtract(dx).add(dy).subtract(dz),
                o.subtract(dx).subtract(dy).add(dz),
                o.add(dx).subtract(dy).add(dz),
                o.add(dx).add(dy).add(dz),
                o.subtract(dx).add(dy).add(dz)
        );
    }

    List<Vec3> updateVisibility() {
        return corners;
    }

}
