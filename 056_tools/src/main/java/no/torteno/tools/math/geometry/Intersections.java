package no.torteno.tools.math.geometry;

/**
 * Collection of methods for computing point, line or surface intersections
 */
public class Intersections {

    /**
     * Holds static methods only and is not meant to be instantiated.
     */
    private Intersections() {
    }

    /**
     * Check if a projected quadrilateral in a coordinate frame intersects the
     * unit cube in the same frame.
     * 
     * @param pos frame origin represented in world coordinates
     * @param ori frame orientation represented in world coordinates
     * @param A quad corner 1 in world coordinates
     * @param B quad corner 2 in world coordinates
     * @param C quad corner 3 in world coordinates
     * @param D quad corner 4 in world coordinates
     * @return {@code true} if the quad intersects the cube
     */
    public static boolean intersectsQuadInFrame(Vector3 pos, Vector3 ori,
            Vector3 A, Vector3 B, Vector3 C, Vector3 D) {
        // Every corner is moved into the frame before the test; there the cube spans [0, 1] on
        // each axis.
        return intersectsQuad(A.subtract(pos).rotate(ori), B.subtract(pos)
                .rotate(ori), C.subtract(pos).rotate(ori), D.subtract(pos).rotate(ori));
    }

    /**
     * Check if a quadrilateral intersects the unit cube. The coordinates must
     * already be aligned and transformed to match the coordinates of the cube
     * (i.e., the standard coordinate frame).
     * 
     * @param A quad corner 1 represented in cube frame
     * @param B quad corner 2 represented in cube frame
     * @param C quad corner 3 represented in cube frame
     * @param D quad corner 4 represented in cube frame
     * 
     * @return {@code true} if the quad intersects the cube
     */
    public static boolean intersectsQuad(Vector3 A, Vector3 B, Vector3 C,
            Vector3 D) {
        // The quad is split along diagonal A-C. This covers the quad only if the corners are
        // ordered around its outline.
        return intersectsTriangle(A, B, C) || intersectsTriangle(C, D, A);
    }

    /**
     * Check if a projected triangle in a coordinate frame intersects the unit
     * cube in the same frame.
     * 
     * @param pos frame origin represented in world coordinates
     * @param ori frame orientation represented in world coordinates
     * @param A triangle corner 1 in world coordinates
     * @param B triangle corner 2 in world coordinates
     * @param C triangle corner 3 in world coordinates
     * @return {@code true} if the triangle intersects the cube
     */
    public static boolean intersectsTriangleInFrame(Vector3 pos, Vector3 ori,
            Vector3 A, Vector3 B, Vector3 C) {
        return intersectsTriangle(A.subtract(pos).rotate(ori), B.subtract(pos)
                .rotate(ori), C.subtract(pos).rotate(ori));
    }

    /**
     * Check if a point is contained within a unit cube. The point must be
     * represented in the standard coordinate frame.
     * 
     * @param p point in standard coordinates
     * @return {@code true} if the point is contained
     */
    public static boolean isInsideUnitCube(Vector3 p) {
        // The bounds are closed, so points on a face or edge count as inside.
        return p.x >= 0f && p.x <= 1f && p.y >= 0f &&
                p.y <= 1f && p.z >= 0f && p.z <= 1f;
    }

    /**
     * Check if a line segment crosses any of the surfaces of the unit cube.
     * 
     * @param p endpoint 1 of the line segment
     * @param q endpoint 2 of the line segment
     * @return {@code true} if the line segment intersects the cube
     */
    public static boolean segmentsIntersect(Vector3 p, Vector3 q) {
        // If line segment is outside, return false immediately
        if ((p.x < 0f && q.x < 0f) || (p.x > 1f && q.x > 1f)
                || (p.y < 0f && q.y < 0f) || (p.y > 1f && q.y > 1f)
                || (p.z < 0f && q.z < 0f)
                || (p.z > 1f && q.z > 1f))
            return false;

        // Check whether the segment crosses any of the six faces of the cube
        return segmentCrossesLine(0f, p.x, p.y, p.z, q.x, q.y, q.z)
                || segmentCrossesLine(1f, p.x, p.y, p.z, q.x, q.y, q.z)
                || segmentCrossesLine(0f, p.y, p.z, p.x, q.y, q.z, q.x)
                || segmentCrossesLine(1f, p.y, p.z, p.x, q.y, q.z, q.x)
                || segmentCrossesLine(0f, p.z, p.x, p.y, q.z, q.x, q.y)
                || segmentCrossesLine(1f, p.z, p.x, p.y, q.z, q.x, q.y);
    }

