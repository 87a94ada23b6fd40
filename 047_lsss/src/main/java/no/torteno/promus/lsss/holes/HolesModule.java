/*
 * Holes group, off by default, whose node is a HoleStatistics renderer built by createRenderer.
 */
package no.torteno.promus.lsss.holes;

import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.aspects.RendererGroup;
import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.settings.Tag;

public class HolesModule extends RendererGroup {

  public HolesModule() {
    super(new Tag("Holes"));
  }

  @Override
  public boolean isEnabledByDefault() {
    return false;
  }

  public Renderer createRenderer() {
    return new HoleStatistics(this);
  }

  @Override
  public Section createNode() {
    return createRenderer();
  }
}
