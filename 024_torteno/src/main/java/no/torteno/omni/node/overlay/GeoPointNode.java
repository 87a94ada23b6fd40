/*
 * Base for layers placed in geographic coordinates. draw returns without drawing while the view
 * has no PositionRecord. Otherwise it scales x and y by the record's scale and hands the record's
 * origin to drawAt, so subclasses draw positions relative to that origin.
 */
package no.torteno.omni.node.overlay;

import com.jogamp.opengl.GL2;

import no.torteno.omni.model.data.geo.PositionRecord;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

public abstract class GeoPointNode extends OmniBaseNode {

  protected GeoPointNode(OmniRootNode owner, Name name) {
    super(owner, name);
  }

  @Override
  protected void draw(GL2 gl) {
    final PositionRecord transformer = getView().getTransformer();
    if (transformer == null) {
      return;
    }
    // Push and pop keep this scaling, and anything drawAt leaves on the matrix, from reaching
    // later layers.
    gl.glPushMatrix();
    gl.glScaled(transformer.getScale().getX(), transformer.getScale().getY(), 1.0);
    drawAt(gl, transformer.getOrigin());
    gl.glPopMatrix();
  }

  protected abstract void drawAt(GL2 gl, GeoPoint position);
}
