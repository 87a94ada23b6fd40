/*
 * Precomputes one 4-pixel-tall bar per range, flush with the bottom of the chart, and fills them
 * all in the range bar color.
 */
package no.torteno.promus.lsss.view.chart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.ui.Layer;
import no.torteno.tools.range.Range;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.swing.Palette;
import no.torteno.tools.time.TimeConversion;

final class RangeBarsLayer extends Layer {
  private final List<Rectangle2D> bars = new ArrayList<>();
  final EventRangeView owner;

  RangeBarsLayer(EventRangeView view, RangeSet ranges) {
    this.owner = view;
    final float barHeight = 4f;
    final float y = owner.getChart()
        .getHeight() - barHeight;
    for (Range r : ranges) {
      final float minX = toScreenX(r.getStart());
      final float maxX = toScreenX(r.getEnd());
      bars.add(new Rectangle2D.Float(minX, y, maxX - minX, barHeight));
    }
  }

  /**
   * Converts in three steps: record time to log time, then through the session mapping, then to a
   * screen x on the axis. The result is fixed at construction.
   */
  private float toScreenX(long recordTime) {
    final long logTime = TimeConversion.toLogTime(recordTime);
    final long px = owner.store.getMapping()
        .mapTime(logTime);
    return owner.getHorizontalAxis()
        .timeToX(px);
  }

  @Override
  public void paint(Graphics2D g) {
    g.setColor(Palette.RANGE_BAR);
    for (Rectangle2D bar : bars) {
      g.fill(bar);
    }
  }

}
