/*
 * Concrete school outline layer; the base constructor recognises this type and gives it the omni
 * store and the thick stroke.
 */
package no.torteno.echogram.overlay;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.profos.plugin.ProfosPlugin;

public final class PrimaryTargetLayer extends LabeledTargetBase {

   public PrimaryTargetLayer(OverlayContext<ProfosPlugin> pServiceHost, MapModule parent) {
      super(pServiceHost, parent);
   }

}
