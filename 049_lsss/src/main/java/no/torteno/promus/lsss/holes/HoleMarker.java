package no.torteno.promus.lsss.holes;

import no.torteno.tools.annotation.Marker;

/**
 * Annotated marker interface of the holes package.
 */
@Marker
interface HoleMarker {
}
