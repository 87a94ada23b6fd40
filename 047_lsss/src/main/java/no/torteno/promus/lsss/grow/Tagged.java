/*
 * Empty interface that carries the Marker annotation and declares no methods.
 */
package no.torteno.promus.lsss.grow;

import no.torteno.tools.annotation.Marker;

@Marker
interface Tagged {
}
