// Stand-in for the processing engine's channel task: a computation task that works through the channel records of each ping.
package no.torteno.korona.computation;

public abstract class ChannelTask extends ComputationTask {
}
