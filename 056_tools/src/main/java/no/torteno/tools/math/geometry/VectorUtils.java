package no.torteno.tools.math.geometry;

import java.util.Arrays;
import java.util.List;

import no.torteno.tools.MathUtils;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * A collection of helpful methods for {@link Vector3} instances.
 * <p>
 * Note that the class does not implement a public default constructor, and it
 * can thus not be instantiated.
 */
public class VectorUtils {

    private VectorUtils() {
    } // Unable to instantiate

    /**
     * Angle between two non-zero vectors. The angle between two vectors is
     * always a value between 0 and PI radians.
     * <p>
     * If the vectors have a near identical or opposite direction, the real
     * result will always be 0 or PI radians, respectively. However, the
     * numerical evaluation of the angle may not always return the real value.
     * 
     * @param u vector one
     * @param v vector two
     * @return angle in radians, between 0 and PI
     */
    public static double angle(Vector2 u, Vector2 v) {
        // Rounding can push the ratio just outside [-1, 1] for parallel vectors, and Math.acos
        // returns NaN there. A zero vector gives 0 / 0, which is also NaN.
        return Math.acos(u.dot(v) / (u.length() * v.length()));
    }

    /**
     * Angle between two non-zero vectors. The angle between two vectors is
     * always a value between 0 and PI radians.
     * <p>
     * If the vectors have a near identical or opposite direction, the real
     * result will always be 0 or PI radians, respectively. However, the
     * numerical evaluation of the angle may not always return the real value.
     * 
     * @param a vector one
     * @param b vector two
     * @return angle in radians, between 0 and PI
     */
    public static double angle(Vector3 a, Vector3 b) {
        /*
         * Usually computed as acos(u * v / |u| |v|). Be aware of precision
         * loss.
         */
        return Math.acos(a.dot(b) / (a.length() * b.length()));
    }

    /**
     * Check if the turn from u to v is counterclockwise, i.e. if their cross
     * product is positive. Zero vectors return false.
     * 
     * @param u vector one
     * @param v vector two
     * @return {@code true} if the cross product is positive
     */
    private static boolean sameDirection(Vector2 u, Vector2 v) {
        // The comparison is strict, so collinear vectors (cross product 0) count as not
        // counterclockwise.
        return u.cross(v) > 0;
    }

    /**
     * Check if the vectors from origin to p, q and r all turn in the same
     * rotational sense, i.e. if the pairwise cross products have matching
     * signs. For a non-degenerate triangle pqr this tests whether the origin
     * lies inside the triangle.
     * 
     * @param origin the starting point
     * @param p vector endpoint one
     * @param q vector endpoint two
     * @param r vector endpoint three
     * 
     * @return {@code true} if all points fall on the same side, {@code false}
     *         otherwise
     */

    public static boolean onSameSide(Vector2 origin, Vector2 p, Vector2 q,
            Vector2 r) {
        // Compute directional vectors
        Vector2 vp = p.subtract(origin);
        Vector2 vq = q.subtract(origin);
        Vector2 vr = r.subtract(origin);

        // Check that they point in the same direction
        boolean side = sameDirection(vp, vq);
        // A zero cross product reads as false. So an origin on an edge of a clockwise triangle
        // returns true, while one on an edge of a counterclockwise triangle returns false.
        return sameDirection(vq, vr) == side && sameDirection(vr, vp) == side;
    }

    /**
     * Compute an orthonormal basis from a surface normal vector.
     * 
     * @param surfaceNormal the surface normal
     * 
     * @return a list holding two orthogonal vectors, perpendicular to the
     *         original vector
     */
    public static List<Vector3> orthonormalBasis(Vector3 surfaceNormal) {
        Vector3 u = null, v = null;

        // Construct orthonormal basis for tangent plane
        float nX = Math.abs(surfaceNormal.x);
        float nY = Math.abs(surfaceNormal.y);
        float nZ = Math.abs(surfaceNormal.z);

        // The smallest-magnitude component is dropped, and the other two are swapped and one
        // negated, giving a vector perpendicular to the normal. Dividing by their hypot makes it
        // unit length. For normal (0, 0.6, 0.8): U1 = 1 and u = (0, 0.8, -0.6).
        if (nX <= nY && nX <= nZ) {
            float U1 = MathUtils.hypot(nY, nZ);
            u = new Vector3(0f, surfaceNormal.z / U1, -surfaceNormal.y / U1);
        } else if (nY < nX && nY < nZ) {
            float U2 = MathUtils.hypot(nX, nZ);
            u = new Vector3(surfaceNormal.z / U2, 0f, -surfaceNormal.x / U2);
        } else {
            float U3 = MathUtils.hypot(nX, nY);
            u = new Vector3(surfaceNormal.y / U3, -surfaceNormal.x / U3, 0f);
        }

        // n x u is perpendicular to both and has the length of surfaceNormal, so v is unit only
        // for a unit normal.
        v = surfaceNormal.cross(u);
        // The returned list has a fixed size.
        return Arrays.asList(u, v);
    }

