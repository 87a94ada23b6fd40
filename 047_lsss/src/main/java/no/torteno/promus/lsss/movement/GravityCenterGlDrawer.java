/*
 * Draws a school's gravity-centre track in OpenGL. It reads the positions and contact flags that
 * GravityCenterProcessor.render last stored, through the MovementRenderer that created this
 * drawer, and it borrows that renderer's GLU instance. Each position becomes a sphere coloured by
 * its contact flag. Between consecutive positions more than 5 units apart, a cone marks the
 * direction of travel. Finally one line strip joins all positions in list order.
 */
package no.torteno.promus.lsss.movement;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.graphics.gl.GlDrawer;
import no.torteno.tools.math.geometry.Matrix;
import no.torteno.tools.math.geometry.Position;

/**
 * OpenGL legend showing gravity centra and their movement following time.
 *
 */
class GravityCenterGlDrawer extends GlDrawer {

    /**
     * The owning view, which gives access to the processor's latest lists and to the shared GLU
     * object.
     */
    final MovementRenderer renderer;

    GravityCenterGlDrawer(MovementRenderer renderer) {
        this.renderer = renderer;
    }
    
    protected void draw(GL2 gl2) {
        List<Position> positions = renderer.getProcessor().getPositions();
        // Positions are null until the processor has rendered once, and contactFlags is only read
        // after this check.
        if (positions == null || positions.isEmpty()) {
            return;
        }
        List<Boolean> contactFlags = renderer.getProcessor().getContactFlags();
        int index = 0;
        Position lastPosition = null;
        final float coneLength = 3.0f;
        final float coneRadiusBig =  1.0f;
        final float radiusSphere =  2.0f;
        for (Position position : positions) {
            // The size check falls back to red for any position without a matching flag; a true
            // flag gives a blue sphere.
            if (contactFlags.size() > index && contactFlags.get(index)) {
                gl2.glColor3f(0.0f, 0.0f, 0.7f);
            } else {
                gl2.glColor3f(0.7f, 0.0f, 0.0f);
            }
            gl2.glPushMatrix();

            gl2.glTranslatef(position.x, position.y, position.z);
            renderer.glu.gluSphere(renderer.glu.gluNewQuadric(), radiusSphere, 20, 20);
            gl2.glPopMatrix();
            index++;
            Position zAxis = new Position(0.0f,0.0f,1.0f);
            // Short steps get no cone; for example, a step from (0,0,0) to (10,0,0) has length 10,
            // so it passes and its cone is placed at the midpoint (5,0,0).
            if (lastPosition != null && position.subtract(lastPosition).length() > 5.0f) {
                Position segment = position.subtract(lastPosition);
                Position midPoint = position.add(lastPosition).multiply(0.5f);
                Matrix rotation = Matrix.rotation(zAxis, segment);
                // The transform moves the origin to the midpoint and uses Matrix.rotation to turn
                // the cone's local z axis along the segment.
                Matrix transform = Matrix.translation(midPoint).multiply(rotation);
                gl2.glPushMatrix();
                gl2.glMultMatrixf(transform.getValues(), 0);
                // Shifting back by half the cone length centres the 3-unit cone on the midpoint,
                // so in the example it spans 3.5 to 6.5 along the segment.
                gl2.glTranslatef(0.0f, 0.0f, -0.5f*coneLength);
                gl2.glColor3f(0.4f, 0.4f, 1.0f);
                renderer.glu.gluCylinder(renderer.glu.gluNewQuadric(), coneRadiusBig, 0.0, coneLength, 20, 20);
                gl2.glColor3f(0.2f, 0.2f, 1.0f);
                // The disk closes the cone's wide end, which sits at local z 0 after the shift.
                renderer.glu.gluDisk(renderer.glu.gluNewQuadric(), coneRadiusBig, 0.0, 20, 20);
                gl2.glPopMatrix();
            }
            lastPosition = position;
        }
        gl2.glColor3f(0.4f, 0.4f, 1.0f);

        gl2.glLineWidth(4.0f);
        // The strip is drawn after all spheres and cones, in the light blue set just above.
        gl2.glBegin(GL2.GL_LINE_STRIP);
        for (Position position : positions) {
            gl2.glVertex3f(position.x, position.y, position.z);
        }

        gl2.glEnd();
    }
}
