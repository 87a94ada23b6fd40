/*
 * Declares an empty, package-private interface annotated with @Marker.
 */
package no.torteno.promus.lsss.school;

import no.torteno.tools.annotation.Marker;

@Marker
interface SchoolMarker {


}
