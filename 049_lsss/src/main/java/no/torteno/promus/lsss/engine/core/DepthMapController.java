package no.torteno.promus.lsss.engine.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.core.loading.EntryLoader;
import no.torteno.lsss.core.loading.LoadedSource;
import no.torteno.tools.context.ExecutionContext;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.observable.Listener;

/**
 * <code>DepthMapController</code> keeps track of all the depth maps loaded
 * for the active calendar.
 * <p>
 * When the calendar is reloaded, it will execute these steps:
 * <ol>
 * <li>Reset the old source and clear the loaded maps.
 * <li>Create a new source for the given calendar.
 * <li>Collect each loaded map and update all listeners.
 * </ol>
 */
public final class DepthMapController {
    /**
     * Listeners tracking changes to the loaded maps.
     */
    private final ChangeSignal changed = new ChangeSignal();
    /**
     * Collection of loaded maps.
     */
    private final List<DepthMap> entries = new CopyOnWriteArrayList<>();
    /**
     * The controller used to load new entries.
     */
    private final EntryLoader<DepthMap> entryLoader = new EntryLoader<>();
    /**
     * The context used for running queries.
     */
    private final ExecutionContext context;
    /**
     * The source of data.
     */
    private LoadedSource<DepthMap> source;

    /**
     * Create a new controller for the given context.
     */
    DepthMapController(final ExecutionContext context) {
        this.context = context;
        // Starts with a source over an empty calendar and a no-op listener, so applyState and
        // reset work before the first reload.
        source = DepthMapFactory.create(context,
                        DataFileSet.empty(),
                        entryLoader, Listener.noop());
    }

    /**
     * Reset the loaded data and start loading maps for the given calendar.
     */
    void reload(final DataFileSet calendar) {
        // Resetting first stops the old source and clears stale maps before the new source can
        // deliver maps for the new calendar.
        reset();
        source = DepthMapFactory.create(context, calendar,
                        entryLoader, entryLoader -> {
                            // The lambda parameter is a loaded DepthMap and shadows the
                            // entryLoader field. Listeners fire once per map, not once per load.
                            entries.add(entryLoader);
                            changed.fire();
                        });
    }

    /**
     * Apply the given range to the data source.
     */
    void applyState(final PingRange state) {
        source.apply(state);
    }

    /**
     * Reset any loaded data.
     */
    void reset() {
        source.reset();
        // Listeners fire even when nothing was loaded, so an empty list is always announced after
        // a reset.
        entries.clear();
        changed.fire();
    }

    /**
     * The collection of listeners that are updated when the maps change.
     *
     * @return Listeners tracking changes to the maps
     */
    public ChangeSignal getChanged() {
        return changed;
    }

    /**
     * The collection of loaded maps.
     * <p>
     * This method is thread-safe.
     *
     * @return All loaded depth maps
     */
    public List<DepthMap> getEntries() {
        // Returns the live copy-on-write list, not a snapshot; readers may iterate while maps are
        // added or cleared.
        return entries;
    }
}
