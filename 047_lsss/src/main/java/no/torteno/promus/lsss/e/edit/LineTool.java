/*
 * Draws the alpha curve as a red polyline and lets the mouse reshape it. Rows map linearly onto
 * the value scale range, with the top row at its maximum, and columns map 0 to alpha. A press
 * starts a stroke and marks the scene as dragging. Each drag then either fills a ramp between the
 * previous and current point or shifts the curve, and notifies listeners. Release ends the stroke
 * and the dragging. The space key cycles the mode with Formatter.cycle and refreshes the cursor.
 */
package no.torteno.promus.lsss.e.edit;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.korona.plot.ValuePlot;
import no.torteno.lsss.resources.Cursors;
import no.torteno.promus.lsss.project.render.AlphaCurve;
import no.torteno.promus.lsss.project.render.RenderContext;
import no.torteno.promus.lsss.pick.PingViewModule;
import no.torteno.promus.scene.ProfileCalculator;
import no.torteno.tools.Formatter;
import no.torteno.tools.gui.GraphicsUtil;
import no.torteno.tools.gui.layer.PlotLayer;
import no.torteno.tools.gui.path.Path2DSink;
import no.torteno.tools.gui.path.PathSink;
import no.torteno.tools.gui.path.PolylineSink;
import no.torteno.tools.range.FloatRange;

import org.jetbrains.annotations.Nullable;

/**
 * View tool to edit the alpha mapping.
 */
class LineTool extends PlotLayer {

  private final RenderContext echogram;
  private final AlphaCurve lineModel;
  private final ProfileCalculator mouseControl;
  /**
   * Rebuilt on every paint and reused for hit testing in intersects.
   */
  private final Path2D.Float path = new Path2D.Float();

  /**
   * Null outside a stroke, so drag events without a preceding press are ignored.
   */
  @Nullable
  private Point lastPoint;
  private Mode mode = Mode.DRAW;

  LineTool(RenderContext echogram, PingViewModule scene) {
    this.echogram = echogram;
    lineModel = echogram.getAlphaCurve();
    mouseControl = scene.getScene();
    // Every curve change, including this tool's own notifications, triggers a repaint of the
    // layer.
    lineModel.getChanged().addListener(this::requestRepaint);
  }

  @Override
  public boolean intersects(Rectangle2D rect) {
    return GraphicsUtil.intersects(path, rect);
  }

  private void refreshCursor() {
    setCursor(currentCursor());
  }

  @Override
  public Cursor currentCursor() {
    switch (mode) {
      case DRAW:
        return Cursors.DRAW;
      case MOVE:
        return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
      default:
        // Reached only if a mode is added without a matching cursor.
        throw new IllegalStateException(mode.name());
    }
  }

  @Override
  public void paintLayer(Graphics2D graphics) {
    buildPath();
    graphics.setColor(Color.RED);
    graphics.draw(path);
  }

  private void buildPath() {
    path.reset();
    PathSink builder = new PolylineSink(new Path2DSink(path));
    int rows = getPlotHeight();
    int cols = getPlotWidth();
    ValuePlot y = (ValuePlot) echogram.getGraphics();
    float step = y.getStep(rows);
    // Starts at the range maximum on row 0 and steps down by y.getStep(rows) per row.
    float value = y.getScale().getLimits().getRange().max;
    float alpha = lineModel.getAlpha();
    for (int row = 0; row < rows; ++row) {
      // Dividing by alpha normalises the curve to 0..1 before scaling to columns; e.g. valueAt
      // 0.4, alpha 0.8 and 201 columns give x = 100.
      float x = (lineModel.valueAt(value) / alpha) * (cols - 1);
      builder.addPoint(x, row);
      value -= step;
    }
    builder.finish();
  }

  @Override
  public void onMousePressed(MouseEvent event) {
    mouseControl.setDragging(true);
    lastPoint = event.getPoint();
    if (mode == Mode.DRAW) {
      // In DRAW mode a press writes the point under the cursor at once, so a click without a drag
      // still edits the curve.
      drawRange(lastPoint, lastPoint);
    }

  }

  @Override
  public void onMouseDragged(MouseEvent event) {
    if (lastPoint != null) {
      Point point = event.getPoint();
      switch (mode) {
        case DRAW:
          drawRange(lastPoint, point);
          break;
        case MOVE:
          moveRange(lastPoint, point);
          break;
        default:
          throw new IllegalStateException(mode.name());
      }
      // Moving lastPoint forward makes each drag event continue the stroke from the previous
      // event.
      lineModel.notifyChanged();
      lastPoint = point;
    }
  }

  private void moveRange(Point from, Point to) {
    float fromValue = rowToValue(from.y);
    float toValue = rowToValue(to.y);
    // The curve is shifted from the value at the old row to the value at the new row; the columns
    // play no part in MOVE mode.
    lineModel.shift(fromValue, toValue);
  }

  private void drawRange(Point from, Point to) {
    float fromValue = rowToValue(from.y);
    float toValue = rowToValue(to.y);
    float fromColumn = columnToValue(from.x);
    float toColumn = columnToValue(to.x);
    lineModel.fillRamp(fromValue, fromColumn, toValue, toColumn);
    // Drawing notifies on its own, so the press in onMousePressed also publishes its change.
    lineModel.notifyChanged();
  }

  float rowToValue(int row) {
    FloatRange range = ((ValuePlot) echogram.getGraphics()).getScale().getLimits().getRange();
    int last = getPlotHeight() - 1;
    // The fraction is 1 on row 0 and 0 on the bottom row before range.interpolate; e.g. height 101
    // and row 25 give 75 / 100 = 0.75.
    return range.interpolate((float) (last - row) / last);
  }

  private float columnToValue(int column) {
    int last = getPlotWidth() - 1;
    // Column 0 gives 0 and the last column gives alpha; e.g. width 201, alpha 0.8 and column 100
    // give 0.4.
    return lineModel.getAlpha() * column / last;
  }

  @Override
  public void onMouseReleased(MouseEvent event) {
    lastPoint = null;
    // One last notification publishes the finished stroke before the scene's dragging flag is
    // cleared.
    lineModel.notifyChanged();
    mouseControl.setDragging(false);

  }

  @Override
  public void onKeyTyped(KeyEvent event) {

    // Only the space key is handled; all other characters fall through to the empty default.
    switch (event.getKeyChar()) {
      case ' ':
        mode = Formatter.cycle(mode, 1);
        refreshCursor();
        break;
      default:
      // Intentionally empty
    }
  }
}
