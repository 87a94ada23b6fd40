/*
 * Draws the recording ranges stored in the database as bars along the bottom edge of the chart.
 * The layer is rebuilt whenever the database ranges or the chart axis change. An empty range set
 * yields the EMPTY layer. The session controller is left package-visible so RangeBarsLayer can use
 * its time mapping.
 */
package no.torteno.promus.lsss.view.chart;

import java.util.List;

import no.torteno.lsss.ui.AppContext;
import no.torteno.lsss.ui.Layer;
import no.torteno.lsss.ui.chart.ChartOptions;
import no.torteno.lsss.ui.chart.layer.LayerView;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.engine.database.RecordingRanges;
import no.torteno.promus.lsss.engine.core.SessionController;
import no.torteno.tools.observe.DependencyRegistry;
import no.torteno.tools.range.RangeSet;

public final class EventRangeView extends LayerView {
  final SessionController store;
  private final RecordingRanges database;

  public EventRangeView(AppContext<PromusApplication> application, ChartOptions options) {
    super(application, options);
    final Engine engine = application.getApplication()
        .getEngine();
    store = engine.getSessionController();
    database = engine.getDatabase().getRecordingRanges();
  }

  @Override
  protected void registerInputs(DependencyRegistry registry) {
    // Axis changes must be inputs too, because RangeBarsLayer bakes pixel positions into its bars
    // when it is built.
    registry.register(getInvalidator(), List.of(database.getChanges(), getChart().getAxisChanges()));
  }

  @Override
  protected Layer buildLayer() {
    final RangeSet ranges = database.getRanges();
    if (ranges.isEmpty()) {
      return EMPTY;
    }
    return new RangeBarsLayer(this, ranges);
  }

}
