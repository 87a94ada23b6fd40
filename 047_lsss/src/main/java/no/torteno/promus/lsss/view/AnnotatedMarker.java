/*
 * Package-private interface with no members whose only content is the Marker annotation.
 */
package no.torteno.promus.lsss.view;

import no.torteno.tools.annotations.Marker;

@Marker
interface AnnotatedMarker {
}
