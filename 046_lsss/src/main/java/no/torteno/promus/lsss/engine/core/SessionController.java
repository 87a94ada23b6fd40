/*
 * Wires one analysis session to its project and engine, and owns the sample cache, the selection
 * binder and the depth limits. When the data root's data set changes, refresh points the sample
 * cache at the new data set, announces it on the engine's data set events, rebinds every
 * registered selection provider and then fires changes. Range selections are translated through
 * the project's selection store before they load samples, while load requests go straight to the
 * cache. Project updates feed the same change notifier.
 */
package no.torteno.promus.lsss.engine.core;

import java.util.function.Consumer;

import no.torteno.korona.data.dataset.DataRoot;
import no.torteno.korona.data.dataset.DataSet;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.Engine;
import no.torteno.lsss.core.selection.SelectionBinder;
import no.torteno.lsss.core.selection.SelectionProvider;
import no.torteno.lsss.core.selection.support.SelectionSupport;
import no.torteno.lsss.model.data.session.state.SessionState;
import no.torteno.lsss.view.SelectionStore;
import no.torteno.promus.lsss.project.Project;
import no.torteno.tools.observing.ChangeNotifier;
import no.torteno.tools.observing.Listener;
import no.torteno.tools.ranges.Interval;

/**
 * Engine for data analysis.
 *
 */
public final class SessionController {

    private final Engine engine;
    private final Project project;
    private final ChangeNotifier changes;
    private final SampleCache sampleCache;
    private final SessionState state;
    /**
     * Binder for selection providers; getSelectionStore returns the project's store, not this
     * field.
     */
    private final SelectionBinder selectionStore;
    private final DepthLimits depthLimits;

    /**
     * Create engine.
     *
     * @param engine   engine
     * @param project  project
     */
    public SessionController(Engine engine, Project project) {
        this.changes = new ChangeNotifier();
        this.selectionStore = new SelectionBinder();
        this.engine = engine;
        this.project = project;
        // The cache exists before the load request listener below is registered, because that
        // listener calls it directly.
        this.sampleCache = new SampleCache(engine.getContext().getScheduler());
        // Add listeners
        project.updates.subscribe(changes);
        this.state = project.getState();
        // Must come after state is assigned, because getDataRoot reads state and would otherwise
        // throw NullPointerException.
        depthLimits = new DepthLimits(getDataRoot());
        // The cast selects the Listener form, so refresh ignores the event and reads the data set
        // again from state.
        this.state.getDataRoot().getDataSetChanges().addListener((Listener) this::refresh);
        // The cast selects the Consumer form, so each selected range reaches applySample.
        engine.getContext().getRangeSelections().addListener((Consumer<PingRange>) this::applySample);
        // Load requests go straight to the cache, skipping the translation that applySample does.
        engine.getContext().getLoadRequests().addListener(sampleCache::load);
    }

    //<editor-fold defaultstate="collapsed" desc="Getters">
    /**
     * Gets project.
     *
     * @return project
     */
    public Project getProject() {
        return project;
    }

    /**
     * Gets change notifier.
     *
     * @return change notifier
     */
    public ChangeNotifier getChanges() {
        return changes;
    }

    /**
     * Gets data root.
     *
     * @return data root
     */
    public DataRoot getDataRoot() {
        return state.getDataRoot();
    }

    /**
     * Gets active data set.
     *
     * @return data set
     */
    public DataSet getDataSet() {
        return state.getDataSet();
    }

    /**
     * Gets state.
     *
     * @return state
     */
    public SessionState getState() {
        return state;
    }

    /**
     * Gets selection store.
     *
     * @return selection store
     */
    public SelectionStore getSelectionStore() {
        // Comes from the project, so every controller on the same project shares it.
        return project.getSelectionStore();
    }

    /**
     * Gets sample cache.
     *
     * @return sample cache
     */
    public SampleCache getSampleCache() {
        return sampleCache;
    }

    /**
     * Gets depth limits.
     *
     * @return depth limits
     */
    public DepthLimits getDepthLimits() {
        return depthLimits;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Update control">
    private void applySample(PingRange sample) {
        // The selected range is mapped through the project's selection store first, so the cache
        // loads the translated range and not the raw one.
        PingRange mapped = getSelectionStore().translate((Interval) sample);
        sampleCache.load(mapped);
    }

    private void refresh() {
        DataSet dataSet = state.getDataSet();
        // setSource resets the cache first, clearing the loader and the samples and firing its own
        // change, before creating the new loader.
        sampleCache.setSource(dataSet);
        engine.getContext().getDataSetEvents().fire(this, dataSet);
        // Each selection provider found in the registry is bound with a factory that builds
        // selection support over the new data set and the project's selection store.
        engine.getRegistry().lookupAll(SelectionProvider.class)
                .forEach(item -> selectionStore.bind(item, state,
                        target -> SelectionSupport.create(target, dataSet, getSelectionStore())));
        // Fires last, so listeners such as DepthSelection, which read getDataSet, see the new
        // cache source and bindings.
        changes.fire();
    }

    //</editor-fold>

}