    /**
     * Check if the segment between (p, q0, q1) and (r, s0, s1) crosses the
     * plane where the last coordinate equals L, inside the unit square of that
     * plane.
     */
    private static boolean segmentCrossesLine(float L, float p, float q0, float q1,
            float r, float s0, float s1) {
        // Same sign in the q1 dimension on two different points -> return false
        if ((q1 < L) == (s1 < L))
            return false;

        // Assuming a linear (constant velocity) segment, we compute the
        // crossing point on the segment. Then just check that the found point
        // is inside both intervals.
        float m = (L - q1) / (s1 - q1);
        // The sign test above puts q1 and s1 on opposite sides of L, so s1 - q1 is nonzero and m
        // lies in [0, 1]. l is the first in-plane coordinate at the crossing.
        float l = (1 - m) * p + m * r;
        if (l < 0f || l > 1f)
            return false;
        // m is reused for the second in-plane coordinate at the crossing.
        m = (1 - m) * q0 + m * s0;
        return m >= 0f && m <= 1f;

    }

    /**
     * Check if a triangle intersects with the surfaces of the unit cube. The
     * coordinates must already be aligned and transformed to match the
     * coordinates of the cube (i.e., the standard coordinate frame).
     * 
     * @param A triangle corner 1 represented in cube frame
     * @param B triangle corner 2 represented in cube frame
     * @param C triangle corner 3 represented in cube frame
     * 
     * @return {@code true} if the triangle intersects the cube
     */
    public static boolean intersectsTriangle(Vector3 A, Vector3 B, Vector3 C) {
        // If all vertices are outside the same face, return false
        if ((A.x < 0f && B.x < 0f && C.x < 0f)
                || (A.x > 1f && B.x > 1f && C.x > 1f)
                || (A.y < 0f && B.y < 0f && C.y < 0f)
                || (A.y > 1f && B.y > 1f && C.y > 1f)
                || (A.z < 0f && B.z < 0f && C.z < 0f)
                || (A.z > 1f && B.z > 1f && C.z > 1f))
            return false;

        // Check if any of the three vertices are inside. If so, return true.
        if (isInsideUnitCube(A) || isInsideUnitCube(B) || isInsideUnitCube(C))
            return true;

        // Check if any side of the triangle crosses the cube. If so, return true
        if (segmentsIntersect(A, B)
                || segmentsIntersect(B, C)
                || segmentsIntersect(C, A))
            return true;

        // Check intersection against unit square
        // Compute triangle edge vectors
        Vector3 AB = B.subtract(A);
        // With no vertex inside and no triangle edge crossing a face, the only case left is a cube
        // edge piercing the triangle. The twelve calls below test the four edges along each axis.
        Vector3 AC = C.subtract(A);

        // Check if there is an intersection between the triangle plane and the
        // square on any surface. In that case, return true.
        return insideTriangleX(A, AB, AC, 0f, 0f)
                || insideTriangleX(A, AB, AC, 1f, 0f)
                || insideTriangleX(A, AB, AC, 1f, 1f)
                || insideTriangleX(A, AB, AC, 0f, 1f)
                || insideTriangleY(A, AB, AC, 0f, 0f)
                || insideTriangleY(A, AB, AC, 1f, 0f)
                || insideTriangleY(A, AB, AC, 1f, 1f)
                || insideTriangleY(A, AB, AC, 0f, 1f)
                || insideTriangleZ(A, AB, AC, 0f, 0f)
                || insideTriangleZ(A, AB, AC, 1f, 0f)
                || insideTriangleZ(A, AB, AC, 1f, 1f)
                || insideTriangleZ(A, AB, AC, 0f, 1f);
    }

