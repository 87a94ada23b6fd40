/*
 * Shows a 5-pixel strip along the bottom of the plot. The session's range is in blue and each
 * range in the engine's range filter is in gray. The popup menu excludes or includes the currently
 * visible time span in that filter. Moving the mouse sets the depth selection position to the axis
 * time under the pointer. The layer is rebuilt on axis, session and range filter changes, so the
 * strip follows scrolling and filter edits.
 */
package no.torteno.promus.lsss.view.chart;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.List;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.components.RangeFilter;
import no.torteno.lsss.ui.AppContext;
import no.torteno.lsss.ui.Layer;
import no.torteno.lsss.ui.chart.ChartOptions;
import no.torteno.lsss.ui.chart.layer.LayerView;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.engine.core.DepthSelection;
import no.torteno.promus.lsss.engine.core.SessionController;
import no.torteno.tools.observe.DependencyRegistry;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.SwingUtil;

public final class VisibleRangeTool extends LayerView {
  private final SessionController store;
  private final RangeFilter rangeModel;
  private final DepthSelection positionSink;

  public VisibleRangeTool(AppContext<PromusApplication> application, ChartOptions options) {
    super(application, options);
    final Engine engine = application.getApplication()
        .getEngine();
    store = engine.getSessionController();
    rangeModel = engine.getRangeFilter();
    positionSink = engine.getDepthSelection();
  }

  @Override
  protected void registerInputs(DependencyRegistry registry) {
    registry.register(getInvalidator(), List.of(getChart().getAxisChanges(), store.getChanges(), rangeModel.getChanges()));
  }

  @Override
  public JPopupMenu popupMenu(Point p) {
    JPopupMenu popup = new JPopupMenu();
    popup.add("Exclude visible range from PROMUS data")
        .addActionListener(e -> rangeModel.exclude(visibleRange()));
    popup.add("Include visible range from PROMUS data")
        .addActionListener(e -> rangeModel.include(visibleRange()));
    return popup;
  }

  private PingRange visibleRange() {
    // The axis range is mapped through the session mapping into a ping range before the filter
    // gets it.
    Range r = getHorizontalAxis().getVisibleRange();
    return store.getMapping()
        .mapRange(r);
  }

  @Override
  protected Layer buildLayer() {
    final PingRange session = store.getSession()
        .getRange();
    // With no session range, or one that does not overlap the displayed time range, nothing is
    // drawn, not even the gray filter ranges.
    if (session.isEmpty()) {
      return EMPTY;
    }
    final PingRange sv = store.getMapping()
        .toPingRange(session);
    if (!sv.overlaps(getDisplay().getTimeRange())) {
      return EMPTY;
    }
    final float yBottom = getPlotHeight();
    // Example: a plot 400 pixels high gives a strip from y = 395 to y = 400.
    final float yTop = yBottom - 5f;
    final Path2D.Float otherRanges = new Path2D.Float();
    // All filter ranges go into one gray path, so HighlightLayer fills them in a single call.
    for (Range r : rangeModel.getRanges()) {
      final PingRange sSor = store.getMapping()
          .toPingRange(r);
      SwingUtil.appendRect(otherRanges,
          getHorizontalAxis().toX((Ping) sSor.getStart()), yTop,
          getHorizontalAxis().toX((Ping) sSor.getEnd()), yBottom);
    }
    final Path2D.Float currentRange = new Path2D.Float();
    SwingUtil.appendRect(currentRange,
        getHorizontalAxis().toX((Ping) sv.getStart()), yTop,
        getHorizontalAxis().toX((Ping) sv.getEnd()), yBottom);
    return new HighlightLayer(currentRange, otherRanges);
  }

  @Override
  public void showCursor() {
    setViewCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void handleMouseMove(MouseEvent e) {
    final long position = getHorizontalAxis().xToTime(e.getX());
    // The axis time goes straight to the depth selection, with no time mapping.
    positionSink.setPosition(position);
  }

}
