/*
 * Builds the surface triangles of one grid cell by splitting it into six tetrahedra and handling
 * each by how many of its corners lie below the level. Crossing points come from cross, which
 * bisects along the line between two corners using the trilinear value from at and basis. It then
 * places the point by applying the same basis weights to the corner positions. Triangles collect
 * in polygons and are read once the constructor ends.
 */
package no.torteno.tools.graphics.volume;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.graphics.mesh.MeshPolygon;
import no.torteno.tools.math.geometry.Vector3;

/**
 * One cell of a surface through a weighted grid: the triangles where the weights, interpolated trilinearly over the
 * cell, cross the level. Corners 0 to 3 go round one face, 4 to 7 round the opposite face in the same order (4
 * facing 0); a corner is inside when its weight is below the level. The cell is cut into six tetrahedra around its
 * 0-6 diagonal, each giving none, one or two triangles.
 */
public final class VoxelCell {

    /**
     * Every tetrahedron holds corners 0 and 6 plus two neighbouring corners, so together the six
     * fill the cell without overlap.
     */
    private static final int[][] TETRAHEDRA = {
        {0, 5, 1, 6}, {0, 1, 2, 6}, {0, 2, 3, 6}, {0, 3, 7, 6}, {0, 7, 4, 6}, {0, 4, 5, 6}};

    /** Each corner's place in the cell: across, down and along (0 or 1). */
    private static final int[][] LOCAL = {
        {0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}};

    private final List<MeshPolygon> polygons = new ArrayList<>();

    /** An empty cell, without triangles. */
    public VoxelCell() {
    }

    public VoxelCell(float level, Vector3[] vertices, float[] weights) {
        for (int[] tetrahedron : TETRAHEDRA) {
            List<Integer> inside = new ArrayList<>();
            List<Integer> outside = new ArrayList<>();
            for (int corner : tetrahedron) {
                (weights[corner] < level ? inside : outside).add(corner);
            }
            // Three against one: the lone corner's three edges give a single triangle. Four on one
            // side give none.
            if (inside.size() == 1 || outside.size() == 1) {
                List<Integer> lone = inside.size() == 1 ? inside : outside;
                List<Integer> rest = inside.size() == 1 ? outside : inside;
                int a = lone.getFirst();
                addTriangle(cross(level, vertices, weights, a, rest.get(0)), cross(level, vertices, weights, a, rest.get(1)),
                        cross(level, vertices, weights, a, rest.get(2)));
            } else if (inside.size() == 2) {
                int a = inside.get(0);
                int b = inside.get(1);
                int c = outside.get(0);
                int d = outside.get(1);
                Vector3 ac = cross(level, vertices, weights, a, c);
                Vector3 ad = cross(level, vertices, weights, a, d);
                Vector3 bd = cross(level, vertices, weights, b, d);
                Vector3 bc = cross(level, vertices, weights, b, c);
                addTriangle(ac, ad, bd);
                addTriangle(ac, bd, bc);
            }
        }
    }

    /**
     * Where the level is crossed on the line from corner a to corner b, with the weights and positions interpolated
     * trilinearly over the cell (on the cell's edges this is linear; across a face or the cell it bends with the
     * other corners' weights).
     */
    private static Vector3 cross(float level, Vector3[] vertices, float[] weights, int a, int b) {
        boolean aInside = weights[a] < level;
        double low = 0;
        double high = 1;
        // Each step keeps low on a's side of the level and high on the other side; 24 halvings
        // leave an interval of 2^-24, about 6e-8 of the line.
        for (int i = 0; i < 24; i++) {
            double t = (low + high) / 2;
            // The ends lie on opposite sides, because a and b were sorted into inside and outside,
            // so a crossing is always bracketed.
            if ((at(weights, a, b, t) < level) == aInside) {
                low = t;
            } else {
                high = t;
            }
        }
        double t = (low + high) / 2;
        Vector3 p = Vector3.ORIGIN;
        double[] w = basis(a, b, t);
        // The point is placed with the basis weights rather than on a straight line, so it stays
        // on the same trilinear map when the cell is not a box.
        for (int i = 0; i < 8; i++) {
            p = p.add(vertices[i].scale((float) w[i]));
        }
        return p;
    }

    private static double at(float[] weights, int a, int b, double t) {
        double[] w = basis(a, b, t);
        double value = 0;
        // The weights sum to 1, so if every corner has weight c the value is c everywhere.
        for (int i = 0; i < 8; i++) {
            value += w[i] * weights[i];
        }
        return value;
    }

    /** The corners' trilinear weights at the point t of the way from corner a to corner b. */
    private static double[] basis(int a, int b, double t) {
        double[] w = new double[8];
        for (int i = 0; i < 8; i++) {
            double value = 1;
            for (int axis = 0; axis < 3; axis++) {
                // From corner 0 to corner 6 at t = 0.5, u is 0.5 on every axis, so each corner
                // weighs 0.125.
                double u = LOCAL[a][axis] + t * (LOCAL[b][axis] - LOCAL[a][axis]);
                value *= LOCAL[i][axis] == 1 ? u : 1 - u;
            }
            w[i] = value;
        }
        return w;
    }

    private void addTriangle(Vector3 a, Vector3 b, Vector3 c) {
        polygons.add(new MeshPolygon(List.of(a, b, c)));
    }

    /** The cell's triangles; none when no corner, or every corner, is inside. */
    public List<MeshPolygon> getPolygons() {
        // The live list, not a copy.
        return polygons;
    }
}
