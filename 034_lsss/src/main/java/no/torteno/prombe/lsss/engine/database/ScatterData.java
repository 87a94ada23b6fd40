/*
 * Holds one store plan: an optional ScatterBuilder that supplies the intervals and issues, beside
 * the index of stored rows the plan was made with. With no builder, the intervals and issues come
 * back empty.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.prombe.lsss.engine.database.scatter.IntervalStatus;
import no.torteno.prombe.lsss.engine.database.scatter.ScatterBuilder;
import no.torteno.prombe.lsss.engine.database.tables.Habitat2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;

import org.jetbrains.annotations.Nullable;

/**
 * What a store of a ping range would do: the complete unstored intervals its builder found, with the issues met,
 * beside the scatter rows already stored, by habitat. An empty plan stores nothing.
 */
public final class ScatterData {
    /**
     * Null only for the empty plan made by the public constructor; ScatterLoader.load builds real
     * plans through the package-private one.
     */
    @Nullable
    private final ScatterBuilder builder;
    private final ScatterIndex stored;

    public ScatterData() {
        this(null, new ScatterIndex());
    }

    ScatterData(@Nullable ScatterBuilder builder, ScatterIndex stored) {
        this.builder = builder;
        this.stored = stored;
    }

    @Nullable
    ScatterBuilder getBuilder() {
        return builder;
    }

    /** The intervals a store would write. */
    public List<PingRange> getIntervals() {
        return builder == null ? List.of() : builder.getIntervals();
    }

    public Set<IntervalStatus> getIssues() {
        // Returns a new empty EnumSet on every call when there is no builder.
        return builder == null ? EnumSet.noneOf(IntervalStatus.class) : builder.getIssues();
    }

    /** The stored scatter rows, by habitat. */
    public Map<Habitat2D, NavigableSet<Scatter2D>> getTablesByType() {
        // Reads the index given at creation, so a later reset of the loader, which swaps in a new
        // index, does not change this plan's rows.
        return stored.getByHabitat();
    }
}
