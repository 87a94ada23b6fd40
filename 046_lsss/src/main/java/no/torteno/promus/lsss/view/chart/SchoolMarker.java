package no.torteno.promus.lsss.view.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.axis.HorizontalAxis;
import no.torteno.korona.util.axis.VerticalAxis;
import no.torteno.promus.lsss.school.model.School;
import no.torteno.promus.lsss.school.model.SchoolStore;
import no.torteno.promus.lsss.view.color.SchoolColors;
import no.torteno.tools.range.ValueRange;

import org.jspecify.annotations.Nullable;

/**
 * A line/symbol for a single school.
 * 
 * The shape drawn for a single school depends on the horizontal segment of the school on-screen:
 * <ul>
 * <li>For "large" school segments (more than 2 pixels), a track shape is drawn, based on the vertical range.
 * <li>For "small" school segments, a vertical line is drawn, based on the vertical range.
 * <li>Schools that are horizontally out-of screen are excluded.
 * </ul>
 */
public final class SchoolMarker {
  /**
   * Only the school and its precomputed shape are kept; colour is chosen at paint time.
   */
  private final School school;
  private final Shape shape;

  public SchoolMarker(School school, Shape shape) {
    this.school = school;
    this.shape = shape;
  }

  /**
   * Returns null when the depth range is empty or the school lies entirely left or right of the
   * axis. Callers must skip null.
   */
  public static @Nullable Shape createShape(HorizontalAxis axis, PingRange sv, VerticalAxis altAxis, ValueRange vr) {
    if (vr.isEmpty()) {
      return null;
    }
    final float x = axis.toX(sv.getStart());
    if (x > axis.getWidth()) {
      return null;
    }
    final float x2 = axis.toX(sv.getEnd());
    if (x2 < 0) {
      return null;
    }
    // Corner depths at the start and end ping. The vertical axis takes a ping, so the same depth
    // can map to different y.
    final float yMinC = altAxis.toY(vr.start, sv.getStart());
    final float yMinD = altAxis.toY(vr.end, sv.getStart());
    final float yMaxD = altAxis.toY(vr.end, sv.getEnd());
    final float yMaxC = altAxis.toY(vr.start, sv.getEnd());
    // A segment 2 px wide or less becomes a vertical line at its centre over all four corner ys.
    // For x=10 and x2=11.5 the line sits at 10.75.
    if (x2 - x <= 2f) {
      float mx = (x + x2) / 2f;
      float y1 = Math.min(Math.min(yMinC, yMinD), Math.min(yMaxD, yMaxC));
      float y2 = Math.max(Math.max(yMinC, yMinD), Math.max(yMaxD, yMaxC));
      return new Line2D.Float(mx, y1, mx, y2);
    } else {
      // Otherwise it is a quadrilateral: down the start column, across to the end, back up, then
      // closed.
      final Path2D path = new Path2D.Float(Path2D.WIND_NON_ZERO, 5);
      path.moveTo(x, yMinC);
      path.lineTo(x, yMinD);
      path.lineTo(x2, yMaxD);
      path.lineTo(x2, yMaxC);
      path.closePath();
      return path;
    }
  }

  private void paintWith(Graphics2D g, Set<School> activeStore) {
    // Active schools are always red, whatever their own colour.
    if (activeStore.contains(school)) {
      g.setColor(Color.RED);
    } else {
      Color c = SchoolColors.colorOf(school);
      // A white school colour is drawn black, so a marker is never white.
      if (c.equals(Color.WHITE)) {
        c = Color.BLACK;
      }
      g.setColor(c);
    }
    g.draw(shape);
  }

  public static void paintAll(Graphics2D g, SchoolStore activeStore, float lineThickness, List<SchoolMarker> markers) {
    final Set<School> schools = activeStore.getActiveSchools();
    // A single dashed stroke (3 px on, 5 px off) is shared by all markers. A thickness of 0 gives
    // the thinnest line the device can draw.
    g.setStroke(new BasicStroke(lineThickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 10f, new float[] { 3f, 5f }, 0f));
    for (SchoolMarker m : markers) {
      m.paintWith(g, schools);
    }
  }
}
