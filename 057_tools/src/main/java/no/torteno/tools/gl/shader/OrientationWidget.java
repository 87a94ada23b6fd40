/*
 * Draws a widget made of cube slices and an origin marker. The slices come from corner depths
 * measured against the orientation point and the axis. The origin is then drawn as a point on top
 * of everything. Three vectors make up the state: axis, origin and orientation. Orientation is
 * stored after fromScene, so it goes back through toScene before use. rotate slides that point
 * along the axis. project meets an eye ray with the projected point and the projected axis
 * direction, then unprojects the hit.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;
import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vector3;

import java.awt.Color;
import java.nio.FloatBuffer;

public class OrientationWidget extends VolumeBase {
    /**
     * Defaults to +z, and resetOrientation restores this same value.
     */
    private Vector3 axis = new Vector3(0, 0, 1f);
    private Vector3 origin = Vector3.ORIGIN;
    private Vector3 orientation = Vector3.ORIGIN;
    private final static Color color = new Color(0x333380);
    private final static float pointSize = 4f;
    private final static float unitScale = 1f;
    /**
     * The eight corners of the cube spanning -1..1. Indices 0-3 form the y = -1 layer and 4-7 the
     * y = +1 layer, each listed in the same order around the x-z square.
     */
    private final static Vector3[] cubeCorners = {
            new Vector3(-unitScale, -unitScale, -unitScale),
            new Vector3(unitScale, -unitScale, -unitScale),
            new Vector3(unitScale, -unitScale, unitScale),
            new Vector3(-unitScale, -unitScale, unitScale),
            new Vector3(-unitScale, unitScale, -unitScale),
            new Vector3(unitScale, unitScale, -unitScale),
            new Vector3(unitScale, unitScale, unitScale),
            new Vector3(-unitScale, unitScale, unitScale)
    };

    /**
     * The shader source and update script go straight to the base class, and the widget is visible
     * from construction.
     */
    public OrientationWidget(final String glsl, final String updateScript) {
        super(glsl, updateScript);
        setVisible(true);
    }

    @Override
    protected void render(final GL2 gl) {
        final Vector3 orientationPoint = toScene(orientation);
        // Corner depths depend on the orientation point and the axis, so rotate or setAxis change
        // the slices on the next frame.
        final float[] depths = computeDepths(cubeCorners, orientationPoint, axis);
        final SliceBuilder sliceBuilder = new SliceBuilder(0, cubeCorners, depths);

        prepare(gl);
        drawSlices(sliceBuilder.getSlices(), gl);

        // The slices are drawn between prepare and restore, so the origin marker below is drawn
        // after restore has run.
        restore(gl);
        // getColorComponents(null) allocates a new RGB float array, which glColor3fv reads as the
        // marker colour.
        gl.glColor3fv(FloatBuffer.wrap(color.getColorComponents(null)));
        // The push/pop pair keeps any matrix change made while drawing the marker from reaching
        // later rendering.
        gl.glPushMatrix();
        drawPoint(gl, toScene(origin), pointSize);

        gl.glPopMatrix();
    }

    private static void drawPoint(final GL2 gl, final Vector3 point, final float size) {
        gl.glPointSize(size);
        // Depth testing is turned off so the point shows through the slices. Afterwards it is
        // switched back on, not returned to whatever state it had before.
        gl.glDisable(GL2.GL_DEPTH_TEST);
        gl.glBegin(GL2.GL_POINTS);
        gl.glVertex3f(point.x, point.y, point.z);
        gl.glEnd();
        gl.glEnable(GL2.GL_DEPTH_TEST);
    }

    /**
     * Translates and scales the current matrix without pushing it, so callers must wrap it in
     * their own push/pop.
     */
    private static void drawCube(final GL2 gl, final Vector3 center, final float size) {
        gl.glTranslatef(center.x, center.y, center.z);
        gl.glScalef(size, size, size);
        // Each run of four corners forms one face.
        gl.glBegin(GL2.GL_QUADS);
        drawCorner(gl, 0);
        drawCorner(gl, 1);
        drawCorner(gl, 2);
        drawCorner(gl, 3);

        drawCorner(gl, 1);
        drawCorner(gl, 5);
        drawCorner(gl, 6);
        drawCorner(gl, 2);

        drawCorner(gl, 2);
        drawCorner(gl, 6);
        drawCorner(gl, 7);
        drawCorner(gl, 3);

        drawCorner(gl, 3);
        drawCorner(gl, 7);
        drawCorner(gl, 4);
        drawCorner(gl, 1);

        drawCorner(gl, 4);
        drawCorner(gl, 7);
        drawCorner(gl, 6);
        drawCorner(gl, 5);

        drawCorner(gl, 5);
        drawCorner(gl, 1);
        drawCorner(gl, 0);
        drawCorner(gl, 4);

        drawCorner(gl, 6);
        drawCorner(gl, 7);
        drawCorner(gl, 3);
        drawCorner(gl, 2);
        gl.glEnd();
    }

    private static void drawCorner(final GL2 gl, final int i) {
        gl.glVertex3f(cubeCorners[i].x, cubeCorners[i].y, cubeCorners[i].z);
    }

    public Vector3 getOrientationPoint() {
        return toScene(orientation);
    }

    public Vector3 getOrientation() {
        return orientation;
    }

    public Vector3 getAxis() {
        return axis;
    }

    public Vector3 getOrigin() {
        return origin;
    }

    public static Color getColor() {
        return color;
    }

    /**
     * Moves the point along the axis by 0.01 * dz times the axis vector in scene space. For
     * example, dz = 5 shifts it by 0.05 times the axis, and a negative dz moves it back.
     */
    public void rotate(final int dz) {
        orientation = fromScene(toScene(orientation).add(axis.scale(0.01f * dz)));
    }

    public void setAxis(final Vector3 axis) {
        this.axis = axis;
    }

    /**
     * Home is the origin marker, not the orientation point.
     */
    @Override
    public Vector3 getHome() {
        return origin;
    }

    public void setOrigin(final Vector3 origin) {
        this.origin = origin;
    }

    /**
     * Copies origin as given, without the fromScene conversion that rotate and resetOrientation
     * apply.
     */
    public void alignToOrigin() {
        orientation = origin;
    }

    public Vector3 getProjected() {
        return projectPoint(fromScene(toScene(orientation)));
    }

    /**
     * Projects the orientation point and that point plus the axis, then returns the unit vector
     * between them, which is the axis direction as it appears after projection.
     */
    public Vector3 getAngleOffset() {
        final Vector3 orientationPoint = toScene(orientation);
        final Vector3 projected = projectPoint(fromScene(orientationPoint));
        final Vector3 central = projectPoint(fromScene(orientationPoint.add(axis)));

        return (central.subtract(projected)).normalize();
    }

    /**
     * When intersect returns null, the result is the sentinel (-1, -1, -1), which callers must
     * tell apart from a real hit.
     */
    public Vector3 project(final Ray eye) {
        final Vector3 intersectionPoint = eye.intersect(getProjected(), getAngleOffset());
        if (intersectionPoint != null) {
            return unprojectPoint(intersectionPoint);
        }
        return new Vector3(-1, -1, -1);
    }

    /**
     * Unlike alignToOrigin, this moves the point to the converted scene origin and also resets the
     * axis to +z.
     */
    public void resetOrientation() {
        orientation = fromScene(Vector3.ORIGIN);
        axis = new Vector3(0, 0, 1f);
    }

}
