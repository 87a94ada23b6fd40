package no.torteno.promus.lsss.browser.layer;

import no.torteno.tools.annotation.Marker;

/**
 * Marker annotation type with no members. It carries no behaviour of its own.
 */
@Marker
interface MarkerLineTag {
}
