/*
 * Keeps a box center in normalized view coordinates and a width and height in world units. It
 * projects them onto a plane at the eye distance, at z = -distance. getCorners serves both the
 * outline drawn in render and the selection that PickTool returns.
 */
package no.torteno.promus.lsss.pick;

import com.jogamp.opengl.GL2;

import java.util.Arrays;
import java.util.List;

import no.torteno.tools.gl.scene.SceneNode;
import no.torteno.tools.math.vector.Position;

/**
 * Square selection box drawn in front of the camera
 */
@SuppressWarnings({"OverloadedVarargsMethod"})
class SelectionBox extends SceneNode {
    private float width;
    private float height;
    private float centerX;
    private float centerY;
    final PickTool owner;

    void moveBy(int amount) {
        // One pixel of view width is 2/width units, so a nudge of 5 in an 800-pixel view adds
        // 0.0125 to each side.
        float unitLength = 2f / owner.viewport.getView().getWidth();
        width += unitLength * amount;
        height += unitLength * amount;
    }

    void setCenter(float x, float y) {
        this.centerX = x;
        this.centerY = y;
    }

    List<Position> getCorners() {
        final float distance = owner.viewport.getView().getEyeDistance();
        final float fov = owner.viewport.getView().getFieldOfView();
        final float aspect = (float) owner.viewport.getView().getWidth() / owner.viewport.getView().getHeight();
        // Half the visible height at the eye distance: a 90° field of view at distance 10 gives
        // tan(45°) × 10 = 10.
        float worldHeight = (float) Math.tan(fov * 0.5f * Math.PI / 180) * distance;
        float realY = worldHeight * 2 * (centerY);
        // x also scales by aspect because the visible width is aspect times the height; a center
        // of ±0.5 lands on the view's edge.
        float realX = worldHeight * 2 * (centerX) * aspect;
        // The corners run lower-left, lower-right, upper-right, upper-left so the GL_LINE_LOOP in
        // render traces the outline without crossing.
        return Arrays.asList(
                new Position(realX - (width * 0.5f), realY - (height * 0.5f), -distance),
                new Position(realX + (width * 0.5f), realY - (height * 0.5f), -distance),
                new Position(realX + (width * 0.5f), realY + (height * 0.5f), -distance),
                new Position(realX - (width * 0.5f), realY + (height * 0.5f), -distance)
        );
    }

    SelectionBox(PickTool owner) {
        super();
        this.width = 0.4f;
        this.height = 0.4f;

        this.owner = owner;
    }

    @Override
    protected void render(GL2 gl) {
        gl.glColor3f(0.3f, 0.3f, 0.3f);
        gl.glLineWidth(3.f);
        final List<Position> points = getCorners();
        gl.glBegin(GL2.GL_LINE_LOOP);
        for (Position point : points) {
            gl.glVertex3f(point.x, point.y, point.z);
        }
        gl.glEnd();
    }
}
