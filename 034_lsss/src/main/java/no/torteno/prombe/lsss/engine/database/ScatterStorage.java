/*
 * Decides whether an interval may be stored, from the rows the loader last read, and saves a
 * record's rows through a session task.
 */
package no.torteno.prombe.lsss.engine.database;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.tools.database.session.SessionTask;

/**
 * Where scatter records go: an interval is free while no stored scatter row overlaps its time span.
 */
public final class ScatterStorage {
    private final ScatterLoader loader;
    /**
     * The inner table reads the loader's current rows on each call, so it follows every reset
     * without being told.
     */
    private final IntervalTable intervalTable = new IntervalTable();

    public ScatterStorage(ScatterLoader loader) {
        this.loader = loader;
    }

    public IntervalTable getIntervalTable() {
        return intervalTable;
    }

    /** The stored intervals, by the scatter rows the loader read. */
    public final class IntervalTable {
        /** Whether no stored row meets the interval's time span (from its first ping to its last). */
        public boolean isFree(PingRange interval) {
            long start = interval.lower.getInstant().toEpochMilli();
            long end = interval.upper.getInstant().toEpochMilli();
            for (var rows : loader.getScatters().getByHabitat().values()) {
                for (Scatter2D row : rows) {
                    // The comparisons are strict, so a row that ends exactly at the interval's
                    // first ping, or starts at its last ping, does not count as overlap. For a row
                    // at 1000-2000 ms and an interval at 2000-3000 ms, 2000 > 2000 is false, so
                    // the interval is free. Every row is scanned on each call.
                    if (ScatterUtils.startOf(row) < end && ScatterUtils.endOf(row) > start) {
                        return false;
                    }
                }
            }
            return true;
        }

        /** Writes a record's observations, scatter objects, scatter rows and their cell values, in that order. */
        public SessionTask createTask(ScatterRecord record) {
            // Nothing is saved until a session runs the task, and it then saves whatever the
            // record holds at that time.
            return session -> {
                record.getObservations().forEach(session::saveOrUpdate);
                record.getObjects().values().forEach(session::saveOrUpdate);
                record.getScatters().forEach(session::saveOrUpdate);
                record.getScatterData().forEach(session::saveOrUpdate);
            };
        }
    }
}
