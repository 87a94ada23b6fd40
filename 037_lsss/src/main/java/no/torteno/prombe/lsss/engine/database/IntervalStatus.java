/*
 * Issue flags that PingScanner.getStatuses reports about complete intervals.
 */
package no.torteno.prombe.lsss.engine.database;

public enum IntervalStatus {

    UNSTORED_INTERVALS, INTERVALS_STORED, INTERVALS_EXCLUDED, NO_COMPLETE_INTERVALS

}
