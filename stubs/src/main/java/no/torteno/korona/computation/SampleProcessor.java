// Stand-in for the processing engine's sample processor: a computation that works sample by sample along an axis.
package no.torteno.korona.computation;

public interface SampleProcessor {
    /** The axis it works along. */
    Axis getAxis();
}
