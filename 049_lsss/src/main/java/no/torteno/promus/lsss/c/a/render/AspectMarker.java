package no.torteno.promus.lsss.c.a.render;

import no.torteno.tools.annotation.Marker;

/**
 * Marker for the school aspects package.
 */
@Marker
interface AspectMarker {

}
