package no.torteno.prombe.lsss.layer;

import com.jogamp.opengl.GL2;

import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Vector2;

final class MousePositionRenderer extends SceneNode {

    private final MousePosition owner;

    MousePositionRenderer(MousePosition owner) {
        this.owner = owner;
    }

    @Override
    protected boolean update(GL2 gl) {
        // Drawn in the draw pass.
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        MouseHit hit = owner.getHit();
        if (hit == null)
            return;

        Vector2 location = hit.position();
        gl.glColor3f(1, 0, 0);
        gl.glLineWidth(2f);
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex3f(location.x, location.y, 0);
        // Depths are negated, so a larger depth lies further along negative z.
        gl.glVertex3f(location.x, location.y, -hit.topDepth());
        gl.glEnd();
        gl.glPointSize(8f);
        gl.glBegin(GL2.GL_POINTS);
        gl.glVertex3f(location.x, location.y, -hit.bottomDepth());
        gl.glEnd();
    }
}
