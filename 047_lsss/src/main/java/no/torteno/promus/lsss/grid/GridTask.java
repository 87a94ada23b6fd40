/*
 * Grids a mask's pings with one ElementSplitTask per ping, all run through invokeAll. Each pool
 * thread that touches threadWorker gets its own TileCache, so subtasks fill per-thread tile maps.
 * When the subtasks finish, the caches are merged into the first one. Its tiles become the result,
 * or an empty map when no cache was created or the listener reports cancellation.
 */
package no.torteno.promus.lsss.grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RecursiveTask;

import no.torteno.promus.config.grid.GridSpec;
import no.torteno.promus.lsss.grow.SchoolMask;
import no.torteno.promus.model.Ping;
import no.torteno.tools.concurrent.ProgressListener;
import no.torteno.tools.math.geometry.Position;

/**
 * A fork/join task that grids all pings of a mask, using one subtask per ping,
 * and merges the tile caches collected by each worker thread.
 */
class GridTask extends RecursiveTask<Map<ColumnKey, Column>> {
    /**
     * Copy-on-write list, because caches are registered from several pool threads at once.
     */
    private final List<TileCache> workers = new CopyOnWriteArrayList<>();
    
    final ProgressListener context;
    final SchoolMask source;
    final Position origin;
    final ObstructionGrid owner;
    final GridSpec settings;

    /**
     * The initializer runs once per thread on first get, creating and registering that thread's
     * cache.
     */
    final ThreadLocal<TileCache> threadWorker = ThreadLocal.withInitial(() -> {
            TileCache ret = new TileCache(this); 
            workers.add(ret);
            return ret;
        }
    );
    
    GridTask(ProgressListener context, SchoolMask source, Position origin, ObstructionGrid owner) {
        this.context = context;
        this.source = source;
        this.origin = origin;
        this.owner = owner;
        this.settings = source.getChannel().getSettings(GridSpec.class);
    }

    protected Map<ColumnKey, Column> collectGrids() {
        List<ElementSplitTask> tasks = new ArrayList<>();
        for (Ping ping : source.getPings()) {
            tasks.add(new ElementSplitTask(this, ping, settings));
        }
        invokeAll(tasks);
        if (workers.isEmpty() || context.isCancelled()) {
            return new HashMap<>();
        }
        
        // The first cache absorbs the rest through mergeFrom, so it is changed in place and
        // returned.
        TileCache ret = workers.get(0);
        for(int i = 1; i < workers.size(); ++i) {
            ret.mergeFrom(workers.get(i));
        }
        return ret.tiles;
    }

    @Override
    protected Map<ColumnKey, Column> compute() {
        return collectGrids();
    }
}
