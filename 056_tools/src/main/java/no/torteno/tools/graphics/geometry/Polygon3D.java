/*
 * Holds the vertex list as given; getVertices returns the same list as the vertices() accessor.
 */
package no.torteno.tools.graphics.geometry;

import java.util.List;

import no.torteno.tools.math.geometry.Vector3;

/**
 * A flat polygon, its corners in order round it.
 */
public record Polygon3D(List<Vector3> vertices) {

    public List<Vector3> getVertices() {
        return vertices;
    }
}
