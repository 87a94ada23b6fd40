/*
 * Keeps an ordered, mutable list of 3D points that callers fill through getPoints or the
 * package-visible field.
 */
package no.torteno.tools.gl.shader;

import no.torteno.tools.math.geometry.VectorUtils;
import no.torteno.tools.math.geometry.Vector3;

import java.util.ArrayList;
import java.util.List;

public class PointPath {
    final List<Vector3> points = new ArrayList<Vector3>();

    Vector3 getPoint(int idx) {
        return points.get(idx);
    }

    /**
     * Averages the points and normalizes the result, so the end point is a unit direction rather
     * than a position.
     */
    Vector3 getEndPoint() {
        return VectorUtils.centroid(points).normalize();
    }

    public List<Vector3> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < points.size(); i++)
            sb.append(" p" + i+ " = "+ points.get(i));
        return sb.toString();
    }


}
