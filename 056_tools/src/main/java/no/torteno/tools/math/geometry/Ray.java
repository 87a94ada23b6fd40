/*
 * Intersects a half line with planes and with lines. Both tests treat near-zero denominators as
 * parallel and return null for a hit behind the origin.
 */
package no.torteno.tools.math.geometry;

import org.jetbrains.annotations.Nullable;

/**
 * A half line: the points origin + t * direction for t >= 0. Immutable.
 */
public final class Ray {

    /**
     * Denominators whose size is below this count as zero, meaning the ray and the other object
     * are parallel.
     */
    private static final float EPSILON = 1e-9f;

    public final Vector3 origin;
    public final Vector3 direction;

    public Ray(Vector3 origin, Vector3 direction) {
        this.origin = origin;
        this.direction = direction;
    }

    public Vector3 pointAt(float t) {
        return origin.add(direction.scale(t));
    }

    /**
     * Where the ray meets the plane through planePoint with the given normal, or null when it runs
     * parallel to the plane or points away from it.
     */
    @Nullable
    public Vector3 intersectPlane(Vector3 planePoint, Vector3 planeNormal) {
        float denominator = planeNormal.dot(direction);
        if (Math.abs(denominator) < EPSILON) {
            return null;
        }
        // t solves normal · (origin + t · direction − planePoint) = 0. For origin (0, 0, 5),
        // direction (0, 0, −1) and the plane through the origin with normal (0, 0, 1): the
        // denominator is −1, t = 5 and the point is (0, 0, 0).
        float t = planeNormal.dot(planePoint.subtract(origin)) / denominator;
        return t < 0 ? null : pointAt(t);
    }

    /**
     * The point of the line through point along lineDirection that comes closest to the ray, or
     * null when the two are parallel or that point lies behind the ray's origin.
     */
    @Nullable
    public Vector3 intersect(Vector3 point, Vector3 lineDirection) {
        Vector3 w = point.subtract(origin);
        float a = lineDirection.dot(lineDirection);
        float b = lineDirection.dot(direction);
        float c = direction.dot(direction);
        float d = lineDirection.dot(w);
        float e = direction.dot(w);
        float denominator = a * c - b * b;
        if (Math.abs(denominator) < EPSILON) {
            return null;
        }
        // s and t are the parameters of the closest pair of points, s on the line and t on the
        // ray. For a ray from the origin along (1, 0, 0) and a line through (2, 1, 0) along (0, 1,
        // 0): s = −1, t = 2 and the result is (2, 0, 0).
        float s = (b * e - c * d) / denominator;
        float t = (a * e - b * d) / denominator;
        // Only t is checked; s may take any value, so the returned point can lie on either side of
        // point.
        return t < 0 ? null : point.add(lineDirection.scale(s));
    }
}
