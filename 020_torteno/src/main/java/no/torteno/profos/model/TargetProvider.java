/*
 * Single-method source of target positions as a stream of GeoPoint values.
 */
package no.torteno.profos.model;

import java.util.stream.Stream;

import no.torteno.tools.geo.GeoPoint;

/**
 * Gives the positions of the targets a store holds.
 */
public interface TargetProvider
{
    Stream<GeoPoint> getPositions();
}
