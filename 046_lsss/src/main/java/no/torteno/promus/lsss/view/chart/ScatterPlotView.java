/*
 * Marks selected school segments and database scatters on the chart. setSelection stores both
 * nullable selections inside runInView and invalidates the layer. buildLayer then hands this view
 * to a new ScatterPathBuilder, which reads the two package-visible fields and the session
 * controller. Either selection may be null, and then that source adds nothing.
 */
package no.torteno.promus.lsss.view.chart;

import no.torteno.lsss.ui.AppContext;
import no.torteno.lsss.ui.Layer;
import no.torteno.lsss.ui.chart.ChartOptions;
import no.torteno.lsss.ui.chart.layer.LayerView;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.engine.database.ScatterSelection;
import no.torteno.promus.lsss.engine.database.grid.SchoolGridManager;
import no.torteno.promus.lsss.engine.core.SessionController;

import org.jspecify.annotations.Nullable;

public final class ScatterPlotView extends LayerView {
  final SessionController store;
  @Nullable SchoolGridManager selected;
  @Nullable ScatterSelection databaseSelection;

  public ScatterPlotView(AppContext<PromusApplication> application, ChartOptions options) {
    super(application, options);
    final Engine engine = application.getApplication()
        .getEngine();
    store = engine.getSessionController();
  }

  public void setSelection(@Nullable SchoolGridManager selected, @Nullable ScatterSelection databaseSelection) {
    // Both fields change together, with the invalidation, inside the view's own execution context,
    // so a build never sees only one of them updated.
    runInView(() -> {
      this.selected = selected;
      this.databaseSelection = databaseSelection;
      invalidateLayer();
    });
  }

  @Override
  protected Layer buildLayer() {
    return new ScatterPathBuilder(this).build();
  }
}
