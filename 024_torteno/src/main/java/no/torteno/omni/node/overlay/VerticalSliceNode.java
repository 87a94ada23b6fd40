/*
 * Marks the vertical slice on the map as a line from the origin along the second sweep's slice
 * direction. Its length is the slice's horizontal reach at the upper tilt. A thinner second line
 * is added when the lower tilt goes below -90. Nothing is drawn without a second sweep.
 */
package no.torteno.omni.node.overlay;

import com.jogamp.opengl.GL2;

import no.torteno.omni.model.data.Sample;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.parameter.Name;

final class VerticalSliceNode extends OmniBaseNode {

  VerticalSliceNode(OmniRootNode owner, Name name) {
    super(owner, name);
  }

  @Override
  protected void draw(GL2 gl) {
    Sample sample = getView().getSecondSweep();
    if (sample == null) {
      return;
    }

    float range = sample.getRange();
    double angle = Math.toRadians(sample.getSliceDirection());
    double angleDX = Math.cos(angle);
    double angleDY = Math.sin(angle);

    // draw lines for the beam in the vertical slice
    gl.glColor3f(1, 1, 1);
    gl.glLineWidth(3 * getUiScaleFactor());

    // Horizontal reach is range × cos(upper tilt), e.g. range 100 at 60° gives 50.
    double horizontalRange = range * Math.cos(Math.toRadians(sample.getTiltRange().getUpper()));
    JoglUtils.drawLine(gl, 0, 0, horizontalRange * angleDX, horizontalRange * angleDY);

    // A lower tilt below -90 has a negative cosine, so this line points opposite the slice
    // direction, e.g. -120° gives -0.5 × range.
    if (sample.getTiltRange().getLower() < -90) {
      gl.glLineWidth(1 * getUiScaleFactor());
      horizontalRange = range * Math.cos(Math.toRadians(sample.getTiltRange().getLower()));
      JoglUtils.drawLine(gl, 0, 0, horizontalRange * angleDX, horizontalRange * angleDY);
    }
  }

}