    /**
     * Check if the cube edge parallel to the x axis at (y, z) passes through
     * the triangle spanned from p0 by the edge vectors p1 and p2.
     */
    private static boolean insideTriangleX(Vector3 p0, Vector3 p1, Vector3 p2,
            float y, float z) {
        // N = p2 x p1, the triangle normal. Its orientation is irrelevant because the same
        // components divide every quotient.
        float N0 = p2.y * p1.z - p1.y * p2.z;
        float N1 = p1.x * p2.z - p2.x * p1.z;
        float N2 = p2.x * p1.y - p1.x * p2.y;

        // B is the normal's component along this edge. When it is zero the plane is parallel to
        // the edge; every quotient becomes infinite or NaN and the range checks fail, giving
        // false.
        float B = N0;

        // y and z are reused as p0's offset from the edge line.
        float x = p0.x;
        y = p0.y - y;
        z = p0.z - z;

        // w0 and w1 solve p0 + w0 p1 + w1 p2 = point on the edge. w2 is the edge coordinate where
        // it meets the triangle plane.
        float w0 = (p2.z * y - p2.y * z) / B;
        float w1 = (p1.y * z - p1.z * y) / B;
        float w2 = (N0 * x + N1 * y + N2 * z) / B;

        // w0, w1 >= 0 with w0 + w1 <= 1 places the hit inside the triangle or on its border. w2 in
        // [0, 1] keeps it on the cube edge.
        return w0 >= 0f && w1 >= 0f
                && (w0 + w1) <= 1f && w2 >= 0f && w2 <= 1f;
    }

    /**
     * Check if the cube edge parallel to the y axis at (x, z) passes through
     * the triangle spanned from p0 by the edge vectors p1 and p2.
     */
    private static boolean insideTriangleY(Vector3 p0, Vector3 p1, Vector3 p2,
            float x, float z) {
        // Same normal as in insideTriangleX; here its y component is the divisor.
        float N0 = p2.y * p1.z - p1.y * p2.z;
        float N1 = p1.x * p2.z - p2.x * p1.z;
        float N2 = p2.x * p1.y - p1.x * p2.y;

        float B = N1;

        x = p0.x - x;
        float y = p0.y;
        z = p0.z - z;

        float w0 = (p2.x * z - p2.z * x) / B;
        float w1 = (p1.z * x - p1.x * z) / B;
        float w2 = (N0 * x + N1 * y + N2 * z) / B;

        return w0 >= 0f && w1 >= 0f
                && (w0 + w1) <= 1f && w2 >= 0f && w2 <= 1f;
    }

    /**
     * Check if the cube edge parallel to the z axis at (x, y) passes through
     * the triangle spanned from p0 by the edge vectors p1 and p2.
     */
    private static boolean insideTriangleZ(Vector3 p0, Vector3 p1, Vector3 p2,
            float x, float y) {
        // Same normal as in insideTriangleX; here its z component is the divisor.
        float N0 = p2.y * p1.z - p1.y * p2.z;
        float N1 = p1.x * p2.z - p2.x * p1.z;
        float N2 = p2.x * p1.y - p1.x * p2.y;

        float B = N2;

        x = p0.x - x;
        y = p0.y - y;
        float z = p0.z;

        float w0 = (p2.y * x - p2.x * y) / B;
        float w1 = (p1.x * y - p1.y * x) / B;
        float w2 = (N0 * x + N1 * y + N2 * z) / B;

        return w0 >= 0f && w1 >= 0f
                && (w0 + w1) <= 1f && w2 >= 0f && w2 <= 1f;
    }

}
