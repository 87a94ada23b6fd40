/*
 * Group whose children are placed under a translation, rotation and uniform scale. In GL order a
 * child point p becomes T + R(s·p). prepare and draw both push the matrix, apply the transform and
 * pop it, so siblings see the matrix unchanged. toParent and toLocal apply the same mapping to
 * points through the chain of parents.
 */
package no.torteno.tools.gl.scene;

import com.jogamp.opengl.GL2;

import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Rotate, translate and scale node
 *
 */
public class TransformGroup extends NodeGroup {

    private Transform transform = new Transform();

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        // Stores the given object itself, so later changes to it through getTransform or the
        // caller affect this group.
        this.transform = transform;
    }

    public void rotate(Rotation rot) {
        transform.rotate(rot);
    }

    public void translate(Vector3 offset) {
        transform.translate(offset);
    }

    public void scale(float factor) {
        transform.scale(factor);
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
    public Vector3 toParent(Vector3 point) {
        Vector3 local = transform.transformPoint(point);
        // Applies this group's transform first and then each ancestor's, so the result is in the
        // outermost parent's space.
        return getParent() != null ? getParent().toParent(local) : local;
    }

    @Override
    public Vector3 toLocal(Vector3 point) {
        // Undoes the ancestors first and then this group's transform, the reverse of toParent.
        Vector3 parentPoint = getParent() != null ? getParent().toLocal(point) : point;
        return transform.inverseTransformPoint(parentPoint);
    }

    @Override
    protected boolean prepare(GL2 gl) {
        gl.glPushMatrix();
        applyTransform(gl);
        var prepared = super.prepare(gl);
        gl.glPopMatrix();
        return prepared;
    }

    @Override
    protected void draw(GL2 gl) {
        // Skips the matrix push and draws nothing when every child reported itself prepared.
        if (isAllPrepared()) {
            return;
        }
        gl.glPushMatrix();
        applyTransform(gl);
        super.draw(gl);
        gl.glPopMatrix();
    }

    private void applyTransform(GL2 gl) {
        Vector3 translation = transform.getTranslation();
        gl.glTranslatef(translation.getX(), translation.getY(), translation.getZ());
        // Translation, rotation and scale must stay in this order. Changing it would scale or
        // rotate the translation as well.
        gl.glMultMatrixf(transform.getRotation().toMatrix().toArray(), 0);
        float scale = transform.getScale();
        gl.glScalef(scale, scale, scale);
    }
}
