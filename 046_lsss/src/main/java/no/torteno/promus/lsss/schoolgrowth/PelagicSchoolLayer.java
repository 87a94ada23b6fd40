/*
 * Shades, in translucent green, full-height columns of the echogram over the pings covered by each
 * pelagic scatter record in the scatter store. Each scatter's start time and ping count are mapped
 * to a ping range. Ranges outside the visible time span are skipped, and the rest become pixel
 * rectangles clipped to the view width. Redraws follow changes to the show-schools option, the
 * echogram data and the scatter collection.
 */
package no.torteno.promus.lsss.schoolgrowth;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableSet;

import no.torteno.korona.data.pings.Ping;
import no.torteno.korona.data.pings.PingRange;
import no.torteno.korona.data.pings.PingSearch;
import no.torteno.lsss.database.scatter.ScatterTimes;
import no.torteno.lsss.ui.ApplicationContext;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.view.echogram.layer.LayerHost;
import no.torteno.lsss.view.echogram.layer.base.AbstractLayer;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.database.ScatterDataStore;
import no.torteno.promus.lsss.engine.database.tables.ScatterType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.core.SessionController;
import no.torteno.tools.events.SubscriptionBuilder;
import no.torteno.tools.ranges.Range;

/**
 * Shows in transparent green those parts of the axis that are covered by pelagic scatter data.
 * 
 */
public final class PelagicSchoolLayer extends AbstractLayer {
  
  /**
   * An alpha of 102 out of 255 gives about 40% opacity. RectangleListPainter reads this color when
   * filling.
   */
  static final Color FILL_COLOR = new Color(0, 128, 0, 102);
  
  private final ScatterDataStore database;
  private final SessionController engine;

  public PelagicSchoolLayer(ApplicationContext<PromusApplication> app, LayerHost parent) {
    super(app, parent);
    
    PromusEngine engine = app.getApplication().getEngine();
    this.engine = engine.getSessionController();
    
    database = engine.getScatterStore();
  }

  @Override
  protected void addRenderables(SubscriptionBuilder buf) {
    buf.bind(getRedrawTrigger(), List.of(getOptions().getSchoolOptions().showSchools.getChangeEvent(),
        getEchogram().getDataChangeEvent(),
        database.getScatters().getChangeEvent()));
  }
  
  @Override
  protected Painter createPainter() {
    List<Rectangle2D> rects = computeRectangles();
    if (rects.isEmpty()) return EMPTY_PAINTER;
    else return new RectangleListPainter(rects);
  }

  /**
   * The start is the ping closest to the scatter's start time, and the end is the ping that many
   * pings further on. Only when no start ping is found is the end looked up by time instead. A
   * missing end falls back to the table's last ping and a missing start to its first, and if both
   * are missing the range is empty. For example, no start but a found end gives the first ping
   * through that end.
   */
  private PingRange pingRangeOf(Scatter3D scatter) {
    long time = ScatterTimes.getStartTime(scatter);
    Ping start = engine.getDataSource().getPingTable().find(PingSearch.byTime(time), PingSearch.CLOSEST);
    Ping end;
    if (start != null) {
      end = engine.getDataSource().getPingTable().find(start.getPingNumber() + scatter.getPingCount(), PingSearch.BY_PING_NUMBER);
    } else {
      end = engine.getDataSource().getPingTable().find(PingSearch.byTime(time + scatter.getDuration() * 10L), PingSearch.CLOSEST);
    }
    
    if (start == null) {
      if (end == null) return PingRange.EMPTY;
      else start = (Ping) engine.getDataSource().getPingTable().getExtent().getFirst();
    }
    if (end == null) end = (Ping) engine.getDataSource().getPingTable().getExtent().getLast();
    return PingRange.of(start, end);
  }
  
  private List<Rectangle2D> computeRectangles() {
    // With schools switched off the list is empty, so createPainter returns the empty painter.
    if (!getOptions().getSchoolOptions().showSchools.isEnabled()) return List.of();
    
    List<Rectangle2D> rects = new ArrayList<>();
    
    for (Scatter3D scatter : (NavigableSet<Scatter3D>) (NavigableSet) database.getScatters().getIndex().getByType()
        .get(ScatterType.PELAGIC)) {
      PingRange pings = pingRangeOf(scatter);
      if (!pings.overlaps((Range) getTimeAxis().getVisibleRange())) continue;
      
      // Clamping to the view width keeps partly visible scatters. Pings mapping to pixels -50 to
      // 30 on an 800-pixel view give a rectangle from 0 to 30. A rectangle whose width is zero or
      // negative is skipped.
      float xStart = Math.max(getTimeAxis().pingToPixel(pings.getFirst()), 0);
      float xEnd = Math.min(getTimeAxis().pingToPixel(pings.getLast()), getPixelWidth());
      if (xStart >= xEnd) continue;
      
      // Each rectangle spans the depth axis from its minimum to its maximum depth, so it covers
      // the whole visible height.
      float yMin = getDepthAxis().depthToPixel(getDepthAxis().minDepth.getValue());
      float yMax = getDepthAxis().depthToPixel(getDepthAxis().maxDepth.getValue());
      rects.add(new Rectangle2D.Float(xStart, yMin, xEnd - xStart, yMax - yMin));
    }
    
    return rects;
  }
}
