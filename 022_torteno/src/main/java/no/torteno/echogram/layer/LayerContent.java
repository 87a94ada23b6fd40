/*
 * Module panel that builds a LayerPanel from the set's session and returns that panel's container
 * as the displayed component.
 */
package no.torteno.echogram.layer;

import javax.swing.JComponent;

import no.torteno.lsss.gui.ModulePanel;

final class LayerContent extends ModulePanel {

   private final LayerPanel view;

   LayerContent(LayerSet set) {
      super(set);
      view = new LayerPanel(set.model);
   }

   @Override
   public JComponent getComponent() {
      return view.getContainer();
   }

}
