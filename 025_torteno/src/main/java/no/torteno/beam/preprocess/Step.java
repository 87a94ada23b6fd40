package no.torteno.beam.preprocess;

import java.util.function.Function;

import no.torteno.profos.data.Point;

import org.jspecify.annotations.Nullable;

/**
 * Pairs a stage with a point filter; the filter may return null.
 */
record Step(Stage algorithm, Function<Point, @Nullable Point> filter) {
}
