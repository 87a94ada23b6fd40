/*
 * Builds one wireframe cell of a spherical grid: the constructor takes range, angle and angle
 * bounds and turns the eight corners into cartesian points. It flags the cell hidden when the
 * projections of all corners fall on one side of a given interval. CellGrid creates the cells and
 * later reads isVisible and getVertices to draw them.
 */
package no.torteno.promus.lsss.clipping;

import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.vector.Projection;
import no.torteno.tools.math.geometry.Vector3;

import java.util.ArrayList;
import java.util.List;

final class Cell {

    private final float xMin;
    private final float xMax;
    private final float yMin;
    private final float yMax;
    private final float zMin;
    private final float zMax;
    private final List<Vector3> vertices;
    private boolean visible;

    Cell(float xMin, float xMax, float yMin, float yMax, float zMin, float zMax, float lower, float upper, Projection projection) {
        this.xMin = xMin;
        this.xMax = xMax;
        this.zMin = zMin;
        this.zMax = zMax;
        this.yMin = yMin;
        this.yMax = yMax;
        // This must be set before computeVertices runs, because that call may clear it; swapping
        // these lines would make every cell visible.
        this.visible = true;
        vertices = computeVertices(lower, upper, projection);
    }

    // Converts the corners from spherical to cartesian; the cell is hidden when its projection lies outside [lower, upper].
    private List<Vector3> computeVertices(float lower, float upper, Projection projection) {
        List<Vector3> verts = new ArrayList<>();
        // The infinities let the first corner's projection set both bounds.
        float minZ = Float.POSITIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;

        List<Vector3> input = new ArrayList<>();
        // x goes in as the radius and y and z as degrees; the first four corners sit at xMin and
        // the last four at xMax.
        input.add(new Vector3(xMin, yMin, zMin));
        input.add(new Vector3(xMin, yMax, zMin));
        input.add(new Vector3(xMin, yMax, zMax));
        input.add(new Vector3(xMin, yMin, zMax));
        input.add(new Vector3(xMax, yMin, zMin));
        input.add(new Vector3(xMax, yMax, zMin));
        input.add(new Vector3(xMax, yMax, zMax));
        input.add(new Vector3(xMax, yMin, zMax));

        for (Vector3 vertex : input) {
            Vector3 transformed = Geometry.sphericalToVector3(vertex.getX(), Math.toRadians(vertex.getY()), Math.toRadians(vertex.getZ()));
            float z = projection.project(transformed);
            minZ = Math.min(minZ, z);
            maxZ = Math.max(maxZ, z);
            verts.add(transformed);
        }

        // Only a cell lying wholly beyond one end is hidden. Corner projections of 3..7 against
        // [5,10] stay visible, while against [8,10] maxZ 7 < 8 hides the cell.
        if (minZ > upper) {
            visible = false;
        }
        if (maxZ < lower) {
            visible = false;
        }

        return verts;
    }

    final boolean isVisible() {
        return visible;
    }

    final List<Vector3> getVertices() {
        return vertices;
    }

}
