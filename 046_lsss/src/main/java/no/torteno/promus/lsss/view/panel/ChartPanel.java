/*
 * Plot canvas for the engine's plot settings with two layers. The histogram layer follows depth
 * selection changes and can set the position. The range selector's selection changes go to the
 * options panel's display state. A tooltip listener reports the values under the mouse.
 */
package no.torteno.promus.lsss.view.panel;

import javax.swing.JComponent;

import no.torteno.korona.plot.PlotCanvas;
import no.torteno.lsss.components.layers.HistogramLayer;
import no.torteno.lsss.components.layers.RangeSelector;
import no.torteno.lsss.ui.ViewContent;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.view.options.OptionsPanel;

final class ChartPanel extends ViewContent {
  final PlotCanvas canvas;
  final HistogramLayer timeAxis;
  final RangeSelector rangeSelector;

  ChartPanel(EngineSettingsPanel panel) {
    super(panel);
    Engine engine = panel.getEngine();
    canvas = new PlotCanvas(engine.getPlotSettings().getScale());
    timeAxis = new HistogramLayer(panel.getContext(), engine.getPlotSettings(), engine.getDepthSelection().getChanges(), engine.getDepthSelection()::setPosition);
    canvas.addLayer(timeAxis);
    OptionsPanel presenter = panel.getContext()
        .getPanels().find(OptionsPanel.class);
    rangeSelector = new RangeSelector(engine.getPlotSettings());
    // Every range selector selection change switches the display state's active setting.
    rangeSelector.getSelectionChanges().subscribe(presenter.getDisplayState()::setActive);
    canvas.addLayer(rangeSelector);
    // Tooltip
    canvas.getComponent().addMouseMotionListener(new TooltipListener(this, engine));
  }

  @Override
  public JComponent getComponent() {
    return canvas.getComponent();
  }
}
