/*
 * Concrete school outline layer; because it is not a PrimaryTargetLayer, the base constructor
 * gives it the vertical store and the dashed stroke.
 */
package no.torteno.echogram.overlay;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.profos.plugin.ProfosPlugin;

public final class SecondaryTargetLayer extends LabeledTargetBase {

   public SecondaryTargetLayer(OverlayContext<ProfosPlugin> pServiceHost, MapModule parent) {
      super(pServiceHost, parent);
   }

}
