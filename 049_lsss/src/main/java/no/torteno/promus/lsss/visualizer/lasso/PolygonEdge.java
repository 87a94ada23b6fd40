package no.torteno.promus.lsss.visualizer.lasso;

import no.torteno.tools.math.geometry.Vector3;

final class PolygonEdge {

    final Vector3 start, end;

    /**
     * The side of the pyramid from the shared origin (the eye) through the two vertices, given
     * relative to the origin: start is the origin, a point of that plane, and end holds the
     * plane's unit normal, pointing out of the pyramid when the vertices run counterclockwise as
     * seen from the origin.
     */
    PolygonEdge(Vector3 origin, Vector3 v0, Vector3 v1) {
        start = origin;
        end = v0.cross(v1).normalize();
    }

}
