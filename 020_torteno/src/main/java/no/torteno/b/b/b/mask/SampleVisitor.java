/*
 * A functional interface, so a (beam, sample) lambda can be passed.
 */
package no.torteno.b.b.b.mask;

/**
 * Visits one masked sample: its beam and its sample index.
 */
@FunctionalInterface
public interface SampleVisitor {
    void apply(int beam, int sample);
}
