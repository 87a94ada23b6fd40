/*
 * Draws a blue vertical line at the ping of the engine's position line and moves that position
 * when the mouse is dragged. The line width comes from the MarkerWidthView's lineWidth. Any change
 * to the time axis, the position line or that width triggers a redraw. Dragging only sets the
 * position line's time, and the resulting change event redraws the line.
 */
package no.torteno.promus.lsss.schoolgrowth;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.korona.data.pings.Ping;
import no.torteno.lsss.ui.ApplicationContext;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.view.echogram.layer.LayerHost;
import no.torteno.lsss.view.echogram.layer.base.AbstractLayer;
import no.torteno.lsss.view.painters.VerticalLinePainter;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.view.chart.MarkerWidthView;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.events.SubscriptionBuilder;
import no.torteno.tools.events.Trigger;

public final class PositionLineLayer extends AbstractLayer {
  
  private final PromusEngine engine;
  private final Trigger renderKey = getRedrawTrigger();
  /**
   * Resolved through get() each time the width is needed, not stored once.
   */
  private final Supplier<MarkerWidthView> markerWidth = lookupView(MarkerWidthView.class);

  public PositionLineLayer(ApplicationContext<PromusApplication> app, LayerHost parent) {
    super(app, parent);
    
    this.engine = app.getApplication().getEngine();
  }

  @Override
  protected void addRenderables(SubscriptionBuilder buf) {
    buf.bind(renderKey, List.of(getTimeAxis().getChangeEvent(),
        engine.getPositionLine().getChangeEvent(),
        markerWidth.get().lineWidth));
  }

  @Override
  protected Painter createPainter() {
    Ping line = engine.getPositionLine().getPing();
    // Nothing is drawn when the position line has no ping or when its pixel lies outside [0,
    // width].
    if (line == null)
      return EMPTY_PAINTER;
    
    long time = line.getTime();
    float x = getTimeAxis().timeToPixel(time);
    if (x < 0 || x > getPixelWidth())
      return EMPTY_PAINTER;
    return new VerticalLinePainter(x, markerWidth.get().lineWidth.getValue(), getPixelHeight(), Color.BLUE);
  }

  @Override
  public void applyCursor() {
    setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    // The cursor's x pixel is converted to a time. No press is needed before dragging.
    long time = getTimeAxis().pixelToTime(e.getX());
    engine.getPositionLine().setTime(time);
  }
}
