/*
 * Registers an export action under its own data category. On export it writes out the time span of
 * the active PROMUS range component, using the depth engine's calendar. The actual writing is left
 * to the inherited exportRange.
 */
package no.torteno.promus.lsss.clipping;

import no.torteno.lsss.actions.export.DataExportAction;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.tools.ExportTarget;
import no.torteno.tools.options.DataCategory;
import no.torteno.tools.progress.ProgressMonitor;

/**
 * Export the active PROMUS range.
 */
public final class PromusDataExport extends DataExportAction {
  private final PromusEngine engine;

  public PromusDataExport(PromusPlugin plugin) {
    super(plugin, new DataCategory("PromusData","PROMUS data"), "Export active PROMUS range");
    // Only the engine is kept; the depth engine is fetched again on every export.
    engine = plugin.getEngine();
  }

  @Override
  public void export(ProgressMonitor monitor, ExportTarget sink) {
    DepthEngine depthEngine = engine.getDepthEngine();
    // The range component is looked up at export time, so the span written is whatever is active
    // at that moment.
    PromusRange promusRange = getApplication().getComponents().lookup(PromusRange.class);
    exportRange(depthEngine.getCalendar(), promusRange.getTimeRange(), monitor, sink);
  }
}
