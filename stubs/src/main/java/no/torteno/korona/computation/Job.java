// Stand-in for the processing engine's job: the task a computation runs over one data source.
package no.torteno.korona.computation;

public abstract class Job extends ComputationTask {
}
