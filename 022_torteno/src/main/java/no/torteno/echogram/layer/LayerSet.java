package no.torteno.echogram.layer;

import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.ProfosSession;
import no.torteno.tools.ui.LazyView;

/**
 * A set of layers.
 */
public final class LayerSet extends PanelModule {

   /**
    * The supplier builds a LayerContent, which reads model. model is assigned in the constructor
    * after this initializer, so the content must not be created before construction finishes.
    */
   private final  LazyView<LayerContent> lazyContent = new LazyView<>(() -> new LayerContent(this));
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
   public LazyView<? extends ModulePanel> getPanels() {
      return lazyContent;
   }

}
