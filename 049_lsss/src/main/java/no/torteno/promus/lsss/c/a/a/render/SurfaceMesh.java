/*
 * Collects groups of mesh polygons and sums the areas of their triangular faces.
 */
package no.torteno.promus.lsss.c.a.a.render;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.graphics.mesh.MeshPolygon;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.geometry.Vector3;

public final class SurfaceMesh {
    private final List<List<MeshPolygon>> polygons = new ArrayList<>();

    public void addPolygon(List<MeshPolygon> points) {
        polygons.add(points);
    }

    public List<List<MeshPolygon>> getPolygons() {
        // Returns the live list, so callers can change the mesh through it.
        return polygons;
    }

    public double computeArea() {
        double result = 0.0;
        for (var poly : polygons) {
            for (var face : poly) {
                List<Vector3> points = face.getPoints();
                if (points.size() == 3) {
                    // Takes half the cross product length of the two edges from point 0. For
                    // (0,0,0), (1,0,0) and (0,1,0) the cross product is (0,0,1), which gives 0.5.
                    result += 0.5 * points.get(0).subtract(points.get(1)).cross(points.get(0).subtract(points.get(2))).length();
                } else {
                    // Faces without exactly three points add nothing to the total.
                    Log.LOGGER.warning("Polygon with != 3 points: " + points.size());
                }
            }
        }
        return result;
    }
}
