/*
 * Draws the current sweep's data as a colored fan. ArcDrawable supplies unit geometry with texture
 * coordinates, and ColormapDataDisplayer draws it using a data texture and a colormap texture.
 * initDisplay must run with a GL context before drawPolarColormap.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.omni.data.sonar.AngleRange;
import no.torteno.omni.data.sonar.Sample;
import no.torteno.tools.jogl.ColormapDataDisplayer;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2D;

public final class ColormapSectorDrawer {

    private final ArcDrawable arc;
    private final ColormapDataDisplayer colormapDisplay;

    public ColormapSectorDrawer(Texture2D<?> dataTexture, Texture1DInt colormapTexture) {
        arc = new ArcDrawable();
        colormapDisplay = new ColormapDataDisplayer(dataTexture, colormapTexture);
    }

    public void initDisplay(GL2 gl, List<JoglDisposable> disposables) {
        arc.initDisplayList(gl, disposables);
        colormapDisplay.init(gl, disposables);
    }

    public void drawPolarColormap(GL2 gl, AbstractMapView view) {
        Sample sweep = view.getSweep();
        if (sweep == null) {
            return;
        }

        AngleRange range = sweep.getAngleRange();
        // One arc segment per beam, so each beam gets its own texture column.
        arc.setArc(sweep.getGrid().getBeamCount(), range.getStart(), range.getEnd());

        // Push and pop keep the scale and rotation from leaking into later drawing; the uniform
        // scale stretches the unit arc to the sweep radius.
        gl.glPushMatrix();
        
        float scale = sweep.getRadius();
        gl.glScalef(scale, scale, 1);
        gl.glRotated(sweep.getRotation(), 0, 0, 1);
        colormapDisplay.draw(gl, arc);

        gl.glPopMatrix();
    }

}
