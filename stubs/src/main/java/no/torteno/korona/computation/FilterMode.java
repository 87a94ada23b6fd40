// Stand-in for the processing engine's sample filter mode: which samples a beam sample filter works on.
package no.torteno.korona.computation;

public enum FilterMode {
    /** Every sample of each beam from its first to its last. */
    STANDARD
}
