package no.torteno.prombe.lsss.angle;

import no.torteno.tools.annotation.Marker;

/**
 * Marker interface with no members.
 */
@Marker
interface Tagged {
}
