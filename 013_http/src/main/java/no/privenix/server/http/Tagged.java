/*
 * Package-private marker interface, carrying only the Marker annotation.
 */
package no.privenix.server.http;

import no.torteno.tools.annotation.Marker;

@Marker
interface Tagged {
}
