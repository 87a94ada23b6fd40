package no.torteno.echogram.layer;

import no.torteno.lsss.gui.PanelContent;
import no.torteno.lsss.gui.PanelView;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.ProfosSession;
import no.torteno.tools.ui.Lazy;

/**
 * A set of layers.
 */
public final class LayerSet extends PanelView {

   /**
    * The supplier builds a LayerContent, which reads model. model is assigned in the constructor
    * after this initializer, so the content must not be created before construction finishes.
    */
   private final  Lazy<LayerContent> lazyContent = new Lazy<>(() -> new LayerContent(this));
   final ProfosSession model;

   /**
    * Creates an instance with options and dependencies provided by the
    * specified host component.
    *
    * @param host host component
    */
   public LayerSet(OverlayContext<ProfosPlugin> host) {
      super(host);
      model = host.getPlugin().getProfosData();
   }

   @Override
   public Lazy<? extends PanelContent> getContentHolder() {
      return lazyContent;
   }

}
