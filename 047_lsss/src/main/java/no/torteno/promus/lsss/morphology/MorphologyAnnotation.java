/*
 * Empty marker interface tagged with @Marker.
 */
package no.torteno.promus.lsss.morphology;

import no.torteno.tools.annotations.Marker;

@Marker
interface MorphologyAnnotation {
}
