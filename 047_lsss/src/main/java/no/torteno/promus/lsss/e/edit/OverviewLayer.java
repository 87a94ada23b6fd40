/*
 * Plot layer that holds a histogram path of the current sample selection and paints it in blue.
 * Selection changes and display changes run one listener on the default executor. That listener
 * rebuilds the HistogramPath from the current selection and requests a repaint. valueToIndex gives
 * the tooltip the count at a value.
 */
package no.torteno.promus.lsss.e.edit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;

import no.torteno.lsss.AppContext;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.project.render.RenderContext;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.tools.event.Listener;
import no.torteno.tools.event.Listeners;
import no.torteno.tools.gui.layer.PlotLayer;

/**
 * Draws the histogram of the current sample selection.
 */
class OverviewLayer extends PlotLayer {

  private final SampleSelector model;
  final RenderContext echogram;
  private final Listener listener;

  /**
   * The empty one-bin path lets painting and lookups work before the first selection event.
   */
  private HistogramPath path = new HistogramPath(this, null);

  OverviewLayer(AppContext context) {
    ProjectContext project = ((PromusModule) context.getModules().get(PromusModule.class)).getState();
    model = project.getGradeLookup();
    echogram = project.getReportWriter();
    listener = Listeners.create(context.getScheduling().getDefaultExecutor(), () -> {
      // The field is replaced by a new object rather than changed in place.
      path = new HistogramPath(this, model.getCurrent());
      requestRepaint();
    });
    model.getSelection().addListener(listener);
  }

  @Override
  public void onDisplayChanged(GraphicsConfiguration graphicsConfiguration, int x, int y) {
    // Re-running the listener recomputes pixel scales, which depend on the plot width and height.
    listener.listen();
  }

  @Override
  public void paintLayer(Graphics2D graphics) {
    graphics.setColor(Color.BLUE);
    graphics.draw(path.path);
  }

  int valueToIndex(float value) {
    // Returns the histogram count at the value, not a bin position.
    return path.scale.getCount(value);
  }
}
