/*
 * Draws the upper and lower depth limits as two polylines over the visible pings and lets the user
 * drag either one with the mouse. A press chooses which band the drag edits. Each drag event then
 * rewrites that band between the previous and the current mouse position. Firing the limits'
 * change event triggers a redraw through the binding set up in addRenderables, and the redraw
 * rebuilds both paths from the updated series.
 */
package no.torteno.promus.lsss.schoolgrowth;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.data.index.PingIndex;
import no.torteno.korona.data.pings.Ping;
import no.torteno.korona.data.pings.PingRange;
import no.torteno.korona.data.pings.PingSearch;
import no.torteno.korona.data.util.series.PingSeries;
import no.torteno.lsss.cursors.CursorType;
import no.torteno.lsss.ui.ApplicationContext;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.view.echogram.layer.DepthBounds;
import no.torteno.lsss.view.echogram.layer.LayerHost;
import no.torteno.lsss.view.echogram.layer.base.AbstractLayer;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthLimits;
import no.torteno.promus.lsss.engine.core.SessionController;
import no.torteno.tools.events.SubscriptionBuilder;
import no.torteno.tools.functions.IntFloatToFloatFunction;
import no.torteno.tools.graphics.path.PathConsumer2D;
import no.torteno.tools.ranges.Range;

import org.jspecify.annotations.Nullable;

public final class DepthLimitLayer extends AbstractLayer {
  
  private final SessionController engine;
  private final DepthLimits limits;
  
  /**
   * Mouse position from the previous press or drag event. It is null when no drag is in progress,
   * so drag events without a preceding press are ignored.
   */
  private @Nullable Point lastPoint;
  /**
   * Set on press: true edits the upper band and false edits the lower one, for the rest of that
   * drag.
   */
  private boolean dragUpper;

  public DepthLimitLayer(ApplicationContext<PromusApplication> app, LayerHost parent) {
    super(app, parent);
    
    PromusEngine pe = app.getApplication().getEngine();
    this.engine = pe.getSessionController();
    this.limits = engine.getDepthLimits();
  }
  
  @Override
  protected void addRenderables(SubscriptionBuilder buf) {
    buf.bind(getRedrawTrigger(), List.of(getEchogram().getDataChangeEvent(),
        limits.getChangeEvent()));
  }

  @Override
  protected Painter createPainter() {
    Path2D.Float upper = buildPath(limits.getUpper());
    Path2D.Float lower = buildPath(limits.getLower());
    return new PathOutlinePainter(upper, lower);
  }
  
  @Override
  public String getTooltip(Point p) {
    return "Depth limits for school growing";
  }

  @Override
  public void mousePressed(MouseEvent e) {
    lastPoint = e.getPoint();
    Ping d = depthAt(getTimeAxis().pixelToTime(lastPoint.x));
    // The band nearer the cursor is chosen by comparing the cursor depth with the midpoint of both
    // limits at the closest ping. For example, upper 10 and lower 30 give a midpoint of 20, so a
    // press at depth 15 edits the upper band.
    dragUpper = getDepthAxis().pixelToDepth(lastPoint.y) < (limits.getUpper().valueAt(d) + limits.getLower().valueAt(d)) / 2;
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    lastPoint = null;
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (lastPoint == null) return;
    Point drag = e.getPoint();
    dragDepth(lastPoint, drag);
    lastPoint = drag;
  }

  private Ping depthAt(long time) {
    return engine.getPingIndex().find(PingSearch.atTime(time), PingSearch.CLOSEST);
  }
  
  private void dragDepth(Point start, Point end) {
    // Putting the points in left-to-right order lets the loop below clamp x into [startX, endX]
    // and interpolate in one direction.
    if (end.x < start.x) {
      //Swap
      dragDepth(end, start);
      return;
    }
    
    float startX = start.x;
    float endX = end.x;
    float dX = endX - startX;
    float startY = getDepthAxis().pixelToDepth(start.y);
    float dY = getDepthAxis().pixelToDepth(end.y) - startY;
    
    long startTime = getTimeAxis().pixelToTime(startX), endTime = getTimeAxis().pixelToTime(endX);
    
    Ping startLine = depthAt(startTime);
    Ping endLine = depthAt(endTime);

    PingIndex dataSet = engine.getPingIndex();
    PingRange area = PingRange.covering(List.of(startLine, endLine), dataSet);
    
    PingSeries affectedBand = dragUpper ? limits.getUpper() : limits.getLower();
    PingSeries otherBand = dragUpper ? limits.getLower() : limits.getUpper();
    IntFloatToFloatFunction weightedAverage = dragUpper ? Math::max : Math::min;
    DepthBounds coordinateRect = getViewport().getDepthBounds();
    
    // Each ping between the two points gets a depth interpolated linearly along the drag segment
    // and clamped to the viewport's depth bounds. When both points share a pixel column the start
    // depth is used, which also avoids dividing by zero.
    dataSet.pingsIn((Range) area).forEach(line -> {
      float x = Math.clamp(getTimeAxis().timeToPixel(line.getTime()), startX, endX);
      float y = Math.clamp(dX == 0 ? startY : startY + dY * (x - startX) / dX,
          coordinateRect.min.getValue(), coordinateRect.max.getValue());
      affectedBand.setValue(line, y);
      // The other band is pushed so the limits never cross. Dragging the upper band to 25 over a
      // lower value of 20 sets the lower value to 25 through max, and dragging the lower band
      // applies min to the upper one.
      otherBand.setValue(line, weightedAverage.applyAsFloat(otherBand.valueAt(line), y));
    });
    limits.getChangeEvent().fire();
  }
  
  private Path2D.Float buildPath(PingSeries band) {
    Path2D.Float path = new Path2D.Float();
    // An empty series yields an empty path, so nothing is drawn for that band.
    if (band.isEmpty()) return path;
    
    PathConsumer2D consumer = PathConsumer2D.create(path);
    
    // Only pings between those closest to the left and right edges of the view are traced, with
    // one vertex per ping.
    Ping first = depthAt(getTimeAxis().pixelToTime(0.0));
    Ping last = depthAt(getTimeAxis().pixelToTime(getPixelWidth()));
    
    PingIndex dataSet = engine.getPingIndex();
    PingRange measuredArea = PingRange.covering(List.of(first, last), dataSet);
    dataSet.pingsIn((Range) measuredArea).forEach(line -> addPathPoint(consumer, band, line));
    
    addPathPoint(consumer, band, (Ping) measuredArea.getLast());
    consumer.flush();
    return path;
  }
  
  private void addPathPoint(PathConsumer2D consumer, PingSeries band, Ping line) {
    float x = getTimeAxis().timeToPixel(line.getTime());
    // Uses the series' display value, while the drag logic reads and writes valueAt.
    float y = band.displayValueAt(line);
    consumer.addPoint(x, getDepthAxis().depthToPixel(y));
  }
  
  @Override
  public void applyCursor() {
    setCursorType(CursorType.DRAG);
  }
}
