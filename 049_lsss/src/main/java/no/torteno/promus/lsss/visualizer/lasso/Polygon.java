/*
 * Tests points against a closed ring of vertices, one edge per consecutive pair, with the last
 * vertex joined back to the first. contains returns false once any edge gives the point a positive
 * signed distance, and true otherwise, including when there are no vertices.
 */
package no.torteno.promus.lsss.visualizer.lasso;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.math.Geometry;

final class Polygon {

    private final List<PolygonEdge> edges = new ArrayList<>();

    Polygon(Vector3 origin, List<Vector3> vertices) {
        for (int v = 0; v < vertices.size(); v++) {
            Vector3 vertex = vertices.get(v);
            Vector3 otherVertex;
            if (v < vertices.size() - 1) {
                otherVertex = vertices.get(v + 1);
            } else {
                otherVertex = vertices.get(v + 1 - vertices.size());
            }
            edges.add(new PolygonEdge(origin, vertex, otherVertex));
        }
    }

    final boolean contains(Vector3 point) {
        for (PolygonEdge edge : edges) {
            float onLeftSide
                    = Geometry.signedDistance(point,
                            edge.start, edge.end);
            if (onLeftSide > 0) {
                return false;
            }
        }
        return true;
    }

}
