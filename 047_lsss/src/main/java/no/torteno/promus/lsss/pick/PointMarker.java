/*
 * Draws a three-axis crosshair at the position of the FanCutoffSettings marker. Each arm's
 * half-length follows the maximum range of the currently selected data source and the view's
 * largeGrowPoint flag: 0.6 of the range when the flag is set, 0.1 otherwise. Both inputs arrive
 * through listeners registered in the constructor, and every change requests a repaint.
 */
package no.torteno.promus.lsss.pick;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;

import no.torteno.korona.data.source.DataSource;
import no.torteno.korona.data.util.RangeUtil;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.view.settings.FanCutoffSettings;
import no.torteno.tools.gl.scene.MarkerNode;
import no.torteno.tools.gl.scene.SceneNode;
import no.torteno.tools.math.vector.Position;
import no.torteno.tools.props.BooleanProperty;

/**
 * Draws a crosshair at the marker position, larger while the grow point setting is on
 */
@SuppressWarnings("OverloadedVarargsMethod")
class PointMarker extends SceneNode {
    private final SampleSelector dataHolder;
    private final MarkerNode anchor;
    private float radius;
    private boolean highlighted;

    PointMarker(PingViewModule view, FanCutoffSettings owner, SampleSelector dataHolder) {
        BooleanProperty growPoint = view.largeGrowPoint;
        growPoint.listeners().add(() -> setHighlighted(growPoint.get()));
        // Read once here so the first render uses the current setting before any change arrives.
        highlighted = growPoint.get();
        this.anchor = owner.getMarker();
        this.dataHolder = dataHolder;
        dataHolder.getSelection().add(() -> {
            DataSource data = dataHolder.getCurrent();
            // With no current data source the previous radius stays; until one arrives the radius
            // is 0 and the crosshair collapses to a point.
            if (data == null) {
                return;
            }
            setRadius(RangeUtil.maxRange(data));
        });
    }

    private void setRadius(float radius) {
        this.radius = radius;
        requestRepaint();
    }

    private void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        requestRepaint();
    }

    @Override
    protected void render(GL2 gl) {
        gl.glColor3fv(FloatBuffer.wrap(MarkerNode.getColor().getColorComponents(null)));
        final Position p = anchor.getPosition();
        // With a maximum range of 100 the arms reach 60 from the anchor when highlighted and 10
        // otherwise.
        final float outerR = highlighted ? radius * 0.6f : radius * 0.1f;
        gl.glLineWidth(2f);
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex3f(p.x - outerR, p.y, p.z);
        gl.glVertex3f(p.x + outerR, p.y, p.z);
        gl.glVertex3f(p.x, p.y - outerR, p.z);
        gl.glVertex3f(p.x, p.y + outerR, p.z);
        gl.glVertex3f(p.x, p.y, p.z - outerR);
        gl.glVertex3f(p.x, p.y, p.z + outerR);
        gl.glEnd();
    }
}
