/*
 * Builds the alpha editing view as a plot panel with two layers: an OverviewLayer histogram added
 * first, then a LineTool for the curve. A TooltipListener on the panel's Swing component reads
 * both layers, and that component is what the view returns.
 */
package no.torteno.promus.lsss.e.edit;

import javax.swing.JComponent;

import no.torteno.korona.plot.PlotPanel;
import no.torteno.lsss.panel.ToolView;
import no.torteno.promus.lsss.pick.PingViewModule;

/**
 * View tool to edit the alpha mapping.
 */
class EditorView extends ToolView {

  final PlotPanel panel;
  final OverviewLayer overlay;
  final LineTool tool;

  EditorView(LineToolPanel toolPanel) {
    super(toolPanel);
    panel = new PlotPanel(toolPanel.echogram.getSettings());
    overlay = new OverviewLayer(toolPanel.getContext());
    panel.addLayer(overlay);
    // The cast assumes the view module registry maps PingViewModule.class to an instance of that
    // type.
    PingViewModule scene = (PingViewModule) toolPanel.getViewModules().get(PingViewModule.class);
    tool = new LineTool(toolPanel.echogram, scene);
    panel.addLayer(tool);
    panel.getComponent().addMouseMotionListener(new TooltipListener(this, toolPanel));
  }

  @Override
  public JComponent getComponent() {
    return panel.getComponent();
  }
}
