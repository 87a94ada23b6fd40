/*
 * Finds where a plane crosses the box's twelve edges, then orders those crossings by angle round
 * their centroid so they form a convex polygon. The constructor only stores its arrays without
 * copying them; slice does all the work and can be called again.
 */
package no.torteno.tools.graphics.shader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import no.torteno.tools.math.geometry.Vector3;

/**
 * The polygon where a plane cuts a box. The box's corners 0 to 3 go round one face, 4 to 7 round the opposite
 * face (4 facing 0); the plane holds the points whose distance, interpolated from the corners' distances, is the
 * given one.
 */
public final class PlaneSlicer {

    private static final int[][] EDGES = {
        {0, 1}, {1, 2}, {2, 3}, {3, 0}, {4, 5}, {5, 6}, {6, 7}, {7, 4}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};

    private final float distance;
    private final Vector3[] corners;
    private final float[] distances;

    public PlaneSlicer(float distance, Vector3[] corners, float[] distances) {
        this.distance = distance;
        this.corners = corners;
        this.distances = distances;
    }

    /** The cut's corners in order round the polygon; fewer than three when the plane misses the box. */
    public List<Vector3> slice() {
        List<Vector3> points = new ArrayList<>();
        for (int[] edge : EDGES) {
            // A corner exactly at the distance counts as not below, so an edge from it to a corner
            // below adds that corner itself.
            float a = distances[edge[0]] - distance;
            float b = distances[edge[1]] - distance;
            if ((a < 0) != (b < 0)) {
                Vector3 from = corners[edge[0]];
                // With a = -2 and b = 6 the crossing lies 2 / 8 = 0.25 of the way from the first
                // corner.
                points.add(from.add(corners[edge[1]].subtract(from).scale(a / (a - b))));
            }
        }
        // Fewer than three points are returned as found, unsorted.
        if (points.size() < 3) {
            return points;
        }
        Vector3 centre = Vector3.ORIGIN;
        for (Vector3 p : points) {
            centre = centre.add(p);
        }
        Vector3 middle = centre.scale(1f / points.size());
        Vector3 u = points.getFirst().subtract(middle);
        Vector3 normal = Vector3.ORIGIN;
        // The first point whose offset is not parallel to u gives the plane's normal; the cross
        // product of that normal and u then lies in the plane at right angles to u.
        for (int i = 1; i < points.size() && normal.length() == 0; i++) {
            normal = u.cross(points.get(i).subtract(middle));
        }
        Vector3 v = normal.cross(u);
        // Sorted by angle from u, so the first point sits at angle 0 and the rest follow round in
        // one direction.
        points.sort(Comparator.comparingDouble(p -> Math.atan2(p.subtract(middle).dot(v), p.subtract(middle).dot(u))));
        return points;
    }
}
