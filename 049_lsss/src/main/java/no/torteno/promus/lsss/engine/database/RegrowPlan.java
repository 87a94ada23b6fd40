/*
 * Wraps a ScatterStore and exposes its per-type record sets as a ScatterSelection. It also gives
 * package code the store itself, the pelagic time span as a range set, and whether the store is
 * empty. Every call reads the store at the time of the call, so the plan reflects any later change
 * to that store.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.Map;
import java.util.NavigableSet;

import no.torteno.promus.lsss.engine.database.tables.SchoolType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.tools.range.Range2;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.range.SortedRangeSet;

/**
 * The stored scatter records a regrow of a ping range replaces, and the times they cover. The
 * records are a view of the controller's index taken when the plan was made.
 */
public final class RegrowPlan implements ScatterSelection {

    /**
     * The same store object is shared: getScatters hands out its own map and getStore hands out
     * the store, so changes made through either reach the plan.
     */
    private final ScatterStore scatters;

    RegrowPlan(ScatterStore scatters) {
        this.scatters = scatters;
    }

    @Override
    public Map<SchoolType, NavigableSet<Scatter3D>> getScatters() {
        return scatters.getScatterSets();
    }

    ScatterStore getStore() {
        return scatters;
    }

    /**
     * The time span (epoch milliseconds) of the plan's pelagic records; empty when it has none.
     */
    public RangeSet<Long> getRange() {
        // The span is added only when it is not empty, so the returned set holds at most one
        // range.
        RangeSet<Long> range = new SortedRangeSet<>();
        Range2<Long> span = scatters.getRange();
        if (!span.isEmpty()) {
            range.addRange(span);
        }
        return range;
    }

    public boolean isEmpty() {
        return scatters.isEmpty();
    }
}
