/*
 * Abstract MapLayer base that requires an OmniRootNode as the owning view.
 */
package no.torteno.omni.node.overlay;

import no.torteno.omni.node.MapLayer;
import no.torteno.tools.parameter.Name;

public abstract class OmniBaseNode extends MapLayer {

  protected OmniBaseNode(OmniRootNode owner, Name name) {
    super(owner, name);
  }

}
