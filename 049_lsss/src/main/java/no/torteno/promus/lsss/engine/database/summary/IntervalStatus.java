/*
 * Status values; the summary store reports a set of them through getStatuses.
 */
package no.torteno.promus.lsss.engine.database.summary;

public enum IntervalStatus {
   UNSTORED_INTERVALS,
   INTERVALS_STORED,
   INTERVALS_EXCLUDED,
   NO_COMPLETE_INTERVALS
}
