/*
 * Declares an empty package-private interface annotated with @Marker.
 */
package no.torteno.promus.lsss.scatter.cache;

import no.torteno.tools.annotation.Marker;

@Marker
interface ScatterMarker {

}
