// Stand-in for the processing engine's oriented bounding box: a box around points, turned in the horizontal plane
// along their main direction.
package no.torteno.korona.util.geometry;

import java.util.Collection;

import no.torteno.tools.math.geometry.Vector3;

public final class OrientedBox {
    private final Vector3 center;
    private final Vector3 extent;
    private final double rotation;

    private OrientedBox(Vector3 center, Vector3 extent, double rotation) {
        this.center = center;
        this.extent = extent;
        this.rotation = rotation;
    }

    /** The box of the centre, sizes along its axes and turn (radians) given. */
    public static OrientedBox of(Vector3 center, Vector3 extent, double rotation) {
        return new OrientedBox(center, extent, rotation);
    }

    /**
     * The box whose first axis lies along the points' main horizontal direction (their principal axis in x and y),
     * the vertical axis upright; no points give an empty box at the origin.
     */
    public static OrientedBox fromPoints(Collection<Vector3> points) {
        if (points.isEmpty()) {
            return new OrientedBox(new Vector3(0, 0, 0), new Vector3(0, 0, 0), 0);
        }
        double mx = 0, my = 0;
        for (Vector3 p : points) {
            mx += p.x;
            my += p.y;
        }
        mx /= points.size();
        my /= points.size();
        double sxx = 0, syy = 0, sxy = 0;
        for (Vector3 p : points) {
            sxx += (p.x - mx) * (p.x - mx);
            syy += (p.y - my) * (p.y - my);
            sxy += (p.x - mx) * (p.y - my);
        }
        double rotation = 0.5 * Math.atan2(2 * sxy, sxx - syy);
        double cos = Math.cos(rotation), sin = Math.sin(rotation);
        double minU = Double.MAX_VALUE, maxU = -Double.MAX_VALUE, minV = Double.MAX_VALUE, maxV = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (Vector3 p : points) {
            double u = p.x * cos + p.y * sin;
            double v = -p.x * sin + p.y * cos;
            minU = Math.min(minU, u);
            maxU = Math.max(maxU, u);
            minV = Math.min(minV, v);
            maxV = Math.max(maxV, v);
            minZ = Math.min(minZ, p.z);
            maxZ = Math.max(maxZ, p.z);
        }
        double cu = (minU + maxU) / 2, cv = (minV + maxV) / 2;
        Vector3 center = new Vector3((float) (cu * cos - cv * sin), (float) (cu * sin + cv * cos),
                (float) ((minZ + maxZ) / 2));
        return new OrientedBox(center, new Vector3((float) (maxU - minU), (float) (maxV - minV), (float) (maxZ - minZ)),
                rotation);
    }

    public Vector3 getCenter() {
        return center;
    }

    /** The box's sizes along its axes. */
    public Vector3 getExtent() {
        return extent;
    }

    public float getSizeX() {
        return extent.x;
    }

    public float getSizeY() {
        return extent.y;
    }

    public float getSizeZ() {
        return extent.z;
    }

    /** The turn of the first axis from x towards y, in radians. */
    public double getRotation() {
        return rotation;
    }
}
