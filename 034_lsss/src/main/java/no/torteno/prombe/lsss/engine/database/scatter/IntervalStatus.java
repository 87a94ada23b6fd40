/*
 * WorkFileImporter.getStatuses hands these on as a set, so each kind appears at most once.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

/**
 * Issue kinds reported per ping interval through ScatterBuilder.getIssues().
 */
public enum IntervalStatus {

    UNSTORED_INTERVALS, INTERVALS_STORED, INTERVALS_EXCLUDED, NO_COMPLETE_INTERVALS

}
