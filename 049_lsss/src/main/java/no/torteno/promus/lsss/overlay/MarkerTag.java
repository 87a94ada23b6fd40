package no.torteno.promus.lsss.overlay;

import no.torteno.tools.annotation.Marker;

/**
 * Marker annotation type with no members. It carries no behaviour of its own.
 */
@Marker
interface MarkerTag {
}
