package no.torteno.tools.graphics.volume;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.graphics.mesh.MeshPolygon;
import no.torteno.tools.math.geometry.Vector3;

/**
 * One cell of a surface through a weighted grid: the triangles where the weights, interpolated along the cell's
 * edges, cross the level. Corners 0 to 3 go round one face, 4 to 7 round the opposite face in the same order (4
 * facing 0); a corner is inside when its weight is below the level. The cell is cut into six tetrahedra around its
 * 0-6 diagonal, each giving none, one or two triangles.
 */
public final class VoxelCell {

    private static final int[][] TETRAHEDRA = {
        {0, 5, 1, 6}, {0, 1, 2, 6}, {0, 2, 3, 6}, {0, 3, 7, 6}, {0, 7, 4, 6}, {0, 4, 5, 6}};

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

    /** Where the level is crossed on the edge from corner a to corner b. */
    private static Vector3 cross(float level, Vector3[] vertices, float[] weights, int a, int b) {
        float t = (level - weights[a]) / (weights[b] - weights[a]);
        return vertices[a].add(vertices[b].subtract(vertices[a]).scale(t));
    }

    private void addTriangle(Vector3 a, Vector3 b, Vector3 c) {
        polygons.add(new MeshPolygon(List.of(a, b, c)));
    }

    /** The cell's triangles; none when no corner, or every corner, is inside. */
    public List<MeshPolygon> getPolygons() {
        return polygons;
    }
}
