/*
 * Panel module that creates its DetailsView lazily and ties engine and application signals to the
 * view's refresh methods. Selection changes refresh the chart, the parameter table and the row
 * selection. Registry changes reload and resort the rows. Configuration, display, settings,
 * session and loader changes refresh the Store/Delete buttons.
 */
package no.torteno.prombe.lsss.details;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.ui.LazyView;

public final class DetailsModule extends PanelModule {
  private final LazyView<DetailsView> view;
  private final PrombeEngine engine;

  public DetailsModule(final PrombeApp app, final OverlayContext context) {
    super(app, context);
    view = new LazyView<>(() -> new DetailsView(this));
    this.engine = app.getEngine();
  }

  @Override
  protected void registerBindings(final ListenerRegistry binder) {
    binder.register(view.accessAsync(DetailsView::refreshData)::listen, engine.getSelection().getChangeSignal());
    binder.register(view.accessAsync(DetailsView::refreshSorting)::listen, engine.getSchoolRegistry().getChangeSignal());
    binder.register(view.accessAsync(DetailsView::refreshTable)::listen, engine.getSchoolRegistry().getChangeSignal());
    binder.register(view.accessAsync(DetailsView::refreshButtons)::listen, getApplication().configurationChanged(),
        getContext().getDisplaySettings().showLoadedData, engine.getSettingsStore().getChangeListener(),
        engine.getSession().getChanges(), engine.getDatabase().getLoader().getChangeSignal());
    // After the listeners are registered, one full refresh is requested, so the view starts from
    // the current state before any signal fires.
    view.accessLater(DetailsView::refreshAll);
  }

  public LazyView<? extends ModulePanel> getPanels() {
    return view;
  }

  PrombeEngine getEngine() {
    return engine;
  }
}
