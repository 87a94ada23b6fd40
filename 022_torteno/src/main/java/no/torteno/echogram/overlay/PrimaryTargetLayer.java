package no.torteno.echogram.overlay;

import no.torteno.lsss.gui.ServiceHost;
import no.torteno.lsss.gui.layer.LayerGroup;
import no.torteno.profos.plugin.ProfosPlugin;

/**
 * LabeledTargetBase gives this type the omni store and the thick stroke.
 */
public final class PrimaryTargetLayer extends LabeledTargetBase {

   public PrimaryTargetLayer(ServiceHost<ProfosPlugin> pServiceHost, LayerGroup parent) {
      super(pServiceHost, parent);
   }

}
