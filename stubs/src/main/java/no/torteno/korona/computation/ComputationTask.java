// Stand-in for the processing engine's computation task: the work of a computation module for one run.
package no.torteno.korona.computation;

import no.torteno.korona.data.ping.Ping;

/**
 * The engine resets the task before the first ping of a run, hands it the records of each ping and finishes it
 * after the last.
 */
public abstract class ComputationTask {

    protected void reset() {
    }

    protected abstract void processRecords(Ping ping);

    protected void finish() {
    }
}
