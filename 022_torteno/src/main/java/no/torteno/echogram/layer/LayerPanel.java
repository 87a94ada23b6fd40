/*
 * Feeds a graph view with the schools currently selected in the session's omni store, and lays out
 * the graph above its controls. The constructor wires the controls, view and banner together and
 * subscribes to selection changes. On each change, the controls are reset and enabled only when
 * the selection holds schools, and the graph is redrawn; it then pulls its rows from getEntries.
 */
package no.torteno.echogram.layer;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import no.torteno.korona.graph.GraphCell;
import no.torteno.korona.attribute.Attributed;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.gui.graph.GraphBanner;
import no.torteno.lsss.gui.graph.GraphControls;
import no.torteno.lsss.gui.graph.GraphModel;
import no.torteno.lsss.gui.graph.GraphStyle;
import no.torteno.lsss.gui.graph.GraphView;
import no.torteno.profos.core.ProfosSession;
import no.torteno.school.SchoolRegistry;

final class LayerPanel extends GraphModel {

   private final JPanel container;
   private final GraphControls interactionLayer;
   private final GraphView graphView;
   private final SchoolRegistry model;

   LayerPanel(ProfosSession session) {
      container = new JPanel(new BorderLayout());
      LsssContext host = session.getHost();
      interactionLayer = new GraphControls(host, this);
      graphView = new GraphView(host, this, interactionLayer, GraphStyle.STANDARD);
      GraphBanner banner = new GraphBanner(graphView);
      JPanel graphContainer = new JPanel(new BorderLayout());
      // The banner wrapping the graph view scrolls in the centre of the inner panel, while the
      // controls sit below it.
      graphContainer.add(new JScrollPane(banner));
      container.add(graphContainer);
      container.add(interactionLayer.getComponent(), BorderLayout.SOUTH);

      // The field must be set before the listener below is added, because refresh reads it.
      model = session.getOmniStore();
      // Refresh the graph whenever the school selection changes
      model.getSelection().getChangeTracker().addListener(this::refresh);
   }

   JComponent getContainer() {
      return container;
   }

   private void refresh() {
      interactionLayer.reset();
      interactionLayer.setActive(!model.getSelection().getSchools().isEmpty());
      graphView.refresh();
   }

   @Override
   public Collection<? extends Attributed> getEntries() {
      // Returns the live selection set, so the graph sees the same schools that refresh tested for
      // emptiness.
      return model.getSelection().getSchools();
   }

   @Override
   public int getLeftMargin() {
      return 1;
   }

   @Override
   public int getRightMargin() {
      return 1;
   }

   @Override
   public float getHeightScale(boolean scaled) {
      return 0;
   }

   @Override
   public float getCellWidth(GraphCell cell, int index, boolean scaled) {
      return 0;
   }

}
