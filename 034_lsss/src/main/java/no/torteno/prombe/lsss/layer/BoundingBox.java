/*
 * Fits a box around a set of points. The box's horizontal axis is the transform's x axis flattened
 * into the xy plane, and its vertical axis is world z. The eight corners are kept for
 * BoundingBoxRenderer.
 */
package no.torteno.prombe.lsss.layer;

import java.util.List;

import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.range.FloatRangeBuilder;

final class BoundingBox extends OverlayBlock {

    private final BoundingBoxRenderer renderer;
    /**
     * Empty until computeCorners runs, and the renderer draws nothing while it is empty.
     */
    private List<Vector3> corners = List.of();

    /*
     * package
     */ BoundingBox(OverlayHost host) {
        super(host, new ParameterName("BoundingBox", "Bounding box"));
        renderer = new BoundingBoxRenderer(this);
    }

    @Override
    SceneNode getRenderer() {
        return renderer;
    }

    /*
     * package
     */ void computeCorners(List<Vector3> coordinates, Transform transform) {
        Vector3 zero = transform.transformPoint(Vector3.ORIGIN);
        Vector3 xAxis = transform.getRotation().rotate(new Vector3(1, 0, 0));
        Vector3 horizontal = new Vector3(xAxis.getX(), xAxis.getY(), 0).normalize();
        Vector3 vertical = new Vector3(0, 0, 1);
        // Example: with horizontal (1, 0, 0), horizontal × vertical is (0, -1, 0), so depth
        // becomes (0, 1, 0) and the three axes stay right-handed.
        Vector3 depth = horizontal.cross(vertical).scale(-1);
        FloatRangeBuilder stats = new FloatRangeBuilder();
        FloatRangeBuilder values = new FloatRangeBuilder();
        FloatRangeBuilder offsets = new FloatRangeBuilder();
        for (Vector3 c : coordinates) {
            // Each point is measured from the transform origin along the three axes; the centers
            // of the ranges give the box center and their widths give its size.
            float x = c.subtract(zero).dot(horizontal);
            float y = c.subtract(zero).dot(depth);
            stats.include(x);
            values.include(y);
            offsets.include(c.subtract(zero).getZ());
        }
        float startZ = stats.toInterval().center();
        float startY = values.toInterval().center();
        float startX = offsets.toInterval().center();

        corners = cornersOf(horizontal, depth, vertical,
            zero.add(horizontal.scale(startZ).add(depth.scale(startY)).add(vertical.scale(startX))),
            new Vector3(stats.toInterval().width(), values.toInterval().width(), offsets.toInterval().width()));
    }

    /*
     * package
     */ static List<Vector3> cornersOf(Vector3 width, Vector3 depth, Vector3 height, Vector3 origin, Vector3 dim) {
        // The dimensions are full sizes, so each one is halved. Example: origin at zero, unit axes
        // and dim (2, 4, 6) give the first corner (-1, -2, -3) and the seventh corner (1, 2, 3).
        Vector3 xDim = width.scale(dim.getX() / 2);
        Vector3 yDim = depth.scale(dim.getY() / 2);
        Vector3 zDim = height.scale(dim.getZ() / 2);

        // The first four corners lie on the lower face and the last four on the upper face, both
        // faces in the same order around.
        return List.of(
            origin.subtract(xDim).subtract(yDim).subtract(zDim),
            origin.add(xDim).subtract(yDim).subtract(zDim),
            origin.add(xDim).add(yDim).subtract(zDim),
            origin.subtract(xDim).add(yDim).subtract(zDim),
            origin.subtract(xDim).subtract(yDim).add(zDim),
            origin.add(xDim).subtract(yDim).add(zDim),
            origin.add(xDim).add(yDim).add(zDim),
            origin.subtract(xDim).add(yDim).add(zDim)
        );
    }

    /*
     * package
     */ List<Vector3> getCorners() {
        return corners;
    }
}
