/*
 * Base for layers drawn in geographic coordinates. draw scales by the hit tester's scale and
 * passes its origin to drawAt, inside a push and pop so the subclass's transforms end there.
 * Nothing is drawn without a hit tester.
 */
package no.torteno.omni.node.shape;

import com.jogamp.opengl.GL2;

import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.param.ParameterName;

public abstract class ProjectedNode extends OmniNode {

    protected ProjectedNode(OmniScene host, ParameterName info) {
        super(host, info);
    }

    protected void draw(GL2 gl) {
        var frame = this.getView().getHitTester();
        if(frame == null) {
            return;
        }

        gl.glPushMatrix();
        {
            gl.glScaled(frame.getScale().getX(), frame.getScale().getY(), 1);

            drawAt(gl, frame.getOrigin());
        }
        gl.glPopMatrix();
    }

    protected abstract void drawAt(GL2 gl, GeoPoint point);
}
