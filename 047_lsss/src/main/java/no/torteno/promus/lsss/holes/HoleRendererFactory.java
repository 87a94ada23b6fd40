/*
 * Shape view for holes: when asked for its tooltip it shows or hides the shared shape buffer
 * according to the holes settings' showSurface flag.
 */
package no.torteno.promus.lsss.holes;

import no.torteno.promus.lsss.aspects.Section;
import no.torteno.promus.lsss.aspects.ShapeView;
import no.torteno.tools.graphics.scene.Renderable;

public class HoleRendererFactory extends ShapeView {

  public HoleRendererFactory(Section aContext) {
    super(aContext);
  }

  @Override
  public Renderable getTooltip() {
    HolesSettings settings = (HolesSettings) getNode().getGroup();
    shapeBuffer.setVisible(settings.showSurface.value());
    return shapeBuffer;
  }
}
