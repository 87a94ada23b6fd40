/*
 * Declares an empty package-private interface annotated with @Marker.
 */
package no.torteno.promus.lsss.project.render;

import no.torteno.tools.annotation.Marker;

@Marker
interface RenderMarker {

}
