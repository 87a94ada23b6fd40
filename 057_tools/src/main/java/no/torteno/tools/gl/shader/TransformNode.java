/*
 * Group node whose children are drawn and mapped through its own translation, rotation and scale.
 * Both render passes push the matrix, apply the transform and pop it, so siblings and ancestors
 * are unaffected. Point mapping chains this transform with those of its ancestors.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;

import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * A group node with a joint transformation matrix.
 */
public class TransformNode extends GroupNode {
    /**
     * rotate, translate and scale act on this same object through its own methods, and
     * getTransform hands out that same reference.
     */
    private Transform transform = new Transform();

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    public void rotate(Rotation rotation) {
        transform.rotate(rotation);
    }

    public void translate(Vector3 translation) {
        transform.translate(translation);
    }

    public void scale(float scale) {
        transform.scale(scale);
    }

    public Rotation getRotation() {
        return transform.getRotation();
    }

    public Vector3 getTranslation() {
        return transform.getTranslation();
    }

    public float getScale() {
        return transform.getScale();
    }

    @Override
    public Vector3 transformPoint(Vector3 p) {
        Vector3 transformed = transform.transformPoint(p);
        return getParent() != null
                  ? getParent().transformPoint(transformed)
                  : transformed;
    }

    @Override
    public Vector3 inverseTransformPoint(Vector3 p) {
        // The inverse runs in the reverse order of transformPoint: ancestors are undone first,
        // then this node's own transform.
        Vector3 untransformed = getParent() != null
                  ? getParent().inverseTransformPoint(p)
                  : p;
        return transform.inverseTransformPoint(untransformed);
    }

    @Override protected void renderOpaque(GL2 gl) {
        gl.glPushMatrix();
        applyTransform(gl);
        super.renderOpaque(gl);
        gl.glPopMatrix();
    }

    @Override protected void renderTransparent(GL2 gl) {
        // Returning here avoids a matrix push and pop when nothing below reported a count.
        if (getNodeCount() == 0) {
            return;
        }
        gl.glPushMatrix();
        applyTransform(gl);
        super.renderTransparent(gl);
        gl.glPopMatrix();
    }

    private void applyTransform(GL2 gl) {
        Vector3 translation = transform.getTranslation();
        // GL multiplies each call onto the right, so vertices are scaled first, then rotated, then
        // translated.
        gl.glTranslatef(translation.x, translation.y, translation.z);
        gl.glMultMatrixf(transform.getRotation().toMatrix().toArray(), 0);
        float scale = transform.getScale();
        gl.glScalef(scale, scale, scale);
    }
}
