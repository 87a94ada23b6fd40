/*
 * A GrowReport subclass that marks itself failed in its constructor and holds no other state.
 */
package no.torteno.promus.lsss.school;

/**
 * The report of a growth that could not load its ping: failed from the start.
 */
final class FailedGrowReport extends GrowReport {

    FailedGrowReport() {
        markFailed();
    }
}
