/*
 * Empty package-private interface that carries only the imported b annotation.
 */
package no.privenix.seat.plugin.gridding;

import no.torteno.tools.a.b;

@b
interface GriddingMarker
{
}
