/*
 * Painter for RangeMenu that draws three things. A blue 5-pixel strip marks the calendar's current
 * range, and a gray strip of the same height marks each exclusion range. An outline marks the
 * loaded ping ranges and pelagic scatter ranges. The outline rectangles span the full layer height
 * and are merged into one path at construction. The strips are recomputed on every paint. The
 * one-argument constructor leaves no outline.
 */
package no.torteno.promus.lsss.e.markers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.NavigableSet;

import no.torteno.korona.data.model.DataType;
import no.torteno.korona.data.model.PingRange;
import no.torteno.korona.data.model.TimeSlot;
import no.torteno.lsss.database.mapping.ScatterTimes;
import no.torteno.lsss.panel.LayerPainter;
import no.torteno.promus.lsss.database.ScatterType;
import no.torteno.promus.lsss.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.scatter.PingLoader;
import no.torteno.promus.lsss.scatter.cache.ScatterIndex;
import no.torteno.tools.gui.Colors;
import no.torteno.tools.gui.GraphicsUtil;
import no.torteno.tools.gui.RectPathBuilder;
import no.torteno.tools.range.Query;

import org.jetbrains.annotations.Nullable;

/**
 * Shows range bars in colors.
 */
class RangeBarPainter extends LayerPainter {

  private final RectPathBuilder pathBuilder = new RectPathBuilder();
  @Nullable
  private final Path2D selectionPath;
  final RangeMenu owner;

  /**
   * addRange reads owner, so a null menu is only workable when loader and index are both null.
   */
  RangeBarPainter(@Nullable RangeMenu menu, @Nullable PingLoader loader, @Nullable ScatterIndex index) {
    super();
    owner = menu;
    if (loader != null) {
      for (PingRange range : loader.getSamples()) {
        addRange(range);
      }
    }
    if (index != null) {
      addScatterRanges(index);
    }
    // Built once, after both sources have added their rectangles.
    selectionPath = pathBuilder.build();
  }

  RangeBarPainter(RangeMenu menu) {
    super();
    owner = menu;
    selectionPath = null;
  }

  private void addRange(PingRange range) {
    // Ranges are mapped to view coordinates before pixel conversion, and each rectangle covers
    // rows 0 to layer height minus 1.
    PingRange mapped = owner.dataModel.getConfig().toViewRange(range);
    int startX = owner.getTimeAxis().toPixel(mapped.start);
    int endX = owner.getTimeAxis().toPixel(mapped.end);
    int top = 0;
    int bottom = owner.getLayerHeight() - 1;
    pathBuilder.addRect(startX, top, endX, bottom);
  }

  private void addScatterRanges(ScatterIndex index) {
    // Only the pelagic set is used; the cast assumes the index stores it as a NavigableSet of
    // Scatter3D.
    NavigableSet<Scatter3D> set = (NavigableSet<Scatter3D>) index.getSets().get(ScatterType.PELAGIC);
    for (Scatter3D scatter : set) {
      addScatterRange(scatter);
    }
  }

  private void addScatterRange(Scatter3D scatter) {
    // The start is the ping found for the scatter's start time with DataType.FIRST. The end is the
    // ping at the start index plus the ping count, found with DataType.LAST; e.g. index 120 with
    // 30 pings gives 150.
    TimeSlot start = owner.dataModel.getTimeline().getPings()
        .findByTime(DataType.fromTime(ScatterTimes.getStartTime(scatter)), DataType.FIRST);
    addRange(PingRange.of(start, owner.dataModel.getTimeline().getPings()
        .findByIndex(start.getIndex() + scatter.getPingCount(), DataType.LAST)));
  }

  @Override
  public void paintBars(Graphics2D graphics) {
    PingRange range = owner.dataModel.getCalendar().getCurrentRange();
    // An empty current range draws no blue strip.
    if (!range.isEmpty()) {
      PingRange mapped = owner.dataModel.getConfig().toViewRange(range);
      int startX = owner.getTimeAxis().toPixel(mapped.start);
      int endX = owner.getTimeAxis().toPixel(mapped.end);
      int top = owner.getLayerHeight() - 5;
      graphics.setColor(Color.BLUE);
      // The width adds 1 so both end pixels are filled, e.g. pixels 10 to 14 give width 5; top at
      // height minus 5 keeps the strip in the bottom five rows.
      graphics.fillRect(startX, top, endX - startX + 1, 5);
    }
    // Gray strips are filled after the blue one, so they cover it where the two overlap.
    for (Query query : owner.markerSource.getRanges()) {
      PingRange mapped = owner.dataModel.getConfig().toViewRange(query);
      int startX = owner.getTimeAxis().toPixel(mapped.start);
      int endX = owner.getTimeAxis().toPixel(mapped.end);
      int top = owner.getLayerHeight() - 5;
      graphics.setColor(Color.GRAY);
      graphics.fillRect(startX, top, endX - startX + 1, 5);
    }
    if (selectionPath != null) {
      graphics.setStroke(GraphicsUtil.DEFAULT_STROKE);
      graphics.setColor(Colors.OUTLINE);
      graphics.draw(selectionPath);
    }
  }

  /**
   * Hits when the rectangle reaches the bar strip at the bottom.
   */
  @Override
  public boolean selectAt(Rectangle2D rect) {
    // For example, at layer height 200 a rectangle at y 190 with height 6 ends at 196, which is at
    // least 195, so it hits.
    return (rect.getY() + rect.getHeight()) >= (owner.getLayerHeight() - 5);
  }
}
