/*
 * Stores a face's corners as an unmodifiable copy, so later changes to the caller's list don't
 * show; List.copyOf throws a NullPointerException on a null corner.
 */
package no.torteno.tools.graphics.mesh;

import java.util.List;

import no.torteno.tools.math.geometry.Vector3;

/**
 * One face of a surface mesh: its corner points in order.
 */
public final class MeshPolygon {

    private final List<Vector3> points;

    public MeshPolygon(List<Vector3> points) {
        this.points = List.copyOf(points);
    }

    public List<Vector3> getPoints() {
        return points;
    }
}
