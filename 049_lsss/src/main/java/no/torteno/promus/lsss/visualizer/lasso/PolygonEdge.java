package no.torteno.promus.lsss.visualizer.lasso;

import no.torteno.tools.math.geometry.Vector2;

final class PolygonEdge {

    final Vector2 start, end;

    /**
     * Every edge starts at the shared origin. The end holds the normal of the difference between
     * the two vertices, not a vertex.
     */
    PolygonEdge(Vector2 origin, Vector2 v0, Vector2 v1) {
        start = origin;
        end = v0.subtract(v1).normal();
    }

}
