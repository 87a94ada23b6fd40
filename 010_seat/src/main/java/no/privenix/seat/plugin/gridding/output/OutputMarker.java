/*
 * Empty package-private interface that carries only the imported a annotation.
 */
package no.privenix.seat.plugin.gridding.output;

import no.torteno.tools.a.a;

@a
interface OutputMarker
{
}
