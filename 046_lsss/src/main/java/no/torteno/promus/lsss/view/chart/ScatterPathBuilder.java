/*
 * Collects rectangles into one path, each covering the full plot height over a ping range. One
 * comes from each ping range in the selected grid manager's settings, and one from each pelagic
 * scatter in the database selection. Both owner fields are read once, in the constructor, so the
 * path reflects the selection at build time. When neither source adds anything, build returns the
 * EMPTY layer instead of a PathLayer.
 */
package no.torteno.promus.lsss.view.chart;

import java.awt.geom.Path2D;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingLookup;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.source.PingIndex;
import no.torteno.lsss.database.util.ScatterTimes;
import no.torteno.lsss.ui.Layer;
import no.torteno.lsss.ui.Layers;
import no.torteno.promus.lsss.engine.database.tables.ScatterCategory;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.tools.swing.PathBuilder;

final class ScatterPathBuilder {
  private final PathBuilder pathBuilder;
  final ScatterPlotView owner;

  ScatterPathBuilder(ScatterPlotView viewWrapper) {
    this.owner = viewWrapper;
    pathBuilder = new PathBuilder();
    if (owner.selected != null) {
      for (PingRange segment : owner.selected.getSettings()) {
        addSegment(segment);
      }
    }
    if (owner.databaseSelection != null) {
      for (Scatter3D entry : owner.databaseSelection.getScatters()
          .get(ScatterCategory.PELAGIC)) {
        addSegment(toSchool(entry));
      }
    }
  }

  final Layer build() {
    Path2D path = pathBuilder.getPath();
    // A path with no segments has no current point, which is how an empty selection is detected.
    if (path.getCurrentPoint() == null) {
      return Layers.EMPTY;
    }
    return new PathLayer(path);
  }

  private void addSegment(PingRange segment) {
    final PingRange sv = owner.store.getMapping()
        .toPingRange(segment);
    // Mark the segment over the full height of the view.
    int left = owner.getHorizontalAxis()
        .toPixel(sv.getStart());
    int right = owner.getHorizontalAxis()
        .toPixel(sv.getEnd());
    int top = 0;
    // The last pixel row is height minus one. Example: a 300-pixel plot spans rows 0 to 299.
    int bottom = owner.getPlotHeight() - 1;
    pathBuilder.addRect(left, top, right, bottom);
  }

  private PingRange toSchool(Scatter3D entry) {
    PingIndex reader = owner.store.getDataSet()
        .getPingIndex();
    // The start ping is found from the scatter's start time; the end ping is found by ping number.
    // Example: a start ping numbered 1200 with a ping count of 50 looks up ping 1250.
    Ping start = reader.findPing(PingLookup.toKey(ScatterTimes.startTime(entry)), PingLookup.START_LOOKUP);
    Ping end = reader.findPing(start.getPingNumber() + entry.getPingCount(), PingLookup.END_LOOKUP);
    return PingRange.between(start, end);
  }
}
