package no.torteno.b.omni.nodes;

import com.jogamp.opengl.GL2;

import no.torteno.sonar.data.ping.geometry.Projection;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.log.Loggable;

/**
 * Base for nodes that draw relative to the origin of the current projection.
 */
public abstract class OmniShapeNode extends OmniBaseNode {
    protected OmniShapeNode(OmniView owner, Loggable nodeLoggable) {
        super(owner, nodeLoggable);
    }

    /**
     * Draws the shape, scaled to the projection.
     *
     * @param gl The display context to use and update.
     * @param at The origin of the projection.
     */
    protected abstract void drawAt(GL2 gl, GeoPoint at);

    protected void drawShape(GL2 gl) {
        // Without a pick layer nothing is drawn.
        Projection layer = getOwner().getPickLayer();
        if (layer == null) {
            return;
        }

        // Push and pop keep the projection scale from leaking into nodes drawn afterwards.
        gl.glPushMatrix();
        gl.glScaled(layer.getScale().getX(), layer.getScale().getY(), 1.0);
        // Subclasses draw relative to this origin in the scaled space.
        drawAt(gl, layer.getOrigin());
        gl.glPopMatrix();
    }
}
