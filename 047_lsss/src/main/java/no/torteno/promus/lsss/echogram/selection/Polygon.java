/*
 * Builds a closed polygon from an ordered list of points and tests positions against the start and
 * normal of each edge.
 */
package no.torteno.promus.lsss.echogram.selection;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.math.geometry.VectorMath;

class Polygon {
	private final List<Position> points;
	private final List<Edge> edges = new ArrayList<>();

	Polygon(Position origo, List<Position> polygon) {
		points = polygon;
		for (int cn = 0; cn < points.size(); cn++) {
			Position start = points.get(cn);
			Position end;
			if (cn < points.size() - 1) {
				end = points.get(cn + 1);
			} else {
				// The last vertex wraps back to index 0, so three points give the edges 0 to 1, 1
				// to 2 and 2 to 0.
				end = points.get(cn + 1 - points.size());
			}
			edges.add(new Edge(origo, start, end));
		}
	}

	// A point is inside when it lies on the inner side of every edge.
	boolean containsPoint(Position point) {
		for (Edge edge : edges) {
			// A side value of zero does not reject, so points on an edge line count as inside.
			// With no points there are no edges, and every point is inside.
			if (VectorMath.side(point, edge.start, edge.normal) > 0) {
				return false;
			}
		}
		return true;
	}
}
