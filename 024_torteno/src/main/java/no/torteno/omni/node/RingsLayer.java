/*
 * Draws light-gray arcs, one per sample index, spaced by the sweep's sample spacing and covering
 * the sweep's angle range with one segment per beam. The layer starts hidden.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.omni.data.sonar.AngleRange;
import no.torteno.omni.data.sonar.Sample;
import no.torteno.tools.jogl.CircleSegmentDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.parameter.Name;

public final class RingsLayer extends MapLayer {

    private final CircleSegmentDisplayList circles;

    public RingsLayer(AbstractMapView view, Name name) {
        super(view, name);
        this.circles = new CircleSegmentDisplayList();
        setVisible(false);
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables) {
        circles.init(gl, disposables);
    }

    @Override
    protected void draw(GL2 gl) {
        Sample sweep = getSweep();
        if (sweep == null) {
            return;
        }

        gl.glColor3f(0.8f, 0.8f, 0.8f); // Lighter gray
        gl.glLineWidth(1 * getUiScaleFactor());

        // Draw concentric circles
        final int rings = sweep.getGrid().getSampleCount();
        final int rotations = sweep.getGrid().getBeamCount();
        AngleRange r = sweep.getAngleRange();

        gl.glPushMatrix();

        gl.glRotated(sweep.getRotation(), 0, 0, 1);

        // Spacing between neighbouring rings
        float scale = sweep.getSampleSpacing();

        // After this scale, ring i has radius i × spacing; for example, spacing 0.5 with 4 samples
        // gives radii 0.5, 1, 1.5 and 2.
        gl.glScalef(scale, scale, 1);

        // The unit arc is set up once, and each ring reuses it with its own scale.
        circles.update(rotations, r.getStart(), r.getEnd());
        // The loop starts at 1 to skip a zero-radius ring.
        for (int i = 1; i <= rings; i++) {

            // Draw the circle at the calculated scale
            gl.glPushMatrix();
            gl.glScalef(i, i, 1);
            circles.draw(gl);
            gl.glPopMatrix();
        }

        // Restore the original scale
        gl.glPopMatrix();
    }

}
