/*
 * Perspective camera with the eye at the origin looking down -z. updateProjection applies
 * gluPerspective at once from the field of view, clip planes and canvas size, while markDirty
 * defers that to the next preRender. rayDirection maps a pixel to a unit direction on an image
 * plane of height 1 at focalLength, and pickRay and unprojectPoint build their rays from it.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.glu.GLU;

import java.awt.geom.Point2D;

import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public class PerspectiveView extends GlSceneView {
    private float fovY;
    private float nearPlane;
    private float farPlane;
    private boolean dirty = false;
    private float focalLength;

    public PerspectiveView(@Nullable GLContext glContext) {
        super(glContext);
        setFovY(45f);
        setClipPlanes(0.01f, 7f);
    }

    public float getFovY() {
        return fovY;
    }

    public void setFovY(float fovY) {
        this.fovY = fovY;
        // focalLength places a plane of height 1 so that it spans fovY. For 45 degrees it is 0.5 /
        // tan(22.5) ≈ 1.207.
        this.focalLength = 0.5f / (float) Math.tan(Math.toRadians(this.fovY / 2f));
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
    }

    public void markDirty() {
        dirty = true;
    }

    @Override public void preRender(GL2 gl) {
        if (dirty) {
            updateProjection(gl);
            dirty = false;
        }
    }

    @Override public void updateProjection(GL2 gl) {
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();

        float aspect = (float) getWidth() / getHeight();

        // setup the view frustum
        new GLU().gluPerspective(fovY, aspect, nearPlane, farPlane);

        gl.glMatrixMode(GL2.GL_MODELVIEW);
    }

    /**
     * @param screen Pixel coordinates in the OpenGL window.
     * @return Normalized direction from the eye towards {@code screen}.
     */
    private Vector3 rayDirection(Point2D screen) {
        float aspect = (float) getWidth() / getHeight();

        // Normalized direction:
        float x = aspect * (float) screen.getX() / getWidth() - aspect * 0.5f;
        // Example on 800x600: pixel (400,300) gives x 0 and y 0, so the direction is (0,0,-1). y
        // is negated because pixel rows grow downward.
        float y = (float) screen.getY() / getHeight() - 0.5f;
        return new Vector3(x, -y, -focalLength).normalize();
    }

    @Override
    public Vector3 unprojectPoint(Point2D screen, Vector3 planePoint, Vector3 planeNormal) {
        Vector3 originWorld = transformPoint(planePoint);
        // Transforming two points and taking their difference gives the normal's direction in
        // world space with any translation removed.
        Vector3 normalWorld = transformPoint(planePoint.add(planeNormal)).subtract(originWorld);

        Vector3 dir = rayDirection(screen);
        Vector3 origin = Vector3.ORIGIN;
        Ray ray = new Ray(origin, dir);

        Vector3 onPlane = ray.intersectPlane(originWorld, normalWorld);

        if (onPlane != null) {
            return inverseTransformPoint(onPlane);
        }

        // A ray that misses the plane returns (-1,-1,-1) instead of null.
        return new Vector3(-1, -1, -1);
    }

    @Override
    public Ray pickRay(Point2D screen) {
        Vector3 origin = Vector3.ORIGIN;
        Vector3 dir = rayDirection(screen);
        return new Ray(origin, dir);
    }


}
