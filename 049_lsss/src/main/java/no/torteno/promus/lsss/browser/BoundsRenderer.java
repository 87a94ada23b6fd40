package no.torteno.promus.lsss.browser;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Renders the two boundary lines of the selected depth extent.
 */
final class BoundsRenderer extends SceneNode {

    private static final float ZERO_Z = 0;
    private static final float MAX_X = 500;
    private static final float MIN_Y = -200;
    private static final float MAX_Y = 200;

    private Vector3 axisX = new Vector3(0, 0, 0);
    private Vector3 axisY = new Vector3(0, 0, 0);
    private Vector3 axisZ = new Vector3(0, 0, 0);

    private ParametricLine firstLine = new ParametricLine();
    private ParametricLine secondLine = new ParametricLine();

    final SectionLayer owner;

    BoundsRenderer(SectionLayer owner) {
        this.owner = owner;
    }

    /**
     * Initializes the view frame based on three axis
     * @param farAway   point far away determining z-axis
     * @param newUp     point far away in the direction of the new global up axis.
     * @param front     direction of the depth axis.
     */
    final void setFrame(Vector3 farAway, Vector3 newUp, Vector3 front) {
        // Only stores the axes. The lines keep their old shape until updateFrame runs.
        axisX = farAway;
        axisY = newUp;
        axisZ = front;
    }

    /**
     * Updates the current local coordinate systems. Used with user interaction to move the local cuts.
     * @param originNearPlane   origin of the coordinate system on the "near" view plane.
     * @param originFarPlane    origin of the coordinate system on the "far" view plane.
     * @param depthAxis         axis pointing in the "inward" direction.
     */
    final void updateFrame(Vector3 originNearPlane, Vector3 originFarPlane, Vector3 depthAxis) {
        computeLines(originNearPlane, originFarPlane, depthAxis);
    }

    private void computeLines(Vector3 originNearPlane, Vector3 originFarPlane, Vector3 depthAxis) {

        // The dot product is the z component of originFarPlane. Above 0.99 in magnitude, both
        // lines fall back to zero-length lines at the origin.
        if (Math.abs(originFarPlane.dot(new Vector3(0, 0, 1))) > 0.99) {
            // Nearly parallel to the z axis: draw nothing
            firstLine = new ParametricLine();
            secondLine = new ParametricLine();
            return;
        }

        // Direction of both lines, perpendicular to the z axis and the far plane origin
        Vector3 parDir = axisZ.cross(originFarPlane).normalize();

        // Both lines share the direction parDir, the normalized cross product of axisZ and
        // originFarPlane. They differ only in their base point, which is built from axisX or axisY
        // and shifted along originFarPlane by twice the z component of depthAxis.
        Vector3 perpZA = axisZ.scale(axisZ.dot(axisX)).add(originFarPlane.scale(originFarPlane.dot(originNearPlane)));
        Vector3 perpZB = axisZ.scale(axisZ.dot(axisY)).add(originFarPlane.scale(originFarPlane.dot(originNearPlane)));

        Vector3 firstBase = perpZA.add(originFarPlane.scale(2f * depthAxis.getZ()));
        Vector3 secondBase = perpZB.add(originFarPlane.scale(2f * depthAxis.getZ()));
        // The ParametricLine constructor clips each line to the box 0..500 in x and -200..200 in
        // y.
        firstLine = new ParametricLine(firstBase, parDir);
        secondLine = new ParametricLine(secondBase, parDir);
    }

    @Override
    protected boolean update(GL2 gl) {
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        // Nothing is drawn until a selection exists.
        if (owner.selection == null) {
            return;
        }
        gl.glColor3f(0.0f, 0.0f, .9f);
        drawLine(gl, firstLine);
        drawLine(gl, secondLine);
    }

    private static void drawLine(GL2 gl, ParametricLine line) {
        // The endpoints lie at tMin and tMax. A default line has both at its start and draws as a
        // point.
        Vector3 first = line.start.add(line.direction.scale(line.tMin));
        Vector3 second = line.start.add(line.direction.scale(line.tMax));
        gl.glBegin(GL.GL_LINES);
        gl.glVertex3f(first.getX(), first.getY(), first.getZ());
        gl.glVertex3f(second.getX(), second.getY(), second.getZ());
        gl.glEnd();
    }
}
