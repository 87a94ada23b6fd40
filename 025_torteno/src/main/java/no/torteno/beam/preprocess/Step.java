/*
 * Record pairing a beam algorithm with a point filter that may return null.
 */
package no.torteno.beam.preprocess;

import java.util.function.Function;

import no.torteno.profos.model.Point;

import org.jspecify.annotations.Nullable;

record Step(BeamAlgorithm algorithm, Function<Point, @Nullable Point> filter) {
}
