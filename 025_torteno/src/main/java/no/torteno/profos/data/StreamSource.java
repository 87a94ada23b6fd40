/*
 * Source of geographic points that can be streamed, such as the tracked contact positions.
 */
package no.torteno.profos.data;

import java.util.stream.Stream;

import no.torteno.tools.geo.GeoPoint;

public interface StreamSource {
    Stream<GeoPoint> streamItems();
}
