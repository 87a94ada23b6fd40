/*
 * Marks the current sample's target position in the vertical view with a point and an outline
 * circle. The point gets a different color when the position is in the target track selection. A
 * listener registered in the constructor repaints the layer whenever the target tracks change.
 * init must prepare the circle display list before draw uses it.
 */
package no.torteno.vertical.nodes;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.omni.data.sample.PolarPoint;
import no.torteno.omni.data.sample.Sample;
import no.torteno.omni.view.OverlayColors;
import no.torteno.tools.jogl.CircleDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.parameter.Name;

/**
 * Displays the target track, using color to indicate selected targets.
 */
public final class TargetTrackNode extends AbstractVerticalNode
{

    private final CircleDisplayList circle = new CircleDisplayList(18);

    TargetTrackNode(VerticalViewNode view, Name name)
    {
        super(view, name);
        getModel().getTargetTracks().getChangeNotifier().addListener(this::repaint);
    }

    @Override
    public void init(final GL2 gl, List<JoglDisposable> disposables)
    {
        circle.init(gl, disposables);
    }

    @Override
    protected void draw(final GL2 gl)
    {
        // Drawing needs a transformer, a sample and a target position; if any of them is missing,
        // the layer stays empty.
        if (getView().getTransformer() == null)
        {
            return;
        }

        Sample sample = getSample();
        if (sample == null)
        {
            return;
        }

        PolarPoint pos = sample.getTargetPosition();
        if (pos == null)
        {
            return;
        }

        Point2D loc = getView().toPoint2D(pos);

        // Pushed here so that the translate and scale applied for the circle below are undone by
        // the pop at the end.
        gl.glPushMatrix();

        gl.glPointSize(5 * getUiScaleFactor());
        if (getModel().getTargetTracks().getSelection().contains(pos))
        {
            OverlayColors.setSelectedTargetColor(gl);
        }
        else
        {
            OverlayColors.setTargetColor(gl);
        }
        gl.glBegin(GL2.GL_POINTS);
        gl.glVertex2d(loc.getX(), loc.getY());
        gl.glEnd();

        // The circle is scaled to five screen pixels in world units, which keeps its on-screen
        // size constant while zooming.
        double circleSize = 5 * getView().getWorldUnitsPerJava2dPixel();

        OverlayColors.setOutlineColor(gl);
        gl.glLineWidth(3 * getUiScaleFactor());
        gl.glTranslated(loc.getX(), loc.getY(), 0);
        gl.glScaled(circleSize, circleSize, 1);
        circle.draw(gl);

        gl.glPopMatrix();
    }

}
