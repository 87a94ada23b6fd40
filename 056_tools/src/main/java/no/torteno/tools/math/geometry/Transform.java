/*
 * Keeps a uniform scale, a Rotation and a translation, and derives points, directions, composed
 * and inverted transforms and an OpenGL matrix from them. transformPoint is the forward map and
 * inverseTransformPoint undoes it. multiply and invert build new transforms from these two maps,
 * while the other changing methods alter this transform in place. As a Projection, it returns the
 * transformed point's height.
 */
package no.torteno.tools.math.geometry;

/**
 * Scale, then rotation, then translation: a point p maps to translation + rotation(scale * p), as
 * OpenGL applies glTranslate, glMultMatrix and glScale in that order.
 * <p>
 * Mutable: rotate, translate, scale and rotateAround change this transform and return it, so that
 * calls can be chained. Directions and points they take are in outer (parent) coordinates.
 */
public final class Transform implements no.torteno.tools.math.vector.Projection {

    private Rotation rotation = Rotation.IDENTITY;
    private Vector3 translation = Vector3.ORIGIN;
    private float scale = 1f;

    /**
     * The identity.
     */
    public Transform() {
    }

    public Transform(Vector3 translation, Rotation rotation) {
        this(translation, rotation, 1f);
    }

    public Transform(Vector3 translation, Rotation rotation, float scale) {
        this.translation = translation;
        this.rotation = rotation;
        this.scale = scale;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public Rotation rotation() {
        return rotation;
    }

    public Vector3 getTranslation() {
        return translation;
    }

    public Vector3 translation() {
        return translation;
    }

    public float getScale() {
        return scale;
    }

    public float scaleFactor() {
        return scale;
    }

    /**
     * Turns about the inner origin, which stays where it is.
     */
    public Transform rotate(Rotation r) {
        // r applies after the current rotation, so its axis is in outer coordinates. The
        // translation is left alone.
        rotation = r.multiply(rotation);
        return this;
    }

    /**
     * Rotates about a point given in outer coordinates.
     */
    public Transform rotateAround(Rotation r, Vector3 pivot) {
        rotation = r.multiply(rotation);
        // The translation swings about the pivot: translation (2, 0, 0), pivot (1, 0, 0) and 90
        // degrees about z give (1, 1, 0).
        translation = pivot.add(r.rotate(translation.subtract(pivot)));
        return this;
    }

    public Transform rotateAbout(Rotation r, Vector3 pivot) {
        return rotateAround(r, pivot);
    }

    /**
     * Moves by an offset in outer coordinates.
     */
    public Transform translate(Vector3 offset) {
        translation = translation.add(offset);
        return this;
    }

    /**
     * Scales about the inner origin, which stays where it is.
     */
    public Transform scale(float factor) {
        scale *= factor;
        return this;
    }

    /**
     * Scales about a point given in outer coordinates, which stays where it is.
     */
    public Transform scaleAround(float factor, Vector3 pivot) {
        scale *= factor;
        // The translation is pulled toward or pushed from the pivot: translation (3, 0, 0), pivot
        // (1, 0, 0) and factor 2 give (5, 0, 0).
        translation = pivot.add(translation.subtract(pivot).scale(factor));
        return this;
    }

    /**
     * A new transform that applies inner first and then this one.
     */
    public Transform multiply(Transform inner) {
        Transform product = new Transform();
        product.scale = scale * inner.scale;
        product.rotation = rotation.multiply(inner.rotation);
        // A uniform scale keeps the product in scale, rotate, translate form, since this(inner(p))
        // = transformPoint(inner.translation) + (rotation · inner.rotation)(scale · inner.scale ·
        // p).
        product.translation = transformPoint(inner.translation);
        return product;
    }

    /**
     * A new transform that undoes this one.
     */
    public Transform invert() {
        Transform inverse = new Transform();
        inverse.scale = 1 / scale;
        inverse.rotation = rotation.inverse();
        // The inverse's translation is where the outer origin lands: rotation⁻¹(−translation) /
        // scale. A scale of zero gives infinite values here and in inverseTransformPoint.
        inverse.translation = inverseTransformPoint(Vector3.ORIGIN);
        return inverse;
    }

    /**
     * The transform as a 4 x 4 matrix, column by column, e.g. for glMultMatrixf.
     */
    public Matrix4 getMatrix() {
        float[] m = rotation.toMatrix().toArray();
        // Indices 0 to 11 hold the three rotation columns, and scaling them applies the uniform
        // scale before the rotation. Their fourth entries are 0 and stay 0.
        for (int i = 0; i < 12; i++) {
            m[i] *= scale;
        }
        // Indices 12 to 14 form the fourth column, the translation; index 15 stays 1 from the
        // rotation matrix.
        m[12] = translation.x;
        m[13] = translation.y;
        m[14] = translation.z;
        return new Matrix4(m);
    }

    public Vector3 transformPoint(Vector3 p) {
        return translation.add(rotation.rotate(p.scale(scale)));
    }

    /** {@link #transformPoint(Vector3)}. */
    public Vector3 transform(Vector3 p) {
        return transformPoint(p);
    }

    /** The height (z) of the transformed point. */
    public float transformZ(Vector3 p) {
        return transformPoint(p).z;
    }

    /** {@link #transformZ(Vector3)}. */
    @Override
    public float project(Vector3 point) {
        return transformZ(point);
    }

    /** A direction turned as the transform turns, neither moved nor scaled. */
    public Vector3 transformDirection(Vector3 direction) {
        // Translation and scale are left out, so the direction's length is kept.
        return rotation.rotate(direction);
    }

    public Vector3 inverseTransformPoint(Vector3 p) {
        // Undoes transformPoint in reverse order: subtract the translation, turn back, then divide
        // by the scale.
        return rotation.inverse().rotate(p.subtract(translation)).scale(1 / scale);
    }

    /**
     * Distance from the outer origin, e.g. the eye, to a point given in inner coordinates.
     */
    public float distanceTo(Vector3 p) {
        return transformPoint(p).length();
    }

    public float depthAt(Vector3 p) {
        return distanceTo(p);
    }
}
