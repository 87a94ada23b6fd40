/*
 * Echogram layer that draws the scatter loader's time ranges as bottom bars through BarLayer. It
 * takes the session controller and the scatter loader from the Promus project state. The loader's
 * change tracker and view changes fire the refresh listener. Each createLayer call builds a fresh
 * BarLayer from the current ranges.
 */
package no.torteno.promus.lsss.e.markers;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.lsss.panel.ViewProperties;
import no.torteno.lsss.panel.echogram.Renderer;
import no.torteno.lsss.panel.echogram.layer.EchogramLayer;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.scatter.cache.ScatterLoader;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.tools.event.ListenerRegistry;

/**
 * Shows the loaded time ranges as bars at the bottom of the view.
 */
public class MarkerView extends EchogramLayer {

  final SessionController dataSource;
  private final ScatterLoader styles;

  public MarkerView(ViewProperties settings, Renderer renderer) {
    super(settings, renderer);
    ProjectContext project = ((PromusModule) getModule(PromusModule.class)).getState();
    dataSource = project.getSchoolLookup();
    styles = project.getExporter().getScatterLoader();
  }

  @Override
  protected void registerListeners(ListenerRegistry listeners) {
    listeners.bindAll(getRefreshListener(), styles.getChangeTracker(), getView().getViewChanged());
  }

  @Override
  protected LayerPainter createLayer() {
    return new BarLayer(this, styles.getTimeRanges());
  }

}
