/*
 * Clips each of the box's six faces against the level, keeping the part whose values are at most
 * the level, then adds the cut polygon from PlaneSlicer to close the clipped solid. Polygons with
 * fewer than three corners are dropped.
 */
package no.torteno.tools.graphics.geometry;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.graphics.shader.PlaneSlicer;
import no.torteno.tools.math.geometry.Vector3;

/**
 * The part of a box where a value, given at its corners and interpolated along its edges, is at
 * most a level: its faces cut there, and the cut itself. The corners are ordered as
 * {@link PlaneSlicer} takes them (0 to 3 round one face, 4 to 7 round the opposite one, 4 facing 0).
 */
public final class ClippedCube {

    /**
     * Each face lists its four corners in order round it, so consecutive entries form edges.
     */
    private static final int[][] FACES = {
        {0, 1, 2, 3}, {4, 5, 6, 7}, {0, 1, 5, 4}, {1, 2, 6, 5}, {2, 3, 7, 6}, {3, 0, 4, 7}};

    private final List<Polygon3D> polygons = new ArrayList<>();

    public ClippedCube(float level, Vector3[] corners, float[] values) {
        for (int[] face : FACES) {
            List<Vector3> kept = new ArrayList<>();
            for (int i = 0; i < face.length; i++) {
                int a = face[i];
                int b = face[(i + 1) % face.length];
                float da = values[a] - level;
                float db = values[b] - level;
                // A corner at or below the level is kept; a change of side along the edge adds the
                // crossing point between the two corners.
                if (da <= 0) {
                    kept.add(corners[a]);
                }
                if ((da <= 0) != (db <= 0)) {
                    // t = da / (da - db): with da = -1 and db = 3, t = 0.25, a quarter of the way
                    // from a to b.
                    kept.add(corners[a].add(corners[b].subtract(corners[a]).scale(da / (da - db))));
                }
            }
            if (kept.size() >= 3) {
                polygons.add(new Polygon3D(kept));
            }
        }
        List<Vector3> cut = new PlaneSlicer(level, corners, values).slice();
        if (cut.size() >= 3) {
            polygons.add(new Polygon3D(cut));
        }
    }

    public List<Polygon3D> getPolygons() {
        // The live list, not a copy.
        return polygons;
    }
}
