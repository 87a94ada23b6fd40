package no.torteno.profos.model;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.List;

import no.torteno.tools.MathUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Loads pings on demand and pairs each omni ping with a vertical ping.
 */
public class PingCache
{
    /** Maximum number of entries searched for a ping of a given beam type. */
    private static final int maxSearchSteps = 5;

    private final DataFileSet dataSet;
    private final LoadingCache<DataEntry, Ping> cache;

    public PingCache(final DataFileSet fileSet, final PingLoader loader)
    {
        this(fileSet, buildCache(loader));
    }

    public PingCache(final DataFileSet fileSet, final LoadingCache<DataEntry, Ping> cache)
    {
        this.dataSet = fileSet;
        this.cache = cache;
    }

    private static LoadingCache<DataEntry, Ping> buildCache(final PingLoader loader)
    {
        // Soft values and a 100-entry limit mean pings can be evicted and reloaded. Do not rely on
        // getting the same Ping object twice.
        return CacheBuilder.newBuilder()
                .softValues()
                .maximumSize(100)
                .build(new PingCacheLoader(loader));
    }

    public DataFileSet getDataSet()
    {
        return dataSet;
    }

    public LoadingCache<DataEntry, Ping> getCache()
    {
        return cache;
    }

    public PingPair getPingPair(final DataEntry entry)
    {
        final Ping pingToLoad = getPing(entry);
        // The other ping in the pair is null when no ping of that type is found.
        if (pingToLoad.getEntry().isOmni()) {
            // Omni ping: find the next vertical ping.
            return new PingPair(pingToLoad, pingToLoad, findPing(entry, Direction.FORWARD, BeamType.VERTICAL));
        }
        else {
            // Vertical ping: find the previous omni ping.
            return new PingPair(pingToLoad, findPing(entry, Direction.BACKWARD, BeamType.OMNI), pingToLoad);
        }
    }

    public Ping getPing(final DataEntry entry)
    {
        // Keys are matched by entry index. PingLoader returns a placeholder instead of throwing
        // IOException.
        return cache.getUnchecked(entry);
    }

    @Nullable
    private Ping findPing(final DataEntry entry, final Direction direction, final BeamType pingType)
    {
        // First searches from the entry itself in the given direction. If nothing is found, it
        // searches the other way, starting at the adjacent entry.
        DataEntry ping = findNeighbor(entry, direction, pingType);
        if (ping == null) {
            ping = findBeamNeighbor(entry, direction.opposite(), pingType);
        }
        return ping == null ? null : getPing(ping);
    }

    /**
     * Return the first entry of the input type, starting at {@code entry} and loading pings whose type is not yet known.
     * Searches at most maxSearchSteps entries in the given direction.
     */
    @Nullable
    public DataEntry findNeighbor(final DataEntry entry, final Direction direction, final BeamType pingType)
    {
        final List<DataEntry> entries = dataSet.getFiles();
        // Stop at either end of the entries, or at most maxSearchSteps steps away
        final int startIndex = dataSet.relativeIndex(entry);
        // With a step of -1 from index 3, the end is -2 clamped to -1, so indices 3, 2, 1 and 0
        // are visited. Forward from 8 with 10 entries, the end is 10, so 8 and 9 are visited.
        final int endIndex = MathUtils.clamp(startIndex + direction.step() * maxSearchSteps, -1, entries.size());
        // The start entry itself is checked, so it is returned when it already has the wanted
        // type.
        for (int i = startIndex; i != endIndex; i += direction.step()) {
            final DataEntry ping = entries.get(i);
            // Loading the ping sets its beam type
            if (ping.isBeamUnknown()) {
                getPing(ping);
            }
            if (ping.getBeamType() == pingType) {
                return ping;
            }
        }
        return null;
    }

    /**
     * Find a neighbor ping of the same type.
     */
    @Nullable
    public DataEntry findNeighbor(final DataEntry entry, final Direction direction)
    {
        // Starts at the adjacent entry, so the entry itself is never returned.
        return findBeamNeighbor(entry, direction, entry.getBeamType());
    }

    @Nullable
    public Ping getNeighborPing(final DataEntry entry, final Direction direction)
    {
        return getBeamPing(entry, direction, entry.getBeamType());
    }

    @Nullable
    public DataEntry findBeamNeighbor(final DataEntry entry, final Direction direction, final BeamType pingType)
    {
        final DataEntry neighbor = dataSet.neighbor(entry, direction);
        // Returns null when entry is first or last in the given direction.
        return neighbor == null ? null : findNeighbor(neighbor, direction, pingType);
    }

    @Nullable
    public Ping getBeamPing(final DataEntry entry, final Direction direction, final BeamType pingType)
    {
        final DataEntry neighbor = findBeamNeighbor(entry, direction, pingType);
        return neighbor == null ? null : getPing(neighbor);
    }
}
