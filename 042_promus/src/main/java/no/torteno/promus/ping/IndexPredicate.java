/*
 * Decides on a sample given its beam index and its index along the beam.
 */
package no.torteno.promus.ping;

public interface IndexPredicate {
  boolean test(int beamIndex, int indexAlongBeam);
}
