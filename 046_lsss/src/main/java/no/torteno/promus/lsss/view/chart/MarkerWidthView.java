/*
 * Draws a vertical marker line at the depth selection's current ping, and lets the user drag it to
 * move that selection. The ping's record time goes through the data source's time mapping to log
 * time, then through the horizontal axis to a pixel x. Pings outside the plot give no line. In an
 * echogram chart, the first input registration binds this view's line width parameter to every
 * other MarkerWidthView instance.
 */
package no.torteno.promus.lsss.view.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.components.layers.MarkerLineLayer;
import no.torteno.lsss.ui.AppContext;
import no.torteno.lsss.ui.Layer;
import no.torteno.lsss.ui.chart.ChartOptions;
import no.torteno.lsss.ui.chart.EchogramChart;
import no.torteno.lsss.ui.chart.layer.LayerView;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.tools.observe.DependencyRegistry;
import no.torteno.tools.observe.Invalidator;
import no.torteno.tools.param.Constraint;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterKey;
import no.torteno.tools.param.Unit;
import no.torteno.tools.swing.SwingUtil;

public final class MarkerWidthView extends LayerView {
  /**
   * Default width 3 pixels, limited to 1 through 10.
   */
  public final IntParameter lineWidth = new IntParameter(new ParameterKey("LineWidth", "Line width"), 3, Unit.PIXELS, Constraint.between(1, 10),
      "With of marker line");
  private final Engine engine;
  /**
   * The view's own invalidator, kept in a field; registerInputs makes it fire on axis, depth
   * selection or width changes.
   */
  private final Invalidator dragTool;
  /**
   * Makes the width binding happen only on the first registerInputs call, not on every
   * registration.
   */
  private boolean synced;

  public MarkerWidthView(AppContext<PromusApplication> application, ChartOptions options) {
    super(application, options);
    this.engine = application.getApplication().getEngine();
    this.dragTool = getInvalidator();
  }

  @Override
  public List<? extends Parameter<?>> getParameters() {
    return List.of(lineWidth);
  }

  @Override
  public boolean hasParameters() {
    return true;
  }

  private void syncWidth() {
    if (getChart() instanceof EchogramChart) {
      // Skips itself, so each other instance is bound to this one's parameter once.
      getViewRegistry().instancesOf(MarkerWidthView.class).forEach(v -> {
        if (this != v) {
          SwingUtil.bind(v.lineWidth, lineWidth);
        }
      });
    }
  }

  @Override
  protected void registerInputs(DependencyRegistry registry) {
    if (!synced) {
      synced = true;
      syncWidth();
    }
    registry.register(dragTool, List.of(getChart().getAxisChanges(), engine.getDepthSelection().getChanges(), lineWidth));
  }

  @Override
  protected Layer buildLayer() {
    Ping currentPosition = engine.getDepthSelection().getCurrentPing();
    if (currentPosition == null) {
      return EMPTY;
    }
    // The ping holds record time, while the axis works in log time. The mapping converts between
    // them before the pixel lookup.
    long recordTime = currentPosition.getTime();
    long logTime = engine.getDataSource().getTimeMapping().toLogTime(recordTime);
    float x = getHorizontalAxis().timeToX(logTime);
    // Example: with a 600-pixel plot, x = 610 or x = -2 draws nothing; 0 and 600 still draw.
    if (x < 0f || x > getPlotWidth()) {
      return EMPTY;
    }
    return new MarkerLineLayer(x, lineWidth.getValue(), getPlotHeight(), Color.BLUE);
  }

  @Override
  public void showCursor() {
    setViewCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
  }

  @Override
  public void handleMouseDrag(MouseEvent e) {
    // Dragging sets the depth selection position to the time under the mouse.
    // That log time is taken back to record time by removing the offset buildLayer adds.
    final long position = getHorizontalAxis().xToTime(e.getX());
    // Example: if toLogTime(10,500) returns 11,000, the new position is 10,500 - 500 = 10,000.
    engine.getDepthSelection().setPosition(position - (engine.getDataSource().getTimeMapping().toLogTime(position) - position));
  }

}
