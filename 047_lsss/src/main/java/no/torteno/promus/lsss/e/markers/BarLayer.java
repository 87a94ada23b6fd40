/*
 * Painter that turns each range of a range set into a 4-pixel bar along the bottom of the view and
 * fills the bars in the marker colour. Each time is rounded by Formatter.roundTime, mapped to view
 * time by the data source config, then placed by the time axis.
 */
package no.torteno.promus.lsss.e.markers;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.tools.Formatter;
import no.torteno.tools.gui.Colors;
import no.torteno.tools.range.Query;
import no.torteno.tools.range.RangeSet;

/**
 * Draws the time ranges as bars.
 */
class BarLayer extends LayerPainter {

  private final List<Rectangle2D> bars = new ArrayList<>();
  final MarkerView owner;

  BarLayer(MarkerView owner, RangeSet ranges) {
    super();
    this.owner = owner;
    float barHeight = 4f;
    // The bars sit flush with the bottom edge; e.g. view height 300 puts their top at 296.
    float barY = owner.getView().getViewHeight() - barHeight;
    for (Query query : ranges) {
      // The bounds are cast to Long, so the range set must hold long times; positions are fixed at
      // construction.
      float start = toPixelX((Long) query.start);
      float end = toPixelX((Long) query.end);
      bars.add(new Rectangle2D.Float(start, barY, end - start, barHeight));
    }
  }

  private float toPixelX(long time) {
    long rounded = Formatter.roundTime(time);
    long converted = owner.dataSource.getConfig().toViewTime(rounded);
    return owner.getTimeAxis().timeToPixel(converted);
  }

  @Override
  public void paintBars(Graphics2D graphics) {
    graphics.setColor(Colors.MARKER);
    for (Rectangle2D bar : bars) {
      graphics.fill(bar);
    }
  }
}
