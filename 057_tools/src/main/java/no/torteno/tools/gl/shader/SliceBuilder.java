package no.torteno.tools.gl.shader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.math.geometry.VectorUtils;

/**
 * Cuts a box with the plane where the corner distance equals d. The corners come in the order the
 * volume nodes use: 0-3 around one face, 4-7 around the opposite one, i facing i + 4.
 */
class SliceBuilder {

    /**
     * One corner mask for each of the 23 ways the corners of a cube can lie on the two sides of a
     * plane, up to rotation. RotationTable maps every mask to one of these.
     */
    static final int[] BASE_CASES = {0, 1, 3, 5, 7, 15, 20, 21, 23, 26, 27, 29, 30, 31, 60, 61, 63, 90, 91, 95, 125,
              127, 255};

    private static final int[][] EDGES = {
              {0, 1}, {1, 2}, {2, 3}, {3, 0},
              {4, 5}, {5, 6}, {6, 7}, {7, 4},
              {0, 4}, {1, 5}, {2, 6}, {3, 7}};

    private final List<PointPath> polygons = new ArrayList<>();

    /**
     * @param d distance of the plane
     * @param corners the eight corners of the box
     * @param dist the distance of each corner, e.g. from ShaderView.projectCorners
     */
    SliceBuilder(float d, Vector3[] corners, float[] dist) {
        PointPath path = new PointPath();
        for (int[] edge : EDGES) {
            float a = dist[edge[0]] - d;
            float b = dist[edge[1]] - d;
            // Only edges with their ends on opposite sides cross the plane.
            if ((a < 0) != (b < 0)) {
                float t = a / (a - b);
                Vector3 p = corners[edge[0]];
                path.points.add(p.add(corners[edge[1]].subtract(p).scale(t)));
            }
        }
        if (path.points.size() >= 3) {
            sortAround(path.points);
            polygons.add(path);
        }
    }

    /**
     * The points of a plane cut through a box form a convex polygon; this orders them by angle
     * around their centroid.
     */
    private static void sortAround(List<Vector3> points) {
        Vector3 center = VectorUtils.centroid(points);
        Vector3 u = points.get(0).subtract(center);
        Vector3 normal = Vector3.ORIGIN;
        for (Vector3 p : points) {
            Vector3 n = u.cross(p.subtract(center));
            if (n.length() > normal.length()) {
                normal = n;
            }
        }
        Vector3 v = normal.cross(u);
        points.sort(Comparator.comparingDouble(p -> {
            Vector3 q = p.subtract(center);
            return Math.atan2(q.dot(v), q.dot(u));
        }));
    }

    List<PointPath> getPolygons() {
        return polygons;
    }

    List<PointPath> getSlices() {
        return polygons;
    }
}
