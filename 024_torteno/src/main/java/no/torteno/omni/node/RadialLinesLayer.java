/*
 * Draws one light-gray line from the origin to the sweep radius at each beam boundary, spanning
 * the sweep's angle range. The layer starts hidden.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import no.torteno.omni.data.sonar.AngleRange;
import no.torteno.omni.data.sonar.Sample;
import no.torteno.tools.parameter.Name;

public final class RadialLinesLayer extends MapLayer {

    public RadialLinesLayer(AbstractMapView view, Name name) {
        super(view, name);
        setVisible(false);
    }

    @Override
    protected void draw(GL2 gl) {
        Sample sweep = getSweep();
        if (sweep == null) {
            return;
        }

        gl.glColor3f(0.8f, 0.8f, 0.8f); // Lighter gray
        gl.glLineWidth(1 * getUiScaleFactor());

        gl.glPushMatrix();
        // Rotation and scale let the loop emit unit-length lines that become full-radius lines at
        // the sweep's heading.
        gl.glRotated(sweep.getRotation(), 0, 0, 1);
        float worldRadius = sweep.getRadius();
        gl.glScalef(worldRadius, worldRadius, 1);
        int columns = sweep.getGrid().getBeamCount();
        AngleRange r = sweep.getAngleRange();
        double minAngle = Math.toRadians(r.getStart());
        double deltaAngle = Math.toRadians(r.getEnd() - r.getStart()) / columns;
        
        gl.glBegin(GL.GL_LINES);
        for (int i = 0; i <= columns; i++) {
            double angle = minAngle + i * deltaAngle;
            float xCos = (float) Math.cos(angle);
            float ySin = (float) Math.sin(angle);
            gl.glVertex2f(0, 0);
            gl.glVertex2f(xCos, ySin);
        }
        gl.glEnd();
        gl.glPopMatrix();
    }

}
