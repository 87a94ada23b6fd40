/*
 * Draws the outline of a box rotated about the vertical axis by angle radians. Each draw
 * recomputes the eight corners from the center, half the size along the rotated axes and the fixed
 * z axis. It then draws the two end faces as closed loops and joins matching corners of those
 * faces with four lines, in the stored color at a line width of 3.
 */
package no.torteno.promus.lsss.morphology;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.FloatBuffer;

import no.torteno.tools.graphics.scene.SceneObject;
import no.torteno.tools.math.geometry.Position;

/**
 * Draws a box using wire frame.
 */
class WireframeBox extends  SceneObject {
    private final Position axisU;
    private final Position axisV;
    /**
     * Rotation happens only about z, so the vertical axis never changes.
     */
    private final Position axisZ = new Position(0f, 0f, 1f);
    private final Position center;
    private final Position size;
    private final Color color;
    
    WireframeBox(double angle, Position center, Position size,
            Color color) {
        float cosA = (float)Math.cos(angle);
        float sinA = (float)Math.sin(angle);
        axisU = new Position(cosA, sinA, 0);
        axisV = new Position(-sinA, cosA, 0);
        this.center = center;
        this.size = size;
        this.color = color;
    }
    
    protected void draw(final GL2 gl) {
        // Within each face, the order (−v,−z), (−v,+z), (+v,+z), (+v,−z) walks around its edge, so
        // a line loop traces the square. Corner k + 4 lies directly across u from corner k.
        Position[] corners = new Position[]{
            // The <u> = -1 face :
            center
                .subtract(axisU.scale(0.5f * size.x))
                .subtract(axisV.scale(0.5f * size.y))
                .subtract(axisZ.scale(0.5f * size.z)),
            center
                .subtract(axisU.scale(0.5f * size.x))
                .subtract(axisV.scale(0.5f * size.y))
                .add(axisZ.scale(0.5f * size.z)),
            center
                .subtract(axisU.scale(0.5f * size.x))
                .add(axisV.scale(0.5f * size.y))
                .add(axisZ.scale(0.5f * size.z)),
            center
                .subtract(axisU.scale(0.5f * size.x))
                .add(axisV.scale(0.5f * size.y))
                .subtract(axisZ.scale(0.5f * size.z)),
            // The <u> = 1 face :
            center
                .add(axisU.scale(0.5f * size.x))
                .subtract(axisV.scale(0.5f * size.y))
                .subtract(axisZ.scale(0.5f * size.z)),
            center
                .add(axisU.scale(0.5f * size.x))
                .subtract(axisV.scale(0.5f * size.y))
                .add(axisZ.scale(0.5f * size.z)),
            center
                .add(axisU.scale(0.5f * size.x))
                .add(axisV.scale(0.5f * size.y))
                .add(axisZ.scale(0.5f * size.z)),
            center
                .add(axisU.scale(0.5f * size.x))
                .add(axisV.scale(0.5f * size.y))
                .subtract(axisZ.scale(0.5f * size.z))
        };
        
        // getComponents returns the color components together with alpha; glColor3fv reads only
        // the first three.
        gl.glColor3fv(FloatBuffer.wrap(color.getComponents(null)));
        gl.glLineWidth(3f);
        
        gl.glBegin(GL2.GL_LINE_LOOP);
        for (int k = 0; k < 4; ++k) {
            Position pos = corners[k];
            gl.glVertex3f(pos.x, pos.y, pos.z);
        }
        gl.glEnd();

        gl.glBegin(GL2.GL_LINE_LOOP);
        for (int k = 4; k < 8; ++k) {
            Position pos = corners[k];
            gl.glVertex3f(pos.x, pos.y, pos.z);
        }
        gl.glEnd();
        
        // Each pair joins a corner of the u = −1 face to its partner on the u = 1 face, which
        // gives the four connecting edges.
        gl.glBegin(GL.GL_LINES);
        for (int k = 0; k < 4; ++k) {
            Position pos = corners[k];
            gl.glVertex3f(pos.x, pos.y, pos.z);
            pos = corners[k + 4];
            gl.glVertex3f(pos.x, pos.y, pos.z);
        }
        gl.glEnd();
    }
}