    /**
     * Compute the centroid, or average point, of a set of vectors.
     * 
     * @param vectors the vector set
     * 
     * @return a point representing the average of the vector endpoints
     */
    public static Vector3 centroid(List<Vector3> vectors) {
        // Sums are kept in double to limit rounding, but the cast applies before the division, so
        // the division runs in float. An empty list gives NaN components.
        double cx = 0, cy = 0, cz = 0;
        for (Vector3 v : vectors) {
            cx += v.x;
            cy += v.y;
            cz += v.z;
        }
        int nv = vectors.size();
        return new Vector3((float) cx / nv, (float) cy / nv, (float) cz / nv);
    }

    /**
     * Compute the principal, or dominant orientation of a point set.
     * <p>
     * The result is returned as a {@link PlaneFit} object. The principal
     * direction is given by the first left singular vector of the centered
     * points, and the ratio between the first and second singular value is
     * given by the <i>bias</i> parameter.
     * <p>
     * A high bias indicates a good correlation between one of the principal
     * components and the observations, and a low bias indicates that the
     * observations can be explained by the two principal components.
     * <p>
     * If the second singular value is zero, the bias is set to
     * {@link Float#MAX_VALUE}.
     * 
     * @param points the points to fit plane from
     * 
     * @return the principal direction and bias of the input data set
     */
    public static PlaneFit principalComponent(List<Vector3> points) {
        Vector3 centroid = centroid(points);
        // The matrix is 3 x n, so the columns of U are directions in space. Commons Math orders
        // singular values largest first, making column 0 the dominant direction.
        int nVec = points.size();

        // Compute matrix X = [x1 ... xn] - centroid * 1_n' (Nothing but the
        // centralized position vectors as image coordinates)
        Array2DRowRealMatrix data = new Array2DRowRealMatrix(3, nVec);

        for (int i = 0; i < nVec; i++) {
            Vector3 p = points.get(i);
            data.setEntry(0, i, p.x - centroid.x);
            data.setEntry(1, i, p.y - centroid.y);
            data.setEntry(2, i, p.z - centroid.z);
        }

        // Compute dominant eigenvector using the SVD algorithm
        SingularValueDecomposition svd = new SingularValueDecomposition(data);
        RealMatrix principalDir = svd.getU();

        Vector3 v1 = new Vector3(
                (float) principalDir.getEntry(0, 0),
                (float) principalDir.getEntry(1, 0),
                (float) principalDir.getEntry(2, 0));

        // Compute bias, or how biased the data is towards the principal direction
        double[] sigma = svd.getSingularValues();
        // For singular values 4 and 2 the bias is 2.
        float bias = sigma[1] > 0.0 ? (float) (sigma[0] / sigma[1]) : Float.MAX_VALUE;

        return new PlaneFit(v1, bias);
    }

    /**
     * Compute the net normal vector from a collection of piecewise planar
     * elements forming a complex face. This method does not require that the
     * polygon is closed, or that its points lie on a common plane.
     * <p>
     * Note that this method returns a non-unitary normal vector, whose norm is
     * double the area of the segmented region. Also, the correct direction of
     * the normal is defined by the right-hand rule with respect to the
     * traversal around the polygon shape.
     * 
     * @param polygon the vertices of the polygon
     * 
     * @return the normal direction of the polygon
     */
    public static Vector3 polygonNormal(List<Vector3> polygon) {
        // Starting with the last vertex as previous includes the closing edge. The final i % size
        // wraps current back to vertex 0, but that value is not used. For the unit square (0,0,0),
        // (1,0,0), (1,1,0), (0,1,0) this gives (0, 0, 2): twice the area, pointing along +z.
        Vector3 previous = polygon.get(polygon.size() - 1);
        Vector3 current = polygon.get(0);

        float x = 0.0f, y = 0.0f, z = 0.0f;
        for (int i = 1; i <= polygon.size(); i++) {
            x += (previous.y - current.y) * (previous.z + current.z);
            y += (previous.z - current.z) * (previous.x + current.x);
            z += (previous.x - current.x) * (previous.y + current.y);
            previous = current;
            current = polygon.get(i % polygon.size());
        }

        return new Vector3(x, y, z);
    }

    /**
     * Distance of a point from the line through a root point along a normal
     * direction.
     * 
     * @param root reference point
     * @param normal surface normal
     * @param point height point
     * @return distance of the point from the line
     */
    public static float heightRatio(Vector3 root, Vector3 normal, Vector3 point) {
        // |n x d| / |n| is the distance from the line through root along normal. A zero normal
        // gives NaN.
        return normal.cross(point.subtract(root)).length() / normal.length();
    }

    /**
     * Signed height of a point with respect to another point and a surface
     * normal, scaled by the norm of the normal.
     * 
     * @param point height point
     * @param root reference point
     * @param normal surface normal
     * @return dot product of the normal and the point's offset from root
     */
    public static float dotWithDifference(Vector3 point, Vector3 root,
            Vector3 normal) {
        // The normal is not normalised; divide by its length to get the distance from the plane.
        return normal.dot(point.subtract(root));
    }
}
