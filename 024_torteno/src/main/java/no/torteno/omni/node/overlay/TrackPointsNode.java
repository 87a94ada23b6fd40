/*
 * Draws the ship track as grey points sized 5 times the UI scale factor, placed relative to the
 * origin GeoPointNode passes in.
 */
package no.torteno.omni.node.overlay;

import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.GeoPoint;

public final class TrackPointsNode extends GeoPointNode {

  TrackPointsNode(OmniRootNode owner, Name name) {
    super(owner, name);
  }

  @Override
  protected void drawAt(GL2 gl, GeoPoint position) {
    gl.glPointSize(5 * getUiScaleFactor());
    gl.glColor3f(0.5f, 0.5f, 0.5f);

    JoglUtils.drawPoints(gl, getModel().getShipTrack().getPoints(), position);
  }

}
