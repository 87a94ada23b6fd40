/*
 * Loads records for the entries of one file list through a bounded cache, and searches that list
 * for nearby entries of a given scan mode. findMatching scans at most five entries in one
 * direction, and findNeighbor starts that scan one step away. findCoveringEntry combines them to
 * pair a loaded record with the nearest record of the other mode. Because an entry's mode is only
 * known once its record is loaded, searches may load records as a side effect.
 */
package no.torteno.profos.data;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import org.jspecify.annotations.Nullable;

public final class SonarCache {
    private static final int MAX_NEIGHBOR_STEPS = 5;

    private final FileEntryList fileIndex;
    private final LoadingCache<SonarEntry, SonarRecord> recordCache;

    public SonarCache(FileEntryList fileIndex, SonarLoader loader) {
        this(fileIndex, createRecordCache(loader));
    }

    public SonarCache(FileEntryList fileIndex, LoadingCache<SonarEntry, SonarRecord> recordCache) {
        this.fileIndex = fileIndex;
        this.recordCache = recordCache;
    }

    private static LoadingCache<SonarEntry, SonarRecord> createRecordCache(SonarLoader loader) {
        // Values are held softly, so records can be dropped under memory pressure as well as when
        // there are more than 100; a later lookup loads them again.
        return CacheBuilder.newBuilder()
                .softValues()
                .maximumSize(100)
                .build(new SonarCacheLoader(loader));
    }

    public FileEntryList getFileIndex() {
        return fileIndex;
    }

    public LoadingCache<SonarEntry, SonarRecord> getRecordCache() {
        return recordCache;
    }

    public BeamNodes findCoveringEntry(SonarEntry origin) {
        var node = loadRecord(origin);
        // An omni record looks forward for a vertical partner and a vertical record looks backward
        // for an omni one; the record itself fills its own mode's slot.
        if (node.getTarget().isOmni()) {
            return new BeamNodes(node, node, findFallback(origin, Direction.FORWARD, ScanMode.VERTICAL));
        } else {
            return new BeamNodes(node, findFallback(origin, Direction.BACKWARD, ScanMode.OMNI), node);
        }
    }

    public SonarRecord loadRecord(SonarEntry origin) {
        // The first call for an entry waits while its record loads; later calls return the cached
        // record until it is evicted.
        return recordCache.getUnchecked(origin);
    }

    /**
     * Finds a record of the given mode from the origin in the direction,
     * else beyond the origin's neighbour in the opposite direction.
     */
    private @Nullable SonarRecord findFallback(SonarEntry origin, Direction direction, ScanMode mode) {
        var sameModeFallback = findMatching(origin, direction, mode);
        if (sameModeFallback == null) {
            // Example: searching forward from index 10 finds nothing in 10–14, so the search
            // restarts at index 9 and goes backward through 9, 8, 7, 6 and 5.
            var nearestMissing = findNeighbor(origin, direction.getOpposite(), mode);
            if (nearestMissing != null) {
                sameModeFallback = nearestMissing;
            }
        }

        return (sameModeFallback != null)? loadRecord(sameModeFallback) : null;
    }

    /**
     * Searches up to MAX_NEIGHBOR_STEPS entries from the origin in the direction for the given mode
     */
    public @Nullable SonarEntry findMatching(SonarEntry origin, Direction direction, ScanMode mode) {
        var index = fileIndex.getEntries();
        // The start is clamped into the list, and the end, five steps past the start, is clamped
        // to -1 or size so the loop stops at either edge. E.g. start 2 going backward gives end
        // max(2-5, -1) = -1, which scans 2, 1 and 0.
        int startIndex = Math.clamp(fileIndex.indexOf(origin), 0, index.size() - 1);
        int endIndex = Math.clamp(startIndex + direction.getStep() * MAX_NEIGHBOR_STEPS, -1, index.size());
        for (int i = startIndex; i != endIndex; i += direction.getStep()) {
            var target = index.get(i);
            if (target.isVertical()) {
                // channel not known yet, load the record to set it
                loadRecord(target);
            }
            if (target.getMode() == mode) {
                return target;
            }
        }
        return null;
    }

    public @Nullable SonarEntry findAdjacent(SonarEntry origin, Direction direction) {
        // Looks for the first entry of the origin's own mode, starting one step away.
        return findNeighbor(origin, direction, origin.getMode());
    }

    public @Nullable SonarEntry findNeighbor(SonarEntry origin, Direction direction, ScanMode mode) {
        var nextNode = fileIndex.findNeighbor(origin, direction);
        // The scan starts from the adjacent index, so the origin itself is never returned; at a
        // list edge there is no neighbor and the result is null.
        return (nextNode != null)? findMatching(nextNode, direction, mode) : null;
    }

    public @Nullable SonarRecord findAdjacentRecord(SonarEntry origin, Direction direction) {
        return findRecordNeighbor(origin, direction, origin.getMode());
    }

    public @Nullable SonarRecord findRecordNeighbor(SonarEntry origin, Direction direction, ScanMode mode) {
        var nextNode = findNeighbor(origin, direction, mode);
        return (nextNode != null)? loadRecord(nextNode) : null;
    }
}
