package no.torteno.tools.gl.shader;

import no.torteno.tools.math.geom.Projector;
import no.torteno.tools.math.geom.Vec3;

import java.util.ArrayList;
import java.util.List;

public class PointPath {
    final List<Vec3> points = new ArrayList<Vec3>();

    Vec3 getPoint(int idx) {
        return points.get(idx);
    }

    /**
     * Normalizing the summed points keeps only their combined direction. Each point's length still
     * weights that direction.
     */
    Vec3 getEndPoint() {
        return Projector.sum(points).normalize();
    }

    public List<Vec3> getPoints() {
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
