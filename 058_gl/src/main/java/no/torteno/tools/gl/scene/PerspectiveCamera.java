/*
 * Perspective camera with a vertical field of view in degrees and near and far clip planes. Each
 * setter marks the camera dirty. The projection is rebuilt from the current viewport aspect, and
 * screen points turn into eye-space rays that start at the origin.
 */
package no.torteno.tools.gl.scene;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.glu.GLU;

import java.awt.geom.Point2D;

import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * 3D camera with perspective projection
 *
 */
public class PerspectiveCamera extends Camera {

    private float fieldOfView = 45f;
    private float nearPlane = 0.01f;
    private float farPlane = 7f;

    public PerspectiveCamera(@Nullable GLContext sharedContext) {
        super(sharedContext);
    }

    public float getFieldOfView() {
        return fieldOfView;
    }

    public void setFieldOfView(float fieldOfViewDegrees) {
        this.fieldOfView = fieldOfViewDegrees;
        markDirty();
    }

    public float getNearPlane() {
        return nearPlane;
    }

    public float getFarPlane() {
        return farPlane;
    }

    public void setClipPlanes(float nearPlane, float farPlane) {
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
        markDirty();
    }

    @Override
    void applyProjection(GL2 gl) {
        // Width over height, so a wider viewport widens the horizontal view while the vertical
        // angle stays the same.
        float ratio = (float) getWidth() / getHeight();
        new GLU().gluPerspective(fieldOfView, ratio, nearPlane, farPlane);
    }

    private Vector3 screenToDirection(Point2D point) {
        float x = (float) (point.getX() - 0.5 * getWidth());
        float y = (float) (0.5 * getHeight() - point.getY());
        // The distance to an image plane where half the height spans half the field of view.
        // Example: height 100 and 90 degrees give tan 45 = 1 and a distance of 50, so the centre
        // pixel maps to direction (0, 0, -1).
        float distance = (float) (0.5 * getHeight() / Math.tan(Math.toRadians(fieldOfView / 2f)));
        return new Vector3(x, y, -distance).normalize();
    }

    @Override
    public Ray screenToRay(Point2D point) {
        Vector3 pos = Vector3.ORIGIN;
        Vector3 dir = screenToDirection(point);
        return new Ray(pos, dir);
    }
}
