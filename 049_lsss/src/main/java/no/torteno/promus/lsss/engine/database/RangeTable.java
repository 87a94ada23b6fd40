/*
 * Read-only view of stored scatter coverage: callers read the covered intervals, listen on the
 * change signal for reloads, and ask for the stored records of a ping range.
 */
package no.torteno.promus.lsss.engine.database;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.interval.IntervalSet;

/**
 * The times the survey's stored PROMUS records cover, and the stored records of a ping range.
 */
public interface RangeTable {

    ChangeSignal getChanged();

    /**
     * The stored times (NT times), adjoining records joined.
     */
    IntervalSet getRanges();

    ScatterSelection findStored(PingRange range);
}
