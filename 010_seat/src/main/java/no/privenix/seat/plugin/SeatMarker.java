/*
 * Empty package-private interface that carries only the imported a annotation.
 */
package no.privenix.seat.plugin;

import no.torteno.tools.a.a;

@a
interface SeatMarker
{
}
